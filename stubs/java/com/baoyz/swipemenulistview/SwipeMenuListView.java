// Stand-in for the baoyz SwipeMenuListView library (not served by any registry): only the members
// this app calls. The adapter is wrapped so each row is [content | menu items]; dragging a row
// left scrolls it to reveal the menu, and tapping a menu item calls OnMenuItemClickListener.
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private int touchSlop;

    private float downX;
    private float downY;
    private int startScroll;
    private MenuRow touchRow;
    private MenuRow openRow;
    private boolean swiping;
    private boolean swallow;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public boolean isOpen() {
        return openRow != null;
    }

    public void smoothCloseMenu() {
        if (openRow != null) {
            openRow.animateTo(0);
            openRow = null;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            swallow = false;
            touchRow = rowAt((int) downX, (int) downY);
            startScroll = touchRow != null ? touchRow.getScrollX() : 0;
            boolean onOpenMenu = touchRow != null && touchRow == openRow
                    && downX >= touchRow.getWidth() - touchRow.getScrollX();
            if (openRow != null && !onOpenMenu) {
                // While a menu is open, a touch anywhere but on that menu only closes it.
                smoothCloseMenu();
                swallow = true;
            }
        }
        if (swallow) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallow = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !swiping) {
            startSwipe(ev);
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            int x = (int) (startScroll + downX - ev.getX());
            touchRow.scrollTo(Math.max(0, Math.min(x, touchRow.menuWidth())), 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            swiping = false;
            // Opens the menu only when dragged past half its width; the library's list also opens
            // it on a quick fling.
            if (touchRow.getScrollX() > touchRow.menuWidth() / 2) {
                touchRow.animateTo(touchRow.menuWidth());
                openRow = touchRow;
            } else {
                touchRow.animateTo(0);
                if (openRow == touchRow) {
                    openRow = null;
                }
            }
            if (swipeListener != null) {
                swipeListener.onSwipeEnd(touchRow.position);
            }
        }
        return true;
    }

    /** Starts a row swipe once the finger has moved sideways more than it has moved up or down. */
    private boolean startSwipe(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        if (touchRow == null || touchRow.menuWidth() == 0) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        swiping = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The list gives up the gesture: no item click, press state or scroll.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (swipeListener != null) {
            swipeListener.onSwipeStart(touchRow.position);
        }
        return true;
    }

    private MenuRow rowAt(int x, int y) {
        int pos = pointToPosition(x, y);
        if (pos == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(pos - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    /** A list row: the adapter's view at full width, with the menu laid out just past its right edge. */
    private class MenuRow extends ViewGroup {

        private final LinearLayout menuView;
        private View content;
        private SwipeMenu menu;
        private SwipeMenuCreator builtWith;
        private ValueAnimator animator;
        private int position;

        MenuRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView);
        }

        void setContent(View view) {
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
        }

        void buildMenu(SwipeMenuCreator creator) {
            if (menu != null && creator == builtWith) {
                return;
            }
            builtWith = creator;
            menu = new SwipeMenu(getContext());
            if (creator != null) {
                creator.create(menu);
            }
            menuView.removeAllViews();
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                ImageView itemView = new ImageView(getContext());
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setBackgroundDrawable(item.getBackground());
                if (item.getIcon() != 0) {
                    itemView.setImageResource(item.getIcon());
                }
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        smoothCloseMenu();
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(
                        item.getWidth(), LayoutParams.MATCH_PARENT));
            }
        }

        int menuWidth() {
            return menuView.getMeasuredWidth();
        }

        void reset() {
            if (animator != null) {
                animator.cancel();
            }
            scrollTo(0, 0);
        }

        void animateTo(int x) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int lpHeight = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            content.layout(0, 0, width, height);
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    /** Wraps the app's adapter so every row comes back inside a MenuRow. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow
                    ? (MenuRow) convertView : new MenuRow(getContext());
            if (row == openRow) {
                openRow = null;
            }
            row.reset();
            row.position = position;
            row.setContent(inner.getView(position, row.content, parent));
            row.buildMenu(menuCreator);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }
    }
}
