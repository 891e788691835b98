/*
 * Shows the open table's cart in a list, keeps the displayed total, and sends the cart's changes
 * to a remote SQL server from background tasks. Each task reads the server address, database,
 * login and password from the local settings table and opens its own JDBC connection. The send
 * button passes unsent items to Insert, which creates the table's order row if there is none,
 * inserts the items and queues a kitchen print job. The close button builds a receipt for Pechat,
 * which queues it for printing and then starts Updata to mark the order closed before the screen
 * goes back. Tapping an item offers edit through DialogZakaz or delete, where a sent item goes
 * through Delete and an unsent one is dropped locally; all of these share the static cart list,
 * the table's data and the fields zakaz_i, chek and user_id.
 */
package com.ixteria.WisePosAnor.MenuMain.Karzina;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.ixteria.WisePosAnor.Adapters.AdapterKarzina;
import com.ixteria.WisePosAnor.ConnectionClass;
import com.ixteria.WisePosAnor.Dialogs.Dialog_Tolov;
import com.ixteria.WisePosAnor.MenuMain.Buyurtmalar.Dialog.DialogZakaz;
import com.ixteria.WisePosAnor.Notes.Zakaz_note;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.DBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.ixteria.WisePosAnor.Decimal_formatter.getDecimalFormattedString;
import static com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu.bayroq;
import static com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu.btn_jonatish;
import static com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu.btn_yopish;
import static com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu.listkarzina;
import static com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu.txt_check_nome;
import static com.ixteria.WisePosAnor.MenuMain.FragmenMainMenu.txt_jami_summa;
import static com.ixteria.WisePosAnor.SplashActivity.Mal_ulanish;
import static com.ixteria.WisePosAnor.SplashActivity.XATOLIK_YOZISH;
import static com.ixteria.WisePosAnor.SplashActivity.tb_otmenlar;
import static com.ixteria.WisePosAnor.SplashActivity.tb_pechat;
import static com.ixteria.WisePosAnor.SplashActivity.tb_sozlama;
import static com.ixteria.WisePosAnor.SplashActivity.tb_stol_holati;
import static com.ixteria.WisePosAnor.SplashActivity.tb_taom_qoldiq;
import static com.ixteria.WisePosAnor.SplashActivity.tb_user;
import static com.ixteria.WisePosAnor.SplashActivity.tb_zakaz;
import static com.ixteria.WisePosAnor.StolMenu.StolBand.Fragmentband.stol_malumot;

/**
 * The fragment is also the item-click target of its adapter and the refresh callback of the item
 * and payment dialogs, so those dialogs report back here after they change the cart.
 */
