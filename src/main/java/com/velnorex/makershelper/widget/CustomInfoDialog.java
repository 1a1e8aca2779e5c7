/*
 * Builds an info dialog that can show up to three optional labelled lines. Each setter only stores
 * a string. create turns each non-null value into an info line in a fixed order (remaining time,
 * target count, signed-up count) and then builds the card through fill.
 */
package com.velnorex.makershelper.widget;

import android.app.Dialog;
import android.content.Context;

import com.velnorex.makershelper.R;

/**
 * Activity info dialog: title, message and the lines remaining time, target head count and
 * signed-up count, each shown only when set.
 */
public class CustomInfoDialog extends Dialog {

    public CustomInfoDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    public static class Builder extends CustomDialogBuilder<Builder> {

        private String lastTime;
        private String targetPeople;
        private String signPeople;

        public Builder(Context context) {
            super(context);
        }

        public Builder setLastTime(String lastTime) {
            this.lastTime = lastTime;
            return this;
        }

        public Builder setTargetPeople(String targetPeople) {
            this.targetPeople = targetPeople;
            return this;
        }

        public Builder setSignPeople(String signPeople) {
            this.signPeople = signPeople;
            return this;
        }

        /**
         * Each call to create appends the lines again to the shared info list, so calling create
         * twice on one builder shows every line twice.
         */
        public CustomInfoDialog create() {
            // Only null skips a line; an empty string still adds its label with nothing after it.
            if (lastTime != null) {
                addInfoLine("剩余时间：" + lastTime);
            }
            if (targetPeople != null) {
                addInfoLine("目标人数：" + targetPeople);
            }
            if (signPeople != null) {
                addInfoLine("已报名人数：" + signPeople);
            }
            return fill(new CustomInfoDialog(context));
        }
    }
}
