/*
 * Hosts the app's single fragment container and, on start, runs two background tasks against the
 * SQL Server whose address is stored in the local settings table. Get_MenuList copies the server's
 * menu rows into the local menu table, while Get_UserInfo re-reads the stored user from the
 * server's users table and rewrites the local user row. Both tasks read the same settings table,
 * open their own connection through ConnectionClass and share the DBHelper from
 * SplashActivity.Mal_ulanish. Fragments that implement IOnBackPressed get the back key first.
 */
package com.ixteria.WisePosAnor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixteria.WisePosAnor.Parol.ParolLock;
import com.ixteria.WisePosAnor.Registr.FragmentReg;
import com.ixteria.WisePosAnor.StolMenu.FragmenStolMenu;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MainActivity extends AppCompatActivity {
    /**
     * Fragments in R.id.framelayout implement this to handle back themselves: true consumes the
     * press, false lets the activity handle it.
     */
    public interface IOnBackPressed {
        boolean onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The menu refresh starts before the local user is read, so it runs whichever fragment is
        // chosen below.
        Get_MenuList exeMal = new Get_MenuList(this);
        // On newer platforms execute() runs AsyncTasks one at a time, and the thread pool lets
        // this task and Get_UserInfo overlap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            exeMal.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            exeMal.execute();
        // These stay empty if the query fails or tb_user has no rows, and an empty user sends the
        // flow to registration below.
        String user = "";
        String parol = "";
        try {
            DBHelper baza = SplashActivity.Mal_ulanish(MainActivity.this);
            String zapros = "select user_id  , parol from " + SplashActivity.tb_user;
            Cursor cursor = baza.getData(zapros);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // If several rows exist, the last one's values win; Get_UserInfo keeps the table
                // at one row.
                do {
                    user = cursor.getString(0);
                    parol = cursor.getString(1);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SplashActivity.XATOLIK_YOZISH(e, MainActivity.this);


        }

        if (user.equals("")) {
            // With no stored user the saved "parol" preference is cleared, so the next start with
            // a user opens FragmenStolMenu rather than ParolLock until one is saved again.
            SharedPreferences pref = getSharedPreferences("sozlama", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("parol","");
            editor.apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,new FragmentReg()).commit();
        } else {
            SharedPreferences pref = getSharedPreferences("sozlama", Context.MODE_PRIVATE);
            String eski_parol = pref.getString("parol","");
            // The locally stored id and password become params[0] and params[1], which the task
            // looks up on the server.
            Get_UserInfo exe = new Get_UserInfo(MainActivity.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                exe.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user, parol);
            else
                exe.execute(user, parol);
            // The fragment is chosen at once from the local preference, without waiting for the
            // server check above. An empty "parol" opens FragmenStolMenu; otherwise ParolLock is
            // shown.
            if(eski_parol.equals("")){
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,new FragmenStolMenu()).commit();
            }else {
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,new ParolLock()).commit();
            }
        }
    }
    @Override
    public void onBackPressed() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        // The short-circuit means the cast only happens for fragments that implement
        // IOnBackPressed; a false from their handler falls through to the default back behaviour.
        if (!(fragment instanceof IOnBackPressed) || !((IOnBackPressed) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
    /**
     * Static, so it holds only the Context it is given; onPostExecute casts that Context to
     * Activity, so it must be given an Activity.
     */
    public static class Get_MenuList extends AsyncTask<String, String, String> {
        String errorMessage = "";
        Context context;
        Connection con;
        ProgressDialog dialog;

        public Get_MenuList(Context context) {
            this.context = context;
        }

        /**
         * Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so it stays
         * until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(context.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, context);
            }
        }

        protected String doInBackground(String... params) {
            // These stay empty if the settings table cannot be read, and the connection attempt
            // then runs with empty values.
            String ip = "", db = "", log = "", pas = "";
            try {
                DBHelper baza = SplashActivity.Mal_ulanish(context);
                String zapros = "select * from " + SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(zapros);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // Columns are read by position as ip, database name, login and password,
                        // the order createTables gives tb_sozlama; the last row wins if there are
                        // several.
                        ip = cursor.getString(0);
                        db = cursor.getString(1);
                        log = cursor.getString(2);
                        pas = cursor.getString(3);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, context);
            }
            try {
                ConnectionClass connectionClass = new ConnectionClass();
                con = connectionClass.CONN(ip, db, log, pas);
                // The local table is only cleared once a server connection exists, so a start
                // without a connection keeps the previous menu.
                if (con != null) {
                    DBHelper baza = SplashActivity.Mal_ulanish(context);
                    String sql = "DELETE FROM " + SplashActivity.tb_menus;
                    // Also drops any sqlite_sequence row for this table name, so an AUTOINCREMENT
                    // counter on it would restart from 1.
                    String sql2 = "DELETE from sqlite_sequence where name='" + SplashActivity.tb_menus + "'";
                    baza.queryData(sql);
                    baza.queryData(sql2);

                    // tb_menu and tb_menus are both "menu": this reads the server table and the
                    // insert below writes the local one, in menu_nomi order.
                    String query = " SELECT menu_id, menu_nomi FROM  " + SplashActivity.tb_menu + " ORDER BY menu_nomi ASC";
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    while (rs.next()) {
                        // A NULL from the server makes trim() throw. The catch then closes the
                        // connection and returns "no", keeping the rows inserted so far.
                        String menu_id = rs.getString(1).trim();
                        String menu_nomi = rs.getString(2).trim();
                        String query2 = "INSERT INTO " + SplashActivity.tb_menus + "(menu_id, menu_nomi ) VALUES (? ,?)";
                        baza.insertData(menu_id, menu_nomi, query2);
                    }
                    // The connection is closed here on success and in the catch on failure.
                    con.close();
                    return "ok";
                } else {
                    errorMessage = context.getString(R.string.aloqani_tekshir);
                }
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, context);
                if (con != null) {
                    try {
                        con.close();
                    } catch (SQLException e2) {
                        SplashActivity.XATOLIK_YOZISH(e2, context);
                    }
                }
            }
            return "no";
        }

        /**
         * Any result other than "ok", whether no connection or an exception, shows the same
         * connection-error toast.
         */
        protected void onPostExecute(String message) {
            // Once the activity is destroyed (rotation, finish) dismissing its dialog throws.
            if (dialog != null && !((Activity) context).isDestroyed()) dialog.dismiss();
            if (!message.equals("ok")) {
                Toast.makeText(context, R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Checks the stored credentials against the server's users table. On a match, the local
     * tb_user row is replaced with the server's copy; without one the result is "no_user".
     */
    private class Get_UserInfo extends AsyncTask<String, String, String> {
        /**
         * Filled from params in doInBackground. Inside the result branch a local user_id shadows
         * this field with the server's value.
         */
        String user_id = "", user_password = "";
        String errorMessage = "";
        Context context;
        ProgressDialog dialog;
        Connection con;

        Get_UserInfo(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(context.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, context);
            }
        }

        /**
         * Expects two params, user id then password; fewer would throw here, outside the try.
         */
        protected String doInBackground(String... params) {
            this.user_id = params[0];
            this.user_password = params[1];
            String ip = "", db = "", log = "", pas = "";
            try {
                DBHelper baza = SplashActivity.Mal_ulanish(context);
                String zapros = "select * from " + SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(zapros);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        ip = cursor.getString(0);
                        db = cursor.getString(1);
                        log = cursor.getString(2);
                        pas = cursor.getString(3);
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
                    // The id and password are bound as parameters rather than joined into the SQL
                    // text.
                    String sql = "SELECT * FROM users WHERE user_id=? AND parol = ?";
                    PreparedStatement stmt = con.prepareStatement(sql);
                    stmt.setString(1, user_id);
                    stmt.setString(2, user_password);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        // Column 1 of the server row is not read; columns 2 to 17 are read by
                        // position, so the server's users table must keep this column order.
                        String user_id = rs.getString(2);
                        String fio = rs.getString(3);
                        String tel = rs.getString(4);
                        String parol = rs.getString(5);
                        String manzil = rs.getString(6);
                        String lavozim = rs.getString(7);
                        String a_foiz = rs.getString(8);
                        String osh_foiz = rs.getString(9);
                        String can_tolov = rs.getString(10);
                        String can_boshqa = rs.getString(11);
                        String can_edit = rs.getString(12);
                        String can_delete = rs.getString(13);
                        String can_taom_ochish = rs.getString(14);
                        String can_taom_yoq = rs.getString(15);
                        String can_yul = rs.getString(16);
                        String can_xisobot = rs.getString(17);
                        // Delete-then-insert keeps tb_user at a single row. dbHelper was already set
                        // by the Mal_ulanish call above.
                        String sql3 = "DELETE FROM " + SplashActivity.tb_user;
                        SplashActivity.dbHelper.queryData(sql3);
                        DBHelper baza = SplashActivity.Mal_ulanish(context);
                        String query2 = "INSERT INTO " + SplashActivity.tb_user
                                + "(user_id , fio ,  tel , parol , lavozim , manzil , of_foiz , osh_foiz , can_tolov ,can_boshqa_stol ,can_edit_zakaz ,can_delete_zakaz ,can_taom_ochish ,can_taom_yoqish ,can_taom_yulduz ,can_xisobot ) VALUES (? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,? ,?)";
                        // Arguments follow the column list in query2: manzil and lavozim are read
                        // as columns 6 and 7, but lavozim is passed first to match "lavozim ,
                        // manzil".
                        baza.insertData(user_id, fio, tel, parol, lavozim, manzil, a_foiz, osh_foiz, can_tolov, can_boshqa, can_edit, can_delete, can_taom_ochish, can_taom_yoq, can_yul, can_xisobot, query2);
                        con.close();
                        return "ok";
                    } else {
                        // A connection with no matching row gives "no_user", which still shows the
                        // toast below and may switch to registration.
                        con.close();
                        return "no_user";
                    }
                } else {
                    errorMessage = context.getString(R.string.aloqani_tekshir);
                }
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, context);
                if (con != null) {
                    try {
                        con.close();
                    } catch (SQLException e2) {
                        SplashActivity.XATOLIK_YOZISH(e2, context);
                    }
                }
            }
            return "no";
        }

        protected void onPostExecute(String message) {
            // isDestroyed() here is MainActivity's own, reachable because this is an inner,
            // non-static class.
            if (!isDestroyed()) dialog.dismiss();
            if (!message.equals("ok")) {
                Toast.makeText(context, R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
            }
            // A user the server no longer accepts goes to registration, as on a start with no stored
            // user; a saved PIN keeps its lock screen.
            if (message.equals("no_user") && !isDestroyed() && getSharedPreferences("sozlama", Context.MODE_PRIVATE).getString("parol", "").equals(""))
                getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, new FragmentReg()).commitAllowingStateLoss();
        }
    }
}
