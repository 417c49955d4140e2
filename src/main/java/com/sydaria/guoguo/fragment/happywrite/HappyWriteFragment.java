/*
 * Shows a list of six grade rows, an ad slideshow and a version picker popup, all filled from one
 * POST request. getAllVersion fetches the paid list, version list and picture list. On success it
 * rebuilds the list adapter, may add a header row, refills the slideshow and, when given an anchor
 * view, opens the popup. The request runs on resume, when the fragment is shown again, on
 * pull-to-refresh while the paid list is empty, on a version-button tap with no cached versions,
 * and on a pay-state local broadcast. version_current is shared: the popup sets it and each
 * rebuilt adapter copies it.
 */
package com.sydaria.guoguo.fragment.happywrite;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.HappyWriterBookListAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.HtmlActivity;
import com.sydaria.guoguo.ui.happywrite.WordListActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.MD5Util;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyListView;
import com.sydaria.guoguo.view.SlideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HappyWriteFragment extends BaseFragment implements View.OnClickListener, SlideShowView.SlideShowItemClick {
	private Context mContext;
	private View view;
	private LinearLayout btn_select_version;// 选择版本
	private PopupWindow mPopWindow;// PopupWindow控制面板
	private TextView btn_arror;
	private TextView tv_version;
	private SlideShowView slideShowView;// 幻灯片轮播
	private List<String> imageList = new ArrayList<String>();// 幻灯片地址
	private HashMap<String, Object> adDataMap = new HashMap<String, Object>();
	private LocalBroadcastManager broadcastManager;//广播监听已付款版本
	/**
	 * Refetches data without opening the popup whenever a pay-state broadcast arrives, so newly
	 * paid versions reach the list.
	 */
	public BroadcastReceiver PayStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("ClassFragment","onReceive:广播广播刷新");
			getAllVersion(null, false);
		}
	};
	/**
	 * Stays null until the first successful response, so getAllVersion can serve the popup from it
	 * only after data has loaded once.
	 */
	private List<Map<String, Object>> versionList;// 版本列表
	/**
	 * Rotates the arrow 0 to 180 when the popup opens; ob then turns it 180 to 360 on dismiss,
	 * which looks the same as the starting angle, so the pair can repeat.
	 */
	private ObjectAnimator oa;// 选择版本按钮动画（正向）
	private ObjectAnimator ob;// 选择版本按钮动画（反向）
	private PullToRefreshScrollView pullToRefreshScrollView;
	private HappyWriterBookListAdapter adapter;
	private MyListView listView;
	private ArrayList<String> dataList;
	/**
	 * Starts empty in setUpView and is replaced by each successful response; the pull-to-refresh
	 * listener uses its size to decide whether to fetch.
	 */
	private List<Map<String, Object>> payedlist;
	private String version_current = "rj";// 版本号
	/**
	 * Makes sure the header row is added to the list at most once.
	 */
	private boolean isHaveHeadView = false;// 是否加载过了Headview

	@Override
	public void onAttach(Context context) {
		// Kept for inflating views, reading preferences and building intents later.
		mContext = context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_happy_write, null);
		return view;
	}

	@Override
	protected void initView() {
		btn_select_version = (LinearLayout) view.findViewById(R.id.btn_select_version);
		btn_arror = (TextView) view.findViewById(R.id.btn_arror);
		tv_version = (TextView) view.findViewById(R.id.tv_version);
		listView = (MyListView) view.findViewById(R.id.happy_write_lv);
		btn_select_version.setOnClickListener(this);
		slideShowView = (SlideShowView) view.findViewById(R.id.klxz_showview);
		pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.klxz_refreshScrollview);
		// Only pulling down from the top triggers a refresh.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Fetches only while nothing paid is loaded; otherwise the refresh indicator is
				// just closed with no request.
				if (payedlist.size() == 0) {
					getAllVersion(null, false);
				} else {
					pullToRefreshScrollView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	protected void setUpView() {
		// The receiver registered here stays active until onDestroy unregisters it.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());//初始化广播邮件（更新已付款版本）
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_UPDATE_ORDER_PAY_STATE);
		broadcastManager.registerReceiver(PayStateReceiver,filter);
		// The stored user supplies the userId sent with every version request.
		user = (User) PreferencesUtils.getObject(mContext, "user");
		// The six grade labels become the adapter's rows; the paid list decides how each row is
		// shown.
		dataList = new ArrayList<String>();
		dataList.add("一年级");
		dataList.add("二年级");
		dataList.add("三年级");
		dataList.add("四年级");
		dataList.add("五年级");
		dataList.add("六年级");
		payedlist = new ArrayList<Map<String, Object>>();
		adapter = new HappyWriterBookListAdapter(mContext, dataList, R.layout.happy_write_booklist_item, payedlist);
		listView.setAdapter(adapter);
		oa = ObjectAnimator.ofFloat(btn_arror, "rotation", 0, 180);
		ob = ObjectAnimator.ofFloat(btn_arror, "rotation", 180, 360);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_version:
			// Passes the tapped view as popup anchor and true, so cached versions show at once,
			// otherwise after the fetch.
			getAllVersion(v, true);
			break;
		default:
			break;

		}
	}

	/**
	 * 显示popupwindow
	 * 
	 * @param view
	 * @param versionlist
	 */
	private void showPopupMenu1(View view, List<Map<String, Object>> versionlist) {
		// Returns early on a second tap while open, so the open animation does not restart.
		if (mPopWindow != null && mPopWindow.isShowing()) {
			return;
		}
		oa.start();
		// The popup is built once from the list passed in; later calls reuse it, so its entries
		// keep the labels from the first build.
		if (mPopWindow == null) {
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_window_layout, null);
			MyListView listView_PopupWindwo = (MyListView) contentView.findViewById(R.id.lv_version);
			// Parallel arrays: index i holds the display label and the version value for popup row
			// i.
			final String[] dataList = new String[versionlist.size()];
			final String[] classList = new String[versionlist.size()];
			for (int i = 0; i < versionlist.size(); i++) {
				dataList[i] = (String) versionlist.get(i).get("label");
				classList[i] = (String) versionlist.get(i).get("value");
			}
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, dataList);
			listView_PopupWindwo.setAdapter(arrayAdapter);
			// Focusable with a background drawable, so a touch outside closes the popup.
			mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mPopWindow.showAsDropDown(view);
			listView_PopupWindwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// Sets the fragment field as well as the current adapter, because each later
					// response builds a new adapter and copies version_current into it.
					version_current = classList[position];//设置选择后的值
					adapter.version = classList[position];
					tv_version.setText(dataList[position]);
					mPopWindow.dismiss();
				}
			});
			mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Runs the reverse arrow turn on every close, whether by picking a row or
					// touching outside.
					ob.start();
				}
			});

		} else {
			mPopWindow.showAsDropDown(view);
		}
	}

	/**
	 * 获取书法版本列表
	 * 
	 * @ver 获取书法版本信息
	 * @userId 用户ID
	 */
	private void getAllVersion(final View view, final boolean showPopu) {
		// The cache is used only when a popup is requested; background refreshes always go to the
		// network.
		if (null != versionList && showPopu) {
			showPopupMenu1(view, versionList);
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", user.getUserId());
		params.addBodyParameter("ver", "1");
		// An empty login code is sent when none is stored.
		params.addBodyParameter("logincode", PreferencesUtils.getString(mContext, "logincode", ""));
		String url = this.getString(R.string.baseUrl) + this.getString(R.string.url_klxz_Version);
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Closes the refresh indicator before parsing, whatever code the server returns.
				pullToRefreshScrollView.onRefreshComplete();
				try {
					JSONObject result = new JSONObject(responseInfo.result);
					if (result != null) {
						String code = (String) result.get("code");// 返回编码标识
						String msg = (String) result.get("msg");// 返回信息
						// "200" means success, "2" sends the ACTION_MOVEALL_MYRECIVER broadcast,
						// and any other code shows the server message.
						if (code.equals("200")) {
							String rdk = result.getString("rdk");
							String md5 = result.getString("m5");
							// The info body is used only when rdk and m5 pass MD5Util.checkMd5;
							// otherwise a toast is shown and nothing is updated.
							boolean flag = MD5Util.checkMd5(rdk, md5);
							if (flag) {
								JSONObject json = (JSONObject) result.get("info");
								String payedlistStr = json.get("payedlist").toString();
								String piclistStr = json.get("piclist").toString();
								payedlist = JSONUtil.getlistForJson(payedlistStr);
								// A fresh adapter carries the new paid list, and the current
								// version is copied in so a popup choice is kept.
								adapter = new HappyWriterBookListAdapter(getActivity(), dataList, R.layout.happy_write_booklist_item, payedlist);
								adapter.version = version_current;
								listView.setAdapter(adapter);
								// The header is added only when info.status is "0" and no header
								// exists yet; once added it is never removed.
								if (TextUtils.equals("0", ((JSONObject) result.get("info")).get("status").toString()) && !isHaveHeadView) {
									addHeadView();
								}
								String versionlistStr = json.get("versionlist").toString();
								versionList = JSONUtil.getlistForJson(versionlistStr);
								List<Map<String, Object>> piclist = JSONUtil.getlistForJson(piclistStr);
								slideShowView.removeAllViews();
								// Scales a 222-of-640 banner to the screen width, multiplying
								// first so integer division loses little: width 1080 gives 239760
								// / 640 = 374.
								int height = 222 * GGApplication.SCREEN_WIDTH / 640;
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
								// 给滑动广告View设置大小
								slideShowView.setLayoutParams(params);
								slideShowView.setPosition(5);
								slideShowView.setOnItemClick(HappyWriteFragment.this);
								// imageList is cleared before refilling, but adDataMap keeps older
								// entries and overwrites any with the same URL.
								imageList.clear();
								if (null != piclist && piclist.size() > 0) {
									for (int i = 0; i < piclist.size(); i++) {
										// The full image URL is also the adDataMap key, which
										// onImageClick looks up by the clicked view's tag.
										String imgurl = Constant.IMAGE_URL + piclist.get(i).get("picUrl").toString();
										adDataMap.put(imgurl, piclist.get(i));
										imageList.add(imgurl);
									}
								}
								slideShowView.setImageUrls(imageList);
								if (piclist.size() > 0) {
									slideShowView.setVisibility(View.VISIBLE);
									slideShowView.setCurrentItem(0);
									slideShowView.startPlay();
								} else {
									slideShowView.setVisibility(View.GONE);
								}
								// Background fetches stop here; only a call with an anchor view
								// goes on to open the popup.
								if (null == view) {
									return;
								}
								showPopupMenu1(view, versionList);
							} else {
								ToastUtils.showMessage("MD5验证未通过");
							}
						} else if (code.equals("2")) {
							Intent intent = new Intent();
							intent.setAction(Constant.ACTION_MOVEALL_MYRECIVER);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						} else {
							ToastUtils.showMessage(msg);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after any parsed or failed-to-parse success response, because the catch
				// block does not return.
				stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				e.printStackTrace();
				ToastUtils.showMessage("数据加载失败");
				pullToRefreshScrollView.onRefreshComplete();
				stopProgressDialog();
			}
		});
	}

	/**
	 * 添加headrview
	 */
	private void addHeadView() {
		isHaveHeadView = true;
		View headview = LayoutInflater.from(mContext).inflate(R.layout.fragment_happywrite_headview, null);
		listView.addHeaderView(headview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, since ListView counts header views first; taps on
				// grade rows are not handled here.
				if (position == 0) {
					Intent intent = new Intent(mContext, WordListActivity.class);
					// Opens the word list with the adapter's current version and grade and level
					// both "0".
					intent.putExtra("version", adapter.version);
					intent.putExtra("grade", "0");
					intent.putExtra("level", "0");
					startActivity(intent);
				}
			}
		});
	}

	/******** 页面跳转 *********/
	protected void openActivity(Class<?> pClass) {
		// Opens the activity with no extras.
		openActivity(pClass, null);
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent();
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		intent.setClass(mContext, pClass);
		startActivity(intent);
	}

	@Override
	public void onImageClick(int position, View v) {
		// The clicked view's tag, as a string, must equal an image URL stored as a key in
		// adDataMap.
		String key = String.valueOf(v.getTag());
		Map<String, Object> adData = (Map<String, Object>) adDataMap.get(key);
		// Builds the page address from the Url resource, the item's picJumpurl and its id, for
		// example base + path + "?id=7".
		String url = getString(R.string.Url) + adData.get("picJumpurl").toString() + "?id=" + adData.get("id").toString();
		String title = "";
		try {
			// String.valueOf turns a missing title into the text "null" rather than throwing.
			title = String.valueOf(adData.get("title"));
		} catch (Exception e) {
		}
		Intent intent = new Intent(mContext, HtmlActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		LogUtils.d(url);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume refetches in the background so paid state stays current.
		getAllVersion(null, false);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// Restarts the slideshow and refetches when the fragment is shown again; when hidden,
			// playback stops.
			slideShowView.startPlay();
			getAllVersion(null, false);
		} else {
			if (slideShowView != null) {
				slideShowView.stopPlay();
			}
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in setUpView so the receiver does not outlive the fragment.
		broadcastManager.unregisterReceiver(PayStateReceiver);
		super.onDestroy();
	}

}
