/*
 * Wraps a single boolean flag, false until set, with one accessor pair.
 */
package com.velnorex.makershelper.entity.active;

public class BooleanModel {

    private boolean isExSpan;

    public boolean isExSpan() {
        return isExSpan;
    }

    public void setExSpan(boolean exSpan) {
        isExSpan = exSpan;
    }
}
