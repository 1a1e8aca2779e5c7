package com.velnorex.makershelper.widget;

import android.app.Dialog;
import android.content.Context;

import com.velnorex.makershelper.R;

/**
 * Titled message dialog whose title colour, button text colour and positive button background
 * can be set. setIsCanCler(false) makes it impossible to close with Back or an outside tap.
 */
public class CustomDialogSecond extends Dialog {

    public CustomDialogSecond(Context context) {
        super(context, R.style.dialog_style);
    }

    public static class Builder extends CustomDialogBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public Builder setIsCanCler(boolean cancelable) {
            return setCancelableFlag(cancelable);
        }

        public CustomDialogSecond create() {
            return fill(new CustomDialogSecond(context));
        }
    }
}
