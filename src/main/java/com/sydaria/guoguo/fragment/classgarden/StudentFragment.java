/*
 * Hosts five student pages (style, honor list, writing garden, extracurricular activities and
 * recommended articles) in a ViewPager tied to a PagerSlidingTabStrip. initView loads the stored
 * user and, only when the network is up, the stored class model list, taking the first class's
 * name as the title. The ACTION_SELECT_CLASS local broadcast writes the chosen classId to
 * preferences under "classId", the key RecomArticleFragment reads in initView, and records the
 * class name. The receiver is registered in onActivityCreated and removed in onDestroyView.
 */
package com.sydaria.guoguo.fragment.classgarden;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.model.ClassModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.classgarden.ClassListActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.NetworkUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生Fragment
 *
 */
public class StudentFragment extends BaseFragment {
	public static final int RESULT_STUDENT = 3005;
	
	@ViewInject(R.id.class_garden_student_tabs)
	private PagerSlidingTabStrip tabStrip; 
    @ViewInject(R.id.class_garden_student_pager)
    private ViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * The child page fields are filled lazily by PagerAdapter.getItem, which returns the cached
     * instance for a page once it exists.
     */
    public StudentStyleFragment studentStyleFragment;
    private StudentHonorListFragment studentHonorFragment;
    private ProjectGardenFragment projectGardenFragment;
    private ExtraActivitiesFragment extraActivitiesFragment;
    private RecomArticleFragment recomArticleFragment;
    private DisplayMetrics dm;
    private User user = new User();
    private HttpUtils http = new HttpUtils();
    private String userId;
    private boolean isClassFlag = false;
    private Intent intent = new Intent();
    /**
     * Replaced by the stored "ClassModels" list only when the network check in initView passes.
     * Otherwise it stays the empty list it starts as, and getClassLists does nothing.
     */
    ArrayList<ClassModel> classModels = new ArrayList<ClassModel>();		//当前学生的班级Id及年级Id的集合
    private String title;
	private String classId;			//班级Id
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_class_garden_student, container,false);
		ViewUtils.inject(this, view);
		return view;
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		// The user object is read from preferences and its id is kept in userId.
		user = (User) PreferencesUtils.getObject(getActivity(), "user");
		userId = user.getUserId();
		
		// Both the available and the connected checks must pass. If either fails, a toast is shown
		// and the class list is not loaded.
		if(NetworkUtils.isAvailable(getActivity()) && NetworkUtils.isConnected(getActivity())) {
			// The stored object is cast without a check, hence the unchecked-warning suppression
			// on initView.
			classModels = (ArrayList<ClassModel>) PreferencesUtils.getObject(getActivity(), "ClassModels");
			getClassLists();
		}else {
			ToastUtils.showMessage(R.string.network_isnot_available);
		}
	}
	
	@Override
	protected void setUpView() {
		adapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps pages within two of the current one alive. FragmentStatePagerAdapter may destroy
        // pages farther away and keep their saved state.
        viewPager.setOffscreenPageLimit(2);
        dm = getResources().getDisplayMetrics();
        tabStrip.setShouldExpand(true);
        tabStrip.setTextColorResource(R.color.class_font_black_deep_color);
        tabStrip.setDividerColorResource(R.color.white);
        tabStrip.setIndicatorColorResource(R.color.light_orange);
        tabStrip.setSelectedTextColorResource(R.color.orange_font_color);
        // 16sp is converted to pixels with the screen's scaled density, so a scaledDensity of 2.0
        // gives 32px.
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 0 sets no background resource on the tabs.
        tabStrip.setTabBackground(0);
        tabStrip.setViewPager(viewPager);
	}
	
	private class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The array length fixes the page count, and its order must match the cases in getItem.
         */
        private final  String[] titles = {
        		"学生风采",
        		"学生荣誉榜",
        		"习作园地",
        		"课外活动",
        		"推荐文章"
        };
        private List<String> list;
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 4 returns the RecomArticleFragment that lists recommended articles for the
            // selected class.
            switch (position) {
            case 0:
            	if(studentStyleFragment == null) {
            		studentStyleFragment = new StudentStyleFragment();
            	}
                return studentStyleFragment;
            case 1:
            	if(studentHonorFragment == null) {
            		studentHonorFragment = new StudentHonorListFragment();
            	}
            	return studentHonorFragment;
            case 2:
            	if(projectGardenFragment == null) {
            		projectGardenFragment = new ProjectGardenFragment();
            	}
            	return projectGardenFragment;
            case 3:
            	if(extraActivitiesFragment == null) {
            		extraActivitiesFragment = new ExtraActivitiesFragment();
            	}
            	return extraActivitiesFragment;
            case 4:
            	if(recomArticleFragment == null) {
            		recomArticleFragment = new RecomArticleFragment();
            	}
            	return recomArticleFragment;
            }
			// Not reached in practice, because getCount returns 5 and the cases cover positions 0
			// to 4.
			return null;
        }
        
    }


	/**
	 * A null or empty list does nothing. When isClassFlag is true, the whole list is sent to
	 * ClassListActivity. isClassFlag starts false, so the first class's name becomes the title.
	 */
	private void getClassLists() {
		if(classModels != null && classModels.size() > 0) {
			if(isClassFlag) {
				intent.setClass(getActivity(), ClassListActivity.class);
				intent.putExtra("classModels", classModels);
				startActivity(intent);
			}else {
				title = classModels.get(0).getName();
			}
		}
		
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_SELECT_CLASS);
        localBroadcastManager.registerReceiver(classReceiver, intentFilter);
	}
	
	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(classReceiver);
		super.onDestroyView();
	}
	
	BroadcastReceiver classReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Storing classId in preferences lets pages created later read the new class in their
			// initView. This receiver triggers no reload itself, because RecomArticleFragment
			// reloads from its own receiver.
			title = intent.getStringExtra("className");
			classId = intent.getStringExtra("classId");
			PreferencesUtils.putString(context, "classId", classId);
		}
	};
	
}
