/*
 * Plays a list of calligraphy lesson videos in a player view above a clickable lesson list.
 * onCreate reads the lesson index, title and list type from the launching intent or from saved
 * state, then builds the list, configures the player, and calls requestVidSts. requestVidSts
 * fetches credentials for the selected lesson's vid; onStsSuccess stores them in the static
 * PlayParameter fields and setPlaySource starts playback. Later switches, from a list click or
 * onNext, reuse whatever credentials PlayParameter holds at that moment. Player events arrive
 * through static nested listeners that hold only a weak reference to the activity and forward to
 * its private handlers.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.downloader.AliyunRefreshStsCallback;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.bumptech.glide.Glide;
import com.sydaria.aliplayer.PlayParameter;
import com.sydaria.aliplayer.utils.ScreenUtils;
import com.sydaria.aliplayer.utils.VidStsUtil;
import com.sydaria.aliplayer.view.tipsview.ErrorInfo;
import com.sydaria.aliplayer.widget.AliyunScreenMode;
import com.sydaria.aliplayer.widget.AliyunVodPlayerView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CommonAdapterZH;
import com.sydaria.guoguo.adapter.ViewHolder;
import com.sydaria.guoguo.model.CalligraphyClassInfo;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo_new.widget.EaseTitleBarUpdate;

import java.lang.ref.WeakReference;
import java.util.List;

public class CalligraphyClassActivity extends BaseActivity implements View.OnClickListener {



    /**
     * Intent extra key constant; the code shown reads its extras under the literal keys "title",
     * "position", "type" and "bean" instead.
     */
    public static final String DATA="data";
    @BindView(R.id.video_view)
    AliyunVodPlayerView mAliyunVodPlayerView;

    /**
     * Set to UnConnectInternet by onNetUnConnected; onNext refuses to advance while it holds that
     * value.
     */
    private ErrorInfo currentError = ErrorInfo.Normal;

    /**
     * Guards requestVidSts against overlapping credential requests. It is cleared in both
     * onStsSuccess and onStsFail, so a failed request still allows a later retry.
     */
    private boolean inRequest; //是否正在请求鉴权

    private int currentPosition = 0; //播放的列表中的位置
    @BindView(R.id.happy_write_title_bar)
    EaseTitleBarUpdate titleBarUpdate;
    private String title;
    private ListView CalligraphyClass_listView;
    private CalligraphyClassInfo.CalligraphyybBean calligraphyybBean;
    private CalligraphyClassInfo.CalligraphymbBean calligraphymbBean;
    private List<CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX> datalist_yb;
    private List<CalligraphyClassInfo.CalligraphymbBean.JieinfoBean> datalist_mb;
    /**
     * Index of the selected lesson in whichever list type chooses. It is shared by the list's
     * checked item, requestVidSts, onNext and the saved instance state.
     */
    private int position;
    private CalligraphyClassInfo.CalligraphymbBean.JieinfoBean currentMbBean;
    private CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX currentYbBean;
    /**
     * Picks the data source: 0 uses the yb bean and its lesson list, 1 uses the mb bean.
     * requestVidSts, onSaveInstanceState and onRestoreInstanceState treat any value other than 0
     * as the mb case.
     */
    private int type;
    private CommonAdapterZH calligraphyClassAdapter;

    //判断是否是奇葩手机
    private boolean isStrangePhone(){
        // Because && binds tighter than ||, the "V4" and "m1metal" device codes match only
        // together with their stated manufacturer, while the other codes match on the device code
        // alone.
        boolean isStrange=false;
        if("mx5".equalsIgnoreCase(Build.DEVICE)||"Redmi Note2".equalsIgnoreCase(Build.DEVICE)
                ||"Z00A_1".equalsIgnoreCase(Build.DEVICE)||"hwH60-L02".equalsIgnoreCase(Build.DEVICE)
                ||"hermes".equalsIgnoreCase(Build.DEVICE)||
                "V4".equalsIgnoreCase(Build.DEVICE)&&"Meitu".equalsIgnoreCase(Build.MANUFACTURER)||
                "m1metal".equalsIgnoreCase(Build.DEVICE)&&"Meizu".equalsIgnoreCase(Build.MANUFACTURER)){
            isStrange=true;
        }
        // Logs the device code and the result on every call; this runs in onCreate and again in
        // each landscape layout update.
        VcPlayerLog.e("lfj1115 "," Build.Device = "+Build.DEVICE +" , isStrange = "+isStrange);
        return isStrange;
    }



    /**
     * Listed devices skip both the NoActionTheme here and the fullscreen window and system UI
     * flags in updatePlayerViewMode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //对部分手机进行适配
        if(!isStrangePhone()){
            // The theme has to be set before super.onCreate and setContentView for it to apply to
            // the inflated views.
            setTheme(R.style.NoActionTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calligraphy_class);
        // Binding must follow setContentView, so that the @BindView fields resolve against the
        // inflated layout before initView uses titleBarUpdate.
        ButterKnife.bind(this);
        // On recreation, position, title and type come from the saved bundle rather than the
        // intent, so the last selected lesson is kept. The lesson bean itself is still read from
        // the intent in initView.
        if(savedInstanceState!=null){
            position=savedInstanceState.getInt("position");
            title=savedInstanceState.getString("title");
            type=savedInstanceState.getInt("type");
        }else {
            initData();
        }
        // Order matters: initView fills the bean and lesson list that requestVidSts indexes by
        // position, and the player listeners are registered before any source is set.
        initView();
        initAliyunPlayerView();
        initTitle();
        requestVidSts();
    }


    /**
     * Missing position and type extras default to 0, which means the first lesson of the yb list.
     */
    private void initData() {
        title=getIntent().getStringExtra("title");
        position=getIntent().getIntExtra("position",0);
        type=getIntent().getIntExtra("type",0);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        titleBarUpdate.setTitleText(title);
        titleBarUpdate.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CalligraphyClass_listView = (ListView) findViewById(R.id.CalligraphyClass_listView);
       // The "bean" extra must be a CalligraphyybBean when type is 0 and a CalligraphymbBean when
       // type is 1, or the cast throws.
       if(type==0){
           calligraphyybBean  = (CalligraphyClassInfo.CalligraphyybBean) getIntent().getExtras().get("bean");
           datalist_yb=calligraphyybBean.getJieinfo();
           calligraphyClassAdapter = new ClassicalPoetryWritingAdapter_yb(CalligraphyClassActivity.this,datalist_yb, R.layout.item_calligraphy_class);
       }else if(type==1){
           calligraphymbBean  = (CalligraphyClassInfo.CalligraphymbBean) getIntent().getExtras().get("bean");
           datalist_mb=calligraphymbBean.getJieinfo();
            calligraphyClassAdapter = new ClassicalPoetryWritingAdapter_mb(CalligraphyClassActivity.this,datalist_mb, R.layout.item_calligraphy_class);
        }
        CalligraphyClass_listView.setAdapter(calligraphyClassAdapter);
        // Marking the checked item is what lets each adapter's convert show the now-playing label
        // on this row. setSelection also scrolls the row into view.
        CalligraphyClass_listView.setItemChecked(position, true); //设置默认选中项
        CalligraphyClass_listView.setSelection(position);
        CalligraphyClass_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Switches the player to the clicked lesson's vid with the credentials already
                    // in PlayParameter; no new credential request is made. The title gets a
                    // 1-based prefix: index 2 becomes "3." followed by the lesson title.
                    if (type==0){
                        changePlayVidSource(datalist_yb.get(position).getVid(),(position+1)+"."+datalist_yb.get(position).getLessiontitle());
                    }else if(type==1){
                        changePlayVidSource(datalist_mb.get(position).getVid(),(position+1)+"."+datalist_mb.get(position).getLessiontitle());
                    }

                // The click parameter shadows the field, so the qualified name is needed to update
                // the activity's selected index.
                CalligraphyClassActivity.this.position=position;

                // Rebinds every row so that convert recomputes the playing and idle labels from
                // the list's checked position.
                calligraphyClassAdapter.notifyDataSetChanged();
            }
        });

    }



    @Override
    public void onClick(View v) {
        // Only the title bar's left layout is handled, and it triggers the normal back navigation.
        switch (v.getId()) {
            case R.id.include_widget_title_bar_left_layout:
                onBackPressed();
                break;
        }
    }


    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5px.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Receives the result of the credential request. The weak reference lets the activity be
     * collected while a request is still pending, and the null check then drops the late result.
     */
    private static class MyStsListener implements VidStsUtil.OnStsResultListener{

        private WeakReference<CalligraphyClassActivity> weakctivity;

        public MyStsListener(CalligraphyClassActivity calligraphyClassActivity) {
            this.weakctivity = new WeakReference<CalligraphyClassActivity>(calligraphyClassActivity);
        }

        @Override
        public void onSuccess(String vid, String akid, String akSecrect, String token) {
            CalligraphyClassActivity calligraphyClassActivity = weakctivity.get();
            if(calligraphyClassActivity != null){
                calligraphyClassActivity.onStsSuccess(vid,akid,akSecrect,token);
            }
        }

        @Override
        public void onFail() {
            CalligraphyClassActivity calligraphyClassActivity = weakctivity.get();
            if(calligraphyClassActivity != null){
                calligraphyClassActivity.onStsFail();
            }
        }
    }

    /**
     * Forwards the player's expired-URL event to onUrlTimeExpired, which reloads the cached
     * credentials for that vid into PlayParameter.
     */
    private static class MyOnUrlTimeExpiredListener implements IAliyunVodPlayer.OnUrlTimeExpiredListener{
        WeakReference<CalligraphyClassActivity> weakReference;
        public MyOnUrlTimeExpiredListener(CalligraphyClassActivity calligraphyClassActivity){
            weakReference = new WeakReference<CalligraphyClassActivity>(calligraphyClassActivity);
        }
        @Override
        public void onUrlTimeExpired(String vid, String quality) {
            CalligraphyClassActivity calligraphyClassActivity = weakReference.get();
            calligraphyClassActivity.onUrlTimeExpired(vid,quality);
        }
    }

    /**
     * Forwards network loss and reconnection from the player view to onNetUnConnected and
     * onReNetConnected.
     */
    private static class MyNetConnectedListener implements AliyunVodPlayerView.NetConnectedListener{
        WeakReference<CalligraphyClassActivity> weakReference;
        public MyNetConnectedListener(CalligraphyClassActivity calligraphyClassActivity){
            weakReference = new WeakReference<CalligraphyClassActivity>(calligraphyClassActivity);
        }
        @Override
        public void onReNetConnected(boolean isReconnect) {
            CalligraphyClassActivity calligraphyClassActivity = weakReference.get();
            calligraphyClassActivity.onReNetConnected(isReconnect);
        }

        @Override
        public void onNetUnConnected() {
            CalligraphyClassActivity calligraphyClassActivity = weakReference.get();
            calligraphyClassActivity.onNetUnConnected();
        }
    }

    /**
     * Resolves the selected lesson's vid into PlayParameter.PLAY_PARAM_VID and starts an
     * asynchronous credential fetch for it. A second call made before the result arrives returns
     * immediately because of inRequest.
     */
    private void requestVidSts() {
        if(inRequest){
            return;
        }
        inRequest = true;
        if(type==0){
            // position must be a valid index into the active lesson list here, otherwise get
            // throws.
            PlayParameter.PLAY_PARAM_VID=calligraphyybBean.getJieinfo().get(position).getVid();
        }else {
            PlayParameter.PLAY_PARAM_VID=calligraphymbBean.getJieinfo().get(position).getVid();
        }
        //获取sts信息
        VidStsUtil.getAllPlayParams(this,PlayParameter.PLAY_PARAM_VID,new MyStsListener(this));
    }


    /**
     * Each of these static listener classes forwards one player event to the matching private
     * handler through a weak reference. Where a null check is present, an event that arrives after
     * the activity is gone is ignored.
     */
    private static class MyPrepareListener implements IAliyunVodPlayer.OnPreparedListener {
        private WeakReference<CalligraphyClassActivity> activityWeakReference;
        public MyPrepareListener(CalligraphyClassActivity calligraphyClassActivity){
            activityWeakReference = new WeakReference<CalligraphyClassActivity>(calligraphyClassActivity);
        }
        @Override
        public void onPrepared() {
            CalligraphyClassActivity calligraphyClassActivity = activityWeakReference.get();
            if(calligraphyClassActivity != null){
                calligraphyClassActivity.onPrepared();
            }
        }
    }

    private static class MyFrameInfoListener implements IAliyunVodPlayer.OnFirstFrameStartListener {
        private WeakReference<CalligraphyClassActivity> activityWeakReference;
        public MyFrameInfoListener(CalligraphyClassActivity activity){
            activityWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void onFirstFrameStart() {
            CalligraphyClassActivity calligraphyClassActivity = activityWeakReference.get();
            if(calligraphyClassActivity != null){
                calligraphyClassActivity.onFirstFrameStart();
            }
        }
    }

    private static class MyChangeQualityListener implements IAliyunVodPlayer.OnChangeQualityListener {
        private WeakReference<CalligraphyClassActivity> activityWeakReference;
        public MyChangeQualityListener(CalligraphyClassActivity calligraphyClassActivity){
            activityWeakReference = new WeakReference<CalligraphyClassActivity>(calligraphyClassActivity);
        }
        @Override
        public void onChangeQualitySuccess(String finalQuality) {
            CalligraphyClassActivity calligraphyClassActivity = activityWeakReference.get();
            if(calligraphyClassActivity != null){
                calligraphyClassActivity.onChangeQualitySuccess(finalQuality);
            }
        }

        @Override
        public void onChangeQualityFail(int code, String msg) {
            CalligraphyClassActivity calligraphyClassActivity = activityWeakReference.get();
            if(calligraphyClassActivity != null){
                calligraphyClassActivity.onChangeQualityFail(code, msg);
            }
        }
    }

    private static class MyStoppedListener implements IAliyunVodPlayer.OnStoppedListener{

        private WeakReference<CalligraphyClassActivity> activityWeakReference;

        public MyStoppedListener(CalligraphyClassActivity calligraphyClassActivity){
            activityWeakReference = new WeakReference<CalligraphyClassActivity>(calligraphyClassActivity);
        }

        @Override
        public void onStopped() {
            CalligraphyClassActivity calligraphyClassActivity = activityWeakReference.get();
            if(calligraphyClassActivity != null){
                calligraphyClassActivity.onStopped();
            }
        }
    }

    private static class MyCompletionListener implements IAliyunVodPlayer.OnCompletionListener{
        private WeakReference<CalligraphyClassActivity> activityWeakReference;
        public MyCompletionListener(CalligraphyClassActivity calligraphyClassActivity){
            activityWeakReference = new WeakReference<CalligraphyClassActivity>(calligraphyClassActivity);
        }
        @Override
        public void onCompletion() {
            CalligraphyClassActivity calligraphyClassActivity = activityWeakReference.get();
            if(calligraphyClassActivity != null){
                calligraphyClassActivity.onCompletion();
            }
        }
    }

    /**
     * On a fullscreen or orientation switch, the player view calls this, and it forwards the
     * previous state and the new screen mode to both dialog handlers.
     */
    private static class MyOrientationChangeListener implements AliyunVodPlayerView.OnOrientationChangeListener {

        private final WeakReference<CalligraphyClassActivity> weakReference;

        public MyOrientationChangeListener(CalligraphyClassActivity calligraphyClassActivity) {
            weakReference = new WeakReference<>(calligraphyClassActivity);
        }

        @Override
        public void orientationChange(boolean from, AliyunScreenMode currentMode) {
            CalligraphyClassActivity calligraphyClassActivity = weakReference.get();
            calligraphyClassActivity.hideDownloadDialog(from, currentMode);
            calligraphyClassActivity.hideShowMoreDialog(from, currentMode);
        }
    }

    private void hideDownloadDialog(boolean from, AliyunScreenMode currentMode) {
    }


    private void hideShowMoreDialog(boolean from, AliyunScreenMode currentMode) {

    }

    /**
     * Registers every player listener before requestVidSts can set a source. Auto-play is on, so
     * playback starts as soon as a source is set.
     */
    private void initAliyunPlayerView(){
        //保持屏幕敞亮
        mAliyunVodPlayerView.setKeepScreenOn(true);
        //设置缓存
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_save_cache";
        // The first argument is false, so the cache is not turned on; the directory under external
        // storage and the 3600 (60 * 60) value are only passed along.
        mAliyunVodPlayerView.setPlayingCache(false, path, 60 * 60, 300);
        //设置主题
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Blue);
        //如果需要在启动时不自动播放，将AutoPlay设置false。
        mAliyunVodPlayerView.setAutoPlay(true);
        //设置准备成功监听
        mAliyunVodPlayerView.setOnPreparedListener(new MyPrepareListener(this));
        //设置网络变化监听
        mAliyunVodPlayerView.setNetConnectedListener(new MyNetConnectedListener(this));
        //设置播放完成监听
        mAliyunVodPlayerView.setOnCompletionListener(new MyCompletionListener(this));
        //设置第一帧显示监听
        mAliyunVodPlayerView.setOnFirstFrameStartListener(new MyFrameInfoListener(this));
        //设置切换清晰度监听
        mAliyunVodPlayerView.setOnChangeQualityListener(new MyChangeQualityListener(this));
        //设置播放停止监听
        mAliyunVodPlayerView.setOnStoppedListener(new MyStoppedListener(this));
        //设置全屏变换回调
        mAliyunVodPlayerView.setOrientationChangeListener(new MyOrientationChangeListener(this));
        //设置sts timeout监听
        mAliyunVodPlayerView.setOnUrlTimeExpiredListener(new MyOnUrlTimeExpiredListener(this));
        //开启native log
        mAliyunVodPlayerView.enableNativeLog();
        // The player's own title bar is kept hidden, so the activity's EaseTitleBarUpdate is the
        // only title shown.
        mAliyunVodPlayerView.setTitleBarCanShow(false);
    }

    //接口请求成功的回调
    private void onStsSuccess(String vid,String akid,String akSecrect,String token){
        // The credentials are stored statically, so later calls to changePlayVidSource and
        // setPlaySource, and any other code reading PlayParameter, all see them.
        PlayParameter.PLAY_PARAM_VID = vid;
        PlayParameter.PLAY_PARAM_AK_ID = akid;
        PlayParameter.PLAY_PARAM_AK_SECRE = akSecrect;
        PlayParameter.PLAY_PARAM_SCU_TOKEN = token;
        // Must be cleared before setPlaySource runs, because its vidsts branch does nothing while
        // inRequest is true.
        inRequest = false;
        setPlaySource();
    }
    //接口请求失败的回调
    private void onStsFail(){
        // Only the guard is reset; no error is shown and playback is left as it was.
        inRequest = false;
    }

    //sdk准备完成监听
    private void onPrepared(){

    }
    //播放下一个
    private void onNext(){
        // While offline, the index is not advanced. An error tip is shown only when the play type
        // is "vidsts"; for any other type, the call returns silently.
        if(currentError == ErrorInfo.UnConnectInternet){
            if("vidsts".equals(PlayParameter.PLAY_PARAM_TYPE)){
                mAliyunVodPlayerView.showErrorTipView(4014, -1, "当前网络不可用");
            }
            return;
        }
        // Advances cyclically through the active list: with 5 lessons, index 4 becomes 5, which is
        // out of range, so it wraps back to 0.
        position++;
        if(type==0){
            if(position>=datalist_yb.size()){
                position = 0;
            }
            // Unlike a list click, the title set here and the one passed to the player carry no
            // index prefix.
            title=datalist_yb.get(position).getLessiontitle();
            initTitle();
            // The checked item is moved before notifyDataSetChanged, so the now-playing label
            // follows the new index.
            CalligraphyClass_listView.setItemChecked(position, true);
            calligraphyClassAdapter.notifyDataSetChanged();
            CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX ybItem=datalist_yb.get(position);
            if(ybItem!= null){
                changePlayVidSource(ybItem.getVid(),ybItem.getLessiontitle());
            }
        }else {
            if(position>=datalist_mb.size()){
                position = 0;
            }
            title=datalist_mb.get(position).getLessiontitle();
            initTitle();
            CalligraphyClass_listView.setItemChecked(position, true);
            calligraphyClassAdapter.notifyDataSetChanged();
            CalligraphyClassInfo.CalligraphymbBean.JieinfoBean mbItem=datalist_mb.get(position);
            if(mbItem!= null){
                changePlayVidSource(mbItem.getVid(),mbItem.getLessiontitle());
            }
        }

    }

    @SuppressWarnings("deprecation")
    private void initTitle(){
        titleBarUpdate.setTitleText(title);
        titleBarUpdate.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //播放完成监听
    private void onCompletion(){
    }

    /**
     * Switches to the lesson at the given index in the active list; the index must be in range for
     * that list.
     */
    private void changePlaySource(final int position){
        if(type==0){
            CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX ybItem=datalist_yb.get(position);
            changePlayVidSource(ybItem.getVid(),ybItem.getLessiontitle());
        }else {
            CalligraphyClassInfo.CalligraphymbBean.JieinfoBean mbItem=datalist_mb.get(position);
            changePlayVidSource(mbItem.getVid(),mbItem.getLessiontitle());
        }

    }

    //本地地址方式切换播放地址
    private void changePlayLocalSource(String url, String videoTitle){
        // Plays a URL directly with no credentials, replacing the current source in the player
        // view.
        AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
        alsb.setSource(url);
        alsb.setTitle(videoTitle);
        AliyunLocalSource localSource = alsb.build();
        mAliyunVodPlayerView.setLocalSource(localSource);
    }

    //vidSts方式切换播放地址
    private void changePlayVidSource(String vid ,String videoTitle){
        // Only the vid and the title change here; the access key, secret and token are the ones
        // last written to PlayParameter by onStsSuccess or onUrlTimeExpired.
        AliyunVidSts vidSts = new AliyunVidSts();
        vidSts.setVid(vid);
        vidSts.setAcId(PlayParameter.PLAY_PARAM_AK_ID);
        vidSts.setAkSceret(PlayParameter.PLAY_PARAM_AK_SECRE);
        vidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);
        vidSts.setTitle(videoTitle);
        mAliyunVodPlayerView.setVidSts(vidSts);
    }

    //设置播放参数
    private void setPlaySource(){
        // The branch is chosen by the static PLAY_PARAM_TYPE; any value other than "localSource"
        // or "vidsts" leaves the player without a source.
        if("localSource".equals(PlayParameter.PLAY_PARAM_TYPE)){
            AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
            alsb.setSource(PlayParameter.PLAY_PARAM_URL);
            Uri parse = Uri.parse(PlayParameter.PLAY_PARAM_URL);
            // For an "rtmp" URL the title is set to an empty string; for other schemes no title is
            // set.
            if("rtmp".equals(parse.getScheme())){
                String title = "";
                alsb.setTitle(title);
            }

            AliyunLocalSource mInputSource = alsb.build();
            mAliyunVodPlayerView.setLocalSource(mInputSource);
        }else if("vidsts".equals(PlayParameter.PLAY_PARAM_TYPE)){
            // Skips setting the source while a credential request is still running, so that it is
            // not set with incomplete credentials.
            if(!inRequest){
                AliyunVidSts vidSts = new AliyunVidSts();
                vidSts.setVid(PlayParameter.PLAY_PARAM_VID);
                vidSts.setAcId(PlayParameter.PLAY_PARAM_AK_ID);
                vidSts.setAkSceret(PlayParameter.PLAY_PARAM_AK_SECRE);
                vidSts.setSecurityToken(PlayParameter.PLAY_PARAM_SCU_TOKEN);
                if(mAliyunVodPlayerView != null){
                    mAliyunVodPlayerView.setVidSts(vidSts);
                }
            }
        }
    }

    //网络断开回调
    private void onNetUnConnected() {
        // Only records the state; onNext reads it to block advancing while offline.
        currentError = ErrorInfo.UnConnectInternet;
    }

    //网络重连回调
    private void onReNetConnected(boolean isReconnect) {
        // On reconnection, credentials for the vid in PLAY_PARAM_VID are fetched again directly,
        // not through requestVidSts. A successful result passes through onStsSuccess, which sets
        // the play source again.
        if(isReconnect){
            VidStsUtil.getAllPlayParams(this,PlayParameter.PLAY_PARAM_VID,new MyStsListener(this));
        }
    }

    //播放地址过期回调
    private void onUrlTimeExpired(String vid ,String quality) {
        //获取sts信息
        AliyunVidSts vidSts = VidStsUtil.getVidSts(vid);
        // When no cached credentials exist for this vid, PlayParameter is left unchanged.
        if(vidSts == null){
            return;
        }
        // Stores the cached credentials so that the next source the player receives is built from
        // them.
        PlayParameter.PLAY_PARAM_VID = vidSts.getVid();
        PlayParameter.PLAY_PARAM_AK_SECRE = vidSts.getAkSceret();
        PlayParameter.PLAY_PARAM_AK_ID = vidSts.getAcId();
        PlayParameter.PLAY_PARAM_SCU_TOKEN = vidSts.getSecurityToken();
    }

    //切换清晰度成功回调
    private void onChangeQualitySuccess(String finalQuality) {

    }

    //切换清晰度失败回调
    void onChangeQualityFail(int code,String msg) {
    }

    /**
     * Builds credentials for a vid from the VidStsUtil cache, with the vid, quality and title
     * passed in written over the cached values. It returns null when nothing is cached.
     */
    private static class MyRefreshStsCallback implements AliyunRefreshStsCallback {
        @Override
        public AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encript) {
            VcPlayerLog.d("refreshSts ","refreshSts , vid = "+vid);
            AliyunVidSts aliyunVidSts = VidStsUtil.getVidSts(vid);
            if(aliyunVidSts == null){
                return null;
            }else{
                aliyunVidSts.setVid(vid);
                aliyunVidSts.setQuality(quality);
                aliyunVidSts.setTitle(title);
                return aliyunVidSts;
            }
        }
    }

    //播放器播放停止回调
    private void onStopped() {
    }


    private void onFirstFrameStart(){

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is recomputed before the player resumes, so the player comes back at the size
        // that matches the current orientation.
        updatePlayerViewMode();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAliyunVodPlayerView != null) {
            // Playback pauses whenever the activity leaves the foreground; the player's own
            // onResume handles the return.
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
        // Rotation is handled in place here rather than by recreating the activity, so the player
        // keeps its state when the orientation changes.
        updatePlayerViewMode();
    }

    /**
     * The cast assumes the player view's parent is a LinearLayout. In portrait the height follows
     * a 16:9 ratio of the screen width: 1080px wide gives 1080 × 9 / 16 = 607.5, stored as 607.
     */
    private void updatePlayerViewMode() {
        if (mAliyunVodPlayerView != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                params.height = (int) (ScreenUtils.getWidth(this) * 9.0f / 16);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //显示
                mAliyunVodPlayerView.setSystemUiVisibility(View.VISIBLE);
                titleBarUpdate.setVisibility(View.VISIBLE);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                titleBarUpdate.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                // Listed devices still get a full-size player in landscape, but the window stays
                // non-fullscreen and the system bars stay visible.
                if(!isStrangePhone()){
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mAliyunVodPlayerView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                // The player fills the whole window in landscape, and the title bar is hidden
                // above.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mAliyunVodPlayerView != null) {
            // The field is nulled after release so that the null checks in the other lifecycle
            // methods skip the released player.
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes, such as returning from a dialog or from another app, re-run the layout
        // and system UI flag setup.
        super.onWindowFocusChanged(hasFocus);
        /**
         * 设置全屏
         */
        updatePlayerViewMode();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lesson index, the type and the matching bean are saved together, so a restore reads
        // back the same list that position indexes.
        outState.putInt("position",position);
        outState.putInt("type",type);
        if(type==0){
            // The saved title is the course bean's title, not the current lesson's title.
            outState.putString("title",calligraphyybBean.getTitle());
            outState.putSerializable("currentbean",calligraphyybBean);
        }else {
            outState.putString("title",calligraphymbBean.getTitle());
            outState.putSerializable("currentbean",calligraphymbBean);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        position=savedInstanceState.getInt("position");
        title=savedInstanceState.getString("title");
        type=savedInstanceState.getInt("type");
        if(type==0){
            calligraphyybBean= (CalligraphyClassInfo.CalligraphyybBean) savedInstanceState.getSerializable("currentbean");
        }else {
            calligraphymbBean= (CalligraphyClassInfo.CalligraphymbBean) savedInstanceState.getSerializable("currentbean");
        }
    }



    /**
     * Binds one yb lesson per row: a 1-based numbered title, a cover image, and a label that shows
     * "正在播放" only on the list's checked row.
     */
    private class ClassicalPoetryWritingAdapter_yb extends CommonAdapterZH<CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX> {
        private List<CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX> dataList;

        public ClassicalPoetryWritingAdapter_yb(Context _context, List<CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX> data, final int item_id) {
            super(_context, data, item_id);
            this.dataList = data;
        }

        public List<CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX> getDataList() {
            return dataList;
        }

        @Override
        public void  convert(ViewHolder viewHolder, CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX item, int position) {
            ((TextView) viewHolder.getView(R.id.tv_calligraphy_class)).setText((position + 1) + "." + item.getLessiontitle());
            //视频封面
            Glide.with(mContext).load(Constant.IMAGE_KLXZ_URL + item.getImgurl()).placeholder(R.mipmap.default_400_300).error(R.mipmap.default_400_300).into((ImageView) viewHolder.getView(R.id.iv_calligraphy));
            ((TextView) viewHolder.getView(R.id.tv_calligraphy_class_state)).setText(CalligraphyClass_listView.getCheckedItemPosition()==position ?"正在播放":"播放");
        }

    }

    /**
     * Same row binding as the yb adapter, but for the mb lesson list used when type is 1.
     */
    private class ClassicalPoetryWritingAdapter_mb extends CommonAdapterZH<CalligraphyClassInfo.CalligraphymbBean.JieinfoBean> {
        private List<CalligraphyClassInfo.CalligraphymbBean.JieinfoBean> dataList;

        public ClassicalPoetryWritingAdapter_mb(Context _context, List<CalligraphyClassInfo.CalligraphymbBean.JieinfoBean> data, final int item_id) {
            super(_context, data, item_id);
            this.dataList = data;
        }

        public List<CalligraphyClassInfo.CalligraphymbBean.JieinfoBean> getDataList() {
            return dataList;
        }

        @Override
        public void convert(ViewHolder viewHolder, CalligraphyClassInfo.CalligraphymbBean.JieinfoBean item, int position) {
            ((TextView) viewHolder.getView(R.id.tv_calligraphy_class)).setText((position + 1) + "." + item.getLessiontitle());
            //视频封面
            Glide.with(mContext).load(Constant.IMAGE_KLXZ_URL + item.getImgurl()).placeholder(R.mipmap.default_400_300).error(R.mipmap.default_400_300).into((ImageView) viewHolder.getView(R.id.iv_calligraphy));
            ((TextView) viewHolder.getView(R.id.tv_calligraphy_class_state)).setText(CalligraphyClass_listView.getCheckedItemPosition()==position ?"正在播放":"播放");

        }

    }


}
