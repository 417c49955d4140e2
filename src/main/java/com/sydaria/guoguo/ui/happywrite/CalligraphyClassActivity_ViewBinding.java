/*
 * Wires CalligraphyClassActivity's video player and title bar fields to views from its layout, and
 * unbind clears them again. The one-argument constructor searches the window's decor view, and
 * each lookup is required and checked against the expected view type.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydaria.aliplayer.widget.AliyunVodPlayerView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo_new.widget.EaseTitleBarUpdate;

public class CalligraphyClassActivity_ViewBinding implements Unbinder {
  private CalligraphyClassActivity target;

  @UiThread
  public CalligraphyClassActivity_ViewBinding(CalligraphyClassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CalligraphyClassActivity_ViewBinding(CalligraphyClassActivity target, View source) {
    this.target = target;

    target.mAliyunVodPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mAliyunVodPlayerView'", AliyunVodPlayerView.class);
    target.titleBarUpdate = Utils.findRequiredViewAsType(source, R.id.happy_write_title_bar, "field 'titleBarUpdate'", EaseTitleBarUpdate.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CalligraphyClassActivity target = this.target;
    // A second unbind call throws here, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAliyunVodPlayerView = null;
    target.titleBarUpdate = null;
  }
}
