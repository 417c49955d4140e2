/*
 * Lists a class's notices page by page, with pull-to-refresh and swipe actions. initData chooses
 * the list and operate URLs by role code and reads the class map. doRefreshData posts classId,
 * page, page size and userId, and appends NoticeModel rows to modelList, the list the adapter
 * displays. A header pull, a successful add or a successful swipe action clears the list and
 * reloads from page 1. A footer pull advances the page only while it is below totalPage from the
 * last reply.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.NoticeModelAdapter;
import com.sydaria.guoguo.model.NoticeModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级公告列表
 */
public class TeacherClassNoticeListActivity extends GuoBaseActivity implements View.OnClickListener, 
																				AbPullToRefreshView.OnHeaderRefreshListener, 
																				AbPullToRefreshView.OnFooterLoadListener,
																				AdapterView.OnItemClickListener{
	/**
	 * Request code for the add screen, matched in onActivityResult.
	 */
	private final int RESULT_ADD=100;
	private AbPullToRefreshView abPullToRefreshView;
	private SwipeMenuListView listView;
	private Button backBtn, btnAdd;
	private TextView titleView;
	/**
	 * url loads a page of notices; urlDelete receives both the "TOP" and "DEL" operations.
	 */
	private String url,urlDelete;
	/**
	 * The adapter holds this same list, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<NoticeModel> modelList;
	private NoticeModelAdapter noticeModelAdapter;
	private HashMap classMap;
	private Intent intent;
	/**
	 * Page number sent as pageNum, starting at 1; onFailure steps it back after a failed
	 * later-page request.
	 */
	private int currentPage=1;
	/**
	 * Set from "totalpage" of the last successful reply. It stays 0 until then, so a footer pull
	 * before any reply only reports no more data.
	 */
	private int totalPage;//总页数
	private final int pageSize = 15;
	/**
	 * Runs the delayed swipe actions; onDestroy clears its pending callbacks.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);
		listView=(SwipeMenuListView)findViewById(R.id.list_view);
		// The list is created before the adapter so both share the instance that doRefreshData
		// appends to.
		modelList=new ArrayList<NoticeModel>();
		noticeModelAdapter=new NoticeModelAdapter(this, modelList);
		listView.setAdapter(noticeModelAdapter);
		//step 1.create menu
		SwipeMenuCreator menuCreator=new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				// Every row gets the same two items, and their add order sets the index values
				// handled in the click listener below.
				SwipeMenuItem doTopItem = new SwipeMenuItem(
                        getApplicationContext());
				doTopItem.setBackground(new ColorDrawable(Color.rgb(0xD4,0xD4,0xD4)));
				// The width is converted to pixels by dp2px; for example, 90 dp at density 2.0
				// gives 180 px.
				doTopItem.setWidth(dp2px(90));
				doTopItem.setTitleSize(18);
				doTopItem.setTitleColor(Color.WHITE);
				doTopItem.setTitle("置顶");
				
				SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF,0x7F,0)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitle("删除");
				
				menu.addMenuItem(doTopItem);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(menuCreator);
		handler=new Handler();
		//step 2.handle menu item click
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {				
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The id is read now, while position still matches modelList, because the request
				// runs 250 ms later.
				final String id=modelList.get(position).getId();
				switch (index) {
				case 0:
					// Index 0 is the first item added, so it sends "TOP"; onDestroy drops the
					// runnable if the screen goes first.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							doOperate("TOP",id);
						}
					}, 250);
					break;
				case 1:
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							doOperate("DEL",id);
						}
					}, 250);
					break;
				default:
					break;
				}
			}

		});
		listView.setOnItemClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("我的公告");
		btnAdd=(Button)findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
	}
	/**
	 * Posts the notice id as "cId" with the action type. On "0000" the whole list is reloaded from
	 * page 1; other codes show msg, and a reply that is not JSON is only logged.
	 */
	private void doOperate(String type,String classNoticeId) {
		AbRequestParams params=new AbRequestParams();
		params.put("cId", classNoticeId);
		params.put("type", type);
		mAbHttpUtil.post(urlDelete, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object=new JSONObject(content);
					String code=object.getString("code");
					String msg=object.getString("msg");
					if("0000".equals(code)){
						modelList.clear();
						noticeModelAdapter.notifyDataSetChanged();
						currentPage=1;
						doRefreshData();
					}else{
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}
		});
	}
	@Override
	protected void initData() {		
		// equals is called on the role code itself, so the code must be non-null here.
		if(user.getRoleCode().equals("trteacher")){
			url=getString(R.string.baseUrl)+getString(R.string.url_tr_teacher_notice_list);
			urlDelete=getString(R.string.baseUrl)+getString(R.string.url_tr_teacher_notice_operate);
		}else{
			url=getString(R.string.baseUrl)+getString(R.string.url_teacher_notice_list);
			urlDelete=getString(R.string.baseUrl)+getString(R.string.url_teacher_notice_operate);
		}	
		classMap = (HashMap) getIntent().getSerializableExtra("class");
		// The first load uses page 1 and the empty list from initView.
		doRefreshData();
	}
	/**
	 * Appends rather than replaces, so any caller that wants a fresh list must clear modelList and
	 * reset currentPage first.
	 */
	private void doRefreshData() {
		AbRequestParams params=new AbRequestParams();
		params.put("classId", classMap.get("id").toString());
		params.put("pageNum", currentPage);
		params.put("pageSize", pageSize);
		params.put("userId", user.getUserId());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object=new JSONObject(content);
					String code=object.getString("code");
					String result=object.getString("result");
					if("0000".equals(code)){
						// totalPage is parsed from the reply's "totalpage" string; for example,
						// "3" allows footer loads up to page 3.
						totalPage=Integer.parseInt(object.getString("totalpage")!=null?object.getString("totalpage"):"0");
						// Each entry of the result array needs "title", "deployTime" and "id", or
						// toString throws.
						for(Map map:JSONUtil.getlistForJson(result)){
							NoticeModel model=new NoticeModel();
							model.setTitle(map.get("title").toString());
							model.setDate(map.get("deployTime").toString());
							model.setId(map.get("id").toString());
							modelList.add(model);
						}
						noticeModelAdapter.notifyDataSetChanged();
					}
					// Both refresh indicators are stopped whatever the code, and again in
					// onFinish.
					abPullToRefreshView.onHeaderRefreshFinish();
					abPullToRefreshView.onFooterLoadFinish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				abPullToRefreshView.onHeaderRefreshFinish();
				abPullToRefreshView.onFooterLoadFinish();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Rolls back the page that onFooterLoad advanced, so the next footer pull asks for
				// the same page; page 1 stays at 1.
				if(currentPage>1){
					currentPage--;
				}
				ToastUtils.showMessage(error.getMessage());
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			intent=new Intent();
			intent.putExtra("class", classMap);
			intent.setClass(this, TeacherNoticAddActivity.class);
			startActivityForResult(intent, RESULT_ADD);
			break;
		case R.id.include_title_head_back:
			// RESULT_OK is set for any caller that started this screen for a result.
			setResult(RESULT_OK);
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from page 1 only when the add screen returns RESULT_OK for this request.
		if(resultCode==RESULT_OK&&requestCode==RESULT_ADD){
			modelList.clear();
			noticeModelAdapter.notifyDataSetChanged();
			currentPage=1;
			doRefreshData();
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		modelList.clear();
		noticeModelAdapter.notifyDataSetChanged();
		currentPage=1;
		doRefreshData();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// With currentPage 2 and totalPage 3, page 3 is requested. At 3 of 3 only the toast
		// appears, and the footer spinner is stopped here because no request runs.
		if(currentPage<totalPage){
			currentPage++;
			doRefreshData();
		}else{
			ToastUtils.showMessage("没有更多数据");
			abPullToRefreshView.onFooterLoadFinish();
		}
			
	}

	/**
	 * Converts dp to whole pixels with the screen density, truncating any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle mBundle = new Bundle();
		// putSerializable needs NoticeModel to be Serializable; the row at the tapped position is
		// passed with the class map.
		mBundle.putSerializable("notice", modelList.get(position));
		mBundle.putSerializable("class", classMap);
		openActivity(ClassNoticeDetailActivity.class, mBundle);
	}

	@Override
	protected void onDestroy() {
		// Removes pending swipe actions so no request starts after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
