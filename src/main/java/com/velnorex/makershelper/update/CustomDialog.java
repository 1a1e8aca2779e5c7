/*
 * Shows a two-button confirm dialog whose title, message and button labels are fixed at
 * construction and written into the layout in onCreate. Both buttons send taps to the dialog's own
 * onClick, which forwards them to the registered listener by view id. When no listener is set, a
 * tap only dismisses the dialog. When a listener is set, the dialog never dismisses itself, so the
 * listener's callbacks must close it if that is wanted.
 */
package com.velnorex.makershelper.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velnorex.makershelper.R;

/**
 * 更新提示对话框: 标题、内容、取消和确定两个按钮.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogClickListener {
        void onCustomDialogOKClick();

        void onCustomDialogCancelClick();
    }

    private final String title;
    private final String message;
    private final String cancelText;
    private final String okText;
    private OnDialogClickListener listener;

    public CustomDialog(Context context, String title, String message, String cancelText, String okText) {
        super(context);
        this.title = title;
        this.message = message;
        this.cancelText = cancelText;
        this.okText = okText;
    }

    /**
     * The field is read at tap time, so the listener can be set or replaced before or after the
     * dialog is shown.
     */
    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request has to come before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_confirm);
        ((TextView) findViewById(R.id.update_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.update_dialog_message)).setText(message);
        TextView cancel = (TextView) findViewById(R.id.update_dialog_cancel);
        TextView ok = (TextView) findViewById(R.id.update_dialog_ok);
        cancel.setText(cancelText);
        ok.setText(okText);
        // Both labels share this dialog as their click handler, and onClick tells them apart by
        // id.
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, either button simply closes the dialog.
        if (listener == null) {
            dismiss();
            return;
        }
        // Any view other than the OK label, which in practice means the cancel label, is reported
        // as a cancel.
        if (v.getId() == R.id.update_dialog_ok) {
            listener.onCustomDialogOKClick();
        } else {
            listener.onCustomDialogCancelClick();
        }
    }
}
