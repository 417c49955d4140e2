/*
 * Plays one course video with the Alibaba Cloud player in a SurfaceView and shows a course web
 * page below it in a WebView. The course comes from the "info" intent extra; its vu value becomes
 * the stream URL, and its id (plus the user id when known) goes into the page URL. Player
 * callbacks, button clicks and surface callbacks all change the shared currentSate code and
 * currentSeek position, and a once-a-second timer posts to a main-thread handler that updates the
 * time label and seek bar. The player is prepared only when the surface is created, and it stops
 * when the surface is destroyed.
 */
package com.sydaria.guoguo_new.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.view.PlayerSeekBar;
import com.sydaria.guoguo_new.model.CourseInfo;
import com.sydaria.guoguo_new.utils.DateUtils;
import com.sydaria.guoguo_new.utils.FileUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放视频
 */
public class PlayActivity extends GuoBaseActivity implements View.OnClickListener {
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
    @BindView(R.id.screen_large)
    ImageView screenLarge;
    @BindView(R.id.proess_bar_layout)
    RelativeLayout barLayout;
    @BindView(R.id.titlebar)
    View titleBar;

    private AliVcMediaPlayer mPlayer;
    private Timer timer;
    private TimerTask timerTask;
    private CourseInfo courseInfo;
    /**
     * Last known playback position, used in the player's own units. The prepared listener seeks
     * back to it after the surface is recreated, and completion resets it to 0.
     */
    private int currentSeek;
    /**
     * Codes as the code uses them: 0 until the first frame, 1 playing, 2 paused by the user or
     * stopped, 3 completed.
     */
    private int currentSate = 0;//播放状态
    private boolean isSurfaceCreate = false;//surface是否创建
    /**
     * A single callback instance, so onRestart can register the same object again.
     */
    private final SurfaceCallback surfaceCallback = new SurfaceCallback();

