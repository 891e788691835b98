/*
 * Shows the menu categories in a list and opens DialogBarchaTovar with a chosen set of products.
 * Three paths lead to that dialog. The btn_yulduzcha view collects products whose yulduz is "1",
 * the txt_search view hands over the whole static list_products, and a category tap collects the
 * products whose menu_id equals that category's. Each path first writes a heading string under
 * "katigorname" in the "namelar" preferences, then builds, styles and shows the dialog. The
 * filters field is cleared and refilled by the first and third paths, and replaced by
 * CustomFilter.
 */
package com.ixteria.WisePosAnor.MenuMain.Buyurtmalar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.WisePosAnor.Adapters.AdapterCatagoriya;
import com.ixteria.WisePosAnor.Dialogs.DialogBarchaTovar;
import com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu;
import com.ixteria.WisePosAnor.Notes.ProductNote;
import com.ixteria.WisePosAnor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentTaomMenu extends Fragment implements AdapterCatagoriya.ItemClickListener , Filterable {
    RecyclerView recycle_taom_royhat;
    TextView txt_search;
    AdapterCatagoriya adapterCatagoriya;
    /**
     * Set by CustomFilter to the list it scans; until then it is an empty list.
     */
    List<ProductNote> temp_array = new ArrayList<>();
    /**
     * Static, so every instance of this fragment and any other class reads and writes one shared
     * product list; it feeds the adapter, all three dialog paths and CustomFilter, and the loops
     * below skip it when it is null.
     */
    public  static  List<ProductNote> list_products = new ArrayList<>();
    CustomFilter customFilter;
    View btn_yulduzcha;
    /**
     * Holds the products picked for the latest dialog; the button and the category tap clear and
     * refill this same object before passing it on, while CustomFilter points the field at a new
     * list or at null.
     */
    List<ProductNote> filters = new ArrayList<>();



    public FragmentTaomMenu() {

    }


    /**
     * Inflates the layout, wires the two click handlers and attaches the category adapter; the
     * inflated view is returned without being kept in a field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_taom_menu, container, false);
        recycle_taom_royhat = view.findViewById(R.id.recycle_taom_royxat);
        txt_search = view.findViewById(R.id.txt_search);
        btn_yulduzcha = view.findViewById(R.id.btn_yulduzcha);

        // Example: products with yulduz "1", "0", "1" give a filters list of the first and third.
        // The comparison uses equals, so "01" or " 1" does not match.
        btn_yulduzcha.setOnClickListener(v -> {
            filters.clear();
            if (list_products != null) {
                for (int i = 0; i < list_products.size(); i++) {
                    if (list_products.get(i).getYulduz().equals("1")) {
                        ProductNote object = list_products.get(i);
                        filters.add(object);
                    }
                }
            }
            // The heading is stored before the dialog is built; apply() updates the in-memory
            // preferences at once and writes to disk later, so any read after this line already
            // sees the new value.
            SharedPreferences prefs = requireActivity().getSharedPreferences("namelar", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("katigorname", "Hammabop taomlar royxati");
            editor.apply();
            DialogBarchaTovar dialog = new DialogBarchaTovar(requireContext(), filters);
            dialog.setCancelable(true);
            // The feature request comes before show(), because a window rejects feature requests
            // once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Objects.requireNonNull throws NullPointerException if the dialog has no window. The
            // transparent background drops the default window colour, and the layout keeps the
            // content's width while filling the parent's height.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.show();
        });

        // Unlike the star button, this passes list_products itself with no filtering, and does so
        // even when it is null.
        txt_search.setOnClickListener(v -> {
            SharedPreferences prefs = requireActivity().getSharedPreferences("namelar", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("katigorname", "Barcha taomlar royxati");
            editor.apply();
            DialogBarchaTovar dialog=new DialogBarchaTovar(requireContext(), list_products);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.show();
        });



        recycle_taom_royhat.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets this fragment as its ItemClickListener, so a tap on a category row
        // arrives in onItemClick with a position into FragmenMainMenu.list_menu.
        adapterCatagoriya=new AdapterCatagoriya(FragmenMainMenu.list_menu,  this, list_products);
        recycle_taom_royhat.setAdapter(adapterCatagoriya);



        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * position indexes FragmenMainMenu.list_menu, so it must lie in that list's range or get()
     * throws. The match is exact and case-sensitive: category menu_id "5" picks products with
     * menu_id "5", but not "05" or "15".
     */
    @Override
    public void onItemClick(View view, int position) {
        filters.clear();
        if (list_products != null) {
            for (int i = 0; i < list_products.size(); i++) {
                if (list_products.get(i).getMenu_id().equals(FragmenMainMenu.list_menu.get(position).getMenu_id())) {
                    ProductNote object = list_products.get(i);
                    filters.add(object);
                }
            }
        }
        SharedPreferences prefs = requireActivity().getSharedPreferences("namelar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The category's own name becomes the heading, where the other two paths store fixed
        // strings.
        editor.putString("katigorname", FragmenMainMenu.list_menu.get(position).getMenu_nomi());
        editor.apply();
        DialogBarchaTovar dialog=new DialogBarchaTovar(requireContext(), filters);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Creates one CustomFilter on the first call and returns that same instance on every later
     * call.
     */
    @Override
    public Filter getFilter() {
        if (customFilter == null) {
            customFilter = new CustomFilter();
        }
        return customFilter;
    }

    /**
     * Filters by a substring of menu_id rather than by product name: the constraint and each
     * menu_id are upper-cased and compared with contains.
     */
    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // temp_array now names the same list object as list_products, not a copy, so both see
            // any later change.
            temp_array = list_products;//ohirgi qiymatini saqlab olamiz
            // Example: the constraint "1" keeps products with menu_id "1", "12" and "31", because
            // contains matches anywhere in the string.
            if (constraint != null && constraint.length() > 0) {
                constraint = constraint.toString().toUpperCase();
                filters = new ArrayList<>();
                for (int i = 0; i < temp_array.size(); i++) {
                    if (temp_array.get(i).getMenu_id().toUpperCase().contains(constraint)) {
                        ProductNote object = temp_array.get(i);
                        filters.add(object);
                    }
                }
                results.count = filters.size();
                results.values = filters;
            } else {
                results.count = temp_array.size();
                results.values = temp_array;
                filters = null;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    }
}
