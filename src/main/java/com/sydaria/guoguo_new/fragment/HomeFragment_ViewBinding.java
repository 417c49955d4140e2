/*
 * Connects a HomeFragment to its layout. The constructor looks up fourteen views in source and
 * stores them in the fragment's fields, then sends taps on five views to the fragment's single
 * onClick. unbind undoes both steps. Every id must exist in source, because each lookup is a
 * required one. Make one binding for each inflated view, and call unbind once, before those views
 * are dropped.
 */
package com.sydaria.guoguo_new.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydaria.guoguo.R;
import com.stx.xhb.xbanner.XBanner;

/**
 * Binds the home tab's views and routes its five clickable views to target.onClick, in the shape
 * of the other generated bindings.
 */
public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as spent so that a second unbind throws.
     */
    private HomeFragment target;

    /**
     * These views hold click listeners and are kept so unbind can detach them. switch_btn has no
     * field in the fragment, so this is its only reference here.
     */
    private View switchBtnView;
    private View cityAddressView;
    private View homeMoreLayoutView;
    private View btnSelectVersionView;
    private View shengziLayoutView;

    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        // Each required lookup throws an IllegalStateException that names the field when the id is
        // absent from source. The AsType variant also checks the view's class, so a layout change
        // fails here rather than later as a null or a bad cast.
        target.cityView = Utils.findRequiredView(source, R.id.city_view, "field 'cityView'");
        target.cityGrid = Utils.findRequiredViewAsType(source, R.id.city_grid, "field 'cityGrid'", GridView.class);
        target.cityText = Utils.findRequiredViewAsType(source, R.id.cityName, "field 'cityText'", TextView.class);
        target.btn_arror = Utils.findRequiredViewAsType(source, R.id.btn_arror, "field 'btn_arror'", ImageView.class);
        target.cityAddress = Utils.findRequiredViewAsType(source, R.id.city_address, "field 'cityAddress'", TextView.class);
        target.noDataView = Utils.findRequiredView(source, R.id.no_data, "field 'noDataView'");
        target.mXBanner = Utils.findRequiredViewAsType(source, R.id.xbanner, "field 'mXBanner'", XBanner.class);
        target.btn_select_version = Utils.findRequiredViewAsType(source, R.id.btn_select_version, "field 'btn_select_version'", LinearLayout.class);
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        target.shengziLayout = Utils.findRequiredViewAsType(source, R.id.shengzi_layout, "field 'shengziLayout'", LinearLayout.class);
        target.schoolListView = Utils.findRequiredViewAsType(source, R.id.school_list, "field 'schoolListView'", RecyclerView.class);
        target.bookListView = Utils.findRequiredViewAsType(source, R.id.book_list, "field 'bookListView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.homeMoreLayout = Utils.findRequiredViewAsType(source, R.id.home_more_layout, "field 'homeMoreLayout'", RelativeLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.switch_btn, "method 'onClick'");
        switchBtnView = view;
        // DebouncingOnClickListener ignores further taps until the one in progress has been
        // handled, so a quick double tap reaches onClick once. The fragment tells the five views
        // apart by the id of clicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // findRequiredView returns the same view that is already stored in cityAddress, so that
        // view has both the field and this listener. The same holds for home_more_layout,
        // btn_select_version and shengzi_layout below.
        view = Utils.findRequiredView(source, R.id.city_address, "method 'onClick'");
        cityAddressView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_more_layout, "method 'onClick'");
        homeMoreLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_select_version, "method 'onClick'");
        btnSelectVersionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.shengzi_layout, "method 'onClick'");
        shengziLayoutView = view;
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
        HomeFragment target = this.target;
        // A second unbind throws here instead of touching the fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After unbind, any fragment code that reads these fields gets null.
        target.cityView = null;
        target.cityGrid = null;
        target.cityText = null;
        target.btn_arror = null;
        target.cityAddress = null;
        target.noDataView = null;
        target.mXBanner = null;
        target.btn_select_version = null;
        target.tvVersion = null;
        target.shengziLayout = null;
        target.schoolListView = null;
        target.bookListView = null;
        target.swipeRefreshLayout = null;
        target.homeMoreLayout = null;

        // Removing the listeners stops the views from pointing back to the fragment through
        // target.onClick.
        switchBtnView.setOnClickListener(null);
        switchBtnView = null;
        cityAddressView.setOnClickListener(null);
        cityAddressView = null;
        homeMoreLayoutView.setOnClickListener(null);
        homeMoreLayoutView = null;
        btnSelectVersionView.setOnClickListener(null);
        btnSelectVersionView = null;
        shengziLayoutView.setOnClickListener(null);
        shengziLayoutView = null;
    }
}
