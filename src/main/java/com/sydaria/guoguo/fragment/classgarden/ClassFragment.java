/*
 * Class garden screen with three tabs (class style, teacher style, class honor), each backed by a
 * child fragment in one container. When the network is reachable, initView loads the stored user
 * and class list, adds all three children with only the first shown, and highlights the first tab.
 * Offline, initView only shows a toast and leaves fragments and textviews null. onClassTabClicked
 * swaps the visible child and the tab colours, and tracks the shown tab in currentTabIndex. A
 * local broadcast receiver, registered in onActivityCreated and unregistered in onDestroyView,
 * records the class chosen elsewhere and saves its id to preferences.
 */
package com.sydaria.guoguo.fragment.classgarden;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.model.ClassModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.classgarden.ClassListActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.NetworkUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 班级园地
 * 
 */
public class ClassFragment extends BaseFragment {
	private static String TAG = "ClassFragment";
	private User user;
	private HttpUtils http = new HttpUtils();
	/**
	 * Read only in getClassLists. When it is true and classes exist, that method opens
	 * ClassListActivity instead of taking the first class name.
	 */
	private boolean isClassFlag = false;
	public static final int RESULT_ClASS = 3006;
	/**
	 * 需要使用的参数
	 */
	private Intent intent;
	private Bundle bundle;
	private String title;
	private String classId;
	private String userId;
	@ViewInject(R.id.class_garden_class_classstyle_layout)
	private RelativeLayout classstyleLayout;
	@ViewInject(R.id.class_garden_class_tearchstyle_layout)
	private RelativeLayout tearchstyleLayout;
	@ViewInject(R.id.class_garden_class_classhonor_layout)
	private RelativeLayout classhonorLayout;
	/**
	 * Tab labels in the same order as fragments: index 0 is class style, 1 is teacher style, 2 is
	 * class honor.
	 */
	private TextView[] textviews;

	public ClassStyleFragment classStyleFragment;
	private TearcherStyleFragment tearcherStyleFragment;
	private ClassHonorFragment classHonorFragment;
	/**
	 * Indexed by tab index. It stays null until initView's network branch runs.
	 */
	private Fragment[] fragments;
	/**
	 * The tab chosen by the current click. It is compared against currentTabIndex, which starts at
	 * 0 to match the initial show of classStyleFragment.
	 */
	private int index;
	private int currentTabIndex;
	/**
	 * initView replaces this with the list stored under "ClassModels". getClassLists checks that
	 * value for null before using it.
	 */
	ArrayList<ClassModel> classModels;

