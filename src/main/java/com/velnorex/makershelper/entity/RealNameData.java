/*
 * Holds one boolean flag, false until set, read through isWhiteList and written through
 * setWhiteList.
 */
package com.velnorex.makershelper.entity;

public class RealNameData {
    private boolean isWhiteList;//是否在白名单中

    public boolean isWhiteList() {
        return isWhiteList;
    }

    public void setWhiteList(boolean whiteList) {
        isWhiteList = whiteList;
    }
}
