package com.ixteria.WisePosAnor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.WisePosAnor.MenuMain.Buyurtmalar.FragmentTaomMenu;
import com.ixteria.WisePosAnor.MenuMain.Buyurtmalar.Ruxsat_yoq;
import com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu;
import com.ixteria.WisePosAnor.Registr.FragmentReg;
import com.ixteria.WisePosAnor.StolMenu.FragmenStolMenu;
import com.ixteria.WisePosAnor.StolMenu.StolBand.Fragmentband;
import com.ixteria.WisePosAnor.StolMenu.StolBosh.FragmentBosh;
import com.ixteria.WisePosAnor.StolMenu.StolVaqtincha.FragmentVaqBand;
import com.ixteria.WisePosAnor.StolMenu.StolVaqtincha.FragmentVaqtBandInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs that read the server, run on the SQL Server stand-in. */
public class ServerJobsTest extends AppTestBase {

    @Test
    public void startWithStoredUserRechecksItAndShowsTables() throws Exception {
        startServer();
        serverUser("7", "Ali Valiyev", "55", "11111");
        server.execute("INSERT INTO menu (menu_id, menu_nomi) VALUES ('1', 'Osh')");
        // The local user has the server's id and password 55 but an old name and a different last
        // field, so the start has to keep the user and copy the server's name over the local one,
        // as the asserts check.
        localUser("7", "old name", "55", "00000");
        MainActivity main = startMain();
        assertTrue(shown(main) instanceof FragmenStolMenu);
        assertEquals("Ali Valiyev", localValue("SELECT fio FROM tb_user"));
        assertEquals("Osh", localValue("SELECT menu_nomi FROM menu"));
    }

    @Test
    public void startWithUserWhosePasswordChangedOnTheServerShowsRegistration() throws Exception {
        startServer();
        serverUser("7", "Ali Valiyev", "66", "11111");
        // The local password 55 no longer matches the server's 66, so the stored user must not be
        // let through.
        localUser("7", "Ali Valiyev", "55", "11111");
        assertTrue(shown(startMain()) instanceof FragmentReg);
    }

