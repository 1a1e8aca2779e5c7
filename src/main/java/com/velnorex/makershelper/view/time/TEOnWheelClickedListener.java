package com.velnorex.makershelper.view.time;

/**
 * Notified when an item on a wheel is clicked, with its index.
 */
public interface TEOnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(TEAbstractWheel wheel, int itemIndex);
}
