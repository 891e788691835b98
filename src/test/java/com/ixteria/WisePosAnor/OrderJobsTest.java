/*
 * Runs the order workflow end to end against the TdsServer that AppTestBase starts. start seeds
 * the server with user 7, two tables, one category with two products and stock for Non, and
 * optionally an open order on table 1. It then opens the order screen by tapping a table. Tests
 * drive the dialogs through the product, cartLine and closeTable helpers and check server tables
 * with rows and serverValue, and the static lists and views of FragmenMainMenu. Each helper
 * settles after its clicks, so writes made by AsyncTasks are done before they are queried.
 */
package com.ixteria.WisePosAnor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu;
import com.ixteria.WisePosAnor.StolMenu.FragmenStolMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The order jobs on the SQL Server stand-in: from the tables screen a table tap opens
 * the order screen, lines are added through the menu and handled from the cart.
 */
public class OrderJobsTest extends AppTestBase {
    /**
     * Set by start or by the test itself; the helpers use it for view lookups.
     */
    MainActivity main;

    /** User 7 with the given rights, tables 1 and 2, Palov (untracked) and Non (2 in stock). */
    private void start(String rights, String sentCount) throws Exception {
        startServer();
        // The same user and rights go to the server and to tb_user. The characters map in order to
        // can_tolov, can_boshqa_stol, can_edit_zakaz, can_delete_zakaz and can_taom_yulduz, so
        // "01110" sets the middle three.
        serverUser("7", "Ali", "55", rights);
        localUser("7", "Ali", "55", rights);
        server.execute("INSERT INTO menu (menu_id, menu_nomi) VALUES ('1', 'Osh')");
        server.execute("INSERT INTO stollar (stol_id, stol_nomi) VALUES ('1', 'Stol 1'), ('2', 'Stol 2')");
        // bez_qoldiq '1' leaves Palov untracked, while Non with '0' is counted against the stock
        // row below.
        server.execute("INSERT INTO taomlar (menu_id, taom_id, taom_nomi, narxi, izox, yulduz, bez_foiz, bez_qoldiq)"
                + " VALUES ('1', '10', 'Palov', '25000', '', '0', '0', '1'), ('1', '11', 'Non', '5000', '', '0', '0', '0')");
        // One turi '1' stock row of 2 for Non, which caps Non's count in the product dialog at
        // 2.0.
        server.execute("INSERT INTO tovar_qoldiq (turi, doc_id, zakaz_id, tovar_id, soni, vaqti, izox) VALUES ('1', '0', '0', '11', '2', '', '')");
        if (sentCount != null) { // an open order 1 on table 1 with one sent Palov line
            String now = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
            // shot_nomer 1 is this order's check number; time_create uses the current time in the
            // dd.MM.yyyy HH:mm:ss format the rows share.
            server.execute("INSERT INTO stol_holati (stol_id, user_id, time_create, holati, shot_nomer) VALUES ('1', '7', '" + now + "', '0', 1)");
            server.execute("INSERT INTO zakazlar (zakaz_id, user_id, taom_id, soni, narxi, vaqti, izox, foiz) VALUES (1, '7', '10', '"
                    + sentCount + "', '25000', '" + now + "', '', '1')");
            // The sent line's stock movement is a turi '2' row with the same count, which a later
            // change or delete updates or removes.
            server.execute("INSERT INTO tovar_qoldiq (turi, doc_id, zakaz_id, tovar_id, soni, vaqti, izox) VALUES ('2', '0', '1', '10', '" + sentCount + "', '', '')");
        }
        main = startMain();
        // busy tables are the first tab, free ones the second
        tab(main, sentCount != null ? 0 : 1);
        // Taps the first item of the busy or free list, which is table 1, and expects the order
        // screen.
        click(main.findViewById(sentCount != null ? R.id.recycle_band_stol : R.id.recykl_bosh_stol), 0);
        assertTrue(shown(main) instanceof FragmenMainMenu);
    }

