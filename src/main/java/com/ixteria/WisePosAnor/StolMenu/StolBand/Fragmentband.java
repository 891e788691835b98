/*
 * Shows the stolband rows in a three-column grid with a live text filter, loading them from a
 * remote SQL server. Each time the view is created, Get_StollarBand reads connection settings from
 * the local tb_sozlama table, then queries the server, and then swaps the rows into the static
 * list on the UI thread. onCreateView also reads this device's user_id and can_boshqa_stol from
 * the local tb_user table. A tap on a row owned by this user, when can_boshqa_stol is "0", opens
 * FragmenMainMenu at once from the cached row. Any other tap runs Get_stol_malum, which re-reads
 * that one stol_id from the server. Get_stol_malum then chooses between Ruxsat_yoq and
 * FragmenMainMenu. Both paths store the chosen stol_id and names in preferences before opening the
 * next screen.
 */
package com.ixteria.WisePosAnor.StolMenu.StolBand;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.WisePosAnor.Adapters.AdapterBandStol;
import com.ixteria.WisePosAnor.ConnectionClass;
import com.ixteria.WisePosAnor.MenuMain.Buyurtmalar.Ruxsat_yoq;
import com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu;
import com.ixteria.WisePosAnor.Notes.StolLis;
import com.ixteria.WisePosAnor.Notes.StolNote;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.SplashActivity;
import com.ixteria.WisePosAnor.DBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Fragmentband extends Fragment implements AdapterBandStol.ItemClickListener {
    public static List<StolNote> stol_malumot = new ArrayList<>();
    /**
     * Static so Get_StollarBand, which may be started from FragmenStolMenu's refresh button, can
     * notify whichever grid was built last. Before any onCreateView runs it is null, and the
     * notify call then throws inside onPostExecute's try and is only logged.
     */
    public static AdapterBandStol adapterBandStol;
    RecyclerView recycle_band;
    /**
     * Static and shared. Get_StollarBand refills this list on the UI thread, and the adapter built
     * in onCreateView is given it, so notifyDataSetChanged shows the new rows.
     */
    public static List<StolLis> stolband = new ArrayList<>();
    EditText edt_search;
    View btn_clear;
    /**
     * Filled from the local tb_user table in onCreateView; both stay null when that table has no
     * rows.
     */
    String user_id,can_boshqa_stol;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_band, container, false);
        recycle_band = view.findViewById(R.id.recycle_band_stol);
        edt_search = view.findViewById(R.id.edt_search);
        btn_clear = view.findViewById(R.id.btn_clear);
        // Three cells per row.
        recycle_band.setLayoutManager(new GridLayoutManager(getActivity(),3));
        adapterBandStol = new AdapterBandStol(stolband , this );
        recycle_band.setAdapter(adapterBandStol);
        btn_clear.setOnClickListener(v->{
            // Clearing the text fires onTextChanged with an empty string, so the filter is reset
            // before the keyboard is hidden.
            edt_search.setText("");
            edt_search.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(btn_clear.getApplicationWindowToken(), 0);
        });
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke with the whole current text; the matching rule
                // itself lives in AdapterBandStol's filter.
                adapterBandStol.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Runs on every onCreateView, so each time the pager recreates this page's view the rows
        // are reloaded from the server.
        Get_StollarBand get_stollarBand = new Get_StollarBand(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        get_stollarBand.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            get_stollarBand.execute();
        }
        try {
            DBHelper baza = SplashActivity.Mal_ulanish(getContext());
            String sql = "SELECT user_id, can_boshqa_stol FROM " + SplashActivity.tb_user;
            // The loop overwrites both fields on each row, so the last row wins; for example, with
            // two user rows only the second one's values remain.
            Cursor cursor = baza.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    user_id = cursor.getString(0);//user_id
                    can_boshqa_stol = cursor.getString(1);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SplashActivity.XATOLIK_YOZISH(e,getContext());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onItemClick(View view, int position) {
        // Fast path with no server round-trip. The row's cached user_id must equal this device's
        // user_id, and can_boshqa_stol must be "0". The size check keeps get(position) within the
        // list as it stands now.
        if (stolband.size() > position && stolband.get(position).getUser_id().equals(user_id)
                && can_boshqa_stol.equals("0")) {
            // apply() updates the in-memory preferences at once, so anything in this process that
            // reads "setting_data" or "namelar" after the transaction sees the new stol_id, fio
            // and stol_nomi.
            SharedPreferences get_name = requireContext().getSharedPreferences("setting_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit_name = get_name.edit();
            edit_name.putString("stol_id", stolband.get(position).getStol_id());
            edit_name.apply();

            SharedPreferences sharedPreferences = getContext().getSharedPreferences("namelar",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("name",stolband.get(position).getFio());
            editor.putString("stolnomi",stolband.get(position).getStol_nomi());
            editor.apply();
            // Uses the activity's manager, so the whole tab screen is replaced; the back-stack
            // name "FragmentBand" lets Back return to it.
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.framelayout, new FragmenMainMenu(stolband.get(position).getStol_id()))
                    .addToBackStack("FragmentBand").commit();
        }else {
            // Any other case asks the server for that row's current state; the position is kept so
            // the names can be taken from stolband afterwards.
            Get_stol_malum stol_malum = new Get_stol_malum(getContext(), stolband.get(position).getStol_id(), position);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            stol_malum.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                stol_malum.execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Static, so it needs only a Context and can be created from FragmenStolMenu. It reaches the
     * grid solely through the static stolband and adapterBandStol fields.
     */
    public static class Get_StollarBand extends AsyncTask<String, String, String> {
        String errorMessage = "";
        Connection con;
        Context context;
        /**
         * A modal progress dialog that cannot be cancelled, shown in onPreExecute and dismissed in
         * onPostExecute. If building or showing it throws, the error is only printed and loading
         * goes on.
         */
        ProgressDialog dialog;
        // The rows read in the background; onPostExecute puts them into stolband.
        List<StolLis> yuklangan = new ArrayList<>();

        public Get_StollarBand(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(context.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // The four settings come from the last row of tb_sozlama. If that table is empty or
            // unreadable they stay empty strings and are passed to CONN as they are.
            String ip = "", db = "", log = "", pas = "";
            try {
                DBHelper baza = SplashActivity.Mal_ulanish(context);
                String sql = "SELECT * FROM " + SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        ip = cursor.getString(0);//server ip
                        db = cursor.getString(1);//baza ismi
                        log = cursor.getString(2);//login
                        pas = cursor.getString(3);//parol
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, context);
            }
            try {
                ConnectionClass connectionClass = new ConnectionClass();
                con = connectionClass.CONN(ip, db, log, pas);
                if (con != null) {
                    // Lists every row of tb_stollar, left-joined to its tb_stol_holati record with
                    // holati '0', the matching user's fio, and the per-zakaz_id total of narxi
                    // times soni. Commas are replaced by dots before the float conversion, so
                    // "12,5" times "2" adds 25. The CASE defaults turn missing joined values into
                    // '0', '1' or '', so trim() on those columns gets text. Sorting casts stol_id
                    // to INT, so "10" comes after "9" rather than between "1" and "2".
                    String query = "SELECT stol.stol_id, stol.stol_nomi, CASE WHEN hol.time_create IS NULL THEN '0' ELSE hol.time_create END AS vaqti, " +
                            "CASE WHEN hol.user_id IS NULL THEN '0' ELSE hol.user_id END AS user_id, " +
                            "CASE WHEN hol.Id IS NULL THEN '0' ELSE hol.Id END AS zak_id," +
                            " CASE WHEN hol.user_id IS NULL THEN '1' ELSE hol.holati END AS holati," +
                            " CASE WHEN hol.shot_nomer IS NULL THEN '1' ELSE hol.shot_nomer END AS shot_nomer, " +
                            "CASE WHEN us.fio  IS NULL THEN '' ELSE us.fio  END AS fio, " +
                            "CASE WHEN hol.izox IS NULL THEN '' ELSE hol.izox END AS izox, " +
                            "CASE WHEN shot_sum.summ IS NULL THEN '' ELSE shot_sum.summ END AS summa " +
                            " FROM  "+SplashActivity.tb_stollar+" AS stol" +
                            " LEFT JOIN (SELECT Id, stol_id,user_id, time_create, time_yopilish, " +
                            "holati, shot_nomer, izox FROM  "+SplashActivity.tb_stol_holati+" WHERE holati = '0')" +
                            " AS hol ON stol.stol_id = hol.stol_id LEFT JOIN  "+SplashActivity.tb_users+" AS us ON hol.user_id = us.user_id " +
                            "LEFT JOIN (SELECT SUM(convert(float, REPLACE(zak.narxi, ',', '.')) * convert(float, REPLACE(zak.soni, ',', '.'))) as summ, " +
                            "zakaz_id  FROM "+SplashActivity.tb_zakaz+" AS zak GROUP BY zakaz_id) AS shot_sum  ON hol.Id = shot_sum.zakaz_id  " +
                            "WHERE holati = '0' ORDER BY CAST(stol.stol_id AS INT) ASC";
                    Statement statement = con.createStatement();
                    ResultSet resultSet = statement.executeQuery(query);
                    int i = 0;
                    while (resultSet.next()) {
                        String stol_id = resultSet.getString(1).trim();
                        String stol_nomi = resultSet.getString(2).trim();
                        String vaqti = resultSet.getString(3).trim();
                        String user_id = resultSet.getString(4).trim();
                        String zak_id = resultSet.getString(5).trim();
                        String holati = resultSet.getString(6).trim();
                        String shot_nomer = resultSet.getString(7).trim();
                        String fio = resultSet.getString(8).trim();
                        String izox = resultSet.getString(9).trim();
                        String summa = resultSet.getString(10).trim();
                        i++;
                        // The constructor receives fio before shot_nomer, and summa before izox,
                        // which is not the SELECT's column order.
                        yuklangan.add(new StolLis(stol_id, stol_nomi, vaqti, user_id, zak_id, holati, fio, shot_nomer, summa, izox));
                    }
                    // "ok" is returned only after every row has been read. If anything throws
                    // midway, the result is "no", and onPostExecute then leaves stolband untouched
                    // even though yuklangan may hold some rows.
                    con.close();
                    return "ok";
                } else {
                    // A null connection falls through to the final "no".
                    errorMessage = context.getString(R.string.aloqani_tekshir);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try { if (con != null) con.close(); } catch (Exception ignored) { }
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the result is checked, so it closes on success and
            // failure alike.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result.equals("ok")) {

                try {
                    // The load replaces the list, on the UI thread that the grid reads it on.
                    stolband.clear();
                    stolband.addAll(yuklangan);
                    adapterBandStol .notifyDataSetChanged();
                } catch (Exception e) {
                    SplashActivity.XATOLIK_YOZISH(e, context);
                }
            } else {
                // Any failure, whether no connection or a query error, gives the same short toast.
                Toast.makeText(context, R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * An inner class, one per tap, so it can read the fragment's user_id, can_boshqa_stol,
     * stolband and isAdded state directly.
     */
    private class Get_stol_malum extends AsyncTask<String, String, String> {
        String errorMessage = "";
        Connection con;
        Context context;
        String stol_id = "", user_id_stol = "",holati="";
        int position = 0;

        Get_stol_malum(Context context, String stol_id, int position) {
            this.context = context;
            this.stol_id = stol_id;
            this.position = position;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String ip = "", db = "", log = "", pas = "";
            try {
                DBHelper baza = SplashActivity.Mal_ulanish(getContext());
                String sql = "SELECT * FROM "+SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        ip = cursor.getString(0);//server ip
                        db = cursor.getString(1);//baza ismi
                        log = cursor.getString(2);//login
                        pas = cursor.getString(3);//parol
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
            try {
                ConnectionClass connectionClass = new ConnectionClass();
                con = connectionClass.CONN(ip, db, log, pas);
                if (con != null) {
                    // Names its tables literally rather than through SplashActivity's fields, so a
                    // change to those fields does not reach this query. The stol_id is bound as a
                    // parameter, and TOP 1 limits the answer to one row.
                    String query = "SELECT TOP 1 stol.stol_id, stol.stol_nomi, CASE WHEN hol.time_create IS NULL THEN '0' ELSE hol.time_create END AS vaqti, " +
                            "CASE WHEN hol.user_id IS NULL THEN '0' ELSE hol.user_id END AS user_id, " +
                            "CASE WHEN hol.Id IS NULL THEN '0' ELSE hol.Id END AS zak_id," +
                            " CASE WHEN hol.user_id IS NULL THEN '1' ELSE hol.holati END AS holati," +
                            " CASE WHEN hol.shot_nomer IS NULL THEN '1' ELSE hol.shot_nomer END AS shot_nomer, " +
                            "CASE WHEN us.fio  IS NULL THEN '' ELSE us.fio  END AS fio" +
                            " FROM  stollar AS stol" +
                            " LEFT JOIN (SELECT Id,stol_id,user_id, time_create,time_yopilish, " +
                            "holati, shot_nomer FROM  stol_holati WHERE holati = '0')" +
                            " AS hol ON stol.stol_id = hol.stol_id LEFT JOIN  users AS us ON hol.user_id = us.user_id " +
                            "WHERE stol.stol_id = ?";
                    PreparedStatement statement = con.prepareStatement(query);
                    statement.setString(1, stol_id);
                    ResultSet resultSet = statement.executeQuery();
                    // Only user_id and holati are read. For a row with no open record they come
                    // back as '0' and '1'; if no row matches at all, both stay empty strings.
                    while (resultSet.next()) {
                        user_id_stol = resultSet.getString(4).trim();
                        holati = resultSet.getString(6).trim();
                    }
                    con.close();
                    return "ok";
                } else {
                    errorMessage = context.getString(R.string.aloqani_tekshir);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try { if (con != null) con.close(); } catch (Exception ignored) { }
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            // The user may have left the tables screen while the server answered.
            if (!isAdded()) return;
            if (result.equals("ok")) {
                // Ruxsat_yoq is shown only when all three hold: can_boshqa_stol is "0", the open
                // record belongs to another user, and holati is "0". For example, a row with no
                // open record has holati '1' and opens FragmenMainMenu.
                if(can_boshqa_stol.equals("0") && !user_id_stol.equals(user_id) && holati.equals("0")){
                    requireActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.framelayout, new Ruxsat_yoq()).addToBackStack("ruxsat bol").commit();
                }else {
                    SharedPreferences get_name = requireContext().getSharedPreferences("setting_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit_name = get_name.edit();
                    edit_name.putString("stol_id", stol_id);
                    edit_name.apply();

                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("namelar",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    // stol_id is the one captured at tap time, while fio and stol_nomi are read
                    // from stolband at that position as the list stands when this runs.
                    editor.putString("name",stolband.get(position).getFio());
                    editor.putString("stolnomi",stolband.get(position).getStol_nomi());
                    editor.apply();
                    requireActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.framelayout, new FragmenMainMenu(stol_id))
                            .addToBackStack("FragmentBand").commit();
                }
            } else {
                Toast.makeText(context, R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
            }
        }

    }

}
