/*
 * Copies views from the layout into PlayYunActivity's @BindView fields, and clears them again in
 * unbind. The one-argument constructor searches the window's decor view, so setContentView must
 * have run first. Each lookup is required: a missing id or a view of another type throws, and the
 * message names the field.
 */
package com.sydaria.guoguo_new.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.view.PlayerSeekBar;

public class PlayYunActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A second unbind call detects this and throws.
   */
  private PlayYunActivity target;

  @UiThread
  public PlayYunActivity_ViewBinding(PlayYunActivity target) {
    // Delegates to the two-argument form, with the activity's whole window as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayYunActivity_ViewBinding(PlayYunActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.include_title_head_back, "field 'backBtn'", ImageButton.class);
    target.menuBtn = Utils.findRequiredViewAsType(source, R.id.menu_id, "field 'menuBtn'", ImageButton.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.include_title_head_title, "field 'textView'", TextView.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.surfaceview, "field 'mSurfaceView'", SurfaceView.class);
    target.playImg = Utils.findRequiredViewAsType(source, R.id.play_status, "field 'playImg'", ImageView.class);
    target.playerSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'playerSeekBar'", PlayerSeekBar.class);
    target.playedTime = Utils.findRequiredViewAsType(source, R.id.played_time, "field 'playedTime'", TextView.class);
    target.allTime = Utils.findRequiredViewAsType(source, R.id.all_time, "field 'allTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayYunActivity target = this.target;
    // A second unbind call throws IllegalStateException instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding no longer holds the activity once
    // unbind returns.
    this.target = null;

    target.webView = null;
    target.backBtn = null;
    target.menuBtn = null;
    target.textView = null;
    target.mSurfaceView = null;
    target.playImg = null;
    target.playerSeekBar = null;
    target.playedTime = null;
    target.allTime = null;
  }
}
