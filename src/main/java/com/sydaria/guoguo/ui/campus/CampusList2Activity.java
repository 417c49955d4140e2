/*
 * Shows a paged, pull-to-refresh list of news entries fetched by POST from the mobilecms newslist
 * endpoint, filtered by the siteId, classifyId and reqCode extras. onCreate must run init, then
 * setUpView, then getLists, because the adapter and the list view have to exist before the first
 * response arrives. Every response is appended to mList, which the adapter reads directly, and the
 * paging mode is switched so that loading more stops once a short or empty page comes back.
 * Tapping a row opens CampusListDetailActivity, but only for two reqCode values.
 */
package com.sydaria.guoguo.ui.campus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CampusList2Activity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullToRefreshListView;
	private CampusList2Adapter adapter;
	private ListView actualListView;
	private TextView titleTv;
	private LinearLayout backLayout;
	
	private HttpUtils http = new HttpUtils();
	/**
	 * Reused for every row tap, so each tap overwrites the extras left by the previous one.
	 */
	private Intent intent = new Intent();
	private Bundle bundle = new Bundle();

	private String siteId;
	private String classifyId;
	/**
	 * Sent with each list request, and also decides whether a row tap opens the detail screen.
	 */
	private String reqCode;

	private String title;
	// 每页显示多少条
	private static final int pageSize = 15;
	/**
	 * One-based page number sent as pageNum. Pull-down resets it to 1 and pull-up adds 1 before
	 * fetching.
	 */
	private int currentPage = 1;
	/**
	 * The same list instance is handed to every adapter, so items appended here show up after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_list2);
		init();
		setUpView();
		getLists();
	}

	private void init() {
		// The dialog opened here is closed by stopProgressDialog in both getLists callbacks.
		startProgressDialog(getResources().getString(R.string.hint_loading));
		backLayout = (LinearLayout) findViewById(R.id.include_common_title_layout);
		backLayout.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.include_common_title_tv);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.campus_list2_pull_refresh_list);
		
		siteId = getIntent().getStringExtra("siteId");
		classifyId = getIntent().getStringExtra("classifyId");
		reqCode = getIntent().getStringExtra("reqCode");
		
		title = getIntent().getStringExtra("title");
		titleTv.setText(title);
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_logo_2)
				.showImageForEmptyUri(R.mipmap.ic_logo_2).showImageOnFail(R.mipmap.ic_logo_2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundedBitmapDisplayer(0)).build();
	}

	private void setUpView() {
		// Starts with load-more enabled; the response handlers switch to PULL_FROM_START when no
		// further page is expected.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		adapter = new CampusList2Adapter(getApplicationContext(), mList);
		actualListView.setAdapter(adapter);
		
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 显示上次更新时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// 清空,重新设置
						mList.clear();
						currentPage = 1;
						// A fresh adapter over the cleared mList makes the list show as empty
						// right away while page 1 reloads.
						adapter = new CampusList2Adapter(
								getApplicationContext(), mList);
						actualListView.setAdapter(adapter);
						// 加载数据
						getLists();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉刷新
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 显示上次更新时间
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 加载更多
						currentPage = currentPage + 1;
						// Loads the next page; its rows are appended to mList after the ones
						// already shown.
						getLists();
					}
				});
	}
	
	/**
	 * 获取信息
	 */
	private void getLists(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", String.valueOf(pageSize));
		// Sends the page number as text, for example "3" for the third pull-up load.
		params.addBodyParameter("pageNum", currentPage + "");
		params.addBodyParameter("siteId", siteId);
		params.addBodyParameter("classifyId", classifyId);
		params.addBodyParameter("reqCode", reqCode);

		String url = Constant.API_URL + "/guoguo/rest/mobilecms/newslist";
		
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				Map<String, Object> resultMap = JSONUtil.getMapForJson(result);
				// String.valueOf turns a missing key into the text "null", so a response without a
				// code falls into the error branch.
				String code = String.valueOf(resultMap.get("code"));
				String msg = String.valueOf(resultMap.get("msg"));
				// "0000" is the only success code. Any other code shows the server's msg and
				// empties the list on the first page.
				if (code.equals("0000")) {
					String data = String.valueOf(resultMap.get("result"));
					list = JSONUtil.getlistForJson(data);
					if (list != null && list.size() > 0) {
						mList.addAll(list);
						// Scrolls to the first row of the newly loaded page, for example page 3
						// with 15 rows per page gives position 30.
						actualListView.setSelection(pageSize
								* ((currentPage - 1)));
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete(); // 要执行的任务完成后调用一次这个
						// 当一页<pageSize时不允许上拉加载
						if (mList.size() % pageSize != 0 || list.size() == 0) {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					} else {
						// A success code with no rows: on page 1 this clears the list, and it
						// always disables pull-up because the list passed in is empty.
						setNotDataPullToRefresh(new ArrayList<Map<String, Object>>());
					}
				} else {
					ToastUtils.showMessage(msg);
					// Here list is still the empty list created above, so the outcome is the same
					// as the no-rows case after the server message is shown.
					setNotDataPullToRefresh(list);
				}
				stopProgressDialog();
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailure(HttpException error, String errorMsg) {
				// Exception code 0 is shown as "network unavailable"; any other code is shown as
				// "no data".
				if (0 == error.getExceptionCode()) {
					ToastUtils
							.showMessage(R.string.network_unavailable);
				} else {
					ToastUtils.showMessage(R.string.network_nodata);
				}
				setNotDataPullToRefresh(new ArrayList<Map<String,Object>>());
				stopProgressDialog();
			}
		});
	}
			
	// 数据自定义处理
	private void setNotDataPullToRefresh(List<Map<String, Object>> list) {
		if (currentPage == 1 && mList != null && mList.size() > 0) {
			mList.clear();
		}
		mList.addAll(list);
		adapter.notifyDataSetChanged();
		mPullToRefreshListView.onRefreshComplete(); // 要执行的任务完成后调用一次这个
		// 当一页<pageSize时不允许上拉加载
		if (mList.size() % pageSize != 0 || list.size() == 0) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	
	/**
	 * 列表显示适配器
	 * 
	 */
	private class CampusList2Adapter extends BaseAdapter {

		private List<Map<String, Object>> campusList = new ArrayList<Map<String, Object>>();
		private LayoutInflater inflater;
		private Context context;

		/**
		 * Keeps a reference to the caller's list rather than a copy, so getCount follows changes
		 * to mList.
		 */
		public CampusList2Adapter(Context ctx,
				List<Map<String, Object>> campusList) {
			this.campusList = campusList;
			this.context = ctx;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return campusList.size();
		}

		@Override
		public Object getItem(int position) {
			return campusList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row already carries its holder as a tag, which avoids repeated
			// findViewById lookups.
			ImageItemHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.campus_list_item2, null, false);
				holder = new ImageItemHolder();
				holder.headImg = (ImageView) convertView.findViewById(R.id.campus_list_item2_head);
				holder.titleIv = (TextView) convertView
						.findViewById(R.id.campus_list_item2_title);
				holder.dateIv = (TextView) convertView
						.findViewById(R.id.campus_list_item2_date);
				convertView.setTag(holder);
			} else {
				holder = (ImageItemHolder) convertView.getTag();
			}
			Map<String, Object> map = campusList.get(position);
			// Absent map keys become the text "null", so a missing title or date is displayed
			// literally, and a missing cover appends "null" to the image base URL.
			String imgUrl = String.valueOf(map.get("coverImg"));
			String title = String.valueOf(map.get("title"));
			String date = String.valueOf(map.get("deployTime"));

			holder.titleIv.setText(title);
			holder.dateIv.setText(date);
			
			// Relative cover paths are joined to Constant.IMAGE_URL. The options set in init show
			// the logo while loading, on failure or for an empty URI.
			imageLoader.displayImage(Constant.IMAGE_URL + imgUrl, holder.headImg, options);
			return convertView;
		}
		
		// 使用ViewHolder加快ListView加载速度
		private class ImageItemHolder {
			ImageView headImg;
			TextView titleIv, dateIv;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(reqCode.equals("WindowOfParty")||reqCode.equals("InterCommucation")){
			// Subtracts one because the pull-to-refresh header takes position 0 of the inner
			// ListView, so row k of mList appears at position k + 1.
			Map<String, Object> map = mList.get(position - 1);
			
			intent.putExtra("reqCode", reqCode);
			// The detail screen builds its content URL from this id and the reqCode.
			intent.putExtra("cId", String.valueOf(map.get("id")));
			intent.putExtra("title", title);
			intent.setClass(this, CampusListDetailActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// The whole title bar layout acts as the back control.
		if (v.getId() == R.id.include_common_title_layout) {
			finish();
		}
	}

}
