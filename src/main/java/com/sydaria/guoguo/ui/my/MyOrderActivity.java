/*
 * Shows the user's orders in a sliding tab view that holds six list pages in two groups of three.
 * Each group shows the same three statuses. Pages 0 to 2 use OrderFragmentForKlxz and pages 3 to 5
 * use OrderFragmentForKlxzXiziben, with statuses "0", "1" and "2" within each group. The two
 * buttons order_rb1 and order_rb2 switch between the groups. A click jumps to page 0 or page 3,
 * and the page-change listener restyles the buttons so that the highlighted one follows whichever
 * group the current page is in. onCreate calls initView and then initData, and initData does
 * nothing.
 */
package com.sydaria.guoguo.ui.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.my.OrderFragmentForKlxz;
import com.sydaria.guoguo.fragment.my.OrderFragmentForKlxzXiziben;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.view.GuoSlidingTabView;
import com.sydaria.guoguo.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends GuoBaseFragmentActivity implements View.OnClickListener{
	private static final int pageSize = 5;
	private TextView tearchTv;
	private TextView titleView;	
	private TextView nationalTv;
	private ImageView imageView;
	private TextView foreignTv;
	private ImageView backBtn;
	private int bmpW;
    private int offset = 0;
    private int currIndex = 0;
    private int selectedColor;
    private int unSelectedColor;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	GuoSlidingTabView mAbSlidingTabView;
	private Button order_rb1;
	private Button order_rb2;
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_my_order);
	        initView();
	        initData();
	    }

	    @Override
	    protected void initView() {
	    	titleView = (TextView) this.findViewById(R.id.include_title_head_title);
			titleView.setText("我的订单");
			backBtn = (ImageView) this.findViewById(R.id.include_title_head_back);
			backBtn.setOnClickListener(this);
			mAbSlidingTabView = (GuoSlidingTabView) findViewById(R.id.mAbSlidingTabView);
			order_rb1 = (Button) findViewById(R.id.order_rb1);
			order_rb2 = (Button) findViewById(R.id.order_rb2);
			order_rb1.setOnClickListener(this);
			order_rb2.setOnClickListener(this);
			//初始化fragment视图
			List<Fragment> fragments = new ArrayList<Fragment>();
			// First group, pages 0 to 2. Each fragment is given its status before being handed to
			// the tab view, and the position in this list is the page index that onClick and
			// onPageSelected rely on.
			OrderFragmentForKlxz f1 = new OrderFragmentForKlxz();
			f1.setEoStatus("0");
			fragments.add(f1);
			OrderFragmentForKlxz f2 = new OrderFragmentForKlxz();
			f2.setEoStatus("1");
			fragments.add(f2);
			OrderFragmentForKlxz f3 = new OrderFragmentForKlxz();
			f3.setEoStatus("2");
			fragments.add(f3);
			
			// Second group, pages 3 to 5, with the same three statuses as the first group but a
			// different fragment class.
			OrderFragmentForKlxzXiziben f4 = new OrderFragmentForKlxzXiziben();
			f4.setEoStatus("0");
			fragments.add(f4);
			OrderFragmentForKlxzXiziben f5 = new OrderFragmentForKlxzXiziben();
			f5.setEoStatus("1");
			fragments.add(f5);
			OrderFragmentForKlxzXiziben f6 = new OrderFragmentForKlxzXiziben();
			f6.setEoStatus("2");
			fragments.add(f6);
			//初始化tab
			List<String> tabs = new ArrayList<String>();
			
			// Titles are added in the same order as the fragments, so each group repeats the same
			// three labels.
			tabs.add("全部");
			tabs.add("待付款");
			tabs.add("已完成");
			tabs.add("全部");
			tabs.add("待付款");
			tabs.add("已完成");
			// Pages and titles are attached here, before the listener is set.
			mAbSlidingTabView.addItemViews(tabs, fragments);
			mAbSlidingTabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Positions 3 to 5 belong to the second group, so order_rb2 gets the
					// highlighted look (shape_bg2, white text) and order_rb1 the plain one.
					// Swiping from page 2 to page 3, for example, moves the highlight from rb1 to
					// rb2.
					if (position > 2) {
						order_rb1.setBackgroundResource(R.drawable.shape_bg1);
						order_rb2.setBackgroundResource(R.drawable.shape_bg2);
						order_rb1.setTextColor(getResources().getColor(
								R.color.klxz_light_blue));
						order_rb2.setTextColor(getResources().getColor(
								R.color.white));
					} else {
						order_rb1.setBackgroundResource(R.drawable.shape_bg2);
						order_rb2.setBackgroundResource(R.drawable.shape_bg1);
						order_rb1.setTextColor(getResources()
								.getColor(R.color.white));
						order_rb2.setTextColor(getResources().getColor(
								R.color.klxz_light_blue));
					}
					
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			
	    }

	    @Override
	    protected void initData() {
	    	
	    }
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.include_title_head_back:
				this.onBackPressed();
				break;
			case R.id.order_rb1:
				// Applies the same styling that onPageSelected gives pages 0 to 2, then jumps to
				// the first page of the first group.
				order_rb1.setBackgroundResource(R.drawable.shape_bg2);
				order_rb2.setBackgroundResource(R.drawable.shape_bg1);
				order_rb1.setTextColor(getResources().getColor(R.color.white));
				order_rb2.setTextColor(getResources().getColor(
						R.color.klxz_light_blue));
				mAbSlidingTabView.setCurrentItem(0);
				break;
			case R.id.order_rb2:
				// Mirror of the order_rb1 case: highlights rb2 and jumps to page 3, the first page
				// of the second group.
				order_rb1.setBackgroundResource(R.drawable.shape_bg1);
				order_rb2.setBackgroundResource(R.drawable.shape_bg2);
				order_rb1.setTextColor(getResources().getColor(
						R.color.klxz_light_blue));
				order_rb2.setTextColor(getResources().getColor(R.color.white));
				mAbSlidingTabView.setCurrentItem(3);
				break;
			default:
				break;
			}
		}

}
