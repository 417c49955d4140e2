/*
 * Shows one character passed in the intent extra "zi": onCreate binds the views, sets up the audio
 * player and posts the character to the server. The reply's JSON "info" is parsed into swjzMode,
 * and setupView then fills the pinyin, the explanation and six images and stores the audio URL.
 * Until that reply arrives, swjzMode and url_mp3 are null, so image taps and the read button do
 * nothing. Tapping an image opens it fullscreen in a dialog, and the read button starts or stops
 * one shared MediaPlayer whose callbacks reset the play state.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.SwjzMode;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.utils.ImageLoaderUtils;
import com.sydaria.guoguo_new.widget.EaseTitleBarUpdate;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTextActivty extends BaseFragmentActivity implements View.OnClickListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener{


    private EaseTitleBarUpdate titleBarUpdate;
    private TextView pinyin;
    private ImageView bigpic;
    private TextView explain;
    private TextView zi1;
    private ImageView zhuanshu;
    private ImageView lishu;
    private ImageView kaishu;
    private ImageView xingshu;
    private ImageView caoshu;
    private ImageView read_iv;
    private String zi;
    private SwjzMode swjzMode;

    private MediaPlayer mPlayer;
    /**
     * True from prepareAsync until onPrepared, onError or a stop tap; while true, play() does
     * nothing.
     */
    private boolean isPreparing;
    /**
     * Null until setupView runs after a successful reply.
     */
    private String url_mp3;
    private int readStatus = 1;//1没在播   0在播放

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_text_activty);
        initView();
        initData();
    }


    private void initView(){
        titleBarUpdate = (EaseTitleBarUpdate) findViewById(R.id.listen_write_title_bar);
        pinyin = (TextView) findViewById(R.id.pinyin);
        zi1 = (TextView) findViewById(R.id.zi);
        explain = (TextView) findViewById(R.id.explain);
        bigpic = (ImageView) findViewById(R.id.bigpic);
        zhuanshu  = (ImageView) findViewById(R.id.zhuanshu);
        lishu = (ImageView) findViewById(R.id.lishu);
        kaishu = (ImageView) findViewById(R.id.kaishu);
        xingshu = (ImageView) findViewById(R.id.xingshu);
        caoshu = (ImageView) findViewById(R.id.caoshu);

        read_iv = (ImageView)findViewById(R.id.read);

        read_iv.setOnClickListener(this);
        bigpic.setOnClickListener(this);
        zhuanshu.setOnClickListener(this);
        lishu.setOnClickListener(this);
        kaishu.setOnClickListener(this);
        xingshu.setOnClickListener(this);
        caoshu.setOnClickListener(this);
    }

    /**
     * 点击字的图片显示大图
     * @param picType 图片当前的类型 1大图 2篆书 3隶书 4楷书 5行书 6草书
     */
    private void showImage(int picType){
        // swjzMode stays null until the server reply is parsed, so taps before then open nothing.
        if(swjzMode==null){
            return;
        }

        // A new fullscreen dialog is built for each tap, holding a single ImageView that fills it.
        final Dialog dialog = new Dialog(ImageTextActivty.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imgView1 = new ImageView(ImageTextActivty.this);
        imgView1.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // picType comes from onClick: for example, tapping lishu passes 3 and loads getLipicurl. A
        // value outside 1 to 6 shows an empty dialog.
        if(picType==1){
            ImageLoader.getInstance().displayImage(Constant.IMAGE_KLXZ_URL+swjzMode.getBigpicurl(), imgView1, ImageLoaderUtils.getImageListOptions());
        }else if(picType==2){
            ImageLoader.getInstance().displayImage(Constant.IMAGE_KLXZ_URL+swjzMode.getZhuanpicurl(), imgView1, ImageLoaderUtils.getImageListOptions());
        }else if(picType==3){
            ImageLoader.getInstance().displayImage(Constant.IMAGE_KLXZ_URL+swjzMode.getLipicurl(), imgView1, ImageLoaderUtils.getImageListOptions());
        }else if(picType==4){
            ImageLoader.getInstance().displayImage(Constant.IMAGE_KLXZ_URL+swjzMode.getKaipicurl(), imgView1, ImageLoaderUtils.getImageListOptions());
        }else if(picType==5){
            ImageLoader.getInstance().displayImage(Constant.IMAGE_KLXZ_URL+swjzMode.getXingpicurl(), imgView1, ImageLoaderUtils.getImageListOptions());
        }else if(picType==6){
            ImageLoader.getInstance().displayImage(Constant.IMAGE_KLXZ_URL+swjzMode.getCaopicurl(), imgView1, ImageLoaderUtils.getImageListOptions());
        }


        dialog.setContentView(imgView1);
        dialog.show();
    }

    private void initData(){
        //初始化播放器
        initPlayer();
        titleBarUpdate.setTitleText("说文解字");
        titleBarUpdate.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The caller must put a "zi" extra; without it, get("zi") returns null and toString()
        // throws.
        String ziText = getIntent().getExtras().get("zi").toString();
        zi1.setText(ziText);
        getZiInfo(ziText);
    }

    private void getZiInfo(final String zi){
        RequestParams params = new RequestParams();
        params.addBodyParameter("zi",zi);
        params.addBodyParameter("newest","0");
        String url = getString(R.string.baseUrl)+getString(R.string.url_klxz_swjz);
        // The callback runs later, so setupView and swjzMode are only ready after onSuccess.
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    if (json!= null) {
                        // JSONObject.get throws JSONException if "code" or "msg" is missing, and
                        // that exception is caught below.
                        String code = (String) json.get("code");
                        String msg = (String) json.get("msg");
                        // Only code "200" is treated as success. Any other code shows the server's
                        // msg instead.
                        if (code.equals("200")) {
                            String info = json.get("info").toString();
                            // Gson maps the "info" text onto SwjzMode; setupView reads this field,
                            // so it must be assigned first.
                            swjzMode = new Gson().fromJson(info,SwjzMode.class);
                            setupView();
                        } else {
                            ToastUtils.showMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after both the success and the JSON-error paths, as well as in
                // onFailure.
                stopProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String message) {
                error.printStackTrace();
                ToastUtils.showMessage(message);
                stopProgressDialog();
            }
        });
    }

    private void setupView(){
        pinyin.setText(swjzMode.getPinyin());
        // Four leading spaces indent the first line of the explanation.
        explain.setText("    "+swjzMode.getExplain());
        ImageLoader.getInstance().displayImage(Constant.IMAGE_KLXZ_URL+swjzMode.getBigpicurl(), bigpic, ImageLoaderUtils.getImageListOptions());
        ImageLoader.getInstance().displayImage(Constant.IMAGE_KLXZ_URL+swjzMode.getZhuanpicurl(), zhuanshu, ImageLoaderUtils.getImageListOptions());
        ImageLoader.getInstance().displayImage(Constant.IMAGE_KLXZ_URL+swjzMode.getLipicurl(), lishu, ImageLoaderUtils.getImageListOptions());
        ImageLoader.getInstance().displayImage(Constant.IMAGE_KLXZ_URL+swjzMode.getKaipicurl(), kaishu, ImageLoaderUtils.getImageListOptions());
        ImageLoader.getInstance().displayImage(Constant.IMAGE_KLXZ_URL+swjzMode.getXingpicurl(), xingshu, ImageLoaderUtils.getImageListOptions());
        ImageLoader.getInstance().displayImage(Constant.IMAGE_KLXZ_URL+swjzMode.getCaopicurl(), caoshu, ImageLoaderUtils.getImageListOptions());

        // Setting url_mp3 here is what makes play() able to load audio.
        url_mp3 = Constant.VIDEO_KLXZ_URL+swjzMode.getListen();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bigpic://大图
                showImage(1);
                break;
            case R.id.zhuanshu:
                showImage(2);
                break;
            case R.id.lishu:
                showImage(3);
                break;
            case R.id.kaishu:
                showImage(4);
                break;
            case R.id.xingshu:
                showImage(5);
                break;
            case R.id.caoshu://草书
                showImage(6);
                break;

            case R.id.read://阅读
                // readStatus 1 starts playback and 0 stops it, so each tap flips the state.
                if(readStatus==1) {
                    play();
                    readStatus=0;
                }else if(readStatus==0){
                    readStatus=1;
                    // Clearing the flag lets the next play() go ahead even if preparation had not
                    // finished.
                    isPreparing = false;
                    mPlayer.stop();
                }
                break;
        }
    }

    /**
     * 初始化播放器
     */
    private void initPlayer(){
        // The player is only created when null, but the three listeners are attached each time.
        if(mPlayer==null)
            mPlayer = new MediaPlayer();
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPreparing = false;
        // Playback starts only once the asynchronous preparation begun in play() has finished.
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mPlayer.stop();
        // The reset returns the player to the idle state, and readStatus 1 makes the next tap call
        // play() again.
        mPlayer.reset();
        readStatus = 1;
    }
    //报错暂不处理
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        isPreparing = false;
        // Returning false tells MediaPlayer the error was not handled, so it also calls
        // onCompletion, which resets readStatus to 1.
        return false;
    }

    private void play(){
        if (isPreparing || url_mp3 == null){
            return;
        }
        // setDataSource is only valid on an idle player, so any earlier stopped or completed state
        // is cleared first.
        mPlayer.reset();
        try {
            mPlayer.setDataSource(url_mp3);
            mPlayer.prepareAsync();
            // If setDataSource throws, this line is skipped and isPreparing stays false.
            isPreparing = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Release frees the native player; mPlayer must not be used after this.
        mPlayer.stop();
        mPlayer.release();
        super.onDestroy();
    }


}
