package com.velnorex.makershelper.view.time;

/**
 * Notified when a wheel's current item changes, with its previous and new index.
 */
public interface TEOnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(TEAbstractWheel wheel, int oldValue, int newValue);
}
