/*
 * Shows one table's order: a background task loads the order's lines and the table's state from a
 * remote SQL server, lists the lines and shows a grand total. The grand total adds a service
 * charge, which is the sum of the lines flagged "1" multiplied by the sum of two percentages read
 * from the local user table. The info button works out the same totals again and shows them in a
 * popup. The print button builds a delimited text payload, and a second task inserts it into the
 * print table on the server. Both tasks read the server settings from the local settings table,
 * and the order task may set both percentages to zero when the table state marks the order as
 * having no service charge.
 */
package com.ixteria.WisePosAnor.StolMenu.StolVaqtincha;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixteria.WisePosAnor.Adapters.AdapterKarzina;
import com.ixteria.WisePosAnor.ConnectionClass;
import com.ixteria.WisePosAnor.Decimal_formatter;
import com.ixteria.WisePosAnor.Notes.Zakaz_note;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.SplashActivity;
import com.ixteria.WisePosAnor.DBHelper;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment for one order, keyed by zakaz_id. It implements the adapter's click callback only so
 * that it can be passed to AdapterKarzina as the listener.
 */
public class FragmentVaqtBandInfo extends Fragment implements AdapterKarzina.ItemClickListener {

    RecyclerView recycle_karzin;
    AdapterKarzina adapterKarzina;
    /**
     * These are set from the constructor. shot_nomer is overwritten in the background by the
     * table-state query, so the printed and shown check number comes from the server once loading
     * ends.
     */
    String zakaz_id, ism, stol_nomi, stol_id, shot_nomer;
    CardView img_back;
    TextView btn_pechat, txt_ism_pechat, txt_jami_sum, txt_stol_nom;
    /**
     * Grand total shown in txt_jami_sum, rebuilt from scratch by Get_zakaz.onPostExecute.
     */
    float jamsum = 0;
    /**
     * The same list instance is handed to AdapterKarzina, so it must be changed in place
     * (clear/addAll) followed by notifyDataSetChanged rather than replaced.
     */
    List<Zakaz_note> mData = new ArrayList<>();
    /**
     * user_id, fio and both percentage strings come from the local user table in onCreateView.
     * time_ochilish, time_yopilish and bez_usluga are written by Get_zakaz.doInBackground and stay
     * null until that query returns a row.
     */
    String user_id = "", fio = "", osh_foiz = "", af_foiz = "", time_ochilish, time_yopilish, bez_usluga;
    ImageView btn_info;
    /**
     * These are scratch fields shared by the print and info handlers. Each handler resets them
     * before summing, so one press does not add to another's totals.
     */
    float jamisum_taom = 0, hizmatsum = 0, quantity, unitPrice, umum_sum = 0;
    /**
     * Service percentages as numbers. The service charge uses their sum, e.g. 10 and 5 give 15%.
     */
    float o_foiz = 0, a_foiz = 0;
    /**
     * Base for the service charge when printing: the sum of price times quantity over lines whose
     * usluga is "1".
     */
    float serviceTotal = 0;

    /**
     * zakaz_id keys both remote queries: order lines by zak.zakaz_id and the table-state row by
     * stol_holati.Id.
     */
    public FragmentVaqtBandInfo(String zakaz_id, String ism, String stol_nomi, String stol_id, String shot_nomer) {
        this.zakaz_id = zakaz_id;
        this.ism = ism;
        this.stol_nomi = stol_nomi;
        this.stol_id = stol_id;
        this.shot_nomer = shot_nomer;
    }

