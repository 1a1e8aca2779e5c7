// Stand-in for the baoyz SwipeMenuListView library (not served by any registry): only the members
// this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private int iconRes;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setIcon(int resId) {
        this.iconRes = resId;
    }

    /**
     * Gives back the stored resource id; the library's getIcon returns the Drawable loaded from
     * it.
     */
    public int getIcon() {
        return iconRes;
    }
}
