package com.velnorex.makershelper.widget.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator for lists whose rows expand and collapse like a tree: added rows fade in and
 * removed rows fade out while the rows below slide, without the change cross-fade that would
 * make a rebound row flicker.
 */
public class TreeAnimator extends DefaultItemAnimator {

    public TreeAnimator() {
        setAddDuration(200);
        setRemoveDuration(200);
        setMoveDuration(200);
        setSupportsChangeAnimations(false);
    }
}
