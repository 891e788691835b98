/*
 * Builds a payment screen for one table's order and records the payment on a remote server. When
 * the screen is created, it totals the cart and adds the service percentages read from the local
 * user table. It then lets the cashier give a discount, either as a percent or as a fixed amount,
 * and split the payment between cash and card. Four text watchers share the long amount fields:
 * each edit recomputes the amount to pay and the change. The pay button accepts only a change
 * close to zero. It then starts Tolov_insert, which inserts the payment row and marks the order
 * row closed on the server, reading the fields set up in onCreate.
 */
package com.ixteria.WisePosAnor.Dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixteria.WisePosAnor.ConnectionClass;
import com.ixteria.WisePosAnor.Decimal_formatter;
import com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.SplashActivity;
import com.ixteria.WisePosAnor.StolMenu.StolBand.Fragmentband;
import com.ixteria.WisePosAnor.DBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A payment dialog that reads the cart and the current table's order id from static lists, so
 * those must be filled before it is shown.
 */
public class Dialog_Tolov extends Dialog {

    ImageView btn_dialog_tolov_close;
    TextView txt_taom_sum, txt_xizmat_sum, txt_jami_sum;
    /**
     * All money values are whole numbers kept in long. tolov_summ is the amount due after the
     * discount, qaytm_sum is paid minus due (negative while underpaid), and aksiya is the raw
     * discount input, either a percent or a sum depending on which field was typed.
     */
    long taom_sum=0, xiz_sum=0, aksiya=0, jam_sum=0, tolov_summ=0, qaytm_sum=0,
            naqt_sum=0, plastik_sum=0, ofitsant_sum=0;
    /**
     * jsum and json are scratch values for one cart line; the two foiz values are the service
     * percentages parsed from the local user table.
     */
    float jsum=0, json=0, ofits_foiz=0, oshxon_foiz=0;
    TextView txt_tolov_sum, txt_qaytim_sum;
    EditText edt_aksiya_foiz, edt_aksiya_sum_sum, edt_naqt_sum,  edt_plastik_sum;
    TextView txt_xizmat_sum_n, btn_tolov, btn_close;
    /**
     * The two percentage strings are kept as read and are written to the payment row unchanged.
     */
    String osh_foiz, af_foiz, zakaz_id;
    RadioGroup radio_group;
    RadioButton foiz_radio, som_radio;
    ImageView img_naqt, img_plastik;
/**
 * Callback the pay button calls with true right after it starts the insert.
 */
public interface SwipeRefresh {
    void refresh_tolov(boolean s);
}
SwipeRefresh swipeRefresh;

    /**
     * The listener is stored only when it is non-null; the pay button later calls it without a
     * check.
     */
    public Dialog_Tolov(Context context, SwipeRefresh referbacl) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        if(referbacl != null){
            swipeRefresh=referbacl;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tolov);
        btn_dialog_tolov_close = findViewById(R.id.btn_dialog_tolov_close);
        txt_taom_sum = findViewById(R.id.txt_taom_sum);
        txt_xizmat_sum = findViewById(R.id.txt_xizmat_sum);
        txt_jami_sum = findViewById(R.id.txt_jami_sum);
        txt_tolov_sum = findViewById(R.id.txt_tolov_sum);
        txt_qaytim_sum = findViewById(R.id.txt_qaytim_sum);
        edt_aksiya_foiz = findViewById(R.id.edt_aksiy_sum_foiz);
        edt_aksiya_sum_sum = findViewById(R.id.edt_aksiya_sum_sum);
        edt_naqt_sum = findViewById(R.id.edt_naqt_sum);
        edt_plastik_sum = findViewById(R.id.edt_plastik_sum);
        txt_xizmat_sum_n = findViewById(R.id.txt_xizmat_sum_n);
        btn_tolov = findViewById(R.id.btn_tolov);
        btn_close = findViewById(R.id.btn_orqaga);
        radio_group = findViewById(R.id.radio_group);
        foiz_radio = findViewById(R.id.foiz_radio);
        som_radio = findViewById(R.id.som_radio);
        img_naqt = findViewById(R.id.img_naqt);
        img_plastik = findViewById(R.id.img_plastik);

