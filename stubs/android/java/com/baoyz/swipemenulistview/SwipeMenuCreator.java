// Stand-in for SwipeMenuListView's SwipeMenuCreator (com.baoyz.swipemenulistview).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
