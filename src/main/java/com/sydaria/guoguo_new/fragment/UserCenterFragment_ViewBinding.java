/*
 * Connects UserCenterFragment to its inflated layout. It fills the three view fields and attaches
 * a click listener to six views, and each listener forwards to the fragment's single onClick. A
 * reference to each clickable view is kept so that unbind can detach the listeners and null the
 * fragment's fields when the view goes away.
 */
package com.sydaria.guoguo_new.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.view.RoundImageView;

public class UserCenterFragment_ViewBinding implements Unbinder {
  private UserCenterFragment target;

  private View view2131232424;

  private View view2131231813;

  private View view2131231816;

  private View view2131231692;

  private View view2131232242;

  private View view2131231327;

  /**
   * Each lookup passes a description of the field or method that needs the id, which is used when
   * the view is not in the layout.
   */
  @UiThread
  public UserCenterFragment_ViewBinding(final UserCenterFragment target, View source) {
    this.target = target;

    View view;
    // user_photo is both a bound field and a click target, so one lookup serves both, and the view
    // is kept for unbind.
    view = Utils.findRequiredView(source, R.id.user_photo, "field 'userPhoto' and method 'onClick'");
    target.userPhoto = Utils.castView(view, R.id.user_photo, "field 'userPhoto'", RoundImageView.class);
    view2131232424 = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not open two screens
    // or send two class requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tv_name and version_code are only displayed, so they get no listener and no stored view
    // reference.
    target.userNameText = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'userNameText'", TextView.class);
    target.versionText = Utils.findRequiredViewAsType(source, R.id.version_code, "field 'versionText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.my_class, "method 'onClick'");
    view2131231813 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_order, "method 'onClick'");
    view2131231816 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_name, "method 'onClick'");
    view2131231692 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tel_us, "method 'onClick'");
    view2131232242 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.feed_back_layout, "method 'onClick'");
    view2131231327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserCenterFragment target = this.target;
    // Clearing target makes a second unbind fail here, instead of touching views that have already
    // been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the old views be released while the fragment instance
    // stays alive.
    target.userPhoto = null;
    target.userNameText = null;
    target.versionText = null;

    // Removing each listener drops the inner class's reference to the fragment held by the view.
    view2131232424.setOnClickListener(null);
    view2131232424 = null;
    view2131231813.setOnClickListener(null);
    view2131231813 = null;
    view2131231816.setOnClickListener(null);
    view2131231816 = null;
    view2131231692.setOnClickListener(null);
    view2131231692 = null;
    view2131232242.setOnClickListener(null);
    view2131232242 = null;
    view2131231327.setOnClickListener(null);
    view2131231327 = null;
  }
}
