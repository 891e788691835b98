/*
 * A dialog for editing one dish in the shared order cart: it sets the quantity, a note and a
 * service-charge flag. With a ProductNote it appends a new line to FragmenMainMenu.listkarzina.
 * Without one it edits the cart line at position. If that line already has a server id and its
 * quantity changed, it starts Update_insert, which writes the change over JDBC using connection
 * settings read from local SQLite. In both the add path and the changed-quantity edit path, the
 * cart total in FragmentKarzinka's static fields is recomputed and FragmenMainMenu.txt_jami_summa
 * is refreshed. The click handlers depend on onCreate having first loaded price, soni and
 * can_tolov.
 */
package com.ixteria.WisePosAnor.MenuMain.Buyurtmalar.Dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixteria.WisePosAnor.ConnectionClass;
import com.ixteria.WisePosAnor.Decimal_formatter;
import com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu;
import com.ixteria.WisePosAnor.MenuMain.Karzina.FragmentKarzinka;
import com.ixteria.WisePosAnor.Notes.ProductNote;
import com.ixteria.WisePosAnor.Notes.Zakaz_note;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.SplashActivity;
import com.ixteria.WisePosAnor.StolMenu.StolBand.Fragmentband;
import com.ixteria.WisePosAnor.DBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

public class DialogZakaz extends Dialog {

    ImageView btn_close, btn_plus, btn_minus;
    AppCompatEditText edt_soni;
    /**
     * Static, so each newly opened dialog replaces the field for every instance, and Update_insert
     * reads the note text from it on its background thread.
     */
    public static AppCompatEditText edt_izoh;
    CheckBox checkBox_XizSum, checkBox_Bonus;
    AppCompatTextView btn_add;
    AppCompatTextView product_name, product_price;
    ProductNote productNote;
    /**
     * Index into FragmenMainMenu.listkarzina of the line being edited; it is used only when
     * productNote is null.
     */
    int position;
    SwipeRefresh swipeRefresh;
    String user_id = "";
    String af_foiz = "";
    String osh_foiz = "";
    String fio = "";
    /**
     * Current quantity as a float, kept in step by the plus and minus buttons and the text
     * watcher; Update_insert writes it to the server as the new count.
     */
    float sanoq = 1;
    double price = 1;
    /**
     * Quantity of the cart line when the dialog opened; the add handler compares it with the typed
     * value to detect a change, and Update_insert uses it as the old count.
     */
    double soni = 1;
    double summa = 1;
    double umumsum = 1;
    /**
     * First holds the user's permission flag read from tb_user; the add handler then overwrites it
     * with the checkbox state, "1" or "0".
     */
    String can_tolov = "";

