/*
 * Shows one poem's verses as a list under a video player and plays the video for the chosen verse.
 * onCreate reads the poem from the intent and fills the list from its verses. It then configures
 * the player and asks VidStsUtil for playback credentials for the verse at currentVideoPosition.
 * The answer returns through MyStsListener to onStsSuccess, which stores the credentials in the
 * static PlayParameter fields and starts playback; later verse switches reuse those stored values.
 * Player events reach the activity through small listener classes, and orientation or focus
 * changes resize the player between a 16:9 strip and full screen.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.downloader.AliyunRefreshStsCallback;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.sydaria.aliplayer.PlayParameter;
import com.sydaria.aliplayer.utils.ScreenUtils;
import com.sydaria.aliplayer.utils.VidStsUtil;
import com.sydaria.aliplayer.view.tipsview.ErrorInfo;
import com.sydaria.aliplayer.widget.AliyunScreenMode;
import com.sydaria.aliplayer.widget.AliyunVodPlayerView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CommonAdapterZH;
import com.sydaria.guoguo.adapter.ViewHolder;
import com.sydaria.guoguo.model.Poems;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo_new.widget.EaseTitleBarUpdate;

import java.lang.ref.WeakReference;
import java.util.List;

public class ClassicalPoetryWritingActivity extends BaseActivity implements View.OnClickListener {

    public static final String DATA = "data";
    /**
     * Index into dataList of the verse being played. It starts at 0 and is set by list taps,
     * onNext and changePlaySource, and it is written to saved instance state.
     */
    private int currentVideoPosition;
    private ClassicalPoetryWritingAdapter classicalPoetryWritingAdapter;
    private List<Poems.PoemBean.VerseBean> dataList;
    /**
     * True while a credential request is outstanding. requestVidSts returns early and
     * setPlaySource skips the vidsts source while it is set; only onStsSuccess and onStsFail clear
     * it.
     */
    private boolean inRequest;
    /**
     * Header area that onConfigurationChanged hides in landscape and shows in portrait.
     */
    private View headerContainer;
    //播放器
    @BindView(R.id.video_view)
    AliyunVodPlayerView mAliyunVodPlayerView;
    @BindView(R.id.happy_write_title_bar)
    EaseTitleBarUpdate        titleBar;
    private ListView classical_listView;
    /**
     * Last network problem seen. onNetUnConnected sets it to UnConnectInternet, and onNext checks
     * it before advancing.
     */
    private ErrorInfo currentError = ErrorInfo.Normal;


    private Bundle mBundle;
    private Poems.PoemBean poemBean;

    /**
     * Returns true when Build.DEVICE matches one of a fixed set of device names, ignoring case;
     * two of the names also need a matching Build.MANUFACTURER. For these devices
     * updatePlayerViewMode sizes the player for landscape but skips the full-screen window and
     * system bar flags.
     */
    private boolean isStrangePhone() {

        String product = Build.DEVICE;

        boolean is = false;
        if ("mx5".equalsIgnoreCase(product)
                || "Redmi Note2".equalsIgnoreCase(product)
                || "Z00A_1".equalsIgnoreCase(product)
                || "hwH60-L02".equalsIgnoreCase(product)
                || "hermes".equalsIgnoreCase(product)
                || ("V4".equalsIgnoreCase(product) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(product) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER))
                ) {
            is = true;
        }

        VcPlayerLog.e("lfj1115 ", " Build.Device = " + Build.DEVICE + " , isStrange = " + is);
        return is;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classical_poetry_writing);
        ButterKnife.bind(this);
        // The launching intent must carry a PoemBean under the key "poemBean"; the title bar here
        // and the verse list in initView both read it.
        poemBean = (Poems.PoemBean) getIntent().getExtras().get("poemBean");
        titleBar.setTitleText(poemBean.getTitle());
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadDataFromIntent();
        // Order matters: initView fills dataList, which requestVidSts indexes. The player must be
        // configured before credentials arrive and a source is set on it.
        initView();
        initAliyunPlayerView();
        requestVidSts();
    }

    private void initView() {
        headerContainer = findViewById(R.id.headerContainer);
        dataList = poemBean.getVerse();
        classical_listView = findViewById(R.id.classical_listView);
        // The adapter labels rows by the list's checked position, so the current position is
        // checked right after the adapter is attached.
        classicalPoetryWritingAdapter = new ClassicalPoetryWritingAdapter(this,
                dataList, R.layout.item_classical_poetry_writing);
        classical_listView.setAdapter(classicalPoetryWritingAdapter);
        classical_listView.setItemChecked(currentVideoPosition, true);
        classical_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentVideoPosition = position;
                // The title is numbered from 1: tapping position 2 gives a title starting with
                // "3.". The switch uses the credentials already in PlayParameter and does not
                // request new ones.
                changePlayVidSource(dataList.get(position).getVid(), (position + 1) + "." +dataList.get(position).getItemtitle());
                // Redraws the rows so the "playing" label follows the list's checked row.
                classicalPoetryWritingAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left area is handled, and it goes back; every other id is ignored.
        switch (v.getId()) {
            //返回按钮
            case R.id.include_widget_title_bar_left_layout:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Multiplies by display density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: 16 dp at density 2.75 gives 44.0 + 0.5 = 44.5, which becomes 44.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void loadDataFromIntent() {
    }

    /**
     * 请求sts信息
     */
    private void requestVidSts() {
        // Allows only one request at a time. The flag stays set until onStsSuccess or onStsFail
        // runs.
        if (inRequest) {
            return;
        }
        inRequest = true;
        // The vid goes into the static PlayParameter, which onReNetConnected and setPlaySource
        // read later.
        PlayParameter.PLAY_PARAM_VID = dataList.get(currentVideoPosition).getVid();
        // The listener holds this activity through a weak reference, so a result that arrives
        // after the activity has been collected is dropped.
        VidStsUtil.getAllPlayParams(this, PlayParameter.PLAY_PARAM_VID, new MyStsListener(this));
    }



    /**初始化播放器
     *
     */
    private void initAliyunPlayerView() {
        mAliyunVodPlayerView.setKeepScreenOn(true);
        // Caching is turned off by enablePlayCache, but the path and limits are still passed: a
        // directory on external storage, a keep time of 3600 seconds and a size of 300.
        String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        //启用边下边播
        boolean enablePlayCache = false;
        //缓存目录
        String cacheUrl = sdDir + "/test_save_cache";
        //设置缓存，缓存文件夹地址，缓存时间（单位秒），缓存大小
        mAliyunVodPlayerView.setPlayingCache(enablePlayCache, cacheUrl, 60 * 60/*缓存保存时间*/, 300/*缓存大小*/);
        //通过代码设置主题，详情查看AliyunVodPlayerView的setTheme函数具体说明。
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);
        //自动播放
        mAliyunVodPlayerView.setAutoPlay(true);
        //准备完成监听
        mAliyunVodPlayerView.setOnPreparedListener(new MyPrepareListener(this));
        // 网络重连监听
        mAliyunVodPlayerView.setNetConnectedListener(new MyNetConnectedListener(this));
        // 播放完成监听
        mAliyunVodPlayerView.setOnCompletionListener(new MyCompletionListener(this));
        //首帧显示监听
        mAliyunVodPlayerView.setOnFirstFrameStartListener(new MyFrameInfoListener(this));
        //切换清晰度监听
        mAliyunVodPlayerView.setOnChangeQualityListener(new MyChangeQualityListener(this));
        //停止监听
        mAliyunVodPlayerView.setOnStoppedListener(new MyStoppedListener(this));
        //屏幕方向改变监听
        mAliyunVodPlayerView.setOrientationChangeListener(new MyOrientationChangeListener(this));
        //播放地址过期监听
        mAliyunVodPlayerView.setOnUrlTimeExpiredListener(new MyOnUrlTimeExpiredListener(this));
        //开启SDK的native log
        mAliyunVodPlayerView.enableNativeLog();
        //隐藏头部
        mAliyunVodPlayerView.setTitleBarCanShow(false);
    }

    /**
     * Gets credentials for a vid from VidStsUtil.getVidSts and copies the vid, quality and title
     * onto them. It returns null when getVidSts returns null.
     */
    private static class MyRefreshStsCallback implements AliyunRefreshStsCallback {
        @Override
        public AliyunVidSts refreshSts(String vid, String quality,String format,String title ,boolean encript) {
            VcPlayerLog.d("refreshSts ", "refreshSts , vid = " + vid);

            //刷新sts
            AliyunVidSts vidSts = VidStsUtil.getVidSts(vid);
            if (vidSts == null) {
                return null;
            }
            vidSts.setVid(vid);
            vidSts.setQuality(quality);
            vidSts.setTitle(title);
            return vidSts;
        }
    }

    /**
     * Forwards the credential result to the activity only while the weak reference still resolves.
     */
    private static class MyStsListener implements VidStsUtil.OnStsResultListener {

        private WeakReference<ClassicalPoetryWritingActivity> weakctivity;

        public MyStsListener(ClassicalPoetryWritingActivity activity){
            weakctivity = new WeakReference<ClassicalPoetryWritingActivity>(activity);
        }

        //获取sts成功，进行播放
        @Override
        public void onSuccess(String vid, String akid, String akSecret, String token) {
            ClassicalPoetryWritingActivity activity = weakctivity.get();
            if(activity != null)
                activity.onStsSuccess(vid,akid,akSecret,token);
        }

        @Override
        public void onFail() {
            ClassicalPoetryWritingActivity activity = weakctivity.get();
            if(activity != null)
                activity.onStsFail();
        }
    }

    private static class MyPrepareListener implements IAliyunVodPlayer.OnPreparedListener{

        private WeakReference<ClassicalPoetryWritingActivity> activityWeakReference;

        public MyPrepareListener(ClassicalPoetryWritingActivity activity){
            activityWeakReference = new WeakReference<ClassicalPoetryWritingActivity>(activity);
        }

        @Override
        public void onPrepared() {
            ClassicalPoetryWritingActivity activity = activityWeakReference.get();
            if(activity != null)
                activity.onPrepared();
        }
    }

    private static class MyCompletionListener implements
            IAliyunVodPlayer.OnCompletionListener {
        private WeakReference<ClassicalPoetryWritingActivity> activityWeakReference;

        public MyCompletionListener(ClassicalPoetryWritingActivity activity){
            activityWeakReference = new WeakReference<ClassicalPoetryWritingActivity>(activity);
        }

        @Override
        public void onCompletion() {
            ClassicalPoetryWritingActivity activity = activityWeakReference.get();
            if(activity != null){
                activity.onCompletion();
            }
        }
    }

    /**
     * 首帧显示
     */
    private static class MyFrameInfoListener implements IAliyunVodPlayer.OnFirstFrameStartListener{

        private WeakReference<ClassicalPoetryWritingActivity> activityWeakReference;

        public MyFrameInfoListener(ClassicalPoetryWritingActivity activity){
            activityWeakReference = new WeakReference<ClassicalPoetryWritingActivity>(activity);
        }

        @Override
        public void onFirstFrameStart() {
            ClassicalPoetryWritingActivity activity = activityWeakReference.get();
            if(activity != null)
                activity.onFirstFrameStart();
        }
    }

    /**
     * 切换清晰度
     */
    private static class MyChangeQualityListener implements IAliyunVodPlayer.OnChangeQualityListener{

        private WeakReference<ClassicalPoetryWritingActivity> activityWeakReference;

        public MyChangeQualityListener(ClassicalPoetryWritingActivity activity){
            activityWeakReference = new WeakReference<ClassicalPoetryWritingActivity>(activity);
        }

        @Override
        public void onChangeQualitySuccess(String finalQuality) {
            ClassicalPoetryWritingActivity activity = activityWeakReference.get();
            if(activity != null)
                activity.onChangeQualitySuccess(finalQuality);
        }

        @Override
        public void onChangeQualityFail(int code, String msg) {
            ClassicalPoetryWritingActivity activity = activityWeakReference.get();
            if(activity != null)
                activity.onChangeQualityFail(code,msg);
        }
    }

    private static class MyStoppedListener implements IAliyunVodPlayer.OnStoppedListener{

        private WeakReference<ClassicalPoetryWritingActivity> activityWeakReference;

        public MyStoppedListener(ClassicalPoetryWritingActivity activity){
            activityWeakReference = new WeakReference<ClassicalPoetryWritingActivity>(activity);
        }

        @Override
        public void onStopped() {
            ClassicalPoetryWritingActivity activity = activityWeakReference.get();
            if(activity != null)
                activity.onStopped();
        }
    }

    /**
     * 屏幕方向改变
     */
    private static class MyOrientationChangeListener implements AliyunVodPlayerView.OnOrientationChangeListener {

        private final WeakReference<ClassicalPoetryWritingActivity> weakReference;

        public MyOrientationChangeListener(ClassicalPoetryWritingActivity activity){
            weakReference = new WeakReference<ClassicalPoetryWritingActivity>(activity);
        }

        @Override
        public void orientationChange(boolean isLandscape, AliyunScreenMode currentMode) {
            ClassicalPoetryWritingActivity activity = weakReference.get();
            // Passes the new orientation and screen mode to the activity's two dialog hooks.
            activity.hideDownloadDialog(isLandscape, currentMode);
            activity.hideShowMoreDialog(isLandscape, currentMode);
        }
    }


    //获取sts成功，进行播放
    private void onStsSuccess(String vid, String akid, String akSecret, String token) {
        // Stores the fetched credentials in PlayParameter, where changePlayVidSource and
        // setPlaySource read them.
        PlayParameter.PLAY_PARAM_VID = vid;
        PlayParameter.PLAY_PARAM_AK_ID = akid;
        PlayParameter.PLAY_PARAM_AK_SECRE = akSecret;
        PlayParameter.PLAY_PARAM_SCU_TOKEN = token;

        // inRequest must be cleared before setPlaySource, because setPlaySource ignores the vidsts
        // type while a request is pending.
        inRequest = false;
        setPlaySource();
    }

    private void onStsFail(){
        // Clears the flag so a later requestVidSts can try again. Nothing is played.
        inRequest = false;
    }

    private void onPrepared(){
    }

    /**
     * 网络连接监听
     */
    private class MyNetConnectedListener implements AliyunVodPlayerView.NetConnectedListener {
        WeakReference<ClassicalPoetryWritingActivity> weakReference;
        public MyNetConnectedListener(ClassicalPoetryWritingActivity activity){
            weakReference = new WeakReference<ClassicalPoetryWritingActivity>(activity);
        }
        @Override
        public void onReNetConnected(boolean isReconnect) {
            // This listener dereferences the activity without a null check, unlike the static
            // listener classes.
            weakReference.get().onReNetConnected(isReconnect);
        }
        @Override
        public void onNetUnConnected() {
            weakReference.get().onNetUnConnected();
        }
    }



    // 网络未连接
    private void onNetUnConnected() {
        // Recorded so that onNext shows an error tip instead of advancing.
        currentError = ErrorInfo.UnConnectInternet;
    }
    //网络重新连接
    private void onReNetConnected(boolean isReconnect) {
        // Refetches credentials only for a real reconnect, using the vid last stored in
        // PlayParameter. Unlike requestVidSts it neither checks nor sets inRequest, and
        // onStsSuccess then plays that vid again.
        if (isReconnect) {
            VidStsUtil.getAllPlayParams(this, PlayParameter.PLAY_PARAM_VID, new MyStsListener(this));
        }
    }

    //视频播放完成
    private void onCompletion(){
    }
    /**
     * Advances to the next verse and wraps past the last: with 4 verses, position 3 becomes 4,
     * which is reset to 0. When offline in vidsts mode it shows error tip 4014 and stays put;
     * offline in any other mode it does nothing.
     */
    private void onNext() {
        if (currentError == ErrorInfo.UnConnectInternet) {
            if ("vidsts".equals(PlayParameter.PLAY_PARAM_TYPE)) {
                mAliyunVodPlayerView.showErrorTipView(4014, -1, "当前网络不可用");
            }
        } else {
            currentVideoPosition++;
            if (currentVideoPosition >= dataList.size()) {
                currentVideoPosition = 0;
            }
            // The row is checked before the redraw so the adapter labels the new row as playing.
            classical_listView.setItemChecked(currentVideoPosition, true);
            classicalPoetryWritingAdapter.notifyDataSetChanged();
            Poems.PoemBean.VerseBean musicList = dataList.get(currentVideoPosition);
            if (musicList != null) {
                // The title here has no number prefix, unlike a title set by a tap in the list.
                changePlayVidSource(musicList.getVid(),musicList.getItemtitle());
            }
        }
    }




    private static class MyOnUrlTimeExpiredListener implements IAliyunVodPlayer.OnUrlTimeExpiredListener {

        WeakReference<ClassicalPoetryWritingActivity> weakReference;
        public MyOnUrlTimeExpiredListener(ClassicalPoetryWritingActivity activity){
            weakReference = new WeakReference<ClassicalPoetryWritingActivity>(activity);
        }
        @Override
        public void onUrlTimeExpired(String vid, String quality) {
            //重新进行鉴权
            weakReference.get().onUrlTimeExpired(vid,quality);
        }

    }

    private void onUrlTimeExpired(String vid,String quality){
        // getVidSts returns the new credentials directly. On null the old values in PlayParameter
        // stay.
        AliyunVidSts vidSts = VidStsUtil.getVidSts(vid);
        if (vidSts == null) {
            return;
        }
        // Only the stored values are replaced; the player gets no new source here, so the values
        // are used by the next changePlayVidSource or setPlaySource.
        PlayParameter.PLAY_PARAM_VID = vidSts.getVid();
        PlayParameter.PLAY_PARAM_AK_SECRE = vidSts.getAkSceret();
        PlayParameter.PLAY_PARAM_AK_ID = vidSts.getAcId();
        PlayParameter.PLAY_PARAM_SCU_TOKEN = vidSts.getSecurityToken();
    }

    /**
     * 选中当前播放的视频
     */
    private void changePlaySource(int position) {
        // Unlike a list tap, this changes neither the list's checked row nor the adapter's labels.
        currentVideoPosition = position;
        Poems.PoemBean.VerseBean musicInfo = dataList.get(position);
        changePlayVidSource(musicInfo.getVid(),musicInfo.getItemtitle());
    }


    private void changePlayLocalSource(String source, String title) {
        // Plays a path or URL directly, with no credentials.
        AliyunLocalSource.AliyunLocalSourceBuilder asb = new AliyunLocalSource.AliyunLocalSourceBuilder();
        asb.setSource(source);
        asb.setTitle(title);
        AliyunLocalSource aliyunLocalSource = asb.build();
        mAliyunVodPlayerView.setLocalSource(aliyunLocalSource);
    }

    private void changePlayVidSource(String vid, String title) {
        // Pairs the given vid with whatever credentials PlayParameter last stored, whichever vid
        // they were fetched for.
        AliyunVidSts vidSts = new AliyunVidSts();
        vidSts.setVid(vid);
        vidSts.setAcId(PlayParameter.PLAY_PARAM_AK_ID);
        vidSts.setAkSceret(PlayParameter.PLAY_PARAM_AK_SECRE);
        vidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);
        vidSts.setTitle(title);
        mAliyunVodPlayerView.setVidSts(vidSts);
    }


    private void setPlaySource() {

        // 地址播放
        if ("localSource".equals(PlayParameter.PLAY_PARAM_TYPE)) {
            AliyunLocalSource.AliyunLocalSourceBuilder asb = new AliyunLocalSource.AliyunLocalSourceBuilder();
            asb.setSource(PlayParameter.PLAY_PARAM_URL);
            String scheme = Uri.parse(PlayParameter.PLAY_PARAM_URL).getScheme();
            // Only rtmp URLs get a title set, and it is empty; other schemes leave the title
            // unset.
            if ("rtmp".equals(scheme)) {
                asb.setTitle("");
            }

            AliyunLocalSource aliyunLocalSource = asb.build();
            mAliyunVodPlayerView.setLocalSource(aliyunLocalSource);
        }

        //vid sts播放
        else if("vidsts".equals(PlayParameter.PLAY_PARAM_TYPE)) {
            // Skipped while inRequest is set; onStsSuccess clears the flag first so that its own
            // call gets through.
            if (!inRequest) {
                AliyunVidSts aliyunVidSts = new AliyunVidSts();
                aliyunVidSts.setVid(PlayParameter.PLAY_PARAM_VID);
                aliyunVidSts.setAcId(PlayParameter.PLAY_PARAM_AK_ID);
                aliyunVidSts.setAkSceret(PlayParameter.PLAY_PARAM_AK_SECRE);
                aliyunVidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);
                if (mAliyunVodPlayerView != null) {
                    mAliyunVodPlayerView.setVidSts(aliyunVidSts);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies size and bar flags on return so the player matches the current orientation.
        updatePlayerViewMode();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onResume();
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
        // Only landscape and portrait change the header. Any other orientation value leaves the
        // header as it was, but the player mode is still updated.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            headerContainer.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            headerContainer.setVisibility(View.VISIBLE);
        }
        updatePlayerViewMode();
    }

    /**
     * 设置播放器显示模式，全屏/小屏
     */
    private void updatePlayerViewMode() {
        if (mAliyunVodPlayerView != null) {
            // Portrait clears full screen and sizes the player to screen width at 16:9: a width of
            // 1080 gives 1080 × 9 / 16 = 607.5, which is truncated to 607. Landscape makes the
            // player fill its parent and, except on devices matched by isStrangePhone, sets sticky
            // immersive full screen.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                //退出全屏
                this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                // The cast requires the player's parent to be a LinearLayout. The height and width
                // are set on the existing params object.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                layoutParams.height = (int) ((ScreenUtils.getWidth(this) * 9.0f) / 16);
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!isStrangePhone()) {//这是别的不是状态栏隐藏不了的情况。
                    //全屏并隐藏系统栏
                    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }



    private void hideDownloadDialog(boolean isLandscape, AliyunScreenMode mCurrentScreenMode) {
    }

    private void hideShowMoreDialog(boolean isLandscape, AliyunScreenMode mCurrentScreenMode) {
    }


    @Override
    protected void onDestroy() {
        // Field is nulled after destroy, so later code that tests mAliyunVodPlayerView skips the
        // released view.
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player sees each key first. When it returns false, the event is reported unhandled
        // and super.onKeyDown does not run.
        if (mAliyunVodPlayerView != null && !mAliyunVodPlayerView.onKeyDown(keyCode, event)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the player's size and system bar flags every time window focus changes, in
        // either direction.
        updatePlayerViewMode();
    }

    /**
     * 停止操作
     */
    private void onStopped() {
    }

    /**
     * 第一帧显示触发
     */
    private void onFirstFrameStart() {
    }

    /**
     * 切换清晰度成功
     */
    private void onChangeQualitySuccess(String finalQuality) {
    }

    /**
     * 切换清晰度失败
     */
    void onChangeQualityFail(int code, String msg) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the position and the poem. onRestoreInstanceState runs after onCreate and onStart,
        // so the restored values arrive after the list and the first request were already set up
        // from the intent.
        outState.putInt("position",currentVideoPosition);
        outState.putSerializable("currentbean", poemBean);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
         currentVideoPosition = savedInstanceState.getInt("position");
         poemBean = (Poems.PoemBean)savedInstanceState.getSerializable("currentbean");
    }

    private void initTitle(){
        // Same title and back-button setup that onCreate performs inline.
        titleBar.setTitleText(poemBean.getTitle());
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /**
     * Adapter for the verse rows. It reads classical_listView from the outer activity, so rows can
     * only be drawn after that field is set in initView.
     */
    private class ClassicalPoetryWritingAdapter extends CommonAdapterZH<Poems.PoemBean.VerseBean> {

        public ClassicalPoetryWritingAdapter(Context context, List<Poems.PoemBean.VerseBean> mData, int layoutId) {
            super(context, mData, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, Poems.PoemBean.VerseBean music, int position) {
            holder.setText(R.id.tv_classical_poetry_writing, music.getItemtitle());
            // The list's checked position gets the label "正在播放" and every other row gets "播放", so
            // the label follows setItemChecked rather than currentVideoPosition.
            holder.setText(R.id.tv_classical_poetry_writing_state, classical_listView.getCheckedItemPosition() == position ? "正在播放" : "播放");
        }
    }

    private void initVideoListView() {
    }

}
