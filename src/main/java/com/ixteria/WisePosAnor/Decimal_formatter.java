package com.ixteria.WisePosAnor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups the digits typed into an EditText by thousands with a space, e.g. "1250000" becomes
 * "1 250 000". Callers remove the spaces (and turn commas into dots) before parsing.
 */
public class Decimal_formatter implements TextWatcher {

    private final EditText editText;
    // True while this watcher is setting the text itself.
    private boolean yozilmoqda = false;

    public Decimal_formatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (yozilmoqda || s.length() == 0)
            return;
        String matn = getDecimalFormattedString(s.toString());
        if (matn.equals(s.toString()))
            return;
        yozilmoqda = true;
        editText.setText(matn);
        editText.setSelection(editText.getText().length());
        yozilmoqda = false;
    }

    /**
     * "25000" gives "25 000", "207500.0" gives "207 500.0" and "-1150" gives "-1 150". Spaces
     * around and inside the number are dropped first; the part from the first dot or comma on is
     * kept as it is.
     */
    public static String getDecimalFormattedString(String value) {
        String son = value.replace(" ", "").trim();
        String kasr = "";
        int nuqta = son.indexOf('.');
        if (nuqta < 0)
            nuqta = son.indexOf(',');
        if (nuqta >= 0) {
            kasr = son.substring(nuqta);
            son = son.substring(0, nuqta);
        }
        String ishora = "";
        if (son.startsWith("-")) {
            ishora = "-";
            son = son.substring(1);
        }
        StringBuilder natija = new StringBuilder();
        for (int i = 0; i < son.length(); i++) {
            if (i > 0 && (son.length() - i) % 3 == 0)
                natija.append(' ');
            natija.append(son.charAt(i));
        }
        return ishora + natija + kasr;
    }
}
