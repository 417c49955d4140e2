/*
 * Plays, in order, a list of dictation audio items passed in the "wordMp3List" extra, with play,
 * pause, previous and next buttons. mPlayingPosition is the index of the current item, and
 * mCurrentPosition is a saved offset in ms. play() loads a new source only when that offset is 0
 * and otherwise resumes the paused player. onPrepared starts playback, the 200 ms progress loop
 * and the disc and needle animations. onCompletion moves to the next item, or after the last one
 * sets isLastSongFinish so that the next play restarts from the first. Before any playback, a
 * background thread reads the first item's length for the total-time label.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Lifecycle;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.PlayerSeekBar;
import com.sydaria.guoguo_new.widget.EaseTitleBarUpdate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenWriteActivity extends BaseFragmentActivity implements MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,AudioManager.OnAudioFocusChangeListener,View.OnClickListener {

    private EaseTitleBarUpdate titleBarUpdate;

    private MediaPlayer mPlayer;

    /**
     * Play and pause sit in the same place, and the code keeps only one of the pair visible.
     */
    private ImageView play, pause, prev, next;

    private TextView totalTime, curTime;
    private TextView songPosition;

    private ImageView ivRound;
    private PlayerSeekBar mProgress;

    private ImageView mNeedle;
    private ObjectAnimator mNeedleAnim;
    private ObjectAnimator mRotateAnim;

    /**
     * True between prepareAsync and onPrepared; pause() ignores taps during that time.
     */
    private boolean isPreparing;

    /**
     * Offset in ms saved by pause(). A value of 0 makes play() load a fresh source, and any other
     * value makes it resume.
     */
    private int mCurrentPosition;

    /**
     * Each map must hold a "url" entry, which is appended to a server base URL.
     */
    private List<Map<String, Object>> mMusic_list = new ArrayList<Map<String, Object>>();

    private String title;
    private String pictureUrl;
    private String duringOfSong;

    int mPlayingPosition = 0;

    /**
     * Set when the last item completes, so that the next play() starts again from item 0.
     */
    private boolean isLastSongFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_write);

            // addMusicList must come first, because setupView reads mMusic_list for the counter
            // and the duration thread. initAnimat must follow initView, because it animates
            // mNeedle and ivRound.
            addMusicList();
            initView();
            setupView();
            initPlayer();
            //设置环形旋转动画和指针旋转动画
            initAnimat();

    }

    private void initView(){
        play = (ImageView)findViewById(R.id.playing_play);
        pause = (ImageView)findViewById(R.id.playing_pause);
        prev = (ImageView)findViewById(R.id.playing_pre);
        next = (ImageView)findViewById(R.id.playing_next);
        ivRound = (ImageView)findViewById(R.id.iv);
        totalTime = (TextView)findViewById(R.id.music_duration);
        curTime = (TextView)findViewById(R.id.music_duration_played);
        songPosition = (TextView)findViewById(R.id.songPosition);
        mProgress = (PlayerSeekBar)findViewById(R.id.play_seek);
        mNeedle = (ImageView)findViewById(R.id.needle);
    }
    private void setupView(){
        play.setOnClickListener(this);
        prev.setOnClickListener(this);
        pause.setOnClickListener(this);
        next.setOnClickListener(this);

        setSongPositionText();
        mProgress.setIndeterminate(false);
        mProgress.setProgress(1);
        // The bar runs in thousandths of the track: for example, 30 s into a 120 s track gives
        // 1000*30000/120000 = 250.
        mProgress.setMax(1000);

        setSeekBarListener();

        // The duration is read from the network off the main thread and shown once known.
        new Thread() {
            @Override
            public void run() {
                try {
                    // mPlayingPosition is still 0 here, so the label shows the length of the first
                    // item.
                    if((Constant.IMAGE_KLXZ_URL+mMusic_list.get(mPlayingPosition).get("url").toString()).equals("0")){
                        return;
                    }else{
                        // Encoding all but the URL's own characters keeps its structure while escaping
                        // everything else. For example, "x/y z.mp3" becomes "x/y%20z.mp3".
                        String turl = Uri.encode(Constant.IMAGE_KLXZ_URL+mMusic_list.get(mPlayingPosition).get("url").toString(), ":/?&=%");

                        duringOfSong = getRingDuring(turl);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("---","----抛出异常："+e.getMessage());
                    // After an exception, the length is read again using the unencoded URL.
                    duringOfSong = getRingDuring(Constant.IMAGE_KLXZ_URL+mMusic_list.get(mPlayingPosition).get("url").toString());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getRingDuring returns null on any failure, which getTransformRingDuring
                        // shows as 00:00.
                        totalTime.setText(getTransformRingDuring(duringOfSong));
                    }
                });
            }
        }.start();
    }

    private void setSongPositionText() {
        // The counter is 1-based: index 0 of 5 items shows "1/5".
        songPosition.setText((mPlayingPosition + 1) + "/" + mMusic_list.size());
    }

    /**
     * 添加音乐: 3个参数，1标题，2图片链接，3mp3链接
     */
    private void addMusicList(){
        title = getIntent().getStringExtra("title");
        pictureUrl = getIntent().getStringExtra("pictureUrl");
        // The extra must be present, since addAll throws on a null list.
        ArrayList arrayList = (ArrayList<Map<String, Object>>)getIntent().getExtras().get("wordMp3List");

        mMusic_list.clear();
        mMusic_list.addAll(arrayList);
    }
    private void initPlayer() {
        if(mPlayer==null)
            mPlayer = new MediaPlayer();
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtils.showMessage("报错了--");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPreparing = false;
        mp.start();
        // play() prepares only when mCurrentPosition is 0, so on this path playback starts from
        // the beginning.
        mp.seekTo(mCurrentPosition);
        startAnimator();

        duringOfSong = mPlayer.getDuration()+"";
        // Integer division truncates before the rounding: 125400 ms gives 125 s, shown as "02:05".
        // This replaces the label set by the background thread.
        int progress = Math.round(mPlayer.getDuration()/1000);
        String playtime = String.format("%02d:%02d", progress / 60,
                progress % 60) ;
        totalTime.setText(playtime);
        //开始进度条刷新
        startTimer();
        // Prepared after the screen was left: paused at once, as onPause does for a playing track.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            pause();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //判断是否结束
        if(mPlayer!=null&&mPlayingPosition==mMusic_list.size()-1) { //最后一首
            endTimer();
            pause.setVisibility(View.GONE);
            play.setVisibility(View.VISIBLE);
            mPlayer.stop();
            stopAnimator();
            //  置为true
            isLastSongFinish = true;
            ToastUtils.showMessage("听写完毕！");
        }else {
            ToastUtils.showMessage("播放完毕，下一首！");
            //下一首
            mp.reset();
            next();
        }
    }

    private void play(int position) {
        // Resetting both positions to 0 sends the restart through the fresh-source branch below
        // for item 0.
        if(isLastSongFinish) {
            //如果听写完了，再次点击播放，从头开始播放
            isLastSongFinish = false;
            Toast.makeText(ListenWriteActivity.this,"重新听写",Toast.LENGTH_SHORT).show();
            mCurrentPosition = 0;
            mPlayingPosition = 0;
            position = 0;
        }
        if (play.getVisibility() == View.VISIBLE) {
            pause.setVisibility(View.VISIBLE);
            play.setVisibility(View.GONE);
        }

        // A zero offset means a new item (after next, prev or a restart) or a first play. A
        // nonzero offset means resuming after pause().
        if (mPlayer != null && mMusic_list.size()>0 && mCurrentPosition==0) {
            mPlayer.reset();
            try {
                if((Constant.VIDEO_KLXZ_URL+mMusic_list.get(position).get("url").toString()).equals("0")){
                    return;
                }
                String turl = Uri.encode(Constant.VIDEO_KLXZ_URL+mMusic_list.get(position).get("url").toString(), ":/?&=%");

                mPlayer.setDataSource(turl);
                mPlayer.prepareAsync();
                // The flag is set after prepareAsync, so a failed setDataSource leaves it false.
                isPreparing = true;
                // The counter only changes once the new source has been accepted.
                setSongPositionText();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showMessage("播放失败，请检查是否有网络权限");
            }
        }else {
            // The resume path restarts the animations and the progress loop, because pause()
            // stopped the animations and the loop ends itself once playback stops.
            mPlayer.start();
            startAnimator();
            startTimer();
        }
    }

    private void pause() {
        // While preparing, pause does nothing, and onPrepared will still start playback.
        if (isPreparing){
            return;
        }
        stopAnimator();
        pause.setVisibility(View.GONE);
        play.setVisibility(View.VISIBLE);
        if (mPlayer != null && mPlayer.isPlaying()) {
            // The offset is saved only if audio is actually playing, and it is what routes the
            // next play() to resume.
            mCurrentPosition = mPlayer.getCurrentPosition();
            mPlayer.pause();
        }

    }

    private void endTimer() {

        // Cancels any pending progress tick.
        mProgress.removeCallbacks(mUpdateProgress);
    }

    private void startTimer() {
        // The first tick comes 200 ms later, and each tick schedules the next one.
        mProgress.postDelayed(mUpdateProgress, 200);
    }

    private Runnable mUpdateProgress = new Runnable() {

        @Override
        public void run() {

            if (mProgress == null || mPlayer == null)
                return;
            long position = mPlayer.getCurrentPosition();
            long duration = mPlayer.getDuration();
            // A positive duration guards the division below.
            if (duration > 0 && duration < 627080716L) {
                // 计算进度（进度条刻度1000*当前音乐播放位置 / 当前音乐时长）
                long pos = 1000L * position / duration;

                mProgress.setProgress((int) pos);
            }
            int progress = Math.round(mPlayer.getCurrentPosition()/1000);
            String playtime = String.format("%02d:%02d", progress / 60,
                    progress % 60) ;
            curTime.setText(playtime);
            // The loop keeps itself alive only while playing, so pause or completion ends it
            // without needing endTimer.
            if (mPlayer.isPlaying()) {
                mProgress.postDelayed(mUpdateProgress, 200);
            }else {
                mProgress.removeCallbacks(mUpdateProgress);
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playing_play:
                play(mPlayingPosition);
                break;
            case R.id.playing_pause:
                pause();
                break;
            case R.id.playing_pre:
                prev();
                break;
            case R.id.playing_next:
                next();
                break;

            default:
                break;
        }
    }

    private void prev() {

        // On the first item a message is shown and nothing changes.
        if(mPlayingPosition-1<0){
            ToastUtils.showMessage("已经是第一首了");
            return;
        }

        // The old progress loop is cancelled, and the zero offset forces play() to load the new
        // item instead of resuming.
        endTimer();
        mCurrentPosition = 0;
        mPlayingPosition--;
        play(mPlayingPosition);
    }

    private void next() {
        // On the last item a message is shown and nothing changes.
        if(mPlayingPosition+1>=mMusic_list.size()){
            ToastUtils.showMessage("已经是最后一首了");
            return;
        }
        endTimer();
        mCurrentPosition = 0;
        mPlayingPosition++;
        play(mPlayingPosition);
    }

    //操作播放进度

    private void setSeekBarListener() {

        if (mProgress != null) {


            mProgress
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {
                        }
                    });

        }

    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds: for example, 125400 gives m=2
     * and s=5, so "02:05".
     */
    public static String makeTimeString(long milliSecs) {
        StringBuffer sb = new StringBuffer();
        //获取分钟数份
        long m = milliSecs / (60 * 1000);
        sb.append(m < 10 ? "0" + m : m).append(":");
        //获取秒数
        long s = milliSecs % (60 * 1000) / 1000;
        sb.append(s < 10 ? "0" + s : s);
        return sb.toString();
    }

    private void initAnimat(){
        // The needle swings from -25 to 0 degrees over 200 ms when playback starts.
        mNeedleAnim = ObjectAnimator.ofFloat(mNeedle, "rotation", -25f, 0f).setDuration(200);
        mNeedleAnim.setRepeatMode(ValueAnimator.REVERSE);
        mNeedleAnim.setInterpolator(new LinearInterpolator());

        //设置环形旋转动画
        mRotateAnim = ObjectAnimator.ofFloat(ivRound, "rotation", 0f,360f).setDuration(25 * 1000);

        mRotateAnim.setInterpolator(new LinearInterpolator());
        mRotateAnim.setRepeatMode(ValueAnimator.RESTART);
        mRotateAnim.setRepeatCount(ValueAnimator.INFINITE);
    }

    private void startAnimator(){
        // The isRunning checks keep a resume from restarting an animation that is already running.
        if (!mNeedleAnim.isRunning())
            mNeedleAnim.start();
        if (!mRotateAnim.isRunning())
            mRotateAnim.start();
    }

    private void stopAnimator(){
        if(mNeedleAnim!=null) {
            // Reversing and then ending lands the needle at its -25 degree starting angle.
            mNeedleAnim.reverse();
            mNeedleAnim.end();
        }

        //视图旋转停止
        if(mRotateAnim!=null && mRotateAnim.isRunning()) {
            mRotateAnim.cancel();
            float animatedValue = (float) mRotateAnim.getAnimatedValue();

            // The next turn starts from the angle where the disc stopped: for example, stopping at
            // 90 gives a next run from 90 to 450.
            mRotateAnim.setFloatValues(animatedValue,animatedValue + 360.0f);
        }

    }

    //释放动画
    private void destroyAnim(){
        // Both animators are nulled after ending; stopAnimator checks for null, but startAnimator
        // does not.
        if(mRotateAnim!=null) {
            mRotateAnim.end();
            mRotateAnim = null;
        }
        if(mNeedleAnim!=null) {
            mNeedleAnim.end();
            mNeedleAnim = null;
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses playback and saves the offset; onPrepared covers a track that
        // was still preparing at that time.
        pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPlayer!=null) {
            // The progress loop is stopped before release, so no tick reads a released player.
            endTimer();
            if(mPlayer.isPlaying()){
                mPlayer.stop();
            }
            mPlayer.release();
        }
        destroyAnim();
    }

    /**
     *将毫秒数转成 00:00格式
     * @return
     */
    public String getTransformRingDuring(String duration){
        if (duration == null) {
            return "00:00";
        }
        // The string must hold whole milliseconds: "125400" gives "02:05", while a non-numeric
        // value throws NumberFormatException.
        int secondStr = Integer.parseInt(duration);
        int progress = Math.round(secondStr/1000);
        String playtime = String.format("%02d:%02d", progress / 60,
                progress % 60) ;
        return playtime;
    }


    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * 根据url获取音乐长度
     * @param path
     * @return
     */
    public static String getRingDuring(String path) {
        // Reads the length in ms from the remote file's metadata, sending a browser User-Agent
        // header. Any exception is swallowed and null is returned. The retriever is released in
        // every case.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String duration = null;
        try {
            if (path != null) {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                mmr.setDataSource(path, headers);
            }

            // The duration is returned as a string of milliseconds, the format that
            // getTransformRingDuring parses.
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
        } finally {
            try { mmr.release(); } catch (Exception ex) { }
        }
        return duration;
    }
}
