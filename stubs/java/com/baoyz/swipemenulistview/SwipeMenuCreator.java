// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (SwipeMenuListView library).
package com.baoyz.swipemenulistview;

/** Fills the menu of a row; called once per row view, with the row's adapter view type set. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
