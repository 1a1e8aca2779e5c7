/*
 * Presents a tappable upload area made of a background image, an upload icon and a label inside
 * one clickable layout. A tap hands those three views to the AddUpLoadListener, which can change
 * them as it sees fit. Only the constructor that takes a listener inflates the layout and wires
 * the click.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

/**
 * 添加上传文件自定义类
 */
public class MTAddUpLoadFileItem extends LinearLayout implements View.OnClickListener{

    private Context context;
    private RelativeLayout mRelativeLayout;
    private ImageView mUpLoadBg,mUpoadFileImg;
    private TextView mUploadTv;

    private AddUpLoadListener mAddUpLoadListener;

    /**
     * addUpLoadListener must be non-null, because onClick calls it without a check.
     */
    public MTAddUpLoadFileItem(Context context,AddUpLoadListener addUpLoadListener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.auto_load_view, this, true);
        this.mAddUpLoadListener = addUpLoadListener;
        this.context = context;
        initView();
        initListener();


    }

    public MTAddUpLoadFileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTAddUpLoadFileItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {
        mRelativeLayout = (RelativeLayout) findViewById(R.id.up_load_file_layout);
        mUpLoadBg = (ImageView) findViewById(R.id.auto_upload_file_bg);
        mUpoadFileImg = (ImageView) findViewById(R.id.up_load_file_img);
        mUploadTv = (TextView) findViewById(R.id.upload_tv);
    }

    private void initListener() {
        mRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.up_load_file_layout:
                // Passes the views themselves rather than data. After a tap, the item's whole
                // visible state is whatever the listener writes into these three views.
                mAddUpLoadListener.setAddUpLoadListener(mUpLoadBg, mUpoadFileImg, mUploadTv);
                break;
        }
    }

    public interface AddUpLoadListener{
        void setAddUpLoadListener(ImageView bgImg,ImageView upImg,TextView uploadTv);

    }
}
