/*
 * Wraps an AliyunVodPlayer in a black FrameLayout whose only child is a full-size tip TextView for
 * error messages. A source is set with setVidSts or setLocalSource; each hides the tip, resets the
 * player and prepares asynchronously, and on prepare the player starts only with auto-play on,
 * then the outside prepared listener runs. The host forwards its lifecycle: onStop pauses a
 * playing video and remembers that, onResume resumes only such a video, and onDestroy stops and
 * releases. The screen mode follows configuration changes, and a connectivity receiver, registered
 * while attached, reports only changes of connected state to the net listener.
 */
package com.sydaria.aliplayer.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;

/**
 * 点播播放器控件：黑色画面区域 + 错误提示，内部用点播播放器播放 vid+STS 或地址播放源；
 * 跟随屏幕方向切换小屏/全屏，监听网络断开与重连。
 */
public class AliyunVodPlayerView extends FrameLayout {

    /**
     * 播放器控件主题
     */
    public enum Theme {
        Blue, Green, Orange, Red
    }

    /**
     * 网络连接变化监听
     */
    public interface NetConnectedListener {
        /**
         * 网络重新连上
         */
        void onReNetConnected(boolean isReconnect);

        /**
         * 网络断开
         */
        void onNetUnConnected();
    }

    /**
     * 屏幕方向（小屏/全屏）变化监听
     */
    public interface OnOrientationChangeListener {
        void orientationChange(boolean from, AliyunScreenMode currentMode);
    }

    /**
     * Created in init; every playback call goes to it, and onDestroy releases it.
     */
    private AliyunVodPlayer mAliyunVodPlayer;
    /**
     * Hidden until showErrorTipView; hidden again whenever a new source is set.
     */
    private TextView mTipsView;
    private Theme mTheme = Theme.Blue;
    private boolean mAutoPlay;
    private boolean mTitleBarCanShow = true;
    /**
     * Set only when onStop paused a playing video, so onResume does not resume a video that was
     * already paused; a new source clears it.
     */
    private boolean mPausedByStop;
    /**
     * Taken from the current configuration in init and changed only in onConfigurationChanged.
     */
    private AliyunScreenMode mCurrentScreenMode = AliyunScreenMode.Small;
    private IAliyunVodPlayer.OnPreparedListener mOutPreparedListener;
    private NetConnectedListener mNetConnectedListener;
    private OnOrientationChangeListener mOrientationChangeListener;
    /**
     * Last known connection state; the receiver compares against it, so repeated broadcasts with
     * an unchanged state notify nothing.
     */
    private boolean mNetConnected = true;
    /**
     * Guards unregisterReceiver so a detach without a matching attach does not try to unregister a
     * receiver that is not registered.
     */
    private boolean mNetReceiverRegistered;

