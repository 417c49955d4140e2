/*
 * Shows a class's recommended articles as a paged list: pull-up loads the next page and appends
 * it, pull-down reloads from page 1, and tapping a row opens that article's detail screen. Each
 * request posts the page size, the page number, the class ID from the starting intent's "classId"
 * extra and a fixed request code to the class news list endpoint. Rows from replies are added to
 * mList, which backs the adapter, and each successful reply decides whether pull-up stays enabled.
 * currentPage is shared between the refresh listener, which moves it before each request, and the
 * callbacks, which read it to place rows and, on failure, move it back.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.RecomArticleListAdapter;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

 public class RecomArticleActivity extends BaseActivity implements  View.OnClickListener,AdapterView.OnItemClickListener {
	 
	    private PullToRefreshListView mPullToRefreshListView;
		private ListView actualListView;
		private RecomArticleListAdapter adapter;
		/**
		 * One Intent is reused for every row tap, and each tap overwrites the same three extras
		 * and the target class before starting it.
		 */
		private Intent intent=new Intent();
		private LinearLayout backLayout;
		private TextView titleTv;
		/**
		 * The adapter reads this list directly, so rows appear only after notifyDataSetChanged is
		 * called on the adapter set at that time.
		 */
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		/**
		 * Page number sent as pageNum, starting at 1. Pull-up raises it before the request, and
		 * pull-down resets it to 1.
		 */
		private int currentPage = 1;
		/**
		 * Rows asked for per page. It is also used in the full-page test and in the scroll
		 * position after a page arrives.
		 */
		private int pageSize = 15;
		private String classId;
		private String reqCode;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_class_garden_recom_article);
			initView();
			setUpView();
		}
		private void initView() {
			backLayout=(LinearLayout)findViewById(R.id.include_common_title_layout);
			backLayout.setOnClickListener(this);
			titleTv=(TextView)findViewById(R.id.include_common_title_tv);
			titleTv.setText("推荐文章");
			mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.item_class_garden_recommen_article_pull_refresh_list);
			// Read once here and sent unchanged with every request.
			classId=getIntent().getStringExtra("classId");//班级ID
			reqCode="ClassMendedArticles";
		}
		private void setUpView() {
			// Both directions start enabled. A short or empty page later narrows this to pull-down
			// only.
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			actualListView = mPullToRefreshListView.getRefreshableView();
			actualListView.setOnItemClickListener(this);
			adapter = new RecomArticleListAdapter(getApplicationContext(), mList);
			actualListView.setAdapter(adapter);
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// Clearing the list and resetting the page before the request lets the page-1
					// reply refill it from scratch. A new adapter over the same, now empty mList
					// is then set on the list.
					mList.clear();
					currentPage=1;
					adapter=new RecomArticleListAdapter(getApplicationContext(), mList);
					actualListView.setAdapter(adapter);
					getLists();
					
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// The page number moves ahead before the request. onFailure moves it back, so
					// the next pull-up asks for the same page again.
					currentPage+=1;
					getLists();
					
				}
			});
			// Loads page 1 as the screen opens.
			getLists();
		}
		/**
		 * Sends one page request and handles the reply in the callback. Rows are appended, never
		 * replaced, so a caller that wants a fresh list must clear mList first, as pull-down does.
		 */
		private void getLists() {
			RequestParams params = new RequestParams();
			params.addBodyParameter("pageSize", ""+pageSize);
			params.addBodyParameter("pageNum",""+currentPage);
			params.addBodyParameter("classId", classId);
			params.addBodyParameter("reqCode", reqCode);
			// 访问接口的url
			String url = Constant.API_URL+ "/guoguo/rest/mobilecms/classnewslist";
			GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String jsonStr = responseInfo.result;
							List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
							Map<String, Object> mapForJson = JSONUtil
									.getMapForJson(jsonStr);
							// String.valueOf turns a missing key into the text "null", so a reply
							// without a code field goes to the non-success branch.
							String code = String.valueOf(mapForJson.get("code"));
							String msg = String.valueOf(mapForJson.get("msg"));
							if (code.equals("0000")) {
								if (mapList != null && mapList.size() > 0) {
									mapList.clear();
								}
								// The result field is turned back into text and parsed as a list
								// of row maps. Null or empty means this page has no rows.
								List<Map<String, Object>> tempList = JSONUtil.getlistForJson(String.valueOf(mapForJson.get("result")));
								if (tempList != null && tempList.size() > 0) {
									mList.addAll(tempList);
									// Scrolls to position (currentPage - 1) * pageSize, for
									// example 30 on page 3, which is where this page's rows start
									// in mList.
									actualListView.setSelection((currentPage - 1)* pageSize);
									adapter.notifyDataSetChanged();
									mPullToRefreshListView.onRefreshComplete();
									// With pageSize 15, two full pages give 30 rows and 30 % 15 ==
									// 0, so BOTH stays. A second page of 7 gives 22 rows, so the
									// list becomes pull-down only. If the last page holds exactly
									// 15 rows, pull-up stays on until the next reply comes back
									// empty.
									if(mList.size() % pageSize == 0&&tempList.size() != 0){//第一页满数据
										mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
									}else{
										mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								} else {
									// An empty result page keeps the rows earlier pages had loaded,
									// and turns pull-up off.
									if (currentPage == 1 && mList != null && mList.size() > 0) {
										mList.clear();
									}
									if (tempList != null) {
										mList.addAll(tempList);
									}
									adapter.notifyDataSetChanged();
									mPullToRefreshListView.onRefreshComplete();
									if(mList.size() % pageSize != 0||tempList == null||tempList.size() == 0){
										mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									}
								}
							} else {
								// mapList is never filled, so this branch keeps the rows already
								// loaded and turns pull-up off before showing msg.
								if (currentPage == 1 && mList != null && mList.size() > 0) {
									mList.clear();
								}
								mList.addAll(mapList);
								adapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
								if(mList.size() % pageSize != 0||mapList.size() == 0){
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								// Shows the server's msg field, which reads "null" when the reply
								// had none.
								ToastUtils.showMessage(msg);
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							// Page 1 is never rolled back, so currentPage stays at least 1 after a
							// failed pull-up.
							if (currentPage > 1) {
								currentPage -= 1;
							}
							mPullToRefreshListView.onRefreshComplete();
							// Only exception code 0 gets the no-network message. Every other
							// failure gets the no-data message. Rows and mode are left as they
							// were.
							if(error.getExceptionCode()==0){//网络异常
								ToastUtils.showMessage(R.string.network_unavailable);
							}else{
								ToastUtils.showMessage(R.string.network_nodata);
							}
							
						}
						@Override
						public void onStart() {
							
						}
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}
					});
		}
		@Override
		public void onClick(View v) {
			// Only the title bar's back area is handled, and tapping it closes this screen.
			switch (v.getId()) {
			case R.id.include_common_title_layout:
				this.finish();
				break;
	
			default:
				break;
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The one-row shift treats list position 1 as the first entry of mList.
			Map<String,Object> map=mList.get(position-1);
			if(map!=null&&map.size()>0){
				// The detail screen gets this screen's request code plus the row's id and title,
				// each converted with String.valueOf.
				intent.putExtra("reqCode", reqCode);
				intent.putExtra("cId", String.valueOf(map.get("id")));
				intent.putExtra("title", String.valueOf(map.get("title")));
				intent.setClass(RecomArticleActivity.this, CampusListDetailActivity.class);
				startActivity(intent);
			}
		}

}
