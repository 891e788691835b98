/*
 * Builds a screen with a three-page swipeable pager and a tab strip, plus a header name and three
 * buttons. The pages come from TabAdapter, and TabLayoutMediator titles them by position. One
 * button replaces the shared framelayout container with FragmentSozlama, keeping this screen on
 * the back stack. Another starts four independent background loads, among them
 * Fragmentband.Get_StollarBand, which reaches the first page's grid through Fragmentband's static
 * list and adapter. The settings icon opens a DialogSozlama. The header text is read once per view
 * from the "name" preferences file.
 */
package com.ixteria.WisePosAnor.StolMenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ixteria.WisePosAnor.MainActivity;
import com.ixteria.WisePosAnor.Parol.FragmentSozlama;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.Sozlama.DialogSozlama;
import com.ixteria.WisePosAnor.StolMenu.StolBand.Fragmentband;
import com.ixteria.WisePosAnor.StolMenu.StolBosh.FragmentBosh;
import com.ixteria.WisePosAnor.StolMenu.StolVaqtincha.FragmentVaqBand;

import java.util.Objects;

public class FragmenStolMenu extends Fragment {
    TabLayout tabLayout;
    TextView txt_name;
    /**
     * Static, so other classes can reach the icon without a reference to this fragment; it is
     * reassigned on every onCreateView, so it always points at the most recently inflated view.
     */
    public static AppCompatImageView img_setting;
    ViewPager2 viewPager;
    AppCompatImageView btn_sozlama,btn_yangilash;

    public FragmenStolMenu() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragmen_stol_royxat, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        // The pages belong to this fragment's child manager, so they leave with this screen, and a
        // view made again after Back finds its own pages there.
        viewPager.setAdapter(new TabAdapter(this));
        tabLayout = view.findViewById(R.id.tab_B);
        txt_name=view.findViewById(R.id.txt_name);
        btn_sozlama=view.findViewById(R.id.btn_sozlama);
        btn_yangilash=view.findViewById(R.id.btn_yangilash);
        // Replaces whatever fills R.id.framelayout and records the step under "parolozgar", so
        // Back returns to this screen.
        btn_sozlama.setOnClickListener(v -> {
            getFragmentManager().beginTransaction().replace(R.id.framelayout, new FragmentSozlama())
                    .addToBackStack("parolozgar").commit();
        });
        btn_yangilash.setOnClickListener(v -> {
            // New task objects are built on every click because an AsyncTask instance can be
            // executed only once; reusing one would throw on the second tap.
            MainActivity.Get_MenuList get_menuList=new MainActivity.Get_MenuList(getContext());
            Fragmentband.Get_StollarBand get_stollarBand=new Fragmentband.Get_StollarBand(getContext());
            FragmentBosh.Get_StollarBosh get_stollarBosh=new FragmentBosh.Get_StollarBosh(getContext());
            FragmentVaqBand.Get_StollarVband get_stollarVband=new FragmentVaqBand.Get_StollarVband(getContext());
            // On Honeycomb and later the four loads are put on the shared thread pool so they can
            // run side by side; the else branch keeps plain execute() for older API levels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                get_menuList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                get_stollarBand.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                get_stollarBosh.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                get_stollarVband.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                get_menuList.execute();
                get_stollarBand.execute();
                get_stollarBosh.execute();
                get_stollarVband.execute();
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.bosh_stol));
        // Selected and unselected tab text get the same colour, so only the indicator line shows
        // which page is current.
        tabLayout.setTabTextColors(getResources().getColor( R.color.bosh_stol),getResources().getColor( R.color.bosh_stol));
        img_setting = view.findViewById(R.id.img_setting);
        // Reads key "name" from the private "name" preferences file; when it was never written,
        // the header shows an empty string.
        SharedPreferences get_name = Objects.requireNonNull(view.getContext())
                .getSharedPreferences("name", Context.MODE_PRIVATE);
        String category_name = get_name.getString("name", "");
        txt_name.setText(category_name);
        img_setting.setOnClickListener(v -> {
            DialogSozlama dialogSozlama = new DialogSozlama(Objects.requireNonNull(getContext()), 2,null);
            dialogSozlama.setCancelable(true);
            // The no-title request is made before show(), since window features must be set before
            // the dialog's content is installed.
            dialogSozlama.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background plus full width and wrapped height let the dialog's
            // own layout set its look across the screen width.
            Objects.requireNonNull(dialogSozlama.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogSozlama.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogSozlama.show();
        });
        final TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(
                tabLayout, viewPager, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText(R.string.band);
                    break;
                case 1:
                    tab.setText(R.string.bosh);
                    break;
                case 2:
                    tab.setText(R.string.vaqbosh);
                    break;
            }
        }
        );
        tabLayoutMediator.attach();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