    /**
     * Builds the view, starts the order load, reads the user percentages and wires the back, print
     * and info buttons. onPostExecute is posted to the main thread, so it cannot run before this
     * method returns, and the percentages are therefore always parsed before the first total is
     * computed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pechat, container, false);
        recycle_karzin = view.findViewById(R.id.recycle_ka);
        img_back = view.findViewById(R.id.img_back);
        btn_pechat = view.findViewById(R.id.btn_pechat);
        txt_ism_pechat = view.findViewById(R.id.txt_ism_pechat);
        txt_jami_sum = view.findViewById(R.id.txt_jami_sum);
        txt_stol_nom = view.findViewById(R.id.txt_stol_nom);
        btn_info = view.findViewById(R.id.btn_info);
        recycle_karzin.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with the empty mData. Rows appear when Get_zakaz fills the list and
        // notifies.
        adapterKarzina = new AdapterKarzina(getContext(), mData, this);
        recycle_karzin.setAdapter(adapterKarzina);
        FragmentVaqtBandInfo.Get_zakaz asyncTask = new FragmentVaqtBandInfo.Get_zakaz(getContext());
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asyncTask.execute();
        txt_ism_pechat.setText(ism);
        txt_stol_nom.setText(stol_nomi);
        img_back.setOnClickListener(v -> getActivity().onBackPressed());
        try {
            DBHelper baza = SplashActivity.Mal_ulanish(getContext());
            // Reads user_id, of_foiz, osh_foiz and fio. With several rows the loop leaves the last
            // row's values. With none, the fields keep their empty defaults.
            String sql = "SELECT user_id, of_foiz, osh_foiz, fio FROM " + SplashActivity.tb_user;
            Cursor cursor = baza.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    user_id = cursor.getString(0);
                    af_foiz = cursor.getString(1);
                    osh_foiz = cursor.getString(2);
                    fio = cursor.getString(3);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SplashActivity.XATOLIK_YOZISH(e, getContext());
        }
        // The percentages may have decimals, with a dot or a comma; with no user row they stay 0.
        // Get_zakaz.onPostExecute runs later on the main thread and may set both values to zero.
        try {
            // If the first parse throws, both percentages stay 0. If only the second throws,
            // o_foiz keeps its value and a_foiz stays 0.
            o_foiz = Float.parseFloat(osh_foiz.replace(",", "."));
            a_foiz = Float.parseFloat(af_foiz.replace(",", "."));
        } catch (Exception e) {
            SplashActivity.XATOLIK_YOZISH(e, getContext());
        }
        // The print button asks for confirmation first. Only the positive button builds and sends
        // the payload.
        btn_pechat.setOnClickListener(v -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setTitle(R.string.chop_etish);
            dialogBuilder.setMessage(R.string.malumotlarni_chopetmoqchimisiz);
            dialogBuilder.setIcon(R.drawable.ic_print);
            dialogBuilder.setPositiveButton(R.string.xa, (dialog1, whichButton) -> {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpl = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                String vaqti = simpl.format(calendar.getTime());
                // The header holds opening time, closing time, check number, user id and table id,
                // each followed by "~". If loading has not finished, the time fields are null and
                // Java concatenation writes them as the text null.
                String maluot = time_ochilish + "~" + time_yopilish + "~" + shot_nomer + "~" + user_id + "~" +
                        stol_id + "~";
                String jst = "";
                String text = "";
                jamisum_taom = 0;
                umum_sum = 0;
                hizmatsum = 0;
                serviceTotal = 0;
                //taom ID, soni, narxi, jami  umumiy summa,,,, /jami taom & hizmat, Xizmat summasi , Umumiy
                String jonatma;
                // quantity and unitPrice are fields, set to 0 for each row, so an empty or
                // unparsable value counts as 0.
                for (int i = 0; i < mData.size(); i++) {
                    quantity = 0;
                    unitPrice = 0;
                    String soni = mData.get(i).getSoni();
                    String narxi = mData.get(i).getNarxi();
                    // The usluga value of a line comes from the twelfth column of the order query,
                    // zak.foiz. Only "1" makes the line count toward the service base.
                    jst = mData.get(i).getUsluga();
                    if (soni != null && !soni.equals("")) {
                        try {
                            quantity = Float.parseFloat(soni.replace(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
                        } catch (Exception e) {
                            SplashActivity.XATOLIK_YOZISH(e, getContext());
                        }
                    }
                    if (narxi != null && !narxi.equals("")) {
                        try {
                            unitPrice = Float.parseFloat(narxi.replace(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
                        } catch (Exception e) {
                            SplashActivity.XATOLIK_YOZISH(e, getContext());
                        }
                    }
                    if (jst.equals("1")) {
                        serviceTotal += unitPrice * quantity;
                    }
                    // Every line counts toward the food total, whether it is flagged or not.
                    jamisum_taom += unitPrice * quantity;

                    // Each line is written as taom_id~soni~narxi~lineTotal~0@. soni and narxi are
                    // the raw strings, while lineTotal is the parsed product, so an unparsable
                    // quantity gives a total of 0.0.
                    text = text + mData.get(i).getTaom_id() + "~" +
                            mData.get(i).getSoni() + "~" +
                            mData.get(i).getNarxi() + "~" +
                            quantity * unitPrice + "~" + "0" + "@";
                }
                // Example: serviceTotal 50000 with percentages 10 and 5 gives 50000/100*15 = 7500.
                float xizmatsum = ((serviceTotal / 100) * (a_foiz + o_foiz));
                umum_sum = xizmatsum + jamisum_taom;
                // hizmatsum is recovered as the difference, so it equals xizmatsum up to float
                // rounding.
                hizmatsum = umum_sum - jamisum_taom;
                // The sums section reads food~service~grand and ends with "^". The final payload
                // is header, then sums, then the "@"-terminated lines.
                String sumlar = jamisum_taom + "~" + hizmatsum + "~" + umum_sum + "^";
                jonatma = maluot + sumlar + text;
                // The payload is passed as the task's only parameter. pechat reads it from
                // strings[0].
                FragmentVaqtBandInfo.pechat asyncTask1 = new FragmentVaqtBandInfo.pechat(getContext());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    asyncTask1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jonatma);
                else
                    asyncTask1.execute(jonatma);

            });
            dialogBuilder.setNegativeButton(R.string.yoq, (dialog1, which1) -> dialog1.dismiss());
            dialogBuilder.show();
        });
        // Repeats the print handler's totals without building a payload. It keeps the service base
        // in a local variable instead of serviceTotal and shows the result in a popup.
        btn_info.setOnClickListener(v -> {
            jamisum_taom = 0;
            umum_sum = 0;
            float jamisum_taom_hizmat = 0;
            hizmatsum = 0;
            for (int i = 0; i < mData.size(); i++) {
                quantity = 0;
                unitPrice = 0;
                String soni = mData.get(i).getSoni();
                String narxi = mData.get(i).getNarxi();
                String xizmat = mData.get(i).getUsluga();
                if (soni != null && !soni.equals("")) {
                    try {
                        quantity = Float.parseFloat(soni.replace(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
                    } catch (Exception e) {
                        SplashActivity.XATOLIK_YOZISH(e, getContext());
                    }
                }
                if (narxi != null && !narxi.equals("")) {
                    try {
                        unitPrice = Float.parseFloat(narxi.replace(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
                    } catch (Exception e) {
                        SplashActivity.XATOLIK_YOZISH(e, getContext());
                    }
                }
                if (xizmat.equals("1")) {
                    jamisum_taom_hizmat += unitPrice * quantity;
                }
                jamisum_taom += unitPrice * quantity;
            }
            // The same percentages apply here, so after Get_zakaz has zeroed them for a no-service
            // order, this popup also shows a zero service charge.
            float xizmatsum = ((jamisum_taom_hizmat / 100) * (a_foiz + o_foiz));
            umum_sum = xizmatsum + jamisum_taom;
            hizmatsum = umum_sum - jamisum_taom;
            // Popup anchored at the top and sized to its content, with no footer. Tapping a list
            // item dismisses it.
            DialogPlus dialog = DialogPlus.newDialog(getContext())
                    .setContentHolder(new ViewHolder(R.layout.dialog_infoo))
                    .setGravity(Gravity.TOP)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFooter(null)
                    .setOnItemClickListener((dialog1, item, view1, position) -> dialog1.dismiss())
                    .setExpanded(false)
                    .create();
            View view1 = dialog.getHolderView();
            TextView txt_nomer = view1.findViewById(R.id.txt_shot);
            TextView txt_bo_vaqt = view1.findViewById(R.id.txt_b_vaqt);
            TextView txt_tu_vaqt = view1.findViewById(R.id.txt_t_vaqt);
            TextView txt_jamsum = view1.findViewById(R.id.txt_taom_summ);
            TextView txt_xizmat_summ = view1.findViewById(R.id.txt_xizmat_summ);
            TextView txt_tolov_sum = view1.findViewById(R.id.txt_tolov_summasi);
            // The formatter receives the float already turned into a string with a trailing space,
            // followed by the currency label.
            txt_xizmat_summ.setText(Decimal_formatter.getDecimalFormattedString(hizmatsum + " ") +
                    " " + getContext().getString(R.string.som));
            txt_tolov_sum.setText(Decimal_formatter.getDecimalFormattedString(umum_sum + " ") +
                    " " + getContext().getString(R.string.som));
            txt_nomer.setText("\u2116 " + shot_nomer);
            txt_jamsum.setText(Decimal_formatter.getDecimalFormattedString(jamisum_taom + " ") + " " + getContext().getString(R.string.som));
            // These show the times loaded by Get_zakaz. Before the load completes they are null,
            // and the TextViews stay empty.
            txt_bo_vaqt.setText(time_ochilish);
            txt_tu_vaqt.setText(time_yopilish);
            dialog.show();
        });
        return view;
    }

    /**
     * Required by AdapterKarzina.ItemClickListener. A tap on an order line triggers no action in
     * this fragment.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Sends the payload built by the print button as a single row into tb_pechat. It returns "ok"
     * once the insert has been stored.
     */
    private class pechat extends AsyncTask<String, String, String> {
        String z = "";

