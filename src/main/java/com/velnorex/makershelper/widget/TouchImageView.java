package com.velnorex.makershelper.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velnorex.makershelper.zoom.ZoomImageView;

/**
 * Pinch-zoom image view. The zoom and drag handling is the existing ZoomImageView's.
 */
public class TouchImageView extends ZoomImageView {

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
