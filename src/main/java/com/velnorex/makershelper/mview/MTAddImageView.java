/*
 * Shows one picked image as a thumbnail with a cancel icon. Tapping the cancel icon reports this
 * view, its stored path and both image views to an AddUpLoadListener, which decides what to do
 * with them. Only the constructor that takes a path and a listener registers that click. Views
 * made with the single-argument constructor show an image, but their cancel icon has no handler.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnorex.makershelper.R;

/**
 * 自定义相册
 */
public class MTAddImageView extends LinearLayout implements View.OnClickListener{

    private Context context;
    private ImageView image,cancle_img;
    private LinearLayout linear_layout;
    /**
     * path is the file path this thumbnail was created for. It is used only to pass back in the
     * cancel callback.
     */
    private String path;

    private AddUpLoadListener mAddUpLoadListener;

    public MTAddImageView(Context context, String path, AddUpLoadListener addUpLoadListener) {
        super(context);
        this.mAddUpLoadListener = addUpLoadListener;
        this.context = context;
        this.path = path;
        LayoutInflater.from(context).inflate(R.layout.active_image_item, this, true);
        initView();
        initListener();

    }

    public MTAddImageView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.active_image_item, this, true);
        initView();
    }

    public MTAddImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {
        image = (ImageView) findViewById(R.id.image);
        cancle_img = (ImageView) findViewById(R.id.cancle_img);

    }

    public ImageView getImageView(){
        return image;
    }

    public ImageView getCancleImg(){
        return cancle_img;
    }
    public void setImage(Bitmap bitmap){
        image.setImageBitmap(bitmap);
    }

    private void initListener() {
        cancle_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancle_img:
                // mAddUpLoadListener comes from the constructor argument and is called without a
                // null check, so that argument must be non-null.
                mAddUpLoadListener.setAddUpLoadListener(this, path, image, cancle_img);
                break;
        }
    }

    public interface AddUpLoadListener{
        void setAddUpLoadListener(MTAddImageView addImageView, String path, ImageView img, ImageView cancleImg);

    }
}
