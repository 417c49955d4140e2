/*
 * Shows a header screen with a fixed title that reads a play path and two flags from the intent's
 * "data" bundle, keeps the screen on, and hides the header in landscape. onCreate sets the window
 * flags, reads the intent data, and then calls initView, which wires the back button and records
 * the start time.
 */
package com.sydaria.guoguo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;

import java.util.LinkedHashMap;

public class PlayTActivity extends GuoBaseActivity implements View.OnClickListener {

	/**
	 * Extra key of the Bundle holding "path", "hasSkin" and "pano".
	 */
	public static final String DATA = "data";

	private Bundle mBundle;

	private View headerView;

	private int mPlayMode;

	private ImageButton backBtn;

	private ImageButton menuBtn;

	private boolean mHasSkin;

	private boolean mPano;

	LinkedHashMap<String, String> rateMap = new LinkedHashMap<String, String>();

	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window format and keep-screen-on flag are set before super.onCreate and
		// setContentView.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t_play);
		loadDataFromIntent();
		// The bundle is read a second time here for the flags; when it is missing, both flags stay
		// false.
		Bundle bundle = getIntent().getBundleExtra(DATA);
		if (bundle != null) {
			mHasSkin = bundle.getBoolean("hasSkin");
			mPano = bundle.getBoolean("pano");
		}

		initView();

	}

	private String mPlayUrl;

	private TextView timeText;
	private long beginTime;

	@Override
	protected void initView() {
		headerView = findViewById(R.id.header_view);
		menuBtn = (ImageButton) findViewById(R.id.menu_id);
		menuBtn.setVisibility(View.GONE);
		backBtn = (ImageButton) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("体验中心");
		timeText = (TextView) findViewById(R.id.time_text);
		// Start time in milliseconds since the epoch, taken when the views are set up.
		beginTime = System.currentTimeMillis();
	}

	@Override
	protected void initData() {
	}

	private void loadDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mBundle = intent.getBundleExtra(DATA);
			if (null == mBundle) {
				// A missing bundle only shows a toast; the activity stays open with mPlayUrl left
				// null.
				Toast.makeText(this, "no data", Toast.LENGTH_LONG).show();
				return;
			}
			mPlayUrl = mBundle.getString("path");
		}
	}

	private void handleVideoInfoEvent(int event, Bundle bundle) {
	}

	private void handleLiveEvent(int event, Bundle bundle) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.include_title_head_back:
				onBackPressed();
				break;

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
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientations other than landscape and portrait leave the header's visibility as it was.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			headerView.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			headerView.setVisibility(View.VISIBLE);
		}
	}

	public static RelativeLayout.LayoutParams computeContainerSize(Context context, int frameWidth, int frameHeight) {
		int mContainerWidth = GGApplication.SCREEN_WIDTH;
		// Fills the screen width and scales the height by the frame's aspect ratio using integer
		// math. For example, a screen width of 1080 with a 1920x1080 frame gives 1080*1080/1920 =
		// 607. A frameWidth of zero throws ArithmeticException.
		int mContainerHeight = mContainerWidth * frameHeight / frameWidth;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.width = mContainerWidth;
		lp.height = mContainerHeight;
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return lp;
	}
}