    /**
     * Runs on the thread that created the activity, so the TimerTask posts here rather than
     * touching views from the timer thread. After completion (state 3) it shows 0:00 instead of
     * reading the player's position.
     */
    private Handler myHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mPlayer != null) {
                if (currentSate == 3) {
                    playedTime.setText("0:00");
                    playerSeekBar.setProgress(0);
                    currentSeek = 0;
                } else {
                    playedTime.setText(DateUtils.formatDuring(mPlayer.getCurrentPosition()));
                    playerSeekBar.setProgress(mPlayer.getCurrentPosition());
                    currentSeek = mPlayer.getCurrentPosition();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        ButterKnife.bind(this);
        initView();
        initData();
        initPlayer();
        timer = new Timer();
    }

    //初始化Player
    private void initPlayer() {
        // The player takes both the SurfaceView and the context at construction, but the surface
        // itself is attached later, in surfaceCreated.
        mPlayer = new AliVcMediaPlayer(this, mSurfaceView);
        // Sets up playback caching in the app's disk cache directory.
        mPlayer.setPlayingCache(true, createCacheFiles(), 60, 300);
        mPlayer.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        mPlayer.setCirclePlay(false);
        mPlayer.setPreparedListener(new MediaPlayer.MediaPlayerPreparedListener() {
            @Override
            public void onPrepared() {
                // Fires after prepareToPlay. The seek below restores the position saved when the
                // surface was destroyed, and its completion calls resume again unless playback has
                // completed.
                mPlayer.play();
                if (currentSeek > 0)
                    mPlayer.seekTo(currentSeek);
                playedTime.setText("0:00");
                allTime.setText(DateUtils.formatDuring(mPlayer.getDuration()) + "");
                // The seek bar max becomes the duration, so the seek bar's progress and
                // getCurrentPosition share one scale.
                playerSeekBar.setMax(mPlayer.getDuration());
            }
        });
        mPlayer.setFrameInfoListener(new MediaPlayer.MediaPlayerFrameInfoListener() {
            @Override
            public void onFrameInfoListener() {
                // Each frame-info callback schedules a fresh task on the shared timer, with no
                // delay and then every 1000 ms, and marks the state as playing.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        myHander.sendEmptyMessage(1);
                    }
                };
                timer.schedule(timerTask, 0, 1000);
                currentSate = 1;
            }
        });
        mPlayer.setSeekCompleteListener(new MediaPlayer.MediaPlayerSeekCompleteListener() {
            @Override
            public void onSeekCompleted() {
                // A seek made after completion must not restart playback; the play button
                // re-prepares the video instead.
                if (currentSate != 3) {
                    mPlayer.resume();
                }
            }
        });
        mPlayer.setStoppedListener(new MediaPlayer.MediaPlayerStoppedListener() {
            @Override
            public void onStopped() {
                // timerTask may still be null if no frame was ever reported.
                if (timerTask != null)
                    timerTask.cancel();
                if (mPlayer != null)
                    mPlayer.stop();
                currentSate = 2;
                Log.e("stop", "停止");
            }
        });
        mPlayer.setCompletedListener(new MediaPlayer.MediaPlayerCompletedListener() {
            @Override
            public void onCompleted() {
                timerTask.cancel();
                mPlayer.stop();
                // After rewinding, the state is set to 3 and one message is posted so the handler
                // shows 0:00 right away.
                mPlayer.seekTo(0);
                currentSeek = 0;
                playerSeekBar.setProgress(0);
                playImg.setImageResource(R.drawable.alivc_playstate_play);
                Log.e("stop", "停止");
                currentSate = 3;
                myHander.sendEmptyMessage(1);
            }
        });
    }


    /*播放视频*/
    private void preparePlay(String url) {
        if (mPlayer != null)
            mPlayer.prepareToPlay(url);
    }

    /*开始播放*/
    private void reStartPlayer() {
        if (mPlayer != null)
            mPlayer.resume();
    }

    /*停止播放*/
    private void stopPlay() {
        // Calls isPlaying without a null check, so it must not run after onDestroy has nulled the
        // player.
        if (mPlayer.isPlaying()) {
            Toast.makeText(PlayActivity.this, "停止", Toast.LENGTH_LONG).show();
            mPlayer.stop();
            playImg.setImageResource(R.drawable.alivc_playstate_play);
        } else {
            Toast.makeText(PlayActivity.this, "从来没放过", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void initView() {
        // The activity depends on the "info" extra; without it, the getName call below throws.
        courseInfo = (CourseInfo) getIntent().getSerializableExtra("info");
        menuBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        textView.setText(courseInfo.getName());
        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayer != null) {
                    // Seeks only when the drag ends, and stores the position so that a surface
                    // rebuild resumes from it.
                    mPlayer.seekTo(seekBar.getProgress());
                    currentSeek = seekBar.getProgress();
                }
            }
        });


        // Builds baseUrl + course-play path + "?id=<id>&typeFlag=1", and adds
        // "&createUser=<userId>" only when the inherited user is set. For example, id 42 and user
        // 7 append "?id=42&typeFlag=1&createUser=7".
        StringBuilder urlStr = new StringBuilder();
        urlStr.append(this.getString(R.string.baseUrl));
        urlStr.append(this.getString(R.string.url_course_leshi_play));
        urlStr.append("?id=" + courseInfo.getId());
        urlStr.append("&typeFlag=" + 1);
        if (user != null)
            urlStr.append("&createUser=" + user.getUserId());
        // This reassigns the view Butter Knife already bound to the same id.
        webView = (WebView) findViewById(R.id.webview);
        // TEXT_AUTOSIZING is used from API 19 up, and NORMAL below that.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        WebSettings webSettings = webView.getSettings();
        // 不保存密码
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        // 是否允许运行JS
        webSettings.setJavaScriptEnabled(true);
        // 是否需要支持缩放
        webSettings.setSupportZoom(false);

        // 加载Js消息框
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.loadUrl(urlStr.toString());
    }

    //获取缓存目录路径
    private String createCacheFiles() {
        // Returns the absolute path of the disk cache directory chosen by FileUtils, for the
        // player's playing cache.
        File cacheDir = FileUtils.getDiskCacheDir(this);
        return cacheDir.getAbsolutePath();
    }


    /**
     * 创建surface
     */
    private void createSurface() {
        // Preparing starts only when this callback receives surfaceCreated.
        mSurfaceView.getHolder().addCallback(surfaceCallback);
    }

    @Override
    protected void initData() {
        // Registers the surface callback from within onCreate, before initPlayer runs. The surface
        // is normally created after the view is attached, by which time mPlayer exists.
        createSurface();
        playImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only applies to state 1. Any other state falls through to playing, and the
                // icon is always switched to pause.
                if (mPlayer != null && currentSate == 1) {
                    mPlayer.pause();
                    currentSate = 2;
                    playImg.setImageResource(R.drawable.alivc_playstate_play);
                } else {
                    if (currentSate == 3) {
                        // A vu starting with "http" is used as the full URL; any other value is
                        // appended to Constant.VIDEO_KLXZ_URL. The same rule appears in
                        // surfaceCreated.
                        if (courseInfo.getVu().startsWith("http")) {
                            preparePlay(courseInfo.getVu());
                        } else {
                            preparePlay(Constant.VIDEO_KLXZ_URL+courseInfo.getVu());
                        }
                    } else {
                        // In states 0 and 2 this plays the already-prepared stream directly; state
                        // 1 is set here without waiting for a frame.
                        mPlayer.play();
                        currentSate = 1;
                    }
                    playImg.setImageResource(R.drawable.alivc_playstate_pause);
                }
            }
        });
        screenLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the requested orientation is exactly landscape or portrait. The
                // web page is hidden in landscape so the video can take the screen.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    webView.setVisibility(View.VISIBLE);
                } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    webView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.include_title_head_back) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes after the activity returns unless the user had paused (state 2).
        if (mPlayer != null && currentSate != 2)
            mPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Always pauses here, even in state 1, so onResume can resume.
        if (mPlayer != null)
            mPlayer.pause();
    }

    /**
     * Cancels the timer, then stops, resets and destroys the player. Nulling the player turns the
     * guarded handler and listener code into no-ops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.destroy();
        }
        mPlayer = null;
    }

    /*
 * surface 创建与销毁时的回调
 */
    public class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Records that the surface exists, so onRestart does not register the callback again.
            isSurfaceCreate = true;
            // Attaches the new surface and prepares the video only when nothing is playing. The
            // prepared listener then plays and seeks to currentSeek.
            if (mPlayer != null && !mPlayer.isPlaying()) {
                mPlayer.setVideoSurface(holder.getSurface());
                if (courseInfo.getVu().startsWith("http")) {
                    preparePlay(courseInfo.getVu());
                } else {
                    preparePlay(Constant.VIDEO_KLXZ_URL+courseInfo.getVu());
                }
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Saves the position before stopping, so the next surfaceCreated and prepare can
            // return to it.
            isSurfaceCreate = false;
            if (mPlayer != null &&
                    mPlayer.isPlaying()) {
                currentSeek = mPlayer.getCurrentPosition();
                mPlayer.stop();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape makes both the video surface and the progress bar layout fill their parent and
        // hides the title bar. Portrait sets both to a height of 200 dp and shows the title bar
        // again. The icon is swapped to match.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ViewGroup.LayoutParams params2 = barLayout.getLayoutParams();
            params2.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            titleBar.setVisibility(View.GONE);
            screenLarge.setImageResource(R.drawable.alivc_screen_mode_small);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
            params.height = dip2px(200);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ViewGroup.LayoutParams params2 = barLayout.getLayoutParams();
            params2.height = dip2px(200);
            params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            screenLarge.setImageResource(R.drawable.alivc_screen_mode_large);
            titleBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Converts dp to pixels and rounds to the nearest value by adding 0.5 before truncating. For
     * example, 200 dp at density 3.0 gives 600.5, which becomes 600; at density 1.5 it gives
     * 300.5, which becomes 300.
     */
    public int dip2px( float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers the callback again only while no surface exists, so it is not added twice
        // while the surface is alive.
        if (!isSurfaceCreate) {
            createSurface();
        }
    }

    // 自动确认Js弹框
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Confirms the alert at once and returns true, so no alert dialog is shown and the
            // page's script continues.
            result.confirm();
            return true;
        }
    }
}