    /**
     * The holder is looked up by adapter position, so that item must already be laid out.
     */
    private static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Opens DialogZakaz for the category's product at position (Non 0, Palov 1) from the menu tab. */
    private Dialog product(int position) {
        // Tab 0 holds the category list; its first item is Osh, whose product dialog lists Non
        // before Palov.
        tab(main, 0);
        click(main.findViewById(R.id.recycle_taom_royxat), 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.recycle_barcha_tovar), position);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the cart line and the item of its menu (0 change, 1 delete). */
    private void cartLine(int item) {
        click(main.findViewById(R.id.recycle_karzina), 0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // List items are clicked by index with a null view and the id equal to the position.
        menu.getListView().performItemClick(null, item, item);
        settle();
    }

    /** Closes the table with or without the service charge (a box only some users see). */
    private void closeTable(boolean service) {
        // The close dialog's check box decides whether the service charge is billed, then its save
        // button submits.
        FragmenMainMenu.btn_yopish.performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBox_XizSum)).setChecked(service);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        settle();
    }

    private String snackbar() {
        // Null when no snackbar is shown, so a test can compare the result with an expected
        // message directly.
        TextView text = main.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** All rows of a server query, columns joined by "|", rows ended by ";". */
    private String rows(String sql) throws Exception {
        // Example: one row with columns 1 and 10 gives "1|10;", and an empty result gives "".
        StringBuilder b = new StringBuilder();
        try (ResultSet rs = server.h2().createStatement().executeQuery(sql)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                for (int i = 1; i <= n; i++) b.append(i > 1 ? "|" : "").append(rs.getString(i));
                b.append(";");
            }
        }
        return b.toString();
    }

    @Test
    public void addLinesAndSendThemAsANewOrder() throws Exception {
        // No open order, so start taps table 1 in the free list.
        start("01110", null);
        // an order of two days ago does not count for today's check numbers
        server.execute("INSERT INTO stol_holati (stol_id, user_id, time_create, holati, shot_nomer) VALUES ('2', '7', '"
                + new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() - 2 * 86400000L)) + " 12:00:00', '1', 9)");
        // a short swipe toward the cart lays its page out but the menu stays shown, without the footer
        ViewPager2 pager = main.findViewById(R.id.viewMain);
        // A -50 px fake drag only starts the page move; the send button must stay GONE until the
        // cart page is shown.
        pager.beginFakeDrag();
        pager.fakeDragBy(-50);
        assertEquals(View.GONE, FragmenMainMenu.btn_jonatish.getVisibility());
        pager.endFakeDrag();

        // Non has 2 in stock: three plus taps are capped at 2.0 and end with a refusal toast.
        Dialog non = product(0);
        for (int i = 0; i < 3; i++) non.findViewById(R.id.btn_plus).performClick();
        assertEquals("Таом сони қолдиқдан кўп киритилмоқда!", ShadowToast.getTextOfLatestToast());
        assertEquals("2.0", ((EditText) non.findViewById(R.id.edt_soni)).getText().toString());
        non.dismiss();

        // Two plus taps make Palov 2; the comment keeps its ^ in the cart, and it is replaced only
        // in the server row.
        Dialog palov = product(1);
        palov.findViewById(R.id.btn_plus).performClick();
        palov.findViewById(R.id.btn_plus).performClick();
        ((EditText) palov.findViewById(R.id.edt_izoh)).setText("achchiq^");
        palov.findViewById(R.id.btn_add).performClick();
        settle();
        // An unsent cart line has an empty id; once sent it carries its zakazlar Id, 1 here.
        assertEquals(1, FragmenMainMenu.listkarzina.size());
        assertEquals("", FragmenMainMenu.listkarzina.get(0).getId());
        // 2 × 25 000 = 50 000, shown with a space between thousands and the .0 of a double.
        assertEquals("50 000.0", FragmenMainMenu.txt_jami_summa.getText().toString());

        tab(main, 1);
        FragmenMainMenu.btn_jonatish.performClick();
        settle();
        // The new order gets Id 2 after table 2's old row, and shot_nomer 1 because that row's 9
        // is dated two days ago, not today.
        assertEquals("2|1|7|0|1;", rows("SELECT Id, stol_id, user_id, holati, shot_nomer FROM stol_holati WHERE holati = '0'"));
        // the print records' separator ^ is taken out of the comment
        assertEquals("1|2|10|2.0|25000|1|achchiq ;", rows("SELECT Id, zakaz_id, taom_id, soni, narxi, foiz, izox FROM zakazlar"));
        // The send also books a turi '2' stock row of 2.0 for Palov and one turi '2' print record
        // for waiter 7.
        assertEquals("1|10|2.0;", rows("SELECT zakaz_id, tovar_id, soni FROM tovar_qoldiq WHERE turi = '2'"));
        assertEquals("2|7;", rows("SELECT turi, user_id FROM pechatlar"));
        assertEquals("1", FragmenMainMenu.listkarzina.get(0).getId());

        // A second send with nothing unsent shows jonatilmagan_malumot_yoq and adds no zakazlar
        // row.
        FragmenMainMenu.btn_jonatish.performClick();
        settle();
        assertEquals(context.getString(R.string.jonatilmagan_malumot_yoq), snackbar());
        assertEquals("1", serverValue("SELECT COUNT(*) FROM zakazlar"));

        // the sent line's delete logs and prints this order and its waiter
        cartLine(1);
        confirm();
        assertEquals("2|1|2.0|0;", rows("SELECT zakaz_id, buyurtma_id, eski_soni, yangi_soni FROM otmenlar"));
        assertEquals("1~7~7~1~", serverValue("SELECT malumot FROM pechatlar WHERE turi = '4'").substring(0, 8));
    }

    @Test
    public void changeAndDeleteASentLine() throws Exception {
        // sentCount "1": order 1 on table 1 holds one sent Palov line.
        start("01110", "1");
        cartLine(0);
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edt_soni)).setText("3");
        ((EditText) change.findViewById(R.id.edt_izoh)).setText("achchiq^");
        change.findViewById(R.id.btn_add).performClick();
        settle();
        // Changing 1 to 3 updates the line and logs 1.0 to 3.0 in otmenlar, with the stock row
        // following to 3.0, and queues a turi '5' print.
        assertEquals("3.0|achchiq ;", rows("SELECT soni, izox FROM zakazlar WHERE Id = 1"));
        assertEquals("1|1|10|1.0|3.0|7;", rows("SELECT zakaz_id, buyurtma_id, taom_id, eski_soni, yangi_soni, user_id FROM otmenlar"));
        assertEquals("3.0", serverValue("SELECT soni FROM tovar_qoldiq WHERE zakaz_id = '1'"));
        assertEquals("5", serverValue("SELECT turi FROM pechatlar"));

        cartLine(1);
        confirm();
        assertEquals("0", serverValue("SELECT COUNT(*) FROM zakazlar"));
        // The delete logs the changed count 3 as the old value and 0 as the new one, removes the
        // stock row and queues a turi '4' print.
        assertEquals("1|10|3|0;", rows("SELECT buyurtma_id, taom_id, eski_soni, yangi_soni FROM otmenlar WHERE yangi_soni = '0'"));
        assertEquals("0", serverValue("SELECT COUNT(*) FROM tovar_qoldiq WHERE zakaz_id = '1'"));
        assertEquals("4", serverValue("SELECT turi FROM pechatlar WHERE turi <> '5'"));
        assertEquals(0, FragmenMainMenu.listkarzina.size());
    }

    @Test
    public void changeTheServerRefusesShowsTheError() throws Exception {
        start("01110", "1");
        cartLine(0);
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edt_soni)).setText("2");
        ((EditText) change.findViewById(R.id.edt_izoh)).setText(new String(new char[201]).replace('\0', 'a')); // izox holds 200
        // 201 characters exceed izox's 200, so the server refuses the update; the app must toast
        // boglanishda_xatolik and soni stays 1.
        change.findViewById(R.id.btn_add).performClick();
        settle();
        assertEquals(context.getString(R.string.boglanishda_xatolik), ShadowToast.getTextOfLatestToast());
        assertEquals("1", serverValue("SELECT soni FROM zakazlar WHERE Id = 1"));
    }

    @Test
    public void aTableGoneFromTheServerOpensWithNoOrder() throws Exception {
        startServer();
        serverUser("7", "Ali", "55", "01110");
        localUser("7", "Ali", "55", "01110");
        server.execute("INSERT INTO stollar (stol_id, stol_nomi) VALUES ('1', 'Stol 1')");
        main = startMain();
        tab(main, 1);
        // The table is removed on the server after the free list has loaded, so the tap still
        // opens the order screen, with an empty cart.
        server.execute("DELETE FROM stollar");
        click(main.findViewById(R.id.recykl_bosh_stol), 0);
        assertTrue(shown(main) instanceof FragmenMainMenu);
        assertEquals(0, FragmenMainMenu.listkarzina.size());
    }

    @Test
    public void changeAndDeleteOfSentLinesNeedTheirRights() throws Exception {
        // "01000" lacks can_edit_zakaz and can_delete_zakaz, so both menu items must show
        // mal_uchirish_un_imkonyoq and leave the server unchanged.
        start("01000", "1");
        for (int item = 0; item < 2; item++) {
            cartLine(item);
            Dialog error = ShadowDialog.getLatestDialog();
            assertEquals(context.getString(R.string.mal_uchirish_un_imkonyoq), ((TextView) error.findViewById(R.id.text_dialog)).getText().toString());
            error.findViewById(R.id.btn_dialog).performClick();
        }
        assertEquals("1|1;", rows("SELECT Id, soni FROM zakazlar"));
        assertEquals("0", serverValue("SELECT COUNT(*) FROM otmenlar"));
    }

    @Test
    public void closeQueuesTheBillOnceEveryLineIsSent() throws Exception {
        // "01111" sets all five rights; one more Palov is added to the cart but not sent.
        start("01111", "1");
        product(1).findViewById(R.id.btn_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        tab(main, 1);
        // a stopped close without service leaves the next close its service
        closeTable(false);
        // A close with an unsent line is refused with malumotni_t_jo_xarakat_qil and queues no
        // print.
        assertEquals(context.getString(R.string.malumotni_t_jo_xarakat_qil), snackbar());
        assertEquals("0", serverValue("SELECT COUNT(*) FROM pechatlar"));

        FragmenMainMenu.btn_jonatish.performClick();
        settle();
        closeTable(true);
        // The bill: food 2 × 25 000 = 50 000, service (4 + 6) % = 5 000, total 55 000, even though
        // the stopped close had service unticked.
        assertTrue(serverValue("SELECT malumot FROM pechatlar WHERE turi = '3'").contains("~1~7~1~50000.0~5000.0~55000.0^"));
        // A close without payment sets holati 2 and the closer 7, with bez_usluga 0 since service
        // was ticked.
        assertEquals("2|7|0", serverValue("SELECT holati || '|' || yopgan_user_id || '|' || bez_usluga FROM stol_holati"));
        assertTrue(shown(main) instanceof FragmenStolMenu);
    }

    @Test
    public void changeTableMovesTheOrder() throws Exception {
        start("01110", "1");
        main.findViewById(R.id.btn_stol_change).performClick();
        settle();
        // Every shown dialog is scanned, and the last one holding recycle_stol_change gives the
        // table list.
        RecyclerView tables = null; // the latest dialog is the progress dialog of its table list
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.recycle_stol_change) != null) tables = d.findViewById(R.id.recycle_stol_change);
        // The first entry is table 2, the only other table; order 1 moves there and the screen
        // title follows.
        click(tables, 0);
        assertEquals("2", serverValue("SELECT stol_id FROM stol_holati WHERE Id = 1"));
        assertEquals(context.getString(R.string.stol_ozgartirildi), ShadowToast.getTextOfLatestToast());
        assertEquals("Stol 2", FragmenMainMenu.txt_stol_nomi.getText().toString());
        closeTable(true);
        // The bill after the move names table 2 with 25 000 of food.
        assertTrue(serverValue("SELECT malumot FROM pechatlar WHERE turi = '3'").contains("~1~7~2~25000.0~"));
    }

    @Test
    public void failedServerWritesShowTheError() throws Exception {
        start("01110", "1");
        String error = context.getString(R.string.boglanishda_xatolik);
        product(1).findViewById(R.id.btn_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        tab(main, 1);
        // With pechatlar renamed the print insert fails: both zakazlar rows are still written but
        // the error toasts, and the close also fails, leaving holati 0.
        server.execute("ALTER TABLE pechatlar RENAME TO pechatlar0");
        FragmenMainMenu.btn_jonatish.performClick();
        settle();
        assertEquals("2", serverValue("SELECT COUNT(*) FROM zakazlar"));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        closeTable(true);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals("0", serverValue("SELECT holati FROM stol_holati"));

        server.execute("ALTER TABLE pechatlar0 RENAME TO pechatlar");
        // With pechatlar restored, dropping bez_usluga makes the close fail again and the order
        // screen stays shown.
        server.execute("ALTER TABLE stol_holati DROP COLUMN bez_usluga");
        closeTable(true);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof FragmenMainMenu);

        // Without tolovlar a cash payment fails with the same toast.
        server.execute("DROP TABLE tolovlar");
        main.findViewById(R.id.btn_tolovga).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.img_naqt).performClick();
        pay.findViewById(R.id.btn_tolov).performClick();
        settle();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payWritesCashCardAndChangeAndClosesTheOrder() throws Exception {
        // sentCount "3.0": three Palov at 25 000 give 75 000 of food.
        start("01110", "3.0");
        local("UPDATE tb_user SET osh_foiz = '8.0'"); // a percentage with decimals
        main.findViewById(R.id.btn_tolovga).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // 75 000 of food and 4 + 8 % service: the bill closing the table would print
        assertEquals("84 000", ((TextView) pay.findViewById(R.id.txt_jami_sum)).getText().toString());
        assertTrue(((TextView) pay.findViewById(R.id.txt_xizmat_sum_n)).getText().toString().endsWith("(12%):"));
        EditText naqt = pay.findViewById(R.id.edt_naqt_sum), plastik = pay.findViewById(R.id.edt_plastik_sum);
        pay.findViewById(R.id.btn_tolov).performClick(); // nothing paid yet
        assertEquals(context.getString(R.string.summa_kam_yoki_kop), ShadowToast.getTextOfLatestToast());
        // 90 000 in cash is more than 84 000, refused like an empty payment.
        naqt.setText("90000");
        pay.findViewById(R.id.btn_tolov).performClick();
        assertEquals(context.getString(R.string.summa_kam_yoki_kop), ShadowToast.getTextOfLatestToast());
        // a cleared field pays nothing
        naqt.setText("");
        // 84 000 by card alone pays exactly, so the change is 0.
        plastik.setText("84000");
        assertEquals("0", ((TextView) pay.findViewById(R.id.txt_qaytim_sum)).getText().toString());

        // 50 000 + 34 500 = 84 500, 500 over the total, which becomes qaytim.
        naqt.setText("50000");
        plastik.setText("34500");
        // a discount typed and cleared again is gone
        EditText foiz = pay.findViewById(R.id.edt_aksiy_sum_foiz);
        // A discount typed and cleared must leave skidka 0.
        foiz.setText("10");
        foiz.setText("");
        pay.findViewById(R.id.btn_tolov).performClick();
        settle();
        // ofitsant_summa is 4 % of 84 000 = 3 360 and oshxona_summa the rest, 80 640.
        assertEquals("1|84000|3360|80640|0|84000|50000|34500|500;", rows("SELECT zakaz_id, jami_summa, ofitsant_summa,"
                + " oshxona_summa, skidka, tolov_summa, naqd, plastik, qaytim FROM tolovlar"));
        // Payment closes the order with holati 1, unlike the close without payment's 2.
        assertEquals("1|7", serverValue("SELECT holati || '|' || yopgan_user_id FROM stol_holati"));
        assertTrue(shown(main) instanceof FragmenStolMenu);
        // the order's pages went with the order screen
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
    }
}
