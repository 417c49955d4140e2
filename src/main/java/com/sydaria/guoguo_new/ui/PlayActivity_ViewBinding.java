/*
 * Butter Knife view binding for PlayActivity. The constructor finds each bound view by id in a
 * source view (the window's decor view by default) and writes it into the activity's
 * package-visible fields. unbind clears those fields and drops the reference to the activity.
 */
package com.sydaria.guoguo_new.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.view.PlayerSeekBar;

public class PlayActivity_ViewBinding implements Unbinder {
  private PlayActivity target;

  @UiThread
  public PlayActivity_ViewBinding(PlayActivity target) {
    // Uses the whole window's decor view as the search root, so the content view must already be
    // set. PlayActivity binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayActivity_ViewBinding(PlayActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception whose message names the field when the id is
    // absent or the view has the wrong class.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.include_title_head_back, "field 'backBtn'", ImageButton.class);
    target.menuBtn = Utils.findRequiredViewAsType(source, R.id.menu_id, "field 'menuBtn'", ImageButton.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.include_title_head_title, "field 'textView'", TextView.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceview, "field 'mSurfaceView'", SurfaceView.class);
    target.playImg = Utils.findRequiredViewAsType(source, R.id.play_status, "field 'playImg'", ImageView.class);
    target.playerSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'playerSeekBar'", PlayerSeekBar.class);
    target.playedTime = Utils.findRequiredViewAsType(source, R.id.played_time, "field 'playedTime'", TextView.class);
    target.allTime = Utils.findRequiredViewAsType(source, R.id.all_time, "field 'allTime'", TextView.class);
    target.screenLarge = Utils.findRequiredViewAsType(source, R.id.screen_large, "field 'screenLarge'", ImageView.class);
    target.barLayout = Utils.findRequiredViewAsType(source, R.id.proess_bar_layout, "field 'barLayout'", RelativeLayout.class);
    // titleBar is declared as a plain View, so no type check is done here.
    target.titleBar = Utils.findRequiredView(source, R.id.titlebar, "field 'titleBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field so the activity no longer holds these views.
    target.webView = null;
    target.backBtn = null;
    target.menuBtn = null;
    target.textView = null;
    target.mSurfaceView = null;
    target.playImg = null;
    target.playerSeekBar = null;
    target.playedTime = null;
    target.allTime = null;
    target.screenLarge = null;
    target.barLayout = null;
    target.titleBar = null;
  }
}
