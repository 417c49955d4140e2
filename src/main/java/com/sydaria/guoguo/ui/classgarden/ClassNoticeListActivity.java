/*
 * Shows a class's notices in two panes that the top buttons switch between: an "all notices"
 * pull-to-refresh list, and a "my notices" list whose rows swipe open pin and delete actions.
 * onCreate wires both panes and then starts their first loads. Along the way it picks the server
 * endpoints from the intent's classType and the stored user's role code, and asks the server
 * whether the publish controls should appear. Both panes share classId, classMap and user, but
 * each keeps its own page counter. A successful add from the publish screen resets both lists to
 * page one and reloads them.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CampusList1Adapter;
import com.sydaria.guoguo.adapter.NoticeModelAdapter;
import com.sydaria.guoguo.model.NoticeModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.teachermy.ClassNoticeDetailActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherNoticAddActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.NetworkUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级公告列表页
 */
public class ClassNoticeListActivity extends BaseActivity implements View.OnClickListener,AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{
	
	protected AbHttpUtil mAbHttpUtil;
	
	/**
	 * Request code for the publish screen, matched again in onActivityResult.
	 */
	private final int RESULT_ADD = 100;
	private HttpUtils http = new HttpUtils();
	private LinearLayout backLayout;
	private TextView titleTv;
	
	private User user;
	private String url;
	/**
	 * Reused for every row click in the all-notices list, so each putExtra overwrites the previous
	 * click's values.
	 */
	private Intent intent = new Intent();
	private Bundle bundle = new Bundle();
	/**
	 * Holds only the "id" entry set in initView, and is passed as "class" to the publish and
	 * detail screens.
	 */
	private HashMap<String, Object> classMap;//班级
	private String classId;// 班级ID
	private String classType;// 班级type
	/**
	 * Rows of the all-notices list; later pages are appended here rather than replaced.
	 */
	private List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
	private PullToRefreshListView mPullToRefreshListView; 
	private ListView actualListView;
	private int currentPage = 1;
	private int pageSize = 15;
	private CampusList1Adapter adapter;
	/**
	 * Sent with each all-notices request and forwarded to the detail screen; "ClassNoticeTR" when
	 * classType is "1", otherwise "ClassNotice".
	 */
	private String reqCode ;//请求参数（按班级类型区分）
	private String url_classnewslist ;//公告列表地址（按班级类型区分）

	
	private RadioGroup radioGroup;
	private Button btnAdd;
	private Button rb1_allNotice; //查看全部
	private Button rb2_myNotice; //我的公告
	private Button rb3_sendNotice; //发布公告
	/**
	 * Id of the pane button currently selected; the all-notices button is selected until the user
	 * taps another.
	 */
	private int seletedRb_Id = R.id.rb1_allNotice;
	
	private AbPullToRefreshView abPullToRefreshView_MY;//下拉刷新View
	private LinearLayout layout_my_notice;
	private RelativeLayout layout_head;
	private SwipeMenuListView listView_MY;
	private List<NoticeModel> modelList_MY;
	private NoticeModelAdapter noticeModelAdapter_MY;
	
