/*
 * Teacher-mode profile screen: it shows the teacher's points, avatar, name, three review-count
 * badges and the list of the teacher's classes, and supports pull-to-refresh. onCreateView runs
 * initView and then initData, which picks endpoint URLs by role code and fires the class-list,
 * count and points requests as asynchronous posts through mAbHttpUtil; their callbacks write into
 * the views. Local broadcasts registered in onActivityCreated trigger re-queries: count actions
 * re-run doGetCount, a class update reloads either the user info or the class list, and a photo
 * update sets the avatar and name directly. Swiping a class row offers an exit action, and tapping
 * a row opens class management unless its status is 2 or 3. The mode switch hides this fragment
 * and shows a ProfileFragment, with the visible one tracked in Constant.currFragment.
 */
package com.sydaria.guoguo.fragment.teachermy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jauker.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.TeacherClassAdapter;
import com.sydaria.guoguo.fragment.ProfileFragment;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.ui.TeacherMyInfoActivity;
import com.sydaria.guoguo.ui.teachermy.HelpCheckListActivity;
import com.sydaria.guoguo.ui.teachermy.ParentCheckListActivity;
import com.sydaria.guoguo.ui.teachermy.ScoreListActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherAddClassActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherCheckListActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherClassCreateActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherClassManageActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyListView;
import com.sydaria.guoguo_new.utils.ImageLoaderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师个人页，
 * 基本个人资料展示
 */
