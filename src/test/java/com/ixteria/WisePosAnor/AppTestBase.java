package com.ixteria.WisePosAnor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu;
import com.ixteria.WisePosAnor.StolMenu.StolBand.Fragmentband;
import com.ixteria.WisePosAnor.StolMenu.StolBosh.FragmentBosh;
import com.ixteria.WisePosAnor.StolMenu.StolVaqtincha.FragmentVaqBand;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import sqlserver.TdsServer;

/**
 * What the tests share: the app's static state reset before each test, the SQL Server stand-in on a
 * free loopback port entered as the app's connection settings, and a wait for the app's AsyncTasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected TdsServer server;
    protected Context context;

    @Before
    public void resetApp() {
        context = RuntimeEnvironment.getApplication();
        SplashActivity.dbHelper = null;
        SplashActivity.error = null;
        FragmenMainMenu.listkarzina.clear();
        FragmenMainMenu.list_menu.clear();
        FragmenMainMenu.bayroq = false;
        Fragmentband.stol_malumot.clear();
        Fragmentband.stolband.clear();
        FragmentBosh.stolbosh.clear();
        FragmentVaqBand.stolvaqband.clear();
        SplashActivity.createTables(context);
    }

    @After
    public void stopServer() throws Exception {
        settle();
        if (server != null) server.close();
    }

    /** Starts the stand-in and stores it as the app's connection settings (the sozlama row). */
    protected void startServer() throws Exception {
        server = TdsServer.start(0, "anor", "sa", "1234", "src/main/sql/schema.sql");
        local("INSERT INTO sozlama (ip, baza_name, login, parol) VALUES ('127.0.0.1:" + server.port() + "', 'anor', 'sa', '1234')");
    }

    /** A server user with its rights: can_tolov, can_boshqa_stol, can_edit_zakaz, can_delete_zakaz, can_taom_yulduz. */
    protected void serverUser(String userId, String fio, String parol, String rights) throws Exception {
        String[] r = rights.split("");
        server.execute("INSERT INTO users (user_id, fio, tel, parol, manzil, lavozim, of_foiz, osh_foiz, can_tolov, can_boshqa_stol,"
                + " can_edit_zakaz, can_delete_zakaz, can_taom_ochish, can_taom_yoqish, can_taom_yulduz, can_xisobot) VALUES ('"
                + userId + "', '" + fio + "', '', '" + parol + "', '', '', '4', '6', '" + r[0] + "', '" + r[1] + "', '" + r[2]
                + "', '" + r[3] + "', '0', '0', '" + r[4] + "', '0')");
    }

    /** The user row a login stores locally. */
    protected void localUser(String userId, String fio, String parol, String rights) {
        String[] r = rights.split("");
        local("INSERT INTO tb_user (user_id, fio, tel, parol, lavozim, manzil, of_foiz, osh_foiz, can_tolov, can_boshqa_stol,"
                + " can_edit_zakaz, can_delete_zakaz, can_taom_yulduz) VALUES ('" + userId + "', '" + fio + "', '', '" + parol
                + "', '', '', '4', '6', '" + r[0] + "', '" + r[1] + "', '" + r[2] + "', '" + r[3] + "', '" + r[4] + "')");
    }

    protected void local(String sql) {
        SplashActivity.Mal_ulanish(context).queryData(sql);
    }

    /** The first column of the first row of a local query, or null. */
    protected String localValue(String sql) {
        Cursor c = SplashActivity.Mal_ulanish(context).getData(sql);
        return c.moveToFirst() ? c.getString(0) : null;
    }

    /** The first column of the first row of a server query, or null. */
    protected String serverValue(String sql) throws Exception {
        try (java.sql.ResultSet rs = server.h2().createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Runs the main looper and waits until no AsyncTask runs and nothing is left to do. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts MainActivity as SplashActivity does and lets its tasks finish. Its user check (which
     * deletes and re-inserts the local user) ends before the screens read that user, as it does when
     * the server answers quicker than the screens are drawn.
     */
    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        settle();
        MainActivity main = controller.start().postCreate(null).resume().visible().get();
        settle();
        return main;
    }

    /** Selects a tab of the shown screen: the order screen's (tab_A) or the tables screen's (tab_B). */
    protected static void tab(MainActivity main, int position) {
        TabLayout tabs = main.findViewById(shown(main) instanceof FragmenMainMenu ? R.id.tab_A : R.id.tab_B);
        tabs.getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** Presses the positive button of the dialog shown last. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }
}
