/*
 * Keeps the wheel's selection state apart from its drawing. The adapter supplies the item count. A
 * data-set observer answers adapter changes by clamping the current index and asking for layout
 * and redraw. setCurrentItem either jumps and notifies the changed listeners at once, or hands an
 * item shift to the subclass's scrollItems. The three listener kinds sit in plain lists, and the
 * protected notify methods are the hooks through which a subclass reports scroll start, scroll end
 * and clicks.
 */
package com.velnorex.makershelper.view.time;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;

import com.velnorex.makershelper.adapter.time.TEWheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Base of a wheel picker: holds the adapter, the current item, the cyclic flag and the
 * changed / scrolling / clicked listeners. Subclasses draw the items and turn touches into
 * scrolling.
 */
public abstract class TEAbstractWheel extends View {

    /**
     * Starting value of mVisibleItems until setVisibleItems replaces it.
     */
    protected static final int DEF_VISIBLE_ITEMS = 5;

    /**
     * Index into the adapter's items. onDataChanged only clamps it downward, so it stays as it was
     * while the adapter is empty.
     */
    protected int mCurrentItemIdx = 0;
    protected int mVisibleItems = DEF_VISIBLE_ITEMS;
    protected boolean mIsCyclic = false;
    protected TEWheelViewAdapter mViewAdapter;

    private final List<TEOnWheelChangedListener> changingListeners = new LinkedList<>();
    private final List<TEOnWheelScrollListener> scrollingListeners = new LinkedList<>();
    private final List<TEOnWheelClickedListener> clickingListeners = new LinkedList<>();

    /**
     * Both notifications go to onDataChanged, so an override of that method sees data changes and
     * adapter swaps alike.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public TEAbstractWheel(Context context) {
        super(context);
    }

    public TEAbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TEAbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TEWheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    public void setViewAdapter(TEWheelViewAdapter viewAdapter) {
        // The old adapter's observer is removed first so that adapter no longer redraws this
        // wheel. onDataChanged runs even when the new adapter is null.
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        onDataChanged();
    }

    protected int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    /** Called when the adapter or its data changes; keeps the current item in range. */
    protected void onDataChanged() {
        int count = getItemsCount();
        // Only clamps down: with 10 items and index 12 the index becomes 9. An empty adapter
        // leaves the index untouched.
        if (count > 0 && mCurrentItemIdx >= count) {
            mCurrentItemIdx = count - 1;
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    /** Moves to item index at once; notifies the changed listeners if it differs. */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        // With no items there is nothing to select, so the call is ignored.
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mIsCyclic) {
                return;
            }
            // Wraps out-of-range indexes on a cyclic wheel: with count 10, index -3 gives ((-3 %
            // 10) + 10) % 10 = 7 and index 23 gives 3. A non-cyclic wheel ignores such indexes
            // instead.
            index = ((index % count) + count) % count;
        }
        if (index == mCurrentItemIdx) {
            return;
        }
        if (animated) {
            int shift = index - mCurrentItemIdx;
            if (mIsCyclic) {
                // Takes the shorter way round a cyclic wheel: with count 10, going from 1 to 9 is
                // a shift of 8 or an alternative of -2, so it scrolls back 2 items.
                int alt = shift > 0 ? shift - count : shift + count;
                if (Math.abs(alt) < Math.abs(shift)) {
                    shift = alt;
                }
            }
            // The index is not changed here; the subclass's scrolling moves it and fires the
            // changed listeners as rows pass.
            scrollItems(shift);
        } else {
            int old = mCurrentItemIdx;
            mCurrentItemIdx = index;
            // Listeners receive the previous and the new index.
            notifyChangingListeners(old, mCurrentItemIdx);
            invalidate();
        }
    }

    /** Scrolls smoothly by itemsToScroll items (positive = towards later items). */
    public abstract void scrollItems(int itemsToScroll);

    public boolean isCyclic() {
        return mIsCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        // Only redraws; the current index is not re-wrapped.
        this.mIsCyclic = isCyclic;
        invalidate();
    }

    public int getVisibleItems() {
        return mVisibleItems;
    }

    /** Number of rows shown; odd numbers keep the current item in the middle. */
    public void setVisibleItems(int count) {
        // requestLayout rather than only invalidate, because the vertical wheel derives its
        // measured height from this row count.
        mVisibleItems = count;
        requestLayout();
    }

    public void addChangingListener(TEOnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(TEOnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    /**
     * Called in the order the listeners were added, on the thread that changed the item.
     */
    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (TEOnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public void addScrollingListener(TEOnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(TEOnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    protected void notifyScrollingListenersAboutStart() {
        for (TEOnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (TEOnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    public void addClickingListener(TEOnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(TEOnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (TEOnWheelClickedListener listener : clickingListeners) {
            listener.onItemClicked(this, item);
        }
    }
}
