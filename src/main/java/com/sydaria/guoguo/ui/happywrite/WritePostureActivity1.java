/*
 * Plays writing-posture videos from a list, one at a time, and keeps the title bar, the checked
 * row and the player in step. onCreate reads the list and the start index, clamps the index, and
 * sets up the list and the player. It then calls requestVidSts, which requests playback
 * credentials for the selected video's vid. MyStsListener returns the result; onStsSuccess stores
 * it in PlayParameter's static fields and plays through changePlayVidSource. Clicking a row or
 * reaching the end of a video changes position, updates the title from titleOf and replays with
 * the stored credentials. inRequest allows at most one open request, and currentError blocks
 * advancing while offline.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.bumptech.glide.Glide;
import com.sydaria.aliplayer.PlayParameter;
import com.sydaria.aliplayer.utils.ScreenUtils;
import com.sydaria.aliplayer.utils.VidStsUtil;
import com.sydaria.aliplayer.view.tipsview.ErrorInfo;
import com.sydaria.aliplayer.widget.AliyunVodPlayerView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CommonAdapterZH;
import com.sydaria.guoguo.adapter.ViewHolder;
import com.sydaria.guoguo.model.WritePostureModel;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.widget.EaseTitleBarUpdate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 书写姿势视频：上方播放所选视频（vid + STS 凭证），下方为全部姿势视频列表。
 * extras："title"（"编号.标题"）、"position"（所选下标）、"dataList"（WritingBean 列表）。
 */
public class WritePostureActivity1 extends BaseActivity {

    /**
     * Bound views are null until ButterKnife.bind; mAliyunVodPlayerView is nulled again in
     * onDestroy, and the null checks in the lifecycle methods depend on that.
     */
    @BindView(R.id.WritePosture_listView)
    ListView writePosture_listView;
    @BindView(R.id.happy_write_title_bar)
    EaseTitleBarUpdate titleBarUpdate;
    @BindView(R.id.headerContainer)
    LinearLayout headerContainer;
    @BindView(R.id.video_view)
    AliyunVodPlayerView mAliyunVodPlayerView;

