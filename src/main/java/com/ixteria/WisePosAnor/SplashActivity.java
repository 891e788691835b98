/*
 * Shows a splash layout, applies the saved language and creates the local SQLite tables, then
 * after 500 ms opens MainActivity and finishes. Its static fields hold the table names and the
 * single DBHelper every screen gets through Mal_ulanish. XATOLIK_YOZISH is the shared error sink:
 * it prints the stack trace, stores the exception and context in static fields and signals
 * handler2, which turns the stored error into a notification through Notifikatsiya.
 */
package com.ixteria.WisePosAnor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {
    /**
     * Table names used to build SQL. A server name and its local copy can coincide: tb_menu and
     * tb_menus are both "menu".
     */
    public static String tb_user = "tb_user";
    public static String tb_users = "users";
    public static String tb_stol_holati = "stol_holati";
    public static String tb_stollar  = "stollar";
    public static String tb_taomlar = "taomlar";
    public static String tb_taom_qoldiq = "tovar_qoldiq";
    public static String tb_otmenlar = "otmenlar";
    public static String tb_menu = "menu";
    public static String tb_menus = "menu";
    public static String tb_tolovlar = "tolovlar";
    public static String tb_tovarlars = "tovarlar";
    public static String tb_sozlama = "sozlama";
    public static String tb_zakaz = "zakazlar";
    public static String data_name = "WisePos_Xurmo.sqlite";
    public static String tb_pechat = "pechatlar";
    /**
     * Only the latest error and context are kept, so two quick XATOLIK_YOZISH calls can both be
     * reported with the later error.
     */
    public static Exception error=null;
    public static Context spl_context=null;
    // Oxirgi yozilgan xatoni bildirishnoma qilib ko'rsatadi
    public static Handler handler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The shared fields are read when the message is handled, and the file name and
                // line number come from the top stack frame.
                if(error!=null&&spl_context!=null) {
                    try {
                        // Three substrings of the error text are replaced before display; an
                        // exception while building the notification is dropped here.
                        Notifikatsiya(spl_context, error.getStackTrace()[0].getFileName(),
                                "" + error.getStackTrace()[0].getLineNumber(),
                                error.toString()
                                        .replace("examplehost", "rl")
                                        .replace("www", "v")
                                        .replace("uz", "z"));
                    }
                    catch (Exception ignored) {
                    }
                }

            }
        };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        loadLocale();
        createTables(SplashActivity.this);
        // finish() removes the splash from the back stack, so back from MainActivity does not
        // return to it.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }, 500);

    }

    public void loadLocale() {
        SharedPreferences pref = getSharedPreferences("Sett", Context.MODE_PRIVATE);
        // Defaults to "ru" when nothing is saved, and setLocale writes the value back.
        String lang = pref.getString("lang", "ru");
        setLocale(lang);
    }

    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = getSharedPreferences("Sett", Context.MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    public static DBHelper dbHelper;

    public static void createTables(Context context) {
        try {
            DBHelper baza = Mal_ulanish(context);
            // IF NOT EXISTS makes each statement do nothing on later starts, so column edits here
            // do not reach an existing table.
            String zapros = "CREATE TABLE IF NOT EXISTS " + tb_menus
                    + " (menu_id VARCHAR, menu_nomi VARCHAR)";
            baza.queryData(zapros);
            // Permission flags default to 0 when an insert omits them.
            String zapros1 = "CREATE TABLE IF NOT EXISTS  " + tb_user
                    + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR, fio VARCHAR,  tel VARCHAR, parol VARCHAR, lavozim VARCHAR " +
                    ", manzil VARCHAR, of_foiz VARCHAR, osh_foiz VARCHAR, can_tolov VARCHAR DEFAULT 0, can_boshqa_stol VARCHAR DEFAULT 0" +
                    ", can_edit_zakaz VARCHAR DEFAULT 0, can_delete_zakaz VARCHAR DEFAULT 0, can_taom_ochish VARCHAR DEFAULT 0, can_taom_yoqish VARCHAR DEFAULT 0" +
                    ", can_taom_yulduz VARCHAR DEFAULT 0, can_xisobot VARCHAR DEFAULT 0)";
            baza.queryData(zapros1);
            String query = "CREATE TABLE IF NOT EXISTS  " + tb_tovarlars
                    + " (Id VARCHAR, menu_id VARCHAR, taom_id VARCHAR,  taom_nomi VARCHAR, narxi VARCHAR, izox VARCHAR " +
                    ", yulduz VARCHAR, bez_foiz VARCHAR, qoldiq VARCHAR, bez_qoldiq VARCHAR)";
            baza.queryData(query);
            // MainActivity's tasks read this table by index 0 to 3 in this column order.
            String adres_base = "CREATE TABLE IF NOT EXISTS  " + tb_sozlama
                    + " (ip VARCHAR, baza_name VARCHAR, login VARCHAR, parol VARCHAR)";
            baza.queryData(adres_base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // MA'LUMOT BAZAGA ULANISH
    public static synchronized DBHelper Mal_ulanish(Context context) {
        try {
            // Synchronized lazy creation lets concurrent tasks share one DBHelper, built with the
            // first caller's context. It returns null if construction throws.
            if (dbHelper == null) {
                dbHelper = new DBHelper(context, data_name, null, 1);
            }
            return dbHelper;
        } catch (Exception e) {
            XATOLIK_YOZISH(e,context);
        }
        return null;
    }




    public static void Mal_uzish() {
    }
    public static void XATOLIK_YOZISH(Exception e,Context c){
        e.printStackTrace();
        error=e;
        spl_context=c;
        // The message goes through handler2, so the notification is built on handler2's looper
        // thread rather than on the caller's thread.
        Thread th = new Thread(() -> handler2.sendEmptyMessage(0));
        th.start();
    }
    public static void Notifikatsiya(Context conte, String fayl_nomi, String qator , String malumot){
       final NotificationCompat.Builder builder;
       final NotificationManager manager;
       manager = (NotificationManager) conte.getSystemService(Context.NOTIFICATION_SERVICE);
       Context context = conte.getApplicationContext();
       Notification notification;
       // Android O and later need a channel, named after app_name; repeating the call with the
       // same id does not add a second channel.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
           String CHANNEL_ID = conte.getString(R.string.app_name);
           NotificationChannel channel = new NotificationChannel(CHANNEL_ID,conte.getString(R.string.app_name)
                   ,NotificationManager.IMPORTANCE_HIGH);
           channel.setDescription(conte.getString(R.string.app_name));
           manager.createNotificationChannel(channel);
           builder = new NotificationCompat.Builder(conte,CHANNEL_ID);
       }
       else builder = new NotificationCompat.Builder(context);
       notification = builder.setContentIntent(null)
               .setLargeIcon(BitmapFactory.decodeResource(conte.getResources(),R.mipmap.ic_launcher))
               .setSmallIcon(R.mipmap.ic_launcher)
               .setTicker("Хатолик бўлди!")
               .setAutoCancel(true)
               .setContentTitle(fayl_nomi)
               .setStyle(new NotificationCompat.BigTextStyle().bigText(malumot))
               .setContentIntent(null)
               .setContentText(malumot)
               .setCategory("android.text")
               .setVibrate(new long[]{1000, 1000, 1000})
               .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
               .setSubText(qator)
               .build();
       // The id is random in 0 to 999: for example, 0.4237 × 1000 gives 423. Successive errors
       // therefore usually add notifications rather than replace one.
       int m = (int)(Math.random()*(1000));
       manager.notify(m,notification);
   }




    public static  void XATOLIK_YOZISH_RETROFIT(Context context, String message){
        // Shows the message as a short Toast, which needs a thread with a Looper, normally the UI
        // thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }



}
