/*
 * Connects the fragment's three view fields to views found by id in the inflated layout, and
 * clears them again on unbind. The lookups fail at once if a view is missing or has the wrong
 * type. The fields are package-private, which lets this class write them directly.
 */
package com.sydaria.guoguo_new.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydaria.guoguo.R;
import com.stx.xhb.xbanner.XBanner;

public class CampusListFragment_ViewBinding implements Unbinder {
    private CampusListFragment target;

    @UiThread
    public CampusListFragment_ViewBinding(CampusListFragment target, View source) {
        this.target = target;

        target.mXBanner = Utils.findRequiredViewAsType(source, R.id.xbanner, "field 'mXBanner'", XBanner.class);
        target.schoolListView = Utils.findRequiredViewAsType(source, R.id.school_list, "field 'schoolListView'", RecyclerView.class);
        target.campusSwipe = Utils.findRequiredViewAsType(source, R.id.campus_swipe, "field 'campusSwipe'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CampusListFragment target = this.target;
        // Clearing target first makes a second unbind throw instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mXBanner = null;
        target.schoolListView = null;
        target.campusSwipe = null;
    }
}
