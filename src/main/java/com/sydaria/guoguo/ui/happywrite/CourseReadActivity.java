/*
 * Streams a course recording from a URL and lets the user switch between three readings with a
 * radio group. onCreate reads the launching Intent's DATA bundle for the first path and two flags,
 * and its "map" extra for the title and the three reading paths. It then binds the views, fills in
 * the title and starts playback of the bundle path. Every source switch goes through changeVideo,
 * which shares one MediaPlayer, resets it and prepares the new URL asynchronously; onDestroy stops
 * and releases that player.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.ToastUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CourseReadActivity extends BaseFragmentActivity {

    /**
     * Key of the Intent bundle extra that carries "path", "hasSkin" and "pano"; callers must put
     * their bundle under this name.
     */
    public static final String DATA = "data";
    private View headerView;

    private RadioButton rb_qwyd, rb_qwfd, rb_qwgd;
    private TextView timeText;
    private ImageButton backBtn, menuBtn;


    private String title;
    private Bundle mBundle;
    private TextView titleView;
    private RelativeLayout titleLayout;

    private Map<String, Object> mapData;
    private RadioGroup radioGroup;
    private String mPlayUrl;
    private boolean mHasSkin;
    private boolean mPano;
    private int mPlayMode;
    private long beginTime;
    /**
     * Created on the first changeVideo call and reused for every later source; released only in
     * onDestroy.
     */
    private MediaPlayer mPlayer;
    LinkedHashMap<String, String> rateMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window settings are applied before the content view is set; FLAG_KEEP_SCREEN_ON
        // stops the display from sleeping while the activity is shown.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_read);

        // 获得数据
        loadDataFromIntent();
        mHasSkin = getIntent().getBundleExtra(DATA).getBoolean("hasSkin");
        mPano = getIntent().getBundleExtra(DATA).getBoolean("pano");
        // Read from the top-level extras, not from the DATA bundle; it must hold "title", "qwyd",
        // "qwfd" and "qwgd", because initData and the radio listener call toString on those
        // entries.
        mapData= (Map<String, Object>) getIntent().getExtras().get("map");
        initView();
        initData();
        // The first playback uses the bundle's "path", not the map's "qwyd" entry, even though the
        // qwyd button starts checked.
        changeVideo(mPlayUrl, null);
    }

    /**
     * Id of the button whose source is loaded; it starts at rb_qwyd to match the initial check, so
     * tapping the choice already playing does not restart it.
     */
    private int rb_id = R.id.rb_qwyd;

    private void initView() {
        headerView = (LinearLayout) findViewById(R.id.headerView);
        titleView = (TextView) findViewById(R.id.title);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_gyf);
        rb_qwgd = (RadioButton) findViewById(R.id.rb_qwgd);
        rb_qwyd = (RadioButton) findViewById(R.id.rb_qwyd);
        rb_qwfd = (RadioButton) findViewById(R.id.rb_qwfd);
    }

    private void initData() {
        titleView.setText(mapData.get("title").toString());
        // Checked before the listener is attached, so this does not trigger changeVideo.
        rb_qwyd.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_qwfd:// 全文范读
                        changeRbTopView(2);
                        // Only a change of choice reloads the player; changeRbTopView runs on
                        // every callback either way.
                        if (rb_id != R.id.rb_qwfd) {
                            rb_id = R.id.rb_qwfd;
                            changeVideo(mapData.get("qwfd").toString(), null);

                        }
                        break;

                    case R.id.rb_qwgd://全文跟读
                        changeRbTopView(3);
                        if (rb_id != R.id.rb_qwgd) {
                            rb_id = R.id.rb_qwgd;
                            changeVideo(mapData.get("qwgd").toString(), null);
                        }

                        break;
                    case R.id.rb_qwyd://全文朗读
                        changeRbTopView(1);
                        if (rb_id != R.id.rb_qwyd) {
                            rb_id = R.id.rb_qwyd;
                            changeVideo(mapData.get("qwyd").toString(), null);
                        }

                        break;
                    default:
                        break;
                }
            }
        });


    }

    /**
     * After the first call the same player is reused; reset() returns it to the idle state so
     * setDataSource accepts a new URL. prepareAsync returns at once, and the prepared listener
     * starts playback when preparation finishes.
     */
    private void changeVideo(String url, String rate) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        }
        // reset() stops the source that played before.
        mPlayer.reset();
        try {
            // Prepends the base URL and percent-encodes every character except the allowed set
            // ":/?&=%". A space becomes %20, while the scheme separator, query delimiters and
            // already-escaped sequences stay as they are.
            String turl = Uri.encode(Constant.VIDEO_KLXZ_URL + url, ":/?&=%");
            mPlayer.setDataSource(turl);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showMessage("播放失败，请检查是否有网络权限");
        }
    }

    private void changeRbTopView(int id) {
    }

    private void handleLiveEvent(int event, Bundle param) {
    }

    private void handleVideoInfoEvent(int event, Bundle param) {
    }


    private void loadDataFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mBundle = intent.getBundleExtra(DATA);
            if (mBundle == null) {
                Toast.makeText(this, "no data", Toast.LENGTH_LONG).show();
                return;
            }
            mPlayUrl = mBundle.getString("path");

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop is called only while playing; release then frees the player whenever it was
        // created.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the header in landscape and restores it in portrait; any other orientation value
        // leaves it unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            headerView.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the video's aspect ratio at full screen width using integer math. With a screen width
     * of 1080 and a 1920x1080 video, the height is 1080*1080/1920 = 607 px, truncated from 607.5.
     * A zero width throws ArithmeticException.
     */
    public static RelativeLayout.LayoutParams computeContainerSize(Context context, int videoWidth, int videoHeight) {
        int originHeight = videoHeight;
        int originWidth = videoWidth;
        int height = GGApplication.SCREEN_WIDTH * originHeight / originWidth;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        lp.width = GGApplication.SCREEN_WIDTH;
        lp.height = height;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }
}