	/**
	 * Gives user, intent, bundle and classModels non-null defaults before initView replaces user
	 * and classModels.
	 */
	public ClassFragment() {
		user = new User();
		intent = new Intent();
		bundle = new Bundle();
		classModels = new ArrayList<ClassModel>();// 班级列表
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_class_garden_class, container,
				false);
		// xUtils fills the @ViewInject fields and binds the @OnClick method against this view.
		// Without this call, onClassTabClicked would receive no clicks.
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onActivityCreated, so the receiver stops getting
		// ACTION_SELECT_CLASS once the view is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				classReceiver);
		super.onDestroyView();
	}

	@Override
	protected void initView() {
		// Both checks must pass. Otherwise no child fragments or tab labels are set up, and
		// onClassTabClicked later returns early.
		if (NetworkUtils.isAvailable(getActivity())
				&& NetworkUtils.isConnected(getActivity())) {
			user = (User) PreferencesUtils.getObject(getActivity(), "user");
			userId = user.getUserId();
			classModels = (ArrayList<ClassModel>) PreferencesUtils.getObject(
					getActivity(), "ClassModels");
			// Runs before the child fragments are built, so title is taken from the first class,
			// or ClassListActivity is opened, before any tab appears.
			getClassLists();
			classStyleFragment = new ClassStyleFragment();
			tearcherStyleFragment = new TearcherStyleFragment();
			classHonorFragment = new ClassHonorFragment();
			fragments = new Fragment[] { classStyleFragment,
					tearcherStyleFragment, classHonorFragment };

			textviews = new TextView[3];
			// Uses getView(), so initView must run after onCreateView has returned the inflated
			// view.
			textviews[0] = (TextView) getView().findViewById(
					R.id.class_garden_class_classstyle_tv);
			textviews[1] = (TextView) getView().findViewById(
					R.id.class_garden_class_tearchstyle_tv);
			textviews[2] = (TextView) getView().findViewById(
					R.id.class_garden_class_classhonor_tv);

			// Highlights the first tab to match the child that the transaction below shows.
			textviews[0].setSelected(true);
			textviews[0].setTextColor(Color.parseColor("#FF7F00"));

			// All three children are added in one commit, with two hidden. Later tab switches only
			// hide and show them, and onClassTabClicked re-adds one only if isAdded reports it
			// missing.
			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.class_garden_class_fragment_container,
							classStyleFragment)
					.add(R.id.class_garden_class_fragment_container,
							tearcherStyleFragment)
					.add(R.id.class_garden_class_fragment_container,
							classHonorFragment).hide(tearcherStyleFragment)
					.hide(classHonorFragment).show(classStyleFragment).commit();
		} else {
			ToastUtils.showMessage(R.string.network_isnot_available);
		}
	}

	@Override
	protected void setUpView() {

	}

	@OnClick({ R.id.class_garden_class_classstyle_layout,
			R.id.class_garden_class_tearchstyle_layout,
			R.id.class_garden_class_classhonor_layout })
	public void onClassTabClicked(View v) {
		// Handles the offline branch of initView, or a click before initView has run.
		if (fragments == null || textviews == null) {
			return;
		}
		// An id outside the three cases leaves index at its previous value.
		switch (v.getId()) {
		case R.id.class_garden_class_classstyle_layout:
			index = 0;
			break;
		case R.id.class_garden_class_tearchstyle_layout:
			index = 1;
			break;
		case R.id.class_garden_class_classhonor_layout:
			index = 2;
			break;
		}
		// 如果切换其他的fragment
		if (currentTabIndex != index) {
			// Example: with currentTabIndex 0, a tap on the teacher layout sets index to 1.
			// fragments[0] is hidden, and fragments[1] is already added, so it is only shown. Then
			// label 0 turns #323232, label 1 turns #FF7F00, and currentTabIndex becomes 1.
			FragmentTransaction ft = getChildFragmentManager()
					.beginTransaction();
			ft.hide(fragments[currentTabIndex]);

			if (!fragments[index].isAdded()) {
				ft.add(R.id.class_garden_class_fragment_container,
						fragments[index]);
			}
			ft.show(fragments[index]);
			ft.commit();
		}
		// These label updates run even when the same tab is tapped. In that case both calls hit
		// one label, and the later ones leave it selected and orange.
		textviews[currentTabIndex].setSelected(false);
		textviews[index].setSelected(true);
		textviews[currentTabIndex].setTextColor(Color.parseColor("#323232"));
		textviews[index].setTextColor(Color.parseColor("#FF7F00"));
		currentTabIndex = index;
	}

	/**
	 * 有班级时：isClassFlag为真则跳转到班级列表，否则取第一个班级的名称
	 */
	private void getClassLists() {
		// When nothing is stored or the list is empty, the method does nothing and title keeps its
		// previous value.
		if (classModels != null) {
			if (classModels.size() > 0) {
				if (isClassFlag) {
					intent.setClass(getActivity(), ClassListActivity.class);
					// The whole class list is passed as the "classModels" extra.
					intent.putExtra("classModels", classModels);
					startActivity(intent);
				} else {
					title = classModels.get(0).getName();
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.ACTION_SELECT_CLASS);
		localBroadcastManager.registerReceiver(classReceiver, intentFilter);
	}

	/**
	 * Created together with the fragment, so the receiver exists before onActivityCreated
	 * registers it and onDestroyView unregisters it.
	 */
	BroadcastReceiver classReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// title and classId come from the broadcast's "className" and "classId" extras.
			title = intent.getStringExtra("className");
			classId = intent.getStringExtra("classId");

			// The id is saved under "classId" so it outlasts this fragment, while the class name
			// is only shown in a toast.
			PreferencesUtils.putString(getActivity(), "classId", classId);
			ToastUtils.showMessage(title);
		}
	};
}
