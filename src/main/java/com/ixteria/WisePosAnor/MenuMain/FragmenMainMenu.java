/*
 * Shows the ordering screen for one table: a two-tab pager (menu and cart) with totals, send and
 * close controls, plus the signed-in user and the table's state. onCreateView reads the user row
 * and the menu categories from the local SQLite database, then starts Get_stol_malum and
 * GetTovarlar in parallel against the remote SQL server whose address and login come from the
 * local settings table. Get_stol_malum fills the static Fragmentband.stol_malumot; its result
 * either replaces this screen with Ruxsat_yoq or, for an open order, starts Get_zakaz, which loads
 * the order lines into the static listkarzina. GetTovarlar fills FragmentTaomMenu.list_products.
 * Static lists and widgets are shared with other screens, and onDestroy clears the cart and
 * reloads the three table lists.
 */
package com.ixteria.WisePosAnor.MenuMain;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ixteria.WisePosAnor.ConnectionClass;
import com.ixteria.WisePosAnor.Dialogs.DialogStolChange;
import com.ixteria.WisePosAnor.MainActivity;
import com.ixteria.WisePosAnor.MenuMain.Buyurtmalar.FragmentTaomMenu;
import com.ixteria.WisePosAnor.MenuMain.Buyurtmalar.Ruxsat_yoq;
import com.ixteria.WisePosAnor.MenuMain.TabAdapterMenu.TabAdapterMenu;
import com.ixteria.WisePosAnor.Notes.MenuListNote;
import com.ixteria.WisePosAnor.Notes.ProductNote;
import com.ixteria.WisePosAnor.Notes.StolNote;
import com.ixteria.WisePosAnor.Notes.Zakaz_note;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.Sozlama.DialogSozlama;
import com.ixteria.WisePosAnor.SplashActivity;
import com.ixteria.WisePosAnor.StolMenu.FragmenStolMenu;
import com.ixteria.WisePosAnor.StolMenu.StolBand.Fragmentband;
import com.ixteria.WisePosAnor.StolMenu.StolBosh.FragmentBosh;
import com.ixteria.WisePosAnor.StolMenu.StolVaqtincha.FragmentVaqBand;
import com.ixteria.WisePosAnor.DBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmenMainMenu extends Fragment implements VisibleN, MainActivity.IOnBackPressed {
    ViewPager2 viewPager;
    /**
     * Static, so they can be reached without an instance; each onCreateView overwrites them with
     * the widgets of the newest view.
     */
    public static TextView txt_jami_summa, txt_jami_summa_n, btn_jonatish, btn_yopish, txt_stol_nomi,
            txt_user_nomi, txt_check_nome;
    AppCompatImageView btn_stol_change, img_setting;
    TabLayout tabLayout;
    /**
     * stol_id comes from the constructor; the other three are read from the local user table and
     * stay empty strings when it has no row.
     */
    String stol_id, user_id = "", fio = "", can_boshqa_stol = "";
    CardView img_back;
    /**
     * One progress dialog is shared by Get_stol_malum, GetTovarlar and Get_zakaz, so whichever of
     * them dismisses it first hides it for all.
     */
    ProgressDialog dialog;
    /**
     * Written by onBackPressed and reset to false in onDestroy.
     */
    public static boolean bayroq = false;
    ConstraintLayout constr2;
    /**
     * Value returned from onBackPressed; it starts true and becomes false once leaving the screen
     * is allowed or confirmed.
     */
    boolean action = true;
    /**
     * Lines of the table's open order. It is replaced by Get_zakaz and cleared when the table has
     * no open order and when the fragment is destroyed.
     */
    public static List<Zakaz_note> listkarzina = new ArrayList<>();
    /**
     * Menu categories from the local menus table, rebuilt on every onCreateView.
     */
    public static List<MenuListNote> list_menu = new ArrayList<>();

    /**
     * The id given here is the only parameter of Get_stol_malum's remote query, so it selects the
     * table whose state and order are loaded.
     */
    public FragmenMainMenu(String stol_id) {
        this.stol_id = stol_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragmen_main, container, false);
        dialog = new ProgressDialog(getContext());
        dialog.setTitle("");
        // The dialog cannot be closed by the user, so it stays up until a task's onPostExecute
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getContext().getString(R.string.malumot_yuklanmoqda));
        viewPager = view.findViewById(R.id.viewMain);
        txt_jami_summa = view.findViewById(R.id.txt_jami_summa);
        txt_jami_summa_n = view.findViewById(R.id.txt_jami_summa_n);
        btn_jonatish = view.findViewById(R.id.btn_jonatish);
        btn_yopish = view.findViewById(R.id.btn_buyurtmani_yopish);
        constr2 = view.findViewById(R.id.constr2);
        viewPager.setAdapter(new TabAdapterMenu(this,this));
        tabLayout = view.findViewById(R.id.tab_A);
        img_setting = view.findViewById(R.id.img_setting);
        btn_stol_change = view.findViewById(R.id.btn_stol_change);
        txt_stol_nomi = view.findViewById(R.id.txt_stolnomi);
        img_back = view.findViewById(R.id.img_back);
        txt_check_nome = view.findViewById(R.id.txt_check_nome);
        // Normal and selected text get the same color, so tabs differ only by the indicator line.
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.bosh_stol));
        tabLayout.setTabTextColors(getResources().getColor(R.color.bosh_stol), getResources().getColor(R.color.bosh_stol));

        txt_user_nomi = view.findViewById(R.id.txt_user_nomi);

        // If the user table has several rows, the loop leaves the values of the last one; the
        // column order user_id, fio, can_boshqa_stol matches indexes 0 to 2.
        try {
            DBHelper baza = SplashActivity.Mal_ulanish(getContext());
            String sql = "SELECT user_id, fio, can_boshqa_stol FROM " + SplashActivity.tb_user;
            Cursor cursor = baza.getData(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        user_id = cursor.getString(0);
                        fio = cursor.getString(1);
                        can_boshqa_stol = cursor.getString(2);
                    } while (cursor.moveToNext());

                }
                cursor.close();
            }
        } catch (Exception e) {
            // Errors are logged and the fields keep their empty defaults, which later makes the
            // permission check in Get_stol_malum compare against empty strings.
            SplashActivity.XATOLIK_YOZISH(e, getContext());
        }
        // The product list is emptied at once so the menu tab shows nothing stale while
        // GetTovarlar reloads it.
        FragmentTaomMenu.list_products.clear();
        list_menu.clear();
        try {
            DBHelper baza = SplashActivity.Mal_ulanish(getContext());
            // SELECT * is read by position: column 0 must be the category id and column 1 its
            // name.
            String sql = "SELECT * FROM " + SplashActivity.tb_menus;
            Cursor cursor = baza.getData(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String menu_id = cursor.getString(0);
                        String menu_nomi = cursor.getString(1);
                        list_menu.add(new MenuListNote(menu_id, menu_nomi));
                    } while (cursor.moveToNext());

                }
                cursor.close();
            }
        } catch (Exception e) {
            SplashActivity.XATOLIK_YOZISH(e, getContext());
        }
        img_setting.setOnClickListener(v -> {
            // With key 2 the dialog shows its result on FragmenStolMenu.img_setting: here, this screen's icon.
            FragmenStolMenu.img_setting = img_setting;
            DialogSozlama dialogSozlama = new DialogSozlama(getActivity(), 2, null);
            dialogSozlama.setCancelable(true);
            dialogSozlama.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialogSozlama.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogSozlama.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialogSozlama.show();
        });
        btn_stol_change.setOnClickListener(v -> {
            // The first entry of Fragmentband.stol_malumot must exist when the icon is tapped; it
            // is filled by Get_stol_malum, and its order id is passed to the dialog.
            DialogStolChange dialogSozlama = new DialogStolChange(getActivity(),Fragmentband.stol_malumot.get(0).getZakaz_id(),null);
            dialogSozlama.setCancelable(true);
            dialogSozlama.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialogSozlama.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialogSozlama.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialogSozlama.show();
        });
        img_back.setOnClickListener(v -> {
            // The back icon goes through the activity's back handling, the same path as the
            // hardware back key.
            getActivity().onBackPressed();
        });
        // Position 0 is titled as the order menu and position 1 as the cart; any other position
        // gets no title.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText(R.string.buyurtma);
                    break;
                case 1:
                    tab.setText(R.string.savatcha);
                    break;
            }
        });
        tabLayoutMediator.attach();
        // Both tasks use the thread pool so they run at the same time instead of one after the
        // other; Get_zakaz is not started here because it needs the table data from
        // Get_stol_malum.
        Get_stol_malum get_stol_malum = new Get_stol_malum(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            get_stol_malum.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            get_stol_malum.execute();
        }
        GetTovarlar dw = new GetTovarlar(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dw.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            dw.execute();
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty "name" preference is shown in parentheses in place of the local user's fio;
        // for example "Ali" gives "(Ali)". The table title comes from "stolnomi".
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("namelar", Context.MODE_PRIVATE);
        String category_name = sharedPreferences.getString("name", "");
        String stolname = sharedPreferences.getString("stolnomi", "");
        txt_stol_nomi.setText(stolname);
        if (!category_name.equals(""))
            txt_user_nomi.setText("(" + category_name + ")");
        else
            txt_user_nomi.setText("(" + fio + ")");
    }

    @Override
    public void Visible() {
        btn_jonatish.setVisibility(View.VISIBLE);
        btn_yopish.setVisibility(View.VISIBLE);
        txt_jami_summa_n.setVisibility(View.VISIBLE);
        txt_jami_summa.setVisibility(View.VISIBLE);
        constr2.setVisibility(View.VISIBLE);
    }

    @Override
    public void Invisble() {
        btn_jonatish.setVisibility(View.GONE);
        btn_yopish.setVisibility(View.GONE);
        txt_jami_summa_n.setVisibility(View.GONE);
        txt_jami_summa.setVisibility(View.GONE);
        constr2.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        listkarzina.clear();
        Fragmentband.Get_StollarBand get_stollarBand = new Fragmentband.Get_StollarBand(getContext());
        FragmentBosh.Get_StollarBosh get_stollarBosh = new FragmentBosh.Get_StollarBosh(getContext());
        FragmentVaqBand.Get_StollarVband get_stollarVband = new FragmentVaqBand.Get_StollarVband(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            get_stollarBand.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            get_stollarBosh.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            get_stollarVband.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            get_stollarBand.execute();
            get_stollarBosh.execute();
            get_stollarVband.execute();
        }
        bayroq = false;
    }

    @Override
    public boolean onBackPressed() {

        // bayroq ends up true when the last cart item has no id yet (not sent)
        int i = 0;
        do {

            if (listkarzina.size() > 0)
                bayroq = listkarzina.get(i).getId().equals("");

            else
                bayroq = false;

            i++;
        } while (i < listkarzina.size());

        // With an unsent line the user must confirm; until then the method returns the current
        // action, which is true on a first press.
        if (bayroq) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle(R.string.diqqat);
            dialogBuilder.setMessage(R.string.buyurtma_qilib_lekin);
            dialogBuilder.setIcon(R.drawable.ic_warning_);
            // Confirming pops this fragment off the back stack itself and marks later presses as
            // allowed.
            dialogBuilder.setPositiveButton(R.string.xa, (dialog, whichButton) -> {
                getActivity().getSupportFragmentManager().popBackStack();
                action = false;
            });
            dialogBuilder.setNegativeButton(R.string.yoq, (dialog, which) -> {
                dialog.dismiss();
            });
            dialogBuilder.show();
        } else {
            action = false;
        }
        return action;
    }

    @SuppressLint("StaticFieldLeak")
    private class GetTovarlar extends AsyncTask<String, String, String> {

        /**
         * Result code: "ok", "no" after an exception, or the connection-check message when no
         * connection is made; onPostExecute only tests for "ok".
         */
        String z = "";
        Connection con;
        Context context;

        GetTovarlar(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // show() can throw if the window is gone; the error is printed and loading goes on
                // without the dialog.
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            // Connection settings are read by position from the local settings table (0 address, 1
            // database, 2 login, 3 password); with no row, empty strings are passed to CONN.
            String ip = "", db = "", log = "", pas = "";
            try {
                // getContext() here is the enclosing fragment's context, not the task's own field.
                DBHelper baza = SplashActivity.Mal_ulanish(getContext());
                String sql = "SELECT * FROM " + SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(sql);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            ip = cursor.getString(0);
                            db = cursor.getString(1);
                            log = cursor.getString(2);
                            pas = cursor.getString(3);

                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
            try {
                ConnectionClass connectionClass = new ConnectionClass();

                con = connectionClass.CONN(ip, db, log, pas);
                if (con != null) {
                    // The subquery sums stock movements per item: type 1 adds, any other type
                    // subtracts, after stripping spaces and no-break spaces, so "1 000" in and
                    // "250" out give 750. The right join keeps every dish, and the filter keeps
                    // those with positive stock or with bez_qoldiq '1', sorted by name.
                    String query = "SELECT taom.Id, taom.menu_id, taom.taom_id, taom.taom_nomi, REPLACE(REPLACE(taom.narxi,' ',''),'\u00a0',''), CASE WHEN taom.izox IS NULL THEN 'Anor' ELSE taom.izox END AS izox, taom.yulduz, taom.bez_foiz, ISNULL(tv.qoldiq,0), taom.bez_qoldiq FROM ( SELECT SUM(CASE WHEN tov_qoldiq.turi = 1 THEN convert(float, REPLACE(REPLACE(tov_qoldiq.soni,' ',''),'\u00a0','')) ELSE convert(float, REPLACE(REPLACE(tov_qoldiq.soni,' ',''),'\u00a0','')) * -1 END) AS qoldiq, tov_qoldiq.tovar_id FROM " + SplashActivity.tb_taom_qoldiq + " AS tov_qoldiq GROUP BY tov_qoldiq.tovar_id ) AS tv RIGHT JOIN " + SplashActivity.tb_taomlar + " AS taom ON tv.tovar_id = taom.taom_id WHERE tv.qoldiq > 0 OR taom.bez_qoldiq LIKE '1' ORDER BY taom.taom_nomi ASC";
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    // Cleared again on this thread right before filling, since the list may have
                    // been touched since onCreateView.
                    FragmentTaomMenu.list_products.clear();
                    while (rs.next()) {
                        // A null column makes trim() throw; the outer catch then ends the load
                        // with "no" and keeps only the rows added so far.
                        String Id = rs.getString(1).trim();
                        String menu_id = rs.getString(2).trim();
                        String taom_id = rs.getString(3).trim();
                        String taom_nomi = rs.getString(4).trim();
                        String narxi = rs.getString(5).trim();
                        String izox = rs.getString(6).trim();
                        String yulduz = rs.getString(7).trim();
                        String bez_foiz = rs.getString(8).trim();
                        String qoldiq = rs.getString(9).trim();
                        String bez_qoldiq = rs.getString(10).trim();

                        // For stock-tracked dishes (bez_qoldiq "0") a second line with the stock
                        // figure is appended to the displayed name; other dishes keep their plain
                        // name.
                        taom_nomi += bez_qoldiq.equals("0") ? "\n(Қолдиқ: " + qoldiq + ")" : "";
                        double qold;
                        // Stock is parsed only for tracked dishes, so "750.0" becomes 750.0;
                        // untracked dishes and unparsable values get 0, and the parse error is
                        // logged.
                        try {
                            if(bez_qoldiq.equals("0"))
                                qold = Double.parseDouble(qoldiq);
                            else
                                qold = 0;
                        } catch (Exception ex){
                            qold = 0;
                            SplashActivity.XATOLIK_YOZISH(ex, context);
                        }

                        FragmentTaomMenu.list_products.add(new ProductNote(Id, menu_id, taom_id, taom_nomi, narxi, izox, null,yulduz,bez_foiz,qold,bez_qoldiq));

                    }

                    con.close();
                    z = "ok";
                } else {
                    z = context.getString(R.string.aloqani_tekshir);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the connection is closed here, because the close on the success path
                // was skipped.
                z = "no";
                try {
                    if (con != null) con.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String s) {

            // The dialog is dismissed on every outcome; any result other than "ok" also shows a
            // connection error toast.
            if (s.equals("ok")) {
                dialog.dismiss();
            } else {
                dialog.dismiss();

                Toast.makeText(context, R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class Get_zakaz extends AsyncTask<String, String, String> {

        String z = "";
        Connection con;
        Context context;
        /**
         * Built on the worker thread; listkarzina itself is touched only in onPreExecute and
         * onPostExecute.
         */
        List<Zakaz_note> list = new ArrayList<>();

        Get_zakaz(Context context) {
            this.context = context;
        }


        @Override
        protected void onPreExecute() {
            try {

                // The cart is emptied on the UI thread before loading, and again when the loaded
                // lines replace it.
                listkarzina.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String ip = "", db = "", log = "", pas = "";
            try {
                DBHelper baza = SplashActivity.Mal_ulanish(getContext());
                String sql = "SELECT * FROM " + SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(sql);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            ip = cursor.getString(0);
                            db = cursor.getString(1);
                            log = cursor.getString(2);
                            pas = cursor.getString(3);

                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
            // Counts the rows read.
            int i = 0;
            try {
                ConnectionClass connectionClass = new ConnectionClass();

                con = connectionClass.CONN(ip, db, log, pas);
                if (con != null) {
                    // Order lines are joined with dish names and user names; a null note becomes a
                    // single space. The only parameter is the order id.
                    String query = "SELECT zak.Id, zak.zakaz_id, zak.taom_id, zak.soni, zak.narxi, zak.vaqti, tov.taom_nomi, zak.user_id, tov.bez_foiz, users.fio, CASE WHEN zak.izox IS NULL THEN ' ' ELSE zak.izox END AS izox, zak.foiz AS foiz FROM " + SplashActivity.tb_zakaz + " AS zak LEFT JOIN " + SplashActivity.tb_taomlar + " AS tov ON zak.taom_id = tov.taom_id LEFT JOIN " + SplashActivity.tb_users + " ON zak.user_id = users.user_id WHERE zak.zakaz_id = ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    // Uses the first entry of stol_malumot, which Get_stol_malum fills before it
                    // starts this task.
                    stmt.setString(1, String.valueOf(Fragmentband.stol_malumot.get(0).getZakaz_id()));
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        String Id = rs.getString(1).trim();
                        String zak_id = rs.getString(2).trim();
                        String taom_id = rs.getString(3).trim();
                        String soni = rs.getString(4).trim();
                        // Spaces are removed from the price, so "12 500" becomes "12500".
                        String narxi = rs.getString(5).trim().replace(" ", "").replaceAll("\\s+", "");
                        String vaqti = rs.getString(6).trim();
                        String nomi = rs.getString(7).trim();
                        String user_id = rs.getString(8).trim();
                        // Java names and SQL aliases differ here: the ninth column, bez_foiz, is
                        // stored as foiz, and the twelfth, foiz, as usluga.
                        String foiz = rs.getString(9).trim();
                        String fio = rs.getString(10).trim();
                        String izox = rs.getString(11).trim();
                        String usluga = rs.getString(12).trim();

                        list.add(new Zakaz_note(Id, zak_id, taom_id, soni, narxi, vaqti, nomi, user_id, foiz, fio, izox,usluga));
                        i++;
                    }
                    con.close();
                    z = "ok";
                } else {
                    z = context.getString(R.string.aloqani_tekshir);
                }
            } catch (Exception e) {
                e.printStackTrace();
                z = "no";
                try {
                    if (con != null) con.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String s) {
            // The swap runs even on failure, so the cart then holds only the rows read before the
            // error.
            listkarzina.clear();
            listkarzina.addAll(list);
            dialog.dismiss();
            if (s.equals("ok")) {
                // Posting defers the selection until the tab layout has handled its pending work;
                // when the order is open (holati "0"), the cart tab is selected.
                tabLayout.post(() -> {
                    try {
                        if (Fragmentband.stol_malumot.get(0).getHolati().equals("0"))
                            tabLayout.getTabAt(1).select();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                Toast.makeText(context, R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class Get_stol_malum extends AsyncTask<String, String, String> {

        String z = "";
        Connection con;
        Context context;

        Get_stol_malum(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            String ip = "", db = "", log = "", pas = "";
            try {
                DBHelper baza = SplashActivity.Mal_ulanish(getContext());
                String sql = "SELECT * FROM " + SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(sql);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            ip = cursor.getString(0);
                            db = cursor.getString(1);
                            log = cursor.getString(2);
                            pas = cursor.getString(3);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
            try {
                ConnectionClass connectionClass = new ConnectionClass();

                con = connectionClass.CONN(ip, db, log, pas);
                if (con != null) {
                    // Cleared only after a connection is made, so a failed connect leaves the
                    // previous table data in place.
                    Fragmentband.stol_malumot.clear();
                    // The table row is left-joined with its open state rows (holati '0'). Without
                    // one, time, user and order id become '0', holati '1', check number '1' and
                    // fio empty, so holati "1" marks a table with no open order.
                    String query = "SELECT stol.stol_id, stol.stol_nomi, CASE WHEN hol.time_create IS NULL THEN '0' ELSE hol.time_create END AS vaqti, CASE WHEN hol.user_id IS NULL THEN '0' ELSE hol.user_id END AS user_id, CASE WHEN hol.Id IS NULL THEN '0' ELSE hol.Id END AS zak_id, CASE WHEN hol.user_id IS NULL THEN '1' ELSE hol.holati END AS holati, CASE WHEN hol.shot_nomer IS NULL THEN '1' ELSE hol.shot_nomer END AS shot_nomer, CASE WHEN us.fio  IS NULL THEN '' ELSE us.fio  END AS fio FROM  stollar AS stol LEFT JOIN (SELECT Id,stol_id,user_id, time_create,time_yopilish, holati, shot_nomer FROM  stol_holati WHERE holati = '0') AS hol ON stol.stol_id = hol.stol_id LEFT JOIN  users AS us ON hol.user_id = us.user_id WHERE stol.stol_id = ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, stol_id);
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {

                        String Id = rs.getString(1).trim();
                        String nomi = rs.getString(2).trim();
                        String vaqti = rs.getString(3).trim();
                        String user_id = rs.getString(4).trim();
                        String zak_id = rs.getString(5).trim();
                        String holati = rs.getString(6).trim();
                        String shot_nomer = rs.getString(7).trim();
                        String fio = rs.getString(8).trim();

                        // The StolNote argument order puts fio before shot_nomer, unlike the
                        // column order of the query.
                        Fragmentband.stol_malumot.add(new StolNote(Id,nomi,vaqti,user_id,zak_id,holati,fio,shot_nomer));
                    }
                    con.close();
                    z = "ok";
                } else {
                    z = context.getString(R.string.aloqani_tekshir);
                }
            } catch (Exception e) {
                e.printStackTrace();
                z = "no";
                try {
                    if (con != null) con.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("ok")) {

                // A user barred from other users' tables (can_boshqa_stol "0") is sent to
                // Ruxsat_yoq when the open order has another user's id. For example, order user
                // "5", local user "3" and holati "0" lead to Ruxsat_yoq.
                if(can_boshqa_stol.equals("0") && Fragmentband.stol_malumot.size() > 0 && !Fragmentband.stol_malumot.get(0).getUser_id().equals(user_id) && Fragmentband.stol_malumot.get(0).getHolati().equals("0")){
                    dialog.dismiss();
                    requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,new Ruxsat_yoq()).commit();
                }else{
                    if(Fragmentband.stol_malumot.size() > 0){
                        // The displayed name is replaced with the local user's fio from
                        // onCreateView.
                        Fragmentband.stol_malumot.get(0).setFio(fio);
                        // An open order starts Get_zakaz to load its lines, and the header shows
                        // the check number and opening time.
                        if(!Fragmentband.stol_malumot.get(0).getHolati().equals("1")){
                            Get_zakaz get_zakaz = new Get_zakaz(getContext());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                get_zakaz.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                get_zakaz.execute();
                            }
                            txt_check_nome.setText(getString(R.string.chek) + Fragmentband.stol_malumot.get(0).getShot_raqam() + "  " + getString(R.string.vaqt) + Fragmentband.stol_malumot.get(0).getVaqti());
                        }else{
                            // With no open order the cart is emptied and the header shows the
                            // new-table label.
                            listkarzina.clear();
                            txt_check_nome.setText(getString(R.string.yangi_stol));

                            dialog.dismiss();
                        }
                    }
                    // Reached in every non-redirect case, so the dialog is already hidden while
                    // Get_zakaz is still loading.
                    dialog.dismiss();
                }
            } else {
                // Any result other than "ok" hides the dialog and shows the connection error
                // toast, leaving stol_malumot as the worker left it.
                dialog.dismiss();
                Toast.makeText(context, R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
