/*
 * Shows a paged list of items posted for from the newslist endpoint, each row showing a cover
 * image under the screen title. onCreate reads the query values from the launching Intent,
 * configures the shared ImageLoader, wires the pull-to-refresh list to an adapter over mList, then
 * requests page 1. Pull-down clears mList and reloads page 1, while pull-up increments currentPage
 * and appends the next page. The response callbacks grow or reset mList, which the adapter reads
 * directly, and turn pull-up on or off depending on whether the last page was full. Tapping a row
 * opens the detail screen for three request codes.
 */
package com.sydaria.guoguo.ui.campus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paged list of campus news items shown with their cover images.
 */
public class CampusImageListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Reused for every row tap; each tap overwrites the same three extras before starting the
	 * detail screen.
	 */
	private Intent intent = new Intent();
	
	private LinearLayout backLayout;
	private TextView titleTv;
	private PullToRefreshListView mPullToRefreshListView;
	
	/**
	 * The four values below come from the launching Intent in init and are sent as body parameters
	 * on every page request; title also labels every row.
	 */
	private String siteId;
	private String classifyId;
	private String reqCode;
	private String title;
	
    private ListView actualListView;
    private CampusImageListAdapter adapter;
    
	/**
	 * Shared with the adapter by reference, so appending to or clearing it here changes what the
	 * list shows once notifyDataSetChanged runs.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    /**
     * 1-based page number sent as pageNum; pull-up raises it before a request and a failed pull-up
     * lowers it back.
     */
    private int currentPage=1;
    /**
     * Also decides whether more pages may exist: pull-up stays enabled only while mList.size() is
     * a multiple of 15.
     */
    private int pageSize=15;
    
    private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_image_list);
		// The dialog is opened only here, for the first load, yet both response callbacks close it
		// after every request.
		startProgressDialog(getResources().getString(R.string.hint_loading));
		// init must run before getLists because it fills siteId, classifyId and reqCode, and
		// setUpView must create the adapter before any response arrives.
		init();
		setUpView();
		getLists();
	}
	
	private void init(){
		backLayout = (LinearLayout) findViewById(R.id.include_common_title_layout);
		backLayout.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.include_common_title_tv);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.campus_image_list_pull_refresh_list);
		
		siteId = getIntent().getStringExtra("siteId");
		classifyId = getIntent().getStringExtra("classifyId");
		reqCode = getIntent().getStringExtra("reqCode");
		title = getIntent().getStringExtra("title");
		titleTv.setText(title);
		imageLoader = ImageLoader.getInstance();
		// The loading, empty-URI and failure cases all show the app logo; RGB_565 uses 2 bytes per
		// pixel instead of ARGB_8888's 4, and a corner radius of 0 keeps images square.
		options = new DisplayImageOptions.Builder()
	      .showImageOnLoading(R.mipmap.ic_logo_3)
		  .showImageForEmptyUri(R.mipmap.ic_logo_3)
		  .showImageOnFail(R.mipmap.ic_logo_3)
		  .cacheInMemory(true)
		  .cacheOnDisk(true)
		  .considerExifParams(true)
	      .bitmapConfig(Bitmap.Config.RGB_565)
	      .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	      .displayer(new RoundedBitmapDisplayer(0))
	      .build();  
		
		// Configures the global ImageLoader singleton, which imageLoader refers to, before any row
		// is drawn.
		initImageLoaderTwo(getApplicationContext());
	}
	
	private void setUpView(){
		// Both directions start enabled; each response narrows this to PULL_FROM_START once a
		// short or empty page shows there is nothing more to load.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		// 设置适配器
		adapter = new CampusImageListAdapter(getApplicationContext() , mList);
		actualListView.setAdapter(adapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to page 1 with an empty mList makes the next response behave as a
				// first-page load; the new adapter below wraps the same mList object.
				mList.clear();
				currentPage=1;
				adapter = new CampusImageListAdapter(getApplicationContext() , mList);
				actualListView.setAdapter(adapter);
				getLists();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Raised before the request so pageNum asks for the next page; onFailure lowers it
				// again when the fetch fails.
				currentPage++;
				getLists();
			}
		});
	}
	/**
	 * Posts one page request for currentPage and merges the reply into mList in the callback,
	 * which runs after this method returns. The response carries code, msg and a result array, and
	 * only code "0000" is treated as success.
	 */
	private void getLists(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", "" + pageSize);
		params.addBodyParameter("pageNum", "" + currentPage);
		params.addBodyParameter("siteId", siteId);
		params.addBodyParameter("classifyId", classifyId);
		params.addBodyParameter("reqCode", reqCode);
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/newslist";
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current,boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				List<Map<String, Object>> nullList = new ArrayList<Map<String, Object>>();
				Map<String , Object> map = JSONUtil.getMapForJson(json);
				String code = String.valueOf(map.get("code"));
				String content = String.valueOf(map.get("msg"));
				if (code.equals("0000")) {// 操作成功
					String dataJson = String.valueOf(map.get("result"));
					List<Map<String, Object>> newList = JSONUtil.getlistForJson(dataJson);
					if(newList != null && newList.size() > 0){
						mList.addAll(newList);
						// Scrolls to where the new page starts: for page 3 this selects position
						// (3-1)*15 = 30, so the view stays near the freshly appended rows instead
						// of jumping to the top.
						actualListView.setSelection((currentPage-1)*pageSize);
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
						// A full last page may mean more data, so pull-up stays on: 30 rows keeps
						// BOTH, while 37 rows switches to PULL_FROM_START.
						if(mList.size()%pageSize==0&&newList.size()!=0){
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}else{
						// An empty first page empties the list; an empty later page keeps the
						// rows already loaded.
						if(currentPage == 1 && mList != null && mList.size() > 0){
	    					mList.clear();
	    				}
	    				mList.addAll(nullList);
	    				adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
						// nullList is always empty, so the condition is always false and pull-up
						// is always turned off.
						if(mList.size()%pageSize==0&&nullList.size()!=0){
						}else{
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				} else {
					// A non-success code empties the list on the first page, keeps the rows of
					// earlier pages on a later one, and shows the server's msg text.
					if(currentPage == 1 && mList != null && mList.size() > 0){
						mList.clear();
					}
					mList.addAll(nullList);
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					if(mList.size()%pageSize==0&&nullList.size()!=0){
					}else{
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					ToastUtils.showMessage(content);
				}
				stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.getExceptionCode();
				// A transport failure during pull-up keeps the loaded rows and steps the page
				// back; otherwise it leaves an empty list with pull-up disabled.
				if(currentPage > 1){
					currentPage--;
					mPullToRefreshListView.onRefreshComplete();
				}else{
					setNotDataPullToRefresh(new ArrayList<Map<String, Object>>());
				}
				ToastUtils.showMessage(msg);
				stopProgressDialog();
			}

		});
	}
	
	/**
	 * Clears mList without checking currentPage, so it fits only first-page cases such as the
	 * onFailure call above; with an empty newList, newList.size() is 0, the else branch runs and
	 * pull-up is turned off.
	 */
	private void setNotDataPullToRefresh(List<Map<String, Object>> newList){
		if(mList != null && mList.size() > 0){
			mList.clear();
		}
		mList.addAll(newList);
		adapter.notifyDataSetChanged();
		mPullToRefreshListView.onRefreshComplete();
		if(mList.size()%pageSize==0&&newList.size()!=0){
		}else{
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	/**
	 * Row adapter over the list passed in; it keeps no copy, so mList changes show up after
	 * notifyDataSetChanged.
	 */
	private class CampusImageListAdapter extends BaseAdapter{
		private List<Map<String, Object>> campusList = new ArrayList<Map<String,Object>>();
		private Context context;
		private LayoutInflater inflater;
		public CampusImageListAdapter(Context context,List<Map<String, Object>> campusList){
			this.campusList = campusList;
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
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
			// Row ids are positions, not the items' server id; the id used for navigation is read
			// from the map in onItemClick.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItemHolder holder;
			// Recycled rows keep their ImageItemHolder in the view tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.campus_image_list_item, null, false);
				holder = new ImageItemHolder();
				holder.headView = (ImageView) convertView.findViewById(R.id.campus_image_list_item_head);
				holder.nameTv = (TextView) convertView.findViewById(R.id.campus_image_list_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ImageItemHolder) convertView.getTag();
			}
			
			// A missing coverImg becomes the text "null" through String.valueOf and is still
			// appended to Constant.IMAGE_URL.
			String coverImg = String.valueOf(campusList.get(position).get("coverImg"));
			holder.nameTv.setBackgroundColor(Color.parseColor("#ff7f00"));
			// Every row shows the screen title from the Intent on an orange background rather than
			// a field of the item.
			holder.nameTv.setText(title);
			// The loader fetches asynchronously and shows the logo while loading or on failure, as
			// set in options in init.
			imageLoader.displayImage(Constant.IMAGE_URL + coverImg, holder.headView, options);  
			return convertView;
		}
		private class ImageItemHolder{
			ImageView headView;
			TextView nameTv;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only these three request codes open the detail screen; taps in any other list do
		// nothing.
		if(reqCode.equals("OrgShow")||reqCode.equals("StudentFood")||reqCode.equals("MoralityEducation")){
			if(mList!=null&&mList.size()>0){
				// position is offset by the pull-to-refresh header
				Map<String , Object> map = mList.get(position - 1);
				intent.putExtra("reqCode", reqCode);
				intent.putExtra("cId", String.valueOf(map.get("id")));
				intent.putExtra("title", title);
				intent.setClass(this, CampusListDetailActivity.class);
				startActivity(intent);
			}
		}
	}
	
	// @formatter:off
    public void initImageLoaderTwo(Context context) {

        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "GuoGuo/ImageCache/SchoolCampus");

        // The memory cache gets one eighth of the maximum heap in bytes: with a 256 MB heap,
        // cacheSize is 268435456 / 8 = 33554432 bytes (32 MB).
        int memClass = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = memClass / 8;

        // The builder keeps only the last memoryCache passed, the LruMemoryCache sized by
        // cacheSize; three loader threads run below normal priority, and LIFO ordering serves the
        // most recently requested images, usually the rows just scrolled into view, first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
		        .threadPoolSize(3)
		        .threadPriority(Thread.NORM_PRIORITY - 2)
		        .denyCacheImageMultipleSizesInMemory()
		        .memoryCacheExtraOptions(800, 500)
		        .memoryCacheSize(5 * 1024) 
		        .memoryCacheSizePercentage(13)
		        .memoryCache(new FIFOLimitedMemoryCache(5 * 1024))
		        .memoryCache(new LargestLimitedMemoryCache(5 * 1024))
		        .memoryCache(new LRULimitedMemoryCache(5 * 1024))
		        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
		        .memoryCache(new WeakMemoryCache())
		        .memoryCache(new LruMemoryCache(cacheSize))
		        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		        .diskCacheSize(50 * 1024 * 1024) // 50 Mb
		        .diskCache(createDiskCache(cacheDir))
		        .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
		        .build();
        imageLoader.init(config);
    }

    /**
     * Prefers a 50 MB LRU disk cache with MD5 file names; if its constructor throws IOException,
     * falls back to an unbounded cache in the same directory.
     */
    private DiskCache createDiskCache(File cacheDir) {
        try {
            return new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            return new UnlimitedDiskCache(cacheDir);
        }
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the title bar's back area is registered with this listener; it closes the screen.
		if(id == R.id.include_common_title_layout){
			finish();
		}
	}
}
