/*
 * A circular gauge: a red ring with a white arc that grows clockwise from the top to the share
 * allowCredit / totalCredit, a dot at each end of the arc, and two centered label and amount
 * pairs. The amounts arrive as decimal strings through setAllowCredit and are parsed on every
 * draw. Each onDraw moves defaultCredit, the value on screen, toward allowCredit and invalidates
 * until it arrives, which animates both the arc and the number.
 */
package com.velnorex.makershelper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velnorex.makershelper.R;


public class MyRecycleView extends View{
    private Paint mPaint;
    private int centerX;
    private int centerY;
    private int radius;
    private String allowCredit="0.00";
    private String totalCredit="0.00";
    private Context mContext;

    /**
     * Starts at 0 and is not reset by setAllowCredit, so a new value animates from where the last
     * one stopped.
     */
    private double defaultCredit;
    private int mTitleTextSize;
    private int mMoneyTextSize;
    public MyRecycleView(Context context) {
        this(context,null);
    }

    public MyRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Text sizes default to 13 sp and 25 sp, converted to pixels.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.myViewTvSize, defStyleAttr, 0);
        mTitleTextSize = a.getDimensionPixelSize(R.styleable.myViewTvSize_titleTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
        mMoneyTextSize = a.getDimensionPixelSize(R.styleable.myViewTvSize_moneyTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, getResources().getDisplayMetrics()));
        a.recycle();
        initPaint();
    }
    public void setAllowCredit(String allowCredit,String totalCredit){
        this.allowCredit=allowCredit;
        this.totalCredit=totalCredit;
        invalidate();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // Adds antialiasing and bitmap filtering to everything drawn on the canvas in onDraw.
        pfd=new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }
    private PaintFlagsDrawFilter pfd;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(pfd);
        // The value steps by one tenth of allowCredit, so with 500 the frames show 50, 100 and so
        // on up to 500. A value above the target, for example after a smaller allowCredit, drops
        // straight to it.
        if(defaultCredit>=Double.valueOf(allowCredit)){
            defaultCredit=Double.valueOf(allowCredit);
        }else{
            defaultCredit=Math.min(defaultCredit+Double.valueOf(allowCredit)/10,Double.valueOf(allowCredit));
        }
        centerX=getWidth()/2;
        centerY=getHeight()/2;
        // The radius is a quarter of the view width.
        radius=centerX/2;
        mPaint.setColor(getResources().getColor(R.color.red_d00251));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dip2px(mContext,9));
        canvas.drawCircle(centerX,centerY,radius,mPaint);

        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(dip2px(mContext,10));
        mPaint.setStyle(Paint.Style.STROKE);
        RectF mRectf = new RectF(centerX- radius,centerY- radius,centerX+ radius,centerY+ radius);
        // 270 degrees is the top of the oval and a positive sweep runs clockwise, so 500 of 1000
        // sweeps 180 degrees.
        canvas.drawArc(mRectf, 270, (float)(360*Double.valueOf(defaultCredit)/Double.valueOf(totalCredit)),false,mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX,centerY-radius,15,mPaint);
        int[] beginPoint={centerX,centerY-radius};
        // Negating the sweep makes getXY return the point at that clockwise angle from the top,
        // where the end dot is drawn.
        int[] endPoint=getXY(beginPoint,radius,-(360*Double.valueOf(defaultCredit)/Double.valueOf(totalCredit)));
        if(Double.valueOf(totalCredit)!=0){
            canvas.drawCircle(endPoint[0], endPoint[1], 15, mPaint);
        }
        String allowUserMoneyTv=getContext().getString(R.string.allowUserMoney);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(mTitleTextSize);
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setStyle(Paint.Style.FILL);
        // Each line is centered by starting it measureText / 2 left of centerX. Baselines begin 40
        // dp below the ring top plus half a text size, and the amount, the total label and the
        // total sit 15, 55 and 73 dp lower.
        float allUserTvXDistile=mPaint.measureText(allowUserMoneyTv);
        float allUserTvYDistile=mPaint.getTextSize();
        float sideToCenter=centerX-allUserTvXDistile/2;
        float toTop=centerY-radius+dip2px(mContext,40)+allUserTvYDistile/2;
        canvas.drawText(allowUserMoneyTv,sideToCenter,toTop,mPaint);
        mPaint.setTextSize(mMoneyTextSize);
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setStyle(Paint.Style.FILL);
        float xDistile=mPaint.measureText(saveDouble(Double.valueOf(defaultCredit)));
        float yDistile=mPaint.getTextSize();
        canvas.drawText(saveDouble(Double.valueOf(defaultCredit)),centerX-xDistile/2-10, toTop+dip2px(mContext,15)+yDistile/2,mPaint);

        String allUseMoneyTv=getContext().getString(R.string.all_credite);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(mTitleTextSize);
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setStyle(Paint.Style.FILL);
        float totalAllUserXDistile=mPaint.measureText(allUseMoneyTv);
        float totalAllUserYDistile=mPaint.getTextSize();
        canvas.drawText(allUseMoneyTv,centerX-totalAllUserXDistile/2,toTop+dip2px(mContext,55)+totalAllUserYDistile/2,mPaint);
        mPaint.setTextSize(mTitleTextSize);
        mPaint.setTypeface(Typeface.DEFAULT);
        mPaint.setStyle(Paint.Style.FILL);
        float moneyXDistile=mPaint.measureText(saveDouble(Double.valueOf(totalCredit)));
        float moneyYDistile=mPaint.getTextSize();
        canvas.drawText(saveDouble(Double.valueOf(totalCredit)),centerX-moneyXDistile/2, toTop+dip2px(mContext,73)+moneyYDistile/2,mPaint);
        // Requests another frame until the shown amount reaches allowCredit.
        if(defaultCredit<Double.valueOf(allowCredit)){
            this.invalidate();
        }
    }
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 9 dp at density 3 gives 27.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Returns (bx - r sin(angle), by + r - r cos(angle)). For the top point (centerX, centerY - r)
     * and angle -90 this gives (centerX + r, centerY), the right side of the circle.
     */
    public static int[] getXY(int[] beginPoint,int radius,double angle){
        int result[] = new int[2];
        double a = Math.sin(Math.PI/180 * angle);
        double b = Math.cos(Math.PI/180 * angle);
        double x=radius*a;
        double y=radius*b;
        int newX = (int) (beginPoint[0]-x);
        int newY = (int) (beginPoint[1] + radius-y);
        result[0] = newX;
        result[1] = newY;
        return result;
    }
    /**
     * Formats in the default locale, so the decimal separator follows the device settings.
     */
    public String saveDouble(double d ) {
        return String.format("%.2f", d);
    }

}
