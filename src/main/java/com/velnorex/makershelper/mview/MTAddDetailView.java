/*
 * Shows one item of a detail view as either an image or a text block, switched with showTxtLayout.
 * Callers fill it through setText or setImage, or by loading into the ImageView returned by
 * getImageView. Only the single-argument constructor inflates and binds the views.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

/**
 * 自定义相册
 */
public class MTAddDetailView extends LinearLayout {

    private Context context;
    private ImageView image,cancle_img;
    private LinearLayout txt_layout;
    private TextView tv_show;

    private AddUpLoadListener mAddUpLoadListener;

    public MTAddDetailView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.active_detail_item, this, true);
        this.mAddUpLoadListener = mAddUpLoadListener;
        this.context = context;
        initView();

    }

    public MTAddDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTAddDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {
        image = (ImageView) findViewById(R.id.image);
        txt_layout = (LinearLayout) findViewById(R.id.txt_layout);
        tv_show = (TextView) findViewById(R.id.tv_show);

    }

    /**
     * The image and the text block are mutually exclusive. true shows the text block and hides the
     * image with GONE so it takes no space, and false does the reverse.
     */
    public void showTxtLayout(boolean show){
        if (show){
            txt_layout.setVisibility(VISIBLE);
            image.setVisibility(GONE);
        }else {
            txt_layout.setVisibility(GONE);
            image.setVisibility(VISIBLE);
        }
    }

    public void setText(String txt){
        tv_show.setText(txt);
    }

    public ImageView getImageView(){
        return image;
    }

    public void setImage(Bitmap bitmap){
        image.setImageBitmap(bitmap);
    }

    /**
     * This callback type hands a caller this item together with its image view and cancel image
     * view.
     */
    public interface AddUpLoadListener{
        void setAddUpLoadListener(MTAddDetailView addDetailView, ImageView img, ImageView cancleImg);

    }
}
