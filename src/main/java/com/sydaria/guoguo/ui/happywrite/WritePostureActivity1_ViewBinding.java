/*
 * Binds four views of WritePostureActivity1 from a source view into its fields and nulls them
 * again on unbind. The one-argument constructor searches the window's decor view. Each lookup is
 * required, so a missing id or a view of the wrong type throws at binding time rather than leaving
 * a null field. unbind clears the stored target before the fields, so a second call throws
 * IllegalStateException.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydaria.aliplayer.widget.AliyunVodPlayerView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo_new.widget.EaseTitleBarUpdate;

public class WritePostureActivity1_ViewBinding implements Unbinder {
  private WritePostureActivity1 target;

  @UiThread
  public WritePostureActivity1_ViewBinding(WritePostureActivity1 target) {
    // The decor view covers the whole window, including the layout set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WritePostureActivity1_ViewBinding(WritePostureActivity1 target, View source) {
    this.target = target;

    target.writePosture_listView = Utils.findRequiredViewAsType(source, R.id.WritePosture_listView, "field 'writePosture_listView'", ListView.class);
    target.titleBarUpdate = Utils.findRequiredViewAsType(source, R.id.happy_write_title_bar, "field 'titleBarUpdate'", EaseTitleBarUpdate.class);
    target.headerContainer = Utils.findRequiredViewAsType(source, R.id.headerContainer, "field 'headerContainer'", LinearLayout.class);
    target.mAliyunVodPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mAliyunVodPlayerView'", AliyunVodPlayerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WritePostureActivity1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.writePosture_listView = null;
    target.titleBarUpdate = null;
    target.headerContainer = null;
    target.mAliyunVodPlayerView = null;
  }
}