        /**
         * The payload text from strings[0]. It is bound as the malumot column of the inserted row.
         */
        String malumot = "";
        Context context;
        ProgressDialog dialog;
        Connection con;

        pechat(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            try {
                // A modal progress dialog that neither the back key nor an outside tap can
                // dismiss. onPostExecute closes it whichever way the task ends.
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(context.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            malumot = strings[0];
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpl = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String vaqti = simpl.format(calendar.getTime());
            String ipaddress = "", dbname = "", dbusername = "", dbpasword = "";
            try {
                DBHelper baza = SplashActivity.Mal_ulanish(getContext());
                // The first four columns of the settings table are read as host, database name,
                // user name and password. With several rows the last one wins, and with none all
                // four stay empty.
                String sql = "SELECT * FROM " + SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        ipaddress = cursor.getString(0);
                        dbname = cursor.getString(1);
                        dbusername = cursor.getString(2);
                        dbpasword = cursor.getString(3);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
            try {
                ConnectionClass conStr = new ConnectionClass();
                // ConnectionClass.CONN returns null when it cannot connect, which sends control to
                // the "no" branch.
                con = conStr.CONN(ipaddress, dbname, dbusername, dbpasword);
                if (con == null) {
                    z = context.getString(R.string.aloqani_tekshir);
                    con.close();
                    return "no";
                } else {
                    try {
                        // The row stores the fragment's user_id, the payload and the send time,
                        // with turi fixed to '3' and yuklandi to '0'. Only the three placeholders
                        // are bound.
                        String sql1 = "INSERT INTO " + SplashActivity.tb_pechat + " (user_id, turi, " +
                                "malumot, vaqti, " +
                                "yuklandi) " +
                                "VALUES " +
                                "(?,'3',?,?,'0')";
                        PreparedStatement st1 = con.prepareStatement(sql1);
                        st1.setString(1, user_id);
                        st1.setString(2, malumot);
                        st1.setString(3, vaqti);
                        // An insert failure is logged and the task reports "no".
                        st1.executeUpdate();
                    } catch (Exception e) {
                        SplashActivity.XATOLIK_YOZISH(e, getContext());
                        con.close();
                        return "no";
                    }
                    con.close();
                    // "ok" is returned only after executeUpdate and close have both succeeded.
                    // Every other path returns "no".
                    return "ok";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String r) {
            // The dialog is dismissed before the result check, so it closes on failure too.
            dialog.dismiss();
            if (r.equals("ok")) {
                Toast.makeText(context, R.string.chek_chiqdi, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the order lines into a private list and the table state into fragment fields in the
     * background. On the main thread it then publishes the lines and computes the grand total.
     */
    private class Get_zakaz extends AsyncTask<String, String, String> {
        String z = "";
        Connection con;
        ProgressDialog dialog;
        Context context;
        // The lines read in the background; onPostExecute puts them into mData.
        List<Zakaz_note> yuklangan = new ArrayList<>();

        Get_zakaz(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Same modal progress dialog as pechat, dismissed in onPostExecute.
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(context.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String ipaddress = "", dbname = "", dbusername = "", dbpasword = "";

            try {
                // Reads the same four server settings as pechat, in the same column order.
                DBHelper baza = SplashActivity.Mal_ulanish(getContext());
                String sql = "SELECT * FROM " + SplashActivity.tb_sozlama;
                Cursor cursor = baza.getData(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        ipaddress = cursor.getString(0);
                        dbname = cursor.getString(1);
                        dbusername = cursor.getString(2);
                        dbpasword = cursor.getString(3);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
            try {
                ConnectionClass conStr = new ConnectionClass();
                con = conStr.CONN(ipaddress, dbname, dbusername, dbpasword);
                if (con == null) {
                    z = context.getString(R.string.aloqani_tekshir);
                } else {
                    int j_sum = 0;

                    // The column order matters: the ninth column, tov.bez_foiz, is stored as the
                    // note's foiz value, and the twelfth, zak.foiz, as its usluga flag used by
                    // every total. A missing izox becomes a single space.
                    String query = "SELECT zak.Id, zak.zakaz_id, zak.taom_id, zak.soni, zak.narxi, zak.vaqti, tov.taom_nomi, zak.user_id, tov.bez_foiz, users.fio, " +
                            "CASE WHEN zak.izox IS NULL THEN ' ' ELSE zak.izox END AS izox, zak.foiz as foiz " +
                            "FROM " + SplashActivity.tb_zakaz + " AS zak " +
                            "LEFT JOIN " + SplashActivity.tb_taomlar + " AS tov ON zak.taom_id = tov.taom_id " +
                            "LEFT JOIN " + SplashActivity.tb_users + " ON zak.user_id = users.user_id " +
                            "WHERE zak.zakaz_id = ?";
                    PreparedStatement statement = con.prepareStatement(query);
                    // Binding zakaz_id as a parameter keeps it out of the SQL text.
                    statement.setString(1, zakaz_id);
                    ResultSet resultset = statement.executeQuery();
                    while (resultset.next()) {
                        // trim() is called directly on these columns, so they are expected to be
                        // non-null. The nullable joined columns are guarded below.
                        String Id = resultset.getString(1).trim();
                        String zak_id = resultset.getString(2).trim();
                        String taom_id = resultset.getString(3).trim();
                        String soni = resultset.getString(4).trim();
                        String narxi = resultset.getString(5).trim().replace(" ", "").replace("\\s+", "");
                        String vaqti = resultset.getString(6).trim();
                        // A line whose dish or waiter row is missing gets "" for the joined columns.
                        String nomi = resultset.getString(7) == null ? "" : resultset.getString(7).trim();
                        String user_id = resultset.getString(8).trim();
                        String foiz = resultset.getString(9) == null ? "" : resultset.getString(9).trim();
                        String fio = resultset.getString(10) == null ? "" : resultset.getString(10).trim();
                        String izox = resultset.getString(11).trim();
                        String usluga = resultset.getString(12).trim();
                        yuklangan.add(new Zakaz_note(Id, zak_id, taom_id, soni, narxi, vaqti, nomi, user_id, foiz, fio, izox, usluga));
                        j_sum++;
                    }
                    // Reads the table-state row whose Id equals zakaz_id. If several rows match,
                    // the last one's values remain. A null closing time or bez_usluga becomes "".
                    String query1 = "SELECT time_create, time_yopilish, shot_nomer, bez_usluga FROM stol_holati" +
                            " WHERE Id = ?";
                    PreparedStatement statement1 = con.prepareStatement(query1);
                    statement1.setString(1, zakaz_id);
                    ResultSet resultset1 = statement1.executeQuery();
                    while (resultset1.next()) {
                        // These assignments run on the background thread. They are read on the
                        // main thread only in onPostExecute and in later button presses.
                        time_ochilish = resultset1.getString(1).trim();
                        time_yopilish = resultset1.getString(2) == null ? "" : resultset1.getString(2).trim();
                        shot_nomer = resultset1.getString(3).trim();
                        bez_usluga = resultset1.getString(4) == null ? "" : resultset1.getString(4).trim();
                    }
                    con.close();
                    // "ok" is returned only after both queries have run and the connection is
                    // closed. A null connection or any exception leads to "no".
                    return "ok";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Closes the connection after a failure partway through the queries, ignoring any
                // error from close itself.
                try { if (con != null) con.close(); } catch (Exception ignored) { }
            }
            return "no";
        }


        @Override
        protected void onPostExecute(String r) {
            // Closes the progress dialog before the result is checked, on success and failure
            // alike.
            dialog.dismiss();
            if (r.equals("ok")) {
                float j_sm_h = 0;
                float soni = 0, narxi = 0;

                // "1".equals also covers a null bez_usluga. Because the fields themselves are
                // zeroed, later print and info presses also charge no service for this fragment.
                if ("1".equals(bez_usluga)) {
                    a_foiz = 0;
                    o_foiz = 0;
                }

                // The lines replace the list on the UI thread that the list view reads it on.
                mData.clear();
                mData.addAll(yuklangan);
                adapterKarzina.notifyDataSetChanged();
                // The total starts again on each load, e.g. when the view is made again.
                jamsum = 0;
                // Recomputes the total from the freshly published lines with the same flag rule as
                // the buttons.
                for (int g = 0; g < mData.size(); g++) {
                    String son = mData.get(g).getSoni();
                    String nar = mData.get(g).getNarxi();
                    // As in the button handlers, a decimal comma becomes a dot. An empty value
                    // counts as 0.
                    soni = 0;
                    narxi = 0;
                    if (!son.equals("")) {
                        soni = Float.parseFloat(son.replace(",", "."));
                    }
                    if (!nar.equals("")) {
                        narxi = Float.parseFloat(nar.replace(",", "."));
                    }
                    if (mData.get(g).getUsluga().equals("1")) {
                        j_sm_h += soni * narxi;
                    }
                    jamsum += soni * narxi;
                }
                // Worked example: items 150000 + 50000 with only the 50000 flagged, and 10% + 5%,
                // gives 50000/100*15 + 200000 = 207500.
                jamsum = (j_sm_h / 100 * (o_foiz + a_foiz)) + jamsum;
                // Shows the grand total including the service charge, formatted with the currency
                // label.
                txt_jami_sum.setText(Decimal_formatter.getDecimalFormattedString(jamsum + " ") + " " + getContext().getString(R.string.som));
            } else {
                // On any "no" result, only a connection-error toast is shown. mData and the total
                // keep their previous state.
                Toast.makeText(context, R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
