/*
 * Adds pull-to-refresh and load-more to RecyclerView by wrapping the caller's adapter in
 * WrapAdapter, which puts the refresh header at position 0 and the footer at the end. DataObserver
 * forwards the caller's change notifications to the wrapper, with positions shifted by one.
 * onTouchEvent feeds vertical drags to the header while the first row is laid out, and
 * onScrollStateChanged starts a load-more when scrolling stops at the end. isLoadingData and
 * isNoMore hold the load-more state between those calls, and only refreshComplete,
 * loadMoreComplete or setNoMore clear it.
 */
package com.velnorex.makershelper.widget.recycleview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView with a pull-to-refresh header and a load-more footer. The adapter given to
 * setAdapter is wrapped so the header is item 0 and the footer the last item; the caller keeps
 * notifying its own adapter as usual.
 * <p>
 * Pulling the header past its height, or setRefreshing(true), calls LoadingListener.onRefresh;
 * scrolling to the end calls onLoadMore. refreshComplete() ends whichever of the two is running
 * (loadMoreComplete() ends a load-more only); setNoMore(true) shows "没有更多了" and stops further
 * load-more calls until refreshComplete() reports new data.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * View types of the header and footer rows. The caller's adapter must not return these values,
     * or its rows would be built from the header or footer view.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    /**
     * Touch movement is divided by this value, so a 90 px finger drag grows the header by 30 px.
     */
    private static final float DRAG_RATE = 3;

    private ArrowRefreshHeader mRefreshHeader;
    private LoadingMoreFooter mFootView;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * Set when onLoadMore is called and cleared by loadMoreComplete or setNoMore (refreshComplete
     * clears it through setNoMore(false)). While set, it blocks a second load-more.
     */
    private boolean isLoadingData = false;
    private boolean isNoMore = false;
    /**
     * -1 means no touch position is known yet. The first event then records its own position, so
     * its delta is zero.
     */
    private float mLastY = -1;
    private LoadingListener mLoadingListener;
    private WrapAdapter mWrapAdapter;
    private View mEmptyView;
    /**
     * The same observer is used for the whole life of the view, so setAdapter can unregister it
     * from the old adapter before registering it on the new one.
     */
    private final AdapterDataObserver mDataObserver = new DataObserver();

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshHeader = new ArrowRefreshHeader(context);
        mFootView = new LoadingMoreFooter(context);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Hides the footer at once, because onScrollStateChanged will no longer show it.
        if (!enabled) {
            mFootView.setState(LoadingMoreFooter.STATE_COMPLETE);
        }
    }

    public void setRefreshProgressStyle(int style) {
        mRefreshHeader.setProgressStyle(style);
    }

    public void setLoadingMoreProgressStyle(int style) {
        mFootView.setProgressStyle(style);
    }

    public void setArrowImageView(int resId) {
        mRefreshHeader.setArrowImageView(resId);
    }

    /** Shown instead of this list while the caller's adapter has no items. */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        // Reruns the empty check straight away against the current adapter.
        mDataObserver.onChanged();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /** true shows the header refreshing and calls onRefresh; false is refreshComplete(). */
    public void setRefreshing(boolean refreshing) {
        // With refresh disabled or no listener, a request does nothing, so the header never shows
        // a refresh that no listener receives.
        if (refreshing && pullRefreshEnabled && mLoadingListener != null) {
            mRefreshHeader.startRefreshing();
            mLoadingListener.onRefresh();
        } else if (!refreshing) {
            refreshComplete();
        }
    }

    /** Ends a running refresh and/or a running load-more; the list may load more again (new data came). */
    public void refreshComplete() {
        // The header is told only when it is refreshing. setNoMore(false) then also ends a running
        // load-more and hides the footer.
        if (mRefreshHeader.getState() == BaseRefreshHeader.STATE_REFRESHING) {
            mRefreshHeader.refreshComplete();
        }
        setNoMore(false);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        // Keeps the no-more text if setNoMore(true) came earlier; otherwise hides the footer.
        mFootView.setState(isNoMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        mFootView.setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer sits on the caller's adapter, not on the wrapper, so the caller's adapter
        // is the one unregistered.
        Adapter old = mWrapAdapter == null ? null : mWrapAdapter.adapter;
        if (old != null) {
            old.unregisterAdapterDataObserver(mDataObserver);
        }
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        // Updates the empty view for the new adapter; a null adapter counts as empty.
        mDataObserver.onChanged();
    }

    /** The caller's adapter (getAdapter() returns the wrapper with header and footer). */
    public Adapter getInnerAdapter() {
        return mWrapAdapter == null ? null : mWrapAdapter.adapter;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            // Header and footer span the whole row of a grid, and every other position takes one
            // column. This replaces any lookup set earlier, so a caller's own lookup set before
            // this call is lost.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return mWrapAdapter != null && mWrapAdapter.isHeaderOrFooter(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more runs only when scrolling has come to rest, a listener is set, no load-more is
        // running, loading more is enabled, the list is not marked no-more and an adapter is set.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled
                || isNoMore || mWrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest one counts,
            // e.g. {14, 16, 15} gives 16.
            int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = into[0];
            for (int v : into) {
                lastVisible = Math.max(lastVisible, v);
            }
        } else {
            // Layout managers of other kinds never trigger load-more.
            return;
        }
        // With 20 caller items the wrapper has 22 rows, so load-more starts once row 21 (the
        // footer) is visible. It also needs more rows than are laid out, so a list that fits on
        // screen doesn't keep loading, and it never starts during a refresh.
        if (layoutManager.getChildCount() > 0 && lastVisible >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()
                && mRefreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
            isLoadingData = true;
            mFootView.setState(LoadingMoreFooter.STATE_LOADING);
            mLoadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates keep the delta unaffected by the list scrolling under the
                // finger.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // isOnTop holds while the header row is attached, that is, while the first row is
                // laid out.
                if (isOnTop() && pullRefreshEnabled) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    // While the header is open in a pull state, returning false skips
                    // super.onTouchEvent, so the drag changes only the header height and does not
                    // scroll the list.
                    if (mRefreshHeader.getVisibleHeight() > 0 && mRefreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
                        return false;
                    }
                }
                break;
            // Up, cancel and any other action end the gesture: the position is forgotten and, at
            // the top, the header settles. onRefresh is called only when releaseAction starts a
            // new refresh.
            default:
                mLastY = -1;
                if (isOnTop() && pullRefreshEnabled) {
                    if (mRefreshHeader.releaseAction() && mLoadingListener != null) {
                        mLoadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        // The header row's view has a parent only while RecyclerView has position 0 laid out, and
        // that serves as the test for being scrolled to the top.
        return mRefreshHeader.getParent() != null;
    }

    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            // Any change to the caller's adapter becomes a full rebind of the wrapper, plus the
            // empty-view toggle.
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
            if (mEmptyView != null) {
                // Checks the caller's item count, not the wrapper's, because the wrapper always
                // has the two extra rows.
                boolean empty = mWrapAdapter == null || mWrapAdapter.adapter.getItemCount() == 0;
                mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                // The list and the empty view are shown one at a time, never both.
                XRecyclerView.this.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Insertions and removals go through a full change rather than shifted ranges.
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Caller position p is wrapper position p + 1, because the header occupies position 0.
            mWrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Both positions shift by one. itemCount is not passed on, since notifyItemMoved moves
            // a single item.
            mWrapAdapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
        }
    }

    /** Puts the refresh header before and the footer after the caller's items. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        /**
         * With 3 caller items the wrapper has 5 rows, so rows 0 and 4 are the header and footer.
         */
        boolean isHeaderOrFooter(int position) {
            return position == 0 || position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // Caller view types pass through unchanged, and positions shift back by one.
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public long getItemId(int position) {
            if (isHeaderOrFooter(position)) {
                return NO_ID;
            }
            return adapter.getItemId(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // Every holder of these types wraps the same single header or footer view.
                return new SimpleViewHolder(mRefreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(mFootView);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer need no binding; their content comes from their own setState
            // calls.
            if (!isHeaderOrFooter(position)) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // In a staggered grid, the header and footer take the full width.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams && isHeaderOrFooter(holder.getLayoutPosition())) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
            // The header and footer views exist only once each, so their holders are kept out of
            // the recycled pool.
            setIsRecyclable(false);
        }
    }
}
