package com.velnorex.makershelper.widget.recycleview;

/**
 * Contract for a pull-to-refresh header. The STATE_ constants are the values its state takes.
 */
interface BaseRefreshHeader {

	// 正常状态
    int STATE_NORMAL = 0;

    // 处于可以更新状态
    int STATE_RELEASE_TO_REFRESH = 1;

    // 更新状态
    int STATE_REFRESHING = 2;

    // 更新完成
    int STATE_DONE = 3;

    /**
     * 距离变化
     *
     * @param offset 移动的距离
     */
    void onMove(float offset);

    /**
     * 释放时的动作
     */
    boolean releaseAction();

    void refreshComplete();
}
