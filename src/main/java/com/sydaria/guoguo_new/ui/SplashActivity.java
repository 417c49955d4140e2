/*
 * Shows a splash image in a ViewFlipper with a countdown, then opens MainActivity. Tapping the
 * countdown view opens it at once. A Handler drives the whole sequence. MSG_NEXT shows the image
 * and starts the count. MSG_COUNT lowers the count once a second. MSG_OPEN jumps, unless a jump
 * has already happened. onDestroy removes pending messages, so nothing fires after the activity is
 * gone.
 */
package com.sydaria.guoguo_new.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;

public class SplashActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ViewFlipper viewFlipper;
    private ImageView bg;
    private TextView textView;
    private View timeView;
    /**
     * The first MSG_COUNT arrives at once and lowers this to 4. The label then shows 4, 3, 2, 1
     * and 0 one second apart. MSG_OPEN is sent about four seconds after start.
     */
    private int count = 5;
    /**
     * Set by jump so that a MSG_OPEN already queued before a tap does not start MainActivity a
     * second time.
     */
    private boolean isJump = false;

    private final int MSG_NEXT=0,MSG_OPEN=1,MSG_COUNT=2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();

    }

    @Override
    protected void onDestroy() {
        // Clearing every pending message stops a late MSG_COUNT or MSG_OPEN from touching views or
        // starting MainActivity after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void init() {
        timeView = findViewById(R.id.timeview);
        timeView.setOnClickListener(this);
        textView = (TextView) findViewById(R.id.timecount);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        viewFlipper.addView(getImageView(R.mipmap.page_home2));
        Animation rInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        Animation rOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        viewFlipper.setInAnimation(rInAnim);
        viewFlipper.setOutAnimation(rOutAnim);

        // A zero delay still posts through the message queue, so the first image is shown after
        // onCreate returns rather than inside it.
        handler.sendEmptyMessageDelayed(MSG_NEXT,0);
    }

    /**
     * Builds a full-size, center-cropped ImageView and has Glide load a remote image into it.
     * R.mipmap.welcome shows while loading and when loading fails.
     */
    private ImageView getImageView(int resid) {
        ImageView ivIn = new ImageView(this);
        ivIn.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        ivIn.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(this)
                .load(Constant.IMAGE_KLXZ_URL+"/attachment/app/yindaopic/1.jpg")
                .placeholder(R.mipmap.welcome)
                .error(R.mipmap.welcome)
                .into(ivIn);
        return ivIn;
    }

    @Override
    public void onClick(View v) {
        jump();
    }

    private void jump(){
        isJump=true;
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Called straight after startActivity, so it sets the transition for this switch, using
        // the same slide animations as the flipper.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case MSG_NEXT:
                    viewFlipper.showNext();
                    handler.sendEmptyMessage(MSG_COUNT);
                    break;
                case MSG_COUNT:
                    count--;
                    // The int is turned into text first. setText(int) would treat the number as a
                    // string resource id.
                    textView.setText(""+count);
                    timeView.setVisibility(View.VISIBLE);
                    // At 0 the jump is queued at once. Otherwise the next tick is posted one
                    // second later.
                    if(count==0){
                        handler.sendEmptyMessage(MSG_OPEN);
                    }else{
                        handler.sendEmptyMessageDelayed(MSG_COUNT,1000);
                    }
                    break;
                case MSG_OPEN:
                    if(!isJump){
                        viewFlipper.stopFlipping();
                        jump();
                    }
                    break;
            }
        }
    };
}
