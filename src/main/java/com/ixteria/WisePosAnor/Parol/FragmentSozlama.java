/*
 * Builds a settings screen with two language choices, a name label read from the local database,
 * and buttons that open the PIN editor or the info screen, close the screen, or log out.
 * loadLocale runs while the view is built. It reads "lang" from the "Sett" preferences, defaulting
 * to "uz", highlights the matching option and reapplies that language through setLocale. Picking a
 * language asks for confirmation, then applies and stores it and goes back. Logging out takes two
 * confirmations, then clears several preference files, deletes the database and starts
 * MainActivity, then SplashActivity.
 */
package com.ixteria.WisePosAnor.Parol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.ixteria.WisePosAnor.MainActivity;
import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.SplashActivity;
import com.ixteria.WisePosAnor.DBHelper;

import java.util.Locale;
import java.util.Objects;

public class FragmentSozlama extends Fragment {

    /**
     * These views are assigned in onCreateView and must exist before loadLocale runs, because it
     * sets the backgrounds of btn_uzbek and btn_rus.
     */
    LinearLayout  btn_uzbek, btn_rus;
    LinearLayout btn_parol_ozgart, btn_log_out, btn_dastur;
    CardView btn_exit_sozlama;
    TextView txt_fio;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sozlama, container, false);

        btn_parol_ozgart = view.findViewById(R.id.btn_parol_ozg);
        btn_log_out = view.findViewById(R.id.btn_log_out);
        btn_dastur = view.findViewById(R.id.btn_dastur);
        btn_exit_sozlama = view.findViewById(R.id.btn_exit_sozlama);
        btn_uzbek = view.findViewById(R.id.btn_uzbek);
        btn_rus = view.findViewById(R.id.btn_rus);
        txt_fio = view.findViewById(R.id.txt_fio);

        // This must come after the findViewById calls above, since it dereferences both language
        // buttons. Because it ends in setLocale, each time the screen opens it rewrites the stored
        // "lang" value and the resource configuration.
        loadLocale();


        // On confirm, the highlighted background moves to the Uzbek option, "uz" is applied and
        // stored, and the fragment is popped. On decline, only the dialog is dismissed and nothing
        // else changes.
        btn_uzbek.setOnClickListener(v -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setMessage(R.string.tilniozgartiz);
            dialogBuilder.setPositiveButton(R.string.xa, (dialog1, whichButton) -> {
                btn_uzbek.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_rus.setBackgroundResource(R.drawable.radio_3_smena);

                setLocale("uz");
                getActivity().onBackPressed();
            });
            dialogBuilder.setNegativeButton(R.string.yoq, (dialog1, which) -> dialog1.dismiss());
            dialogBuilder.show();
        });
        // Mirrors the Uzbek handler with the backgrounds swapped and "ru" as the language.
        btn_rus.setOnClickListener(v -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            dialogBuilder.setMessage(R.string.tilniozgartiz);
            dialogBuilder.setPositiveButton(R.string.xa, (dialog1, whichButton) -> {
                btn_uzbek.setBackgroundResource(R.drawable.radio_1_smena);
                btn_rus.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);

                setLocale("ru");
                getActivity().onBackPressed();
            });
            dialogBuilder.setNegativeButton(R.string.yoq, (dialog1, which) -> dialog1.dismiss());
            dialogBuilder.show();
        });

        btn_exit_sozlama.setOnClickListener(v->{
            getActivity().onBackPressed();
        });

        // fio stays empty if the table has no rows or the query throws, so the label then shows an
        // empty string.
        String fio = "";
        // Any exception from opening, querying or closing the cursor goes to
        // SplashActivity.XATOLIK_YOZISH with the context, and the label is still set afterwards.
        try {
            DBHelper baza = SplashActivity.Mal_ulanish(getContext());
            String sql = "SELECT fio FROM " + SplashActivity.tb_user;
            Cursor data = baza.getData(sql);
            if (data != null && data.getCount() > 0) {
                data.moveToFirst();
                // Each row overwrites fio, so the label shows the value from the last row
                // returned. With three rows, it shows the third.
                do {
                    fio = data.getString(0);
                } while (data.moveToNext());
            }
            data.close();
        }catch (Exception e){SplashActivity.XATOLIK_YOZISH(e,getContext());}
        txt_fio.setText(fio);

        // Replaces the content of R.id.framelayout with Parol_ozg and adds the step to the back
        // stack as "parol_ozgar". Parol_ozg's own onBackPressed calls then return to this screen.
        btn_parol_ozgart.setOnClickListener(v->{
            getFragmentManager().beginTransaction().replace(R.id.framelayout, new Parol_ozg())
                    .addToBackStack("parol_ozgar").commit();
        });

        // Same pattern for Fragment_info, stored on the back stack as "fr_info".
        btn_dastur.setOnClickListener(v->{
            getFragmentManager().beginTransaction().replace(R.id.framelayout, new Fragment_info())
                    .addToBackStack("fr_info").commit();
        });

        // Logout needs a Yes in this dialog and then a Yes in a second one. No in either dialog
        // only dismisses it.
        btn_log_out.setOnClickListener(view2 -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle(R.string.chiqish);
            alertDialog.setIcon(R.drawable.ic_log_out_qora);
            alertDialog.setMessage(R.string.dasturdan_chiqishni_xoxlismi);
            alertDialog.setPositiveButton(R.string.xa, (dialog, id) -> {
                AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(getContext());
                alertDialog1.setTitle(R.string.tasdiqlang);
                alertDialog1.setIcon(R.drawable.log_aut);
                alertDialog1.setMessage(R.string.dasturdam_umuman_chiqmoqchi);
                alertDialog1.setPositiveButton(R.string.xa, (dialo, g) -> {
                    try {
                        // Clears each preference file in memory and writes it to disk
                        // asynchronously through apply. "sozlama" holds the PIN written by
                        // Parol_ozg and "Sett" holds the language, so afterwards loadLocale falls
                        // back to "uz".
                        Objects.requireNonNull(getActivity()).getSharedPreferences("name", Context.MODE_PRIVATE).edit().clear().apply();
                        getActivity().getSharedPreferences("namelar", Context.MODE_PRIVATE).edit().clear().apply();
                        getActivity().getSharedPreferences("setting_data", Context.MODE_PRIVATE).edit().clear().apply();
                        getActivity().getSharedPreferences("sozlama", Context.MODE_PRIVATE).edit().clear().apply();
                        getActivity().getSharedPreferences("name", Context.MODE_PRIVATE).edit().clear().apply();
                        getActivity().getSharedPreferences("Sett", Context.MODE_PRIVATE).edit().clear().apply();

                        // The local database file is deleted, and the static SplashActivity.dbHelper
                        // reference is then set to null.
                        getActivity().deleteDatabase(SplashActivity.data_name);
                        SplashActivity.dbHelper = null;

                        // CLEAR_TOP with SINGLE_TOP removes activities above an existing
                        // MainActivity in the task instead of stacking a new copy. SplashActivity
                        // is then started on top of it.
                        Intent intent = new Intent(getContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                        Intent main_page = new Intent(getActivity(), SplashActivity.class);
                        startActivity(main_page);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                alertDialog1.setNegativeButton(R.string.yoq, (dialo, g) -> {
                    dialo.dismiss();
                });
                AlertDialog alert1 = alertDialog1.create();
                alert1.show();
                // The buttons are restyled after show(), because AlertDialog.getButton returns
                // null until the dialog has been created.
                Button nbutton1 = alert1.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton1.setBackgroundColor(Color.TRANSPARENT);
                nbutton1.setTextColor(Color.parseColor("#FF4572C5"));
                Button pbutton1 = alert1.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton1.setTextColor(Color.parseColor("#FF4572C5"));
                pbutton1.setBackgroundColor(Color.TRANSPARENT);
            });
            alertDialog.setNegativeButton(R.string.yoq, (dialog, id) -> {
                dialog.dismiss();
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setBackgroundColor(Color.TRANSPARENT);
            nbutton.setTextColor(Color.parseColor("#FF4572C5"));
            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setTextColor(Color.parseColor("#FF4572C5"));
            pbutton.setBackgroundColor(Color.TRANSPARENT);
        });

        return view;
    }
    /**
     * Sets the JVM default locale and pushes a fresh Configuration containing only that locale
     * into the context's resources, then stores lang under "lang" in "Sett". Both getContext() and
     * getActivity() are dereferenced directly, so the fragment must be attached when this runs.
     */
    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getContext().getResources().updateConfiguration(configuration, getContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("Sett", Context.MODE_PRIVATE).edit();
        editor.putString("lang", lang);
        editor.apply();
    }

    /**
     * A stored value other than "uz" or "ru" leaves both buttons with their layout backgrounds.
     * That value is still passed to setLocale and written back.
     */
    public void loadLocale() {
        SharedPreferences prefs = getActivity().getSharedPreferences("Sett", Context.MODE_PRIVATE);
        String language = prefs.getString("lang", "uz");

        if (language.equals("uz")) {
            btn_uzbek.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
            btn_rus.setBackgroundResource(R.drawable.radio_3_smena);

        } else if (language.equals("ru")) {
            btn_uzbek.setBackgroundResource(R.drawable.radio_1_smena);
            btn_rus.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);

        }
        setLocale(language);
    }
}
