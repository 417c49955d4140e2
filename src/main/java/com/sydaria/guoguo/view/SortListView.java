/*
 * Subclass of ListView with no added behaviour; its three constructors pass straight to ListView,
 * so it can be created from XML or from code.
 */
package com.sydaria.guoguo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SortListView extends ListView {


	public SortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SortListView(Context context) {
		super(context);
	}

	public SortListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
