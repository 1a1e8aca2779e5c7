/*
 * A horizontally scrolling tab strip: titles become TextViews in the inner mTabLayout, and a bar
 * drawn at the bottom follows a ViewPager. Each tab is the screen width divided by countShow,
 * halved while isShopModel is true, which is the default. setViewPager routes the pager's scroll
 * callbacks to scroll() and its selections to setHightLightTextView(), then forwards both to an
 * optional OnPageChangeListener, while a click on a tab moves the pager. countShow and isShopModel
 * are read when widths are computed, so they must be set before setTabView.
 */
package com.velnorex.makershelper.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

import java.util.List;

public class AndyTabView extends HorizontalScrollView {
    private Paint mPaint;
    /**
     * 三角形的宽度
     */
    private int mTriangleWith;

    /**
     * 三角形宽度为单个Tab的比例
     */
    private static final float RADIO_TRIANGLE_WIDTH = 0.25f;

    /**
     * 三角形的高度
     */
    private int mTriangleHeight;
    /**
     * 默认的Tab可见数量
     */
    private static final int DEFAULT_SHOW_COUNT = 3;

    private ViewPager mViewPager;

    private LinearLayout mTabLayout;
    /**
     * Color of unselected tab text; READ_COLOR fills the bar and HIGHT_LIGHT_COLOR marks the
     * selected tab.
     */
    private int NORMAL_COLOR = Color.parseColor("#77FFFFFF");
    private int READ_COLOR = Color.parseColor("#D00350");
    private int HIGHT_LIGHT_COLOR = Color.parseColor("#FFFFFF");



    private Path mPath;

    private int countShow;

    /**
     * The bar is drawn at mInitTriangleX + mTriangleX: the first is fixed in onSizeChanged, the
     * second tracks the pager in scroll() and scrollTab().
     */
    private int mInitTriangleX;

    private int mTriangleX;

