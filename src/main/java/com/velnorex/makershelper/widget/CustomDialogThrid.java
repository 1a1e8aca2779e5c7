package com.velnorex.makershelper.widget;

import android.app.Dialog;
import android.content.Context;

import com.velnorex.makershelper.R;

/**
 * Result dialog: title, an optional success icon in the middle, a message and a smaller
 * explanation line under it.
 */
public class CustomDialogThrid extends Dialog {

    public CustomDialogThrid(Context context) {
        super(context, R.style.dialog_style);
    }

    public static class Builder extends CustomDialogBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public Builder setMessageLittle(String messageLittle) {
            return setMessageLittleText(messageLittle);
        }

        public Builder setShowCenterImg(boolean show) {
            return setShowCenterImage(show);
        }

        public CustomDialogThrid create() {
            return fill(new CustomDialogThrid(context));
        }
    }
}
