/*
 * Shows a four-digit PIN keypad with the user's name above it. Digit presses fill four slot
 * strings in order through Toldirish, and X empties the last filled slot through Ochirish, while
 * four dot views mirror how many digits are held. When the fourth digit arrives, the joined PIN is
 * compared with the "parol" entry of the "sozlama" preferences, which is loaded in onResume. A
 * match saves the PIN and swaps in FragmenStolMenu; a mismatch shows an alert, vibrates and clears
 * the slots. The icon button opens DialogSozlama after pointing FragmenStolMenu.img_setting at
 * itself.
 */
package com.ixteria.WisePosAnor.Parol;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.ixteria.WisePosAnor.R;
import com.ixteria.WisePosAnor.Sozlama.DialogSozlama;
import com.ixteria.WisePosAnor.SplashActivity;
import com.ixteria.WisePosAnor.StolMenu.FragmenStolMenu;
import com.ixteria.WisePosAnor.DBHelper;

import java.util.Objects;

public class ParolLock extends Fragment implements View.OnClickListener {
    /**
     * The digit keys 0 to 9 and the X key.
     */
    Button btn_1,btn_2,btn_3,btn_4,btn_5,btn_6,btn_7,btn_8,btn_9,btn_0,btn_x;
    /**
     * The four PIN dots; only their backgrounds change, between filled_dot and empty_dot.
     */
    View edt_1,edt_2,edt_3,edt_4;
    /**
     * The four PIN digits, filled strictly in order. An empty string marks an empty slot, and
     * every slot after an empty one is empty too.
     */
    String birinchi="",ikkinchi="",uchinchi="",tort="";
    /**
     * eski_parol is the stored PIN, reloaded on each resume. parol is the four typed digits joined
     * once the last one is entered.
     */
    String parol,eski_parol="";
    TextView txt_ismi;
    /**
     * The user's name from the local user table; it stays null if that table has no rows.
     */
    String fio;
    ImageView btn_sozlama;
    TextView btn_ochirish;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.p_r_l_o_c_k, container, false);
        btn_1 = rootView.findViewById(R.id.btn_bir);
        btn_2 = rootView.findViewById(R.id.btn_ikki);
        btn_3 = rootView.findViewById(R.id.btn_uch);
        btn_4 = rootView.findViewById(R.id.btn_tort);
        btn_5 = rootView.findViewById(R.id.btn_besh);
        btn_6 = rootView.findViewById(R.id.btn_olti);
        btn_7 = rootView.findViewById(R.id.btn_yetti);
        btn_8 = rootView.findViewById(R.id.btn_sakkiz);
        btn_9 = rootView.findViewById(R.id.btn_toqqiz);
        btn_0 = rootView.findViewById(R.id.btn_nol);
        btn_x = rootView.findViewById(R.id.btn_x);
        txt_ismi = rootView.findViewById(R.id.txt_ismi_prlock);
        // Cast to AppCompatImageView further down, so the layout must give this view that type.
        btn_sozlama=rootView.findViewById(R.id.wifi_true_false);
        btn_ochirish=rootView.findViewById(R.id.btn_ochirish);

        edt_1 = rootView.findViewById(R.id.image_bir);
        edt_2 = rootView.findViewById(R.id.image_ikki);
        edt_3 = rootView.findViewById(R.id.image_uch);
        edt_4 = rootView.findViewById(R.id.image_tort);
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
        // This listener replaces the one set on btn_x just above, so X calls Ochirish directly and
        // not through onClick.
        btn_x.setOnClickListener(v -> Ochirish());

        // Load the logged-in user's name from the local database
        try {
            DBHelper sql_baza = SplashActivity.Mal_ulanish(getContext());
            String query = "SELECT fio FROM " + SplashActivity.tb_user;
            Cursor cursor = sql_baza.getData(query);
            // With several user rows, the last row's name is kept.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    fio = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception t) {
            // A failed read is logged, and the name then shows whatever fio holds.
            SplashActivity.XATOLIK_YOZISH(t, getContext());
        }
        txt_ismi.setText(fio);
        btn_sozlama.setOnClickListener(v -> {
            // With key 2 the dialog shows its result on FragmenStolMenu.img_setting: here, this screen's icon.
            FragmenStolMenu.img_setting = (AppCompatImageView) btn_sozlama;
            // Key 2 makes the dialog report its result on the icon assigned just above.
            DialogSozlama cdd = new DialogSozlama(getActivity(), 2,null);
            cdd.setCancelable(true);
            cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(cdd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cdd.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cdd.show();
        });
        return rootView;
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        // The stored PIN is read on each resume, so a PIN saved while this screen was hidden is
        // used when it comes back. If no PIN is stored the default is empty, and no four typed
        // digits can match it.
        SharedPreferences prf = Objects.requireNonNull(getContext()).getSharedPreferences("sozlama", Context.MODE_PRIVATE);
        eski_parol = prf.getString("parol", "");
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        // One case per key; a view with any other id does nothing.
        int id = v.getId();
        switch (id) {
            case R.id.btn_bir:
                Toldirish("1");
                break;
            case R.id.btn_ikki:
                Toldirish("2");
                break;
            case R.id.btn_uch:
                Toldirish("3");
                break;
            case R.id.btn_tort:
                Toldirish("4");
                break;
            case R.id.btn_besh:
                Toldirish("5");
                break;
            case R.id.btn_olti:
                Toldirish("6");
                break;
            case R.id.btn_yetti:
                Toldirish("7");
                break;
            case R.id.btn_sakkiz:
                Toldirish("8");
                break;
            case R.id.btn_toqqiz:
                Toldirish("9");
                break;
            case R.id.btn_nol:
                Toldirish("0");
                break;
            case R.id.btn_x:
                Ochirish();
                break;
            default:
                break;
        }
    }
    // Puts the digit into the next empty PIN slot; checks the PIN once all four are filled
    private void Toldirish(String son) {
        // Each branch matches exactly one fill state, so a digit goes into the first empty slot.
        // With all four slots filled no branch matches, and the digit is ignored.
        if (birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            birinchi = son;
            try {
                // Every branch sets all four dots, so the dots always match how many digits are
                // held.
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.empty_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            ikkinchi = son;
            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.filled_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            uchinchi = son;
            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.filled_dot);
                edt_3.setBackgroundResource(R.drawable.filled_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
            tort = son;
            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.filled_dot);
                edt_3.setBackgroundResource(R.drawable.filled_dot);
                edt_4.setBackgroundResource(R.drawable.filled_dot);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Typing 1, 2, 3, 4 gives "1234", which is compared as a string with the stored PIN.
            parol = birinchi + ikkinchi + uchinchi + tort;
            try {
                if (parol.equals(eski_parol)) {
                    SharedPreferences prf = getActivity().getSharedPreferences("sozlama", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prf.edit();
                    // On a match, the typed PIN is saved under the key "sozlama" in the "sozlama"
                    // file, next to the "parol" entry it was checked against.
                    editor.putString("sozlama", parol);
                    editor.apply();
                    // Puts the table screen in place of whatever framelayout holds; the commit
                    // takes effect later on the main thread.
                    getFragmentManager().beginTransaction().replace(R.id.framelayout, new FragmenStolMenu()).commit();
                } else {
                    try{
                        // On a mismatch, a message is shown, the device vibrates and all slots are
                        // cleared.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        alertDialog.setTitle("");
                        alertDialog.setMessage(R.string.parol_notogri);
                        alertDialog.create();
                        alertDialog.show();
                    }catch (Exception w){w.printStackTrace();}
                    try {
                        // Vibrates for 120 ms, then for another 100 ms when the device reports a
                        // vibrator. Any failure here is only printed.
                        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(120);
                        if (v.hasVibrator()) {
                            v.vibrate(100);
                        }
                    } catch (Exception d) {
                        d.printStackTrace();
                    }
                    // Clearing all four slots sends the next digit back to the first slot.
                    birinchi = "";
                    ikkinchi = "";
                    uchinchi = "";
                    tort = "";
                    edt_1.setBackgroundResource(R.drawable.empty_dot);
                    edt_2.setBackgroundResource(R.drawable.empty_dot);
                    edt_3.setBackgroundResource(R.drawable.empty_dot);
                    edt_4.setBackgroundResource(R.drawable.empty_dot);
                }
            } catch (Exception e) {
                // Any failure while checking or switching screens is only printed.
                e.printStackTrace();
            }
        }
    }
    // Clears the last filled PIN slot
    private void Ochirish() {
        // The branches run from four filled slots down to one. With three digits held, the second
        // branch clears the third slot and its dot. With nothing filled, no branch matches and X
        // does nothing.
        try {
            if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && !tort.equals("")) {
                tort = "";
                // Only the last dot changes, because the first three stay filled.
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
                uchinchi = "";
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
                ikkinchi = "";
                edt_2.setBackgroundResource(R.drawable.empty_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
                birinchi = "";
                edt_1.setBackgroundResource(R.drawable.empty_dot);
                edt_2.setBackgroundResource(R.drawable.empty_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
