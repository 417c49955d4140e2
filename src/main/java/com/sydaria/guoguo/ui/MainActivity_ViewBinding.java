/*
 * Connects MainActivity's view fields to the views found by id under a root view, and sends clicks
 * on the four tab layouts to MainActivity.onClick. Each lookup must succeed, or construction fails
 * with a message naming the field. unbind clears the fields and detaches the click listeners, and
 * it can run only once per binding.
 */
package com.sydaria.guoguo.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydaria.guoguo.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private MainActivity target;

  /**
   * The four clickable tab layouts are held here so unbind can remove their listeners.
   */
  private View view2131232206;
  private View view2131232213;
  private View view2131232210;
  private View view2131232202;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so this constructor needs the content view to be
    // set already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error raised when the id is missing or the view has a
    // different type.
    target.homeIv = Utils.findRequiredViewAsType(source, R.id.tab_home_iv, "field 'homeIv'", ImageView.class);
    target.twoIv = Utils.findRequiredViewAsType(source, R.id.tab_two_iv, "field 'twoIv'", ImageView.class);
    target.threeIv = Utils.findRequiredViewAsType(source, R.id.tab_three_iv, "field 'threeIv'", ImageView.class);
    target.accIv = Utils.findRequiredViewAsType(source, R.id.tab_account_iv, "field 'accIv'", ImageView.class);
    target.homeTv = Utils.findRequiredViewAsType(source, R.id.tab_home_tv, "field 'homeTv'", TextView.class);
    target.chatTv = Utils.findRequiredViewAsType(source, R.id.tab_two_tv, "field 'chatTv'", TextView.class);
    target.locationTv = Utils.findRequiredViewAsType(source, R.id.tab_three_tv, "field 'locationTv'", TextView.class);
    target.accTv = Utils.findRequiredViewAsType(source, R.id.tab_account_tv, "field 'accTv'", TextView.class);
    // Found once, then used both for the layout field and for the click listener.
    view = Utils.findRequiredView(source, R.id.tab_home_layout, "field 'homeLayout' and method 'onClick'");
    target.homeLayout = Utils.castView(view, R.id.tab_home_layout, "field 'homeLayout'", RelativeLayout.class);
    view2131232206 = view;
    // The debouncing listener can drop a click that comes right after another one, so fast taps do
    // not switch tabs twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_two_layout, "field 'twoLayout' and method 'onClick'");
    target.twoLayout = Utils.castView(view, R.id.tab_two_layout, "field 'twoLayout'", RelativeLayout.class);
    view2131232213 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_three_layout, "field 'threeLayout' and method 'onClick'");
    target.threeLayout = Utils.castView(view, R.id.tab_three_layout, "field 'threeLayout'", RelativeLayout.class);
    view2131232210 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_account_layout, "field 'accountLayout' and method 'onClick'");
    target.accountLayout = Utils.castView(view, R.id.tab_account_layout, "field 'accountLayout'", RelativeLayout.class);
    view2131232202 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind a second time throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeIv = null;
    target.twoIv = null;
    target.threeIv = null;
    target.accIv = null;
    target.homeTv = null;
    target.chatTv = null;
    target.locationTv = null;
    target.accTv = null;
    target.homeLayout = null;
    target.twoLayout = null;
    target.threeLayout = null;
    target.accountLayout = null;

    // Removing the listeners drops their references to the activity.
    view2131232206.setOnClickListener(null);
    view2131232206 = null;
    view2131232213.setOnClickListener(null);
    view2131232213 = null;
    view2131232210.setOnClickListener(null);
    view2131232210 = null;
    view2131232202.setOnClickListener(null);
    view2131232202 = null;
  }
}