public class TeacherInfoFragment extends GuoBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * 编辑个人信息的请求码
	 */
	public static final int UPDATE_PHOTO = 250;
	/**
	 * 上下文
	 */
	private Activity mActivity;

	/**
	 * 总积分
	 */
	private TextView pointView;
	/**
	 * 积分
	 */
	private LinearLayout myScoreView;

	/**
	 * 模式切换
	 */
	private ImageView btnSwitch;

	/**
	 * 创建班级
	 */
	private Button btnClassCreate;
	/**
	 * 加入班级
	 */
	private Button btnClassAdd;

	/**
	 * 家长审核消息认证计数
	 */
	private RadioButton r1;
	/**
	 * 教师审核消息认证计数
	 */
	private RadioButton r2;
	/**
	 * 帮助消息计数
	 */
	private RadioButton r3;

	/**
	 * 计数显示消息
	 */
	BadgeView badgeView1;
	/**
	 * Badge for r2, the teacher-review count; it is only attached to r2 when a "teacher" count
	 * response arrives in doGetCount.
	 */
	BadgeView badgeView2;
	/**
	 * Badge for r3, the help count; it is attached to r3 when a "help" count response arrives.
	 */
	BadgeView badgeView3;

	/**
	 * 图像
	 */
	private ImageView photoView;
	/**
	 * Name area; clicking it opens TeacherMyInfoActivity for a result with UPDATE_PHOTO.
	 */
	private RelativeLayout relativeLayout;
	/**
	 * 姓名
	 */
	private TextView nameView;

	/**
	 * 标题
	 */
	private TextView titleView;

	/**
	 * Class rows; rows whose view type is 2 or 3 get a swipe item that exits the class.
	 */
	private MyListView listView;
	/**
	 * 适配器
	 */
	private TeacherClassAdapter teacherClassAdapter;
	/**
	 * 班级列表
	 */
	private List<Map<String, Object>> teacherClassList;

	/**
	 * Shared by every click handler, each of which builds a fresh Intent here before starting an
	 * activity.
	 */
	Intent intent;

	private String url;
	/**
	 * 教师我的用户信息
	 */
	private String urlGetUser;
	/**
	 * 查询审核剩余多少数量
	 */
	private String urlCount;
	/**
	 * 查询用户积分
	 */
	private String urlPoint;
	/**
	 * 查询用户相关班级
	 */
	private String urlTeacherMode;
	/**
	 * 退出指定班级
	 */
	private String exitUrl;

	// 当前选择的列表内容
	private int checkedId;

	/**
	 * 切换按钮布局
	 */
	private View masterView;
	/**
	 * 有班级界面
	 */
	private View haveClassView;
	/**
	 * 未加班级界面
	 */
	private View noneClassView;
	/**
	 * 下拉外围容器
	 */
	private PullToRefreshScrollView pullToRefreshScrollView;

	/**
	 * Root of the inflated layout; initView finds every child view through it, so it must be
	 * assigned before initView runs.
	 */
	private View view;

	/**
	 * Parent-mode screen, created on the first mode switch and reused afterwards so later switches
	 * only show it.
	 */
	ProfileFragment fragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Holds the host activity; the rest of the class uses getActivity() instead.
		mActivity = activity;
	}

	/**
	 * 显示或者创建fragment
	 *
	 * @param transaction
	 * @param currFragment
	 */
	private void addOrShowFragment(FragmentTransaction transaction,
								   Fragment currFragment) {
		// When the target is already current, nothing is committed, so repeated taps on the switch
		// do nothing.
		if (Constant.currFragment == currFragment) {// 如果是需要显示的fragment,直接返回
			return;
		}
		if (!currFragment.isAdded()) { // 先判断是否被add过 : 隐藏当前的fragment,add下一个到Activity中

			// On the first show the target is added into R.id.main_tab_content;
			// commitAllowingStateLoss lets the commit go through even after the activity state has
			// been saved.
			transaction.hide(Constant.currFragment)
					.add(R.id.main_tab_content, currFragment)
					.commitAllowingStateLoss();
		} else { // 隐藏当前的fragment,显示下一个 ： hide() [partial view update] :
			// 隐藏fragment时不会调用fragment的onPause()和onResume()

			transaction.hide(Constant.currFragment).show(currFragment)
					.commitAllowingStateLoss();
		}
		// Recorded so the next switch knows which fragment to hide.
		Constant.currFragment = currFragment;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Points are fetched again on every resume, so returning from an activity shows the
		// current total.
		doGetPoint();

		// An empty or null photo leaves any existing tag alone. The tag is set and the photo
		// loaded only when it differs from IMAGE_URL2 plus the photo name.
		if (user.getPhoto() != null && !"".equals(user.getPhoto())) {
			if (photoView.getTag() == null
					|| !photoView.getTag().equals(Constant.IMAGE_URL2 + user.getPhoto())) {
				photoView.setTag(Constant.IMAGE_URL2 + user.getPhoto());
				ImageLoader.getInstance().displayImage(Constant.IMAGE_URL2 + user.getPhoto(), photoView,
						ImageLoaderUtils.getTeacherNewListOptions(), ImageLoaderUtils.getImageSize(getActivity(), photoView));
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Receivers are registered on the activity's LocalBroadcastManager; onDestroy unregisters
		// the same four from it.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());// 获取实例
		// 监听头像
		IntentFilter photoFilter = new IntentFilter();
		photoFilter.addAction(Constant.ACTION_UPDATE_PHOTO);
		localBroadcastManager.registerReceiver(photoReceiver, photoFilter);

		// 监听各种消息状态
		IntentFilter teacherFilter = new IntentFilter();
		// One receiver serves three actions; NumReceiver tells them apart by action and refreshes
		// only the matching badge.
		teacherFilter.addAction(Constant.ACTION_UPDATE_TEACHER_NUM);
		teacherFilter.addAction(Constant.ACTION_UPDATE_PARENT_NUM);
		teacherFilter.addAction(Constant.ACTION_UPDATE_HELP_NUM);
		localBroadcastManager.registerReceiver(NumReceiver, teacherFilter);

		// 监听班级
		IntentFilter classFilter = new IntentFilter();
		classFilter.addAction(Constant.ACTION_UPDATE_CLASS);
		localBroadcastManager.registerReceiver(updateClassReceiver, classFilter);

		// 退出中心控制销毁页面
		IntentFilter unRegistFilter = new IntentFilter();
		unRegistFilter.addAction(Constant.ACTION_MOVEALL_MYRECIVER);
		// On this action the receiver calls onDestroy, which unregisters all four receivers, this
		// one included.
		localBroadcastManager.registerReceiver(unRegistReceiver, unRegistFilter);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_teacher_info, container, false);
		// Marks this fragment as current so addOrShowFragment hides it when switching to parent
		// mode.
		Constant.currFragment = TeacherInfoFragment.this;
		// initView must come before initData, because the response callbacks write into views and
		// into teacherClassList, which initView creates.
		initView();

		initData();

		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A hidden fragment being shown again does not get onResume, so the avatar check is
		// repeated here.
		if (!hidden) {// 当前Fragment显示时

			if (user.getPhoto() != null && !"".equals(user.getPhoto())) {
				if (photoView.getTag() == null
						|| !photoView.getTag().equals(Constant.IMAGE_URL2 + user.getPhoto())) {
					photoView.setTag(Constant.IMAGE_URL2 + user.getPhoto());
					ImageLoader.getInstance().displayImage(Constant.IMAGE_URL2 + user.getPhoto(), photoView,
							ImageLoaderUtils.getTeacherNewListOptions(), ImageLoaderUtils.getImageSize(getActivity(), photoView));
				}
			}
		}
	}

	private void initData() {
		// 设置模式
		PreferencesUtils.putString(getActivity(), "teacher_mode", "teacher");
		urlPoint = getString(R.string.baseUrl)
				+ getString(R.string.url_point_data);
		urlGetUser = getString(R.string.baseUrl) + getString(R.string.url_get_userInfo);
		// 根据用户判断用哪一套接口
		if (user.getRoleCode().equals("trteacher")) { // 校内老师

			urlCount = getString(R.string.baseUrl)
					+ getString(R.string.url_tr_apply_count);

			urlTeacherMode = getString(R.string.baseUrl)
					+ getString(R.string.url_tr_teachermode_myclass);

			exitUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_tr_exit_class);
		} else {
			// 查询审核的消息列表
			urlCount = getString(R.string.baseUrl)
					+ getString(R.string.url_apply_count);

			urlTeacherMode = getString(R.string.baseUrl)
					+ getString(R.string.url_teachermode_myclass);

			exitUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_exit_class);
		}

		// 刷新列表
		startProgressDialog("正在加载");
		// The five requests below run concurrently, so their responses may arrive in any order.
		doRefreshData();
		// 查询审核消息数量
		doGetCount("parent");
		doGetCount("teacher");
		doGetCount("help");
		doGetPoint();
	}

	/**
	 * 查询积分方法
	 */
	private void doGetPoint() {
		AbRequestParams params = new AbRequestParams();// 请求参数
		params.put("userId", user.getUserId());
		mAbHttpUtil.post(urlPoint, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					String code = json.getString("code");
					String msg = json.getString("msg");
					// "0000" is the success code; the points string is shown exactly as returned.
					if ("0000".equals(code)) {
						String points = json.getString("points");
					 	pointView.setText(points);


					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

			}

			@Override
			public void onFinish() {
			}
		});

	}

	/**
	 * 查询指定审核的数量
	 *
	 * @param type
	 */
	private void doGetCount(String type) {
		AbRequestParams params = new AbRequestParams();// 请求参数
		params.put("userId", user.getUserId());
		// 审核类别
		params.put("type", type);

		mAbHttpUtil.post(urlCount, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					// count is read before the code check, so a response without "count" raises
					// JSONException and no badge changes.
					String count = json.getString("count");
					String code = json.getString("code");
					String msg = json.getString("msg");
					if ("0000".equals(code)) {
						if ("parent".equals(type)) {
							// An empty count shows as 0, e.g. count "" becomes "0" and badge 0.
							if (count == null || "".equals(count)) {
								count = "0";
							}
							// The badge is attached to its radio button on each response rather
							// than in initView.
							badgeView1.setTargetView(r1);
							badgeView1.setBadgeCount(Integer.parseInt(count));
							badgeView1.setBackgroundResource(R.mipmap.message_n);

						}
						if ("teacher".equals(type)) {
							if (count == null || "".equals(count)) {
								count = "0";
							}
							badgeView2.setTargetView(r2);
							badgeView2.setBadgeCount(Integer.parseInt(count));
							badgeView2.setBackgroundResource(R.mipmap.message_n);

						}
						if ("help".equals(type)) {
							if (count == null || "".equals(count)) {
								count = "0";
							}
							badgeView3.setTargetView(r3);
							badgeView3.setBadgeCount(Integer.parseInt(count));
							badgeView3.setBackgroundResource(R.mipmap.message_n);

						}


					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 刷新数据
	 */
	private void doRefreshData() {
		AbRequestParams params = new AbRequestParams();// 请求参数
		params.put("userId", user.getUserId());
		mAbHttpUtil.post(urlTeacherMode, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					String code = json.getString("code");
					String msg = json.getString("msg");

					// 响应中必须带有该字段，否则按解析失败处理
					json.getBoolean("isHeadTeacher");
					String result = json.getString("result");
					if ("0000".equals(code)) {
						// The list is cleared and refilled in place because the adapter holds this
						// same instance; assigning a new list would leave the adapter showing the
						// old rows.
						teacherClassList.clear();
						List<Map<String, Object>> teacherclassListTmp = JSONUtil.getlistForJson(result);
						teacherClassList.addAll(teacherclassListTmp);


						// A non-empty result shows the class layout and refreshes the adapter; an
						// empty one hides it and shows the no-class layout.
						if (teacherClassList != null && teacherClassList.size() > 0) {
							teacherClassAdapter.notifyDataSetChanged();
							haveClassView.setVisibility(View.VISIBLE);
							noneClassView.setVisibility(View.GONE);
						} else {
							haveClassView.setVisibility(View.GONE);
							noneClassView.setVisibility(View.VISIBLE);
						}
					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				// Stops both the pull spinner and the progress dialog whether the request came
				// from a pull, initData or an exit.
				pullToRefreshScrollView.onRefreshComplete();
				stopProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
				pullToRefreshScrollView.onRefreshComplete();
				stopProgressDialog();
			}
		});
	}


	@Override
	protected void initView() {
		// 积分
		pointView = (TextView) view.findViewById(R.id.point);
		myScoreView = (LinearLayout) view.findViewById(R.id.my_score);
		myScoreView.setOnClickListener(this);
		// 模式切换
		btnSwitch = (ImageView) view.findViewById(R.id.btn_switch);
		btnSwitch.setOnClickListener(this);

		// 计数显示
		badgeView1 = new BadgeView(getActivity());
		badgeView2 = new BadgeView(getActivity());
		badgeView3 = new BadgeView(getActivity());

		// 用户图像
		photoView = (ImageView) view.findViewById(R.id.user_photo);
		

		// 加入班级按钮
		btnClassAdd = (Button) view.findViewById(R.id.btn_class_add);
		btnClassAdd.setOnClickListener(this);

		// 创建班级按钮
		btnClassCreate = (Button) view.findViewById(R.id.btn_class_create);
		btnClassCreate.setOnClickListener(this);

		r1 = (RadioButton) view.findViewById(R.id.btn_parent);
		r2 = (RadioButton) view.findViewById(R.id.btn_teacher);

		r3 = (RadioButton) view.findViewById(R.id.btn_help);

		r1.setOnClickListener(this);
		r2.setOnClickListener(this);
		r3.setOnClickListener(this);

		relativeLayout = (RelativeLayout) view.findViewById(R.id.ll_name);
		relativeLayout.setOnClickListener(this);

		nameView = (TextView) view.findViewById(R.id.teacher_name);
		// The name shown here can later be replaced by the nickName extra of the photo broadcast.
		nameView.setText(user.getNickname());

		// list 列表
		listView = (MyListView) view.findViewById(R.id.list_view);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// View types 2 and 3 each get one orange item 90dp wide titled "删除"; other view
				// types get no item.
				if (menu.getViewType() == 2) {
					// create "delete" item
					SwipeMenuItem openItem = new SwipeMenuItem(
							getActivity());
					// set item background
					openItem.setBackground(new ColorDrawable(Color.rgb(0xFF,
							0x7F, 0x00)));
					// set item width
					openItem.setWidth(dp2px(90));
					// set item title
					openItem.setTitleSize(18);
					openItem.setTitleColor(Color.WHITE);
					openItem.setTitle("删除");
					// add to menu
					menu.addMenuItem(openItem);
				}
				if (menu.getViewType() == 3) {
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(
							getActivity());
					// set item background
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF,
							0x7F, 0x00)));
					// set item width
					deleteItem.setWidth(dp2px(90));
					deleteItem.setTitleSize(18);
					deleteItem.setTitleColor(Color.WHITE);
					deleteItem.setTitle("删除");
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			}
		};

		// set creator
		listView.setMenuCreator(creator);

		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				Map<String, Object> delMap;
				// Index 0 is the only item any menu holds, so it always means exit class.
				switch (index) {
					case 0:
						// 退出班级
						delMap = teacherClassList.get(position);
						doExit(delMap);
						break;
				}
			}
		});

		// The adapter keeps this instance; doRefreshData mutates it in place.
		teacherClassList = new ArrayList<>();
		teacherClassAdapter = new TeacherClassAdapter(
				getActivity(), teacherClassList);
		listView.setAdapter(teacherClassAdapter);

		titleView = (TextView) view.findViewById(R.id.include_title_head_title);
		titleView.setText("教师模式");
		titleView.setTextColor(Color.WHITE);

		masterView = view.findViewById(R.id.teacher_master);
		haveClassView = view.findViewById(R.id.teacher_haveclass);
		noneClassView = view.findViewById(R.id.teacher_noclass);

		// 下拉刷新列表
		pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		// Pull-down runs doRefreshData and doGetPoint.
		initPullToRefreshListView(pullToRefreshScrollView);

		//  点击事件
		listView.setOnItemClickListener(this);

		// Initial avatar load; the tag stores the loaded URL so onResume and onHiddenChanged skip
		// reloading the same image.
		if (user.getPhoto() != null && !"".equals(user.getPhoto())) {
			if (photoView.getTag() == null
					|| !photoView.getTag().equals(Constant.IMAGE_URL2 + user.getPhoto())) {
				photoView.setTag(Constant.IMAGE_URL2 + user.getPhoto());
				ImageLoader.getInstance().displayImage(Constant.IMAGE_URL2 + user.getPhoto(), photoView,
						ImageLoaderUtils.getTeacherNewListOptions(), ImageLoaderUtils.getImageSize(getActivity(), photoView));
			}
		}
	}

	/**
	 * 切换radio
	 */
	private void changeRadioState() {
		// Each button is compared with checkedId: the matching one gets buttonstyle_2 and orange
		// text, the rest buttonstyle_1 and dark grey. Before any click checkedId is 0, so all stay
		// plain.
		if (checkedId == r1.getId()) {
			r1.setBackgroundResource(R.drawable.buttonstyle_2);
			r1.setTextColor(Color.rgb(0xFF, 0x66, 0x00));
		} else {
			r1.setBackgroundResource(R.drawable.buttonstyle_1);
			r1.setTextColor(Color.rgb(0x32, 0x32, 0x32));
		}

		if (checkedId == r2.getId()) {
			r2.setBackgroundResource(R.drawable.buttonstyle_2);
			r2.setTextColor(Color.rgb(0xFF, 0x66, 0x00));

		} else {
			r2.setBackgroundResource(R.drawable.buttonstyle_1);
			r2.setTextColor(Color.rgb(0x32, 0x32, 0x32));
		}

		if (checkedId == r3.getId()) {
			r3.setBackgroundResource(R.drawable.buttonstyle_2);
			r3.setTextColor(Color.rgb(0xFF, 0x66, 0x00));
		} else {
			r3.setBackgroundResource(R.drawable.buttonstyle_1);
			r3.setTextColor(Color.rgb(0x32, 0x32, 0x32));
		}
	}

	
	/**
	 * 退出班级
	 * @param delMap
	 */
	private void doExit(Map<String, Object> delMap) {
		AbRequestParams params = new AbRequestParams();// 请求参数
		// classId comes from the row's "id" and status from its "status".
		params.put("classId", delMap.get("id").toString());
		params.put("userId", user.getUserId());
		params.put("status", delMap.get("status").toString());

		mAbHttpUtil.post(exitUrl, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						// The dialog opened here is closed in onSuccess after parsing or in
						// onFailure.
						startProgressDialog("正在删除");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							String code = json.getString("code");
							String msg = json.getString("msg");
							if ("0000".equals(code)) {
								// The list is reloaded so the exited class disappears;
								// doRefreshData's onFinish also calls stopProgressDialog.
								doRefreshData();

							} else {
								ToastUtils.showMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						stopProgressDialog();
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
										  Throwable error) {
						ToastUtils.showMessage(error.getMessage());
						stopProgressDialog();
					}
				});
	}

	/**
	 * 设置下拉样式
	 *
	 * @param pullListView listview样式风格
	 */
	public void initPullToRefreshListView(
            PullToRefreshScrollView pullListView) {

		// Only pull-down is enabled; onPullUpToRefresh is left empty.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// Set a listener to be invoked when the list should be refreshed.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Label built from the current time with date and time abbreviated, shown as the
				// last update time.
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 刷新班级列表
				doRefreshData();
				//  刷新积分列表
				doGetPoint();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.my_score:
				intent = new Intent();
				intent.setClass(getActivity(), ScoreListActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_switch:
				// 切换到家长模式
				if (fragment == null) {
					fragment = new ProfileFragment();
				}
				// Parent mode is saved before the switch so the stored mode matches the screen
				// shown.
				PreferencesUtils.putString(getActivity(), "teacher_mode", "parent");
				addOrShowFragment(getFragmentManager().beginTransaction(), fragment);
				break;
			case R.id.btn_teacher:// 教师审核
				// checkedId is set before changeRadioState so the highlight follows the tapped
				// button.
				checkedId = R.id.btn_teacher;
				changeRadioState();
				intent = new Intent();
				intent.setClass(getActivity(), TeacherCheckListActivity.class);
				startActivity(intent);
				break;

			case R.id.btn_parent:// 家长审核
				checkedId = R.id.btn_parent;
				changeRadioState();
				intent = new Intent();
				intent.setClass(getActivity(), ParentCheckListActivity.class);
				startActivity(intent);
				break;

			case R.id.btn_help:// 帮助审核
				checkedId = R.id.btn_help;
				changeRadioState();
				intent = new Intent();
				intent.setClass(getActivity(), HelpCheckListActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_class_create:// 创建班级
				intent = new Intent();
				intent.setClass(getActivity(), TeacherClassCreateActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_class_add:// 加入班级
				intent = new Intent();
				intent.setClass(getActivity(), TeacherAddClassActivity.class);
				startActivity(intent);
				break;

			case R.id.ll_name://	编辑个人信息
				intent = new Intent();
				intent.setClass(getActivity(), TeacherMyInfoActivity.class);
				// Started through the activity, so the result with UPDATE_PHOTO (250) goes to the
				// activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, UPDATE_PHOTO);
				break;

			default:
				break;
		}

	}

	/**
	 * ListView item click event
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		intent = new Intent();
		Map<String, Object> obj = teacherClassList.get(index);
		// 状态为2或3的班级不进入班级管理
		if ("2".equals(obj.get("status").toString())) {
			return;
		}

		if ("3".equals(obj.get("status").toString())) {


			return;
		}

		// type "1" marks the teacher as head teacher of the class; any other value passes false.
		if ("1".equals(obj.get("type").toString())) {
			intent.putExtra("isHeadTeacher", true);
		} else {
			intent.putExtra("isHeadTeacher", false);
		}

		// The cast selects the Serializable overload of putExtra so the whole row map is passed
		// along.
		intent.putExtra("class", (HashMap<String, Object>) obj);
		intent.setClass(getActivity(), TeacherClassManageActivity.class);
		startActivity(intent);
	}

	BroadcastReceiver unRegistReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Calls onDestroy directly, which unregisters all four receivers.
			onDestroy();
		}
	};

	/**
	 * 创建班级广播;修改  或者删除广播
	 */
	BroadcastReceiver updateClassReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 从未加入班级
			if ("teacher".equals(user.getRoleCode()) && "0".equals(user.getTeacherschid())) {
				doGetUserInfo();
			} else {// 其它刷新数据
				doRefreshData();
			}
		}

	};

	/**
	 * 广播接受者  photo
	 */
	BroadcastReceiver photoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A photo file in the intent is decoded and set directly, skipping ImageLoader and
			// leaving the tag unchanged.
			File photo = (File) intent.getSerializableExtra("photo");
			if (photo != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
				photoView.setImageBitmap(bitmap);
			}
			String nickName = intent.getStringExtra("nickName");
			// A null or empty nickname leaves the current name.
			if (nickName != null && !"".equals(nickName)) {
				nameView.setText(nickName);
			}
		}
	};

	@Override
	public void onDestroy() {
		// Unregisters the same four receivers registered in onActivityCreated.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				photoReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				NumReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				updateClassReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				unRegistReceiver);
		super.onDestroy();

	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int dp2px(int dp) {
		// Converts by screen density, e.g. dp2px(90) at density 2.0 gives 180 px; the cast drops
		// any fraction.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
	}

	/**
	 * 接受各种消息类别的广播
	 */
	BroadcastReceiver NumReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The checks are separate ifs; each action refreshes only its own count type.
			if (action.equals(Constant.ACTION_UPDATE_TEACHER_NUM)) {
				doGetCount("teacher");
			}
			if (action.equals(Constant.ACTION_UPDATE_HELP_NUM)) {
				doGetCount("help");
			}
			if (action.equals(Constant.ACTION_UPDATE_PARENT_NUM)) {
				doGetCount("parent");
			}
		}

	};

	/**
	 * 查询用户信息是否发生变化，是否加入班级
	 */
	private void doGetUserInfo() {
		// On success initData opens a new dialog and doRefreshData closes it; on a non-success
		// code the else branch closes it.
		startProgressDialog("正在加载");

		AbRequestParams params = new AbRequestParams();// 请求参数
		params.put("userId", user.getUserId());
		mAbHttpUtil.post(urlGetUser, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					String code = json.getString("code");
					String result = json.getString("result");
					if ("0000".equals(code)) {
						Map<String, Object> obj = JSONUtil.getMapForJson(result);

						// The school fields, role code and real name from the response are copied
						// into user and saved under "user".
						user.setTeacherschregid(obj.get("teacherschregid")
								.toString());
						user.setTeacherschreg(obj.get("teacherschreg")
								.toString());
						user.setTeacherschname(obj.get("teacherschname")
								.toString());
						user.setTeacherschid(obj.get("teacherschid").toString());

						user.setRoleCode(obj.get("rolecode").toString());
						user.setRealName(obj.get("realname").toString());
						// 更新用户信息
						PreferencesUtils.saveObject(getActivity(), "user", user);


						// initData picks endpoints again from the possibly new role code and
						// reloads the list, counts and points.
						initData();

					} else {
						ToastUtils.showMessage(json.getString("msg"));
						stopProgressDialog();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}

			@Override
			public void onFinish() {

			}
		});

	}
}
