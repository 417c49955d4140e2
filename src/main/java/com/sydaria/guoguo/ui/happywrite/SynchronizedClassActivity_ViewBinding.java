/*
 * Binds three views of SynchronizedClassActivity from a source view into the activity's fields and
 * clears them again on unbind. The one-argument constructor searches the window's decor view. Each
 * lookup is required, so a missing id or a view of the wrong type throws instead of leaving a null
 * field. unbind can succeed only once per binding, because it nulls its own target first and
 * throws if called again.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydaria.aliplayer.widget.AliyunVodPlayerView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo_new.widget.EaseTitleBarUpdate;

public class SynchronizedClassActivity_ViewBinding implements Unbinder {
  private SynchronizedClassActivity target;

  @UiThread
  public SynchronizedClassActivity_ViewBinding(SynchronizedClassActivity target) {
    // Uses the decor view so the lookups cover the whole window hierarchy, including the content
    // set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SynchronizedClassActivity_ViewBinding(SynchronizedClassActivity target, View source) {
    this.target = target;

    target.mAliyunVodPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mAliyunVodPlayerView'", AliyunVodPlayerView.class);
    target.titleBarUpdate = Utils.findRequiredViewAsType(source, R.id.happy_write_title_bar, "field 'titleBarUpdate'", EaseTitleBarUpdate.class);
    target.headerContainer = Utils.findRequiredViewAsType(source, R.id.headerContainer, "field 'headerContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SynchronizedClassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAliyunVodPlayerView = null;
    target.titleBarUpdate = null;
    target.headerContainer = null;
  }
}
