/*
 * Shows one user's home page: a header with photo, follower count and nickname above a paged list
 * of that user's forum articles, with pull-to-refresh. The user id, login id and paging values
 * arrive as one JSON string in the launch extras or the saved state. initData posts the current
 * paging values and either appends the returned page or rolls the page number back. Pull down
 * clears the list and reloads page 1 with the header; pull up asks for the next page without it.
 * The adapter calls back into doLike, doSelectPicarray and complain for per-item actions.
 */
package com.sydaria.guoguo.ui.teachernews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.TeacherHomePageListAdapter;
import com.sydaria.guoguo.adapter.TeacherHomePageListAdapter.Invoke;
import com.sydaria.guoguo.model.ResultArticlesPicture;
import com.sydaria.guoguo.model.ResultArticlesResult;
import com.sydaria.guoguo.model.ResultArticlesUser;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.ui.classgarden.PublishClassNoticeActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyListView;
import com.sydaria.guoguo.view.RoundImageView;
import com.sydaria.guoguo_new.utils.ImageLoaderUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherHomePageActivity extends GuoBaseActivity implements
		Invoke, OnRefreshListener2<ScrollView> {
	private String title;
	private int id;
	private TeacherHomePageListAdapter adapter;
	private ArrayList<ResultArticlesResult> mData;
	private PullToRefreshScrollView pullToRefreshScrollView;

	private static final int REQUESTCODE_TAKEPHOTO = 0;
	private static final int REQUESTCODE_OPENARTICLE = 2;

	private Uri photoUri;
	private Context mContext;
	private MyListView listView;
	private LinearLayout layout_body;
	private RoundImageView iv_photo;
	private TextView tv_likenum;
	private TextView tv_nick;

	/**
	 * When true, the request asks the server for the page owner's profile, and the header views
	 * are refilled from the "outUser" field of the reply.
	 */
	private boolean isHeader = true;
	private int pageNum = 1;
	private int pageSize = 10;
	/**
	 * Total number of articles reported by the last successful reply; it is compared with mData's
	 * size to decide whether loading more pages stays enabled.
	 */
	private int totalcount = 0;
	private int loginId;
	private String url;
	private ImageView backBtn;

	/**
	 * Raw parameter string kept as received, so state saved later holds the launch values, not the
	 * current page number.
	 */
	private String json;
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Only the original JSON string is stored, so after a restore initPass reparses the launch
		// values; mData itself is not saved.
		outState.putString("json", json);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initPass must run before initView, because initView compares the parsed id with the
		// logged-in user to decide whether to add the publish header.
		initPass(savedInstanceState);
		initView();
		startProgressDialog("请稍后...");
		initData();

	}

	/**
	 * Any exception stops parsing silently: keys read before the failing one keep their parsed
	 * values, and the rest keep their field defaults (id 0, pageNum 1, pageSize 10, isHeader
	 * true).
	 */
	private void initPass(Bundle savedInstanceState) {
		mData = new ArrayList<>();
		if(savedInstanceState!=null){
			try {
				json = savedInstanceState.getString("json");
				JSONObject jsonObject = new JSONObject(json);
				id = jsonObject.getInt("id");
				loginId=jsonObject.getInt("loginId");
				pageNum=jsonObject.getInt("pageNum");
				pageSize=jsonObject.getInt("pageSize");
				isHeader =jsonObject.getBoolean("isHeader");
			} catch (Exception e) {
			}
		}else{
			Intent intent = getIntent();
			if(intent!=null){
				Bundle extras = intent.getExtras();
				if(extras!=null){
					try {
						json = extras.getString("json");
						JSONObject jsonObject = new JSONObject(json);
						id = jsonObject.getInt("id");
						loginId=jsonObject.getInt("loginId");
						pageNum=jsonObject.getInt("pageNum");
						pageSize=jsonObject.getInt("pageSize");
						isHeader =jsonObject.getBoolean("isHeader");
					} catch (Exception e) {
					}
				}
			}
		}
	}

	@Override
	protected void initView() {
		mContext = this;
		url = "rest/mobileforum/selectForumArticles";
		setContentView(R.layout.activity_teacher_home_page);
		backBtn = (ImageView)findViewById(R.id.include_title_head_back);
		backBtn.setFocusable(true);
		backBtn.setFocusableInTouchMode(true);
		// Requesting focus on the back button gives it the initial focus when the page opens.
		backBtn.requestFocus();
		backBtn.requestFocusFromTouch();
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TeacherHomePageActivity.this.finish();
			}
		});
		layout_body = (LinearLayout) findViewById(R.id.homepage_body);
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pullToRefreshScrollView.setOnRefreshListener(this);
		iv_photo = (RoundImageView)findViewById(R.id.homepage_iv_photo);
		tv_likenum = (TextView)findViewById(R.id.homepage_tv_likenum);
		tv_nick = (TextView)findViewById(R.id.homepage_tv_nick);
		listView = (MyListView)findViewById(R.id.homepage_listview);
		listView.setDivider(null);
		// The camera header and the adapter's true flag appear only when the logged-in user is
		// viewing their own page, matched by comparing the user id string with the parsed id.
		if (user != null && user.getUserId().equals(String.valueOf(id))  ) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.view_class_newstyle_o, null);
			//设置日期
			TextView tv_day = (TextView)view.findViewById(R.id.tv_day);
			tv_day.setText("今天");
			//隐藏内容区
			view.findViewById(R.id.layout_content).setVisibility(View.INVISIBLE);
			//显示添加按钮
			view.findViewById(R.id.layout_pics).setVisibility(View.VISIBLE);
			((ImageView)view.findViewById(R.id.layout_pics)).setImageResource(R.mipmap.btn_open_camera);
			//为相机按钮添加事件
			((ImageView)view.findViewById(R.id.layout_pics)).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext,
							PublishClassNoticeActivity.class);
					i.putExtra("publishtype", "personal");
					i.putExtra("uId", id);
					// The publish screen uses the same request code as the picture list, so
					// onActivityResult reloads after either one when it reports a change.
					startActivityForResult(i, REQUESTCODE_OPENARTICLE);
				}
			});
			
			listView.addHeaderView(view);
			adapter = new TeacherHomePageListAdapter(TeacherHomePageActivity.this, mData,true,R.layout.view_class_newstyle_o,progressDialog);
		} else {
			adapter = new TeacherHomePageListAdapter(TeacherHomePageActivity.this, mData,false,R.layout.view_class_newstyle_o,progressDialog);
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		AbRequestParams params = new AbRequestParams();
		params.put("loginId", loginId);
		params.put("uId", id);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("isHeader", String.valueOf(isHeader));
		mAbHttpUtil.post(getString(R.string.baseUrl) + url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject jobj = new JSONObject(content);
							String code = jobj.getString("code");
							String msg = jobj.getString("msg");
							if ("0000".equals(code)) {
								// Read before the list is merged; the mode check below compares it
								// with the merged size.
								totalcount = jobj.getInt("totalcount");
								String j = jobj.getString("result");
								if(isHeader){
									String u = jobj.getString("outUser");
									ResultArticlesUser user = AbJsonUtil.fromJson(u, ResultArticlesUser.class);
									// The tag holds the full photo URL; it is rewritten and the
									// photo loaded only when that URL changes.
									if(iv_photo.getTag()==null||!iv_photo.getTag().equals(Constant.IMAGE_URL+user.getaPhoto())){
										iv_photo.setTag(Constant.IMAGE_URL+user.getaPhoto());
										ImageLoader.getInstance().displayImage(Constant.IMAGE_URL+user.getaPhoto(), iv_photo,
												ImageLoaderUtils.getTeacherNewListOptions(), ImageLoaderUtils.getImageSize(mContext, iv_photo));
									}
									tv_likenum.setText("关注数"+user.getfCnt());
									tv_nick.setText(user.getaName());
								}
								ArrayList<ResultArticlesResult> list = AbJsonUtil
										.fromJson(
												j,
												new TypeToken<ArrayList<ResultArticlesResult>>() {
												});
								// The loop below blanks deployTime on any item whose time equals
								// the last shown time, so the adapter prints each date only once.
								// With existing items, r is the last item that still has a time;
								// the scan stops before index 0, and it falls back to item 0. That
								// item is the first item of page 1, which is never blanked because
								// i starts at 1 when mData is empty. Example: last dated item
								// "05-01", new page times "05-01", "05-01", "05-02": the first two
								// are blanked, the third keeps its date and becomes r.
								if(list!=null&&list.size()>0){
									ResultArticlesResult r = null;
									int i = 0;
									int size = mData.size();
									if(size>0){
										for (int j2 = mData.size()-1; j2 > 0; j2--) {
											if(!mData.get(j2).getDeployTime().equals("")){
												r = mData.get(j2);
												break;
											}
										}
										if(r==null){
											r = mData.get(0);
											i=0;
										}
									}else{
										r = list.get(0);
										i=1;
									}
									for (; i < list.size(); i++) {
											ResultArticlesResult result = list.get(i);
											if(r.getDeployTime().equals(result.getDeployTime())){
												result.setDeployTime("");
											}else{
												r = list.get(i);
											}
										}
									mData.addAll(list);
								}
								adapter.notifyDataSetChanged();
								// When every article is loaded, only pull-down remains; e.g.
								// totalcount 23 with pageSize 10 disables pull-up after page 3
								// brings the size to 23.
								if(totalcount==mData.size()){
									pullToRefreshScrollView.setMode(Mode.PULL_FROM_START);
								}else{
									pullToRefreshScrollView.setMode(Mode.BOTH);
								}
							} else {
								// This undoes the increment made by onPullUpToRefresh, so the next
								// pull-up asks for the same page again; page 1 is never lowered.
								if (pageNum > 1) {
									pageNum--;
								}
								ToastUtils.showMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						stopProgressDialog();
						// The dialog is stopped and the refresh indicator reset here, so both end
						// whether the request succeeded or failed.
						pullToRefreshScrollView.onRefreshComplete();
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
		
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		isHeader = true;
		pageNum = 1;
		// The list is cleared before the request returns, so the merge in initData starts from an
		// empty mData and keeps the first item's date.
		mData.clear();
		adapter.notifyDataSetChanged();
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		isHeader = false;
		// pageNum is advanced before the request; initData lowers it again if the request fails.
		pageNum++;
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_OPENARTICLE:
				// Only a RESULT_OK reply with an "isChanged" extra set to true triggers a full
				// reload from page 1 with the header.
				Bundle b = data.getExtras();
				if (b.getBoolean(("isChanged"))) {
					isHeader = true;
					pageNum = 1;
					mData.clear();
					adapter.notifyDataSetChanged();
					startProgressDialog("请稍后...");
					initData();
				}
			}
		}
	}
	
	@Override
	public void doLike(final ResultArticlesResult itemData) {
		AbRequestParams params = new AbRequestParams();
		// The liking user is read from preferences under "user", not from the inherited user
		// field.
		final User user = (User) PreferencesUtils.getObject(mContext, "user");
		params.put("userId", user.getUserId());
		params.put("uId", itemData.getuId());
		params.put("aId", itemData.getaId());
		// A flag of "0" asks the server to add a like when the item has no eId, and "1" asks it to
		// remove an existing one.
		params.put("flag",TextUtils.isEmpty(itemData.geteId())?"0":"1");
		AbHttpUtil
				.getInstance(mContext)
				.post(mContext.getString(R.string.baseUrl)+"/rest/mobileforum/addenjoy",params,new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject jObject = new JSONObject(content);
							String code = jObject.getString("code");
							String msg = jObject.getString("msg");
							if (!"0000".equals(code)) {
								ToastUtils.showMessage(msg);
								return;
							}
							// On success the item in mData is changed in place: eId is set to the
							// liker's id and the count raised by one, or eId is cleared and the
							// count lowered. Redrawing the adapter then shows the new state
							// without reloading the page.
							if(TextUtils.isEmpty(itemData.geteId())){//未点赞
								itemData.seteId(user.getUserId());
								itemData.setEnjoyNum(itemData.getEnjoyNum()+1);
							}else{//取消点赞
								itemData.seteId(null);
								itemData.setEnjoyNum(itemData.getEnjoyNum()-1);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						startProgressDialog("请稍后...");
						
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
	public void doSelectPicarray(final ResultArticlesResult itemData) {
		AbHttpUtil
				.getInstance(mContext)
				.post(mContext.getString(R.string.baseUrl)+"/rest/mobileforum/selectForumPicarrListByAId",
						new AbRequestParams(){{
							put("aId", itemData.getaId());
						}}, new AbStringHttpResponseListener() {

							@Override
							public void onSuccess(int statusCode, String content) {
								try {
									JSONObject jObject = new JSONObject(content);
									String code = jObject.getString("code");
									String msg = jObject.getString("msg");

									if (!"0000".equals(code)) {
										ToastUtils.showMessage(msg);
										return;
									}
									String result = jObject.getString("result");
									ArrayList<ResultArticlesPicture> data = AbJsonUtil
											.fromJson(
													result,
													new TypeToken<ArrayList<ResultArticlesPicture>>() {
													});
									// The picture viewer opens only when the server returns at
									// least one picture; an empty or missing list shows a toast
									// instead.
									if (data != null && data.size() > 0) {
										Intent i = new Intent(mContext,
												PicarrListActivity.class);
										i.putExtra("uId", itemData.getuId());
										i.putExtra("aId", itemData.getaId());
										i.putExtra("data", data);
										// Uses the reload request code, so a change reported by
										// the picture screen refreshes this page on return.
										startActivityForResult(i,
												REQUESTCODE_OPENARTICLE);
									} else {
										ToastUtils.showMessage("图集获取失败");
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onStart() {
								startProgressDialog("请稍后...");
								
							}

							@Override
							public void onFinish() {
								stopProgressDialog();
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								ToastUtils.showMessage(error.getMessage());
							}
						});
	}

	@Override
	public void complain(ResultArticlesResult result) {
		//举报的接口
		String url = getString(R.string.baseUrl) + getString(R.string.url_mobileforum_complaint);
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		params.put("uId", result.getuId());
		params.put("aId", result.getaId());
		// Sent with type 1 and an empty reason.
		params.put("type", 1);
		params.put("reason", "");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				// The isFinishing checks keep the reply from showing toasts or touching the dialog
				// once the activity is closing.
				if (!isFinishing()) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						String code = jsonObject.getString("code");
						if ("0000".equals(code)) {
							String message = jsonObject.getString("msg");
							// A plain "success" message is replaced by a localized confirmation;
							// any other message is shown as is, and the page then closes. A
							// non-"0000" code shows nothing.
							if ("success".equals(message)) {
								message = "举报成功";
							}
							ToastUtils.showMessage(message);
							TeacherHomePageActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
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
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (!isFinishing()) {
					ToastUtils.showMessage(error.getMessage());
				}
			}
		});
	}

}
