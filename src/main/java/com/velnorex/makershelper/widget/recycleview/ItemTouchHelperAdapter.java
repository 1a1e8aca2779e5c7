package com.velnorex.makershelper.widget.recycleview;

/**
 * Callbacks for drag-to-reorder and swipe-to-dismiss. Positions are adapter indices.
 */
public interface ItemTouchHelperAdapter {

    /**
     * 当一个Item被拖动到另一个Item位置时会被调用
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   Then resolved position of the moved item.
     */
    public void onItemMove(int fromPosition, int toPosition);

    /**
     * 当一个Item向左或向右侧滑的时候被调用
     *
     * @param position position The position of the item dismissed.
     */
    public void onItemDismiss(int position);
}
