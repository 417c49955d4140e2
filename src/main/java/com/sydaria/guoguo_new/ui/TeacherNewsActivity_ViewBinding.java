/*
 * Binds four views of a TeacherNewsActivity into its fields by resource ID and clears them again
 * on unbind. All binding happens in the constructor. unbind must come after it and only once,
 * since it drops the target reference and nulls each bound field.
 */
package com.sydaria.guoguo_new.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydaria.guoguo.R;
import com.stx.xhb.xbanner.XBanner;

public class TeacherNewsActivity_ViewBinding implements Unbinder {
  private TeacherNewsActivity target;

  @UiThread
  public TeacherNewsActivity_ViewBinding(TeacherNewsActivity target) {
    // With no explicit root, views are searched from the window's decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TeacherNewsActivity_ViewBinding(TeacherNewsActivity target, View source) {
    this.target = target;

    target.mXBanner = Utils.findRequiredViewAsType(source, R.id.xbanner, "field 'mXBanner'", XBanner.class);
    target.schoolListView = Utils.findRequiredViewAsType(source, R.id.school_list, "field 'schoolListView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.backImg = Utils.findRequiredView(source, R.id.title_back, "field 'backImg'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TeacherNewsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the reference is what makes a repeated unbind throw at the check above.
    this.target = null;

    target.mXBanner = null;
    target.schoolListView = null;
    target.swipeRefreshLayout = null;
    target.backImg = null;
  }
}
