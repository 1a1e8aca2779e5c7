// Stand-in for the baoyz SwipeMenuListView library (not served by any registry): only the members
// this app calls.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
