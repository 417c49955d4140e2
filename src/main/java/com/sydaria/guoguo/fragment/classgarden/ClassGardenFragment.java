/*
 * Shows the class garden screen for the logged-in user. It loads the user's classes, takes the
 * first one or one chosen elsewhere, lists that class's notices and wires tiles that open the
 * per-class sections. initView reads the stored user and calls getClassLists. That call's success
 * handler either sets classId and the title and then calls getClassNoticeList, or, when the
 * title's right button started it, opens ClassListActivity with the id/name list. A local
 * broadcast of Constant.ACTION_SELECT_CLASS brings a chosen class back, updating classId and
 * reloading notices; classId and mList are the state shared by the tiles, the notice request and
 * item clicks.
 */
package com.sydaria.guoguo.fragment.classgarden;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassNoticeListAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.classgarden.ClassHonorActivity;
import com.sydaria.guoguo.ui.classgarden.ClassListActivity;
import com.sydaria.guoguo.ui.classgarden.ClassNoticeListActivity;
import com.sydaria.guoguo.ui.classgarden.ClassStyleActivity;
import com.sydaria.guoguo.ui.classgarden.ExtraActivitiesActivity;
import com.sydaria.guoguo.ui.classgarden.ProjectGardenActivity;
import com.sydaria.guoguo.ui.classgarden.RecomArticleActivity;
import com.sydaria.guoguo.ui.classgarden.StudentHonorActivity;
import com.sydaria.guoguo.ui.classgarden.StudentStyleActivity;
import com.sydaria.guoguo.ui.classgarden.TeacherStyleActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyListView;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级园地
 */
