package com.velnorex.makershelper.widget;

import android.app.Dialog;
import android.content.Context;

import com.velnorex.makershelper.R;

/**
 * Confirm dialog: optional title, a message and up to two buttons.
 * new CustomDialog.Builder(context).setMessage(..).setPositiveButton(..).create().show()
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.dialog_style);
    }

    public static class Builder extends CustomDialogBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public CustomDialog create() {
            return fill(new CustomDialog(context));
        }
    }
}