    private WritePostureListAdapter adapter;
    /**
     * Never null after onCreate; an empty list makes requestVidSts do nothing.
     */
    private List<WritePostureModel.WritingBean> dataList;
    /**
     * Selected index, kept in 0..size-1 by the clamp in onCreate and the modulo in onNext.
     */
    private int position;
    /**
     * Set while a credential request is open, so a reconnect during that time does not start a
     * second request.
     */
    private boolean inRequest;
    /**
     * Written by the network listener and read by onNext.
     */
    private ErrorInfo currentError = ErrorInfo.Normal;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_posture);
        ButterKnife.bind(this);
        // The cast is unchecked, so a list holding another element type would fail only later,
        // when an element is read as a WritingBean.
        List<WritePostureModel.WritingBean> list = (List<WritePostureModel.WritingBean>) getIntent().getSerializableExtra("dataList");
        dataList = list != null ? list : new ArrayList<WritePostureModel.WritingBean>();
        position = getIntent().getIntExtra("position", 0);
        // An out-of-range index falls back to 0; for example, position 7 with 4 videos becomes 0.
        if (position < 0 || position >= dataList.size()) {
            position = 0;
        }
        initView(getIntent().getStringExtra("title"));
        initAliyunPlayerView();
        // requestVidSts comes last because its callback uses the player and the list set up by the
        // two calls before it.
        requestVidSts();
    }

    private void initView(String title) {
        titleBarUpdate.setTitleText(title);
        titleBarUpdate.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new WritePostureListAdapter(this, dataList, R.layout.item_calligraphy_class);
        writePosture_listView.setAdapter(adapter);
        // In single-choice mode the checked row is the one the adapter labels as playing.
        writePosture_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        writePosture_listView.setItemChecked(position, true);
        writePosture_listView.setSelection(position);
        writePosture_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parameter shadows the field, hence the outer this.
                WritePostureActivity1.this.position = position;
                // The title bar follows the selection, using the same "number.title" text as the
                // list rows.
                titleBarUpdate.setTitleText(titleOf(position));
                // Uses the credentials already stored; no new request is made.
                changePlayVidSource(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private String titleOf(int index) {
        WritePostureModel.WritingBean bean = dataList.get(index);
        // Joins number and title with a dot; for example, number 3 and title T give "3.T".
        return bean.getNumber() + "." + bean.getTitle();
    }

    private void initAliyunPlayerView() {
        mAliyunVodPlayerView.setKeepScreenOn(true);
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);
        mAliyunVodPlayerView.setAutoPlay(true);
        mAliyunVodPlayerView.setTitleBarCanShow(false);
        mAliyunVodPlayerView.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Each finished video hands over to onNext.
                onNext();
            }
        });
        mAliyunVodPlayerView.setNetConnectedListener(new AliyunVodPlayerView.NetConnectedListener() {
            @Override
            public void onReNetConnected(boolean isReconnect) {
                currentError = ErrorInfo.Normal;
                // Only a reconnect fetches new credentials; otherwise the error state is simply
                // cleared.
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
     * 获取所选视频的播放凭证，成功后开始播放
     */
    private void requestVidSts() {
        // Skipped while a request is open or when the list is empty.
        if (inRequest || dataList.isEmpty()) {
            return;
        }
        inRequest = true;
        // The selected bean's vid goes into the static PlayParameter field and is also passed to
        // the request.
        PlayParameter.PLAY_PARAM_VID = dataList.get(position).getVid();
        VidStsUtil.getAllPlayParams(this, PlayParameter.PLAY_PARAM_VID, new MyStsListener(this));
    }

    /**
     * The weak reference lets a closed activity be collected while the request is pending; a late
     * result then finds null and is ignored.
     */
    private static class MyStsListener implements VidStsUtil.OnStsResultListener {
        private WeakReference<WritePostureActivity1> weakReference;

        MyStsListener(WritePostureActivity1 activity) {
            weakReference = new WeakReference<WritePostureActivity1>(activity);
        }

        @Override
        public void onSuccess(String vid, String akid, String akSecret, String token) {
            WritePostureActivity1 activity = weakReference.get();
            if (activity != null) {
                activity.onStsSuccess(vid, akid, akSecret, token);
            }
        }

        @Override
        public void onFail() {
            WritePostureActivity1 activity = weakReference.get();
            if (activity != null) {
                activity.onStsFail();
            }
        }
    }

    private void onStsSuccess(String vid, String akid, String akSecret, String token) {
        // Stored statically so that changePlayVidSource can reuse these values on every later
        // switch.
        PlayParameter.PLAY_PARAM_VID = vid;
        PlayParameter.PLAY_PARAM_AK_ID = akid;
        PlayParameter.PLAY_PARAM_AK_SECRE = akSecret;
        PlayParameter.PLAY_PARAM_SCU_TOKEN = token;
        inRequest = false;
        // After onDestroy the player is null, so nothing is played.
        if (mAliyunVodPlayerView != null) {
            changePlayVidSource(position);
        }
    }

    private void onStsFail() {
        // Resets the flag so a later reconnect can request again.
        inRequest = false;
        ToastUtils.showMessage("获取视频失败");
    }

    /**
     * 用已获取的凭证播放第 index 个视频
     */
    private void changePlayVidSource(int index) {
        AliyunVidSts vidSts = new AliyunVidSts();
        // The vid is read straight from the bean, and the credentials from the static fields set
        // in onStsSuccess.
        vidSts.setVid(dataList.get(index).getVid());
        vidSts.setAcId(PlayParameter.PLAY_PARAM_AK_ID);
        vidSts.setAkSceret(PlayParameter.PLAY_PARAM_AK_SECRE);
        vidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);
        // The player title uses the same text as the title bar.
        vidSts.setTitle(titleOf(index));
        mAliyunVodPlayerView.setVidSts(vidSts);
    }

    /**
     * 播放完成后接着播放下一个（最后一个之后回到第一个）；断网时提示
     */
    private void onNext() {
        // While offline an error tip is shown and position does not move.
        if (currentError == ErrorInfo.UnConnectInternet) {
            mAliyunVodPlayerView.showErrorTipView(4014, -1, "当前网络不可用");
            return;
        }
        // With zero or one video there is nothing to advance to.
        if (dataList.size() <= 1) {
            return;
        }
        // Wraps around; with 5 videos, position 4 becomes (4 + 1) % 5 = 0.
        position = (position + 1) % dataList.size();
        // Title, checked row and redraw are updated before the new video starts, so the screen
        // matches what plays.
        titleBarUpdate.setTitleText(titleOf(position));
        writePosture_listView.setItemChecked(position, true);
        adapter.notifyDataSetChanged();
        changePlayVidSource(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the layout for the current orientation on each resume.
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
        // The cast requires the player to sit inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            titleBarUpdate.setVisibility(View.GONE);
            headerContainer.setVisibility(View.GONE);
            // In landscape the list is hidden too, leaving the player as the only visible content.
            writePosture_listView.setVisibility(View.GONE);
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            titleBarUpdate.setVisibility(View.VISIBLE);
            headerContainer.setVisibility(View.VISIBLE);
            writePosture_listView.setVisibility(View.VISIBLE);
            // Portrait height is width × 9 / 16, truncated; for example, 720 px wide gives 405 px.
            params.height = (int) (ScreenUtils.getWidth(this) * 9.0f / 16);
        }
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        mAliyunVodPlayerView.setLayoutParams(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A false return from the player stops the key from reaching the activity's default
        // handling.
        if (mAliyunVodPlayerView != null && !mAliyunVodPlayerView.onKeyDown(keyCode, event)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the player and clears the field before super, so late credential results play
        // nothing.
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }
        super.onDestroy();
    }

    private class WritePostureListAdapter extends CommonAdapterZH<WritePostureModel.WritingBean> {

        WritePostureListAdapter(Context context, List<WritePostureModel.WritingBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, WritePostureModel.WritingBean item, int position) {
            holder.setText(R.id.tv_calligraphy_class, item.getNumber() + "." + item.getTitle());
            // The thumbnail URL is IMAGE_KLXZ_URL followed by the bean's imgurl, and the same
            // default image covers both loading and load errors.
            Glide.with(mContext).load(Constant.IMAGE_KLXZ_URL + item.getImgurl()).placeholder(R.mipmap.default_400_300).error(R.mipmap.default_400_300).into((ImageView) holder.getView(R.id.iv_calligraphy));
            // Marks the row as playing when it matches the list's checked position.
            holder.setText(R.id.tv_calligraphy_class_state, writePosture_listView.getCheckedItemPosition() == position ? "正在播放" : "播放");
        }
    }
}
