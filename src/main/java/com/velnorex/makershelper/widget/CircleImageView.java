/*
 * Draws the view's image as a circle: the drawable is turned into a bitmap, scaled to cover the
 * square around the circle, centred on it through a shader matrix, and painted with one
 * anti-aliased circle. Drawables that are not BitmapDrawable are drawn once into a new bitmap, and
 * that bitmap is reused while the same drawable instance stays set. When there is no usable bitmap
 * or no space inside the padding, plain ImageView drawing is used instead.
 */
package com.velnorex.makershelper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image centre-cropped into a circle.
 */
public class CircleImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private Drawable mLastDrawable;
    private Bitmap mLastBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Null bitmap or zero content size falls back to the normal ImageView rendering rather
        // than drawing an empty circle.
        if (bitmap == null || w <= 0 || h <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The radius is half the shorter content side, so a 200x100 content area gets a circle of
        // radius 50 centred in it.
        float radius = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // centre crop: scale so the shorter side fills the circle's square
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // Shifts the scaled bitmap so its centre lands on the circle centre; a 400x300 bitmap at
        // scale 1/3 becomes about 133x100 and is moved left by about 17 past the circle's square.
        mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, mPaint);
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Same drawable instance returns the cached bitmap without redrawing, so onDraw does not
        // allocate on every frame.
        if (drawable == mLastDrawable) {
            return mLastBitmap;
        }
        try {
            // ColorDrawable reports no intrinsic size, and a 2x2 bitmap of its colour is enough
            // because the shader stretches it over the circle.
            int bw = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicWidth();
            int bh = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicHeight();
            if (bw <= 0 || bh <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The drawable's bounds are saved and restored so drawing it at its intrinsic size
            // here does not change the bounds ImageView uses.
            android.graphics.Rect old = drawable.copyBounds();
            drawable.setBounds(0, 0, bw, bh);
            drawable.draw(canvas);
            drawable.setBounds(old);
            mLastDrawable = drawable;
            mLastBitmap = bitmap;
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
