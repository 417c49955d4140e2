/*
 * Shows a paged, pull-to-refresh list of class gallery posts. For roles other than "parent", a
 * header camera tile lets the user take a photo or pick up to 6 images and hand them to a publish
 * screen. onCreate registers a local broadcast receiver (removed in onDestroy), restores
 * classRole, then runs initView and initData; initData picks one of two endpoint sets by classType
 * and loads page 1. Pull-down, pull-up, the receiver and doRefreshData share pageNum, totalpage
 * and mData: pull-down and broadcasts reset to page 1, pull-up advances, and failed loads roll
 * pageNum back. Each page is sorted newest first, and repeated deploy times are blanked so only
 * the first item of each group shows its time.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassStyleListAdapter;
import com.sydaria.guoguo.model.PicList;
import com.sydaria.guoguo.model.ResultClassStyleList;
import com.sydaria.guoguo.model.ResultClassStyleListItem;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.PictureUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.SelectFilePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassNewStyleTActivity extends GuoBaseFragmentActivity implements ClassStyleListAdapter.Invoke, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private String classRole;
	private String url;
	private DeployComparator comparator;

	private PullToRefreshListView abPullToRefreshView;
	private ListView listView;
	private LinearLayout view_head;
	private LinearLayout layout_body;
	private ImageView img_add;
	private TextView titleView;//标题


	/**
	 * 1-based page last requested; it is sent as pageNum and compared with totalpage to decide
	 * whether pull-up may load more.
	 */
	private int pageNum = 1;//当前页
	/**
	 * Set only from a successful reply, so it stays 0 until the first page arrives.
	 */
	private int totalpage;//总页数
	private String classId;
	private String classType;

	/**
	 * Held by ClassStyleListAdapter by reference; every reload clears and refills this one list
	 * instead of replacing it.
	 */
	private ArrayList<ResultClassStyleListItem> mData = new ArrayList<>();
	private ClassStyleListAdapter adapter;


	/**
	 * These two codes tell onActivityResult whether the result came from the camera or from the
	 * multi-image picker.
	 */
	private static final int REQUESTCODE_TAKEPHOTO = 0;//拍照
	private static final int REQUESTCODE_PICK = 1;//相冊

	private String doLike_url;
	private String picList_url;

	private SelectFilePopupWindow selectFilePopupWindow;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_CLASS_DATAREFRESH);
		filter.addAction(Constant.ACTION_CAMPUS_DATAREFRESH);
		// Both the class and campus refresh actions go to the same receiver, which reloads the
		// list from page 1.
		localBroadcastManager.registerReceiver(classRefreshReceiver,filter);

		setContentView(R.layout.activity_class_new_style_t);
		mContext = this;
		// Must run before initView, which calls classRole.equals and so needs classRole to be
		// non-null.
		initPass(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(classRefreshReceiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("classRole", classRole);
		// The camera app may cause this activity to be recreated before onActivityResult, so
		// photoUri is kept here; otherwise the taken photo could not be located.
		outState.putParcelable("photoUri", photoUri);
	}

	private void initPass(Bundle savedInstanceState) {
		try {
			// On recreation the role comes from the saved state rather than the intent; any
			// exception is swallowed and leaves classRole unset.
			if (savedInstanceState != null) {
				classRole = savedInstanceState.getString("classRole");
				photoUri = savedInstanceState.getParcelable("photoUri");
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						classRole = bundle.getString("classRole");
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void initView() {
		selectFilePopupWindow = new SelectFilePopupWindow(this, this);
		titleView = (TextView) findViewById(R.id.include_common_title_tv);
		layout_body = (LinearLayout) findViewById(R.id.layout_body);
		titleView.setText("班级风采");
		abPullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
		abPullToRefreshView.setOnRefreshListener(this);
		abPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = abPullToRefreshView.getRefreshableView();
		View headView = LayoutInflater.from(this).inflate(R.layout.view_class_newstyle_t, null);
		// Only non-parent roles get the camera header row, which shifts every post's list position
		// down by one more.
		if (!classRole.equals("parent")) {
			((TextView) headView.findViewById(R.id.tv_day)).setText("今天");
			headView.findViewById(R.id.layout_content).setVisibility(View.INVISIBLE);
			img_add = (ImageView) headView.findViewById(R.id.layout_pics);
			img_add.setVisibility(View.VISIBLE);
			img_add.setImageResource(R.mipmap.btn_open_camera);
			listView.addHeaderView(headView);
		}
		adapter = new ClassStyleListAdapter(this, mData, classRole);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting 1 skips the list's leading row. Example for a non-parent: position 1
				// gives position2 0, the camera tile; position 2 gives position2 1 and so
				// mData.get(0). For a parent, position 1 maps straight to mData.get(0).
				int position2 = position - 1;

				if (classRole.equals("parent")) {
					ResultClassStyleListItem resultBean = mData.get(position2);
					// imgType 0 opens the single-item detail screen directly; any other type first
					// fetches the album's pictures.
					if (resultBean.getImgType() == 0) {//单图
						Bundle bundle = new Bundle();
						bundle.putString("cid", resultBean.getId() + "");
						bundle.putString("classType", classType);
						bundle.putString("title", "班级风采");
						Intent intent = new Intent();
						intent.setClass(ClassNewStyleTActivity.this, ClassStyleDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {//图集
						getPicList(resultBean);
					}
				} else {
					if (position2 == 0) {
						selectFilePopupWindow.showAtLocation(layout_body, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						ResultClassStyleListItem resultBean = mData.get(position2 - 1);
						if (resultBean.getImgType() == 0) {//单图
							Bundle bundle = new Bundle();
							bundle.putString("cid", resultBean.getId() + "");
							bundle.putString("classType", classType);
							bundle.putString("title", "班级风采");
							Intent intent = new Intent();
							intent.setClass(ClassNewStyleTActivity.this, ClassStyleDetailActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {//图集
							getPicList(resultBean);
						}
					}
				}
			}
		});
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	/**
	 * 请求图片集合
	 */
	private void getPicList(final ResultClassStyleListItem data) {
		// A deployId of 0 is treated as "no album": a message is shown and no request is sent.
		if(data.getDeployId() == 0) {
			ToastUtils.showMessage("无图集");
			return;
		}

		AbRequestParams params = new AbRequestParams();
		params.put("cId", data.getId());
		mAbHttpUtil.post(picList_url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				startProgressDialog("请稍后...");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String code = obj.getString("code");
					String msg = obj.getString("msg");
					// Replies with any code other than "0000" are ignored here without a message;
					// only an empty album with code "0000" shows msg.
					if ("0000".equals(code)) {//正常
						String result = obj.getString("result");
						ArrayList<PicList> picLists = AbJsonUtil.fromJson(result, new TypeToken<ArrayList<PicList>>() {
						});
						if (picLists != null && picLists.size() > 0) {
							// Each PicList becomes a map of summary and imgUrl. The maps, with the
							// post's id and deployId as strings, go as one HashMap extra to the
							// album screen.
							ArrayList<Map<String, Object>> mData = new ArrayList<>();
							for (PicList picList: picLists) {
								Map<String, Object> map = new HashMap<>();
								map.put("summary", picList.getSummary());
								map.put("imgUrl", picList.getImgUrl());
								mData.add(map);
							}
							HashMap<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("id", String.valueOf(data.getId()));
							dataMap.put("deployId", String.valueOf(data.getDeployId()));
							dataMap.put("list", mData);
							Intent intent = new Intent(ClassNewStyleTActivity.this, ClassStyleDetailsActivity.class);
							intent.putExtra("data", dataMap);
							intent.putExtra("classRole", ClassNewStyleTActivity.this.classRole);
							intent.putExtra("classType", classType);
							startActivity(intent);
						} else {
							ToastUtils.showMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
				// The dialog is stopped only while the activity is still alive, so a request that
				// finishes after the user leaves does not touch its dialog.
				if (!isFinishing()) {
					stopProgressDialog();
				}
			}
		});
	}


	@Override
	protected void initData() {
		classId = getIntent().getStringExtra("classId");
		classType = getIntent().getStringExtra("classType");
		// A classType of "1" selects the url_tr_* set for all three endpoints; any other value,
		// including a missing extra, selects the other set.
		if ("1".equals(classType)) {
			url = getString(R.string.baseUrl) + getString(R.string.url_tr_class_stylelist);
			doLike_url = getString(R.string.baseUrl) + getString(R.string.url_tr_mobilecms_enjoyContent);
			picList_url = getString(R.string.baseUrl) + getString(R.string.url_tr_mobilecms_piclist);
		} else {
			url = getString(R.string.baseUrl) + getString(R.string.url_class_stylelist);
			doLike_url = getString(R.string.baseUrl) + getString(R.string.url_mobilecms_enjoyContent);
			picList_url = getString(R.string.baseUrl) + getString(R.string.url_mobilecms_piclist);
		}
		// Created before the first doRefreshData, whose success callback sorts each page with it.
		comparator = new DeployComparator();
		pageNum = 1;
		if (mData != null)
			mData.clear();
		startProgressDialog("请稍后...");
		doRefreshData();
	}

	/**
	 * 请求数据
	 */
	private void doRefreshData() {
		AbRequestParams params = new AbRequestParams();
		params.put("classId", classId);
		params.put("pageNum", pageNum);
		// Pages hold 20 items; the server's totalpage decides how many pull-ups are allowed.
		params.put("pageSize", 20);
		params.put("ver", "20160412");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultClassStyleList resultClassStyleList = AbJsonUtil.fromJson(content, ResultClassStyleList.class);
				if ("0000".equals(resultClassStyleList.getCode())) {//正常
					totalpage = resultClassStyleList.getTotalpage();
					ArrayList<ResultClassStyleListItem> dataList = resultClassStyleList.getResult();
					if (dataList != null && dataList.size() > 0) {
						ResultClassStyleListItem top;
						// Sorts only the new page, newest first, by comparing deploy times as
						// strings; items already in mData are not re-sorted.
						Collections.sort(dataList, comparator);
						// When appending a later page, the anchor is the last item in mData whose
						// time is not blank, so a date group split across pages shows its time
						// once. Example: mData ends with A "05-01" and B ""; the new page starts
						// with C "05-01", so top is A and C is blanked.
						if (mData.size() > 0) {
							top = null;
							// The loop stops before index 0; if every later item is blank, the
							// fallback below uses the first item, which always keeps its time.
							for (int i = mData.size() - 1; i > 0; i--) {
								if (!mData.get(i).getDeployTime().equals("")) {
									top = mData.get(i);
									break;
								}
							}
							if (top == null)
								top = mData.get(0);
							for (int i = 0, count = dataList.size(); i < count; i++) {
								ResultClassStyleListItem temp = dataList.get(i);
								// Equal times mark a continuation of the current group, so the
								// time is cleared; a different time starts a new group and becomes
								// the anchor.
								if (top.getDeployTime().equals(temp.getDeployTime())) {
									temp.setDeployTime("");
								} else {
									top = dataList.get(i);
								}
							}
						} else {
							// First page: the first item keeps its time and anchors the first
							// group. Example: times t3, t3, t2 become t3, "", t2.
							top = dataList.get(0);
							for (int i = 1, count = dataList.size(); i < count; i++) {
								ResultClassStyleListItem temp = dataList.get(i);
								if (top.getDeployTime().equals(temp.getDeployTime())) {
									temp.setDeployTime("");
								} else {
									top = dataList.get(i);
								}
							}
						}
						mData.addAll(dataList);
					}
				} else {//失败
					// Steps back so the next pull-up asks for the same page again; page 1 is never
					// decremented.
					if (pageNum > 1) pageNum--;
					ToastUtils.showMessage(resultClassStyleList.getMsg());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {
				// Same rollback as for an error code, so a network failure does not skip a page.
				if (pageNum > 1) pageNum--;
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
				if (!isFinishing()) {
					abPullToRefreshView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					// On the last page pull-up is turned off. Example: totalpage 3 and pageNum 3
					// give PULL_FROM_START. While totalpage is still 0, page 1 does not match, so
					// both directions stay enabled.
					if (totalpage == pageNum) {
						abPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						abPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
				// Unlike the other branch, this runs even when the activity is finishing; it also
				// closes the dialog opened in initData.
				stopProgressDialog();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNum = 1;
		if (mData != null)
			mData.clear();
		// The adapter is notified at once so the emptied list is drawn before the new page
		// arrives.
		adapter.notifyDataSetChanged();
		doRefreshData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// When no pages remain, onRefreshComplete still has to be called so the pull-up indicator
		// goes away.
		if (totalpage > pageNum) {
			pageNum++;
			doRefreshData();
		} else {
			abPullToRefreshView.onRefreshComplete();
			ToastUtils.showMessage("没有更多了");
		}
	}

	@Override
	public void doLike(final ResultClassStyleListItem itemData) {
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		params.put("cId", itemData.getId());
		// flag is always sent as 1.
		params.put("flag", 1);
		mAbHttpUtil.post(doLike_url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String code = obj.getString("code");
					String msg = obj.getString("msg");
					ToastUtils.showMessage(msg);
					// The post is marked as enjoyed whatever the code is, but the count goes up
					// only on "0000", and any reply message is shown to the user.
					itemData.setIsEnjoyed(true);
					if (code.equals("0000")) {
						itemData.setEnjoyCount(itemData.getEnjoyCount() + 1);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
			}
		});
	}


	String imageName;//图片名称
	Uri photoUri;



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_take_photo:
				selectFilePopupWindow.dismiss();
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 临时文件名称
					String dateString = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, dateString);
					// Creates an empty image entry in external media and passes its Uri as
					// EXTRA_OUTPUT, so the camera writes the full-size photo there.
					photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(intent, REQUESTCODE_TAKEPHOTO);
				} catch (Exception e) {
					ToastUtils.showMessage(getString(R.string.open_camero_error), Toast.LENGTH_LONG);
				}
				break;
			case R.id.btn_pick_file:
				selectFilePopupWindow.dismiss();
				Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
				// 是否显示调用相机拍照
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
				// 最大图片选择数量
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 6);
				// 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或者多选/MultiImageSelectorActivity.MODE_MULTI)
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
				startActivityForResult(intent, REQUESTCODE_PICK);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled camera or picker results are ignored; either success opens the publish screen
		// with classId, classType and a "photoList" of file paths.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(mContext, PublishClassNoticeActivity.class);
			intent.putExtra("publishtype", "public");
			intent.putExtra("classId", classId);
			intent.putExtra("classType", classType);
			if (requestCode == REQUESTCODE_PICK) {
				ArrayList<String> filePath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
				intent.putExtra("photoList", filePath); // 图片
			} else if (requestCode == REQUESTCODE_TAKEPHOTO) {
				// The content Uri is turned into a file path, and setNoramlDigree is applied to
				// that file before it goes in a one-item list.
				String filePath = PictureUtils.getPathByUri(this, photoUri);
				PictureUtils.setNoramlDigree(filePath);
				ArrayList<String> strings = new ArrayList<>();
				strings.add(filePath);
				intent.putExtra("photoList", strings); // 图片
			}
			startActivity(intent);
		}
	}

	class DeployComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			ResultClassStyleListItem t1 = (ResultClassStyleListItem) lhs;
			ResultClassStyleListItem t2 = (ResultClassStyleListItem) rhs;
			// Multiplying by -1 reverses the string order, so later deploy times come first.
			return t1.getDeployTime().compareTo(t2.getDeployTime()) * (-1);
		}
	}

	/**
	 * 接收本地广播，班级或园所数据需要刷新时重新加载列表
	 */
	BroadcastReceiver classRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Does the same reset as pull-down: back to page 1, emptied list, redraw, then reload.
			pageNum = 1;
			if (mData != null)
				mData.clear();
			adapter.notifyDataSetChanged();
			doRefreshData();
		}
	};
}