public class ClassGardenFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout backLayout;
	private LinearLayout switchLayout;
	private TextView titleTv = null;
	private RelativeLayout noticeLayout;
	private TextView datetimeTv, noticeTv, noticeMoreTv;

	private MyListView listView;
	private ClassNoticeListAdapter classNoticeListAdapter;
	/**
	 * Backing list handed to the adapter at creation; it is only changed in place with clear and
	 * addAll, so assigning a new list to this field would detach it from what the list view shows.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	private RelativeLayout classstyleLayout;
	private RelativeLayout teacherstyleLayout;
	private RelativeLayout classhonorLayout;
	private RelativeLayout studentstyleLayout;
	private RelativeLayout studenthonorLayout;
	private RelativeLayout projectGardenLayout;
	private RelativeLayout extraActiviesLayout;
	private RelativeLayout recomAticleLayout;

	private String title;
	/**
	 * Id of the notice returned by getClassNotice; nothing else in this class writes it.
	 */
	private String classNoticeFlag;
	/**
	 * Currently selected class, null until getClassLists succeeds or a selection broadcast
	 * arrives; it is sent as-is in the notice request and in every tile's Intent.
	 */
	private String classId;
	/**
	 * Selects what getClassLists does with the fetched list: false picks the first class, true
	 * opens the chooser screen.
	 */
	private boolean isSwitchClass = false;
	/**
	 * One Intent reused by the tile handlers and onItemClick; each handler sets its target class
	 * and extras before starting it.
	 */
	private Intent intent = new Intent();
	/**
	 * Read from preferences in initView; when it is null getClassLists returns without any
	 * request.
	 */
	private User user = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_class_garden, container, false);

		return view;
	}

	@Override
	protected void initView() {

		// Requires that onCreateView has already returned, since every lookup below goes through
		// getView().
		user = (User) PreferencesUtils.getObject(getActivity(), "user");

		backLayout = (LinearLayout) getView().findViewById(R.id.include_common_title_left_layout);
		switchLayout = (LinearLayout) getView().findViewById(R.id.include_common_title_right_layout);
		titleTv = (TextView) getView().findViewById(R.id.include_common_title_tv);
		titleTv.setText("班级园地");
		noticeLayout = (RelativeLayout) getView().findViewById(R.id.class_garden_class_notice_layout);
		noticeMoreTv = (TextView) getView().findViewById(R.id.class_garden_class_notice_more);

		listView = (MyListView) getView().findViewById(R.id.class_garden_listview);
		// The adapter keeps this same mList, so later clear/addAll calls plus notifyDataSetChanged
		// are what refresh the rows.
		classNoticeListAdapter = new ClassNoticeListAdapter(getActivity(), mList);
		listView.setAdapter(classNoticeListAdapter);
		listView.setOnItemClickListener(this);

		noticeTv = (TextView) getView().findViewById(R.id.class_garden_class_notice);

		classstyleLayout = (RelativeLayout) getView().findViewById(
				R.id.item_class_garden_classstyle_layout);
		teacherstyleLayout = (RelativeLayout) getView().findViewById(
				R.id.item_class_garden_teacherstyle_layout);
		classhonorLayout = (RelativeLayout) getView().findViewById(
				R.id.item_class_garden_classhonor_layout);
		studentstyleLayout = (RelativeLayout) getView().findViewById(
				R.id.item_class_garden_studentstyle_layout);
		studenthonorLayout = (RelativeLayout) getView().findViewById(
				R.id.item_class_garden_studenthonor_layout);
		projectGardenLayout = (RelativeLayout) getView().findViewById(
				R.id.item_class_garden_projectgarden_layout);
		extraActiviesLayout = (RelativeLayout) getView().findViewById(
				R.id.item_class_garden_extraactivities_layout);
		recomAticleLayout = (RelativeLayout) getView().findViewById(
				R.id.item_class_garden_recomarticle_layout);

		// Reset so the initial load takes the pick-first-class branch even if a switch click set
		// the flag before the view was rebuilt.
		isSwitchClass = false;
		getClassLists();
	}

	@Override
	protected void setUpView() {

		backLayout.setOnClickListener(this);
		switchLayout.setOnClickListener(this);
		noticeMoreTv.setOnClickListener(this);

		classstyleLayout.setOnClickListener(this);
		teacherstyleLayout.setOnClickListener(this);
		classhonorLayout.setOnClickListener(this);
		studentstyleLayout.setOnClickListener(this);
		studenthonorLayout.setOnClickListener(this);
		projectGardenLayout.setOnClickListener(this);
		extraActiviesLayout.setOnClickListener(this);
		recomAticleLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Every tile case passes the current classId under the key "classId"; the back button
		// starts MainActivity instead of finishing, and the switch button refetches the class list
		// in chooser mode.
		switch (v.getId()) {

		case R.id.include_common_title_left_layout:
			startActivity(new Intent(getActivity(), MainActivity.class));
			break;
			
		case R.id.include_common_title_right_layout:
			isSwitchClass = true;
			getClassLists();
			break;

		case R.id.class_garden_class_notice_more:

			intent.putExtra("classId", classId);
			intent.putExtra("title", "班级公告");

			intent.setClass(getActivity(), ClassNoticeListActivity.class);
			startActivity(intent);
			break;

		case R.id.item_class_garden_classstyle_layout:
			intent.setClass(getActivity(), ClassStyleActivity.class);
			intent.putExtra("classId", classId);
			startActivity(intent);
			break;

		case R.id.item_class_garden_teacherstyle_layout:
			intent.setClass(getActivity(), TeacherStyleActivity.class);
			intent.putExtra("classId", classId);
			startActivity(intent);
			break;

		case R.id.item_class_garden_classhonor_layout:
			intent.setClass(getActivity(), ClassHonorActivity.class);
			intent.putExtra("classId", classId);
			startActivity(intent);
			break;

		case R.id.item_class_garden_studentstyle_layout:

			intent.setClass(getActivity(), StudentStyleActivity.class);
			intent.putExtra("classId", classId);
			startActivity(intent);
			break;

		case R.id.item_class_garden_studenthonor_layout:
			intent.setClass(getActivity(), StudentHonorActivity.class);
			intent.putExtra("classId", classId);
			startActivity(intent);
			break;

		case R.id.item_class_garden_projectgarden_layout:

			intent.setClass(getActivity(), ProjectGardenActivity.class);
			intent.putExtra("classId", classId);
			startActivity(intent);
			break;

		case R.id.item_class_garden_extraactivities_layout:
			intent.setClass(getActivity(), ExtraActivitiesActivity.class);
			intent.putExtra("classId", classId);
			startActivity(intent);
			break;

		case R.id.item_class_garden_recomarticle_layout:
			intent.setClass(getActivity(), RecomArticleActivity.class);
			intent.putExtra("classId", classId);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 获取班级公告
	 */
	private void getClassNotice() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("classId", classId);

		String url = getString(R.string.baseUrl) + getString(R.string.url_classgarden_class);
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						Map<String, Object> map = JSONUtil.getMapForJson(response.result);

						// A missing key gives null, and String.valueOf turns it into the text
						// "null", so the "0000" test fails instead of throwing.
						String code = String.valueOf(map.get("code"));
						String msg = String.valueOf(map.get("msg"));

						// Only "0000" counts as success; then the notice id goes to
						// classNoticeFlag and the text and time are read only when present,
						// otherwise the server's msg is toasted.
						if (code.equals("0000")) {

							classNoticeFlag = String.valueOf(map.get("id"));
							String classnotice = null, classdetetime = null;
							if (map.get("noticeclass") != null) {
								classnotice = String.valueOf(map.get("noticeclass"));
							}
							if (map.get("noticetime") != null) {
								classdetetime = String.valueOf(map.get("noticetime"));
							}
							

						} else {
							ToastUtils.showMessage(msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String errorMsg) {

						error.getExceptionCode();
					}
				});
	}

	/**
	 * 班级公告列表
	 */
	private void getClassNoticeList() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("classId", classId);

		String url = getString(R.string.baseUrl)
				+ getString(R.string.url_noticeofclasslist);
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						Map<String, Object> map = JSONUtil.getMapForJson(response.result);
						String code = String.valueOf(map.get("code"));
						String msg = String.valueOf(map.get("msg"));
						// The nested result is turned back into a string and parsed again by
						// JSONUtil.getlistForJson; a missing key arrives there as the text "null".
						String result = String.valueOf(map.get("result"));

						List<Map<String, Object>> classNoticeList = new ArrayList<Map<String, Object>>();

						if (code.equals("0000")) {

							classNoticeList = JSONUtil.getlistForJson(result);

							// An empty successful list clears the previous notices and shows the
							// placeholder.
							if (classNoticeList != null && classNoticeList.size() > 0) {

								// Clearing before addAll makes a second load replace rather than
								// append: with 3 old notices and 2 new ones the list shows 2.
								if (mList != null && mList.size() > 0) {
									mList.clear();
								}

								mList.addAll(classNoticeList);
								classNoticeListAdapter.notifyDataSetChanged();

								// The placeholder and the list are shown alternately, never both.
								noticeLayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);

							} else {

								listView.setVisibility(View.GONE);
								mList.clear();
								classNoticeListAdapter.notifyDataSetChanged();

								noticeTv.setText("暂无公告");
								noticeLayout.setVisibility(View.VISIBLE);
							}

						} else {

							// A non-success code gets the same placeholder as an empty list.
							listView.setVisibility(View.GONE);
							mList.clear();

							noticeTv.setText("暂无公告");
							noticeLayout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						listView.setVisibility(View.GONE);
						mList.clear();
						classNoticeListAdapter.notifyDataSetChanged();
						// An exception code of 0 gets the network-unavailable message; any other
						// code gets the no-data message.
						if (error.getExceptionCode() == 0) {
							ToastUtils.showMessage(R.string.network_unavailable);
						} else {
							ToastUtils.showMessage(R.string.network_nodata);
						}
					}
				});
	}

	/**
	 * 获取班级列表
	 */
	private void getClassLists() {

		// The dialog starts before the user check, so every exit must stop it: the early return,
		// the end of onSuccess and onFailure each call stopProgressDialog.
		startProgressDialog();

		if (user == null) {
			stopProgressDialog();
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", user.getUserId());

		String url = getString(R.string.baseUrl) + getString(R.string.url_my_class_list);
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						Map<String, Object> map = JSONUtil.getMapForJson(response.result);
						String code = String.valueOf(map.get("code"));
						String msg = String.valueOf(map.get("msg"));

						String result = String.valueOf(map.get("result"));
						List<Map<String, Object>> classList = new ArrayList<Map<String, Object>>();
						ArrayList<Map<String, Object>> classLists = new ArrayList<Map<String, Object>>();

						// This local Intent shadows the field, so the chooser launch carries only
						// classLists and no extras left from tile clicks.
						Intent intent = new Intent();

						if (code.equals("0000")) {

							classList = JSONUtil.getlistForJson(result);

							if (classList != null && classList.size() > 0) {

								// Copies only id and name of each non-null entry, as strings, into
								// an ArrayList of HashMaps, which can go into the Intent as a
								// Serializable extra.
								for (int i = 0; i < classList.size(); i++) {

									Map<String, Object> itemMap = new HashMap<String, Object>();
									Map<String, Object> classItem = classList.get(i);

									if (classItem != null) {

										String id = String.valueOf(classItem.get("id"));
										String name = String.valueOf(classItem.get("name"));

										itemMap.put("id", id);
										itemMap.put("name", name);
										classLists.add(itemMap);
									}
								}

								// In chooser mode classId stays as it is here; it changes only
								// when classReceiver gets a selection.
								if (isSwitchClass) {
									intent.setClass(getActivity(), ClassListActivity.class);
									intent.putExtra("classLists", classLists);
									startActivity(intent);

								} else {

									// 默认获取第一条数据的班级信息
									Map<String, Object> firstClass = classList.get(0);
									// For a result of [{id:12,name:A},{id:15,name:B}], classId
									// becomes "12" and the title becomes "A".
									classId = String.valueOf(firstClass.get("id"));
									String className = String.valueOf(firstClass.get("name"));

									if (className != null) {
										titleTv.setText(className);
										// Notices are requested only after classId is set, because
										// that request posts classId.
										getClassNoticeList();
									}
								}

							}

						} else {

							ToastUtils.showMessage(msg);
						}

						// Reached on both branches, including a success with an empty list where
						// nothing else on screen changes.
						stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						stopProgressDialog();
						if (error.getExceptionCode() == 0) {
							ToastUtils.showMessage(R.string.network_unavailable);
						} else {
							ToastUtils.showMessage(R.string.network_nodata);
						}
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registered here and unregistered in onDestroyView; the two must stay paired so the
		// receiver is neither registered twice nor left registered after the view is gone.
		LocalBroadcastManager manager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_SELECT_CLASS);
		manager.registerReceiver(classReceiver, filter);
	}

	/**
	 * Expects the extras className and classId; it updates the title, stores classId in
	 * preferences under "classId" and reloads the notices for that class.
	 */
	BroadcastReceiver classReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			title = intent.getStringExtra("className");
			titleTv.setText(title);
			classId = intent.getStringExtra("classId");
			PreferencesUtils.putString(getActivity(), "classId", classId);

			getClassNoticeList();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes mList directly; the guard skips the click when the list is empty, and
		// the detail screen gets the notice id as "cId" with reqCode "ClassNotice".
		if (mList != null && mList.size() > 0) {

			String cId = String.valueOf(mList.get(position).get("id"));

			intent.putExtra("reqCode", "ClassNotice");
			intent.putExtra("cId", cId);
			intent.putExtra("title", "班级公告");
			intent.setClass(getActivity(), CampusListDetailActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Unregistering before super keeps getActivity() attached for the LocalBroadcastManager
		// lookup.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(classReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// No extra cleanup; the receiver is already removed in onDestroyView.
		super.onDestroy();
	}
}
