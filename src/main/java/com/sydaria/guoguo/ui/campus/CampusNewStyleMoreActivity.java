/*
 * Shows a paged list of campus posts, or institution posts when rimSchool is set, loaded 20 per
 * page from a server and appended to mData behind a pull-to-refresh list. Pulling down, or
 * receiving the local ACTION_CAMPUS_DATAREFRESH broadcast, clears mData and reloads page 1.
 * Pulling up requests the next page while pageNum is below totalpage. Each page is sorted newest
 * first, and repeated deploy times are blanked so only the first post of a time shows it. Tapping
 * an article opens CampusListDetailActivity; tapping a picture post first fetches its pictures,
 * then opens ClassStyleDetailsActivity. doLike, the ClassStyleListAdapter.Invoke callback, posts a
 * like.
 */
package com.sydaria.guoguo.ui.campus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassStyleListAdapter;
import com.sydaria.guoguo.model.PicList;
import com.sydaria.guoguo.model.ResultClassStyleList;
import com.sydaria.guoguo.model.ResultClassStyleListItem;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.ui.classgarden.ClassStyleDetailsActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 校园风采更多列表
 * 
 */
public class CampusNewStyleMoreActivity extends GuoBaseFragmentActivity implements
		ClassStyleListAdapter.Invoke, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	private Context mContext;
	private TextView titleView;
	private ListView listView;
	private PullToRefreshListView abPullToRefreshView;

	private ClassStyleListAdapter adapter;

	private String siteId;
	/**
	 * Chooses institution endpoints and titles instead of school ones; it is read from the intent
	 * in initData.
	 */
	private boolean rimSchool;

	/**
	 * Page last requested, starting at 1; it is stepped back when a later page fails, so the next
	 * pull-up asks for the same page again.
	 */
	private int pageNum = 1;
	/**
	 * Page count from the latest successful list reply; it stays 0 until one arrives.
	 */
	private int totalpage;
	private String url;
	private String doLike_url;
	private String piclist_url;
	/**
	 * Restored in initPass from saved state or the intent, saved again in onSaveInstanceState, and
	 * handed on to ClassStyleDetailsActivity.
	 */
	private String classRole;
	

	/**
	 * Backing list shared with the adapter; loads append to it and refreshes clear it, so
	 * notifyDataSetChanged has to follow every change.
	 */
	private ArrayList<ResultClassStyleListItem> mData = new ArrayList<ResultClassStyleListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered before the views exist, yet it uses adapter, which initView
		// sets; onDestroy unregisters it.
		LocalBroadcastManager lbr = LocalBroadcastManager
				.getInstance(CampusNewStyleMoreActivity.this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_CAMPUS_DATAREFRESH);
		lbr.registerReceiver(classRefreshReceiver, filter);
		setContentView(R.layout.activity_class_new_style_t);
		mContext = this;
		
		// initPass must run before initView, which turns a null classRole into an empty string,
		// and initView before initData, which writes to titleView.
		initPass(savedInstanceState);
		
		initView();

		initData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("classRole", classRole);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(CampusNewStyleMoreActivity.this)
				.unregisterReceiver(classRefreshReceiver);
		super.onDestroy();
	}

	/**
	 * Saved state is checked before the intent so a recreated screen keeps its classRole; any
	 * exception is swallowed and leaves classRole null.
	 */
	private void initPass(Bundle savedInstanceState) {
		try {
			if(savedInstanceState!=null){
				classRole = savedInstanceState.getString("classRole");
			}else{
				Intent intent = getIntent();
				if (intent != null) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						classRole = extras.getString("classRole");
					}
				}
			}
		} catch (Exception e) {
		}
	}

    public void back(View v){
        onBackPressed();
    }
	
	@Override
	protected void initView() {
		if (classRole == null) {
			classRole = "";
		}
		titleView = (TextView) findViewById(R.id.include_common_title_tv);
		layout_body = (LinearLayout) findViewById(R.id.layout_body);
		titleView.setText("校园风采");

		abPullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
		abPullToRefreshView.setOnRefreshListener(this);
		abPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		// 滚动区域添加数据
		listView = abPullToRefreshView.getRefreshableView();
		adapter = new ClassStyleListAdapter(this, mData, "");
		listView.setAdapter(adapter);
		listView.setDivider(null);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// PullToRefreshListView adds its loading header as the first row of the ListView,
				// so position is one past the matching mData index.
				ResultClassStyleListItem listItem = mData.get(position - 1);
				// Any other image type is treated as a picture post and goes through getPicList
				// before navigating.
				if (listItem.getImgType() == 0) { // 文章
					Bundle extras = new Bundle();
					extras.putString("cId", String.valueOf(listItem.getId()));
					if (rimSchool) {
						extras.putString("reqCode", "ViewOfSchoolTR");
						extras.putString("title", "机构风采");
					} else {
						extras.putString("reqCode", "ViewOfSchool");
						extras.putString("title", "校园风采");
					}
					Intent intent = new Intent();
					intent.setClass(CampusNewStyleMoreActivity.this,
							CampusListDetailActivity.class);
					intent.putExtras(extras);
					startActivity(intent);
				} else {
					getPicList(listItem);
				}
			}

		});
	}

	/**
	 * Posts the item id to piclist_url. On code "0000" with at least one picture it opens the
	 * details screen; an empty or missing picture list, or any other code, shows the server msg
	 * instead.
	 */
	private void getPicList(final ResultClassStyleListItem listItem) {
		AbRequestParams params = new AbRequestParams();
		params.put("cId", listItem.getId());
		mAbHttpUtil.post(piclist_url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("msg");
							if ("0000".equals(code)) {
								String json = jsonObject.getString("result");
								ArrayList<PicList> picList = AbJsonUtil.fromJson(json,
										new TypeToken<ArrayList<PicList>>() {
										});
								if (picList!=null &&  picList.size()>0) {
									ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
									for (PicList pic : picList) {
										HashMap<String, String> itemSub = new HashMap<String, String>();
										itemSub.put("summary", pic.getSummary());

										itemSub.put("imgUrl", pic.getImgUrl());

										data.add(itemSub);
									}
									// The details screen gets one HashMap extra holding the id, an
									// empty deployId and the summary/imgUrl maps under "list",
									// plus classRole and isCampus.
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("id", String.valueOf(listItem.getId()));
									item.put("deployId", "");
									item.put("list", data);

									Intent intent = new Intent(CampusNewStyleMoreActivity.this,
											ClassStyleDetailsActivity.class);
									intent.putExtra("data", item);
									intent.putExtra("classRole", classRole);
									intent.putExtra("isCampus", true);
									startActivity(intent);
								}else{
									ToastUtils.showMessage(msg);
								}
							} else {
								ToastUtils.showMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						startProgressDialog("请稍后...");
					}

					@Override
					public void onFinish() {
						// The reply can arrive after the user has left, so the dialog is stopped
						// only while the activity is not finishing.
						if (!isFinishing()) {
							stopProgressDialog();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtils.showMessage(error.getMessage());
					}

				});
	}

	@Override
	protected void initData() {
		// siteId and rimSchool come from the intent on each run, not from saved state.
		siteId = getIntent().getStringExtra("siteId");
		rimSchool = getIntent().getBooleanExtra("rimSchool", false);
		if (rimSchool) {
			titleView.setText("机构风采");
			url = getString(R.string.baseUrl)
					+ getString(R.string.url_tr_school_viewofrimschoollist);
			doLike_url = getString(R.string.baseUrl)
					+ getString(R.string.url_tr_mobilecms_enjoyContent);
			piclist_url = getString(R.string.baseUrl)
					+ getString(R.string.url_tr_mobilecms_piclist);
		} else {
			url = getString(R.string.baseUrl)
					+ getString(R.string.url_school_viewofschoollist);
			doLike_url = getString(R.string.baseUrl)
					+ getString(R.string.url_mobilecms_enjoyContent);
			piclist_url = getString(R.string.baseUrl)
					+ getString(R.string.url_mobilecms_piclist);
		}
		// The comparator has to exist before doRefreshData, because its success handler sorts with
		// it.
		comparator = new DeployComparator();
		pageNum = 1;
		if (mData != null) {
			mData.clear();
		}
		doRefreshData();
	}

	/**
	 * Requests page pageNum with 20 rows for siteId, sent as schId. A "0000" reply updates
	 * totalpage and appends the page to mData; any other code, or a failure, steps pageNum back by
	 * one without going below 1 and shows the error.
	 */
	private void doRefreshData() {
		AbRequestParams params = new AbRequestParams();
		params.put("schId", siteId);
		params.put("pageNum", pageNum);
		params.put("pageSize", 20);
		params.put("ver", "20160412");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultClassStyleList clsst = AbJsonUtil.fromJson(content,
						ResultClassStyleList.class);
				if ("0000".equals(clsst.getCode())) {
					totalpage = clsst.getTotalpage();
					ArrayList<ResultClassStyleListItem> result = clsst.getResult();
					if (result != null && result.size() > 0) {
						// Sorting applies to the new page only; rows already in mData keep their
						// order.
						Collections.sort(result, comparator);
						// temp tracks the last item whose deploy time is still shown, so
						// duplicates are blanked across page boundaries as well as within a page.
						ResultClassStyleListItem temp = null;
						int start=0;
						if(mData.size()>0){
							// Scans back from the end for the last shown time; this loop never
							// visits index 0, which is used only as the fallback below.
							for (int i = mData.size()-1; i > 0; i--){
								if(!mData.get(i).getDeployTime().equals("")){
									temp = mData.get(i);
									break;
								}
							}
							if(temp==null){
								temp = mData.get(0);
							}
						}else{
							// On a first page the first item always keeps its time, and comparison
							// starts from the second item.
							temp = result.get(0);
							start = 1;
						}
						// 同一发布时间只在第一条显示
						for (int i = start; i < result.size(); i++) {
							ResultClassStyleListItem item = result.get(i);
							if (temp.getDeployTime().equals(item.getDeployTime())) {
								item.setDeployTime("");
							} else {
								temp = result.get(i);
							}
						}
						CampusNewStyleMoreActivity.this.mData.addAll(result);
					}
				} else {
					if (pageNum > 1) {
						pageNum--;
					}
					ToastUtils.showMessage(clsst.getMsg());
				}
			}

			@Override
			public void onStart() {
				startProgressDialog("请稍后...");
			}

			@Override
			public void onFinish() {
				if (!isFinishing()) {
					stopProgressDialog();
					abPullToRefreshView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					// After the last page loads, pull-up is switched off: with totalpage 3 and
					// pageNum 3 only pull-down remains, while totalpage 0 leaves both directions
					// on.
					if (totalpage == pageNum) {
						abPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						abPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				if (pageNum > 1) {
					pageNum--;
				}
				ToastUtils.showMessage(error.getMessage());
			}

		});
	}

	// 下拉刷新监听
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clears before requesting so the adapter never shows old rows mixed with the new page 1.
		pageNum = 1;
		if (mData != null) {
			mData.clear();
			adapter.notifyDataSetChanged();
		}
		doRefreshData();
	}

	// 上拉加载更多监听
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: with totalpage 4 and pageNum 2, pageNum becomes 3 and page 3 is requested; at
		// pageNum 4 the indicator is closed and a toast is shown.
		if (totalpage > pageNum) {
			pageNum++;
			doRefreshData();
		} else {
			abPullToRefreshView.onRefreshComplete();
			ToastUtils.showMessage("没有更多了");
		}
	}

	/**
	 * Requires a logged-in user from the base class, then posts userId, the item id and flag 1 to
	 * doLike_url. The item is marked enjoyed whenever the reply parses, but its count rises by one
	 * only on code "0000".
	 */
	@Override
	public void doLike(final ResultClassStyleListItem itemData) {
		if(user==null){
			ToastUtils.showMessage("请先登录");
			return;
		}
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		params.put("cId", itemData.getId());
		params.put("flag", 1);
		mAbHttpUtil.post(doLike_url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("msg");
							ToastUtils.showMessage(msg);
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
					public void onStart() {
						startProgressDialog(getString(R.string.msg_loading));
					}

					@Override
					public void onFinish() {
						stopProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtils.showMessage(error.getMessage());
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	private static final int REQUESTCODE_TAKEPHOTO = 0; // 拍照
	private static final int REQUESTCODE_PICK = 1; // 相册选图标记
	private LinearLayout view_head;
	private DeployComparator comparator;
	private ImageView img_add;
	private LinearLayout layout_body;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 按发布时间倒序
	class DeployComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			ResultClassStyleListItem r1 = (ResultClassStyleListItem) lhs;
			ResultClassStyleListItem r2 = (ResultClassStyleListItem) rhs;
			return r1.getDeployTime().compareTo(r2.getDeployTime()) * -1;
		}

	}

	/**
	 * Performs the same reset as a pull-down: page 1, an empty list, then a reload.
	 */
	BroadcastReceiver classRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			pageNum = 1;
			if (mData != null) {
				mData.clear();
				adapter.notifyDataSetChanged();
			}
			doRefreshData();
		}
	};
	
	String imageName;
	Uri photoUri;
}
