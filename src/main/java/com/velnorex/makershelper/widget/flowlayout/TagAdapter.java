/*
 * Holds the tag data and a set of selected positions for the TagFlowLayout that registers itself
 * in mLayout and as the data-changed listener. Every selection change ends in refreshChecked,
 * which repaints only if that layout still shows this adapter.
 */
package com.velnorex.makershelper.widget.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies the tag views of a TagFlowLayout and holds which positions are selected.
 * notifyDataChanged() rebuilds the tags; the selection methods only update the checked look.
 */
public abstract class TagAdapter<T> {

    public interface OnDataChangedListener {
        void onChanged();
    }

    /**
     * The given list is kept as it is, so later edits to it appear after notifyDataChanged.
     */
    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;
    /**
     * Positions are not checked against getCount; as a set, duplicates collapse into one entry.
     */
    private final Set<Integer> mSelected = new HashSet<>();
    /**
     * Package-private back reference, set by TagFlowLayout.setAdapter.
     */
    TagFlowLayout mLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public TagAdapter(T[] datas) {
        // Copied into an ArrayList because Arrays.asList returns a fixed-size list backed by the
        // array.
        this(new ArrayList<>(Arrays.asList(datas)));
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    /** Replaces the selection with the given positions. */
    public void setSelectedList(int... positions) {
        mSelected.clear();
        // A null varargs array leaves the selection empty.
        if (positions != null) {
            for (int pos : positions) {
                mSelected.add(pos);
            }
        }
        refreshChecked();
    }

    public Set<Integer> getSelectedList() {
        // Returns a copy, so a caller cannot change the selection without the matching repaint.
        return new HashSet<>(mSelected);
    }

    public boolean isSelected(int position) {
        return mSelected.contains(position);
    }

    public void clearSelectedList() {
        mSelected.clear();
        refreshChecked();
    }

    public void setSelected(int position) {
        mSelected.add(position);
        refreshChecked();
    }

    /** Unselects position; returns whether it was selected. */
    public boolean removeSelected(int position) {
        // Set has no index-based remove, so position is boxed and removed by value.
        boolean removed = mSelected.remove(position);
        if (removed) {
            refreshChecked();
        }
        return removed;
    }

    private void refreshChecked() {
        // The adapter check keeps an adapter that has been replaced from repainting a layout that
        // now shows another adapter.
        if (mLayout != null && mLayout.getAdapter() == this) {
            mLayout.refreshChecked();
        }
    }
}
