/*
 * Shows the given products in a vertical list, under the category title read from preferences.
 * Each tapped product opens a DialogZakaz for that ProductNote on top of this dialog. The close
 * button only dismisses this dialog, and the product list is never changed here.
 */
package com.ixteria.WisePosAnor.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.WisePosAnor.Adapters.AdapterBarchaTaomR;
import com.ixteria.WisePosAnor.MenuMain.Buyurtmalar.Dialog.DialogZakaz;
import com.ixteria.WisePosAnor.Notes.ProductNote;
import com.ixteria.WisePosAnor.R;

import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The product list of FragmentTaomMenu, titled with "katigorname" from the "namelar" preferences.
 * A product opens DialogZakaz for it, which adds it to the cart; the list stays open.
 */
public class DialogBarchaTovar extends Dialog implements AdapterBarchaTaomR.ItemClickListener {

    /**
     * The same list is handed to AdapterBarchaTaomR, so a click position indexes it directly.
     */
    List<ProductNote> list_products;
    RecyclerView recycle_tovar;
    TextView txt_katigoriya;
    View btn_close;

    public DialogBarchaTovar(Context context, List<ProductNote> list_products) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        this.list_products = list_products;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_barcha_tovar);
        txt_katigoriya = findViewById(R.id.txt_katigoriya_nomi);
        recycle_tovar = findViewById(R.id.recycle_barcha_tovar);
        btn_close = findViewById(R.id.btn_dialog_close);

        SharedPreferences prefs = getContext().getSharedPreferences("namelar", Context.MODE_PRIVATE);
        // With no saved category name, the title stays empty.
        txt_katigoriya.setText(prefs.getString("katigorname", ""));

        recycle_tovar.setLayoutManager(new LinearLayoutManager(getContext()));
        recycle_tovar.setAdapter(new AdapterBarchaTaomR(list_products, this));
        btn_close.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onItemClick(View view, int position) {
        // -1: not a cart line; DialogZakaz adds the product as a new unsent line.
        DialogZakaz dialog = new DialogZakaz(getContext(), list_products.get(position), -1, null);
        // The back key or a touch outside closes the order dialog.
        dialog.setCancelable(true);
        // This has to come before show, because show runs the dialog's onCreate, which sets its
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets the layout's own background and corners show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width, with the height fitting the content.
        dialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
        dialog.show();
    }
}
