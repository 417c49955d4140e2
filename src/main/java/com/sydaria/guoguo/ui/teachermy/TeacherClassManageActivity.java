/*
 * Shows one class's members as a paged, pull-to-refresh list loaded from the server and lets the
 * user act on them. Swiping a row offers actions chosen by the member's row type: transfer the
 * class, entrust or un-entrust a parent, or delete. Dialogs let the user pick a teacher for a
 * transfer or exit, or several parents to entrust. A popup menu opens related class screens, or
 * dismisses or leaves the class. The intent's class map supplies the "id" sent with every request.
 * currentPage and totalPage drive paging. The user's role code picks the endpoint URLs in initData
 * before the first load. Changes are announced through local broadcasts with ACTION_UPDATE_CLASS,
 * and an ACTION_RETURN_CLASS broadcast restores head-teacher controls.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.MemberModelAdapter;
import com.sydaria.guoguo.adapter.ParentsAdapter;
import com.sydaria.guoguo.adapter.TeachersAdapter;
import com.sydaria.guoguo.model.MemberModel;
import com.sydaria.guoguo.model.ParentsModel;
import com.sydaria.guoguo.model.TeacherModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.GuoAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明 ：班级管理主界面
 */

public class TeacherClassManageActivity extends GuoBaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener, OnClickListener {
	//consts
	private final int RESULT_ADD = 251;
	//resources
	private Context context;
	private AbPullToRefreshView abPullToRefreshView;
	private Button addBtn;
	private Button backBtn;
	private TextView titileView;
	private SwipeMenuListView listView; 
	private MemberModelAdapter memberModelAdapter;
	/**
	 * Backing list shared by reference with memberModelAdapter; it is cleared and appended in
	 * place, so the adapter shows changes after notifyDataSetChanged.
	 */
	private List<MemberModel> memberModelList;
	//分页用到变量
	private int currentPage = 1; // 当前页
	/**
	 * Taken from "totalpage" in each successful list response; it stays 0 until the first one
	 * arrives, so a footer load before then reports no more data.
	 */
	private int totalPage; // 总页数
	private final int pageSize = 15;
	/**
	 * Set in initData only for the "teacher" and "trteacher" role codes; for any other role this
	 * and the three URL fields below keep their default null.
	 */
	private String url; //管理员和老师端获取班级成员Url不同
	private String urlDel; //管理员和老师端删除班级成员Url不同
	
	/**
	 * Class data from the "class" intent extra; every request reads its "id" with toString, and
	 * doExit also reads "status". It is passed on as-is to child screens.
	 */
	private Map classMap;
	
	private Button addMemberBtn;
	private Button assignClassBtn;
	private Button entrustParentsBtn;
	/**
	 * The most recently shown dialog, shared by both dialog builders; server callbacks dismiss
	 * whichever one is current.
	 */
	private AlertDialog ad;
	/**
	 * Recreated on each showAlertDialog call and filled asynchronously by doSearchData; its
	 * indices match the rows of the teacher list in the dialog.
	 */
	private List<TeacherModel> teacherModelList;
	
	/**
	 * Recreated on each showAlertDialog2 call; the OK handler maps checked row positions to ids
	 * through these indices, so the order must match the adapter's rows.
	 */
	private List<ParentsModel> parentsModelList;
	private GuoAlertDialog alertDialog;
	private String exitUrl;
	private String removeClassUrl;
	
	private LinearLayout mngLayout;
	
	/**
	 * Delays swipe actions by 250 ms; the back button clears its pending callbacks.
	 */
	private Handler handler;
	/**
	 * Starts from the intent extra (default false), becomes false after a successful transfer and
	 * true on an ACTION_RETURN_CLASS broadcast; each change is also pushed to the adapter and
	 * reflected in the visibility of mngLayout.
	 */
	private Boolean isHeadTeacher;//是否是负责人
	Intent intent;
	
