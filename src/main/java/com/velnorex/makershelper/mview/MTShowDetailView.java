/*
 * Displays a single image for a detail item: it inflates a layout holding one ImageView and lets
 * callers set a bitmap or get the view to load into. Only the single-argument constructor inflates
 * and binds, so the other constructors leave image null.
 */
package com.velnorex.makershelper.mview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnorex.makershelper.R;

/**
 * 自定义相册
 */
public class MTShowDetailView extends LinearLayout {

    private Context context;
    private ImageView image;

    public MTShowDetailView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.active_show_detail_item, this, true);
        this.context = context;
        initView();

    }

    public MTShowDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTShowDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {
        image = (ImageView) findViewById(R.id.image);

    }

    public ImageView getImageView(){
        return image;
    }

    public void setImage(Bitmap bitmap){
        image.setImageBitmap(bitmap);
    }
}