    private final BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = isNetConnected();
            // e.g. connected stays true across two broadcasts: the second returns here. A change
            // is recorded even with no listener set, so a listener set later hears only changes
            // after that.
            if (connected == mNetConnected) {
                return;
            }
            mNetConnected = connected;
            if (mNetConnectedListener == null) {
                return;
            }
            if (connected) {
                // Every reconnect is reported with isReconnect true.
                mNetConnectedListener.onReNetConnected(true);
            } else {
                mNetConnectedListener.onNetUnConnected();
            }
        }
    };

    public AliyunVodPlayerView(Context context) {
        super(context);
        init();
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        mTipsView = new TextView(getContext());
        mTipsView.setTextColor(Color.WHITE);
        mTipsView.setGravity(Gravity.CENTER);
        mTipsView.setVisibility(View.GONE);
        addView(mTipsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mAliyunVodPlayer = new AliyunVodPlayer(getContext());
        mAliyunVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Without auto-play the video stays prepared but not started.
                if (mAutoPlay) {
                    mAliyunVodPlayer.start();
                }
                if (mOutPreparedListener != null) {
                    mOutPreparedListener.onPrepared();
                }
            }
        });
        mAliyunVodPlayer.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int code, int extra, String msg) {
                // A player error pauses playback and shows only the message in the tip; code and
                // extra are not displayed.
                showErrorTipView(code, extra, msg);
            }
        });
        mCurrentScreenMode = screenModeOf(getResources().getConfiguration());
    }

    /**
     * 边播边缓存设置；本播放器不下载画面，没有可缓存的内容
     */
    public void setPlayingCache(boolean enable, String saveDir, int maxDurationSec, long maxSizeMB) {
    }

    public void setTheme(Theme theme) {
        mTheme = theme;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setTitleBarCanShow(boolean show) {
        mTitleBarCanShow = show;
    }

    public void enableNativeLog() {
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener listener) {
        mOutPreparedListener = listener;
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener listener) {
        mAliyunVodPlayer.setOnFirstFrameStartListener(listener);
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener listener) {
        mAliyunVodPlayer.setOnCompletionListener(listener);
    }

    public void setOnStoppedListener(IAliyunVodPlayer.OnStoppedListener listener) {
        mAliyunVodPlayer.setOnStoppedListner(listener);
    }

    public void setOnChangeQualityListener(IAliyunVodPlayer.OnChangeQualityListener listener) {
        mAliyunVodPlayer.setOnChangeQualityListener(listener);
    }

    /**
     * 播放凭证在本播放器中不会过期，监听不会被调用
     */
    public void setOnUrlTimeExpiredListener(IAliyunVodPlayer.OnUrlTimeExpiredListener listener) {
    }

    public void setNetConnectedListener(NetConnectedListener listener) {
        mNetConnectedListener = listener;
    }

    public void setOrientationChangeListener(OnOrientationChangeListener listener) {
        mOrientationChangeListener = listener;
    }

    /**
     * vid + STS 方式播放
     */
    public void setVidSts(AliyunVidSts vidSts) {
        mTipsView.setVisibility(View.GONE);
        mPausedByStop = false;
        // The previous source is reset before the new one is prepared; playback begins in the
        // prepared callback when auto-play is on.
        mAliyunVodPlayer.reset();
        mAliyunVodPlayer.prepareAsync(vidSts);
    }

    /**
     * 地址方式播放
     */
    public void setLocalSource(AliyunLocalSource localSource) {
        mTipsView.setVisibility(View.GONE);
        mPausedByStop = false;
        mAliyunVodPlayer.reset();
        mAliyunVodPlayer.prepareAsync(localSource);
    }

    /**
     * 暂停播放并显示错误提示
     */
    public void showErrorTipView(int errorCode, int errorEvent, String errorMsg) {
        mAliyunVodPlayer.pause();
        mTipsView.setText(errorMsg);
        mTipsView.setVisibility(View.VISIBLE);
    }

    public void pause() {
        mAliyunVodPlayer.pause();
    }

    /**
     * 页面恢复：继续因页面停止而暂停的播放
     */
    public void onResume() {
        // e.g. playing at onStop: paused and flag set, so onResume resumes and clears it; already
        // paused at onStop: flag stays false and onResume does nothing.
        if (mPausedByStop) {
            mPausedByStop = false;
            mAliyunVodPlayer.resume();
        }
    }

    /**
     * 页面停止：暂停播放，恢复时继续
     */
    public void onStop() {
        if (mAliyunVodPlayer.isPlaying()) {
            mAliyunVodPlayer.pause();
            mPausedByStop = true;
        }
    }

    public void onDestroy() {
        // Stops, then releases the player; nothing in this class creates a new one afterwards.
        mAliyunVodPlayer.stop();
        mAliyunVodPlayer.release();
    }

    /**
     * 全屏时返回键回到小屏（返回 false 表示已处理）；其它情况交给页面处理（返回 true）
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Full mode inside an Activity context is handled, by requesting portrait; the mode
        // itself changes later, in onConfigurationChanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCurrentScreenMode == AliyunScreenMode.Full
                && getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return false;
        }
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AliyunScreenMode mode = screenModeOf(newConfig);
        if (mode != mCurrentScreenMode) {
            mCurrentScreenMode = mode;
            if (mOrientationChangeListener != null) {
                // The first argument is true when the new mode is Full; the listener fires only on
                // an actual mode change.
                mOrientationChangeListener.orientationChange(mode == AliyunScreenMode.Full, mode);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The state is read before registering, so the first broadcast after registering reports
        // only a real change.
        mNetConnected = isNetConnected();
        getContext().registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mNetReceiverRegistered = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mNetReceiverRegistered) {
            getContext().unregisterReceiver(mNetReceiver);
            mNetReceiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    private static AliyunScreenMode screenModeOf(Configuration configuration) {
        // Any orientation other than landscape, including undefined, counts as Small.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? AliyunScreenMode.Full : AliyunScreenMode.Small;
    }

    private boolean isNetConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service or no active network counts as disconnected.
        return info != null && info.isConnected();
    }
}
