/*
 * Prepares a landscape screen for watching a video: it keeps the screen on, reads a title and a
 * data bundle from the launching intent, records a start time, and requests landscape orientation
 * on every resume. When a configuration change is delivered to the activity, the header container
 * is hidden in landscape and shown in portrait. A static helper sizes a container to the screen
 * width while keeping the video's aspect ratio, and dip2px converts density-independent pixels.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseActivity;

import java.util.LinkedHashMap;

/**
 * 观看视频页面
 * 
 */
public class WritePostureActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 数据bundle
	 */
	public static final String DATA = "data";


	/**
	 * 初始化播放参数
	 */
	private Bundle mBundle;

	/**
	 * Wall-clock milliseconds taken when the views are set up.
	 */
	private long beginTime;
	/**
	 * 播放地址
	 */
	private String mPlayUrl;

	/**
	 * 是否播放皮肤
	 */
	private boolean mHasSkin;

	private int mPlayMode;
	/**
	 * 播放器的标题
	 */
	private String title;

	private TextView timeText;

	private boolean mPano;

	private View headerContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window format and keep-screen-on are set before super.onCreate and setContentView.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_posture);

		title = getIntent().getStringExtra("title");
		loadDataFromIntent();

		initView();
	}

	private void initView() {
		// Must be found here because onConfigurationChanged uses it without a null check.
		headerContainer = findViewById(R.id.headerContainer);
		initLetv();
	}

	private void initLetv() {
		timeText = (TextView) findViewById(R.id.time_text);
		beginTime = System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.include_widget_title_bar_left_layout) {
			onBackPressed();
		}
	}

	/**
	 * 解析从上个页面传递过来的参数信息
	 * 
	 */
	private void loadDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mBundle = intent.getBundleExtra(DATA);
			// Without the bundle the play fields keep their defaults, null and false.
			if (mBundle == null) {
				Toast.makeText(this, "no data", Toast.LENGTH_LONG).show();
				return;
			}
			mPlayUrl = mBundle.getString("path");
			mHasSkin = mBundle.getBoolean("hasSkin");
			mPano = mBundle.getBoolean("pano");


		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests landscape only when another orientation is set, so repeated resumes don't issue
		// the same request again.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any other orientation value leaves the header as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			headerContainer.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			headerContainer.setVisibility(View.VISIBLE);
		}

	}
	private void handleLiveEvent(int event, Bundle bundle) {
	}

	private void handleVideoInfoEvent(int event, Bundle bundle) {
	}

	/**
	 * 计算大小
	 * 
	 * @param ctx
	 * @param playWidth
	 * @param playHeigth
	 */
	public static RelativeLayout.LayoutParams computeContainerSize(Context ctx, int playWidth, int playHeigth) {

		int videoWidth = GGApplication.SCREEN_WIDTH;
		// Height keeps the video's ratio with integer division, e.g. screen width 1080 and a 1280
		// by 720 video give 1080 * 720 / 1280 = 607.
		int videoHeight = videoWidth * playHeigth / playWidth;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.width = videoWidth;
		params.height = videoHeight;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		return params;
	}

	public int dip2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 60 dip at density 2.0
		// gives 120.5 and then 120.
		return (int) (dipValue * scale + 0.5f);
	}

    LinkedHashMap<String, String> rateMap = new LinkedHashMap<>();
}
