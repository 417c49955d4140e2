/*
 * Wires the course fragment's views: three fields are filled by id, and five shortcut views get
 * click listeners that forward to the fragment's onClick. Each click view is also kept in its own
 * field, because unbind must remove those listeners later. The fragment holds the Unbinder
 * returned by binding and calls unbind from onDestroyView.
 */
package com.sydaria.guoguo_new.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydaria.guoguo.R;
import com.stx.xhb.xbanner.XBanner;

public class CourseListFragment_ViewBinding implements Unbinder {
    private CourseListFragment target;

    private View course01View;
    private View course02View;
    private View course03View;
    private View course04View;
    private View loadMoreView;

    @UiThread
    public CourseListFragment_ViewBinding(final CourseListFragment target, View source) {
        this.target = target;

        target.mXBanner = Utils.findRequiredViewAsType(source, R.id.xbanner, "field 'mXBanner'", XBanner.class);
        target.courseListView = Utils.findRequiredViewAsType(source, R.id.course_list, "field 'courseListView'", RecyclerView.class);
        target.courseSwipe = Utils.findRequiredViewAsType(source, R.id.course_swipe, "field 'courseSwipe'", SwipeRefreshLayout.class);
        // One local is reused for each lookup; each view is stored in its field before its
        // listener is set, so unbind can reach it.
        View view;
        view = Utils.findRequiredView(source, R.id.course_01, "method 'onClick'");
        course01View = view;
        // The debouncing listener drops a click that comes while an earlier click is still
        // pending, so a fast double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.course_02, "method 'onClick'");
        course02View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.course_03, "method 'onClick'");
        course03View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.course_04, "method 'onClick'");
        course04View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.load_more, "method 'onClick'");
        loadMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CourseListFragment target = this.target;
        // Clearing target first means a second unbind throws instead of touching views that are
        // already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields is what lets the fragment's reply handler detect a destroyed view
        // by checking courseSwipe.
        target.mXBanner = null;
        target.courseListView = null;
        target.courseSwipe = null;

        // Each listener is removed before its field is dropped, so the views no longer hold a
        // reference back to the fragment.
        course01View.setOnClickListener(null);
        course01View = null;
        course02View.setOnClickListener(null);
        course02View = null;
        course03View.setOnClickListener(null);
        course03View = null;
        course04View.setOnClickListener(null);
        course04View = null;
        loadMoreView.setOnClickListener(null);
        loadMoreView = null;
    }
}
