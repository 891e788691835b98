/*
 * Runs Stol_ish in two ways. It runs once on create with no table, to fill the grid from the
 * server, and once per tapped cell, to move the order. Both runs read the connection settings from
 * the local database, connect through ConnectionClass, and return a status string that
 * onPostExecute turns into a message or an update. The list stollar is shared: the task refills it
 * on the main thread and AdapterBoshStol displays it. After a move, the order screen's static
 * table row, the saved "stolnomi" name and the header text are all set to the new table.
 */
package com.ixteria.WisePosAnor.Dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.WisePosAnor.Adapters.AdapterBoshStol;
import com.ixteria.WisePosAnor.ConnectionClass;
import com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu;
import com.ixteria.WisePosAnor.Notes.StolLis;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.SplashActivity;
import com.ixteria.WisePosAnor.StolMenu.StolBand.Fragmentband;
import com.ixteria.WisePosAnor.StolMenu.Yangilash;
import com.ixteria.WisePosAnor.DBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the free tables (no open order in stol_holati) and moves the open order zakaz_id to the
 * chosen one on the server, then onto the order screen's table row and header. yangilash may be
 * null.
 */
public class DialogStolChange extends Dialog implements AdapterBoshStol.ItemClickListener {

    /**
     * The Id of the stol_holati row that this dialog moves.
     */
    String zakaz_id;
    Yangilash yangilash;
    /**
     * Filled by the loading task and read directly by the adapter, so click positions index this
     * list.
     */
    List<StolLis> stollar = new ArrayList<>();
    AdapterBoshStol adapterBoshStol;
    RecyclerView recycle_stollar;
    View btn_close;

    public DialogStolChange(Context context, String zakaz_id, Yangilash yangilash) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        this.zakaz_id = zakaz_id;
        this.yangilash = yangilash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stol_change);
        recycle_stollar = findViewById(R.id.recycle_stol_change);
        btn_close = findViewById(R.id.btn_dialog_close);
        // Three table cells per row.
        recycle_stollar.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapterBoshStol = new AdapterBoshStol(stollar, this);
        recycle_stollar.setAdapter(adapterBoshStol);
        btn_close.setOnClickListener(v -> dismiss());
        // A null table means "load the free tables"; this runs as soon as the dialog is created.
        Stol_ish task = new Stol_ish(null);
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets this
        // task run beside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The adapter reports the index in stollar even while filtered, so this is the table that
        // was tapped.
        Stol_ish task = new Stol_ish(stollar.get(position));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }

    /**
     * With yangi_stol null it loads the free tables; otherwise it moves the order to that table.
     * Results: "ok", "yoq" (no open order zakaz_id was changed) or "no".
     */
    private class Stol_ish extends AsyncTask<String, String, String> {
        StolLis yangi_stol;
        ProgressDialog dialog;
        /**
         * Filled off the main thread and copied into stollar only in onPostExecute, so the adapter
         * never sees a half-filled list.
         */
        List<StolLis> yangi_list = new ArrayList<>();

        Stol_ish(StolLis yangi_stol) {
            this.yangi_stol = yangi_stol;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(getContext());
            dialog.setTitle("");
            // Cannot be cancelled, so the user cannot act while the server call runs.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(getContext().getString(R.string.malumot_yuklanmoqda));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String ip = "", db = "", log = "", pas = "";
            try {
                // The server address, database, login and password come from the local settings
                // table. With several rows, the last row wins.
                DBHelper baza = SplashActivity.Mal_ulanish(getContext());
                Cursor cursor = baza.getData("SELECT * FROM " + SplashActivity.tb_sozlama);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        ip = cursor.getString(0);
                        db = cursor.getString(1);
                        log = cursor.getString(2);
                        pas = cursor.getString(3);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
            // If reading the settings failed, the empty strings are still passed on. A null
            // connection from CONN gives "no".
            try {
                Connection con = new ConnectionClass().CONN(ip, db, log, pas);
                if (con == null)
                    return "no";
                String natija = "ok";
                if (yangi_stol == null) {
                    // A table counts as free when no stol_holati row for it has holati '0'. The
                    // cast sorts ids as numbers, so "2" comes before "10".
                    String query = "SELECT stol.stol_id, stol.stol_nomi FROM " + SplashActivity.tb_stollar + " AS stol"
                            + " WHERE NOT EXISTS (SELECT hol.Id FROM " + SplashActivity.tb_stol_holati + " AS hol"
                            + " WHERE hol.stol_id = stol.stol_id AND hol.holati = '0')"
                            + " ORDER BY CAST(stol.stol_id AS INT) ASC";
                    PreparedStatement statement = con.prepareStatement(query);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {
                        // Id and name are trimmed, and the other StolLis fields get fixed values;
                        // only id and name are read later.
                        yangi_list.add(new StolLis(rs.getString(1).trim(), rs.getString(2).trim(), "0", "0", "0", "1", "", "", "", ""));
                    }
                } else {
                    // Only a still-open row (holati '0') with this Id is moved, so a closed or
                    // unknown order updates nothing.
                    String query = "UPDATE " + SplashActivity.tb_stol_holati + " SET stol_id = ? WHERE Id = ? AND holati = '0'";
                    PreparedStatement statement = con.prepareStatement(query);
                    statement.setString(1, yangi_stol.getStol_id());
                    statement.setString(2, zakaz_id);
                    // Zero changed rows gives "yoq", which is shown as the not-found message.
                    if (statement.executeUpdate() == 0)
                        natija = "yoq";
                }
                con.close();
                return natija;
            } catch (Exception e) {
                // Any failure while connecting or querying is logged and ends in "no", which is
                // shown as the connection-error message.
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String r) {
            dialog.dismiss();
            // Both "yoq" and "no" leave the dialog open, so the user can try again.
            if (!r.equals("ok")) {
                Toast.makeText(getContext(), r.equals("yoq") ? R.string.mal_topilmadi : R.string.boglanishda_xatolik,
                        Toast.LENGTH_SHORT).show();
            } else if (yangi_stol == null) {
                // The list is replaced in place because the adapter holds this same list, and the
                // notify then shows the new rows.
                stollar.clear();
                stollar.addAll(yangi_list);
                adapterBoshStol.notifyDataSetChanged();
            } else {
                Toast.makeText(getContext(), R.string.stol_ozgartirildi, Toast.LENGTH_SHORT).show();
                // The order screen's prints and header read the table from here and "stolnomi".
                Fragmentband.stol_malumot.get(0).setStol_id(yangi_stol.getStol_id());
                // Row 0 of Fragmentband.stol_malumot must exist when a move succeeds.
                Fragmentband.stol_malumot.get(0).setStol_nomi(yangi_stol.getStol_nomi());
                getContext().getSharedPreferences("namelar", Context.MODE_PRIVATE).edit().putString("stolnomi", yangi_stol.getStol_nomi()).apply();
                FragmenMainMenu.txt_stol_nomi.setText(yangi_stol.getStol_nomi());
                // yangilash is optional; when given, it is called after the new table is saved.
                if (yangilash != null)
                    yangilash.yangila();
                // The dialog closes only after a successful move.
                dismiss();
            }
        }
    }
}
