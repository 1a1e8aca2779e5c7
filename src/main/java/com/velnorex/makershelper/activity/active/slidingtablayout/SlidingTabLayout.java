/*
 * Builds a row of equally wide TextView tabs from a ViewPager's adapter and draws a colored bar
 * under the selected tab. The adapter must also implement TabItemName. setViewPager clears the
 * row, puts an internal listener on the pager, and creates one tab per page. That listener
 * recolors the tab text when a page is selected, moves the bar while the pager scrolls, and then
 * forwards each callback to the listener given to setViewPagerOnChangeListener. Tapping a tab sets
 * the pager's current item, and the pager then drives the same listener. mSelectedPosition and
 * mSelectionOffset carry the scroll state from the listener to onDraw.
 */
package com.velnorex.makershelper.activity.active.slidingtablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorex.makershelper.R;

/**
 * A horizontal tab strip for a {@link ViewPager}.
 * <p/>
 * 你可以自定义样式, the adapter of the {@link ViewPager} must implement
 * {@link TabItemName} to supply the tab titles.
 */
public class SlidingTabLayout extends LinearLayout {
    /**
     * The dimension defaults are in dp, but the field initialisers below, except the indicator
     * height, use them unscaled as pixels. The attribute reads, the tab padding and the indicator
     * height initialiser multiply them by density.
     */
    private final int DEFAULT_INDICATOR_COLOR = 0xFFFF00FF;//选中背景色
    private final int DEFAULT_DIVIDER_COLOR = 0xFF000000;
    private final int DEFAULT_TEXT_SIZE = 16;
    private final int DEFAULT_TEXT_PADDING = 10;
    private final int DEFAULT_DIVIDER_WIDTH = 1;
    private final int DEFAULT_INDICATOR_HEIGHT = 5;
    private final int DEFAULT_BOTTOM_LINE_HEIGHT = 2;
    private final int DEFAULT_DIVIDER_MARGIN = 8;
    private final int DEFAULT_BOTTOM_LINE_COLOR = 0xFF000000;
    private ViewPager mViewPager;
    private int mIndicatorColor = DEFAULT_INDICATOR_COLOR;
    private int mDividerColor = DEFAULT_DIVIDER_COLOR;
    private int mDividerMargin = DEFAULT_DIVIDER_MARGIN;
    private int mBottomLineColor = DEFAULT_BOTTOM_LINE_COLOR;
    private int mBottomLineHeight = DEFAULT_BOTTOM_LINE_HEIGHT;
    private int mIndicatorHeight = (int) (DEFAULT_INDICATOR_HEIGHT * getResources().getDisplayMetrics().density);
    private int mDividerWidth = DEFAULT_DIVIDER_WIDTH;
    private Paint mDividerPaint;
    private Paint mIndicatorPaint;
    private Paint mBottomPaint;
    /**
     * Index of the tab the bar starts from. viewPagerChange sets it from the pager's current item
     * or from the scroll position.
     */
    private int mSelectedPosition;
    /**
     * Fraction of the way from the selected tab to the next one during a scroll. At 0 the bar sits
     * exactly under mSelectedPosition.
     */
    private float mSelectionOffset;

    /**
     * The pager's adapter, cast to TabItemName, which supplies the tab titles.
     */
    private TabItemName mItemName;

    /**
     * Optional outside listener. It is null until set, and each pager callback reaches it after
     * the internal handling.
     */
    private ViewPager.OnPageChangeListener mListener;

    public SlidingTabLayout(Context context) {
        super(context);
        initView();
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resources.obtainAttributes resolves only the values written in attrs, not theme
        // defaults. The index loop visits only attributes that are present, so any field not set
        // in XML keeps its initialiser.
        TypedArray mTypedArray = getResources().obtainAttributes(attrs, R.styleable.SlidingTabLayout);
        int indexCount = mTypedArray.getIndexCount();
        Log.v("pwx", "=========getIndexCount=========" + indexCount);
        for (int i = 0; i < indexCount; i++) {
            int index = mTypedArray.getIndex(i);
            // 索引为 R.styleable.SlidingTabLayout 中的属性位置
            switch (index) {
                case R.styleable.SlidingTabLayout_bottomLineColor: // bottomLineColor
                    mBottomLineColor = mTypedArray.getColor(index, DEFAULT_BOTTOM_LINE_COLOR);
                    break;
                case R.styleable.SlidingTabLayout_bottomLineHeight: // bottomLineHeight
                    mBottomLineHeight = (int) mTypedArray.getDimension(index, DEFAULT_BOTTOM_LINE_HEIGHT * getResources().getDisplayMetrics().density);
                    break;
                case R.styleable.SlidingTabLayout_dividerColor: // dividerColor
                    mDividerColor = mTypedArray.getColor(index, DEFAULT_DIVIDER_COLOR);
                    break;
                case R.styleable.SlidingTabLayout_dividerMargin: // dividerMargin
                    mDividerMargin = (int) mTypedArray.getDimension(index, DEFAULT_DIVIDER_MARGIN * getResources().getDisplayMetrics().density);
                    Log.v("zgy", "=========mDividerMargin=========" + mDividerMargin);
                    break;
                case R.styleable.SlidingTabLayout_dividerWidth: // dividerWidth
                    mDividerWidth = (int) mTypedArray.getDimension(index, DEFAULT_DIVIDER_WIDTH * getResources().getDisplayMetrics().density);
                    break;
                case R.styleable.SlidingTabLayout_indicatorColor: // indicatorColor
                    mIndicatorColor = mTypedArray.getColor(index, DEFAULT_INDICATOR_COLOR);
                    break;
                case R.styleable.SlidingTabLayout_indicatorHeight: // indicatorHeight
                    mIndicatorHeight = (int) mTypedArray.getDimension(index, DEFAULT_INDICATOR_HEIGHT * getResources().getDisplayMetrics().density);
                    break;
            }
        }

        // The array can't be read after recycle, so this call must follow every getColor and
        // getDimension above.
        mTypedArray.recycle();

        // initView runs after the attribute reads so the paints pick up the XML colors and divider
        // width.
        initView();
    }