    @Test
    public void settingsFromRegistrationStoreTheRowOnlyWhenTheServerAccepts() throws Exception {
        startServer();
        serverUser("7", "Ali Valiyev", "55", "11111");
        // A local address other than the server's, so the app starts without a working connection
        // and the dialog has to supply one.
        local("UPDATE sozlama SET ip = '10.0.0.9'");
        MainActivity main = startMain();
        ImageView icon = main.findViewById(R.id.wifi_true_false);
        Dialog dialog = openSettings(icon);

        // The server refuses 4321 and accepts 1234. The refused try must leave the icon on
        // ic_wifi_f, toast aloqani_tekshir and keep the old address in sozlama.
        enter(dialog, "4321", R.id.btn_check_connect);
        assertEquals(R.drawable.ic_wifi_f, drawable(icon));
        assertEquals(context.getString(R.string.aloqani_tekshir), ShadowToast.getTextOfLatestToast());
        assertEquals("10.0.0.9", localValue("SELECT ip FROM sozlama"));

        enter(dialog, "1234", R.id.btn_check_connect);
        assertEquals(R.drawable.ic_wifi_true, drawable(icon));
        // On success the table holds exactly one row with host:port, and the login spinner is
        // refilled from the server's users.
        assertEquals("1", localValue("SELECT count(*) FROM sozlama WHERE ip = '127.0.0.1:" + server.port() + "'"));
        assertEquals(Arrays.asList("Ali Valiyev"), spinnerItems(main));

        // Puts the old address back and resets the icon, so the save button is shown to do the
        // same work as the check button on its own.
        local("UPDATE sozlama SET ip = '10.0.0.9'");
        icon.setImageResource(R.drawable.ic_wifi_false);
        enter(openSettings(icon), "1234", R.id.btn_save);
        assertEquals(R.drawable.ic_wifi_true, drawable(icon));
        assertEquals("1", localValue("SELECT count(*) FROM sozlama WHERE ip = '127.0.0.1:" + server.port() + "'"));

        local("DROP TABLE sozlama"); // storing the row now fails
        // With the table gone, both buttons still reach the server but fail to store the row. Each
        // must close its progress dialog and report failure. The icon is set to ic_wifi_true first
        // so that the change is visible.
        for (int button : new int[]{R.id.btn_check_connect, R.id.btn_save}) {
            icon.setImageResource(R.drawable.ic_wifi_true);
            enter(openSettings(icon), "1234", button);
            assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress view
            assertEquals(R.drawable.ic_wifi_f, drawable(icon));
            assertEquals(context.getString(R.string.aloqani_tekshir), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void settingsFromPinScreenCheckTheConnection() throws Exception {
        startServer();
        serverUser("7", "Ali Valiyev", "55", "11111");
        localUser("7", "Ali Valiyev", "55", "11111");
        local("UPDATE sozlama SET ip = '10.0.0.9'");
        context.getSharedPreferences("sozlama", Context.MODE_PRIVATE).edit().putString("parol", "1234").commit();
        FragmenStolMenu.img_setting = null; // as on a fresh start: the tables screen was never made
        MainActivity main = startMain();

        // The wifi icon on this screen opens the same settings dialog. Success here toasts
        // muvoff_tekshirildi and replaces the stored address.
        enter(openSettings(main.findViewById(R.id.wifi_true_false)), "1234", R.id.btn_check_connect);
        assertEquals(context.getString(R.string.muvoff_tekshirildi), ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1:" + server.port(), localValue("SELECT ip FROM sozlama"));
        assertEquals(R.drawable.ic_wifi_true, drawable(main.findViewById(R.id.wifi_true_false)));
    }

    @Test
    public void settingsFromOrderScreenShowTheResultOnItsIcon() throws Exception {
        tables();
        MainActivity main = startMain();
        // Tapping Stol 1, user 7's own table, opens the order screen whose img_setting icon is
        // used below.
        item(page(main, Fragmentband.class), R.id.recycle_band_stol, 0).performClick();
        settle();
        ImageView icon = main.findViewById(R.id.img_setting);
        // the fields open with the stored settings, which the server accepts
        enter(openSettings(icon), null, R.id.btn_check_connect);
        assertEquals(R.drawable.ic_wifi_true, drawable(icon));
        // The wrong password turns the same icon to ic_wifi_f.
        enter(openSettings(icon), "4321", R.id.btn_check_connect);
        assertEquals(R.drawable.ic_wifi_f, drawable(icon));
    }

    @Test
    public void refreshedUserListLogsInOnlyWithTheRightPassword() throws Exception {
        startServer();
        serverUser("7", "Ali Valiyev", "55", "11111");
        serverUser("8", "Vali Aliyev", "66", "11111");
        MainActivity main = startMain();
        ((FragmentReg) shown(main)).onRefresh();
        // Advances the main looper's clock 150 ms so work the refresh posts with a short delay
        // runs; settle then finishes whatever that work posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        settle();
        assertEquals(Arrays.asList("Ali Valiyev", "Vali Aliyev"), spinnerItems(main));

        ((Spinner) main.findViewById(R.id.edt_login_spin)).setSelection(1);
        EditText parol = main.findViewById(R.id.edt_parol);
        parol.setText("55");
        main.findViewById(R.id.btn_saqla).performClick();
        settle();
        assertEquals(context.getString(R.string.parol_notogri), ShadowToast.getTextOfLatestToast());
        assertNull(localValue("SELECT fio FROM tb_user"));

        // With the right password the user is stored locally, the tables screen opens and its name
        // field shows that user.
        parol.setText("66");
        main.findViewById(R.id.btn_saqla).performClick();
        settle();
        assertTrue(shown(main) instanceof FragmenStolMenu);
        assertEquals("Vali Aliyev", localValue("SELECT fio FROM tb_user"));
        assertEquals("Vali Aliyev", ((TextView) main.findViewById(R.id.txt_name)).getText().toString());
    }

    @Test
    public void tablesScreenListsSearchesAndGuardsOthersTables() throws Exception {
        tables();
        MainActivity main = startMain();
        View band = page(main, Fragmentband.class);
        // Zal 10, which has no stol_holati row, is not on this page. The rows also don't follow
        // the seeded order, which was Zal 10, Stol 2, Stol 1.
        assertEquals(Arrays.asList("Stol 1", "Stol 2"), texts(band, R.id.recycle_band_stol, R.id.txt_item_stol_nomi));
        assertEquals(Arrays.asList("Ali Valiyev", "Vali Aliyev"), texts(band, R.id.recycle_band_stol, R.id.txt_item_fio));
        // Each table's order lines summed: 2 × 25000 gives 50 000.0 for Stol 1 and 2 × 4000 gives
        // 8 000.0 for Stol 2, grouped with a space and shown with one decimal.
        assertEquals(Arrays.asList("50 000.0", "8 000.0"), texts(band, R.id.recycle_band_stol, R.id.txt_item_summa));

        ((EditText) band.findViewById(R.id.edt_search)).setText("2");
        settle();
        assertEquals(Arrays.asList("Stol 2"), texts(band, R.id.recycle_band_stol, R.id.txt_item_stol_nomi));
        item(band, R.id.recycle_band_stol, 0).performClick();
        settle();
        assertTrue(shown(main) instanceof Ruxsat_yoq);

        main.getSupportFragmentManager().popBackStack();
        settle();
        // Tab 1 holds FragmentBosh, which lists Zal 10. Tapping it opens an empty order headed
        // yangi_stol.
        tab(main, 1);
        View bosh = page(main, FragmentBosh.class);
        assertEquals(Arrays.asList("Zal 10"), texts(bosh, R.id.recykl_bosh_stol, R.id.txt_item_stol_nomi));
        item(bosh, R.id.recykl_bosh_stol, 0).performClick();
        settle();
        assertTrue(shown(main) instanceof FragmenMainMenu);
        assertEquals(context.getString(R.string.yangi_stol), ((TextView) main.findViewById(R.id.txt_check_nome)).getText().toString());
    }

    @Test
    public void tablesScreenKeepsItsPagesToItselfAndShowsThemAgainAfterSettings() throws Exception {
        tables();
        MainActivity main = startMain();
        main.findViewById(R.id.btn_sozlama).performClick();
        settle();
        // the table pages went with the tables screen: only the settings are left in the activity
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        // Back must bring the tables screen again with both pages listing their tables.
        main.onBackPressed();
        settle();
        assertEquals(Arrays.asList("Stol 1", "Stol 2"), texts(main.getWindow().getDecorView(), R.id.recycle_band_stol, R.id.txt_item_stol_nomi));
        tab(main, 1);
        assertEquals(Arrays.asList("Zal 10"), texts(main.getWindow().getDecorView(), R.id.recykl_bosh_stol, R.id.txt_item_stol_nomi));
    }

    @Test
    public void tableCheckAnsweredAfterTheScreenIsRecreatedOpensNothing() throws Exception {
        tables();
        MainActivity main = startMain();
        // Stol 2 is another waiter's, so the tap asks the server first
        item(page(main, Fragmentband.class), R.id.recycle_band_stol, 1).performClick();
        // Recreates the activity while the server's answer is still pending, so settle delivers it
        // to a screen that is gone. That answer must not toast anything.
        main.recreate();
        settle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void ownTableOpensOrderWithProductsAndCategories() throws Exception {
        tables();
        MainActivity main = startMain();
        item(page(main, Fragmentband.class), R.id.recycle_band_stol, 0).performClick();
        settle();
        assertTrue(shown(main) instanceof FragmenMainMenu);
        assertEquals("Stol 1", ((TextView) main.findViewById(R.id.txt_stolnomi)).getText().toString());
        // The heading is built from shot_nomer 5 and time_create 12:00 of Stol 1's stol_holati
        // row, with two spaces before the time label.
        assertEquals(context.getString(R.string.chek) + "5  " + context.getString(R.string.vaqt) + "12:00",
                ((TextView) main.findViewById(R.id.txt_check_nome)).getText().toString());
        // The cart and product lists are static fields, read straight after the order screen
        // opens.
        assertEquals("Osh", FragmenMainMenu.listkarzina.get(0).getNomi());
        List<String> products = new ArrayList<>();
        for (int i = 0; i < FragmentTaomMenu.list_products.size(); i++)
            products.add(FragmentTaomMenu.list_products.get(i).getTaom_nomi());
        // Choy has bez_qoldiq '1' and is listed bare. Osh has '0' and stock rows of 10 and 2, and
        // is listed with 8.0 left. Non has '0' and no stock rows, and is left out.
        assertEquals(Arrays.asList("Choy", "Osh\n(Қолдиқ: 8.0)"), products);

        tab(main, 0);
        View menu = page(main, FragmentTaomMenu.class);
        // Categories come as Ichimliklar, Taomlar, not in the seeded order. Position 1 opens a
        // dialog holding only Taomlar's listed product.
        assertEquals(Arrays.asList("Ichimliklar", "Taomlar"), texts(menu, R.id.recycle_taom_royxat, R.id.txt_item_nomi));
        item(menu, R.id.recycle_taom_royxat, 1).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Taomlar", ((TextView) dialog.findViewById(R.id.txt_katigoriya_nomi)).getText().toString());
        assertEquals(Arrays.asList("Osh\n(Қолдиқ: 8.0)"), texts(dialog.getWindow().getDecorView(), R.id.recycle_barcha_tovar, R.id.txt_item_nomi));
    }

    @Test
    public void heldTablesListThisUsersNewestFirstAndShowTotalWithService() throws Exception {
        startServer();
        serverUser("7", "Ali Valiyev", "55", "10111");
        serverUser("8", "Vali Aliyev", "66", "10111");
        localUser("7", "Ali Valiyev", "55", "10111");
        // Stol 5 is held by user 8, so only user 7's Stol 4 (10:30) and Stol 3 (10:00) may be
        // listed, newest time_create first.
        server.execute("INSERT INTO stollar (stol_id, stol_nomi) VALUES ('3', 'Stol 3'), ('4', 'Stol 4'), ('5', 'Stol 5')");
        server.execute("INSERT INTO stol_holati (stol_id, user_id, time_create, time_yopilish, holati, shot_nomer, bez_usluga) VALUES"
                + " ('3', '7', '10:00', '11:00', '2', 3, '0'), ('4', '7', '10:30', '11:30', '2', 4, '0'), ('5', '8', '10:40', '11:40', '2', 7, '0')");
        server.execute("INSERT INTO taomlar (menu_id, taom_id, taom_nomi, narxi, yulduz, bez_foiz, bez_qoldiq) VALUES"
                + " ('1', '1', 'Osh', '10000', '0', '0', '1'), ('2', '2', 'Choy', '5000', '0', '0', '1')");
        server.execute("INSERT INTO zakazlar (zakaz_id, user_id, taom_id, soni, narxi, vaqti, foiz) VALUES"
                + " (2, '7', '1', '2', '10000', '10:35', '1'), (2, '7', '2', '1', '5000', '10:36', '0')");
        MainActivity main = startMain();
        tab(main, 2);
        View held = page(main, FragmentVaqBand.class);
        assertEquals(Arrays.asList("Stol 4", "Stol 3"), texts(held, R.id.recykl_vaqt_band_stol, R.id.txt_item_stol_nomi));

        // Position 0 is Stol 4. Its info screen totals the two zakazlar lines, 2 × 10000 and 1 ×
        // 5000.
        item(held, R.id.recykl_vaqt_band_stol, 0).performClick();
        settle();
        assertTrue(shown(main) instanceof FragmentVaqtBandInfo);
        // 20000 + 5000, and 4% + 6% service on the 20000 line only
        assertEquals("27 000.0 " + context.getString(R.string.som), ((TextView) main.findViewById(R.id.txt_jami_sum)).getText().toString());
    }

    @Test
    public void heldOrderWithAMissingDishCommaCountAndDecimalPercentShowsItsTotal() throws Exception {
        startServer();
        serverUser("7", "Ali Valiyev", "55", "10111");
        // A service percent with a decimal point, which must be read as 4.5.
        server.execute("UPDATE users SET of_foiz = '4.5'");
        localUser("7", "Ali Valiyev", "55", "10111");
        server.execute("INSERT INTO stollar (stol_id, stol_nomi) VALUES ('3', 'Stol 3')");
        server.execute("INSERT INTO stol_holati (stol_id, user_id, time_create, holati, shot_nomer) VALUES ('3', '7', '10:00', '2', 3)");
        server.execute("INSERT INTO taomlar (menu_id, taom_id, taom_nomi, narxi, yulduz, bez_foiz, bez_qoldiq) VALUES ('1', '1', 'Osh', '10000', '0', '0', '1')");
        // taom 9 is no longer on the menu
        server.execute("INSERT INTO zakazlar (zakaz_id, user_id, taom_id, soni, narxi, vaqti, foiz) VALUES"
                + " (1, '7', '1', '1,5', '10000', '10:05', '1'), (1, '7', '9', '1', '5000', '10:06', '0')");
        // The count '1,5' uses a comma and must be read as 1.5, giving 1.5 × 10000 = 15000. The
        // line for taom 9 still adds its 5000 though the dish is missing.
        MainActivity main = startMain();
        tab(main, 2);
        item(page(main, FragmentVaqBand.class), R.id.recykl_vaqt_band_stol, 0).performClick();
        settle();
        // 15000 + 5000, and 4.5% + 6% service on the 15000 line only
        String total = "21 575.0 " + context.getString(R.string.som);
        // 10.5% of 15000 is 1575, and 15000 + 5000 + 1575 = 21575, shown as 21 575.0.
        assertEquals(total, ((TextView) main.findViewById(R.id.txt_jami_sum)).getText().toString());

        // the view is made again on the way back from another screen
        main.getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, new Fragment()).addToBackStack(null).commit();
        settle();
        main.getSupportFragmentManager().popBackStack();
        settle();
        // The rebuilt view must show the same total again.
        assertEquals(total, ((TextView) main.findViewById(R.id.txt_jami_sum)).getText().toString());
    }

    /** User 7 (no rights on others' tables) holds Stol 1, user 8 holds Stol 2, Zal 10 is free; two products in stock. */
    private void tables() throws Exception {
        startServer();
        serverUser("7", "Ali Valiyev", "55", "10111");
        serverUser("8", "Vali Aliyev", "66", "10111");
        localUser("7", "Ali Valiyev", "55", "10111");
        server.execute("INSERT INTO menu (menu_id, menu_nomi) VALUES ('1', 'Taomlar'), ('2', 'Ichimliklar')");
        server.execute("INSERT INTO stollar (stol_id, stol_nomi) VALUES ('10', 'Zal 10'), ('2', 'Stol 2'), ('1', 'Stol 1')");
        // Both rows have holati '0', which puts Stol 1 and Stol 2 on the band page, with shot
        // numbers 5 and 6.
        server.execute("INSERT INTO stol_holati (stol_id, user_id, time_create, holati, shot_nomer) VALUES"
                + " ('1', '7', '12:00', '0', 5), ('2', '8', '12:30', '0', 6)");
        server.execute("INSERT INTO taomlar (menu_id, taom_id, taom_nomi, narxi, yulduz, bez_foiz, bez_qoldiq) VALUES"
                + " ('1', '1', 'Osh', '25 000', '0', '0', '0'), ('2', '2', 'Choy', '4000', '0', '0', '1'), ('1', '3', 'Non', '3000', '0', '0', '0')");
        server.execute("INSERT INTO tovar_qoldiq (turi, tovar_id, soni) VALUES ('1', '1', '10'), ('2', '1', '2')");
        server.execute("INSERT INTO zakazlar (zakaz_id, user_id, taom_id, soni, narxi, vaqti, foiz) VALUES"
                + " (1, '7', '1', '2', '25000', '12:05', '1'), (2, '8', '2', '2', '4000', '12:35', '1')");
    }

    private Dialog openSettings(View icon) {
        // Clicking the icon opens a dialog. Its edit button shows the connection fields, which
        // enter then fills on that same dialog.
        icon.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_edit_info).performClick();
        return dialog;
    }

    /** Enters the stand-in's address, database and login with the given password (null: the fields as opened) and clicks the button. */
    private void enter(Dialog dialog, String parol, int button) {
        // Null keeps whatever the dialog opened with, so the stored settings themselves are what
        // gets tested.
        if (parol != null) {
            ((EditText) dialog.findViewById(R.id.edt_ip_adress)).setText("127.0.0.1:" + server.port());
            ((EditText) dialog.findViewById(R.id.edt_database_name)).setText("anor");
            ((EditText) dialog.findViewById(R.id.edt_login_s)).setText("sa");
            ((EditText) dialog.findViewById(R.id.edt_parol_s)).setText(parol);
        }
        dialog.findViewById(button).performClick();
        // Settles, then moves the clock 150 ms and settles again, so results posted at once and
        // results posted after a short delay both land before the asserts.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        settle();
    }

    private static int drawable(ImageView view) {
        // The resource id the drawable was created from, which lets icons be compared with
        // R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static List<String> spinnerItems(MainActivity main) {
        Spinner spinner = main.findViewById(R.id.edt_login_spin);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            items.add((String) spinner.getAdapter().getItem(i));
        return items;
    }

    /** The view of a shown fragment of the given type, on the screen or a page of its pager. */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        // The loop reads all.size() on every pass, so child fragments appended to the list are
        // scanned too, reaching fragments nested at any depth.
        List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++)
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        for (Fragment f : all)
            if (type.isInstance(f) && f.getView() != null)
                return f.getView();
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static View item(View root, int list, int position) {
        // getChildAt counts laid-out views, so position is among the rows on screen, not an
        // adapter position.
        return ((RecyclerView) root.findViewById(list)).getChildAt(position);
    }

    private static List<String> texts(View root, int list, int text) {
        RecyclerView rv = root.findViewById(list);
        List<String> out = new ArrayList<>();
        // Reads only the rows the list has laid out as child views.
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(text)).getText().toString());
        return out;
    }
}