	private String url_MY;
	private String urlDelete_MY;//删除或置顶
	private TextView titleView_MY;//title
	private int currentPage_MY = 1;
	private final int pageSize_MY = 15;//每页显示数量
	/**
	 * Stays 0 until the first successful my-notices response, so a footer load before then only
	 * shows the no-more toast.
	 */
	private int totalPage_MY;//总共有多少页
	private Handler handler_MY;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_garden_class_notice_list);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		// initView_MY must run before setUpView, because setUpView calls changeRadioState, which
		// reads layout_my_notice.
		initView();
		initView_MY();//初始化界面
		setUpView();
		getLists();
		
		// Chooses the my-notices endpoints and loads its first page; doRefreshData_MY posts to
		// url_MY, so this must come before any other call to it.
		initData_MY();//初始化数据
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		classMap = new HashMap<String, Object>();
		user = (User) PreferencesUtils.getObject(this, "user");
		classId = getIntent().getStringExtra("classId");
		classType = getIntent().getStringExtra("classType");

		classMap.put("id", classId);
		// classType "1" picks the "tr" deploy-check URL and the org notice-list path; any other
		// value, null included, picks the plain ones.
		if("1".equals(classType)){
			url = getString(R.string.baseUrl)+getString(R.string.url_tr_classgarden_notice_candeploy);
			url_classnewslist = Constant.API_URL + "/guoguo/rest/mobilecms/org/classnewslist";
			reqCode = "ClassNoticeTR";
			
		}else{
			reqCode = "ClassNotice";
			url = getString(R.string.baseUrl)+getString(R.string.url_classgarden_notice_candeploy);
			url_classnewslist = Constant.API_URL + "/guoguo/rest/mobilecms/classnewslist";
		}
		
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rb1_allNotice = (Button) findViewById(R.id.rb1_allNotice);
		rb2_myNotice = (Button) findViewById(R.id.rb2_myNotice);
		rb3_sendNotice = (Button) findViewById(R.id.rb3_sendNotice);
		rb1_allNotice.setOnClickListener(this);
		rb2_myNotice.setOnClickListener(this);
		rb3_sendNotice.setOnClickListener(this);
		
		backLayout = (LinearLayout) findViewById(R.id.include_common_title_layout);
		titleTv = (TextView) findViewById(R.id.include_common_title_tv);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.class_garden_class_notice_pull_refresh_list);
		
		//是否显示添加公告按钮
		doAddBtn();
	}
	
	/**
	 * 是否显示添加公告按钮
	 */
	private void doAddBtn() {
		AbRequestParams params = new AbRequestParams();
		params.put("classId", classId); 
		params.put("userId", user.getUserId());
		// The publish controls are shown only when the response has code "0000" and result "1";
		// other answers, failures and unparsable bodies leave radioGroup as it is.
		mAbHttpUtil.post(this.url, params, new AbStringHttpResponseListener(){

			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					
					String result = object.getString("result");
					String code = object.getString("code");
					if("0000".equals(code)){
						if("1".equals(result)){
							radioGroup.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
			}

			@Override
			public void onFinish() {
			}
		
		});
	}

	private void setUpView() {
		//初始化选中的按钮颜色
		changeRadioState(seletedRb_Id);
		
		titleTv.setText("班级公告");
		// BOTH allows pull down to reload and pull up for the next page; getLists narrows this
		// once the last page is reached.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullToRefreshListView.getRefreshableView();
		adapter = new CampusList1Adapter(getApplicationContext(), mList);
		actualListView.setAdapter(adapter);
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down starts over: the rows are cleared, the page goes back to 1 and a new
				// adapter is bound before page 1 is fetched.
				mList.clear();
				currentPage = 1;
				adapter = new CampusList1Adapter(getApplicationContext(), mList);
				actualListView.setAdapter(adapter);
				getLists();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The page is increased before the request; getLists and its failure callback step
				// it back if the request cannot complete.
				currentPage += 1;
				getLists();
			}
		});

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 belongs to the pull-to-refresh header, so the row index is one less
				// than the clicked position.
				Map<String, Object> map = mList.get(position - 1);//头占一个位置
				if(map != null && map.size() > 0){
					
					intent.putExtra("reqCode", reqCode);
					intent.putExtra("cId", String.valueOf(map.get("id")));
					intent.putExtra("title", "班级公告");
					intent.setClass(ClassNoticeListActivity.this, CampusListDetailActivity.class);
					startActivity(intent);
					
				}
			}
		});
	}

	private void getLists() {
		// When offline, the page counter is undone (only above page 1) and the refresh indicator
		// is closed without any request.
		if (!NetworkUtils.isAvailable(this.getApplicationContext())) {
			ToastUtils.showMessage(R.string.network_isnot_available);
			if (currentPage > 1) currentPage--;
			mPullToRefreshListView.onRefreshComplete();
			return;
		}else{
			startProgressDialog(getResources().getString(R.string.hint_loading));
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", pageSize+"");
		params.addBodyParameter("pageNum", currentPage+"");
		params.addBodyParameter("classId", classId);
		params.addBodyParameter("reqCode", reqCode);
		
		// Sends pageSize, pageNum, classId and reqCode as a POST body to the endpoint chosen in
		// initView.
		http.send(HttpRequest.HttpMethod.POST, url_classnewslist, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resultString = responseInfo.result;
				List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
				Map<String, Object> mapForJson = JSONUtil.getMapForJson(resultString);
				String result_code = String.valueOf(mapForJson.get("code"));
				String result_msg = String.valueOf(mapForJson.get("msg"));
				// Only code "0000" adds rows; any other code shows the server's msg, and an empty
				// result list changes nothing.
				if (result_code.equals("0000")) {
					String result = String.valueOf(mapForJson.get("result"));
					list = JSONUtil.getlistForJson(result);
					if(null != list && list.size() > 0){
						mList.addAll(list);
						// Scrolls to the first row of the page just added, e.g. page 3 with
						// pageSize 15 selects position 30.
						actualListView.setSelection((currentPage-1)*pageSize);
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
						
						// A total that is a whole multiple of the page size may mean more pages,
						// e.g. 30 rows keeps pull-up on, while 37 rows means the last page was
						// short, so only pull-down stays.
						if(mList.size() % pageSize == 0 && list.size() != 0){//可能还有更多数据
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}else{//已经加载完全部了
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}else{
					ToastUtils.showMessage(result_msg);
				}
				stopProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				stopProgressDialog();
				// Undoes the increment made by a pull-up so that the same page is requested again
				// next time.
				if (currentPage > 1) currentPage--;
				mPullToRefreshListView.onRefreshComplete();
				// Exception code 0 gets the "network unavailable" message; any other code gets the
				// "no data" message.
				if(error.getExceptionCode()==0){
					ToastUtils.showMessage(R.string.network_unavailable);
				}else{
					ToastUtils.showMessage(R.string.network_nodata);
				}
			}

		});
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rb1_allNotice://全部
			changeRadioState(view.getId());
			break;
		case R.id.rb2_myNotice://我的公告
			changeRadioState(view.getId());
			break;
		case R.id.rb3_sendNotice://发布
			Bundle bundle = new Bundle();
			// A local Bundle, so the activity's bundle field is not reused here.
			bundle.putSerializable("class", this.classMap);
			openActivityForResult(TeacherNoticAddActivity.class, bundle, RESULT_ADD);	
			break;
		default:
			break;
		}
	}
	
	/**
	 * 改变按钮状态
	 */
	@SuppressWarnings("deprecation")
	private void changeRadioState(int seletedRb_Id){
		// Exactly one pane is visible when the id is one of the two pane buttons; any other id
		// hides both.
		this.seletedRb_Id = seletedRb_Id;
		
		//第一个按钮的选中状态
		if(R.id.rb1_allNotice == seletedRb_Id){//全部
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			rb1_allNotice.setBackgroundResource(R.drawable.buttonstyle_2);
			rb1_allNotice.setTextColor(Color.rgb(255, 102, 0));
		}else{
			mPullToRefreshListView.setVisibility(View.GONE);
			rb1_allNotice.setBackgroundResource(R.drawable.buttonstyle_1);
			rb1_allNotice.setTextColor(Color.rgb(50, 50, 50));
		}
		
		//第二个按钮的选中状态
		if(R.id.rb2_myNotice == seletedRb_Id){//我的公告
			layout_my_notice.setVisibility(View.VISIBLE);
			rb2_myNotice.setBackgroundResource(R.drawable.buttonstyle_2);
			rb2_myNotice.setTextColor(Color.rgb(255, 102, 0));
		}else{
			layout_my_notice.setVisibility(View.GONE);
			rb2_myNotice.setBackgroundResource(R.drawable.buttonstyle_1);
			rb2_myNotice.setTextColor(Color.rgb(50, 50, 50));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_ADD:
			if (resultCode == RESULT_OK) {
				// Passes the success on to whichever screen opened this one.
				setResult(RESULT_OK);
				currentPage = 1;
				// Rows are cleared and the adapter notified before reloading, so the list shows no
				// stale notices while page 1 loads.
				mList.clear();
				adapter.notifyDataSetChanged();
				getLists();
				
				//我的公告列表 刷新
				modelList_MY.clear();
				noticeModelAdapter_MY.notifyDataSetChanged();
				currentPage_MY = 1;
				doRefreshData_MY();
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 初始化控件
	 */
	protected void initView_MY() {
		
		//默认先显示全部公告，我的公告不显示
		layout_my_notice = (LinearLayout)findViewById(R.id.layout_my_notice);
		// The my-notices pane starts hidden; changeRadioState later shows it only when its button
		// is selected.
		layout_my_notice.setVisibility(View.GONE);
		
		//隐藏我的公告的标题
		layout_head = (RelativeLayout)findViewById(R.id.layout_head);
		layout_head.setVisibility(View.GONE);
		
		//设置下拉刷新
		abPullToRefreshView_MY = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		abPullToRefreshView_MY.setOnHeaderRefreshListener(this);
		abPullToRefreshView_MY.setOnFooterLoadListener(this);
		
		listView_MY = (SwipeMenuListView) findViewById(R.id.list_view);
		modelList_MY = new ArrayList<NoticeModel>();
		noticeModelAdapter_MY = new NoticeModelAdapter(this, modelList_MY);
		listView_MY.setAdapter(noticeModelAdapter_MY);
		//点击事件
		listView_MY.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Indexes modelList_MY directly, since this list has no header row taking position
				// 0.
				bundle.putSerializable("notice", (Serializable) modelList_MY.get(position));
				bundle.putSerializable("class", classMap);
				openActivity(ClassNoticeDetailActivity.class, bundle); 	
			}
		});
		
		
		// 创建滑动菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 创建置顶条目
				SwipeMenuItem menuItem1 = new SwipeMenuItem(getApplicationContext());
				menuItem1.setBackground(new ColorDrawable(Color.rgb(0xd4, 0xd4, 0xd4)));
				menuItem1.setWidth(dp2px(90));
				menuItem1.setTitleSize(18);
				menuItem1.setTitleColor(Color.WHITE);
				menuItem1.setTitle("置顶");
				
				// 创建删除条目
				SwipeMenuItem menuItem = new SwipeMenuItem(getApplicationContext());
				menuItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x7F, 0x00)));
				menuItem.setWidth(dp2px(90));
				menuItem.setTitleSize(18);
				menuItem.setTitleColor(Color.WHITE);
				menuItem.setTitle("删除");
				
				
				
				// 将条目添加给menu
				menu.addMenuItem(menuItem1);
				menu.addMenuItem(menuItem);
				
			}
		};
		//为listView添加滑动菜单
		listView_MY.setMenuCreator(creator);
		
		handler_MY = new Handler();
		//滑动菜单监听
		listView_MY.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The notice id is read now, before the delay, so the operation still targets this
				// row if the list changes during the 250 ms.
				final String id = modelList_MY.get(position).getId();
				switch (index) {
				case 0://置顶
					// The 250 ms delay lets the swipe menu close first; onDestroy removes any
					// pending run.
					handler_MY.postDelayed(new Runnable() {
						@Override
						public void run() {
							doOperate_MY("TOP", id);	
						}
					}, 250);
					break;
				case 1://删除
					handler_MY.postDelayed(new Runnable() {
						@Override
						public void run() {
							doOperate_MY("DEL", id);	
						}
					}, 250);
					break;

				default:
					break;
				}
			}
		});
		
		titleView_MY= (TextView)findViewById(R.id.include_title_head_title);
		titleView_MY.setText("我的公告");
		//添加消息
		btnAdd = (Button)findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);
	}
	
	/**
	 * Posts the notice id and an operation type ("TOP" or "DEL") to urlDelete_MY; on code "0000"
	 * it clears the my-notices list and reloads page 1, and otherwise it shows the server's msg.
	 */
	private void doOperate_MY(String type, final String noticeId){
		
		AbRequestParams params = new AbRequestParams();
		params.put("cId", noticeId);//班级公告id
		params.put("type", type);//TOP置顶 DEL删除
		mAbHttpUtil.post(this.urlDelete_MY, params, new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					String code = object.getString("code");
					String msg = object.getString("msg");
					if("0000".equals(code)){
						
						modelList_MY.clear();
						noticeModelAdapter_MY.notifyDataSetChanged();
						currentPage_MY = 1;
						doRefreshData_MY();
						
					}else{
						// The list is left as it was when the server rejects the operation.
						ToastUtils.showMessage(msg);
					}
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
				
			}
		});
		
	}
	
	protected void initData_MY() {
		// The "trteacher" role uses the tr list and operate endpoints; every other role uses the
		// plain teacher ones.
		if(user.getRoleCode().equals("trteacher")){
			url_MY = getString(R.string.baseUrl)+getString(R.string.url_tr_teacher_notice_list);
			urlDelete_MY = getString(R.string.baseUrl)+getString(R.string.url_tr_teacher_notice_operate);
		}else{
			url_MY = getString(R.string.baseUrl)+getString(R.string.url_teacher_notice_list);
			urlDelete_MY = getString(R.string.baseUrl)+getString(R.string.url_teacher_notice_operate);
		}
		
		doRefreshData_MY();
	}
	
	/**
	 * 刷新列表
	 */
	private void doRefreshData_MY() {
		// Posts classId, userId, the current page and the fixed page size of 15 to url_MY.
		AbRequestParams params = new AbRequestParams();
		params.put("classId", classId);
		params.put("pageNum", currentPage_MY); 
		params.put("pageSize", pageSize_MY);
		params.put("userId", user.getUserId());
		mAbHttpUtil.post(url_MY, params, new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					String code = object.getString("code");
					String result = object.getString("result");
					
					if("0000".equals(code)){
						// The total page count drives onFooterLoad's decision whether another page
						// exists.
						String totalPage = object.getString("totalpage");
						totalPage_MY = Integer.parseInt(totalPage != null ? totalPage : "0");
						
						List<Map<String, Object>> list = JSONUtil.getlistForJson(result);
						// A null parse result is treated as an empty page, so nothing is added.
						if (list == null) list = new ArrayList<Map<String, Object>>();
						NoticeModel _model = null;
						// Each row needs title, deployTime and id entries, which become a
						// NoticeModel appended to the end of the list.
						for(Map<String, Object> map : list){
							_model = new NoticeModel();
							_model.setTitle(map.get("title").toString());//标题
							_model.setDate(map.get("deployTime").toString());//时间
							_model.setId(map.get("id").toString());
							
							modelList_MY.add(_model);
						}

						noticeModelAdapter_MY.notifyDataSetChanged();
					}
					// Both the header and the footer indicators are closed, whichever gesture
					// started this load.
					abPullToRefreshView_MY.onHeaderRefreshFinish();//刷新完毕后隐藏
					abPullToRefreshView_MY.onFooterLoadFinish();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFinish() {
				// Closed again here as well, since onSuccess skips these calls when the body fails
				// to parse.
				abPullToRefreshView_MY.onHeaderRefreshFinish();//刷新完毕后隐藏
				abPullToRefreshView_MY.onFooterLoadFinish();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}

		});
		
	}
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		modelList_MY.clear();
		noticeModelAdapter_MY.notifyDataSetChanged();
		currentPage_MY = 1;
		doRefreshData_MY();
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// More pages are fetched only while the counter is below the server's total, e.g. with 3
		// pages, page 2 loads page 3 and page 3 shows the no-more toast.
		if(currentPage_MY < totalPage_MY){
			currentPage_MY++;
			doRefreshData_MY();
		}else{
			ToastUtils.showMessage("没有更多数据");
			// With nothing to load, the footer indicator is closed here directly, since no request
			// will close it.
			abPullToRefreshView_MY.onFooterLoadFinish();
		}
	}
	
	/**
	 * Converts dp to pixels with the screen density and truncates, e.g. 90 dp at density 2.0 gives
	 * 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	@Override
    protected void onDestroy() {
    	// Drops any pending pin or delete runnable so none posts after the activity is gone.
    	handler_MY.removeCallbacksAndMessages(null);//取消handler消息的发送
    	super.onDestroy();
    }
}
