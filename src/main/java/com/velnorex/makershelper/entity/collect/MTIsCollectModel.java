/*
 * Wraps a single integer collect flag, which reads 0 until setIsCollect is called.
 */
package com.velnorex.makershelper.entity.collect;

public class MTIsCollectModel {
    private int isCollect;

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }
}
