/*
 * Sets two fields of ClassicalPoetryWritingActivity, the player view and the title bar, from views
 * looked up by id. The one-argument constructor searches the activity window's decor view.
 * findRequiredViewAsType fails when an id is missing or the view has the wrong type. unbind nulls
 * both fields and drops the target, so a second unbind throws IllegalStateException.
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

public class ClassicalPoetryWritingActivity_ViewBinding implements Unbinder {
  private ClassicalPoetryWritingActivity target;

  @UiThread
  public ClassicalPoetryWritingActivity_ViewBinding(ClassicalPoetryWritingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClassicalPoetryWritingActivity_ViewBinding(ClassicalPoetryWritingActivity target,
      View source) {
    this.target = target;

    target.mAliyunVodPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mAliyunVodPlayerView'", AliyunVodPlayerView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.happy_write_title_bar, "field 'titleBar'", EaseTitleBarUpdate.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClassicalPoetryWritingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAliyunVodPlayerView = null;
    target.titleBar = null;
  }
}
