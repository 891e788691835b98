// Stand-in for the ACProgressLite library's progress dialog, which no package registry reached here
// serves: a plain Dialog showing an indeterminate progress bar and an optional text.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ACProgressFlower extends Dialog {

    ACProgressFlower(Context context, int themeColor, String text) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        layout.addView(bar);
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(themeColor);
        layout.addView(label);
        setContentView(layout);
        setCancelable(false);
    }

    public static class Builder {
        private final Context context;
        private int themeColor;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The direction is ignored in this stub, as is fadeColor below; in ACProgressLite both
         * shape how the flower's petals turn and fade.
         */
        public Builder direction(int direction) {
            return this;
        }

        public Builder themeColor(int color) {
            themeColor = color;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder fadeColor(int color) {
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(context, themeColor, text);
        }
    }
}
