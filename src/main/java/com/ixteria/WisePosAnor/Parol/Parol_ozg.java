/*
 * Edits a four-digit PIN stored as "parol" in the "sozlama" preferences. Four string slots hold
 * the digits in order. Digit buttons go through onClick to Toldirish, which fills the first empty
 * slot, and btn_x goes to Ochirish, which empties the last filled one, and both keep the four
 * TextViews in step. On open, a saved four-character value is split into the slots, and OK saves
 * only when all four are filled. btn_ochirish and btn_ortga both store an empty string before
 * going back.
 */
package com.ixteria.WisePosAnor.Parol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.ixteria.WisePosAnor.R;

import java.util.Objects;

public class Parol_ozg extends Fragment implements View.OnClickListener {

    ImageView btn_ortga;
    TextView edt_1, edt_2, edt_3, edt_4, btn_ochirish;
    Button btn_ok, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8, btn_9, btn_0, btn_x;
    /**
     * Each slot holds one digit or "". Slots are filled left to right and emptied right to left,
     * so a filled slot never follows an empty one.
     */
    String birinchi = "", ikkinchi = "", uchinchi = "", tort = "";

    final int ADMIN = 5162;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.parol_edit, container, false);

        btn_ortga = view.findViewById(R.id.btn_ortga);
        btn_ochirish = view.findViewById(R.id.btn_ochirish);
        // Stores an empty "parol" and leaves, which removes the saved PIN.
        btn_ochirish.setOnClickListener(v -> {
            SharedPreferences preferences = getActivity().getSharedPreferences("sozlama", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("parol", "");
            editor.apply();
            getActivity().onBackPressed();
        });
        btn_ok = view.findViewById(R.id.btn_ok);
        btn_1 = view.findViewById(R.id.btn_bir);
        btn_2 = view.findViewById(R.id.btn_ikki);
        btn_3 = view.findViewById(R.id.btn_uch);
        btn_4 = view.findViewById(R.id.btn_tort);
        btn_5 = view.findViewById(R.id.btn_besh);
        btn_6 = view.findViewById(R.id.btn_olti);
        btn_7 = view.findViewById(R.id.btn_yetti);
        btn_8 = view.findViewById(R.id.btn_sakkiz);
        btn_9 = view.findViewById(R.id.btn_toqqiz);
        btn_0 = view.findViewById(R.id.btn_nol);
        btn_x = view.findViewById(R.id.btn_x);

        // Behaves like btn_ochirish: leaving through this button also stores an empty "parol",
        // clearing the previous PIN even when nothing was typed.
        btn_ortga.setOnClickListener(v -> {
            SharedPreferences preferences = getActivity().getSharedPreferences("sozlama", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("parol", "");
            editor.apply();
            getActivity().onBackPressed();
        });
        edt_1 = view.findViewById(R.id.txt_set_bir);
        edt_2 = view.findViewById(R.id.txt_set_ikki);
        edt_3 = view.findViewById(R.id.txt_set_uch);
        edt_4 = view.findViewById(R.id.txt_set_tort);

        btn_0.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_x.setOnClickListener(this);

        // Only a saved value of exactly four characters is preloaded. "4071" becomes the slots
        // "4", "0", "7", "1" and is displayed, while "" or any other length leaves all slots
        // empty.
        String eski_parol = Objects.requireNonNull(view.getContext()).getSharedPreferences("sozlama", Context.MODE_PRIVATE).getString("parol", "");
        if (eski_parol.length() == 4) {
            String birr = eski_parol.substring(0, 1);
            String ikk = eski_parol.substring(1, 2);
            String uc = eski_parol.substring(2, 3);
            String tor = eski_parol.substring(3, 4);
            birinchi = birr;
            ikkinchi = ikk;
            uchinchi = uc;
            tort = tor;
            edt_1.setText(birr);
            edt_2.setText(ikk);
            edt_3.setText(uc);
            edt_4.setText(tor);
        }

        btn_ok.setOnClickListener(view1 -> {
            // Any empty slot blocks saving and shows a short snackbar anchored to btn_0.
            if (birinchi.equals("") || ikkinchi.equals("") || uchinchi.equals("") || tort.equals("")) {
                Snackbar snackbar1 = Snackbar.make(btn_0, R.string.torta_ta_kirit, Snackbar.LENGTH_SHORT);
                snackbar1.show();
            } else {
                // The slots are joined in order, so "1", "9", "0", "3" is saved as "1903",
                // followed by a toast and a return to the previous screen.
                String parol = birinchi + ikkinchi + uchinchi + tort;
                SharedPreferences preferences = getActivity().getSharedPreferences("sozlama", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("parol", parol);
                editor.apply();
                Toast.makeText(getActivity(), R.string.muvoffaqiyatli_saqlandi, Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            }
        });
        return view;

    }

    /**
     * Checks the four filled/empty patterns from the left and writes son into the first empty
     * slot. For example, with slots "7", "2", "", "" the third branch sets uchinchi. Once all four
     * are filled no branch matches, so further digits are ignored.
     */
    private void Toldirish(String son) {
        if (birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            birinchi = son;
            edt_1.setText(son);
            edt_2.setText("");
            edt_3.setText("");
            edt_4.setText("");
        } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            ikkinchi = son;
            edt_1.setText(birinchi);
            edt_2.setText(son);
            edt_3.setText("");
            edt_4.setText("");
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            uchinchi = son;
            edt_1.setText(birinchi);
            edt_2.setText(ikkinchi);
            edt_3.setText(son);
            edt_4.setText("");
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
            tort = son;
            edt_1.setText(birinchi);
            edt_2.setText(ikkinchi);
            edt_3.setText(uchinchi);
            edt_4.setText(tort);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // btn_ok is not registered with this listener and is handled by its own lambda. Each digit
        // button maps to its digit string, and btn_x deletes.
        switch (id) {
            case R.id.btn_besh:
                Toldirish("5");
                break;
            case R.id.btn_bir:
                Toldirish("1");
                break;
            case R.id.btn_ikki:
                Toldirish("2");
                break;
            case R.id.btn_nol:
                Toldirish("0");
                break;
            case R.id.btn_olti:
                Toldirish("6");
                break;
            case R.id.btn_sakkiz:
                Toldirish("8");
                break;
            case R.id.btn_toqqiz:
                Toldirish("9");
                break;
            case R.id.btn_tort:
                Toldirish("4");
                break;
            case R.id.btn_uch:
                Toldirish("3");
                break;
            case R.id.btn_x:
                Ochirish();
                break;
            case R.id.btn_yetti:
                Toldirish("7");
                break;
        }
    }

    /**
     * Empties the last filled slot and blanks its TextView along with those to its right. With
     * "7", "2", "", "" the third branch clears ikkinchi. When every slot is already empty, nothing
     * happens.
     */
    private void Ochirish() {
        if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && !tort.equals("")) {
            tort = "";
            edt_4.setText("");
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
            uchinchi = "";
            edt_4.setText("");
            edt_3.setText("");
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            ikkinchi = "";
            edt_4.setText("");
            edt_3.setText("");
            edt_2.setText("");
        } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            birinchi = "";
            edt_1.setText("");
            edt_2.setText("");
            edt_3.setText("");
            edt_4.setText("");
        }
    }

}