    private int width, height;
    /**
     * Gives half-width tabs and keeps the bar at full length in initTriangle().
     */
    boolean isShopModel=true;
    private ScrollViewListener scrollViewListener = null;
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
    /**
     * 屏幕滚动的监听
     */
    public interface ScrollViewListener {
        /**
         * Receives the new and old scroll positions on every scroll of the strip, including those
         * made by scroll() and scrollTab().
         */
        void onScrollChanged(AndyTabView scrollView, int x, int y, int oldx,
                             int oldy);
    }
    public AndyTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Non-positive values fall back to
        // DEFAULT_SHOW_COUNT because countShow is used as a divisor throughout.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myCountTab, defStyle, 0);
        countShow=a.getInteger(R.styleable.myCountTab_countShow,DEFAULT_SHOW_COUNT);
        if(countShow<=0){
            countShow=DEFAULT_SHOW_COUNT;
        }
        a.recycle();
        initView();
        initPaint();
    }

    public AndyTabView(Context c) {
        this(c, null);
    }

    public AndyTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        mTabLayout = new LinearLayout(getContext());
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout);
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(READ_COLOR);
        mPaint.setPathEffect(new CornerPathEffect(3));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Moving the origin to the bottom edge puts the path, which spans y 0 to -5, along the
        // bottom. It is drawn before the children so the tab text paints over it.
        canvas.translate(mInitTriangleX + mTriangleX, getHeight());
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
        super.dispatchDraw(canvas);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.e("hcc", "w-->>>" + w);
        // With w 1080 and countShow 3, mTriangleWith is 360. mInitTriangleX is always 0, since
        // both terms equal (w / countShow) / 2.
        mTriangleWith = w / countShow;

        mInitTriangleX = w/countShow / 2 - mTriangleWith / 2;
        initTriangle();
    }

    /**
     * The path is a rectangle 5 px tall from x 40 to x mTriangleWith. Outside shop mode it is 45
     * px shorter, so 360 becomes a span from 40 to 315.
     */
    private void initTriangle() {
        mTriangleHeight = mTriangleWith / 2;
        if(!isShopModel){
            mTriangleWith-=45;
        }

        mPath = new Path();
        mPath.moveTo(40, 0);
        mPath.lineTo(mTriangleWith, 0);
        mPath.lineTo(mTriangleWith, -5);
        mPath.lineTo(40, -5);
        mPath.close();
    }

    /**
     * Covers tabs already in mTabLayout when inflation ends: each gets weight 0 so that the fixed
     * width applies, using the same width as getTitleView, and then a click listener.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int mCount = mTabLayout.getChildCount();
        if (mCount == 0)
            return;
        for (int i = 0; i < mCount; i++) {
            View view = mTabLayout.getChildAt(i);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
                    .getLayoutParams();
            lp.weight = 0;
            if(isShopModel) {
                lp.width = getScreenWidth() / 2 / countShow;
            }else{
                lp.width = getScreenWidth() / countShow;
            }
            view.setLayoutParams(lp);
        }
        setItemClickEvent();

    }

    /**
     * All tab widths here come from the display width in pixels, not from this view's own width.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Runs for each pager scroll callback. With tabWidth 180, position 1 and offset 0.5, the bar
     * moves to x 270. From position countShow - 2 on, when there are more tabs than fit, the strip
     * scrolls as well: countShow 3, 6 tabs, position 2 and offset 0.5 give scrollX (2 - 1) * 180 +
     * 90 = 270. The last two positions do not scroll the strip, and with countShow 1 the strip
     * tracks the pager directly.
     */
    public void scroll(int position, float offset) {
        // 不断改变偏移量，invalidate
        Log.e("hcc", "getScreenWidth()-->>" + getWidth());
        int tabWidth = 0;
        if(isShopModel) {
            tabWidth = getScreenWidth() / 2 / countShow;
        }else{
            tabWidth = getScreenWidth() / countShow;
        }

        mTriangleX = (int) (tabWidth * position + tabWidth * offset);
        if(countShow!=1) {
            if (position >= (countShow - 2) && offset > 0
                    && mTabLayout.getChildCount() > countShow) {
                if (position < mTabLayout.getChildCount() - 2)
                    scrollTo(
                            (position - (countShow - 2)) * tabWidth + (int) (tabWidth * offset),
                            0);
            }
        }else{
            scrollTo((position * tabWidth) + (int)(tabWidth * offset),0);
        }

        // Redraws so that dispatchDraw uses the new bar offset.
        invalidate();
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void scrollTab(int position, float offset) {
        // Tab width as in scroll() (half the screen width in shop mode), but scrolls without
        // scroll()'s offset and last-two checks.
        int tabWidth = isShopModel ? getScreenWidth() / 2 / countShow : getScreenWidth() / countShow;
        mTriangleX = (int) (tabWidth * position + tabWidth * offset);
        if(countShow!=1) {
            // Unlike scroll(), this also scrolls at offset 0, so it can set the strip's position
            // for a tab directly.
            if (position >= (countShow - 2) && mTabLayout.getChildCount() > countShow) {
                scrollTo(
                        (position - (countShow - 2)) * tabWidth + (int) (tabWidth * offset),
                        0);
            }
        }else{
            scrollTo((position * tabWidth) + (int)(tabWidth * offset),0);
        }

        invalidate();
    }

    /**
     * A null or empty list keeps the current tabs. New tabs start in NORMAL_COLOR, and none is
     * highlighted until setHightLightTextView runs.
     */
    public void setTabView(List<String> mTitles) {
        if (mTitles != null && mTitles.size() > 0) {
            mTabLayout.removeAllViews();
            for (String mTitle : mTitles) {
                mTabLayout.addView(getTitleView(mTitle));
            }
            setItemClickEvent();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private View getTitleView(String title) {
        TextView tv = new TextView(getContext());
        // The MATCH_PARENT height fills the strip; the width is replaced below by the fixed tab
        // width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        if(isShopModel){
            lp.width = getScreenWidth() / 2 / countShow;
        }else{
            lp.width = getScreenWidth() / countShow;
        }

        TypedValue outValue = new TypedValue();
        // The borderless ripple attribute needs API 21, which the annotation covers. Passing true
        // follows references, so resourceId names the drawable.
        getContext()
                .getTheme()
                .resolveAttribute(
                        android.R.attr.selectableItemBackgroundBorderless,
                        outValue, true);
        tv.setBackgroundResource(outValue.resourceId);


        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(NORMAL_COLOR);
        tv.setText(title);
        tv.setLayoutParams(lp);

        return tv;
    }

    private OnPageChangeListener listener;

    /**
     * Mirrors ViewPager's callbacks, so a caller still receives them once setViewPager has
     * registered its own listener.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset,
                            int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * setTabView must run first so that the tab at pos exists. Scroll callbacks move the bar
     * before the outside listener hears of them, while a selection reaches the listener first and
     * is then recolored.
     */
    public void setViewPager(ViewPager viewPager, int pos) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                scroll(position, positionOffset);
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset,
                            positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position);
                }
                setHightLightTextView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });

        mViewPager.setCurrentItem(pos);

        setHightLightTextView(pos);

    }

    public void restoreLightTextView() {
        int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mTabLayout.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(NORMAL_COLOR);
            }
        }
    }

    /**
     * Resetting every tab first leaves one highlighted tab at most; a pos with no tab leaves all
     * of them in NORMAL_COLOR.
     */
    public void setHightLightTextView(int pos) {
        restoreLightTextView();
        View view = mTabLayout.getChildAt(pos);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(HIGHT_LIGHT_COLOR);
        }
    }

    /**
     * Each listener captures its own index j. setViewPager must have run before any click, since
     * the listener uses mViewPager.
     */
    public void setItemClickEvent() {
        int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            final int j = i;
            View view = mTabLayout.getChildAt(i);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(j);
                }
            });
        }
    }

    /**
     * Existing tabs keep their colors until the next highlight change.
     */
    public void setTextColor(int NORMAL_COLOR, int HIGHT_LIGHT_COLOR) {
        this.NORMAL_COLOR = NORMAL_COLOR;
        this.HIGHT_LIGHT_COLOR = HIGHT_LIGHT_COLOR;
    }

    /**
     * Used as a divisor in every width computation, so it must be positive; widths already
     * computed do not change.
     */
    public void setCountShow(int countShow) {
        this.countShow = countShow;
    }

    /**
     * Applies to tab widths, scroll distances and the bar length computed after the call.
     */
    public void isShopModel(boolean is){
        this.isShopModel=is;
    }
}
