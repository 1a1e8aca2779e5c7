/*
 * Shows a download progress dialog. Title, description and version name are fixed and written in
 * onCreate, while progress and status text can change at any time. Each setter stores the value in
 * a field and updates the view only once onCreate has looked the views up. onCreate then applies
 * the stored values, so updates made before the dialog is first shown are kept. The bar's maximum
 * is 100, so progress is a percentage.
 */
package com.velnorex.makershelper.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnorex.makershelper.R;

/**
 * 下载进度对话框: 标题、更新说明、版本名、进度条和进度文字.
 */
public class CustomDialogProGress extends Dialog {

    private final String title;
    private final String desc;
    private final String versionName;
    /**
     * Not final, because setText replaces it and onCreate reads the latest value.
     */
    private String text;
    /**
     * Holds the last value given to setProgress so onCreate can restore it; it starts at 0.
     */
    private int progress;
    private ProgressBar progressBar;
    private TextView textView;

    public CustomDialogProGress(Context context, String title, String desc, String versionName, String text) {
        super(context);
        this.title = title;
        this.desc = desc;
        this.versionName = versionName;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_progress);
        ((TextView) findViewById(R.id.update_progress_title)).setText(title);
        ((TextView) findViewById(R.id.update_progress_desc)).setText(desc);
        ((TextView) findViewById(R.id.update_progress_version)).setText(versionName);
        progressBar = (ProgressBar) findViewById(R.id.update_progress_bar);
        textView = (TextView) findViewById(R.id.update_progress_text);
        // With a maximum of 100, callers pass percentages, e.g. 45 fills the bar 45%.
        progressBar.setMax(100);
        progressBar.setProgress(progress);
        textView.setText(text);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // progressBar stays null until onCreate runs, so an early call only records the value.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void setText(String text) {
        this.text = text;
        // Same deferral as setProgress: before onCreate, the text is only stored.
        if (textView != null) {
            textView.setText(text);
        }
    }
}
