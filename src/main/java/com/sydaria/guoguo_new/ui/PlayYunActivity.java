/*
 * Shows a course as a WebView page built from the course id and the current user, and plays a
 * video with the Aliyun VOD player on a SurfaceView. The player is not built in onCreate. It is
 * built when the surface first exists: SurfaceCallback calls initPlayer and then preparePlay, and
 * the prepared listener starts playback. onResume and onPause pass through to the player only once
 * it exists. onDestroy cancels the timer and releases the player. The starting intent must carry a
 * CourseInfo under "info", because initView reads it before anything else.
 */
package com.sydaria.guoguo_new.ui;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.view.PlayerSeekBar;
import com.sydaria.guoguo_new.model.CourseInfo;
import com.sydaria.guoguo_new.utils.FileUtils;

import java.util.Timer;

/**
 * 阿里云播放视频的界面.
 */
public class PlayYunActivity extends GuoBaseActivity implements  View.OnClickListener {
    /**
     * Stays null until the first surfaceCreated. Each lifecycle method checks for null for this
     * reason. onDestroy sets it back to null.
     */
    private AliyunVodPlayer aliyunVodPlayer;
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.include_title_head_back)
    ImageButton backBtn;
    @BindView(R.id.menu_id)
    ImageButton menuBtn;
    @BindView(R.id.include_title_head_title)
    TextView textView;
    @BindView(R.id.surfaceview)
    SurfaceView mSurfaceView;
    @BindView(R.id.play_status)
    ImageView playImg;
    @BindView(R.id.seekBar)
    PlayerSeekBar playerSeekBar;
    @BindView(R.id.played_time)
    TextView playedTime;
    @BindView(R.id.all_time)
    TextView allTime;
    /**
     * Taken from the "info" extra in initView and used there without a null check, so an intent
     * without it throws NullPointerException at getName.
     */
    private CourseInfo courseInfo;


    private Timer timer;


    private Handler myHander=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_yun);
        // Must run before initView, because initView uses menuBtn, backBtn and textView, which are
        // only set by this binding.
        ButterKnife.bind(this);
        initView();
        initData();
        timer = new Timer();
        // The player needs a valid Surface, and the holder's surface only becomes valid once
        // surfaceCreated fires. For this reason creating and preparing the player hangs off this
        // callback.
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
    };

    /**
     * Creates the player on the current surface and attaches its listeners. Only the prepared
     * listener acts: it calls start as soon as prepareAsync finishes, so nothing else has to start
     * playback. Must run before preparePlay, which uses aliyunVodPlayer.
     */
    private void initPlayer() {
        aliyunVodPlayer = new AliyunVodPlayer(this);
        aliyunVodPlayer.setSurface(mSurfaceView.getHolder().getSurface());
        aliyunVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                aliyunVodPlayer.start();
            }
        });
        aliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
            }
        });
        aliyunVodPlayer.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int code, int extra, String msg) {

            }
        });
        aliyunVodPlayer.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {

            }
        });
        aliyunVodPlayer.setOnSeekCompleteListener(new IAliyunVodPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {

            }
        });
        aliyunVodPlayer.setOnStoppedListner(new IAliyunVodPlayer.OnStoppedListener() {
            @Override
            public void onStopped() {

            }
        });
        aliyunVodPlayer.setOnChangeQualityListener(new IAliyunVodPlayer.OnChangeQualityListener() {
            @Override
            public void onChangeQualitySuccess(String finalQuality) {

            }

            @Override
            public void onChangeQualityFail(int code, String msg) {

            }
        });
        aliyunVodPlayer.setOnCircleStartListener(new IAliyunVodPlayer.OnCircleStartListener() {
            @Override
            public void onCircleStart() {

            }
        });
    };

    /**
     * Builds STS credentials for one fixed video id and asks the player to prepare in the
     * background. The outcome arrives later through onPrepared or onError.
     */
    private void preparePlay() {
        AliyunVidSts vidSts = new AliyunVidSts();
        vidSts.setVid("85591d0efc6b4a4291cbe57b5b281846");
        vidSts.setAcId("YOUR_STS_ACCESS_KEY_ID");
        vidSts.setAkSceret("YOUR_STS_ACCESS_KEY_SECRET");
        vidSts.setSecurityToken("YOUR_STS_SECURITY_TOKEN");
        aliyunVodPlayer.prepareAsync(vidSts);
    };

    @Override
    protected void initView() {
        courseInfo = (CourseInfo) getIntent().getSerializableExtra("info");
        menuBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        textView.setText(courseInfo.getName());

        // Example: with course id 42 and user id 7, this builds baseUrl + url_course_leshi_play +
        // "?id=42&typeFlag=1&createUser=7". When user is null, the createUser part is left off.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.baseUrl));
        sb.append(getString(R.string.url_course_leshi_play));
        sb.append("?id=" + courseInfo.getId());
        sb.append("&typeFlag=" + 1);
        if (user != null) {
            sb.append("&createUser=" + user.getUserId());
        }

        webView = (WebView) findViewById(R.id.webview);
        // LayoutAlgorithm.TEXT_AUTOSIZING exists only from API 19, so older devices fall back to
        // NORMAL.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }


        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // JavaScript is enabled so the loaded page's scripts run. Saved passwords, form data and
        // zoom are turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // Set before loadUrl so that alerts raised during the first load already go through this
        // client.
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.loadUrl(sb.toString());

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Only backBtn is registered with this listener, so any other id falls to default and does
        // nothing.
        switch (v.getId()) {

            case R.id.include_title_head_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Confirms every JavaScript alert at once and returns true. No dialog appears, and the page's
     * script continues as if the user had pressed OK.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(aliyunVodPlayer!=null){
            aliyunVodPlayer.resume();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(aliyunVodPlayer!=null){
            aliyunVodPlayer.pause();
        }
    }

    /**
     * Resets and releases the player, then drops the reference so any later onResume or onPause skips it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is created in onCreate. cancel drops any scheduled tasks so they cannot run
        // after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (aliyunVodPlayer != null) {
            // reset comes before release, so playback is stopped before the player's resources are
            // freed.
            aliyunVodPlayer.reset();
            aliyunVodPlayer.release();
        }
        aliyunVodPlayer = null;
    }



    private void stopPlay(){
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    /**
     * Returns the absolute path of the directory that FileUtils.getDiskCacheDir gives for this
     * activity.
     */
    private String createCacheFiles(){
        return FileUtils.getDiskCacheDir(PlayYunActivity.this).getAbsolutePath();
    }


    /**
     * Surface lifecycle hook. Only surfaceCreated does work: the first surface creates the player
     * and prepares the video, a later one is handed to the existing player.
     */
    public class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (aliyunVodPlayer == null) {
                initPlayer(); //初始化播放器
                preparePlay();
            } else {
                // A recreated surface is a new Surface object. The existing player keeps its
                // prepared state and only needs the new target; a new player here would prepare
                // the video again from the start.
                aliyunVodPlayer.setSurface(holder.getSurface());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }
}
