/*
 * An ImageView that follows one-finger drags and two-finger pinches by moving and resizing its own
 * layout frame; it does not change the image matrix. onSizeChanged records the first laid-out size
 * as the reference for both step size and bounds. onTouchEvent switches among NONE, DRAG and ZOOM
 * and calls setScale or setPosition. After a drag, backToPosition pulls the edges back into line.
 * If the user lets go while the view is shrunk, MyAsyncTask steps the frame back up to its
 * original scale and then realigns it.
 */
package com.velnorex.makershelper.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    /**
     * This is the reference size from the first layout. It serves as the unit for each zoom step
     * and as the boundary in backToPosition.
     */
    private int mHeight;
    private int mWidth;

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;//缩放模式
    static final int BIGGER = 3;//放大模式
    static final int SMALLER = 4;//缩小模式
    private int mode = NONE;

    /**
     * beforeLenght is replaced only after a change of more than 5 px. Smaller finger movements
     * therefore add up until they pass that threshold.
     */
    private float beforeLenght, afterLenght;// 两触点距离
    /**
     * Each zoom step moves every edge by 5% of the reference size. For example, a 1000 px wide
     * view moves 50 px per side, so its width changes by 100 px.
     */
    private float scale = 0.05f;// 变化率
    /**
     * stop_x and stop_y are raw screen coordinates of the last processed touch. start_x and
     * start_y are the touch's offset inside the view. Their difference gives the view's new left
     * and top.
     */
    private int start_x, start_y, stop_x, stop_y;

    private TranslateAnimation trans;
    private Handler mHandler = new Handler();
    /**
     * mCount is the net number of zoom steps taken. It is kept between -5 and 10.
     */
    private int mCount = 0;

    public ZoomImageView(Context context) {
        super(context);
    }
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The size is captured only on the first layout, when the old size is zero. Later frame
        // changes made by setScale therefore leave the reference untouched.
        if (oldw == 0 && oldh == 0) {
            mWidth = getWidth();
            mHeight = getHeight();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
    /** 触碰两点间距离 */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match no matter
        // which finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                stop_x = (int) event.getRawX();
                stop_y = (int) event.getRawY();
                start_x = (int) event.getX();
                // get y coordinate
                start_y = stop_y - getTop();
                if (event.getPointerCount() == 2)
                    beforeLenght = spacing(event);
                break;

            case MotionEvent.ACTION_UP:
                // A negative count means the view ended smaller than its start, so it grows back
                // in the background.
                if (mCount<0){
                    new MyAsyncTask().execute();
                }
                // Only a drag release snaps the view back. A pinch that ended through POINTER_UP
                // has already set the mode to NONE.
                if (mode == DRAG) {
                    backToPosition();
                }
                mode = NONE;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // The view moves only while the left and top implied by the last processed
                    // touch stay within 88 and 85 px of its actual left and top.
                    if( Math.abs((stop_x - start_x) - getLeft()) < 88 &&
                            Math.abs((stop_y - start_y) - getTop()) < 85){
                        Drawable drawable = getDrawable();
                        Matrix imageMatrix = new Matrix(getImageMatrix());
                        float[] values = new float[9];
                        imageMatrix.getValues(values);
                        //从imageMatrix中取出水平和垂直方向的缩放值
                        float sy = values[Matrix.MSCALE_Y];
                        float sx = values[Matrix.MSCALE_X];

                        float h = drawable.getIntrinsicHeight()*sy;
                        float w = drawable.getIntrinsicWidth()*sx;
                        // Each axis can be dragged only when the scaled image is larger than the
                        // reference size on that axis. For example, a 400 px intrinsic width at
                        // scale 3 gives 1200 px, which allows horizontal moves on a 1080 px
                        // reference.
                        if(w > mWidth)
                            setPosition(stop_x - start_x, getTop(), stop_x  + getWidth() - start_x,getBottom());
                        if(h > mHeight)
                            setPosition(getLeft(), stop_y - start_y, getRight(), stop_y - start_y + getHeight());
                        stop_x = (int) event.getRawX();
                        stop_y = (int) event.getRawY();
                    }
                } else if (mode == ZOOM) {
                    // Each move past 5 px counts as one fixed step, whatever its size. For
                    // example, a distance going from 200 to 230 gives one BIGGER step, and 230
                    // becomes the new baseline.
                    if (spacing(event) > 10f) {
                        afterLenght = spacing(event);
                        if (afterLenght - beforeLenght == 0)
                            break;
                        if (Math.abs(afterLenght - beforeLenght) > 5f) {
                            if (afterLenght - beforeLenght > 0)
                                setScale(scale, BIGGER);
                            else
                                setScale(scale, SMALLER);
                            beforeLenght = afterLenght;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // If the fingers are 10 px apart or less, the mode is left as it was, so a drag
                // continues.
                if(spacing(event) > 10f) {
                    mode = ZOOM;
                    beforeLenght = spacing(event);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * All four edges move outward or inward by temp times the reference size through setFrame, so
     * the center stays in place. Once the count reaches its cap, further calls do nothing.
     */
    private void setScale(float temp, int flag) {
        if (flag == BIGGER) {
            if (mCount<10){
                setFrame(getLeft()-(int)(mWidth*temp), getTop() - (int)(mHeight*temp),
                        getRight() + (int)(mWidth*temp), getBottom() + (int)(mHeight*temp));
                mCount ++;
            }
        } else if (flag == SMALLER) {
            if (mCount>-5){
                setFrame(getLeft()+(int)(mWidth*temp), getTop() + (int)(mHeight*temp),
                        getRight() - (int)(mWidth*temp), getBottom() - (int)(mHeight*temp));
                mCount --;
            }
        }
    }

    /**
     * Here dx is half of how far the scaled image exceeds the current view width. For example, w =
     * 1200 and width = 1080 give dx = 60. A frame at left 100 and right 1180 fails to cover the
     * right edge, because 1180 > 1080 - 60. It is shifted to left 60, right 1140. The vertical
     * axis works the same way with dy.
     */
    private void backToPosition(){
        int width = getWidth();
        int height = getHeight();
        // The parent must be a ViewGroup, because it is cast to one here. Its size is only logged.
        ViewGroup parent = (ViewGroup)getParent();
        int parent_width = parent.getWidth();
        int parent_height = parent.getHeight();
        Drawable drawable = getDrawable();
        Matrix imageMatrix = new Matrix(getImageMatrix());
        float[] values = new float[9];
        imageMatrix.getValues(values);
        //从imageMatrix中取出水平和垂直方向的缩放值
        float sy = values[Matrix.MSCALE_Y];
        float sx = values[Matrix.MSCALE_X];

        float h = drawable.getIntrinsicHeight()*sy;
        float w = drawable.getIntrinsicWidth()*sx;
        float dy = (h-height)/2;
        float dx = (w-width)/2;
        Log.d("response", "width = " + width);
        Log.d("response", "mWidth = " + mWidth);
        Log.d("response", "parentWidth = " + parent_width);
        Log.d("response", "drawableWidth = " + w);
        Log.d("response", "height = " + height);
        Log.d("response", "mHeight = " + mHeight);
        Log.d("response", "parentHeight = " + parent_height);
        Log.d("response", "drawableHeight = " + h);
        Log.d("response", "offsetX = " + dx);
        Log.d("response", "offsetY = " + dy);
        if(getLeft() > dx  && getRight()  > mWidth - (int)dx){
            setPosition((int)dx, getTop(), (int)dx + width,getBottom());
        } else if (getRight() < mWidth - (int)dx && getLeft() < dx ){
            setPosition(mWidth - (int)dx - width, getTop(), mWidth - (int)dx,getBottom());
        }
        if(getTop() > dy && getBottom() > mHeight - (int)dy){
            setPosition(getLeft(), (int)dy, getRight(), (int)dy + height);
        }else if(getBottom() < mHeight - (int)dy && getTop() < dy){
            setPosition(getLeft(), mHeight - (int)dy - height, getRight(), mHeight - (int)dy);
        }
    }

    /**
     * The frame is applied directly through layout(), so it lasts only until the parent runs its
     * next layout pass.
     */
    private void setPosition(int left, int top, int right, int bottom) {
        Log.d("response", "right = " + right);
        Log.d("response", "bottom = " + bottom);
        layout(left, top, right, bottom);
    }

    /**
     * The background loop checks mCount every 50 ms. It calls onProgressUpdate itself, and that
     * method posts BIGGER steps to mHandler. mHandler was created when the view was built, so the
     * frame changes run on that thread. onPostExecute realigns the view once mCount is no longer
     * negative.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            while(mCount<0){
                onProgressUpdate();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setScale(scale,BIGGER);
                }
            });
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            backToPosition();
        }
    }
}
