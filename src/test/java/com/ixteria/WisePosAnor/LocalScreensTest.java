/*
 * Drives MainActivity under Robolectric with local data only. Each test stores a local user or
 * preferences and starts the activity through startMain. It then clicks views by id, with click
 * settling the main looper and the AsyncTask pool after every tap, and checks the shown fragment,
 * shared preferences, dialogs, toasts or local tables. The settings helper is the shared entry for
 * the settings-screen tests: it stores user 7 without a PIN and taps the settings button of the
 * tables screen. No test here calls startServer, so sozlama starts with no server address.
 */
package com.ixteria.WisePosAnor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ixteria.WisePosAnor.Parol.FragmentSozlama;
import com.ixteria.WisePosAnor.Parol.Fragment_info;
import com.ixteria.WisePosAnor.Parol.Parol_ozg;
import com.ixteria.WisePosAnor.Parol.ParolLock;
import com.ixteria.WisePosAnor.Registr.FragmentReg;
import com.ixteria.WisePosAnor.Sozlama.DialogSozlama;
import com.ixteria.WisePosAnor.StolMenu.FragmenStolMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The jobs that need no server (the settings' field check, PIN lock, settings, PIN change, program info and error notice), started at MainActivity with local data. */
public class LocalScreensTest extends AppTestBase {

    @Test
    public void pinLockOpensTablesOnlyForTheSavedPin() {
        // The rights string is split one character per right column, so "11111" sets all five to
        // 1.
        localUser("7", "Ali Valiyev", "55", "11111");
        // With a saved PIN in the sozlama preferences, startMain is expected to land on ParolLock
        // rather than the tables screen.
        prefs("sozlama").edit().putString("parol", "1234").apply();
        MainActivity main = startMain();
        assertTrue(shown(main) instanceof ParolLock);
        assertEquals("Ali Valiyev", text(main, R.id.txt_ismi_prlock));

        // Four wrong digits (1, 2, 3, 5 against 1234) must raise the parol_notogri alert and
        // vibrate, reset all four dots to empty_dot and keep the lock screen.
        press(main, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_besh);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(context.getString(R.string.parol_notogri), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0);
        for (int dot : new int[]{R.id.image_bir, R.id.image_ikki, R.id.image_uch, R.id.image_tort})
            assertEquals(R.drawable.empty_dot, shadowOf(main.findViewById(dot).getBackground()).getCreatedFromResId());
        assertTrue(shown(main) instanceof ParolLock);

        // The alert is dismissed before the right sequence is typed; 1, 2, 3, 4 then replaces the
        // lock with FragmenStolMenu.
        alert.dismiss();
        press(main, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_tort);
        assertTrue(shown(main) instanceof FragmenStolMenu);
    }

    @Test
    public void languageSwitchChangesTheTexts() {
        MainActivity main = settings();
        // Choosing Russian only takes effect after the confirmation; the lang value in Sett
        // becomes ru and the rebuilt tables screen shows Russian tab titles.
        click(main, R.id.btn_rus);
        confirm();
        assertEquals("ru", prefs("Sett").getString("lang", ""));
        assertTrue(shown(main) instanceof FragmenStolMenu);
        assertEquals("Занятые", ((TabLayout) main.findViewById(R.id.tab_B)).getTabAt(0).getText().toString());

        // Settings are reopened from the rebuilt tables screen, and Uzbek turns lang and the first
        // tab title back.
        click(main, R.id.btn_sozlama);
        click(main, R.id.btn_uzbek);
        confirm();
        assertEquals("uz", prefs("Sett").getString("lang", ""));
        assertEquals("Band", ((TabLayout) main.findViewById(R.id.tab_B)).getTabAt(0).getText().toString());
    }

    @Test
    public void logOutAfterTwoConfirmationsClearsUserAndRestartsAtRegistration() {
        prefs("name").edit().putString("name", "Ali Valiyev").apply();
        MainActivity main = settings();
        // The PIN is written after settings() so startMain opens the tables screen, not the lock;
        // log-out must still remove it.
        prefs("sozlama").edit().putString("parol", "1234").apply();
        click(main, R.id.btn_log_out);
        // After the first confirmation nothing is deleted yet: tb_user still holds the one row.
        confirm();
        assertEquals("1", localValue("SELECT count(*) FROM tb_user"));
        confirm();

        assertFalse(prefs("sozlama").contains("parol"));
        assertFalse(prefs("name").contains("name"));
        // The restart goes through SplashActivity: its intent is replayed and the looper is
        // advanced 500 ms so the splash starts its next activity. With no user row left, that
        // MainActivity shows FragmentReg.
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        settle();
        assertTrue(shown(main) instanceof FragmentReg);
        assertNull(localValue("SELECT fio FROM tb_user"));
    }

    @Test
    public void pinChangeSavesFourDigitsAndRefusesThree() {
        MainActivity main = settings();
        click(main, R.id.btn_parol_ozg);
        assertTrue(shown(main) instanceof Parol_ozg);

        // Three digits and OK must show the torta_ta_kirit text somewhere in the window, save no
        // parol and stay on Parol_ozg.
        press(main, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch);
        click(main, R.id.btn_ok);
        assertNotNull(find(main.getWindow().getDecorView(), context.getString(R.string.torta_ta_kirit)));
        assertEquals("", prefs("sozlama").getString("parol", ""));
        assertTrue(shown(main) instanceof Parol_ozg);

        // The fourth digit extends the three already entered to 1234, so OK saves it, toasts and
        // returns to settings.
        press(main, R.id.btn_tort);
        click(main, R.id.btn_ok);
        assertEquals("1234", prefs("sozlama").getString("parol", ""));
        assertEquals(context.getString(R.string.muvoffaqiyatli_saqlandi), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof FragmentSozlama);
    }

    @Test
    public void infoOpensAndItsButtonClosesIt() {
        MainActivity main = settings();
        click(main, R.id.btn_dastur);
        assertTrue(shown(main) instanceof Fragment_info);
        click(main, R.id.btn_exit_info);
        assertTrue(shown(main) instanceof FragmentSozlama);
    }

    @Test
    public void reportedExceptionPostsNotification() {
        // The notice's title, subtext and text are expected to be the top stack frame's file, its
        // line number and the exception's toString. Since the exception is built here, those are
        // this file and this line.
        Exception e = new IllegalStateException("stol topilmadi");
        SplashActivity.XATOLIK_YOZISH(e, context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so settle is repeated for up to 5 seconds
        // until one exists.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(manager).size() == 0 && System.currentTimeMillis() < end) settle();
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("LocalScreensTest.java", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("" + e.getStackTrace()[0].getLineNumber(), n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals(e.toString(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void connectionDialogEmptyFieldGetsErrorAndNothingIsTried() {
        MainActivity main = startMain();
        // wifi_true_false opens DialogSozlama; its edit button is pressed first, after which the
        // login field must be enabled.
        click(main, R.id.wifi_true_false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogSozlama);
        dialog.findViewById(R.id.btn_dialog_edit_info).performClick();
        EditText ip = dialog.findViewById(R.id.edt_ip_adress);
        EditText login = dialog.findViewById(R.id.edt_login_s);
        assertTrue(login.isEnabled());
        ip.setText("127.0.0.1");
        // A filled IP with an empty login must put an error and the focus on the login field, keep
        // the dialog open and write no sozlama row.
        login.setText("");
        dialog.findViewById(R.id.btn_save).performClick();
        settle();
        assertNotNull(login.getError());
        assertTrue(login.hasFocus());
        assertTrue(dialog.isShowing());
        assertNull(localValue("SELECT ip FROM sozlama"));
    }

    /** The settings screen as the tables screen opens it, for a stored user without a PIN. */
    private MainActivity settings() {
        // User 7 has no PIN in the preferences, so startMain shows the tables screen, whose
        // btn_sozlama opens settings.
        localUser("7", "Ali Valiyev", "55", "11111");
        MainActivity main = startMain();
        click(main, R.id.btn_sozlama);
        assertTrue(shown(main) instanceof FragmentSozlama);
        assertEquals("Ali Valiyev", text(main, R.id.txt_fio));
        return main;
    }

    private android.content.SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Settling after every tap lets AsyncTasks started by the click finish before the next
     * assertion.
     */
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        settle();
    }

    /**
     * Taps the ids in the given order, settling after each, as digits are entered on the PIN pads.
     */
    private static void press(MainActivity main, int... ids) {
        for (int id : ids) click(main, id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the string, for
     * messages without a known id; null when none matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
