/*
 * Lists tables whose status comes back as '1' in a three-column grid, filtered by a search box,
 * and opens the main menu for the table tapped. onCreateView builds the grid around the static
 * list stolbosh and then starts Get_StollarBosh. That task reads connection settings from the
 * local database, queries the remote server for every table joined to its open order, and keeps
 * only the '1' rows. On the UI thread it swaps those rows into stolbosh and redraws the static
 * adapter. A tap saves the chosen table's id, fio and name into shared preferences while it
 * switches fragments.
 */
package com.ixteria.WisePosAnor.StolMenu.StolBosh;

import android.annotation.SuppressLint;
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

import com.ixteria.WisePosAnor.Adapters.AdapterBoshStol;
import com.ixteria.WisePosAnor.ConnectionClass;
import com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu;
import com.ixteria.WisePosAnor.Notes.StolLis;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.SplashActivity;
import com.ixteria.WisePosAnor.DBHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class FragmentBosh extends Fragment implements AdapterBoshStol.ItemClickListener {
    /**
     * Static, so the task can redraw it without holding the fragment; onCreateView assigns it
     * before it starts the task, so it is never null when onPostExecute runs, and it points at the
     * adapter of the most recently created view.
     */
    public static AdapterBoshStol adapterBoshStol;
    /**
     * This list is shared by the fragment, its adapter and Get_StollarBosh. The task refills this
     * same instance on the UI thread, and onItemClick reads rows from it by position.
     */
    public static List<StolLis> stolbosh = new ArrayList<>();
    RecyclerView recycle_bosh;
    EditText edt_search;
    View btn_clear;
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bosh, container, false);

        recycle_bosh = view.findViewById(R.id.recykl_bosh_stol);
        edt_search = view.findViewById(R.id.edt_search);
        btn_clear = view.findViewById(R.id.btn_clear);
        // Three columns per row, so tables fill the grid left to right.
        recycle_bosh.setLayoutManager(new GridLayoutManager(getActivity(),3));
        // The adapter receives the same list object that the task later clears and refills, which
        // is why notifyDataSetChanged alone is enough to show new rows.
        adapterBoshStol = new AdapterBoshStol(stolbosh,this);
        recycle_bosh.setAdapter(adapterBoshStol);
        // Setting the text to empty fires onTextChanged, so the filter is rerun with an empty
        // query before the keyboard is hidden.
        btn_clear.setOnClickListener(v -> {

            edt_search.setText("");
            edt_search.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(btn_clear.getApplicationWindowToken(), 0);
        });
        edt_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each change passes the whole current text, not just the typed characters, to the
                // adapter's Filter.
                adapterBoshStol.getFilter().filter(s);
            }
        });
        // A new task is started every time the view is created, so each return to this screen
        // reloads from the server.
        Get_StollarBosh get_stollarBosh  = new Get_StollarBosh(getContext());
        // From HONEYCOMB on, plain execute() queues tasks one at a time; the thread pool lets this
        // load run alongside other AsyncTasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            get_stollarBosh.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else{
            get_stollarBosh.execute();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The menu fragment gets the tapped table's id, and the back-stack entry lets Back return
        // to this grid.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.framelayout,new FragmenMainMenu(stolbosh.get(position).getStol_id())).addToBackStack("FragmentBosh").commit();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later read in this process already sees the new stol_id.
        SharedPreferences settings = requireContext().getSharedPreferences("setting_data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("stol_id", stolbosh.get(position).getStol_id());
        editor.apply();
        // A second preferences file, namelar, keeps the tapped row's fio under name and its table
        // name under stolnomi.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("namelar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor11 = sharedPreferences.edit();
        editor11.putString("name",stolbosh.get(position).getFio());
        editor11.putString("stolnomi",stolbosh.get(position).getStol_nomi());
        editor11.apply();
    }

    /**
     * Static nested task, so it keeps no reference to the fragment; it reaches the list and
     * adapter only through the static fields, and returns "ok" or "no" to onPostExecute.
     */
    public static class Get_StollarBosh extends AsyncTask<String, String, String> {
        String z = "";
        Context context;
        ProgressDialog dialog;
        Connection con;
        // The rows read in the background; onPostExecute puts them into stolbosh.
        List<StolLis> yuklangan = new ArrayList<>();
        public Get_StollarBosh(Context context) {
            this.context = context;
        }

        /**
         * The dialog cannot be closed by Back or an outside touch, so the user waits for
         * onPostExecute; if showing it fails, dialog may be null, which onPostExecute checks.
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
            // These stay empty if the settings table has no rows or the read fails, and CONN then
            // receives empty strings.
            String IP = "",DB = "",LOGIN = "", PASSWORD = "";



            try{
                DBHelper baza = SplashActivity.Mal_ulanish(context);
                String query = "SELECT * FROM "+ SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(query);
                // Every row overwrites the four values, so with several settings rows the last one
                // is used.
                if (cursor != null && cursor.getCount()>0){
                    cursor.moveToFirst();
                    do {
                        IP = cursor.getString(0);//ip
                        DB = cursor.getString(1);//db
                        LOGIN = cursor.getString(2);//login
                        PASSWORD = cursor.getString(3);//password

                    } while ( cursor.moveToNext()   );
                }
                // If getData returned null, this call throws, and the catch hands the error to
                // XATOLIK_YOZISH.
                cursor.close();
            }catch (Exception e){
                SplashActivity.XATOLIK_YOZISH(e,context);
            }
            // Counts every row read, including rows the status check below drops.
            int sonlar = 0;
            try {
                ConnectionClass connectionClass = new ConnectionClass();
                con = connectionClass.CONN(IP, DB, LOGIN, PASSWORD);
                // With no connection the method falls through to return "no", so the user sees the
                // connection-error toast.
                if (con == null) {
                    z = context.getString(R.string.aloqani_tekshir);
                } else {


                    // Tables without an open order come back with holati '1'
                    String query = "SELECT stol.stol_id, stol.stol_nomi,"
                            + " CASE WHEN hol.time_create IS NULL THEN '0' ELSE hol.time_create END AS vaqti,"
                            + " CASE WHEN hol.user_id IS NULL THEN '0' ELSE hol.user_id END AS user_id,"
                            + " CASE WHEN hol.Id IS NULL THEN '0' ELSE hol.Id END AS zak_id,"
                            + " CASE WHEN hol.user_id IS NULL THEN '1' ELSE hol.holati END AS holati,"
                            + " CASE WHEN us.fio  IS NULL THEN '' ELSE us.fio  END AS fio"
                            + " FROM "+ SplashActivity.tb_stollar + " AS stol"
                            + " LEFT JOIN (SELECT Id,stol_id,user_id, time_create,time_yopilish, holati FROM "+SplashActivity.tb_stol_holati+" WHERE holati = '0') AS hol ON stol.stol_id = hol.stol_id"
                            + " LEFT JOIN  "+SplashActivity.tb_users+" AS us ON hol.user_id = us.user_id"
                            + " ORDER BY CAST(stol.stol_id AS INT) ASC";
                    // The query orders by stol_id cast to a number, so ids 2 and 10 arrive as 2
                    // then 10 rather than in text order.
                    Statement statement = con.createStatement();
                    ResultSet rs = statement.executeQuery(query);
                    while (rs.next()) {
                        // Columns 3 to 7 are wrapped in CASE and are never null; a null in stol_id
                        // or stol_nomi makes trim throw, and the whole load then returns "no".
                        String stol_id = rs.getString(1).trim();
                        String stol_nomi = rs.getString(2).trim();
                        String vaqti = rs.getString(3).trim();
                        String user_id= rs.getString(4).trim();
                        String zak_id= rs.getString(5).trim();
                        String holati= rs.getString(6).trim();
                        String fio= rs.getString(7).trim();

                        sonlar = sonlar + 1;
                        StolLis listBosh;
                        // Only status "1" is kept; a table whose open order has user_id 5 comes
                        // back with that order's status '0' and is skipped.
                        if (holati.equals("1")) {
                            // This query has no shot number, so it and the last two fields are
                            // passed as empty strings.
                            listBosh = new StolLis(stol_id, stol_nomi, vaqti, user_id, zak_id, holati,fio,"",  "", "");
                            yuklangan.add(listBosh);
                        }
                    }
                    // The success path closes the connection here; the catch below closes it when
                    // the query fails.
                    con.close();
                    return "ok";
                }



            } catch (Exception e) {
                e.printStackTrace();
                // The connection is closed only if it was opened, and an error while closing is
                // ignored so "no" is still returned.
                try { if (con != null) con.close(); } catch (Exception ignored) { }
            }
            return "no";
        }

        @SuppressLint({"ResourceAsColor", "SimpleDateFormat"})
        protected void onPostExecute(String result) {
            if (dialog != null)
                dialog.dismiss();
            // On "ok" the list is replaced even when no rows were kept, which empties the grid; on
            // "no" the old rows stay and a toast is shown.
            if (result.equals("ok")) {
                try {
                    // The load replaces the list, on the UI thread that the grid reads it on.
                    stolbosh.clear();
                    stolbosh.addAll(yuklangan);
                    adapterBoshStol.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                Toast.makeText(context, R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();

        }
    }



}
