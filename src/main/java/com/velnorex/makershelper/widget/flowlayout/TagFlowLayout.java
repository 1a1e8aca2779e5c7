package com.velnorex.makershelper.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * FlowLayout whose children come from a TagAdapter and can be selected by tapping. Selection is
 * single by default (setMaxSelectCount changes it); the selected tag is drawn in the checked
 * state, so a state_checked selector on the tag view shows it. Disabled tag views cannot be
 * tapped. The OnTagClickListener is called after the tap has changed the selection.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter mTagAdapter;
    private boolean mCancelable;
    private int mSelectedMax = 1;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    /** Most tags selectable at once; 0 or less means no limit. */
    public void setMaxSelectCount(int count) {
        mSelectedMax = count;
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    public void setAdapter(TagAdapter adapter) {
        setAdapter(adapter, false);
    }

    /**
     * @param cancelable whether tapping a selected tag unselects it; otherwise the selected tag
     *                   stays selected until another one is tapped
     */
    public void setAdapter(TagAdapter adapter, boolean cancelable) {
        mTagAdapter = adapter;
        mCancelable = cancelable;
        adapter.mLayout = this;
        adapter.setOnDataChangedListener(this);
        changeAdapter();
    }

    @Override
    public void onChanged() {
        changeAdapter();
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        if (mTagAdapter == null) {
            return;
        }
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            TagView container = new TagView(getContext());
            ViewGroup.LayoutParams tlp = tagView.getLayoutParams();
            if (tlp instanceof MarginLayoutParams) {
                container.setLayoutParams(new MarginLayoutParams((MarginLayoutParams) tlp));
            } else {
                MarginLayoutParams lp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (tlp != null) {
                    lp.width = tlp.width;
                    lp.height = tlp.height;
                }
                lp.setMargins(margin, margin, margin, margin);
                container.setLayoutParams(lp);
            }
            tagView.setDuplicateParentStateEnabled(true);
            tagView.setClickable(false);
            container.setEnabled(tagView.isEnabled());
            container.addView(tagView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.setChecked(mTagAdapter.isSelected(i));
            final int position = i;
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped((TagView) v, position);
                }
            });
            addView(container);
        }
    }

    private void onTagTapped(TagView view, int position) {
        if (!view.isEnabled()) {
            return;
        }
        if (mTagAdapter.isSelected(position)) {
            if (mCancelable) {
                mTagAdapter.removeSelected(position);
            }
        } else if (mSelectedMax == 1) {
            mTagAdapter.clearSelectedList();
            mTagAdapter.setSelected(position);
        } else if (mSelectedMax <= 0 || mTagAdapter.getSelectedList().size() < mSelectedMax) {
            mTagAdapter.setSelected(position);
        }
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(view.getChildAt(0), position, this);
        }
    }

    /** Redraws the checked state of every tag from the adapter's selection. */
    void refreshChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TagView) {
                ((TagView) child).setChecked(mTagAdapter.isSelected(i));
            }
        }
    }

    /** Container of one tag view that carries the checked state down to it. */
    private static class TagView extends FrameLayout implements Checkable {

        private static final int[] CHECK_STATE = new int[]{android.R.attr.state_checked};
        private boolean isChecked;

        TagView(Context context) {
            super(context);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] states = super.onCreateDrawableState(extraSpace + 1);
            if (isChecked()) {
                mergeDrawableStates(states, CHECK_STATE);
            }
            return states;
        }

        @Override
        public void setChecked(boolean checked) {
            if (this.isChecked != checked) {
                this.isChecked = checked;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return isChecked;
        }

        @Override
        public void toggle() {
            setChecked(!isChecked);
        }
    }
}