	private BroadcastReceiver refreshBroadcast;
	private LocalBroadcastManager broadcastManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before initView because the adapter is built with isHeadTeacher.
		// initView runs before initData because initData toggles mngLayout. The receiver
		// registered last is released in onDestroy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_class_mng);
		classMap = (HashMap) getIntent().getSerializableExtra("class");
		isHeadTeacher = getIntent().getBooleanExtra("isHeadTeacher", false);
		initView();
		initData();
		registerThisRefreshReceiver();
	}
	
	@Override
	protected void initView() {
		// Assigned first because the dialogs, adapters and popup menu built later use this field.
		context = this;
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		addBtn = (Button) findViewById(R.id.btn_add);
		mngLayout = (LinearLayout) findViewById(R.id.layout_class_mng);
		addMemberBtn = (Button) findViewById(R.id.btn_add_member);
		addMemberBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.putExtra("class", (HashMap) classMap);
				intent.setClass(TeacherClassManageActivity.this, MemberAddActivity.class);
				// Uses request code RESULT_ADD so that onActivityResult reloads page 1 when the
				// member screen returns RESULT_OK.
				startActivityForResult(intent, RESULT_ADD);
			}
		});
		assignClassBtn = (Button) findViewById(R.id.btn_assign_class);
		assignClassBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing null means no member is preselected; the teacher is picked inside the
				// dialog.
				showAlertDialog(null);
			}
		});
		entrustParentsBtn = (Button) findViewById(R.id.btn_entrust_parents);
		entrustParentsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// true makes the dialog's OK button call addParentPower rather than
				// cancelParentPower.
				showAlertDialog2(true);
			}
		});
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		listView = (SwipeMenuListView) findViewById(R.id.list_view);
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 根据列表项类型创建菜单
				switch (menu.getViewType()) {
				case 1:
					createMenu(menu,"转让班级");
					break;
				case 2:
					createMenu(menu,"取消委托");
					break;
					
				case 3:
					createMenu(menu,"委托家长");
					break;
					
				case 4:
					createMenu(menu);
					break;
				default:
					break;
				}
			}

		};
		//设置菜单创建器
		listView.setMenuCreator(creator);
		handler = new Handler();
		//设置菜单项点击事件
		listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int itemPosition, SwipeMenu menu, int itemId) {
				// Captured as final so the delayed Runnable below can read the row's member.
				final MemberModel memberModel = memberModelList.get(itemPosition);
				// For the "trteacher" role, any swiped item deletes the member, whatever its
				// index.
				if ("trteacher".equals(user.getRoleCode())) {
					String uId = memberModelList.get(itemPosition).getId();
					doDel(uId, false);
				} else {
					switch (itemId) {
					case 0:
						// The action runs 250 ms later on the main thread; pressing the back
						// button drops it before it runs.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								//普通老师:转让班级；家长:委托家长；
								if ("headparent".equals(memberModel.getRole())) {
									// Wraps the single id as a JSON-style array, e.g. id 42
									// becomes ["42"], the same format the entrust dialog builds
									// for several ids.
									String parentId = "\"" + memberModel.getId() + "\"";
									cancelParentPower("[" + parentId + "]");
								} else if ("parent".equals(memberModel.getRole())) {
									String parentId = "\"" + memberModel.getId() + "\"";
									addParentPower("[" + parentId + "]");
								}
								// A "headparent" is un-entrusted, a "parent" is entrusted, and a
								// "teacher" opens the transfer dialog with that member
								// preselected; other roles do nothing here.
								if ("teacher".equals(memberModel.getRole())) {
									//转让班级
									showAlertDialog(memberModel);
								}
							}
						}, 250);
						break;
					case 1:
						//删除
						String uId = memberModelList.get(itemPosition).getId();
						doDel(uId, false);
						break;
					default:
						break;
					}
				}
			}
		});
		// Created before the adapter and handed to it by reference, so later clear/add calls on
		// this list feed the adapter.
		memberModelList = new ArrayList<MemberModel>();
		memberModelAdapter = new MemberModelAdapter(this, memberModelList, isHeadTeacher);
		listView.setAdapter(memberModelAdapter);
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);
		titileView = (TextView) findViewById(R.id.include_title_head_title);
		titileView.setText("班级管理");
	}

	/**
	 * Adds two 90 dp items: an orange action titled with the given label at index 0 and a red
	 * delete at index 1.
	 */
	private void createMenu(SwipeMenu menu, String item) {
		SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
		item1.setBackground(new ColorDrawable(Color.rgb(255, 102, 0)));
		item1.setWidth(dp2px(90));
		item1.setTitleSize(18);
		item1.setTitleColor(Color.WHITE);
		item1.setTitle(item);
		menu.addMenuItem(item1);
		SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
		item2.setBackground(new ColorDrawable(Color.rgb(0xFF, 0, 0)));
		item2.setWidth(dp2px(90));
		item2.setTitleSize(18);
		item2.setTitleColor(Color.WHITE);
		item2.setTitle("删除");
		menu.addMenuItem(item2);
	}
	
	/**
	 * Adds only the red delete item, so it sits at index 0.
	 */
	private void createMenu(SwipeMenu menu) {
		SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
		item.setBackground(new ColorDrawable(Color.rgb(0xFF, 0, 0)));
		item.setWidth(dp2px(90));
		item.setTitleSize(18);
		item.setTitleColor(Color.WHITE);
		item.setTitle("删除");
		menu.addMenuItem(item);
	}
	
	/**
	 * Builds the transfer/exit dialog. The teacher list starts empty and is filled by doSearchData
	 * at the end; if memberModel is given, that teacher is preselected when the list arrives.
	 */
	public void showAlertDialog(final MemberModel memberModel){
		teacherModelList = new ArrayList<TeacherModel>();
		//首先得到整个视图
		ad = new AlertDialog.Builder(this).create();
		ad.show();
		Window window = ad.getWindow();
		//将自己的布局文件设置给callDialog
		window.setContentView(R.layout.layout_turn_class);
		//更改标题
		TextView tv = (TextView) window.findViewById(R.id.title_name);
		final RadioGroup choiceExitRg = (RadioGroup) window.findViewById(R.id.rg_choice_exit);
		// The tag starts as "", so until a radio button is checked the flag passed to
		// doReturnClass is "" and no flag parameter is sent.
		choiceExitRg.setTag("");
		final RadioButton exitRb = (RadioButton) window.findViewById(R.id.rb_exit);
		final RadioButton turnRb = (RadioButton) window.findViewById(R.id.rb_turn);
		final EditText subjectEt = (EditText) window.findViewById(R.id.et_subject);
		choiceExitRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking "turn" enables subject entry and sets the tag to "turn"; any other
				// check sets "exit" and disables the subject field.
				if (turnRb.isChecked()) {
					subjectEt.setEnabled(true);
					choiceExitRg.setTag("turn");
				} else {
					choiceExitRg.setTag("exit");
					subjectEt.setEnabled(false);
				}
			}
		});
		final TextView choiceTeacherTv = (TextView) window.findViewById(R.id.tv_choice_teacher);
		// An empty tag means no teacher is chosen; doReturnClass rejects an empty id with a toast.
		choiceTeacherTv.setTag("");
		choiceTeacherTv.setTextColor(0xffff6600);
		
		final ListView teacherListView = (ListView) window.findViewById(R.id.lv_teachers);
		final TeachersAdapter adapter = new TeachersAdapter(context, teacherModelList);
		teacherListView.setAdapter(adapter);
		teacherListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen name is shown as text and its id is stored in the tag, so OK reads
				// the id from the tag rather than from list state.
				choiceTeacherTv.setText("已选择：" + teacherModelList.get(position).getName());
				choiceTeacherTv.setTag(teacherModelList.get(position).getId() + "");
			}
		});
		tv.setText("转让班级");
		
		Button btnOk = (Button) window.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		//让对话框不可以点击dialog以外退出dialog
		ad.setCancelable(false);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A subject is required only when transferring; exiting ignores the field.
				if (turnRb.isChecked()) {
					if (TextUtils.isEmpty(subjectEt.getText())) {
						ToastUtils.showMessage("请输入任教学科");
						return;
					}
				}
				if (choiceTeacherTv.getTag() == null) {
					ToastUtils.showMessage("请选择老师");
					return;
				} else {
					String flag = choiceExitRg.getTag().toString();
					doReturnClass(flag, choiceTeacherTv.getTag(), subjectEt.getText().toString());
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 清除这两个标志，对话框中的EditText才能弹出软键盘
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		ad.setCanceledOnTouchOutside(false);
		// Width is 80% of the screen, e.g. 1080 px wide gives (int)(1080 × 0.8) = 864 px.
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值

		// 获取屏幕宽度
		Context context = getApplicationContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int p_w = (int) (screenWidth * 0.8);

		p.width = p_w; // 宽度设置为屏幕宽度的80%
		p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER; // 居中
		window.setAttributes(p);
		doSearchData(adapter, memberModel, choiceTeacherTv);
	}
	
	/**
	 * Builds the multi-select parent dialog; add chooses whether OK entrusts or un-entrusts the
	 * checked parents.
	 */
	public void showAlertDialog2(final boolean add) {
		parentsModelList = new ArrayList<ParentsModel>();
		//首先得到整个视图
		ad = new AlertDialog.Builder(this).create();
		ad.show();
		Window window = ad.getWindow();
		//将自己的布局文件设置给callDialog
		window.setContentView(R.layout.layout_entrust_parents);
		//更改标题
		TextView tv = (TextView) window.findViewById(R.id.title_name);
		final TextView choiceTv = (TextView) window.findViewById(R.id.tv_choice_parents);
		final ListView mListView = (ListView) window.findViewById(R.id.lv_teachers);
		// Multiple-choice mode makes the ListView track checked positions, which the OK handler
		// and updateSelectedCount read.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		final ParentsAdapter adapter = new ParentsAdapter(context, parentsModelList, mListView);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each tap redraws the rows and the "n/3" counter from the ListView's checked
				// state.
				adapter.notifyDataSetChanged();
				updateSelectedCount(mListView, choiceTv);
			}
		});
		tv.setText("委托家长");
		
		Button btnOk = (Button) window.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		window.findViewById(R.id.line);
		//让对话框不可以点击dialog以外退出dialog
		ad.setCancelable(false);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the checked ids as quoted, comma-separated values, e.g. rows with ids 7
				// and 9 give "7","9", sent as ["7","9"]. With nothing checked the result is "[]",
				// which addParentPower rejects before any request; cancelParentPower has no such
				// check.
				String parentIds = "";
				for (int i = 0; i < mListView.getCount(); i++) {
					if (mListView.isItemChecked(i)) {
						if (!TextUtils.isEmpty(parentIds)) {
							parentIds += ",";
						}
						parentIds += "\"" + parentsModelList.get(i).getId() + "\"";
					}
				}
				if (add) {
					addParentPower("[" + parentIds + "]");
				} else {
					cancelParentPower("[" + parentIds + "]");
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ad.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值

		// 获取屏幕宽度
		Context context = getApplicationContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int p_w = (int) (screenWidth * 0.8);

		p.width = p_w; // 宽度设置为屏幕宽度的80%
		p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER; // 居中
		window.setAttributes(p);
		getParentsList(adapter);
	}
	
	/**
	 * Shows the checked count over a fixed 3, e.g. "2/3"; this method only displays the count and
	 * enforces no limit.
	 */
	public void updateSelectedCount(ListView mListView, TextView choiceTv) {
		String selectedCount = Integer.toString(mListView.getCheckedItemCount());
		choiceTv.setText(selectedCount + "/3");
	}
	
	/**
	 * Posts the class id; on "0000" each result entry's userId, classUserName and classRole become
	 * a ParentsModel appended to parentsModelList. Any other code leaves the list empty without a
	 * message, and JSON errors are only logged.
	 */
	public void getParentsList(final ParentsAdapter adapter) {
		String url = getString(R.string.baseUrl) + "rest/mobileclass/qParentList";
		AbRequestParams params = new AbRequestParams();
		params.put("classId", classMap.get("id").toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					String code = json.getString("code");
					String result = json.getString("result");
					if ("0000".equals(code)) {
						List<Map<String, Object>> resultList = JSONUtil.getlistForJson(result);
							Iterator iterator = resultList.iterator();
							while(iterator.hasNext()){
								Map resultMap = (Map) iterator.next();
								ParentsModel parents = new ParentsModel(resultMap.get("userId").toString(), resultMap.get("classUserName").toString(), resultMap.get("classRole").toString());	
								parentsModelList.add(parents);
							}
							adapter.notifyDataSetChanged();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}
		});
	}
	/**
	 * uId is JSON array text. After any parseable response the server message is shown, page 1 is
	 * reloaded and the current dialog is dismissed, whatever the code.
	 */
	public void addParentPower(String uId) {
		String url = getString(R.string.baseUrl)+"rest/mobileclass/enClassGarden";
		if ("[]".equals(uId)) {
			ToastUtils.showMessage("请选择家长");
			return;
		}
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uId);
		params.put("classId", classMap.get("id").toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					String code = json.getString("code");
					ToastUtils.showMessage(json.getString("msg"));
					currentPage = 1;
					doRefreshData();
					if (ad != null) {
						ad.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}
			@Override
			public void onFinish() {}
			
		});
	}
	/**
	 * The progress dialog shown before the request is stopped in onFinish and onFailure. Only a
	 * true isHeadlmaster sends the class-update broadcast, and both callers here pass false.
	 */
	private void doDel(String userId, final boolean isHeadlmaster){
		startProgressDialog("正在删除");
		// 删除操作
		final AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("classId", classMap.get("id").toString());
		mAbHttpUtil.post(urlDel, params,
				new AbStringHttpResponseListener() {
					@SuppressWarnings("unused")
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = null;
							json = new JSONObject(content);
							String code = json.getString("code");
							String msg = json.getString("msg");
							// On success the list reloads from page 1 so the deleted member
							// disappears; other codes only show the server message.
							if ("0000".equals(code)) {
								currentPage = 1;
								doRefreshData();
								ToastUtils.showMessage(msg);
								//广播更新
								if (isHeadlmaster) {
									sendBroadcastToRefreshData();
								}
							} else {
								ToastUtils.showMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtils.showMessage(error.getMessage());
						stopProgressDialog();
					}

					@Override
					public void onFinish() {
						stopProgressDialog();
					}
				});
	}
	
	/**
	 * Sends the ids as JSON array text. The list reloads only on "0000", but the current dialog is
	 * dismissed after any parseable response.
	 */
	public void cancelParentPower(String uId) {
		String url = getString(R.string.baseUrl)+"rest/mobileclass/cancelEnClassGarden";
		AbRequestParams params = new AbRequestParams();
		params.put("userId", uId);
		params.put("classId", classMap.get("id").toString());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					String code = json.getString("code");
					String msg = json.getString("msg");
					if ("0000".equals(code)) {
						ToastUtils.showMessage(msg);
						currentPage = 1;
						doRefreshData();
					}
					if (ad != null) {
						ad.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}
			@Override
			public void onFinish() {}
			
		});
	}
	
	@Override
	protected void initData() {
		//管理员和老师端获取班级成员Url不同
		if(user.getRoleCode().equals("teacher")){
			url = getString(R.string.baseUrl)
					+ getString(R.string.url_teacher_member_list);
			urlDel = getString(R.string.baseUrl)
					+ getString(R.string.url_member_delete);
			exitUrl = getString(R.string.baseUrl) + getString(R.string.url_exit_class);
			removeClassUrl = getString(R.string.baseUrl) + getString(R.string.url_class_remove);
			if (isHeadTeacher) {
				mngLayout.setVisibility(View.VISIBLE);
			} else {
				mngLayout.setVisibility(View.GONE);
			}
		}else if(user.getRoleCode().equals("trteacher")){//非在岗老师列表地址
			url = getString(R.string.baseUrl)
					+ getString(R.string.url_tr_teacher_member_list);
			urlDel = getString(R.string.baseUrl)
					+ getString(R.string.url_tr_member_delete);
			exitUrl = getString(R.string.baseUrl) + getString(R.string.url_tr_exit_class);
			removeClassUrl = getString(R.string.baseUrl) + getString(R.string.url_tr_class_remove);
			mngLayout.setVisibility(View.GONE);
		}
		startProgressDialog("正在加载");
		doRefreshData();
	}
	 /**
	  * Loads the school's teachers using the school id of the "user" object saved in preferences.
	  * The id is parsed with Integer.parseInt, so a non-numeric value throws NumberFormatException
	  * before the request is sent.
	  */
	 private void doSearchData(final TeachersAdapter adapter, final MemberModel memberModel, final TextView choiceTv) {
		 String url = getString(R.string.baseUrl)+"rest/mobileclass/teacherlistallApp";
			final User user =  (User) PreferencesUtils.getObject(context, "user");	    	
			AbRequestParams params = new AbRequestParams();
			params.put("classId", classMap.get("id").toString());
			params.put("schoolId", Integer.parseInt(user.getTeacherschid()));
			mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() { 
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						JSONObject json = new JSONObject(content);
						String code = json.getString("code");
						String result = json.getString("result");
						Log.i("result", content);
						if ("0000".equals(code)) {
							List<Map<String, Object>> resultList = JSONUtil.getlistForJson(result);
							Iterator iterator = resultList.iterator();
							while(iterator.hasNext()){
								Map resultMap = (Map) iterator.next();
								TeacherModel teacherModel = new TeacherModel();
								// The current user is skipped, so they can never transfer the
								// class to themselves.
								if (user.getUserId().equals(resultMap.get("id").toString())) {
									continue;
								}
								teacherModel.setId(resultMap.get("id").toString());
								teacherModel.setName(resultMap.get("realName").toString());
								teacherModelList.add(teacherModel);
								
								//老师转让班级前，需默认选出当前班级老师
								if (memberModel != null) {
									if (teacherModel.getId().equals(memberModel.getId())) {
										choiceTv.setText("已选择：" + teacherModel.getName());
										choiceTv.setTag(teacherModel.getId() + "");
									}
								}
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onStart() {}
				@Override
				public void onFinish() {
				}
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					ToastUtils.showMessage(error.getMessage());
				}
			});
	   }
	 
	 //退出或弃权或者转让
	private void doReturnClass(final String flag, Object uId, String subject) {
		String url = getString(R.string.baseUrl)+"rest/mobileuser/confirmTeachers";	    	
		// uId is the teacher TextView's tag, so "" here means no teacher was chosen.
		String userIds = uId.toString();
		if (TextUtils.isEmpty(userIds)) {
			ToastUtils.showMessage("请选择转让老师");
			return;
		}
		AbRequestParams params = new AbRequestParams();
		params.put("classId", classMap.get("id").toString());
		params.put("userId", userIds);
		if ("exit".equals(flag)) {
			params.put("flag", 0);
		}
		else if ("turn".equals(flag)) {
			params.put("flag", 1);
			params.put("subject", subject);
		}
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() { 
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					String code = json.getString("code");
					String msg = json.getString("msg");
					if ("0000".equals(code)) {
						ToastUtils.showMessage("转让成功");
						//更改身份为非负责人
						mngLayout.setVisibility(View.GONE);
						isHeadTeacher = false;
						memberModelAdapter.setIsHeadTeacher(isHeadTeacher);
						currentPage = 1;
						doRefreshData();
						sendBroadcastToRefreshData();
						if ("exit".equals(flag)) {
							finish();
						}
					} else {
						ToastUtils.showMessage("转让失败，请稍后重试");
					}
					if (ad != null) {
						ad.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}
		});
	}
	 
	/**
	 * Relies on broadcastManager, which is set in registerThisRefreshReceiver during onCreate.
	 */
	private void sendBroadcastToRefreshData() {
		Intent intent = new Intent(Constant.ACTION_UPDATE_CLASS);
		broadcastManager.sendBroadcast(intent);
	}
	
	// 每次刷新时加载15条数据
	private void doRefreshData() {
		AbRequestParams params = new AbRequestParams();
		params.put("classId", classMap.get("id").toString());
		params.put("pageNum", currentPage);
		params.put("pageSize", pageSize);
		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = null;
							json = new JSONObject(content);

							String code = json.getString("code");
							String result = json.getString("result");
							if ("0000".equals(code)) {
								// 总页数
								String pageCount = json.getString("totalpage");
								pageCount = pageCount != null ? pageCount : "0";
								// e.g. "4" sets totalPage to 4, so footer loads keep going while
								// currentPage is below 4.
								totalPage = Integer.parseInt(pageCount);

								List<Map<String, Object>> resultList = JSONUtil
										.getlistForJson(result);
								// Page 1 replaces the list; a later page is added below it.
								if (currentPage == 1) {
									memberModelList.clear();// 先清空列表
								}
								Iterator iterator = resultList.iterator();
								while (iterator.hasNext()) {
									Map resultMap = (Map) iterator.next();
									MemberModel member = new MemberModel();
									member.setId(resultMap.get("id").toString());
									member.setName(resultMap.get("name")
											.toString());
									member.setRole(resultMap.get("role")
											.toString());
									member.setCoverImg(resultMap.get("coverImg")
											.toString());
									memberModelList.add(member);
								}
								memberModelAdapter.notifyDataSetChanged();
							} else if (currentPage > 1) {
								currentPage--;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onStart() {
					}
					
					@Override
					public void onFinish() {
						// Both indicators are reset whichever gesture started the load, along with
						// the progress dialog from initData.
						abPullToRefreshView.onFooterLoadFinish();
						abPullToRefreshView.onHeaderRefreshFinish();
						stopProgressDialog();
					}
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						if (currentPage > 1) {
							currentPage--;
						}
						abPullToRefreshView.onFooterLoadFinish();
						abPullToRefreshView.onHeaderRefreshFinish();
						ToastUtils.showMessage(error.getMessage());
						stopProgressDialog();
					}
				});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		currentPage = 1;
		memberModelList.clear();
		memberModelAdapter.notifyDataSetChanged();
		doRefreshData();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// e.g. currentPage 2 with totalPage 3 loads page 3; at page 3 the footer loader stops and
		// "no more data" is shown.
		if (currentPage < totalPage) {
			currentPage++;
			doRefreshData();
		} else {
			abPullToRefreshView.onFooterLoadFinish();
			ToastUtils.showMessage("没有更多数据");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			// Drops pending delayed swipe actions so they do not run after leaving.
			handler.removeCallbacksAndMessages(null);
			onBackPressed();
			break;

		case R.id.btn_add:
			showPopupMenu(v);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The menu resource depends on head-teacher status and role; non-head-teachers and other roles
	 * get menu_class_mng2. One listener serves every resource, so cases for items absent from the
	 * inflated menu never fire.
	 */
	private void showPopupMenu(View v) {

		PopupMenu popupMenu = new PopupMenu(context, v);
		if (isHeadTeacher && "trteacher".equals(user.getRoleCode())) {
			popupMenu.getMenuInflater().inflate(R.menu.menu_tr_class_mng,
					popupMenu.getMenu());
		} else if (isHeadTeacher && "teacher".equals(user.getRoleCode())){
			popupMenu.getMenuInflater().inflate(R.menu.menu_class_mng,
					popupMenu.getMenu());
		} else {
			popupMenu.getMenuInflater().inflate(R.menu.menu_class_mng2,
					popupMenu.getMenu());
		}
		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.class_info:// 班级详情
							intent = new Intent();
							intent.putExtra("class", (HashMap) classMap);
							intent.setClass(context,
									TeacherClassInfoDetailActivity.class);
							startActivity(intent);
							break;
						case R.id.class_notice:// 班级圈
							intent = new Intent();
							intent.putExtra("class", (HashMap) classMap);
							intent.setClass(context,
									TeacherClassNoticeListActivity.class);
							startActivity(intent);
							break;
						case R.id.help_information:// 帮助咨询
							intent = new Intent();
							intent.putExtra("class", (HashMap) classMap);
							intent.setClass(context, TeacherHelpList.class);
							startActivity(intent);
							break;
							
						case R.id.add_member:
							intent = new Intent();
							intent.putExtra("class", (HashMap) classMap);
							intent.setClass(TeacherClassManageActivity.this, MemberAddActivity.class);
							startActivityForResult(intent, RESULT_ADD);
							break;
							
						case R.id.Class_remove:
							//解散班级
							alertDialog = new GuoAlertDialog(TeacherClassManageActivity.this);
							alertDialog.setTitle("友情提示");
							alertDialog.setMessage("确定解散班级吗？");
							alertDialog.setPositiveButton("确定",
									new android.view.View.OnClickListener() {
										@Override
										public void onClick(View v) {
											//解散
											doRemoveClass(classMap);
											alertDialog.dismiss();
										}
									});
							alertDialog.setNegativeButton("取消",
									new android.view.View.OnClickListener() {
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
										}
									});
							break;
						case R.id.class_exit:
							alertDialog = new GuoAlertDialog(TeacherClassManageActivity.this);
							alertDialog.setTitle("友情提示");
							alertDialog.setMessage("确定退出班级吗？");
							alertDialog.setPositiveButton("确定",
									new android.view.View.OnClickListener() {
										@Override
										public void onClick(View v) {
											doExit(classMap);
											alertDialog.dismiss();
										}
									});
							alertDialog.setNegativeButton("取消",
									new android.view.View.OnClickListener() {
										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
										}
									});
							break;
						default:
							break;
						}
						return true;
					}
				});
		popupMenu.show();
	}
	
	/**
	 * Posts the class id, the user's id and the class "status" to exitUrl. The progress dialog is
	 * shown in onStart; on success an update broadcast is sent and the screen closes.
	 */
	private void doExit(Map classNoticeResultMap) {
		AbRequestParams params = new AbRequestParams();
		params.put("classId", classMap.get("id").toString());
		params.put("userId", user.getUserId());
		params.put("status", classMap.get("status").toString());
		mAbHttpUtil.post(exitUrl, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = null;
					json = new JSONObject(content);
					String code = json.getString("code");
					String msg = json.getString("msg");
					if ("0000".equals(code)) {
						ToastUtils.showMessage(msg);
						//通知刷新班级列表
						sendBroadcastToRefreshData();
						finish();
					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				startProgressDialog("正在退出");
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}
		});
	}
	
	/**
	 * Posts the user and class ids to removeClassUrl. On success it broadcasts ACTION_UPDATE_CLASS
	 * through its own LocalBroadcastManager lookup, the same action sendBroadcastToRefreshData
	 * sends, then closes the screen.
	 */
	private void doRemoveClass(Map classNoticeResultMap) {
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		params.put("classId", classMap.get("id").toString());
		mAbHttpUtil.post(removeClassUrl, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = null;
					json = new JSONObject(content);
					String code = json.getString("code");
					String msg = json.getString("msg");
					if ("0000".equals(code)) {
						ToastUtils.showMessage(msg);
						Intent intent = new Intent();
						intent.setAction(Constant.ACTION_UPDATE_CLASS);
						LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(TeacherClassManageActivity.this);
						localBroadcastManager.sendBroadcast(intent);
						finish();
					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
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
	/**
	 * Converts dp to pixels at the display density and truncates, e.g. 90 dp at density 2.0 gives
	 * 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the add-member screen reloads; a cancelled add leaves the
		// list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_ADD:
				//刷新数据
				currentPage = 1;
				memberModelList.clear();
				memberModelAdapter.notifyDataSetChanged();
				doRefreshData();
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Listens for ACTION_RETURN_CLASS on the local broadcast manager. On receipt the user becomes
	 * head teacher again, the management bar is shown, the adapter is updated and page 1 reloads.
	 */
	private void registerThisRefreshReceiver() {
		broadcastManager = LocalBroadcastManager.getInstance(this);
		refreshBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mngLayout.setVisibility(View.VISIBLE);
				isHeadTeacher = true;
				memberModelAdapter.setIsHeadTeacher(isHeadTeacher);
				currentPage = 1;
				doRefreshData();
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.ACTION_RETURN_CLASS);
		broadcastManager.registerReceiver(refreshBroadcast, intentFilter);
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive this activity.
		broadcastManager.unregisterReceiver(refreshBroadcast);
		super.onDestroy();
	}
}