        // Choosing a discount mode clears the other mode's field and disables it. Clearing that
        // field runs its value watcher below, which resets the discount to none before the new
        // mode is used.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                switch (id) {
                    case R.id.foiz_radio:
                        edt_aksiya_sum_sum.setText("");
                        edt_aksiya_foiz.setEnabled(true);
                        edt_aksiya_sum_sum.setEnabled(false);
                        break;
                    case R.id.som_radio:
                        edt_aksiya_foiz.setText("");
                        edt_aksiya_sum_sum.setEnabled(true);
                        edt_aksiya_foiz.setEnabled(false);
                        break;
                }
            }
        });

        // The payment is accepted only when the change lies strictly between -1000 and 1000. For
        // example, on a 132000 total, 131500 paid gives -500 and is accepted, while 130000 paid
        // gives -2000 and shows the warning.
        btn_tolov.setOnClickListener(v->{
            if(qaytm_sum> -1000 && qaytm_sum<1000) {
                Tolov_insert tolov_insert = new Tolov_insert(getContext());
                // From Honeycomb on, the task runs on the shared thread pool so it runs in
                // parallel with other tasks; older devices use plain execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    tolov_insert.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    tolov_insert.execute();
                }
                // The dialog closes and the callback fires at once, without waiting for the
                // insert; the outcome is shown later only as a toast.
                this.dismiss();
                swipeRefresh.refresh_tolov(true);
            }
            else{
                Toast.makeText(getContext(),R.string.summa_kam_yoki_kop, Toast.LENGTH_SHORT).show();
            }
        });

        // Puts the whole amount due into cash and clears card. tolov_summ is 0 until a discount or
        // payment field has been edited, so the total is used then. The two setText calls run the
        // value watchers, and afterwards the change is shown as 0.
        img_naqt.setOnClickListener(v->{
            if(tolov_summ!=0) {
                edt_naqt_sum.setText(Decimal_formatter.getDecimalFormattedString("" + tolov_summ));
            }else{
                edt_naqt_sum.setText(Decimal_formatter.getDecimalFormattedString("" + jam_sum));
            }
            edt_plastik_sum.setText("");
            txt_qaytim_sum.setText("0");
            plastik_sum=0;
        });

        // The card counterpart of the cash icon: the whole amount goes to card and the cash field
        // and naqt_sum are cleared.
        img_plastik.setOnClickListener(v->{
            if(tolov_summ!=0) {
                edt_plastik_sum.setText(Decimal_formatter.getDecimalFormattedString("" + tolov_summ));
            }else{
                edt_plastik_sum.setText(Decimal_formatter.getDecimalFormattedString("" + jam_sum));
            }
            edt_naqt_sum.setText("");
            txt_qaytim_sum.setText("0");
            naqt_sum=0;
        });

        // The order id comes from the first row of the table data and is later used both as the
        // payment's order id and as the Id of the row that gets closed; an empty list throws here.
        zakaz_id = Fragmentband.stol_malumot.get(0).getZakaz_id();
        btn_close.setOnClickListener(v->{
            dismiss();
        });

        // These formatting watchers are added before the value watchers below, so they get each
        // change first. The value watchers remove spaces before parsing.
        edt_aksiya_foiz.addTextChangedListener(new Decimal_formatter(edt_aksiya_foiz));
        edt_aksiya_sum_sum.addTextChangedListener(new Decimal_formatter(edt_aksiya_sum_sum));
        edt_naqt_sum.addTextChangedListener(new Decimal_formatter(edt_naqt_sum));
        edt_plastik_sum.addTextChangedListener(new Decimal_formatter(edt_plastik_sum));

        // Only the last row of the user table is kept. If there is no row, both strings stay null
        // and the parse below throws. The percentages may have decimals, with a dot or a comma.
        try {
            DBHelper baza = SplashActivity.Mal_ulanish(getContext());
            String sql = "SELECT of_foiz, osh_foiz FROM " + SplashActivity.tb_user;
            Cursor ss = baza.getData(sql);
            if(ss!=null && ss.getCount()>0){
                ss.moveToFirst();
                do{
                    af_foiz = ss.getString(0);
                    osh_foiz = ss.getString(1);
                }while (ss.moveToNext());
            }
            ss.close();
        } catch (Exception e) {
            SplashActivity.XATOLIK_YOZISH(e, getContext());
        }

        // Throws if either string is null or not a number, for example when the user table has no
        // row.
        oshxon_foiz = Float.parseFloat(osh_foiz.replace(",", "."));
        ofits_foiz = Float.parseFloat(af_foiz.replace(",", "."));
        // The label shows the combined percent with at most two decimals, e.g. 6 and 4.5 give
        // "10.5".
        txt_xizmat_sum_n.setText(getContext().getString(R.string.xizmat_summq)+new DecimalFormat("0.##").format(oshxon_foiz+ofits_foiz)+"%):");
        // Each line's price times its quantity is added to the food sum, e.g. 12000 times 2.5 adds
        // 30000. Because of the compound assignment, each addition is converted back to a whole
        // number.
        for (int i=0; i<FragmenMainMenu.listkarzina.size(); i++) {
            // Prices and quantities carry space group separators and may have a decimal part
            // ("3.0"), so they are parsed as the cart does.
            jsum = Float.parseFloat(FragmenMainMenu.listkarzina.get(i).getNarxi().replaceAll(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
            json = Float.parseFloat(FragmenMainMenu.listkarzina.get(i).getSoni().replaceAll(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
            taom_sum += jsum * json;
        }
        // The summed percentages of the food sum, as the closing bill takes them. For example,
        // 120000 with 6+4 gives 12000.
        xiz_sum = (long) (taom_sum/100*(oshxon_foiz+ofits_foiz));
        jam_sum = taom_sum+xiz_sum;
        // Nothing is paid yet, so the change starts at minus the total and pay is refused.
        qaytm_sum = -jam_sum;
        // The waiter's percentage of the total, e.g. 132000 with 4 gives 5280.
        ofitsant_sum = (long) (jam_sum/100*ofits_foiz);

        // The amount due starts as the full total, while tolov_summ itself stays 0 until an edit
        // sets it.
        txt_jami_sum.setText(Decimal_formatter.getDecimalFormattedString("" + jam_sum));
        txt_xizmat_sum.setText(Decimal_formatter.getDecimalFormattedString("" + xiz_sum));
        txt_taom_sum.setText(Decimal_formatter.getDecimalFormattedString("" + taom_sum));
        txt_tolov_sum.setText(Decimal_formatter.getDecimalFormattedString("" + jam_sum));

        edt_aksiya_foiz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The percent is parsed as a whole number. Text that is not a whole number throws,
                // is passed to the error logger, and leaves all amounts as they were.
                try{
                    String txt = s.toString();
                    // Clearing the percent field drops the discount, restores the full total as
                    // the amount to pay and recomputes the change.
                    if(txt.equals("")){
                        aksiya=0;
                        tolov_summ=jam_sum;
                        txt_tolov_sum.setText(Decimal_formatter.getDecimalFormattedString(""+tolov_summ));
                        qaytm_sum = (naqt_sum+plastik_sum)-tolov_summ;
                        txt_qaytim_sum.setText(Decimal_formatter.getDecimalFormattedString("" + qaytm_sum));
                    }else{
                        // The discount uses integer division by 100 first. For example, 132050
                        // with 10 gives 1320 times 10, which is 13200, so 118850 is due.
                        long b = Long.parseLong((s+"").replaceAll(" ",""));
                        // With no payment typed yet, only the amount due is refreshed and the
                        // change keeps its old value; once cash or card is set, the change is
                        // recomputed against the new amount due.
                        if(naqt_sum==0 && plastik_sum ==0) {
                            aksiya = b;
                            long ms = jam_sum - ((jam_sum / 100) * b);
                            tolov_summ = ms;
                            txt_tolov_sum.setText(Decimal_formatter.getDecimalFormattedString("" + tolov_summ));
                        }else{
                            aksiya = b;
                            long ms = jam_sum - ((jam_sum / 100) * b);
                            tolov_summ = ms;
                            txt_tolov_sum.setText(Decimal_formatter.getDecimalFormattedString("" + tolov_summ));
                            qaytm_sum = (naqt_sum+plastik_sum)-tolov_summ;
                            txt_qaytim_sum.setText(Decimal_formatter.getDecimalFormattedString("" + qaytm_sum));
                        }
                    }
                }
                catch (Exception e){
                    SplashActivity.XATOLIK_YOZISH(e, getContext());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_aksiya_sum_sum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A fixed-sum discount is subtracted from the total as is. For example, 132000
                // with 2000 off gives 130000 due.
                try{
                    String txt = s.toString();
                    if(!txt.equals("")){
                        long b = Long.parseLong((s+"").replaceAll(" ",""));
                        if(naqt_sum==0 && plastik_sum ==0) {
                            aksiya = b;
                            long ms = jam_sum - b;
                            tolov_summ = ms;
                            txt_tolov_sum.setText(Decimal_formatter.getDecimalFormattedString("" + tolov_summ));
                        }else{
                            aksiya = b;
                            long ms = jam_sum - b;
                            tolov_summ = ms;
                            txt_tolov_sum.setText(Decimal_formatter.getDecimalFormattedString("" + tolov_summ));
                            qaytm_sum = (naqt_sum+plastik_sum)-tolov_summ;
                            txt_qaytim_sum.setText(Decimal_formatter.getDecimalFormattedString("" + qaytm_sum));
                        }
                    }else{
                        aksiya=0;
                        tolov_summ=jam_sum;
                        txt_tolov_sum.setText(Decimal_formatter.getDecimalFormattedString(""+tolov_summ));
                        qaytm_sum = (naqt_sum+plastik_sum)-tolov_summ;
                        txt_qaytim_sum.setText(Decimal_formatter.getDecimalFormattedString("" + qaytm_sum));
                    }
                }
                catch (Exception e){
                    SplashActivity.XATOLIK_YOZISH(e, getContext());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edt_naqt_sum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Without a discount, the amount due is reset to the total, which also covers
                    // the starting value of 0.
                    if(aksiya==0){
                        tolov_summ=jam_sum;
                    }
                    String txt = s.toString();
                    // Empty text counts as no cash, so a cleared field is neither saved nor used
                    // in the change.
                    if(!txt.equals("")) {
                        // The change is cash plus card minus the amount due. For example, 100000
                        // cash and 30000 card on 132000 give -2000, which the pay button refuses.
                        long b = Long.parseLong((s + "").replaceAll(" ", ""));
                        naqt_sum=b;
                        qaytm_sum = b-tolov_summ+plastik_sum;
                        txt_qaytim_sum.setText(Decimal_formatter.getDecimalFormattedString("" + qaytm_sum));
                    } else {
                        naqt_sum=0;
                        qaytm_sum = plastik_sum-tolov_summ;
                        txt_qaytim_sum.setText(Decimal_formatter.getDecimalFormattedString("" + qaytm_sum));
                    }
                }
                catch (Exception e){
                    SplashActivity.XATOLIK_YOZISH(e, getContext());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_plastik_sum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // The same rule as for cash: with no discount, the full total is due.
                    if(aksiya==0){
                        tolov_summ=jam_sum;
                    }
                    String txt = s.toString();
                    if(!txt.equals("")) {
                        // A typed card amount replaces plastik_sum and the change counts the
                        // current cash. For example, 132000 due with 32000 cash and 100000 card
                        // gives 0.
                        long b = Long.parseLong((s + "").replaceAll(" ", ""));
                        plastik_sum=b;
                        qaytm_sum = b-tolov_summ+naqt_sum;
                        txt_qaytim_sum.setText(Decimal_formatter.getDecimalFormattedString("" + qaytm_sum));
                    } else {
                        plastik_sum=0;
                        qaytm_sum = naqt_sum-tolov_summ;
                        txt_qaytim_sum.setText(Decimal_formatter.getDecimalFormattedString("" + qaytm_sum));
                    }
                }
                catch (Exception e){
                    SplashActivity.XATOLIK_YOZISH(e, getContext());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_dialog_tolov_close.setOnClickListener(v->{
            dismiss();
        });
    }
    /**
     * Background task that writes the payment. It reads the outer dialog's fields when it runs, so
     * they hold the values from the moment pay was pressed.
     */
    private class Tolov_insert extends AsyncTask<String, String, String>{

        ProgressDialog dialog;
        Connection con;
        String errorText = "";
        Context context;

        Tolov_insert(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(context.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            }
            catch (Exception e){
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // One timestamp, day.month.year with 24-hour time, is used both as the payment time
            // and as the order's closing time.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String vaqt = simpleDateFormat.format(calendar.getTime());
            String user_id="";
            try {
                DBHelper baza = SplashActivity.Mal_ulanish(getContext());
                // The id of the closing user comes from the last row of the local user table; it
                // stays an empty string if there are no rows.
                String sql = "SELECT user_id FROM " + SplashActivity.tb_user;
                Cursor ss = baza.getData(sql);
                if(ss!=null && ss.getCount()>0){
                    ss.moveToFirst();
                    do{
                        user_id=ss.getString(0);
                    }while (ss.moveToNext());
                }
                ss.close();
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
            String ip="", db="", log="", pas="";
            try {
                DBHelper baza = SplashActivity.Mal_ulanish(getContext());
                // Server address, database name, login and password are read by column position 0
                // to 3 of the settings table, and the last row wins.
                String sql = "SELECT * FROM " + SplashActivity.tb_sozlama;
                Cursor ss = baza.getData(sql);
                if(ss!=null && ss.getCount()>0){
                    ss.moveToFirst();
                    do{
                        ip=ss.getString(0);
                        db=ss.getString(1);
                        log=ss.getString(2);
                        pas=ss.getString(3);
                    }while (ss.moveToNext());
                }
                ss.close();
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
            try {
                // A null connection gives a localized error text and the result "no" without
                // touching the server.
                con = new ConnectionClass().CONN(ip, db, log, pas);
                if(con==null){
                    errorText=context.getString(R.string.aloqani_tekshir);
                    return "no";
                }
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, getContext());
                return "no";
            }
            String natija = "ok";
            try {
                // Every value is bound as a string and the upload flag is the literal '0'. The
                // percent columns get the raw strings read earlier. The fifth value is the total
                // minus the waiter's share, e.g. 132000 minus 5280 is 126720.
                String sql = "INSERT INTO " + SplashActivity.tb_tolovlar + " (zakaz_id, jami_summa, ofitsant_summa, ofitsant_foiz, oshxona_summa, oshxona_foiz, skidka, tolov_summa, naqd, plastik, qaytim, vaqti, yuklandi) VALUES " +
                        "(?,?,?,?,?,?,?,?,?,?,?,?,'0')";
                PreparedStatement st = con.prepareStatement(sql);
                st.setString(1, zakaz_id);
                st.setString(2, "" + jam_sum);
                st.setString(3, "" + ofitsant_sum);
                st.setString(4, af_foiz);
                st.setString(5, "" + (jam_sum - ofitsant_sum));
                st.setString(6, osh_foiz);
                st.setString(7, "" + aksiya);
                st.setString(8, "" + tolov_summ);
                st.setString(9, "" + naqt_sum);
                st.setString(10, "" + plastik_sum);
                st.setString(11, "" + qaytm_sum);
                st.setString(12, vaqt);
                st.executeUpdate();
                // Marks the order's row, found by the same order id, with state 1, the closing
                // time, the closing user and the upload flag '0'. It runs on the same connection
                // after the insert.
                String sql_up = "UPDATE "+ SplashActivity.tb_stol_holati +" SET holati = 1, time_yopilish = ?, yopgan_user_id = ?, yuklandi = '0' WHERE Id = ?";
                st = con.prepareStatement(sql_up);
                st.setString(1, vaqt);
                st.setString(2, user_id);
                st.setString(3, zakaz_id);
                st.executeUpdate();
            }
            catch (Exception e){
                SplashActivity.XATOLIK_YOZISH(e, getContext());
                natija = "no";
            }
            // The result is "no" when a statement or closing the connection fails.
            try {
                con.close();
                return natija;
            } catch (Exception e) {
                SplashActivity.XATOLIK_YOZISH(e, getContext());
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String what) {
            dialog.dismiss();
            if(what.equals("ok")){
                Toast.makeText(context, R.string.malumotlar_yuklandi, Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(context,R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