    /**
     * This constructor reads no XML attributes, so every field keeps its default.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // A LinearLayout skips its own onDraw by default. Without this call the indicator would
        // never be painted.
        setWillNotDraw(false);
        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDividerPaint.setColor(mDividerColor);
        mDividerPaint.setStrokeWidth(mDividerWidth);

        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(mIndicatorColor);

        mBottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBottomPaint.setColor(mBottomLineColor);

    }


    @Override
    protected void onDraw(Canvas canvas) {

        // There are no tabs until setViewPager has run, so there is nothing to draw.
        if (getChildCount() == 0)
            return;

        // tab height.
        final int height = getHeight();
        View view = getChildAt(mSelectedPosition);
        TextView textView = (TextView) view;
        int left = textView.getLeft();
        int right = textView.getRight();

        //滚动时按偏移量在当前与下一个标签之间插值
        if (mSelectionOffset > 0f) {
            View nextView = getChildAt(mSelectedPosition + 1);
            // Blends the bar's edges between the current and next tab. For example, a tab spanning
            // 0 to 100, a next tab spanning 100 to 200, and an offset of 0.25 give left 25 and
            // right 125.
            left = (int) (mSelectionOffset * nextView.getLeft() + (1.0f - mSelectionOffset) * left);
            right = (int) (mSelectionOffset * nextView.getRight() + (1.0f - mSelectionOffset) * right);
        }
        // The bar fills the bottom mIndicatorHeight pixels of the strip across the computed span.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);

    }

    public void setViewPager(ViewPager view) {
        //先移除所有View
        this.removeAllViews();
        if (view == null) {
            throw new RuntimeException("ViewPager不能为空");
        }
        this.mViewPager = view;
        // A ViewPager keeps one such listener, so this replaces any set directly on the pager.
        // Outside code should register through setViewPagerOnChangeListener instead.
        this.mViewPager.setOnPageChangeListener(new InternalViewPagerChange());
        populateTabLayout();
    }


    /**
     * The field is read on every callback, so this may be called before or after setViewPager.
     */
    public void setViewPagerOnChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mListener = listener;
    }


    private void populateTabLayout() {
        PagerAdapter adapter = mViewPager.getAdapter();
        OnClickListener tabClickListener = new TabOnClickListener();
        // The pager must already have an adapter, and that adapter must implement TabItemName, or
        // this cast or the loop below throws.
        mItemName = (TabItemName) adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createDefaultTabView(getContext());
            tabView.setOnClickListener(tabClickListener);
            tabView.setText(mItemName.getTabName(i));

            // Every tab starts in the dimmed, partly transparent white. Only the selected tab is
            // switched to solid white.
            tabView.setTextColor(Color.parseColor("#77FFFFFF"));

            addView(tabView);
        }
        // The pager's current item starts highlighted. This needs at least one
        // page.
        viewPagerChange(mViewPager.getCurrentItem(), 0f);
        TextView textViewss = (TextView) getChildAt(mSelectedPosition);
        // Solid white marks the tab at the pager's current item.
        textViewss.setTextColor(Color.parseColor("#FFFFFF"));
    }


    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        textView.setTextColor(Color.parseColor("#77FFFFFF"));
        textView.setGravity(Gravity.CENTER);

        //此处为平均分配宽度
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // A width of 0 with weight 1 splits the strip evenly among all tabs, whatever their text
        // length.
        textView.setLayoutParams(lp);

        // The 10 dp padding is scaled to pixels for the screen density.
        int padding = (int) (DEFAULT_TEXT_PADDING * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        // Titles are shown in upper case whatever getTabName returns.
        textView.setAllCaps(true);

        return textView;
    }


    /**
     * getTabName is called once for each position from 0 to getCount minus 1 while the tabs are
     * built. Titles are not refreshed afterwards.
     */
    public interface TabItemName {
        String getTabName(int position);
    }


    private class InternalViewPagerChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            Log.i("pwx", "onPageSelected: " + position);
            // Every tab is dimmed before one is brightened, so only the tab at position stays
            // white.
            for (int i = 0; i < getChildCount(); i++) {
                TextView mtv = (TextView) getChildAt(i);
                mtv.setTextColor(Color.parseColor("#77FFFFFF"));
            }
            TextView textViewss = (TextView) getChildAt(position);
            textViewss.setTextColor(Color.parseColor("#FFFFFF"));
            if (mListener != null) {
                mListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.v("pwx", "=============position=" + position + ",====positionOffset=" + positionOffset + "");
            // Moves the bar. For example, position 2 with offset 0.5 puts it halfway between tabs
            // 2 and 3.
            viewPagerChange(position, positionOffset);
            if (mListener != null) {
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.i("pwx", "onPageScrollStateChanged: " + state);
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    }


    private class TabOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Finds the tapped tab's index by identity. The resulting setCurrentItem makes the
            // pager report scroll and selection, which update the bar and the colors.
            for (int i = 0; i < SlidingTabLayout.this.getChildCount(); i++) {
                if (v == getChildAt(i)) {
                    Log.i("pwx", "TabOnClickListener: " + i);
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }


    private void viewPagerChange(int position, float positionOffset) {
        // invalidate schedules onDraw, which reads these two fields.
        this.mSelectedPosition = position;
        this.mSelectionOffset = positionOffset;
        invalidate();
    }

}