    /**
     * A null argument or a negative position leaves the field at its default: null for the
     * references, 0 for position.
     */
    public DialogZakaz(Context context, ProductNote productNote, int position,
                       SwipeRefresh swipeRefresh) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        if (productNote != null)
            this.productNote = productNote;
        if (position >= 0)
            this.position = position;
        if (swipeRefresh != null)
            this.swipeRefresh = swipeRefresh;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_zakaz);

        btn_close = findViewById(R.id.btn_dialog_close);
        btn_plus = findViewById(R.id.btn_plus);
        btn_minus = findViewById(R.id.btn_minus);
        edt_soni = findViewById(R.id.edt_soni);
        edt_izoh = findViewById(R.id.edt_izoh);
        btn_add = findViewById(R.id.btn_add);
        checkBox_XizSum = findViewById(R.id.checkBox_XizSum);
        checkBox_Bonus = findViewById(R.id.checkBox_Bonus);
        product_name = findViewById(R.id.product_name);
        product_price = findViewById(R.id.product_price);

        // Reads can_tolov from the user table; with several rows, the loop keeps the value from
        // the last one.
        try {
            DBHelper baza = SplashActivity.Mal_ulanish(getContext());
            String sql = "SELECT can_tolov FROM " + SplashActivity.tb_user;
            Cursor cursor = baza.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    can_tolov = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SplashActivity.XATOLIK_YOZISH(e, getContext());
        }

        // Users whose flag is not "1" never see the checkbox, and it is forced on, so every line
        // they save carries service flag "1".
        try {
            if (can_tolov.equals("1")) {
                checkBox_XizSum.setVisibility(View.VISIBLE);
            } else {
                checkBox_XizSum.setVisibility(View.GONE);
                checkBox_XizSum.setChecked(true);
            }

            // New-product path: the price text loses its spaces before parsing, e.g. "12 000"
            // becomes 12000.0. Commas are not converted here, unlike in the edit path.
            if (productNote != null) {
                try {
                    product_name.setText(productNote.getTaom_nomi());
                    product_price.setText(Decimal_formatter.getDecimalFormattedString(productNote.getNarxi()));
                    price = Double.parseDouble(productNote.getNarxi().replaceAll(" ", "").replaceAll("\\s+", ""));
                } catch (Exception e) {
                    SplashActivity.XATOLIK_YOZISH(e, getContext());
                }
            } else {
                try {
                    // Edit path: loads quantity, service flag, name, price and note from the
                    // existing cart line.
                    if (FragmenMainMenu.listkarzina != null && position != -1) {

                        if (FragmenMainMenu.listkarzina.get(position).getSoni() != null && !FragmenMainMenu.listkarzina.get(position).getSoni().equals("")) {
                            try {
                                // Normalises number text before parsing, e.g. "1 500,5" becomes
                                // "1500.5". A parse failure is logged and soni keeps its default
                                // of 1.
                                soni = Double.parseDouble(FragmenMainMenu.listkarzina.get(position).getSoni().replace(" ", "").
                                        replaceAll(",", ".").replaceAll("\\s+", ""));
                            } catch (Exception e) {
                                SplashActivity.XATOLIK_YOZISH(e, getContext());
                            }
                        }

                        if (FragmenMainMenu.listkarzina.get(position).getUsluga().equals("1"))
                            checkBox_XizSum.setChecked(true);
                        else
                            checkBox_XizSum.setChecked(false);

                        product_name.setText(FragmenMainMenu.listkarzina.get(position).getNomi());
                        product_price.setText(FragmenMainMenu.listkarzina.get(position).getNarxi());
                        if (FragmenMainMenu.listkarzina.get(position).getNarxi() != null && !FragmenMainMenu.listkarzina.get(position).getNarxi().equals("")) {
                            try {
                                price = Double.parseDouble(FragmenMainMenu.listkarzina.get(position).getNarxi().replace(" ", "")
                                        .replaceAll(",", ".").replaceAll("\\s+", ""));
                            } catch (Exception e) {
                                SplashActivity.XATOLIK_YOZISH(e, getContext());
                            }
                        }
                        edt_soni.setText(FragmenMainMenu.listkarzina.get(position).getSoni());

                        // Apostrophes are shown as backticks, the same substitution applied when
                        // the note is saved.
                        edt_izoh.setText(FragmenMainMenu.listkarzina.get(position).getIzox().replaceAll("\'", "`"));

                        if (FragmenMainMenu.listkarzina.get(position).getNarxi() != null && !FragmenMainMenu.listkarzina.get(position).getNarxi().equals("")) {

                            try {
                                summa = Double.parseDouble(FragmenMainMenu.listkarzina.get(position).getNarxi().replace(" ", "")
                                        .replaceAll(",", ".").replaceAll("\\s+", ""));
                            } catch (Exception e) {
                                SplashActivity.XATOLIK_YOZISH(e, getContext());
                            }
                        }

                        // Line total for display, e.g. price "12 000" and quantity "2" give
                        // 24000.0.
                        umumsum = summa * soni;

                        product_price.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(umumsum)));
                    }
                } catch (Exception e) {
                    SplashActivity.XATOLIK_YOZISH(e, getContext());
                }
            }

            // Puts the cursor after the existing text so the user can keep typing at the end.
            edt_soni.setSelection(Objects.requireNonNull(edt_soni.getText()).length());

            // Plus button. An empty field becomes 1; otherwise the typed value is incremented. The
            // local soni shadows the field, so the original quantity is not touched.
            btn_plus.setOnClickListener(view -> {
                try {
                    float soni;
                    if (edt_soni.getText().toString().equals("")) {
                        soni = 1;
                    } else {
                        soni = Float.parseFloat(edt_soni.getText().toString().replace(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
                        soni++;
                    }

                    // Stock check applies only when the product has bez_qoldiq "0". For example,
                    // with qoldiq 3, pressing plus on 3 gives 4, which is rejected with a toast
                    // and leaves the field unchanged.
                    if (productNote != null && productNote.getBez_qoldiq().equals("0")
                            && soni > productNote.getQoldiq()) {
                        Toast.makeText(getContext(), "Таом сони қолдиқдан кўп киритилмоқда!", Toast.LENGTH_SHORT).show();
                    } else {
                        sanoq = soni;

                        product_price.setText(Decimal_formatter.getDecimalFormattedString("" + (soni * price)));
                        // Formats the float as text, e.g. "4.0". This setText fires the text
                        // watcher, which replaces the price label with a rounded total.
                        edt_soni.setText(String.format("%s", soni));
                        edt_soni.setSelection(edt_soni.getText().length());
                    }
                } catch (Exception e) {
                    SplashActivity.XATOLIK_YOZISH(e, getContext());
                }
            });
            // Minus button. It decrements only while sanoq is at least 1, so 1 goes to 0 but 0.5
            // stays at 0.5. Below that it just redraws the price and field for the current sanoq.
            btn_minus.setOnClickListener(view -> {
                try {
                    if (sanoq >= 1) {
                        sanoq = Float.parseFloat(edt_soni.getText().toString().replaceAll(" ", "")
                                .replaceAll(",", "."));
                        sanoq--;
                    }
                    product_price.setText(Decimal_formatter.getDecimalFormattedString("" + (sanoq * price)));
                    edt_soni.setText("" + sanoq);
                    edt_soni.setSelection(edt_soni.getText().length());
                } catch (Exception e) {
                    SplashActivity.XATOLIK_YOZISH(e, getContext());
                }
            });

            edt_soni.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        String txt = charSequence.toString();
                        if (!txt.equals("")) {
                            // Parses the raw text without replacing commas, so "1,5" throws. The
                            // error is logged and neither sanoq nor the price label changes.
                            float b = Float.parseFloat("" + charSequence);

                            // Over-stock input is replaced by the stock value. That setText
                            // re-enters this watcher with a valid number, and the return skips the
                            // price update for the rejected text.
                            if (productNote != null && productNote.getBez_qoldiq().equals("0")
                                    && b > productNote.getQoldiq()) {
                                Toast.makeText(getContext(), "Таом сони қолдиқдан кўп киритилмоқда!",
                                        Toast.LENGTH_SHORT).show();
                                edt_soni.setText(String.format("%s", productNote.getQoldiq()));
                                return;
                            } else {
                                sanoq = b;
                            }
                        }

                        // With a zero unit price the label is left alone. Otherwise the total is
                        // rounded to a whole number, e.g. 2.5 × 1000 gives "2500".
                        if (price != 0) {
                            if (edt_soni.getText().toString().equals("")) {
                                product_price.setText(Decimal_formatter.getDecimalFormattedString("0"));
                            } else {
                                product_price.setText(Decimal_formatter.getDecimalFormattedString(""
                                        + Math.round(sanoq * price)));
                            }
                        }
                    } catch (Exception e) {
                        SplashActivity.XATOLIK_YOZISH(e, getContext());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Rewrites "." as "0." and "00" as "0". The setText re-enters the watcher, but
                    // the new text no longer matches either case, so it does not loop.
                    if (edt_soni.getText().toString().equals(".")) {
                        edt_soni.setText("0.");
                        edt_soni.setSelection(edt_soni.length());
                    } else if (edt_soni.getText().toString().equals("00")) {
                        edt_soni.setText("0");
                        edt_soni.setSelection(edt_soni.length());
                    }

                }
            });

            btn_close.setOnClickListener(v -> {
                dismiss();
            });

            // Save button. It saves only when the quantity is neither empty nor "0"; otherwise
            // nothing happens and the dialog stays open.
            btn_add.setOnClickListener(v -> {
                try {
                    if (checkBox_XizSum.isChecked()) {
                        can_tolov = "1";
                    } else {
                        can_tolov = "0";
                    }

                    if (!edt_soni.getText().toString().equals("")
                            && !edt_soni.getText().toString().equals("0")) {

                        try {
                            DBHelper baza = SplashActivity.Mal_ulanish(getContext());
                            // Reloads the user id, percentage, second percentage and full name
                            // from tb_user, keeping the last row's values. These go into the new
                            // cart line or the server update.
                            String sql = "SELECT user_id, of_foiz, osh_foiz, fio FROM "
                                    + SplashActivity.tb_user;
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

                        Calendar calendar = Calendar.getInstance();
                        // Timestamp for the order line and for the server records, in day-first
                        // format, e.g. "05.03.2024 14:07:09".
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                        String vaqt = dateFormat.format(calendar.getTime());
                        // Takes the price label text as displayed, possibly already digit-grouped
                        // by Decimal_formatter; it is passed to Update_insert as strings[2].
                        String pric = product_price.getText().toString();
                        String son = edt_soni.getText().toString();
                        SharedPreferences sharedPreferences = getContext()
                                .getSharedPreferences("setting_data", Context.MODE_PRIVATE);
                        // Table id saved in the "setting_data" preferences, or "" if none is
                        // stored.
                        String stol_id = sharedPreferences.getString("stol_id", "");

                        // Edit path only: no ProductNote and a non-empty cart. position must be a
                        // valid index, or get throws and the outer handler logs the error.
                        if (FragmenMainMenu.listkarzina != null && FragmenMainMenu.listkarzina.size() > 0 && productNote == null) {
                            // An empty id means the line has not been stored on the server yet, so
                            // only the local cart entry is updated and no network task runs.
                            if (FragmenMainMenu.listkarzina.get(position).getId().equals("")) {
                                FragmenMainMenu.listkarzina.get(position)
                                        .setSoni(edt_soni.getText().toString().trim());
                                FragmenMainMenu.listkarzina.get(position)
                                        .setUsluga(can_tolov);
                                // Apostrophes become backticks, and @, ~ and ^ become spaces.
                                // Keeping ~ out matters because Update_insert joins fields with ~
                                // when building malumot.
                                FragmenMainMenu.listkarzina.get(position)
                                        .setIzox(edt_izoh.getText().toString().replace("\'", "`")
                                                .replaceAll("@", " ").replaceAll("~", " ")
                                                .replaceAll("\\^", " ").trim());
                                if (swipeRefresh != null)
                                    swipeRefresh.refresh(true);
                                dismiss();
                            } else {
                                // Commas are turned into dots before parsing; other characters
                                // make the parse throw, and the error is logged.
                                float yangi_son = Float.parseFloat(edt_soni.getText().toString()
                                        .replaceAll(",", "."));

                                // Nothing happens when the quantity is unchanged; the dialog stays
                                // open, and note or checkbox edits are not saved in this branch.
                                if (soni < yangi_son || soni > yangi_son) {
                                    try {
                                        if (productNote == null) {
                                            Update_insert update_insert = new Update_insert(getContext(), yangi_son);
                                            // Starts the task; on the thread pool it can run
                                            // alongside other AsyncTasks. The argument order must
                                            // match how doInBackground reads strings[0] to
                                            // strings[5].
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                update_insert.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                        user_id, stol_id, pric, son, vaqt, af_foiz);
                                            } else {
                                                update_insert.execute(user_id, stol_id, pric, son, vaqt, af_foiz);
                                            }
                                        }
                                        // The local cart line is updated right away, without
                                        // waiting for the server result. Update_insert still finds
                                        // the line by position and id, and neither is changed
                                        // here.
                                        if (swipeRefresh != null)
                                            swipeRefresh.refresh(true);
                                        FragmenMainMenu.listkarzina.get(position)
                                                .setSoni(edt_soni.getText().toString().trim());
                                        FragmenMainMenu.listkarzina.get(position)
                                                .setUsluga(can_tolov);
                                        FragmenMainMenu.listkarzina.get(position)
                                                .setIzox(edt_izoh.getText().toString().replaceAll("'", "`")
                                                        .replaceAll("@", " ").replaceAll("~", " ")
                                                        .replaceAll("\\^", " ").trim());

                                        // Recomputes the cart total as the sum of price × quantity
                                        // over all lines. For example, lines "12 000" × "2" and "5
                                        // 000" × "1,5" give 31500.0.
                                        FragmentKarzinka.taom_sum = 0;
                                        for (int i = 0; i < FragmenMainMenu.listkarzina.size(); i++) {
                                            FragmentKarzinka.jsum = Float.parseFloat(FragmenMainMenu.listkarzina.get(i).getNarxi()
                                                    .replaceAll(" ", "").replaceAll(",", ".").
                                                            replaceAll("\\s+", ""));
                                            FragmentKarzinka.json = Float.parseFloat(FragmenMainMenu.listkarzina.get(i).getSoni()
                                                    .replaceAll(" ", "").replaceAll(",", ".").
                                                            replaceAll("\\s+", ""));

                                            FragmentKarzinka.taom_sum += FragmentKarzinka.jsum * FragmentKarzinka.json;
                                        }
                                        FragmenMainMenu.txt_jami_summa.setText(Decimal_formatter
                                                .getDecimalFormattedString("" + FragmentKarzinka.taom_sum));
                                        dismiss();
                                    } catch (Exception e) {
                                        SplashActivity.XATOLIK_YOZISH(e, getContext());
                                    }
                                }
                            }
                        }

                        if (productNote != null) {
                            // Appends a new line with an empty id, so a later edit takes the
                            // local-only branch. It requires listkarzina non-null and
                            // Fragmentband.stol_malumot non-empty; otherwise the exception is
                            // logged by the outer handler and the dialog stays open.
                            FragmenMainMenu.listkarzina.add(new Zakaz_note(
                                    "",
                                    Fragmentband.stol_malumot.get(0).getZakaz_id(),
                                    productNote.getTaom_id(),
                                    son,
                                    "" + Decimal_formatter.getDecimalFormattedString(productNote.getNarxi()),
                                    vaqt,
                                    productNote.getTaom_nomi(),
                                    user_id,
                                    af_foiz,
                                    fio,
                                    edt_izoh.getText().toString().replaceAll("@", " ")
                                            .replaceAll("~", " ").replaceAll("\\^", " "),
                                    can_tolov));

                            // Same total recomputation as the edit path, now including the new
                            // line.
                            FragmentKarzinka.taom_sum = 0;
                            for (int i = 0; i < FragmenMainMenu.listkarzina.size(); i++) {
                                FragmentKarzinka.jsum = Float.parseFloat(FragmenMainMenu.listkarzina.get(i).getNarxi()
                                        .replaceAll(" ", "").replaceAll(",", ".").
                                                replaceAll("\\s+", ""));
                                FragmentKarzinka.json = Float.parseFloat(FragmenMainMenu.listkarzina.get(i).getSoni()
                                        .replaceAll(" ", "").replaceAll(",", ".").
                                                replaceAll("\\s+", ""));

                                FragmentKarzinka.taom_sum += FragmentKarzinka.jsum * FragmentKarzinka.json;
                            }
                            FragmenMainMenu.txt_jami_summa.setText(Decimal_formatter
                                    .getDecimalFormattedString("" + FragmentKarzinka.taom_sum));

                            // Sets the shared FragmenMainMenu.bayroq flag after every successful
                            // add.
                            FragmenMainMenu.bayroq = true;

                            dismiss();
                        }
                    }
                } catch (Exception e) {
                    SplashActivity.XATOLIK_YOZISH(e, getContext());
                }
            });

        } catch (Exception e) {
            SplashActivity.XATOLIK_YOZISH(e, getContext());
        }
    }

    /**
     * Callback the owner supplies to be told, with true, that a cart line was changed and the list
     * should refresh.
     */
    public interface SwipeRefresh {
        void refresh(boolean isRefresh);
    }

    /**
     * Runs the server-side update for a changed cart line. The progress dialog opens on the UI
     * thread, doInBackground does the JDBC work, and onPostExecute reports "ok" or "no".
     */
    private class Update_insert extends AsyncTask<String, String, String> {

        Context context;
        Connection con;
        ProgressDialog dialog;
        /**
         * yangi_son is the new quantity; jonatma_son is the absolute difference from the original
         * quantity soni.
         */
        double yangi_son, jonatma_son;
        String user_id = "", stol_id = "", price = "", son = "", vaqt = "",
                z = "", foiz = "";


        Update_insert(Context context, double yangi_son) {
            this.context = context;
            this.yangi_son = yangi_son;
        }

        /**
         * A non-cancelable progress dialog blocks further input until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            try {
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

        /**
         * Arguments arrive in the order given by the caller: user id, table id, price text,
         * quantity text, timestamp, percentage.
         */
        @Override
        protected String doInBackground(String... strings) {
            user_id = strings[0];
            stol_id = strings[1];
            price = strings[2];
            son = strings[3];
            vaqt = strings[4];
            foiz = strings[5];

            boolean qoshildi = false;

            // Works out the size and direction of the change. For example, soni 5 and yangi_son 3
            // give jonatma_son 2 with qoshildi false; soni 2 and yangi_son 4 give 2 with qoshildi
            // true. An equal value counts as added.
            if (soni > yangi_son) {
                jonatma_son = soni - yangi_son;
            } else {
                qoshildi = true;
                jonatma_son = yangi_son - soni;
            }

            // Server address, database, login and password come from the first four columns of
            // tb_sozlama, taking the last row. If there are no rows they stay empty.
            String ip = "", db = "", log = "", pas = "";
            try {
                DBHelper baza = SplashActivity.Mal_ulanish(DialogZakaz.this.getContext());
                String sql = "SELECT * FROM " + SplashActivity.tb_sozlama + "";
                Cursor cursor = baza.getData(sql);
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
                SplashActivity.XATOLIK_YOZISH(e, DialogZakaz.this.getContext());
            }
            // Any failure while connecting ends the task with "no" before any statement runs.
            try {
                ConnectionClass connectionClass = new ConnectionClass();
                con = connectionClass.CONN(ip, db, log, pas);
                if (con == null) {
                    z = context.getString(R.string.aloqani_tekshir);
                    con.close();
                    return "no";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
            try {
                // Writes the new count and note to the order row whose Id matches the cart line.
                // The count is sanoq as float text, e.g. "3.0", and foiz takes the service flag.
                String sql = "UPDATE " + SplashActivity.tb_zakaz
                        + " SET soni = ?, izox = ?, foiz = ? WHERE Id = ?";
                PreparedStatement st = con.prepareStatement(sql);
                st.setString(1, String.valueOf(sanoq));
                st.setString(2, edt_izoh.getText().toString().replaceAll("\'", "`").replaceAll("@", " ")
                        .replaceAll("~", " ").replaceAll("\\^", " "));
                st.setString(3, can_tolov);
                st.setString(4, String.valueOf(FragmenMainMenu.listkarzina.get(position).getId()));
                st.executeUpdate();

                // Records the old count soni and the new count sanoq for this line in tb_otmenlar,
                // with yuklandi set to '0'.
                sql = "INSERT INTO " + SplashActivity.tb_otmenlar + " (zakaz_id, buyurtma_id, "
                        + "taom_id, eski_soni, yangi_soni, vaqti, yuklandi, user_id, izox) "
                        + "VALUES (?,?,?,?,?,?,'0',?,?)";
                st = con.prepareStatement(sql);
                st.setString(1, String.valueOf(Fragmentband.stol_malumot.get(0).getZakaz_id()));
                st.setString(2, String.valueOf(FragmenMainMenu.listkarzina.get(position).getId()));
                st.setString(3, String.valueOf(FragmenMainMenu.listkarzina.get(position).getTaom_id()));
                st.setString(4, String.valueOf(soni));
                st.setString(5, String.valueOf(sanoq));
                st.setString(6, vaqt);
                st.setString(7, user_id);
                st.setString(8, edt_izoh.getText().toString().replaceAll("\'", "`")
                        .replaceAll("@", " ")
                        .replaceAll("~", " ").replaceAll("\\^", " "));
                st.executeUpdate();

                Calendar calendar = Calendar.getInstance();
                // This timestamp uses year-first format, unlike vaqt; it goes only into the
                // tb_taom_qoldiq note.
                SimpleDateFormat dateFormat15 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String vaqti = dateFormat15.format(calendar.getTime());

                // Updates the tb_taom_qoldiq row keyed by the cart line's id. Its izox stores the
                // old count followed by " -> ozgartirildi " and the time.
                sql = "UPDATE " + SplashActivity.tb_taom_qoldiq
                        + " SET soni = ?, izox = ? WHERE zakaz_id = ?";
                st = con.prepareStatement(sql);
                st.setString(1, String.valueOf(yangi_son));
                st.setString(2, soni + " -> ozgartirildi " + vaqti);
                st.setString(3, String.valueOf(FragmenMainMenu.listkarzina.get(position).getId()));
                st.executeUpdate();

                // Joins 11 fields with ~, including the table info from stol_malumot, both counts
                // and the line price. Because ~ is removed from the note, the field count stays
                // fixed.
                String malumot = Fragmentband.stol_malumot.get(0).getShot_raqam()
                        + "~" + Fragmentband.stol_malumot.get(0).getUser_id()
                        + "~" + user_id
                        + "~" + Fragmentband.stol_malumot.get(0).getStol_id()
                        + "~" + Fragmentband.stol_malumot.get(0).getVaqti()
                        + "~" + vaqt
                        + "~" + FragmenMainMenu.listkarzina.get(position).getTaom_id()
                        + "~" + soni
                        + "~" + jonatma_son
                        + "~" + FragmenMainMenu.listkarzina.get(position).getNarxi()
                        + "~" + edt_izoh.getText().toString().replaceAll("\'", "`")
                        .replaceAll("@", " ").replaceAll("~", " ").replaceAll("\\^", " ").trim();

                sql = "INSERT INTO " + SplashActivity.tb_pechat + " (user_id, turi, malumot, vaqti, yuklandi) "
                        + "VALUES (?,?,?,?,'0')";
                st = con.prepareStatement(sql);
                st.setString(1, user_id);
                // Type "5" is written when the quantity went up or stayed equal, and "4" when it
                // went down.
                st.setString(2, qoshildi ? "5" : "4");
                st.setString(3, malumot);
                st.setString(4, vaqt);
                st.executeUpdate();


            } catch (Exception e) {
                // Any failed statement logs the error, closes the connection and returns "no".
                // Statements that already ran are not undone here.
                try {
                    SplashActivity.XATOLIK_YOZISH(e, DialogZakaz.this.getContext());
                    con.close();
                } catch (Exception logError) {
                    logError.printStackTrace();
                    return "no";
                }
                return "no";
            }
            // Success requires closing the connection too; an error on close still yields "no".
            try {
                con.close();
                return "ok";
            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
        }

        /**
         * Closes the progress dialog and shows a success or connection-error toast depending on
         * the result string.
         */
        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            if (s.equals("ok"))
                Toast.makeText(context, R.string.malumotlar_yuklandi, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
        }

    }
}
