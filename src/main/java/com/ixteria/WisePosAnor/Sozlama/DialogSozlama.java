/*
 * Lets the user enter, test and store SQL server connection settings (IP, database name, login,
 * password) in a dialog. onCreate fills the fields from the local settings table, and the save and
 * check buttons validate the four fields in order before starting an AsyncTask with them. Each
 * task opens a server connection through ConnectionClass on a background thread and, on success,
 * replaces the stored settings row. Then, on the UI thread, it sets a status icon on one of two
 * fragments chosen by key and shows a toast. The tasks share the outer con field and read key and
 * swipeRefresh from the dialog.
 */
package com.ixteria.WisePosAnor.Sozlama;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.ixteria.WisePosAnor.Adapters.AdapterBarchaTaomR;
import com.ixteria.WisePosAnor.ConnectionClass;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.Registr.FragmentReg;
import com.ixteria.WisePosAnor.SplashActivity;
import com.ixteria.WisePosAnor.StolMenu.FragmenStolMenu;
import com.ixteria.WisePosAnor.DBHelper;

import java.sql.Connection;

public class DialogSozlama extends Dialog {

    /**
     * Context given to the constructor; the tasks use it, not this dialog, for the progress
     * spinner, string lookups and the toast.
     */
    Context context;

    /**
     * Snapshot of the four fields taken when save or check is tapped; these values are passed to
     * the task.
     */
    String txt_ip_adress = "", txt_database = "", txt_login = "", txt_password = "";
    EditText edt_ip_adress, edt_database_name, edt_login, edt_parol;
    AppCompatImageView btn_dialog_close, btn_dialog_edit_info;
    TextView btn_check_connect, btn_save;

