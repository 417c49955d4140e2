/*
 * Teacher-side class honor screen: it loads a paged list of honor posts for one class into a
 * pull-to-refresh list, and lets non-parent users add gallery or camera photos to publish a new
 * honor. onCreate must run initPass, initView and initData in that order, because the view reads
 * classRole and the data step picks the list and picture endpoints from classType. doRefreshData
 * appends each page into mData, which the adapter, the item click handler and the refresh receiver
 * all share. pageNum and totalpage decide whether pull-up paging stays on. Tapping a row opens
 * either a detail page or, through getPicList, a gallery screen.
 */
package com.sydaria.guoguo.ui.classgarden;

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
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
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

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师端，班级荣誉
 */
public class ClassHonorTActivity extends GuoBaseFragmentActivity implements ClassStyleListAdapter.Invoke ,View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ListView>{

	private LinearLayout view_head;
	private ImageView img_add;
	private LinearLayout layout_body;
	private TextView titleView;
	private ListView listView;
	private PullToRefreshListView abPullToRefreshView;
	/**
	 * Page count from the last successful list response; it is compared with pageNum to decide
	 * whether pull-up loading stays enabled.
	 */
	private int totalpage;
	/**
	 * The 1-based page last requested. It is raised before a pull-up request and lowered again if
	 * that request fails.
	 */
	private int pageNum = 1;
	private String url;
	private String picList_url;
	private ClassStyleListAdapter adapter;
	/**
	 * The rows shown by the adapter, in display order. The adapter holds this same list object, so
	 * it is cleared and appended in place and never replaced.
	 */
	private ArrayList<ResultClassStyleListItem> mData = new ArrayList<ResultClassStyleListItem>();
	private DeployComparator comparator;
	private String classId;
	private String classRole;
	private String classType;
	private SelectFilePopupWindow selectFilePopupWindow;
	private static final int REQUESTCODE_PICK = 1; // 相册选图标记
	private static final int REQUESTCODE_TAKEPHOTO = 0;
	String imageName;
	/**
	 * MediaStore content uri the camera writes into; it is set in onClick and read back in
	 * onActivityResult.
	 */
	Uri photoUri;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册班级、校园数据刷新广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_CLASS_DATAREFRESH);
		filter.addAction(Constant.ACTION_CAMPUS_DATAREFRESH);
		// The receiver is registered before the layout and adapter exist, and it stays active
		// until onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(classRefreshReceiver, filter);
		
		setContentView(R.layout.activity_class_new_style_t);
		mContext = this;
		// Order matters here: initView calls classRole.equals, so classRole must be non-null after
		// initPass. initData must also set url before doRefreshData posts.
		initPass(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * Only role, type and the pending camera photo uri are saved here. classId is read from the
	 * launching intent again in initData.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//保存传过来的参数
		super.onSaveInstanceState(outState);
		
		outState.putString("classRole", this.classRole);
		outState.putString("classType", this.classType);
		outState.putParcelable("photoUri", this.photoUri);
	}

	/**
	 * 初始化应用传递来的参数，处理异常情况
	 */
	private void initPass(Bundle savedInstanceState){
		//状态还原
		if(savedInstanceState!=null){
			// Restored state takes priority, and the intent extras are read only on a fresh start.
			try{
				classRole = savedInstanceState.getString("classRole");
				classType = savedInstanceState.getString("classType");
				photoUri = savedInstanceState.getParcelable("photoUri");
			}catch(Exception e){
			}
		}
		//正常流程启动
		else{
			Intent intent = getIntent();
			if(intent!=null){
				Bundle extras = intent.getExtras();
				if(extras!=null){
					try{
						classRole = extras.getString("classRole");
						classType = extras.getString("classType");
					}catch(Exception e){
					}
				}
			}
		}
	}
	
	/**
	 * 按钮返回点击监听
	 * @param v
	 */
	public void back(View v) {
        finish();
    }

	@Override
	protected void initView() {
		selectFilePopupWindow = new SelectFilePopupWindow(this, this);
		titleView = (TextView) findViewById(R.id.include_common_title_tv);
		layout_body = (LinearLayout) findViewById(R.id.layout_body);
		titleView.setText("班级荣誉");
		abPullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
        abPullToRefreshView.setOnRefreshListener(this);
        abPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = abPullToRefreshView.getRefreshableView();
        
        final View headView2 = LayoutInflater.from(this).inflate(R.layout.view_class_newstyle_t, null);
        // Only non-parent roles get this extra header row, whose image acts as the add-photo
        // button. It shifts every data row down by one more position.
        if(!classRole.equals("parent")){
        	TextView day = (TextView)headView2.findViewById(R.id.tv_day);
        	day.setText("今天");
        	LinearLayout linearLayout_headView2_center = (LinearLayout) headView2.findViewById(R.id.layout_content);
        	linearLayout_headView2_center.setVisibility(View.INVISIBLE);//中间不可见
        	img_add = (ImageView)headView2.findViewById(R.id.layout_pics);
        	img_add.setVisibility(View.VISIBLE);
        	img_add.setImageResource(R.mipmap.btn_open_camera);
        	listView.addHeaderView(headView2);
        }
        adapter = new ClassStyleListAdapter(this, mData,classRole);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by the rows placed before the data. For parents, position p
				// maps to mData[p-1]. For other roles, position 1 is the camera header and p maps
				// to mData[p-2], so position 3 shows mData[1].
				if(classRole.equals("parent")){
					final ResultClassStyleListItem itemData = mData.get(position - 1);
					// An imgType of 0 opens the text detail page, where reqCode selects the TR
					// endpoint when classType is "1". Any other imgType loads the picture set
					// first.
					if(itemData.getImgType()==0){
						Bundle bundle = new Bundle();
		        		bundle.putString("cId", String.valueOf(itemData.getId()));
		        		bundle.putString("title", "班级荣誉");
		        		if(classType.equals("1")){
		        			bundle.putString("reqCode", "ClassHonorsTR");
		        		}else{
		        			bundle.putString("reqCode", "ClassHonors");
		        		}
		        		Intent mIntent = new Intent(ClassHonorTActivity.this, CampusListDetailActivity.class);
		        		mIntent.putExtras(bundle);
		        		startActivity(mIntent);
					}else{
						getPicList(itemData);
					}
				}else{
					if(position-1==0){
						selectFilePopupWindow.showAtLocation(
								ClassHonorTActivity.this.layout_body,
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}else{
						final ResultClassStyleListItem itemData = mData.get(position - 2);
						if(itemData.getImgType()==0){
							Bundle bundle = new Bundle();
			        		bundle.putString("cId", String.valueOf(itemData.getId()));
			        		bundle.putString("title", "班级荣誉");
			        		if(classType.equals("1")){
			        			bundle.putString("reqCode", "ClassHonorsTR");
			        		}else{
			        			bundle.putString("reqCode", "ClassHonors");
			        		}
			        		Intent mIntent = new Intent(ClassHonorTActivity.this, CampusListDetailActivity.class);
			        		mIntent.putExtras(bundle);
			        		startActivity(mIntent);
						}else{
							getPicList(itemData);
						}
					}
				}
			}
		});
        // Image loading pauses while the list is scrolled or flung.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}
	
	private void getPicList(final ResultClassStyleListItem itemData){
		// A deployId of 0 means there is no picture set, so no request is sent.
		if(itemData.getDeployId() == 0){
			ToastUtils.showMessage("无图集");
			return;
		}
		AbRequestParams params = new AbRequestParams();
		params.put("cId", itemData.getId());
		mAbHttpUtil.post(picList_url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode,String content) {
						try {
							JSONObject json = new JSONObject(content);
							String msgcode = json.getString("code");
							String msg = json.getString("msg");
							// Only code "0000" with a non-empty result opens the gallery. Any
							// other code shows nothing, and parse errors are only logged.
							if ("0000".equals(msgcode)) {
								ArrayList<PicList> results = AbJsonUtil.fromJson(json.getString("result"), 
										new TypeToken<ArrayList<PicList>>() { });
								if (results != null && results.size() > 0) {
									// Each picture becomes a map with summary and imgUrl keys. The
									// whole set, plus the row's id and deployId as strings, goes
									// to ClassStyleDetailsActivity in one serializable HashMap
									// extra named data.
									ArrayList<HashMap<String, Object>> imgUrlList = new ArrayList<HashMap<String, Object>>();
									for (PicList picList:results){									
										HashMap<String, Object> map=new HashMap<String, Object>();
										map.put("summary", picList.getSummary());
										map.put("imgUrl", picList.getImgUrl());
										imgUrlList.add(map);
									}
									HashMap<String, Object> datas=new HashMap<String, Object>();
									datas.put("id", String.valueOf(itemData.getId()));
									datas.put("deployId", String.valueOf(itemData.getDeployId()));
									datas.put("list", imgUrlList);
									Intent mIntent = new Intent(ClassHonorTActivity.this, ClassStyleDetailsActivity.class);
									mIntent.putExtra("data",datas);
									mIntent.putExtra("classRole", classRole);
									mIntent.putExtra("classType",classType);
									startActivity(mIntent);
								} else{
									ToastUtils.showMessage(msg);
							 	}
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
						if(!isFinishing()){
							stopProgressDialog();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,Throwable error) {
						ToastUtils.showMessage(error.getMessage());
					}
				});
	}
	
	@Override
	protected void initData() {
		classId = getIntent().getStringExtra("classId");
		// A classType of "1" selects the TR variants of both the list and picture endpoints. Any
		// other value, including null, uses the default ones.
		if("1".equals(classType)){
			url = getString(R.string.baseUrl)
					+ getString(R.string.url_tr_mobilecms_classshonorslist);
			picList_url = getString(R.string.baseUrl) + getString(R.string.url_tr_mobilecms_piclist); //获取图片
			
		}else{
			url = getString(R.string.baseUrl)
					+ getString(R.string.url_mobilecms_classshonorslist);
			picList_url = getString(R.string.baseUrl) + getString(R.string.url_mobilecms_piclist); //获取图片
		}
		comparator = new DeployComparator();
		// Loading starts over at page 1 with an empty list. The dialog started here is closed in
		// doRefreshData's onFinish.
		pageNum = 1;
		if(mData != null){
			mData.clear();
		}
		startProgressDialog("请稍后...");
		doRefreshData();
	}

	private void doRefreshData() {
		AbRequestParams params = new AbRequestParams();
		// Requests one page of 20 rows for the current pageNum.
		params.put("classId", classId);
		params.put("pageNum", pageNum);
		params.put("pageSize", 20);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(int statusCode, String content) {
				ResultClassStyleList result = AbJsonUtil.fromJson(content, ResultClassStyleList.class);
				if ("0000".equals(result.getCode())) {
					totalpage = result.getTotalpage();
					ArrayList<ResultClassStyleListItem> results = result.getResult();
					if (results != null && results.size() > 0) {
						// New rows are sorted newest first. Repeated deploy times are then
						// blanked, so only the first row of each time shows its label.
						Collections.sort(results, comparator);
						// 同一发布时间只保留第一条的时间显示
						ResultClassStyleListItem temp = null;
						// When appending, temp is the last row in mData with a non-blank time,
						// searched from the end down to index 1 and falling back to index 0. A
						// page that continues the previous page's last time therefore has its
						// leading rows blanked: if mData ends with time T, new times [T, T, U]
						// become ["", "", U].
						if(mData.size() > 0){
							for(int i=mData.size()-1;i > 0; i--){
								if(!mData.get(i).getDeployTime()
										.equals("")){
									temp = mData.get(i);
									break;
								}
							}
							if(temp == null){
								temp = mData.get(0);
							}
							for(int j = 0; j < results.size(); j++){
								ResultClassStyleListItem item = results.get(j);
								if(temp.getDeployTime().equals(
										item.getDeployTime())){
									item.setDeployTime("");
								}else{
									temp = results.get(j);
								}
							}
							mData.addAll(results);
						}else{
							// On the first page, the first row keeps its time and each later row
							// is compared with the last row that kept one, so [T, T, U, U] becomes
							// [T, "", U, ""].
							int i = 0;
							temp = results.get(i);
							for(i=1; i < results.size(); i++){
								ResultClassStyleListItem item = results.get(i);
								if(temp.getDeployTime().equals(
										item.getDeployTime())){
									item.setDeployTime("");
								}else{
									temp = results.get(i);
								}
							}
							mData.addAll(results);
						}
					}
				} else {
					// A rejected page undoes the increment from onPullUpToRefresh, so the same
					// page is requested again next time.
					if (pageNum > 1){
						pageNum--;
					}
					ToastUtils.showMessage(result.getMsg());
				}
			}

			@Override
			public void onFinish() {
				if(!isFinishing()){
					abPullToRefreshView.onRefreshComplete();
					adapter.notifyDataSetChanged();
					// On the last page, pull-up is turned off by allowing only pull-down. For
					// example, totalpage 3 with pageNum 3 leaves only refresh.
					if(totalpage == pageNum){
						abPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else{
						abPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
				stopProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				if (pageNum > 1){
					pageNum--;
				}
				ToastUtils.showMessage(error.getMessage());
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always reloads from page 1 and clears the shown rows before the request
		// returns.
		pageNum = 1;
		if (mData != null) {
			mData.clear();
			adapter.notifyDataSetChanged();
		}
		doRefreshData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up fetches the next page only while pages remain; otherwise it just ends the
		// refresh animation.
		if (totalpage > pageNum) {
			pageNum++;
			doRefreshData();
		} else {
			abPullToRefreshView.onRefreshComplete();
			ToastUtils.showMessage("没有更多了");
		}
	}

	/**
	 * Orders rows by their deployTime strings in reverse, so the larger string sorts first. It
	 * casts raw Objects and expects non-null times.
	 */
	class DeployComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			ResultClassStyleListItem one = (ResultClassStyleListItem) lhs;
			ResultClassStyleListItem two = (ResultClassStyleListItem) rhs;
			return one.getDeployTime().compareTo(two.getDeployTime()) * -1; // 倒序
		}
	}
	
	BroadcastReceiver classRefreshReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A class or campus refresh broadcast resets paging and reloads page 1, the same as a
			// pull-down.
			pageNum = 1;
			if(mData!=null){
				mData.clear();
				adapter.notifyDataSetChanged();
			}
			doRefreshData();
		}
	};

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(classRefreshReceiver);
		super.onDestroy();
	}

	@Override
	public void doLike(final ResultClassStyleListItem itemData) {
		// Posts a like with flag 1 for the current user. On any parsed reply, the row is marked
		// liked and the server message is shown, but the count rises by one only for code 0000.
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		params.put("cId", itemData.getId());
		params.put("flag", 1);
		mAbHttpUtil.post(getString(R.string.baseUrl)+getString(R.string.url_mobilecms_enjoyContent), params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					String msgcode = json.getString("code");
					String msg = json.getString("msg");
					ToastUtils.showMessage(msg);
					itemData.setIsEnjoyed(true);
					if(msgcode.equals("0000")){
						itemData.setEnjoyCount(itemData.getEnjoyCount() + 1);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
		case R.id.btn_pick_file:
			selectFilePopupWindow.dismiss();
			// Gallery pick: the selector opens with its own camera tile hidden and at most 6
			// images. The chosen paths come back under select_result in onActivityResult.
			Intent intent2 = new Intent(mContext,
					MultiImageSelectorActivity.class);
			// 是否显示拍摄图片
			intent2.putExtra("show_camera", false);
			// 最大可选择图片数量
			intent2.putExtra("max_select_count", 6);
			// 当为选择单选还是多选
			intent2.putExtra("select_count_mode", 1);
			
			startActivityForResult(intent2, REQUESTCODE_PICK);
			break;
		case R.id.btn_take_photo:
			// 拍照
			selectFilePopupWindow.dismiss();
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				
				// Creates an empty MediaStore image entry titled with the current timestamp, so
				// the camera has a content uri to write the full-size photo into. Any failure
				// while preparing this shows the camera error message instead.
				String filename = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
				.format(new Date());

				ContentValues values = new ContentValues();
				
				values.put(MediaStore.Images.Media.TITLE, filename);
				
				photoUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						values);
				// 指定调用相机拍照后照片的储存路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, REQUESTCODE_TAKEPHOTO);
			} catch (Exception e) {
				ToastUtils.showMessage(
						getString(R.string.open_camero_error), Toast.LENGTH_LONG);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pick and capture results open the publish screen with publishtype honor, the class
		// id and type, and a list of local image paths.
		if (resultCode == RESULT_OK) {
			// 发布班级荣誉照片
			final Intent intent = new Intent(mContext,
					PublishClassNoticeActivity.class);
			intent.putExtra("publishtype", "honor");
			intent.putExtra("classId", classId);
			if (requestCode == REQUESTCODE_PICK) {
				ArrayList<String> mSelectPath = data
						.getStringArrayListExtra("select_result");
				intent.putExtra("photoList", mSelectPath);
				intent.putExtra("classType", classType);
			} else if (requestCode == REQUESTCODE_TAKEPHOTO) {
				
				// A captured photo is located through photoUri, converted to a file path and sent
				// as a one-item list.
				String path = PictureUtils.getPathByUri(this, photoUri);
				
				PictureUtils.setNoramlDigree(path);
				
				ArrayList<String> mSelectPath=new ArrayList<String>();
				mSelectPath.add(path);
				intent.putExtra("photoList", mSelectPath);
				intent.putExtra("classType", classType);
			} 
			
			startActivity(intent);
		}
	}
}