public class FragmentKarzinka extends Fragment implements AdapterKarzina.ItemClickListener, DialogZakaz.SwipeRefresh, Dialog_Tolov.SwipeRefresh {
    /**
     * Progress dialog of the close flow: Pechat creates it and it stays up while Updata runs, and
     * is dismissed in Updata, or in Pechat if printing fails.
     */
    ProgressDialog dialog;
    AdapterKarzina adapterKarzina;
    RecyclerView recycle_karzin;
    /**
     * taom_sum is the cart total, the sum of price times count per row, and jsum and json hold one
     * row's price and count while it is summed. For example, rows of 12 000 x 2 and 5 000 x 1 give
     * 29 000.
     */
    public static float jsum, json, taom_sum;
    /**
     * Both percentages arrive as strings from the local user table and are parsed into o_foiz and
     * a_foiz in onCreateView.
     */
    String osh_foiz;
    String af_foiz;
    String fio, can_taom_yulduz;
    /**
     * Permission flags, reread from the user table on every item click; "1" allows editing or
     * deleting an item that has already been sent.
     */
    String can_edit_zakaz = "", can_delete_zakaz = "";
    String user_id = "";
    /**
     * Server id of the order that Updata closes; set from the table's data when the view is made
     * and refreshed after each send.
     */
    String zakaz_i = "";
    /**
     * "1" when the last close left out the service charge, "0" otherwise; Pechat hands it to
     * Updata.
     */
    String chek = "0";
    /**
     * son and narx keep the last parsed count and price across cart rows, so a row with an empty
     * or unparsable value is priced with the value kept from the row before it.
     */
    float o_foiz = 0, a_foiz = 0, son = 0, narx = 0;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_karzina, container, false);
        recycle_karzin = view.findViewById(R.id.recycle_karzina);

        recycle_karzin.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter works on the shared cart list itself, so removals and edits made here or in
        // the dialogs appear once notifyDataSetChanged is called.
        adapterKarzina = new AdapterKarzina(getContext(), listkarzina, this);

        recycle_karzin.setAdapter(adapterKarzina);
        // An empty or "0" order id means the table has no order on the server yet; Insert tests
        // for that and creates one.
        zakaz_i = stol_malumot.get(0).getZakaz_id();
        taom_sum = 0;
        for (int sh = 0; sh < listkarzina.size(); sh++) {
            // Spaces are stripped and a comma becomes a dot so that a formatted price such as "12
            // 000,50" parses as 12000.5; the \\s+ pass also removes other whitespace such as tabs.
            jsum = Float.parseFloat(listkarzina.get(sh).getNarxi().replaceAll(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
            json = Float.parseFloat(listkarzina.get(sh).getSoni().replaceAll(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
            taom_sum += jsum * json;
        }
        // Concatenating with an empty string gives Float's text, for example "29000.0", which the
        // formatter then groups for display.
        txt_jami_summa.setText(getDecimalFormattedString(taom_sum + ""));


        // current user's settings
        try {
            // The loop keeps the values of the last row, so with several rows in the user table
            // the last one is used.
            DBHelper baza = Mal_ulanish(getContext());
            String sql = "SELECT user_id, of_foiz, osh_foiz, fio, can_taom_yulduz FROM " + tb_user;
            Cursor malumot = baza.getData(sql);
            if (malumot != null && malumot.getCount() > 0) {
                malumot.moveToFirst();
                do {
                    user_id = malumot.getString(0);
                    af_foiz = malumot.getString(1);
                    osh_foiz = malumot.getString(2);
                    fio = malumot.getString(3);
                    can_taom_yulduz = malumot.getString(4);
                } while (malumot.moveToNext());
            }
            malumot.close();
        } catch (Exception ex) {
            XATOLIK_YOZISH(ex, getContext());
        }

        // With an empty or missing percentage o_foiz stays 0, which charges no service for that
        // part.
        if (osh_foiz != null && !osh_foiz.equals("")) {
            try {
                o_foiz = Float.parseFloat(osh_foiz.replace(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex, getContext());
            }
        }

        // a_foiz is added to o_foiz when the service charge is worked out on close.
        if (af_foiz != null && !af_foiz.equals("")) {
            try {
                a_foiz = Float.parseFloat(af_foiz.replace(" ", "").replace(",", ".").replaceAll("\\s+", ""));
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex, getContext());
            }
        }
        // Only unsent items (empty Id) are collected, as "taom_id~soni~izox@" records. For
        // example, two new items give "5~2~@7~1~note@". bayroq is set only when at least one is
        // found.
        btn_jonatish.setOnClickListener(v -> {
            // The records are concatenated in cart order and end with '@', which is how the print
            // job text separates items.
            String zak = "";
            bayroq = false;
            for (int i = 0; i < listkarzina.size(); i++) {
                if (listkarzina.get(i).getId().equals("")) {
                    zak = zak + listkarzina.get(i).getTaom_id() + "~" + listkarzina.get(i).getSoni() + "~" + listkarzina.get(i).getIzox() + "@";
                    bayroq = true;
                }
            }
            if (bayroq) {

                String zak1 = zak;
                Insert start = new Insert(getContext());
                // On the thread pool the task is not queued behind other AsyncTasks; the older API
                // level has only execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    start.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zak);
                else start.execute(zak1);
                // Insert runs on its own after this, so the flag only shows whether this click
                // found unsent items, not whether they reached the server.
                bayroq = false;
            } else
                Snackbar.make(btn_jonatish, R.string.jonatilmagan_malumot_yoq, Snackbar.LENGTH_SHORT).show();
        });

        btn_yopish.setOnClickListener(v -> {
            // An empty cart cannot be closed; only a message is shown.
            if (listkarzina.size() <= 0)
                Snackbar.make(btn_yopish, R.string.stolni_yopib_bolmaydi, Snackbar.LENGTH_SHORT).show();
            else {
                // The close dialog asks whether to include the service charge through its
                // checkbox, with a back button and a save button.
                Dialog jdialog = new Dialog(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
                jdialog.setContentView(R.layout.dialog_jonatish);
                jdialog.setCancelable(true);
                jdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                jdialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
                CheckBox checkBox = jdialog.findViewById(R.id.checkBox_XizSum);
                TextView btn_jon_orqaga = jdialog.findViewById(R.id.btn_jon_orqaga);
                TextView btn_save = jdialog.findViewById(R.id.btn_save);

                jdialog.show();

                // Only users whose can_taom_yulduz is "1" may choose; for all others the box is
                // checked and hidden, so the service charge is always taken.
                if (can_taom_yulduz.equals("1")) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setChecked(true);
                    checkBox.setVisibility(View.GONE);
                }

                btn_jon_orqaga.setOnClickListener(v113 -> {
                    jdialog.dismiss();
                });

                btn_save.setOnClickListener(v114 -> {

                    // unchecked: close the table without the service charge
                    // The percentages are copied for this close only, so a later close with the
                    // box checked takes the service charge again.
                    float a_foiz = this.a_foiz, o_foiz = this.o_foiz;
                    // Reset on each save so that an earlier close without service does not carry
                    // over into this one.
                    chek = "0";
                    if (!checkBox.isChecked()) {
                        // chek "1" reaches the server as bez_usluga through Updata.
                        a_foiz = 0;
                        o_foiz = 0;
                        chek = "1";
                    }

                    float jamisum_taom = 0;
                    // This time is the closing time written into the receipt header.
                    Calendar b = Calendar.getInstance();
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat bbk = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    String time = bbk.format(b.getTime());
                    float jami_taom_hizmat = 0;
                    String row = "";
                    bayroq = false;
                    // Both totals and the unsent flag are rebuilt from the cart on every save, so
                    // earlier clicks do not accumulate.
                    for (int i = 0; i < listkarzina.size(); i++) {
                        String soni = listkarzina.get(i).getSoni();
                        String narxi = listkarzina.get(i).getNarxi();
                        String usluga = listkarzina.get(i).getUsluga();

                        // A null or empty count leaves son unchanged from the previous row.
                        if (!(soni == null || soni.equals(""))) {
                            try {
                                son = Float.parseFloat(soni.replace(" ", "").replaceAll(" ", "").replaceAll(",", "."));
                            } catch (Exception ex) {
                                XATOLIK_YOZISH(ex, getContext());
                            }
                        }

                        if (!(narxi == null || narxi.equals(""))) {
                            try {
                                narx = Float.parseFloat(narxi.replace(" ", "").replaceAll(",", "."));
                            } catch (Exception ex) {
                                XATOLIK_YOZISH(ex, getContext());
                            }
                        }


                        // Only rows whose usluga is "1" count toward the service charge, while
                        // every row counts toward the food total; Insert stores this flag in the
                        // foiz column.
                        if (usluga.equals("1")) {
                            jami_taom_hizmat += (narx * son);
                        }
                        jamisum_taom += (narx * son);

                        // An unsent row only raises the flag, while a sent row is written as
                        // "taom_id~soni~narxi~sum~0@", with the price stripped of spaces.
                        if (listkarzina.get(i).getId().equals(""))
                            bayroq = true;
                        else
                            row = row + listkarzina.get(i).getTaom_id() + "~" + listkarzina.get(i).getSoni() + "~" + listkarzina.get(i).getNarxi().replaceAll(" ", "") + "~" + (narx * son) + "~0@";
                    }

                    // The service charge is the sum of both percentages applied to the service
                    // rows. For example, 20 000 of service rows plus 10 000 of others with a_foiz
                    // 10 and o_foiz 5 gives 20 000 / 100 x 15 = 3 000, so umum_sum is 33 000 and
                    // hizmatsum 3 000.
                    float umum_sum = (jami_taom_hizmat / 100) * (a_foiz + o_foiz) + jamisum_taom;
                    float hizmatsum = umum_sum - jamisum_taom;
                    // Receipt header "opening time~closing time~check number~waiter~table~food
                    // total~service~grand total^", followed by the item records built above.
                    String maluot = stol_malumot.get(0).getVaqti() + "~" + time + "~" + stol_malumot.get(0).getShot_raqam() + "~" + stol_malumot.get(0).getUser_id() + "~" + stol_malumot.get(0).getStol_id() + "~" + jamisum_taom + "~" + hizmatsum + "~" + umum_sum + "^";

                    // Closing is allowed only when every item has been sent; Pechat then queues
                    // the receipt and starts Updata.
                    if (!bayroq) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            Pechat start = new Pechat(getContext());
                            start.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, maluot + row);
                        } else {
                            Pechat start = new Pechat(getContext());
                            start.execute(maluot + row);
                        }
                    } else
                        Snackbar.make(btn_yopish, R.string.malumotni_t_jo_xarakat_qil, Snackbar.LENGTH_SHORT).show();

                    // The dialog closes in every case, including when the close was refused.
                    jdialog.dismiss();
                });
            }
        });
        // The payment button sits in the order screen's footer, beside send and close.
        getActivity().findViewById(R.id.btn_tolovga).setOnClickListener(v -> new Dialog_Tolov(getContext(), this).show());
        return view;
    }

    @Override
    public void onResume() {
        // The cart may have been changed by dialogs or other screens while the fragment was
        // paused, so the total is rebuilt and the list redrawn.
        super.onResume();

        taom_sum = 0;
        for (int sh = 0; sh < listkarzina.size(); sh++) {
            jsum = Float.parseFloat(listkarzina.get(sh).getNarxi().replaceAll(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
            json = Float.parseFloat(listkarzina.get(sh).getSoni().replaceAll(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
            taom_sum += jsum * json;
        }
        txt_jami_summa.setText(getDecimalFormattedString(taom_sum + ""));
        adapterKarzina.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(View view, final int position) {
        // current user's permissions
        try {
            // Reading the permissions on each click means a change in the local user table applies
            // to the next tap.
            DBHelper baza = Mal_ulanish(getContext());
            String sql = "SELECT can_edit_zakaz, can_delete_zakaz FROM " + tb_user;
            Cursor malumot = baza.getData(sql);
            if (malumot != null && malumot.getCount() > 0) {
                malumot.moveToFirst();
                do {
                    can_edit_zakaz = malumot.getString(0);
                    can_delete_zakaz = malumot.getString(1);
                } while (malumot.moveToNext());
            }
            malumot.close();
        } catch (Exception ex) {
            XATOLIK_YOZISH(ex, getContext());
        }

        // The switch below relies on this order: index 0 is edit and index 1 is delete.
        String[] menu_list = {getString(R.string.ozgartirish), getString(R.string.ochirish)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("");
        builder.setItems(menu_list, (dialogInterface, i) -> {

            switch (i) {
                case 0: {
                    // An item that has not been sent yet can always be edited; DialogZakaz gets
                    // the row position and reports back through refresh.
                    if (listkarzina.get(position).getId().equals("")) {
                        DialogZakaz dialog = new DialogZakaz(getActivity(), null, position, this);
                        dialog.setCancelable(true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
                        dialog.show();
                    } else if (can_edit_zakaz.equals("1")) {
                        DialogZakaz dialog = new DialogZakaz(getActivity(), null, position, this);
                        dialog.setCancelable(true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
                        dialog.show();
                    } else {
                        Dialog dialog1 = new Dialog(getActivity());
                        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog1.setCancelable(false);
                        dialog1.setContentView(R.layout.error_dialog);
                        TextView text = dialog1.findViewById(R.id.text_dialog);
                        text.setText(R.string.mal_uchirish_un_imkonyoq);
                        Button dialogButton = dialog1.findViewById(R.id.btn_dialog);
                        dialogButton.setOnClickListener(v -> dialog1.dismiss());

                        dialog1.show();
                    }
                    // This redraw runs right after the dialog opens, before any edit; the edit
                    // itself is redrawn by the refresh callback.
                    adapterKarzina.notifyDataSetChanged();
                    break;
                }
                case 1: {
                    // An unsent item exists only in the cart, so after confirmation it is removed
                    // from the list with no server call.
                    if (listkarzina.get(position).getId().equals("")) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        alertDialogBuilder.setTitle(R.string.ochirish);
                        alertDialogBuilder.setMessage(R.string.malumotni_ochirmoqchimisz);
                        alertDialogBuilder.setIcon(R.drawable.icon_delete_item);
                        alertDialogBuilder.setPositiveButton(R.string.xa, (dialog, whichButton) -> {
                            // not yet sent: remove locally only
                            listkarzina.remove(position);
                            // The total is rebuilt from the rows left after the removal.
                            taom_sum = 0;
                            for (int sh = 0; sh < listkarzina.size(); sh++) {
                                jsum = Float.parseFloat(listkarzina.get(sh).getNarxi().replaceAll(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
                                json = Float.parseFloat(listkarzina.get(sh).getSoni().replaceAll(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
                                taom_sum += jsum * json;
                            }
                            txt_jami_summa.setText(getDecimalFormattedString(taom_sum + ""));
                            adapterKarzina.notifyDataSetChanged();
                        });

                        alertDialogBuilder.setNegativeButton(R.string.yoq, (dialog, which) -> dialog.dismiss());
                        alertDialogBuilder.show();
                    } else {
                        // Deleting a sent item needs can_delete_zakaz "1" and goes through the
                        // server.
                        if (can_delete_zakaz.equals("1")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                            alertDialogBuilder.setTitle(R.string.ochirish);
                            alertDialogBuilder.setMessage(R.string.malumotni_ochirmoqchimisz);
                            alertDialogBuilder.setIcon(R.drawable.icon_delete_item);
                            alertDialogBuilder.setPositiveButton(R.string.xa, (dialog, whichButton) -> {
                                // Delete receives the order id taken from the first cart row, the
                                // item's server Id and the position as text; the row leaves the
                                // list only after the server steps succeed.
                                String Id = listkarzina.get(position).getId();

                                Delete start = new Delete(getContext());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    start.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listkarzina.get(0).zakaz_id, Id, position + "");
                                else
                                    start.execute(listkarzina.get(0).zakaz_id, Id, position + "");
                            });

                            alertDialogBuilder.setNegativeButton(R.string.yoq, (dialog, which) -> dialog.dismiss());
                            alertDialogBuilder.show();
                        } else {
                            Dialog dialog1 = new Dialog(getActivity());
                            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog1.setCancelable(false);
                            dialog1.setContentView(R.layout.error_dialog);
                            TextView text = dialog1.findViewById(R.id.text_dialog);
                            text.setText(R.string.mal_uchirish_un_imkonyoq);
                            Button dialogButton = dialog1.findViewById(R.id.btn_dialog);
                            dialogButton.setOnClickListener(v -> dialog1.dismiss());

                            dialog1.show();
                        }
                    }
                    adapterKarzina.notifyDataSetChanged();
                    break;
                }
            }

        });

        // The list is redrawn before the menu opens.
        adapterKarzina.notifyDataSetChanged();
        builder.show();

    }

    /**
     * Removes one sent item on the server: it deletes the order row, logs a cancellation, deletes
     * the item's stock movement and queues a print job of type 4, then drops the row from the cart
     * on success. The background step reads the cart by index, so the position must still point at
     * the same item while the task runs.
     */
    private class Delete extends AsyncTask<String, String, String> {
        Connection con;
        String zakaz_id = "";
        String Id = "";
        String errorMessage = "";
        String position = "";
        String user_id = "";
        /**
         * Position parsed back from text; used both on the server side and to remove the row
         * afterwards.
         */
        int listIndex;
        String foiz = "";
        Context context;
        ProgressDialog dialog;

        Delete(Context c) {
            context = c;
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String ip = "", db = "", log = "", pas = "";
            // Arguments come in the order order id, item Id, position, matching the call in
            // onItemClick.
            zakaz_id = strings[0];
            Id = strings[1];
            position = strings[2];
            listIndex = Integer.parseInt(position);
            Calendar b = Calendar.getInstance();
            SimpleDateFormat bbk = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String time_create = bbk.format(b.getTime());


            // current user
            try {
                // user_id set here is the task's own field and is used as the canceling user in
                // the log and the print job.
                DBHelper baza = Mal_ulanish(getContext());
                String sql = "SELECT user_id, of_foiz FROM " + tb_user;
                Cursor malumot = baza.getData(sql);
                if (malumot != null && malumot.getCount() > 0) {
                    malumot.moveToFirst();
                    do {
                        user_id = malumot.getString(0);
                        foiz = malumot.getString(1);
                    } while (malumot.moveToNext());
                }
                malumot.close();
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex, getContext());
            }
            // The settings table is read by column position as address, database, login and
            // password; with no rows all four stay empty and the connection attempt decides the
            // result.
            try {
                DBHelper baza = Mal_ulanish(getContext());
                String sql = "SELECT * FROM " + tb_sozlama + "";
                Cursor malumot = baza.getData(sql);
                if (malumot != null && malumot.getCount() > 0) {
                    malumot.moveToFirst();
                    do {
                        ip = malumot.getString(0);
                        db = malumot.getString(1);
                        log = malumot.getString(2);
                        pas = malumot.getString(3);
                    } while (malumot.moveToNext());
                }
                malumot.close();
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex, getContext());
            }

            try {
                    con = new ConnectionClass().CONN(ip, db, log, pas);

                    if (con == null) {
                        errorMessage = context.getString(R.string.aloqani_tekshir);
                        con.close();
                        return "no";
                    } else {
                        ///// del in zakaz
                        String sql2 = "DELETE FROM " + tb_zakaz + " WHERE Id = ?";
                        // The item's row in the order table is keyed by its server Id.
                        PreparedStatement st2 = con.prepareStatement(sql2);
                        st2.setString(1, Id);
                        st2.executeUpdate();

                        //insert otmenlar
                        String sql = "INSERT INTO " + tb_otmenlar + " (zakaz_id, buyurtma_id, taom_id, eski_soni, yangi_soni, vaqti, yuklandi, user_id, izox) VALUES (?, ?, ?, ?, '0', ?, '0', ?, ?)";
                        PreparedStatement st1 = con.prepareStatement(sql);
                        st1.setString(1, listkarzina.get(listIndex).getZakaz_id());
                        st1.setString(2, listkarzina.get(listIndex).getId());
                        st1.setString(3, listkarzina.get(listIndex).getTaom_id());
                        st1.setString(4, listkarzina.get(listIndex).getSoni());
                        st1.setString(5, time_create);
                        st1.setString(6, user_id);
                        st1.setString(7, listkarzina.get(listIndex).getIzox());
                        st1.executeUpdate();
                        //// end otmenlar

//taom_qoldiq
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat waqti = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String vaqti = waqti.format(b.getTime());

                        // Stock movement rows store the item's Id in their zakaz_id column, as
                        // Insert writes them, so this removes only that item's movement.
                        String sql66 = "DELETE FROM " + tb_taom_qoldiq + " WHERE zakaz_id = ?";
                        PreparedStatement st66 = con.prepareStatement(sql66);
                        st66.setString(1, listkarzina.get(listIndex).getId());
                        st66.executeUpdate();
//taom_qoldiq end

                        //start pechat
                        String malumot = stol_malumot.get(0).getShot_raqam() + "~" + stol_malumot.get(0).getUser_id() + "~" + user_id + "~" + stol_malumot.get(0).getStol_id() + "~" + stol_malumot.get(0).getVaqti() + "~" + time_create + "~" + listkarzina.get(listIndex).getTaom_id() + "~" + listkarzina.get(listIndex).getSoni() + "~" + listkarzina.get(listIndex).getSoni() + "~" + listkarzina.get(listIndex).getNarxi() + "~" + listkarzina.get(listIndex).getIzox();

                        //pechat
                        String sql1 = "INSERT INTO " + tb_pechat + " (user_id, turi, malumot, vaqti, yuklandi) VALUES (?, '4', ?, ?, '0')";
                        PreparedStatement st11 = con.prepareStatement(sql1);
                        st11.setString(1, user_id);
                        st11.setString(2, malumot);
                        st11.setString(3, time_create);
                        st11.executeUpdate();

                        ///// finish pechat
                        con.close();
                        return "ok";
                    }


            } catch (Exception ex) {
                // Any failure logs the error, closes the connection and returns "no"; statements
                // already run before the failure are not undone.
                XATOLIK_YOZISH(ex, getContext());
                try {
                    con.close();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                return "no";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the shared list and the total view can be changed here.
            dialog.dismiss();
            if (result.equals("ok")) {
                // The row is removed only now, after the server steps succeeded, and the total is
                // rebuilt without it.
                listkarzina.remove(listIndex);
                taom_sum = 0;
                for (int sh = 0; sh < listkarzina.size(); sh++) {
                    jsum = Float.parseFloat(listkarzina.get(sh).getNarxi().replaceAll(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
                    json = Float.parseFloat(listkarzina.get(sh).getSoni().replaceAll(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
                    taom_sum += jsum * json;
                }
                txt_jami_summa.setText(getDecimalFormattedString(taom_sum + ""));

                adapterKarzina.notifyDataSetChanged();
                adapterKarzina.notifyDataSetChanged();
                Toast.makeText(context, com.ixteria.WisePosAnor.R.string.malumot_ochirildi, Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(context, com.ixteria.WisePosAnor.R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the unsent cart items: it opens an order row with the business day's next check number
     * when the table has none, inserts each unsent item with a stock movement, then queues one
     * print job listing them. Server ids are written back onto the table's data and the cart rows,
     * which later sends, closes and deletes depend on.
     */
    private class Insert extends AsyncTask<String, String, String> {
        Connection con;
        /**
         * Next check number: the business day's highest number plus one.
         */
        long sht_raqam;
        String errorMessage = "";
        String text = "";
        String malumot = "";
        String Shot_raqam = "";
        /**
         * The query that finds the business day's highest check number, chosen from the current
         * hour.
         */
        String sorov;
        Context context;
        ProgressDialog dialog;

        Insert(Context c) {
            context = c;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(context.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String ip = "", db = "", log = "", pas = "";
            // The '@'-separated item records built by the send button, appended to the print job
            // at the end.
            text = strings[0];
            Calendar b = Calendar.getInstance();
            SimpleDateFormat bbk = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String time_create = bbk.format(b.getTime());

            // Today's date and the current hour pick the business day; yesterday and tomorrow come
            // from getCalculatedDate.
            Calendar nowCalendar = Calendar.getInstance();
            SimpleDateFormat spf = new SimpleDateFormat("dd.MM.yyyy");
            String bugngi_kun = spf.format(nowCalendar.getTime());

            Calendar nowCalendar2 = Calendar.getInstance();
            SimpleDateFormat spf2 = new SimpleDateFormat("HH");
            String soats = spf2.format(nowCalendar2.getTime());

            // Hour of day from 0 to 23, from the "HH" format.
            int soat = Integer.parseInt(soats);
            String eski_kun = getCalculatedDate("dd.MM.yyyy", -1);
            String yangi_kun = getCalculatedDate("dd.MM.yyyy ", 1);

            // The date strings are parsed back to dates so the branches below can compare them.
            Date b_kun = null, e_kun = null, y_kun = null;
            try {
                b_kun = spf.parse(bugngi_kun);
                e_kun = spf.parse(eski_kun);
                y_kun = spf.parse(yangi_kun);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }


            // the business day runs from 06:00 to 06:00 of the next day
            String sorovv;
            // Before 06:00 the business day began yesterday at 06:00, so the search covers
            // yesterday from 06:00 to 23:59:59 and today from midnight to 06:00. For example, at
            // 03:00 an order opened yesterday at 21:00 still counts.
            if (b_kun.after(e_kun) && soat >= 0 && soat < 6) {
                sorovv = "SELECT COALESCE(MAX(shot_nomer), 0) FROM " + tb_stol_holati + " AS hol WHERE ((hol.time_create < '" + bugngi_kun + " 06:00:00' AND hol.time_create >'" + bugngi_kun + " 00:00:00') OR (hol.time_create> '" + eski_kun + " 06:00:00' AND hol.time_create <'" + eski_kun + " 23:59:59'))";
            } else if (soat >= 0 && soat < 6) {
                sorovv = "SELECT COALESCE(MAX(shot_nomer), 0) FROM " + tb_stol_holati + " AS hol WHERE  hol.time_create < '" + bugngi_kun + " 06:00:00' AND hol.time_create > '" + eski_kun + " 06:00:00'";
            } else {
                // From 06:00 on, the business day runs from today 06:00 to tomorrow 06:00, split
                // here into today's evening window and tomorrow's early-hours window.
                if (b_kun.before(y_kun)) {
                    sorovv = "SELECT COALESCE(MAX(shot_nomer), 0) FROM " + tb_stol_holati + " AS hol WHERE  (( time_create > '" + bugngi_kun + " 06:00:00' AND time_create <'" + bugngi_kun + " 23:59:59') OR (time_create >'" + yangi_kun + " 00:00:00' AND time_create <'" + yangi_kun + " 06:00:00'))";
                } else {
                    sorovv = "SELECT COALESCE(MAX(shot_nomer), 0) FROM " + tb_stol_holati + " AS hol WHERE hol.time_create < '" + yangi_kun + " 06:00:00' AND hol.time_create > '" + bugngi_kun + " 06:00:00'";
                }
            }
            sorov = sorovv;


            try {
                DBHelper baza = Mal_ulanish(getContext());
                String sql = "SELECT * FROM " + tb_sozlama + "";
                Cursor malumot = baza.getData(sql);
                if (malumot != null && malumot.getCount() > 0) {
                    malumot.moveToFirst();
                    do {
                        ip = malumot.getString(0);
                        db = malumot.getString(1);
                        log = malumot.getString(2);
                        pas = malumot.getString(3);

                    } while (malumot.moveToNext());
                }
                malumot.close();
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex, getContext());
            }
            try {
                // One connection serves the order, item, stock and print inserts below and is
                // closed at the end.
                con = new ConnectionClass().CONN(ip, db, log, pas);
                if (con == null) {
                    errorMessage = context.getString(R.string.aloqani_tekshir);
                    con.close();
                    return "no";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return "no";
            }
            String natija = "ok";
            try {
                // No order yet when the id is "0" or empty. COALESCE returns 0 when the business
                // day has no check, so the first check gets number 1; a maximum of 41 gives 42.
                if (stol_malumot.get(0).getZakaz_id().equals("0") || stol_malumot.get(0).getZakaz_id().equals("")) {
                    String sql36 = sorov;
                    Statement st36 = con.createStatement();
                    ResultSet rs36 = st36.executeQuery(sql36);
                    while (rs36.next()) {
                        Shot_raqam = rs36.getString(1).trim();
                    }
                    // An empty result is treated as 0 so the parse below gets a number.
                    if (Shot_raqam.equals("") || Shot_raqam.equals("0"))
                        Shot_raqam = "0";

                    sht_raqam = Long.parseLong(Shot_raqam);
                    sht_raqam++;
                    // The OUTPUT clause returns the new row's ID as a result set, which is why
                    // executeQuery is used; the new order starts in state '0'.
                    String sql = "INSERT INTO " + tb_stol_holati + " (stol_id, user_id, time_create, holati, shot_nomer) output INSERTED.ID VALUES (?, ?, ?, '0', ?)";
                    PreparedStatement st1 = con.prepareStatement(sql);
                    st1.setString(1, stol_malumot.get(0).getStol_id());
                    st1.setString(2, user_id);
                    st1.setString(3, time_create);
                    st1.setString(4, String.valueOf(sht_raqam));
                    ResultSet rs = st1.executeQuery();
                    if (rs != null) {
                        rs.next();
                        int HolatId = (int) rs.getObject("ID");
                        // The new order id, check number, opening time and waiter are stored back
                        // on the table. This lets the item inserts below, and later prints and a
                        // close, refer to this order.
                        stol_malumot.get(0).setZakaz_id(HolatId + "");
                        stol_malumot.get(0).setShot_raqam("" + sht_raqam);
                        stol_malumot.get(0).setVaqti(time_create);
                        stol_malumot.get(0).setUser_id(user_id);
                    }
                }

                // Only rows without a server Id are inserted, each under the order id just stored
                // on the table.
                for (int i = 0; i < listkarzina.size(); i++) {
                    Zakaz_note t = listkarzina.get(i);
                    if (t.getId().equals("")) {
                        // vstavka
                        String sql = "INSERT INTO " + tb_zakaz + " (zakaz_id, user_id, taom_id, soni, narxi, vaqti, izox, foiz) output INSERTED.ID VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

                        PreparedStatement st1 = con.prepareStatement(sql);
                        st1.setString(1, stol_malumot.get(0).getZakaz_id());
                        st1.setString(2, t.getUser_id());
                        st1.setString(3, t.getTaom_id());
                        st1.setString(4, t.getSoni());
                        st1.setString(5, t.getNarxi().replaceAll(" ", ""));
                        st1.setString(6, t.getVaqti());
                        st1.setString(7, listkarzina.get(i).getIzox());
                        st1.setString(8, listkarzina.get(i).getUsluga());
                        ResultSet rs = st1.executeQuery();
                        if (rs != null) {
                            rs.next();
                            int HolatId = (int) rs.getObject("ID");
                            // Setting the server Id marks the item as sent. Later sends skip it,
                            // and the close flow no longer treats it as pending. The order id is
                            // what a later change or delete logs for it.
                            listkarzina.get(i).setId(HolatId + "");
                            listkarzina.get(i).setZakaz_id(stol_malumot.get(0).getZakaz_id());
                        }

                        ///// insert in taom_qoldiq
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat waqti = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The stock movement time uses a year-first format, unlike the day-first
                        // times stored elsewhere.
                        final String vaqti = waqti.format(nowCalendar.getTime());

                        // Stock movement of type '2' for the item, keyed by the item's new Id in
                        // the zakaz_id column; Delete removes it by that key.
                        String sql1 = "INSERT INTO " + tb_taom_qoldiq + " (turi, doc_id, zakaz_id, tovar_id, soni, vaqti, izox) VALUES ('2', '0', ?, ?, ?, ?, '')";
                        PreparedStatement st12 = con.prepareStatement(sql1);
                        st12.setString(1, listkarzina.get(i).getId());
                        st12.setString(2, t.getTaom_id());
                        st12.setString(3, t.getSoni());
                        st12.setString(4, vaqti);
                        st12.executeUpdate();
                        /////// end insert taom_qoldiq

                    }
                }

                //start pechat

                malumot = stol_malumot.get(0).getShot_raqam() + "~" + user_id + "~" + stol_malumot.get(0).getStol_id() + "~" + time_create + "^";
                //pechat
                String sql1 = "INSERT INTO " + tb_pechat + " (user_id, turi, malumot, vaqti, yuklandi) VALUES (?, '2', ?, ?, '0')";
                PreparedStatement st1 = con.prepareStatement(sql1);
                st1.setString(1, user_id);
                st1.setString(2, malumot + text);
                st1.setString(3, time_create);
                st1.executeUpdate();

                ///// finish pechat

            } catch (Exception ex) {
                // A failure after some rows are written is logged and the result is "no". Rows
                // already inserted stay, and their items keep their new Id.
                natija = "no";
                // If the error logging itself fails the task returns at once without closing the
                // connection.
                try {
                    XATOLIK_YOZISH(ex, getContext());
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    return "no";
                }
            }
            // The connection is closed on both success and failure; a failed close turns the
            // result into "no".
            try {
                con.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return "no";
            }
            return natija;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // zakaz_i is refreshed, also after a failure part way, so that a later close updates
            // the order created by this send.
            zakaz_i = stol_malumot.get(0).getZakaz_id();
            // The header shows the check number with the time of the first cart row, or the
            // new-table label when the cart or table data is empty.
            if (result.equals("ok")) {
                if (listkarzina.size() > 0 && stol_malumot.size() > 0) {
                    txt_check_nome.setText(getString(R.string.chek) + stol_malumot.get(0).getShot_raqam() + "  " + getString(R.string.vaqt)  + listkarzina.get(0).getVaqti());
                } else
                    txt_check_nome.setText(getString(R.string.yangi_stol));

                adapterKarzina.notifyDataSetChanged();
                Toast.makeText(context, com.ixteria.WisePosAnor.R.string.malumotlar_yuklandi, Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(context, com.ixteria.WisePosAnor.R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues the close receipt as a print job of type '3' and, on success, starts Updata to mark
     * the order closed.
     */
    private class Pechat extends AsyncTask<String, String, String> {
        Connection con;
        String errorMessage = "";
        String malumot = "";
        Context context;

        Pechat(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            try {
                // the fragment's dialog stays open until Updata finishes
                dialog = new ProgressDialog(context);
                dialog.setTitle("");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(context.getString(R.string.malumot_yuklanmoqda));
                dialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            String ip = "", db = "", log = "", pas = "";
            // The receipt text built by the close dialog: header, '^', then the sent item records.
            malumot = strings[0];
            Calendar b = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat bbk = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String time1 = bbk.format(b.getTime());


            try {
                DBHelper baza = Mal_ulanish(getContext());
                String sql = "SELECT * FROM " + tb_sozlama + "";
                Cursor malumot = baza.getData(sql);
                if (malumot != null && malumot.getCount() > 0) {
                    malumot.moveToFirst();
                    do {
                        ip = malumot.getString(0);
                        db = malumot.getString(1);
                        log = malumot.getString(2);
                        pas = malumot.getString(3);

                    } while (malumot.moveToNext());
                }
                malumot.close();
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex, getContext());
            }
            try {
                con = new ConnectionClass().CONN(ip, db, log, pas);
                if (con == null) {
                    errorMessage = context.getString(R.string.aloqani_tekshir);
                    con.close();
                    return "no";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return "no";
            }
            String natija = "ok";
            try {
                //pechat
                String sql = "INSERT INTO " + tb_pechat + " (user_id, turi, malumot, vaqti, yuklandi) VALUES (?, '3', ?, ?, '0')";
                PreparedStatement st1 = con.prepareStatement(sql);
                // The fragment's user_id, loaded from the user table when the view was made.
                st1.setString(1, user_id);
                st1.setString(2, malumot);
                st1.setString(3, time1);
                st1.executeUpdate();
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex, getContext());
                natija = "no";
            }
            try {
                con.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return "no";
            }
            return natija;
        }

        @Override
        protected void onPostExecute(String result) {
            // The order is closed only after the receipt is queued; the progress dialog stays up
            // for Updata and is dismissed here only on failure.
            if (result.equals("ok")) {

                // chek is read at this moment, so the choice made in the close dialog that started
                // this print is the one sent.
                Updata start = new Updata(getContext(), chek);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    start.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    start.execute();

                Toast.makeText(context, com.ixteria.WisePosAnor.R.string.chek_chiqdi, Toast.LENGTH_SHORT).show();
            } else {
                dialog.dismiss();
                Toast.makeText(context, com.ixteria.WisePosAnor.R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Marks the table's order closed on the server and then leaves the screen.
     */
    private class Updata extends AsyncTask<String, String, String> {
        Connection con;
        String errorMessage = "";
        String malumot = "";
        String chek = "";
        Context context;

        /**
         * The service choice is fixed when the task is made, since this field hides the fragment's
         * own chek.
         */
        Updata(Context c, String s) {
            context = c;
            chek = s;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            String ip = "", db = "", log = "", pas = "";

            Calendar b = Calendar.getInstance();
            SimpleDateFormat bbk = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String time = bbk.format(b.getTime());


            try {
                DBHelper baza = Mal_ulanish(getContext());
                String sql = "SELECT * FROM " + tb_sozlama + "";
                Cursor malumot = baza.getData(sql);
                if (malumot != null && malumot.getCount() > 0) {
                    malumot.moveToFirst();
                    do {
                        ip = malumot.getString(0);
                        db = malumot.getString(1);
                        log = malumot.getString(2);
                        pas = malumot.getString(3);

                    } while (malumot.moveToNext());
                }
                malumot.close();
            } catch (Exception ex) {
                XATOLIK_YOZISH(ex, getContext());
            }
            try {
                con = new ConnectionClass().CONN(ip, db, log, pas);
                if (con == null) {
                    errorMessage = context.getString(R.string.aloqani_tekshir);
                    con.close();
                    return "no";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return "no";
            }
            String sql = null;
            String natija = "ok";
            try {
                // State 2 closes the order, with the closing time, the closing user and the
                // no-service flag, and yuklandi '0'.
                sql = "UPDATE " + tb_stol_holati + " SET holati = 2, time_yopilish = ?, yopgan_user_id = ?, bez_usluga = ?, yuklandi = '0' WHERE Id = ?";


                PreparedStatement st = con.prepareStatement(sql);
                st.setString(1, time);
                st.setString(2, user_id);
                st.setString(3, chek);
                // zakaz_i holds the order id from onCreateView or, after a send, from Insert.
                st.setString(4, zakaz_i);
                st.executeUpdate();

            } catch (Exception ex) {
                XATOLIK_YOZISH(ex, getContext());
                natija = "no";
            }

            try {
                con.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return "no";
            }
            return natija;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {
                // On success the screen goes back to the previous one before the message is shown.
                getActivity().onBackPressed();
                Toast.makeText(context, com.ixteria.WisePosAnor.R.string.stol_vaqtinchalik_bandga_qoshildi, Toast.LENGTH_SHORT).show();


            } else
                Toast.makeText(context, com.ixteria.WisePosAnor.R.string.boglanishda_xatolik, Toast.LENGTH_SHORT).show();
            // The shared progress dialog is dismissed whatever the result.
            dialog.dismiss();
        }
    }

    @Override
    public void refresh(boolean os) {
        // Called after DialogZakaz changes an item; the list is redrawn and the total rebuilt from
        // the current rows.
        adapterKarzina.notifyDataSetChanged();
        taom_sum = 0;
        for (int sh = 0; sh < listkarzina.size(); sh++) {
            jsum = Float.parseFloat(listkarzina.get(sh).getNarxi().replaceAll(" ", "").replaceAll(",", ".").replaceAll("\\s+", ""));
            json = Float.parseFloat(listkarzina.get(sh).getSoni().replaceAll(" ", "").replaceAll(",", "."));
            taom_sum += jsum * json;
        }
        txt_jami_summa.setText(getDecimalFormattedString(taom_sum + ""));
    }

    /**
     * Dialog_Tolov calls this once the payment is sent; the screen goes back as after a close.
     */
    @Override
    public void refresh_tolov(boolean s) {
        getActivity().onBackPressed();
    }

    /**
     * Returns today shifted by the given number of days in the given format; adding to DAY_OF_YEAR
     * rolls over month and year ends, so -1 on the first day of a year gives the last day of the
     * year before.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCalculatedDate(String dateFormat, int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return s.format(new Date(cal.getTimeInMillis()));
    }


}
