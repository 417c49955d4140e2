/*
 * Shows a two-way pull-to-refresh grid of image items from the newslist endpoint, loaded page by
 * page. onCreate calls init to read the intent extras and build the image options, then setUpView
 * to bind the grid to mList, then getLists to post the current page. A pull down resets to page 1
 * with a fresh adapter, and a pull up increments currentPage before loading. After each response
 * the pull mode keeps pull-up only while the item count is a whole multiple of pageSize. Only the
 * IntroduceOfLeader and TeacherShow request codes make a tapped cell open
 * CampusListDetailActivity.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CampusImageGridActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private PullToRefreshGridView mPullToRefreshGridView;
	
	private GridView mGridView;
	
	private CampusImageGridAdapter adapter;
	
	private LinearLayout backLayout;
	
	private TextView titleTv;
	
	/**
	 * A single Intent is reused for every tap; each tap overwrites the same extra keys before
	 * starting the detail screen.
	 */
	private Intent intent = new Intent();
	
	private Bundle bundle = new Bundle();
	
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	
	// 每页显示的大小
	private static final int pageSize = 15;
	
	// 当前页面
	private int currentPage = 1;
	
	// 图片加载
	private DisplayImageOptions options;
	
	private ImageLoader imageLoader;
	
	// 传递参数
	private String siteId;
	private String classifyId;
	private String reqCode;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_image_grid);
		// init must come first because setUpView uses the grid found there, and setUpView must
		// come before getLists because the response callback uses adapter and mGridView.
		init();
		setUpView();
		getLists();
	}
	
	private void init() {
		backLayout = (LinearLayout) findViewById(R.id.include_common_title_layout);
		backLayout.setOnClickListener(this);
		
		titleTv = (TextView) findViewById(R.id.include_common_title_tv);
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.campus_image_grid_pull_refresh_list);
		
		siteId = getIntent().getStringExtra("siteId");
		classifyId = getIntent().getStringExtra("classifyId");
		reqCode = getIntent().getStringExtra("reqCode");
		title = getIntent().getStringExtra("title");
		titleTv.setText(title);
		
		// Every load state (loading, empty URI, failure) shows the app logo; images are cached in
		// memory and on disk, decoded as RGB_565 and drawn with 6-pixel rounded corners.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_logo_1).showImageForEmptyUri(R.mipmap.ic_logo_1).showImageOnFail(R.mipmap.ic_logo_1)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(6)).build();
		imageLoader = ImageLoader.getInstance();
	}
	
	private void setUpView() {
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(this);
		adapter = new CampusImageGridAdapter(getApplicationContext(), mList);
		mGridView.setAdapter(adapter);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Any dialog still open is closed here because getLists opens a new one.
				stopProgressDialog();
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新上次刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mList.clear();
				currentPage = 1;
				// A new adapter over the same, now empty, mList is attached so the grid drops the
				// old rows before page 1 returns.
				adapter = new CampusImageGridAdapter(getApplicationContext(), mList);
				mGridView.setAdapter(adapter);
				getLists();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				stopProgressDialog();
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 加载下方数据
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// currentPage is raised before the request so getLists sends the next page number.
				currentPage++;
				getLists();
			}
		});
	}
	
	private void getLists() {

		startProgressDialog(getResources().getString(R.string.hint_loading));
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", "15");
		params.addBodyParameter("pageNum", currentPage + "");
		params.addBodyParameter("siteId", siteId);
		params.addBodyParameter("classifyId", classifyId);
		params.addBodyParameter("reqCode", reqCode);
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/newslist";
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				List<Map<String, Object>> tempMList = new ArrayList<Map<String, Object>>();
				Map<String, Object> mapForJson = JSONUtil.getMapForJson(result);
				String code = String.valueOf(mapForJson.get("code"));
				String msg = String.valueOf(mapForJson.get("msg"));
				
				if (code.equals("0000")) {
					tempMList = JSONUtil.getlistForJson(String.valueOf(mapForJson.get("result")));
					if (tempMList != null && tempMList.size() > 0) {
						mList.addAll(tempMList);
						// This scrolls to the first item of the new page: page 3 with pageSize 15
						// selects position 30.
						mGridView.setSelection((currentPage - 1) * pageSize);
						adapter.notifyDataSetChanged();
						mPullToRefreshGridView.onRefreshComplete();
						// With 30 items both pull directions stay on; with 37, a short last page,
						// only pull-down remains.
						if (mList.size() % pageSize == 0 && tempMList.size() != 0) {
							mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						// An empty page clears the list if it is page 1, or keeps the earlier
						// pages otherwise, and turns pull-up off in either case.
						setNotDataPullToRefresh(new ArrayList<Map<String, Object>>());
					}
				} else {
					ToastUtils.showMessage(msg);
					// tempMList is still the empty list created above, so a non-"0000" code keeps
					// the pages already shown.
					setNotDataPullToRefresh(tempMList);
				}
				stopProgressDialog();
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Exception code 0 shows the network-unavailable message; any other code shows the
				// no-data message.
				if (error.getExceptionCode() == 0) {
					ToastUtils.showMessage(R.string.network_unavailable);
				} else {
					ToastUtils.showMessage(R.string.network_nodata);
				}
				setNotDataPullToRefresh(new ArrayList<Map<String, Object>>());
				stopProgressDialog();
			}
			
		});
	}
	
	/**
	 * Replaces the whole list with tempMList on the first page and appends on later pages. On
	 * failure an empty list is passed, so pages already shown stay, and pull-up is turned off
	 * when the count is not a multiple of pageSize or tempMList is empty.
	 */
	private void setNotDataPullToRefresh(List<Map<String, Object>> tempMList) {
		if (currentPage == 1 && mList != null && mList.size() > 0) {
			mList.clear();
		}
		mList.addAll(tempMList);
		adapter.notifyDataSetChanged();
		mPullToRefreshGridView.onRefreshComplete();
		// This method only turns pull-up off; pull-up comes back only on a success whose item
		// count is a multiple of pageSize.
		if (mList.size() % pageSize != 0 || tempMList.size() == 0) {
			mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps for other request codes are ignored.
		if ((reqCode.equals("IntroduceOfLeader") || reqCode.equals("TeacherShow")) && mList != null && mList.size() > 0) {
			Map<String, Object> map = mList.get(position);
			intent.putExtra("reqCode", reqCode);
			intent.putExtra("cId", String.valueOf(map.get("id")));
			intent.putExtra("title", title);
			intent.setClass(CampusImageGridActivity.this, CampusListDetailActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.include_common_title_layout:
			finish();
			break;
		}
	}
	
	private class CampusImageGridAdapter extends BaseAdapter {
		
		/**
		 * The constructor replaces this list with the list it is given, so the adapter reads mList
		 * directly and sees every addAll and clear.
		 */
		private List<Map<String, Object>> campusList = new ArrayList<Map<String, Object>>();
		
		private LayoutInflater inflater;
		
		private Context context;
		
		public CampusImageGridAdapter(Context context, List<Map<String, Object>> list) {
			this.campusList = list;
			this.context = context;
			inflater = LayoutInflater.from(context);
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
			ImageItemHolder holder = null;
			// Recycled cells reuse the holder stored in their tag, which skips the findViewById
			// lookups on every scroll.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.campus_image_grid_item, null, false);
				holder = new ImageItemHolder();
				holder.headView = (ImageView) convertView.findViewById(R.id.campus_image_grid_item_head);
				holder.nameTv = (TextView) convertView.findViewById(R.id.campus_image_grid_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ImageItemHolder) convertView.getTag();
			}
			Map<String, Object> map = campusList.get(position);
			// String.valueOf turns a missing key into the text "null", which is then shown as the
			// name or appended to the image base URL.
			String imageUrl = String.valueOf(map.get("coverImg"));
			String nameTxt = String.valueOf(map.get("title"));
			holder.nameTv.setText(nameTxt == null ? null : nameTxt);
			// coverImg is relative and is joined to Constant.IMAGE_URL to form the full image
			// address.
			imageLoader.displayImage(Constant.IMAGE_URL + imageUrl, holder.headView, options);
			return convertView;
		}
		
		private class ImageItemHolder {
			ImageView headView;
			TextView nameTv;
		}
	}
}
