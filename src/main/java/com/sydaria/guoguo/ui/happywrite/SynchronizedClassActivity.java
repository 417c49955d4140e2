/*
 * Plays the writing video for one character at a time from a lesson's word list and steps through
 * that list. onCreate reads the list and the start index and clamps the index. It then sets up the
 * list and the player and calls requestVidSts, which asks VidStsUtil for playback credentials.
 * MyStsListener hands the result back, and onStsSuccess stores the credentials in PlayParameter's
 * static fields before starting playback through changePlayVidSource. Later list clicks and
 * automatic advances reuse the stored credentials and change only the vid. The field position is
 * shared by the click handler, onNext and the credential callback, and inRequest allows at most
 * one open credential request.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.sydaria.aliplayer.PlayParameter;
import com.sydaria.aliplayer.utils.ScreenUtils;
import com.sydaria.aliplayer.utils.VidStsUtil;
import com.sydaria.aliplayer.view.tipsview.ErrorInfo;
import com.sydaria.aliplayer.widget.AliyunVodPlayerView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CommonAdapterZH;
import com.sydaria.guoguo.adapter.ViewHolder;
import com.sydaria.guoguo.model.CourseAllZi;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.widget.EaseTitleBarUpdate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步课堂：一课的生字列表，上方播放所选生字的书写视频（vid + STS 凭证）。
 * extras："ziList"（CourseAllZi）、"title"、"position"（生字下标）、"replace"，
 * 从字表进入时 "wordList" 为 true（只有一个字，不显示列表）。
 */
public class SynchronizedClassActivity extends BaseActivity {

    /**
     * Bound views stay null until ButterKnife.bind in onCreate; mAliyunVodPlayerView is set back
     * to null in onDestroy, and the null checks in the lifecycle methods rely on that.
     */
    @BindView(R.id.video_view)
    AliyunVodPlayerView mAliyunVodPlayerView;
    @BindView(R.id.happy_write_title_bar)
    EaseTitleBarUpdate titleBarUpdate;
    @BindView(R.id.headerContainer)
    LinearLayout headerContainer;

