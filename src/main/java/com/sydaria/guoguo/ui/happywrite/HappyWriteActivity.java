/*
 * Hosts four handwriting-practice pages in a pager driven by a radio group, with a sliding
 * indicator under the tabs. onCreate reads grade, level, version, pay state and the first tab
 * title from the Intent. It then calls initView to bind the views and setupView, which registers a
 * local pay-state receiver, builds the fragments and wires both directions. A radio tap moves the
 * pager and swaps the tab icons; a page selection checks the matching radio, retitles the bar and
 * asks pages 1 to 3 to load data. The receiver is unregistered in onDestroy.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.HappyWriteFramentAdapter;
import com.sydaria.guoguo.fragment.happywrite.CalligraphyClassFragment;
import com.sydaria.guoguo.fragment.happywrite.ClassicalPoetryWritingFragment;
import com.sydaria.guoguo.fragment.happywrite.SynchronizedClassFragment;
import com.sydaria.guoguo.fragment.happywrite.WritePostureFragment;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.view.NoSlideViewPager;
import com.sydaria.guoguo_new.widget.EaseTitleBarUpdate;

import java.util.ArrayList;
import java.util.List;

public class HappyWriteActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Titles are indexed by page position; entry 0 is overwritten in onCreate by the "whichbook"
     * extra, which also becomes the first radio button's text.
     */
    private String[] titles = {"同步课堂", "写字姿势", "综合练习","写字小能手"};//每个页面标题
    private RadioGroup radioGroup;

    private TextView mTextView;
    private RadioButton radioButton1, radioButton2, radioButton3, radioButton4;

    // Fragment
    private List<Fragment> fragmentList;
    private NoSlideViewPager mViewPager;// 页卡内容
    private EaseTitleBarUpdate titleBar;
    private String grade;
    private String level;
    /**
     * Starts as the Intent value and becomes "0" when the pay-state broadcast arrives; it is
     * passed on to fragments, not acted on here.
     */
    private String paystate;
    private String version;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_happy_write);
        titles[0] = getIntent().getStringExtra("whichbook") ;
        grade = getIntent().getStringExtra("grade") ;
        level = getIntent().getStringExtra("level") ;
        version = getIntent().getStringExtra("version");
        paystate = getIntent().getStringExtra("paystate");
        initView();
        setupView();
    }


    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
        radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
        radioButton3 = (RadioButton) findViewById(R.id.radioButton3);
        radioButton4 = (RadioButton) findViewById(R.id.radioButton4);
        titleBar = (EaseTitleBarUpdate) findViewById(R.id.titlebar);
        // The title text and the back-button handler are set only on API 21 and above; on older
        // versions these calls are skipped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            titleBar.setTitleText(titles[0]);
            titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();

                }
            });
        }


        mViewPager = (NoSlideViewPager) findViewById(R.id.hw_viewPager);
        mViewPager.setScanScroll(false);
        mTextView = (TextView) findViewById(R.id.textView);


    }


    private void setupView() {
        // Registered here and unregistered in onDestroy; the two calls must stay paired so the
        // local broadcast manager drops this receiver when the activity is destroyed.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_UPDATE_ORDER_PAY_STATE);
        broadcastManager.registerReceiver(payStateReceiver2, intentFilter);
        radioButton1.setText(titles[0]);
        fragmentList = new ArrayList<>();
        fragmentList.add(new SynchronizedClassFragment());
        fragmentList.add(new WritePostureFragment());
        fragmentList.add(new CalligraphyClassFragment());
        fragmentList.add(new ClassicalPoetryWritingFragment());

        mViewPager.setAdapter(new HappyWriteFramentAdapter(getSupportFragmentManager(), fragmentList));
        // A limit of size - 1, which is 3, keeps every page within range of whichever page is
        // shown. None of the four is torn down while another is visible, so the initData and
        // updataPaystate calls reach live pages.
        mViewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        mViewPager.setCurrentItem(0);
        ((SynchronizedClassFragment) fragmentList.get(0)).setGetAllZiInfoParams(grade, level, version, paystate);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator one tab width per page. With a 270 px indicator, position 1
                // and offset 0.5 give 405, and scrollTo(-405) on the parent shifts its content 405
                // px to the right.
                int mMaxDistance = (int) (mTextView.getWidth() * (position + positionOffset));
                View layout = (View) mTextView.getParent();
                layout.scrollTo(-mMaxDistance, mTextView.getScrollY());
            }

            @Override
            public void onPageSelected(int position) {
                // Checking an already checked button fires no change event. When it does fire, the
                // radio listener finds getCurrentItem already equal to this position, so the two
                // listeners do not loop.
                if (position == 0) {
                    radioButton1.setChecked(true);
                    titleBar.setTitleText(titles[0]);
                } else if (position == 1) {
                    radioButton2.setChecked(true);
                    titleBar.setTitleText(titles[1]);
                    ((WritePostureFragment)fragmentList.get(1)).initData();
                } else if (position == 2) {
                    radioButton3.setChecked(true);
                    titleBar.setTitleText(titles[2]);
                    ((CalligraphyClassFragment)fragmentList.get(2)).initData(grade , level );
                } else if (position == 3) {
                    radioButton4.setChecked(true);
                    titleBar.setTitleText(titles[3]);
                    ((ClassicalPoetryWritingFragment)fragmentList.get(3)).initData(grade , level );
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The current page is compared first, so a check caused by onPageSelected does not
                // move the pager again; setCurrentItem with false jumps without animation.
                int item = mViewPager.getCurrentItem();
                switch (checkedId) {
                    case R.id.radioButton1: // 同步课堂
                        if (item != 0) {
                            mViewPager.setCurrentItem(0, false);
                            // change takes one drawable per button in button order; only the
                            // chosen tab gets its selected variant.
                            change(R.drawable.class_icon_selected, R.drawable.write_icon,R.drawable.lianxi,R.drawable.write_good);
                        }
                        break;
                    case R.id.radioButton2: // 写字姿势
                        if (item != 1) {
                            mViewPager.setCurrentItem(1, false);
                            change(R.drawable.class_icon, R.drawable.write_icon_selected,R.drawable.lianxi,R.drawable.write_good);
                        }
                        break;
                    case R.id.radioButton3: // 综合练习
                        if (item != 2) {
                            mViewPager.setCurrentItem(2, false);
                            change(R.drawable.class_icon, R.drawable.write_icon,R.drawable.lianxi_selected,R.drawable.write_good);
                        }
                        break;
                    case R.id.radioButton4: // 写字小能手
                        if (item != 3) {
                            mViewPager.setCurrentItem(3, false);
                            change(R.drawable.class_icon, R.drawable.write_icon,R.drawable.lianxi,R.drawable.write_good_selected);
                        }
                        break;
                    default:
                        break;
                }
            }
        });


        // Splits the screen width evenly among the tabs, for example 1080 / 4 = 270 px;
        // requestLayout applies the new width.
        mTextView.getLayoutParams().width = GGApplication.SCREEN_WIDTH / (fragmentList.size());

        mTextView.requestLayout();

    }
    /**
     * setCompoundDrawables draws each drawable at its own bounds, so every icon is first given 40
     * dp square bounds. id to id4 go to radioButton1 to radioButton4, each in the top slot.
     */
    private void change(int id,int id2 ,int id3,int id4){
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, dip2px(40), dip2px(40));
        radioButton1.setCompoundDrawables(null, drawable, null, null);
        Drawable drawable2 = getResources().getDrawable(id2);
        drawable2.setBounds(0, 0, dip2px(40), dip2px(40));
        radioButton2.setCompoundDrawables(null, drawable2, null, null);
        Drawable drawable3 = getResources().getDrawable(id3);
        drawable3.setBounds(0, 0, dip2px(40), dip2px(40));
        radioButton3.setCompoundDrawables(null, drawable3, null, null);
        Drawable drawable4 = getResources().getDrawable(id4);
        drawable4.setBounds(0, 0, dip2px(40), dip2px(40));
        radioButton4.setCompoundDrawables(null, drawable4, null, null);

    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left layout id is handled; any other view id is ignored.
        switch (v.getId()) {

            case R.id.include_widget_title_bar_left_layout:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy; broadcastManager is always set because onCreate
        // always calls setupView.
        broadcastManager.unregisterReceiver(payStateReceiver2);
        super.onDestroy();
    }

    /**
     * Converts dp to pixels using the display density and adds 0.5 so the cast rounds to nearest
     * for positive values. For example, 15 dp at density 1.5 is 22.5, which becomes 23.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Any ACTION_UPDATE_ORDER_PAY_STATE broadcast sets the pay state to "0" without reading the
     * intent, then pushes it to the fragments at indexes 0 and 3. The receiver is created with the
     * instance, so it exists before setupView registers it.
     */
    public BroadcastReceiver payStateReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("HappyWriteActivity11", "onReceive:为同步课堂广播 刷新");
            paystate = "0";
            ((SynchronizedClassFragment)fragmentList.get(0)).updataPaystate(paystate);
            ((ClassicalPoetryWritingFragment)fragmentList.get(3)).updataPaystate(paystate);
        }
    };
}
