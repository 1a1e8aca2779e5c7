package com.velnorex.makershelper.view.time;

/**
 * Notified at the start and at the end of a wheel's scrolling, once for each scroll gesture.
 */
public interface TEOnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(TEAbstractWheel wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(TEAbstractWheel wheel);
}
