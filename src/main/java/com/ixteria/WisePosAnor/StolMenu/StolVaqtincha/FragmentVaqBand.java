/*
 * Lists the current user's temporarily held tables, newest shot number first, and opens a detail
 * screen for the one tapped. onCreateView binds a vertical list to the static list stolvaqband and
 * starts Get_StollarVband. That task reads the server settings and the user_id from the local
 * database, runs a parameterised query for that user's status '2' rows, and keeps every row
 * returned. On the UI thread it swaps those rows into stolvaqband and redraws the static adapter.
 */
package com.ixteria.WisePosAnor.StolMenu.StolVaqtincha;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.WisePosAnor.Adapters.AdapterVaqtBandStol;
import com.ixteria.WisePosAnor.ConnectionClass;
import com.ixteria.WisePosAnor.Notes.StolLis;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.SplashActivity;
import com.ixteria.WisePosAnor.DBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentVaqBand extends Fragment implements AdapterVaqtBandStol.ItemClickListener {
    /**
     * Static, so the task can redraw it; assigned in onCreateView before the task starts, so it
     * refers to the latest view's adapter.
     */
    public static AdapterVaqtBandStol vaqtBandStol;
    /**
     * This list is shared by the fragment, its adapter and Get_StollarVband. The task refills this
     * same instance on the UI thread.
     */
    public static List<StolLis> stolvaqband = new ArrayList<>();

    RecyclerView recycle_vaqt_band;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vaqtband, container, false);


        recycle_vaqt_band = view.findViewById(R.id.recykl_vaqt_band_stol);
        // A single vertical column, unlike the grid of free tables.
        recycle_vaqt_band.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter shares the same list object that onPostExecute refills.
        vaqtBandStol = new AdapterVaqtBandStol(stolvaqband,this);
        recycle_vaqt_band.setAdapter(vaqtBandStol);
        // A new load starts each time the view is created, on the thread pool from HONEYCOMB on so
        // it does not wait behind other AsyncTasks.
        Get_StollarVband get_stollarVband = new Get_StollarVband(getContext());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            get_stollarVband.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else{
            get_stollarVband.execute();
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The detail fragment receives the order id, fio, table name, table id and shot number of
        // the tapped row, read from stolvaqband by position.
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.framelayout,new FragmentVaqtBandInfo(stolvaqband.get(position).getZakaz_id(),stolvaqband.get(position).getFio(), stolvaqband.get(position).getStol_nomi(), stolvaqband.get(position).getStol_id(), stolvaqband.get(position).getShot_nomer())).addToBackStack("FragmentBosh").commit();

    }

    /**
     * Static nested task that holds no fragment reference and returns "ok" or "no" to
     * onPostExecute.
     */
    public static  class Get_StollarVband extends AsyncTask<String, String, String> {
        /**
         * user_id here is the current user read from the local table; the loop below declares its
         * own user_id for each row, which leaves this field unchanged.
         */
        String z = "",user_id;
        Context context;
        ProgressDialog dialog;
        Connection con;
        // The rows read in the background; onPostExecute puts them into stolvaqband.
        List<StolLis> yuklangan = new ArrayList<>();
        public Get_StollarVband(Context context) {
            this.context = context;
        }

        /**
         * A modal progress dialog that Back and outside touches cannot close; if creating it
         * fails, dialog stays null and onPostExecute checks for that.
         */
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(context.getString(R.string.malumot_yuklanmoqda));
                dialog.show();

            } catch (Exception e){
                e.printStackTrace();
            }

        }

        @SuppressLint("Recycle")
        protected String doInBackground(String... params) {
            // These stay empty when the settings table is empty or unreadable, and CONN then gets
            // empty strings.
            String IP = "",DB = "",LOGIN = "", PASSWORD = "";

            try{
                DBHelper baza = SplashActivity.Mal_ulanish(context);
                String query = "SELECT * FROM "+ SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(query);

                // Each row overwrites the values, so the last settings row is the one used.
                if (cursor != null && cursor.getCount()>0){
                    cursor.moveToFirst();
                    do {
                        IP = cursor.getString(0);//ip
                        DB = cursor.getString(1);//db
                        LOGIN = cursor.getString(2);//login
                        PASSWORD = cursor.getString(3);//password


                    } while ( cursor.moveToNext()   );
                }
                cursor.close();
            }catch (Exception e){
                SplashActivity.XATOLIK_YOZISH(e,context);
            }

            // Reads user_id the same way, with the last row winning; if the table is empty or the
            // read fails, the field stays null when it is bound below.
            try{
                DBHelper baza = SplashActivity.Mal_ulanish(context);
                String query = "SELECT user_id  FROM "+ SplashActivity.tb_user;
                Cursor cursor = baza.getData(query);
                if (cursor != null && cursor.getCount()>0){
                    cursor.moveToFirst();
                    do {
                        user_id = cursor.getString(0);
                    } while ( cursor.moveToNext()   );
                }
                cursor.close();
            }catch (Exception e){
                SplashActivity.XATOLIK_YOZISH(e,context);
            }

            int sonlar = 0;
            try {
                ConnectionClass connectionClass = new ConnectionClass();
                con = connectionClass.CONN(IP, DB, LOGIN, PASSWORD);
                // A null connection leaves the method at return "no", which shows the
                // connection-error toast.
                if (con == null) {
                    z = context.getString(R.string.aloqani_tekshir);
                } else {


                    // Temporarily held tables (holati '2') of the current user
                    String query = "SELECT stol.stol_id, stol.stol_nomi,"
                            + " CASE WHEN hol.time_create IS NULL THEN '0' ELSE hol.time_create END AS vaqti,"
                            + " CASE WHEN hol.user_id IS NULL THEN '0' ELSE hol.user_id END AS user_id,"
                            + " CASE WHEN hol.Id IS NULL THEN '0' ELSE hol.Id END AS zak_id,"
                            + " CASE WHEN hol.user_id IS NULL THEN '1' ELSE hol.holati END AS holati,"
                            + " CASE WHEN hol.shot_nomer IS NULL THEN '0' ELSE hol.shot_nomer END AS shot_nomer,"
                            + " CASE WHEN us.fio  IS NULL THEN '' ELSE us.fio  END AS fio"
                            + " FROM  stollar AS stol"
                            + " LEFT JOIN (SELECT Id,stol_id,user_id, time_create,time_yopilish, holati, shot_nomer FROM  stol_holati WHERE holati = '0' OR holati = '2') AS hol ON stol.stol_id = hol.stol_id"
                            + " LEFT JOIN  users AS us ON hol.user_id = us.user_id"
                            + " WHERE holati = '2' AND hol.user_id = ?"
                            + " ORDER BY CAST(hol.shot_nomer AS Numeric) DESC";
                    // The user id is bound as a parameter instead of being joined into the query
                    // text; rows come back sorted by shot number as a number, highest first, so 12
                    // comes before 9.
                    PreparedStatement statement = con.prepareStatement(query);
                    statement.setString(1, user_id);
                    ResultSet rs = statement.executeQuery();
                    while (rs.next()) {
                        // stol_id and stol_nomi are not wrapped in CASE. A null in either throws,
                        // and the whole load reports "no", leaving the shown list as it was.
                        String stol_id = rs.getString(1).trim();
                        String stol_nomi = rs.getString(2).trim();
                        String vaqti = rs.getString(3).trim();
                        String user_id= rs.getString(4).trim();
                        String zak_id= rs.getString(5).trim();
                        String holati= rs.getString(6).trim();
                        String shot_nomer= rs.getString(7).trim();
                        String fio= rs.getString(8).trim();

                        // Every row is counted and, unlike the free-table load, every row is kept.
                        sonlar = sonlar + 1;
                        // The shot number goes in the eighth position; the last two fields are
                        // empty strings.
                        StolLis listBosh = new StolLis(stol_id, stol_nomi, vaqti, user_id, zak_id, holati,fio,shot_nomer,  "", "");
                        yuklangan.add(listBosh);
                    }
                    // Closed here on success; the catch below closes it after a failure.
                    con.close();
                    return "ok";
                }



            } catch (Exception e) {
                e.printStackTrace();
                // Closes the connection only if it was opened, and ignores errors from the close
                // itself.
                try { if (con != null) con.close(); } catch (Exception ignored) { }
            }
            return "no";
        }

        @SuppressLint({"ResourceAsColor", "SimpleDateFormat"})
        protected void onPostExecute(String result) {
            if (dialog != null)
                dialog.dismiss();
            // On "ok" the list is replaced even with zero rows, which empties the screen; on "no"
            // the previous rows stay and a toast reports the error.
            if (result.equals("ok")) {
                try {
                    // The load replaces the list, on the UI thread that the list view reads it on.
                    stolvaqband.clear();
                    stolvaqband.addAll(yuklangan);
                    vaqtBandStol.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                Toast.makeText(context, R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();

        }
    }



}
