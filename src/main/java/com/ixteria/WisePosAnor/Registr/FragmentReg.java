/*
 * Shows a login screen where a user picks a name from a spinner filled from a remote users table
 * and types a password. Each request reads the server address, database name, login and password
 * from the local settings table before it connects. Pull-to-refresh, or the settings dialog
 * calling refresh(true), runs Get_royhat, which rebuilds the two index-aligned lists behind the
 * spinner. The login button runs Get_UserInfo with the id at the selected index. On a match it
 * replaces the local user row, saves the name, starts the menu load and opens either the password
 * lock or the table menu.
 */
package com.ixteria.WisePosAnor.Registr;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixteria.WisePosAnor.ConnectionClass;
import com.ixteria.WisePosAnor.MainActivity;
import com.ixteria.WisePosAnor.Parol.ParolLock;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.Sozlama.DialogSozlama;
import com.ixteria.WisePosAnor.SplashActivity;
import com.ixteria.WisePosAnor.StolMenu.FragmenStolMenu;
import com.ixteria.WisePosAnor.DBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Serves as the swipe listener of its own layout and as the SwipeRefresh callback handed to
 * DialogSozlama, so both paths end in onRefresh.
 */
public class FragmentReg extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DialogSozlama.SwipeRefresh {
    SwipeRefreshLayout swipeLayoutReg;
    public static ImageView btn_sozlama;
    AppCompatButton btn_kirish;
    /**
     * Server user ids, kept at the same index as the names in listSpin so the selected spinner
     * position picks the matching id; both lists are refilled together in Get_royhat.
     */
    List<String> spinner_id_foy = new ArrayList<>();
    ArrayAdapter<String> login_adapter;
    AppCompatSpinner spinner;
    EditText edt_parol;
    Connection conn;
    RelativeLayout relativeLayout;
    /**
     * Full name of the user matched by Get_UserInfo; it is set on the background thread and read
     * in onPostExecute to store it in preferences.
     */
    String ismisi = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registr, container, false);

        btn_sozlama = rootView.findViewById(R.id.wifi_true_false);

        swipeLayoutReg = rootView.findViewById(R.id.swipeLayoutReg);
        swipeLayoutReg.setOnRefreshListener(this);
        swipeLayoutReg.setColorSchemeColors(Color.parseColor("#5A4D74"));

        btn_kirish = rootView.findViewById(R.id.btn_saqla);
        spinner = rootView.findViewById(R.id.edt_login_spin);
        relativeLayout = rootView.findViewById(R.id.relativ);
        edt_parol = rootView.findViewById(R.id.edt_parol);
        // Get_royhat's onPreExecute clears this entry before any adapter is built from listSpin,
        // and the spinner gets an adapter only in Get_royhat.
        listSpin.add("Namunaev");
        btn_sozlama.setOnClickListener(v -> {
            // Passing this fragment as the callback lets the dialog call refresh, which reloads
            // the user list when given true.
            DialogSozlama cdd = new DialogSozlama(getActivity(), 1,this);
            cdd.setCancelable(true);
            cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent background and the full-width, content-high layout are applied
            // before show so the dialog opens with that look and size.
            Objects.requireNonNull(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cdd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cdd.show();
        });

        btn_kirish.setOnClickListener(v -> {
            // Inner spaces are removed as well as outer ones, so " ab c " is sent as "abc".
            String user_password = edt_parol.getText().toString().trim().replace(" ", "");
            // With no adapter set or nothing selected the position is -1, and the click does
            // nothing, not even a toast.
            if (spinner.getSelectedItemPosition() >= 0) {
                String user_id = spinner_id_foy.get(spinner.getSelectedItemPosition());
                if (!user_id.equals("")) {
                    if (!user_password.equals("")) {
                        FragmentReg.Get_UserInfo get_userInfo = new FragmentReg.Get_UserInfo(getContext());
                        // Below HONEYCOMB only execute exists; from HONEYCOMB on, the thread pool
                        // executor lets this task run alongside other AsyncTasks instead of
                        // waiting in the serial queue.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {get_userInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user_id,user_password); }
                        else { get_userInfo.execute(user_id,user_password);  }
                    } else { Toast.makeText(getContext(), R.string.parol_kirit, Toast.LENGTH_SHORT).show(); }
                } else { Toast.makeText(getContext(), R.string.foy_topilmadi, Toast.LENGTH_SHORT).show(); }
            }
        });
        return rootView;
    }


    // Checks the selected user's password on the server and stores the user locally
    @SuppressLint("StaticFieldLeak")
    private class Get_UserInfo extends AsyncTask<String, String, String> {
        String user_id = "";
        String user_password = "";
        /**
         * Stays empty when the server answered, so onPostExecute reads an empty z with a "no"
         * result as a wrong id or password.
         */
        String z = "";
        ProgressDialog dialog;
        Context context;
        Connection con;

        Get_UserInfo(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses
                // it.
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(context.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception w) {
                w.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
        // Id and password arrive in the order the login click passes them.
        user_id = strings[0];
        user_password = strings[1];
            String localhost, db_name, ROOT, db_password;
            localhost = "";
            db_name = "";
            ROOT = "";
            db_password = "";
            try {
                DBHelper baza = SplashActivity.Mal_ulanish(getContext());
                String query = "SELECT * FROM " + SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(query);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Each row overwrites the four values, so with several settings rows the last
                    // one wins; with no rows they stay empty.
                    do {
                        localhost = cursor.getString(0);
                        db_name = cursor.getString(1);
                        ROOT = cursor.getString(2);
                        db_password = cursor.getString(3);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception t) {
                // The failure is logged and a connection is still tried with whatever values were
                // read.
                SplashActivity.XATOLIK_YOZISH(t, getContext());
            }

            try {
                con = new ConnectionClass().CONN(localhost, db_name, ROOT, db_password);
                if (con != null) {
                    // Id and password are bound as parameters, and only the first matching row is
                    // used.
                    String query = "SELECT * FROM users WHERE user_id=? AND parol = ?";
                    PreparedStatement statement = con.prepareStatement(query);
                    statement.setString(1, user_id);
                    statement.setString(2, user_password);
                    ResultSet resultSet = statement.executeQuery();
                    if (resultSet.next()) {
                        // Columns 2 to 17 are read by position, so the users table column order
                        // must match these indexes; this local user_id hides the task field.
                        String user_id = resultSet.getString(2);
                        String fio = resultSet.getString(3);
                        String tel = resultSet.getString(4);
                        String parol = resultSet.getString(5);
                        String manzil = resultSet.getString(6);
                        String lavozim = resultSet.getString(7);
                        String a_foiz = resultSet.getString(8);
                        String osh_foiz = resultSet.getString(9);
                        String can_tolov = resultSet.getString(10);
                        String can_boshqa = resultSet.getString(11);
                        String can_edit = resultSet.getString(12);
                        String can_delete = resultSet.getString(13);
                        String can_taom_ochish = resultSet.getString(14);
                        String can_taom_yoq = resultSet.getString(15);
                        String can_yul = resultSet.getString(16);
                        String can_xisobot = resultSet.getString(17);

                        ismisi = fio;
                        // Earlier users are deleted from the local table before the new row is
                        // inserted.
                        String query_delete = "DELETE FROM " + SplashActivity.tb_user;
                        SplashActivity.dbHelper.queryData(query_delete);

                        DBHelper sql_baza = SplashActivity.Mal_ulanish(context);
                        String query_up = "INSERT INTO " + SplashActivity.tb_user + "(user_id , fio ,  tel , parol , lavozim , manzil , of_foiz , osh_foiz , can_tolov ,can_boshqa_stol ,can_edit_zakaz ,can_delete_zakaz ,can_taom_ochish ,can_taom_yoqish ,can_taom_yulduz ,can_xisobot ) VALUES (? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,?)";
                        // The values follow the column list of query_up by position, so reordering
                        // either one changes which column receives which value.
                        sql_baza.insertData(user_id, fio, tel, parol, lavozim, manzil, a_foiz, osh_foiz, can_tolov, can_boshqa, can_edit, can_delete, can_taom_ochish, can_taom_yoq, can_yul, can_xisobot, query_up);


                        con.close();
                        return "ok";
                    }
                    con.close();
                    return "no";
                }
                // Reached only when no connection was returned.
                z = context.getString(R.string.aloqani_tekshir);
            } catch (Exception e) {
                e.printStackTrace();
                z = context.getString(R.string.aloqani_tekshir);
            }
            // Reached after a null connection or an exception, so a connection opened before a
            // failure is still closed here.
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissing before the branch closes the progress dialog in every outcome.
            dialog.dismiss();
            if (s.equals("ok")) {
                // A successful login starts loading the menu in the background while the next
                // screen opens.
                MainActivity.Get_MenuList get_menuList = new MainActivity.Get_MenuList(getContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {get_menuList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else {get_menuList.execute(); }
                // The user's full name is stored under the key "name" in the preferences file of
                // the same name.
                SharedPreferences prf = getActivity().getSharedPreferences("name", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prf.edit();
                editor.putString("name", ismisi);
                editor.apply();

                SharedPreferences prf1 = Objects.requireNonNull(getContext()).getSharedPreferences("sozlama", Context.MODE_PRIVATE);
                // A stored app password under "parol" in "sozlama" sends the user to ParolLock
                // first; with none the table menu opens directly.
                String  eski_parol =  prf1.getString("parol", "");
                if (eski_parol.equals("")) { getFragmentManager().beginTransaction().replace(R.id.framelayout, new FragmenStolMenu()).commit();}
                else { getFragmentManager().beginTransaction().replace(R.id.framelayout, new ParolLock()).commit(); }
            }else if (!z.equals("")) { Toast.makeText(context, z, Toast.LENGTH_SHORT).show();
            }else{ Toast.makeText(context, R.string.parol_notogri, Toast.LENGTH_SHORT).show();}
        }
    }

    @Override
    public void onRefresh() {
        // The Handler posts to the main thread; the 150 ms delay lets the swipe indicator show
        // briefly before it is turned off.
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            swipeLayoutReg.setRefreshing(false);
            // The indicator is hidden first because Get_royhat shows its own progress dialog.
            Get_royhat get_royhat = new Get_royhat(getContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {get_royhat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); }
            else { get_royhat.execute(); }
        }, 150);
    }

    /**
     * Names shown by the spinner; the adapter is built on this list object, so it is cleared and
     * refilled in place and never replaced.
     */
    List<String> listSpin = new ArrayList<>();

    @Override
    public void refresh(boolean yangilash) {
        // A false value leaves the current list untouched.
        if (yangilash) {
           onRefresh();
        }
    }

    // Loads the list of users from the server into the login spinner
    @SuppressLint("StaticFieldLeak")
    private class Get_royhat extends AsyncTask<String, String, String> {
        String z = "";
        ProgressDialog dialog;
        Context context;
        Connection con;
        /**
         * Rows are gathered here off the UI thread and copied into listSpin and spinner_id_foy
         * only in onPostExecute.
         */
        List<String> fio_list = new ArrayList<>(), id_list = new ArrayList<>();

        Get_royhat(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clearing both lists together keeps names and ids index-aligned while the load
                // runs.
                listSpin.clear();
                spinner_id_foy.clear();
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(context.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception w) {
                w.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String localhost, db_name, ROOT, db_password;
            localhost = "";
            db_name = "";
            ROOT = "";
            db_password = "";
            try {
                DBHelper baza = SplashActivity.Mal_ulanish(getContext());
                String query = "SELECT * FROM " + SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(query);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        localhost = cursor.getString(0);
                        db_name = cursor.getString(1);
                        ROOT = cursor.getString(2);
                        db_password = cursor.getString(3);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception t) {
                SplashActivity.XATOLIK_YOZISH(t, getContext());
            }

            try {
                con = new ConnectionClass().CONN(localhost, db_name, ROOT, db_password);

                if (con != null) {
                    // Id and name come from the same row, so index i of id_list and fio_list
                    // describes one user.
                    String query = "SELECT user_id, fio FROM users";

                    Statement statement = con.createStatement();
                    ResultSet resultSet = statement.executeQuery(query);

                    while (resultSet.next()) {
                        // Trimming removes padding, so "12  " becomes "12"; a null column throws,
                        // ends the loop in the catch and keeps the rows read so far.
                        String user_id = resultSet.getString(1).trim();
                        String fio= resultSet.getString(2).trim();
                        fio_list.add(fio);
                        id_list.add(user_id);
                    }
                    con.close();
                    return "ok";
                } else {
                    z = context.getString(R.string.aloqani_tekshir);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (con != null) {
                    try {
                        con.close();
                    } catch (SQLException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            // Returned after any failure or a null connection.
            return "no";
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            // Any result other than ok shows the connection message, yet the lists are still
            // replaced, so a failed load leaves only the rows read before it, often none.
            if (!s.equals("ok")) { Toast.makeText(context, R.string.aloqani_tekshir, Toast.LENGTH_SHORT).show(); }
            // The lists are filled here, on the UI thread that the spinner reads them on.
            listSpin.clear();
            listSpin.addAll(fio_list);
            spinner_id_foy.clear();
            spinner_id_foy.addAll(id_list);
            // A new adapter over listSpin is set on each load, and the login click uses the
            // selected position to index spinner_id_foy.
            login_adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listSpin);
            login_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(login_adapter);
            login_adapter.notifyDataSetChanged();
        }
    }
}