    private ListView ziListView;
    private ZiAdapter ziAdapter;
    /**
     * Never null after onCreate: an absent extra or a null word list becomes an empty list, and
     * requestVidSts then does nothing.
     */
    private List<CourseAllZi.WordBean> dataList;
    private String title;
    /**
     * Index of the playing character, kept within 0..size-1 by the clamp in onCreate and the
     * modulo in onNext.
     */
    private int position;
    /**
     * True from the moment a credential request starts until either callback runs; a second call
     * in that window, such as from a reconnect, is dropped.
     */
    private boolean inRequest;
    /**
     * Written by the network listener; onNext reads it to show an error tip instead of advancing.
     */
    private ErrorInfo currentError = ErrorInfo.Normal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classical_poetry_writing);
        ButterKnife.bind(this);
        CourseAllZi courseAllZi = (CourseAllZi) getIntent().getSerializableExtra("ziList");
        dataList = courseAllZi != null && courseAllZi.getWord() != null ? courseAllZi.getWord() : new ArrayList<CourseAllZi.WordBean>();
        title = getIntent().getStringExtra("title");
        position = getIntent().getIntExtra("position", 0);
        // An out-of-range index falls back to 0; for example, position 5 with 3 words becomes 0.
        if (position < 0 || position >= dataList.size()) {
            position = 0;
        }
        // The list and the player must exist before requestVidSts, because its success callback
        // calls changePlayVidSource on the player.
        initView();
        initAliyunPlayerView();
        requestVidSts();
    }

    private void initView() {
        titleBarUpdate.setTitleText(title);
        titleBarUpdate.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ziListView = (ListView) findViewById(R.id.classical_listView);
        ziAdapter = new ZiAdapter(this, dataList, R.layout.item_classical_poetry_writing);
        ziListView.setAdapter(ziAdapter);
        ziListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Single-choice mode makes getCheckedItemPosition the value that ZiAdapter.convert uses to
        // mark the playing row.
        ziListView.setItemChecked(position, true);
        ziListView.setSelection(position);
        // 从字表进入时只有一个字
        if (getIntent().getBooleanExtra("wordList", false)) {
            ziListView.setVisibility(View.GONE);
        }
        ziListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parameter shadows the field, so the field is set through the outer this.
                SynchronizedClassActivity.this.position = position;
                // Switching characters reuses the stored credentials; no new request is made.
                changePlayVidSource(position);
                ziAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initAliyunPlayerView() {
        mAliyunVodPlayerView.setKeepScreenOn(true);
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);
        mAliyunVodPlayerView.setAutoPlay(true);
        mAliyunVodPlayerView.setTitleBarCanShow(false);
        mAliyunVodPlayerView.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Each finished video moves playback on through onNext.
                onNext();
            }
        });
        mAliyunVodPlayerView.setNetConnectedListener(new AliyunVodPlayerView.NetConnectedListener() {
            @Override
            public void onReNetConnected(boolean isReconnect) {
                currentError = ErrorInfo.Normal;
                // With isReconnect false, the error state is cleared and nothing is requested.
                if (isReconnect) {
                    requestVidSts();
                }
            }

            @Override
            public void onNetUnConnected() {
                currentError = ErrorInfo.UnConnectInternet;
            }
        });
    }

    /**
     * 获取当前生字视频的播放凭证，成功后开始播放
     */
    private void requestVidSts() {
        // Returns without doing anything while a request is open or when there is nothing to play.
        if (inRequest || dataList.isEmpty()) {
            return;
        }
        inRequest = true;
        // The vid is published in the static PlayParameter field before the request and is also
        // passed to VidStsUtil.
        PlayParameter.PLAY_PARAM_VID = vidOf(position);
        VidStsUtil.getAllPlayParams(this, PlayParameter.PLAY_PARAM_VID, new MyStsListener(this));
    }

    /**
     * Holds the activity only weakly, so a pending request does not keep a closed activity
     * reachable; a result that arrives after the activity is collected is dropped.
     */
    private static class MyStsListener implements VidStsUtil.OnStsResultListener {
        private WeakReference<SynchronizedClassActivity> weakReference;

        MyStsListener(SynchronizedClassActivity activity) {
            weakReference = new WeakReference<SynchronizedClassActivity>(activity);
        }

        @Override
        public void onSuccess(String vid, String akid, String akSecret, String token) {
            SynchronizedClassActivity activity = weakReference.get();
            if (activity != null) {
                activity.onStsSuccess(vid, akid, akSecret, token);
            }
        }

        @Override
        public void onFail() {
            SynchronizedClassActivity activity = weakReference.get();
            if (activity != null) {
                activity.onStsFail();
            }
        }
    }

    private void onStsSuccess(String vid, String akid, String akSecret, String token) {
        // changePlayVidSource reads these static fields for this switch and for every later one.
        PlayParameter.PLAY_PARAM_VID = vid;
        PlayParameter.PLAY_PARAM_AK_ID = akid;
        PlayParameter.PLAY_PARAM_AK_SECRE = akSecret;
        PlayParameter.PLAY_PARAM_SCU_TOKEN = token;
        inRequest = false;
        // After onDestroy the player field is null, so a late result only stores the credentials
        // and plays nothing.
        if (mAliyunVodPlayerView != null) {
            changePlayVidSource(position);
        }
    }

    private void onStsFail() {
        // Clearing the flag lets a later reconnect retry the request; nothing plays until then.
        inRequest = false;
        ToastUtils.showMessage("获取视频失败");
    }

    private String vidOf(int index) {
        // Returns null when the word has no ziinfo, and that null is passed on as the vid.
        CourseAllZi.WordBean.ZiinfoBean ziinfo = dataList.get(index).getZiinfo();
        return ziinfo == null ? null : ziinfo.getVid();
    }

    /**
     * 用已获取的凭证播放第 index 个生字的视频
     */
    private void changePlayVidSource(int index) {
        AliyunVidSts vidSts = new AliyunVidSts();
        vidSts.setVid(vidOf(index));
        vidSts.setAcId(PlayParameter.PLAY_PARAM_AK_ID);
        vidSts.setAkSceret(PlayParameter.PLAY_PARAM_AK_SECRE);
        vidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);
        // The player title is the character itself.
        vidSts.setTitle(dataList.get(index).getZi());
        mAliyunVodPlayerView.setVidSts(vidSts);
    }

    /**
     * 播放完成后接着播放下一个生字（最后一个之后回到第一个）；断网时提示
     */
    private void onNext() {
        // While offline, the error tip replaces the advance and position stays unchanged.
        if (currentError == ErrorInfo.UnConnectInternet) {
            mAliyunVodPlayerView.showErrorTipView(4014, -1, "当前网络不可用");
            return;
        }
        // With zero or one word there is no other video to move to.
        if (dataList.size() <= 1) {
            return;
        }
        // Wraps around to the start; with 4 words, position 3 becomes (3 + 1) % 4 = 0.
        position = (position + 1) % dataList.size();
        ziListView.setItemChecked(position, true);
        // Redraws the list so that convert moves the playing label to the newly checked row.
        ziAdapter.notifyDataSetChanged();
        changePlayVidSource(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is recomputed here because the orientation may have changed while the screen
        // was paused.
        updatePlayerViewMode();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onStop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePlayerViewMode();
    }

    /**
     * 竖屏：播放器 16:9，显示标题和列表；横屏：播放器全屏
     */
    private void updatePlayerViewMode() {
        if (mAliyunVodPlayerView == null) {
            return;
        }
        // The cast requires the player's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            titleBarUpdate.setVisibility(View.GONE);
            headerContainer.setVisibility(View.GONE);
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            titleBarUpdate.setVisibility(View.VISIBLE);
            headerContainer.setVisibility(View.VISIBLE);
            // Portrait height is width × 9 / 16, truncated; for example, 1080 px wide gives 607
            // px.
            params.height = (int) (ScreenUtils.getWidth(this) * 9.0f / 16);
        }
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        mAliyunVodPlayerView.setLayoutParams(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the player returns false for a key, the activity's own handling is skipped and
        // false is returned.
        if (mAliyunVodPlayerView != null && !mAliyunVodPlayerView.onKeyDown(keyCode, event)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The player is released and its field nulled before super runs, so later callbacks see
        // null.
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }
        super.onDestroy();
    }

    private class ZiAdapter extends CommonAdapterZH<CourseAllZi.WordBean> {

        ZiAdapter(Context context, List<CourseAllZi.WordBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, CourseAllZi.WordBean item, int position) {
            holder.setText(R.id.tv_classical_poetry_writing, (position + 1) + "." + item.getZi());
            // The label compares the list's checked position, not the position field, with this
            // row's index.
            holder.setText(R.id.tv_classical_poetry_writing_state, ziListView.getCheckedItemPosition() == position ? "正在播放" : "播放");
        }
    }
}