    /**
     * Called after a successful save or check when key is 1; stays null if the constructor got
     * null.
     */
    SwipeRefresh swipeRefresh;
    /**
     * Assigned by whichever task ran last, from its background thread, and closed there once the
     * settings are written.
     */
    Connection con;
    /**
     * Chooses which screen's status icon the tasks update: 1 means FragmentReg.btn_sozlama plus
     * swipeRefresh, and any other value means FragmenStolMenu.img_setting.
     */
    int key=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sozlama);

        btn_dialog_close=findViewById(R.id.btn_dialog_close);
        btn_check_connect=findViewById(R.id.btn_check_connect);
        btn_save=findViewById(R.id.btn_save);
        edt_ip_adress=findViewById(R.id.edt_ip_adress);
        edt_database_name=findViewById(R.id.edt_database_name);
        edt_login=findViewById(R.id.edt_login_s);
        edt_parol=findViewById(R.id.edt_parol_s);
        btn_dialog_edit_info=findViewById(R.id.btn_dialog_edit_info);

        String ip="", db="", log="", pas="";
        try {
            DBHelper baza= SplashActivity.Mal_ulanish(getContext());

            String qfor="SELECT * FROM "+SplashActivity.tb_sozlama;
            Cursor cur=baza.getData(qfor);
            // Walks every row, reading columns 0 to 3 as ip, database, login and password; with
            // several rows the last row's values stay, though the tasks keep the table at one row.
            if(cur!=null && cur.getCount()>0){
                cur.moveToFirst();
                do{
                    ip=cur.getString(0);
                    db=cur.getString(1);
                    log=cur.getString(2);
                    pas=cur.getString(3);
                }while (cur.moveToNext());
            }
            cur.close();
        }catch (Exception ex){
            // A read failure is logged and the fields keep the defaults set below.
            SplashActivity.XATOLIK_YOZISH(ex, getContext());
        }

        // Default connection values; the stored settings replace them when all four stored values
        // are non-empty.
        edt_database_name.setText("WisePos");
        edt_login.setText("sa");
        edt_parol.setText("YOUR_DB_PASSWORD");
        // If any stored value is empty, none of the four is used; for example, a stored row with
        // an empty login leaves all fields at their defaults.
        if(!ip.equals("") && !db.equals("") && !log.equals("") && !pas.equals("")){
            edt_ip_adress.setText(ip);
            edt_database_name.setText(db);
            edt_login.setText(log);
            edt_parol.setText(pas);
        }

        btn_save.setOnClickListener(view -> {
            txt_ip_adress=edt_ip_adress.getText().toString();
            txt_database=edt_database_name.getText().toString();
            txt_login=edt_login.getText().toString();
            txt_password=edt_parol.getText().toString();

            // Checks go in field order and stop at the first empty field, so only that field shows
            // an error and takes focus.
            if(txt_ip_adress.equals("")){
                edt_ip_adress.setError("IP adress ni kiriting!");
                edt_ip_adress.requestFocus();
            }else if(txt_database.equals("")){
                edt_database_name.setError("Baza nomini kiriting!");
                edt_database_name.requestFocus();
            }else if(txt_login.equals("")){
                edt_login.setError("Loginni kiriting!");
                edt_login.requestFocus();
            }else if(txt_password.equals("")){
                edt_parol.setError("Parolni kiriting!");
                edt_parol.requestFocus();
            }else {
                // The task gets the constructor context rather than this dialog, because the
                // dialog is dismissed right after the task starts.
                Save_connect save_connect =new Save_connect(context);
                // From API 11 on, the thread pool executor lets the task run alongside other
                // AsyncTasks instead of waiting in the serial queue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    save_connect.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, txt_ip_adress, txt_database, txt_login, txt_password);
                else
                    save_connect.execute(txt_ip_adress, txt_database, txt_login, txt_password);

                // Closes without waiting for the result; the task reports back only through the
                // status icon and a toast.
                dismiss();
            }
        });

        // Runs after the prefill above, so the IP field shows the stored IP, or is empty when none
        // was read, even when the other three fields kept their defaults.
        edt_ip_adress.setText(ip);
        // Puts the cursor at the end of the prefilled text.
        edt_ip_adress.setSelection(edt_ip_adress.getText().length());
        edt_database_name.setSelection(edt_database_name.getText().length());
        edt_login.setSelection(edt_login.getText().length());
        edt_parol.setSelection(edt_parol.getText().length());

        btn_dialog_close.setOnClickListener(view -> {
            dismiss();
        });

        // Uses the same validation as save, but the dialog stays open while the check runs, so the
        // user can correct the fields and try again.
        btn_check_connect.setOnClickListener(view -> {
            txt_ip_adress=edt_ip_adress.getText().toString();
            txt_database=edt_database_name.getText().toString();
            txt_login=edt_login.getText().toString();
            txt_password=edt_parol.getText().toString();

            if(txt_ip_adress.equals("")){
                edt_ip_adress.setError("IP adress ni kiriting!");
                edt_ip_adress.requestFocus();
            }else if(txt_database.equals("")){
                edt_database_name.setError("Baza nomini kiriting!");
                edt_database_name.requestFocus();
            }else if(txt_login.equals("")){
                edt_login.setError("Loginni kiriting!");
                edt_login.requestFocus();
            }else if(txt_password.equals("")){
                edt_parol.setError("Parolni kiriting!");
                edt_parol.requestFocus();
            }else {
                Check_connect check_connect=new Check_connect(context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    check_connect.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, txt_ip_adress, txt_database, txt_login, txt_password);
                else
                    check_connect.execute(txt_ip_adress, txt_database, txt_login, txt_password);
            }
        });

        // Turns on editing of all four fields and hides this button, so it works once per dialog.
        btn_dialog_edit_info.setOnClickListener(view -> {
            edt_ip_adress.setEnabled(true);
            edt_database_name.setEnabled(true);
            edt_login.setEnabled(true);
            edt_parol.setEnabled(true);
            btn_dialog_edit_info.setVisibility(View.GONE);
        });

    }

    /**
     * key and swipeRefresh1 are kept for the tasks' result handling; with key 1, a non-null
     * swipeRefresh1 is needed, because a successful task calls its refresh.
     */
    public DialogSozlama(@NonNull Context context, int key, SwipeRefresh swipeRefresh1) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        this.context = context;
        this.key= key;
        if(swipeRefresh1!=null)
            swipeRefresh = swipeRefresh1;
    }


    AdapterBarchaTaomR.ItemClickListener itemClickListener;



    /**
     * Implemented by the caller; the tasks call refresh(true) after a successful connection when
     * key is 1.
     */
    public interface SwipeRefresh{
        public void refresh(boolean key);
    }

    /**
     * Opens a connection with the entered values and, if it opens, replaces the stored settings
     * with them. Results: "ok", or "no_connection" when it fails or an exception is thrown.
     */
    public class Check_connect extends AsyncTask<String, String, String> {

        /**
         * Progress spinner shown from onPreExecute until onPostExecute.
         */
        ACProgressFlower dialog;
        String message = "";
        Boolean isSuccess = false;
        String ip = "", db = "", log = "", pas = "";
        Context context;

        public Check_connect(Context context) {
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ACProgressFlower.Builder(context)
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE)
                    .text("")
                    .fadeColor(Color.DKGRAY).build();
            dialog.show();
        }

        /**
         * Expects four arguments in the order ip, database, login, password, as both button
         * handlers pass them.
         */
        @Override
        protected String doInBackground(String... strings) {
            ip = strings[0];
            db = strings[1];
            log = strings[2];
            pas = strings[3];

            try {
                con = new ConnectionClass().CONN(ip, db, log, pas);
                // A null from ConnectionClass means the server could not be reached; the stored
                // settings are left as they were.
                if (con == null) {
                    return "no_connection";
                } else {
                    DBHelper baza= SplashActivity.Mal_ulanish(getContext());
                    // Clearing the table, and SQLite's sqlite_sequence entry for it, before the
                    // insert keeps one settings row and resets any AUTOINCREMENT counter SQLite
                    // keeps for that table.
                    baza.queryData("DELETE FROM "+SplashActivity.tb_sozlama);
                    baza.queryData("DELETE FROM sqlite_sequence WHERE name='"+SplashActivity.tb_sozlama+"'");
                    String qfor= "INSERT INTO "+SplashActivity.tb_sozlama+"(ip, baza_name, login, parol) VALUES (?,?,?,?) ";
                    baza.insertData(ip, db, log, pas, qfor);

                    isSuccess = true;
                    // Closed only after the row is written; if the insert throws, the catch below
                    // leads to no_connection.
                    con.close();
                    return "ok";
                }
            } catch (Exception ex) {
                isSuccess = false;
                ex.printStackTrace();
            }

            // An exception counts as a failed connection.
            return "no_connection";
        }

        /**
         * Runs on the UI thread. doInBackground returns only ok or no_connection, so each run
         * dismisses the spinner and shows a toast; no_connection takes the last branch, giving the
         * aloqani_tekshir message and the ic_wifi_f icon.
         */
        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            if (!r.equals("")) {
                if (dialog != null)
                    dialog.dismiss();
                if(r.equals("ok")){
                    message=context.getString(R.string.muvoff_tekshirildi);
                    // Writes to a static view of the chosen fragment, so that fragment's view must
                    // already exist.
                    if(key==1){
                        FragmentReg.btn_sozlama.setImageResource(R.drawable.ic_wifi_true);
                        swipeRefresh.refresh(true);
                    }else {
                        FragmenStolMenu.img_setting.setImageResource(R.drawable.ic_wifi_true);
                    }

                }else if(r.equals("no_db")){
                    message=context.getString(R.string.mal_topilmadi);
                    if(key==1){
                        FragmentReg.btn_sozlama.setImageResource(R.drawable.ic_wifi_false);
                    }else {
                        FragmenStolMenu.img_setting.setImageResource(R.drawable.ic_wifi_false);
                    }

                }else {
                    message=context.getString(R.string.aloqani_tekshir);
                    if(key==1){
                        FragmentReg.btn_sozlama.setImageResource(R.drawable.ic_wifi_f);
                    }else {
                        FragmenStolMenu.img_setting.setImageResource(R.drawable.ic_wifi_f);
                    }

                }
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does the same work as Check_connect: it connects, replaces the stored settings on success
     * and updates the icon and toast; the save button starts it and then closes the dialog.
     */
    public class Save_connect extends AsyncTask<String, String, String> {

        ACProgressFlower dialog;
        String message = "";
        Boolean isSuccess = false;
        String ip = "", db = "", log = "", pas = "";
        Context context;

        public Save_connect(Context context) {
            this.context=context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ACProgressFlower.Builder(context)
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE)
                    .text("")
                    .fadeColor(Color.DKGRAY).build();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            ip = strings[0];
            db = strings[1];
            log = strings[2];
            pas = strings[3];

            try {
                // The connection test guards the write, so settings are saved only when the server
                // answers with these values.
                con = new ConnectionClass().CONN(ip, db, log, pas);
                if (con == null) {
                    return "no_connection";
                } else {
                    DBHelper baza= SplashActivity.Mal_ulanish(getContext());
                    // Same single-row replacement as in Check_connect: delete, reset the counter
                    // entry, then insert the four values as bound parameters.
                    baza.queryData("DELETE FROM "+SplashActivity.tb_sozlama);
                    baza.queryData("DELETE FROM sqlite_sequence WHERE name='"+SplashActivity.tb_sozlama+"'");
                    String qfor= "INSERT INTO "+SplashActivity.tb_sozlama+"(ip, baza_name, login, parol) VALUES (?,?,?,?) ";
                    baza.insertData(ip, db, log, pas, qfor);

                    isSuccess = true;
                    con.close();
                    return "ok";
                }
            } catch (Exception ex) {
                isSuccess = false;
                ex.printStackTrace();
            }

            // An exception counts as a failed connection.
            return "no_connection";
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            if (!r.equals("")) {
                if (dialog != null)
                    dialog.dismiss();
                if(r.equals("ok")){
                    message=context.getString(R.string.muvoff_tekshirildi);
                    if(key==1){
                        FragmentReg.btn_sozlama.setImageResource(R.drawable.ic_wifi_true);
                        // Reached only when key is 1, so a dialog opened with another key never
                        // touches swipeRefresh.
                        swipeRefresh.refresh(true);
                    }else {
                        FragmenStolMenu.img_setting.setImageResource(R.drawable.ic_wifi_true);
                    }

                }else if(r.equals("no_db")){
                    message=context.getString(R.string.mal_topilmadi);
                    if(key==1){
                        FragmentReg.btn_sozlama.setImageResource(R.drawable.ic_wifi_false);
                    }else {
                        FragmenStolMenu.img_setting.setImageResource(R.drawable.ic_wifi_false);
                    }

                }else {
                    message=context.getString(R.string.aloqani_tekshir);
                    if(key==1){
                        FragmentReg.btn_sozlama.setImageResource(R.drawable.ic_wifi_f);
                    }else {
                        FragmenStolMenu.img_setting.setImageResource(R.drawable.ic_wifi_f);
                    }

                }
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
