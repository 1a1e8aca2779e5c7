/*
 * Shows the history list layout with no data loading; its click handler matches the title's left
 * view but takes no action for it.
 */
package com.velnorex.makershelper.activity.securitycenter.newui;

import android.os.Bundle;
import android.view.View;

import com.velnorex.makershelper.R;
import com.velnorex.makershelper.activity.BaseActivity;

public class HistoricRecordsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_left:

                break;
        }
    }
}
