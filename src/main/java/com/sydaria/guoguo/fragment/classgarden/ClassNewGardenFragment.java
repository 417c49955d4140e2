/*
 * Shows one class's garden page: notices, class style and teacher style carousels, honors and a
 * schedule image. It first needs a class. classId, classRole and classType come from an earlier
 * load, from the first entry of the user's class list (getFirstClass), or from a class-switch
 * broadcast. getClassNoticeList and getAllLists then fetch data for that class, with classType "1"
 * choosing the TR endpoints. getAllLists passes its parsed response to mHandler, which splits the
 * items by roleCode into the shared lists that the adapters and slide grids already hold. Taps
 * open detail activities. A "headteacher" can upload a new schedule photo; the gallery or camera
 * result arrives as an EventBus Result whose code matches the request code.
 */
package com.sydaria.guoguo.fragment.classgarden;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassNoticeListAdapter;
import com.sydaria.guoguo.adapter.ClassStyleGridAdapter;
import com.sydaria.guoguo.adapter.HonorAapter;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.model.Result;
import com.sydaria.guoguo.ui.PictureDetailsActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.classgarden.ClassHonorTActivity;
import com.sydaria.guoguo.ui.classgarden.ClassListActivity;
import com.sydaria.guoguo.ui.classgarden.ClassNewStyleTActivity;
import com.sydaria.guoguo.ui.classgarden.ClassNoticeListActivity;
import com.sydaria.guoguo.ui.classgarden.ClassStyleDetailActivity;
import com.sydaria.guoguo.ui.classgarden.ClassStyleDetailsActivity;
import com.sydaria.guoguo.ui.classgarden.TeacherStyleActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PictureUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.TimeUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyListView;
import com.sydaria.guoguo.view.SelectFilePopupWindow;
import com.sydaria.guoguo.view.SlideGridView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级园地
 */
public class ClassNewGardenFragment extends GuoBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, SlideGridView.SlideGridViewItemClick {

	/** 打开相机 */
	private static final int REQUESTCODE_TAKEPHOTO = 110;

	/** 打开图库 */
	private static final int REQUESTCODE_PICK = 111;

	/** 增加 **/
	public static final int requestCode_ADD = 100;

	/** 显示 View **/
	private View view;

	/** 向左键 **/
	private LinearLayout backLayout;

	/** 标题 **/
	private TextView titleTv;

	/** 老师风采更多按钮 */
	private View teacherstylemore;

	/** 荣耀更多按钮 */
	private View honormore;

	/** 课程表更多按钮 */
	private View coursemore;

	/** 班级名称 **/
	private String className;

	/** 班级ID **/
	private String classId;

	/** 班级角色 **/
	private String classRole;

	/** 班级版本 **/
	private String classType;

	/** ListView **/
	private MyListView listView;

	/** 公告容器 **/
	private RelativeLayout noticeLayout;

	/** 没有班级公告提示 **/
	private TextView noticeTv;

	/** 向右键 **/
	private LinearLayout switchLayout;

	/** 公告ListView的适配器 **/
	private ClassNoticeListAdapter classNoticeListAdapter;

	/** 公告集合 **/
	private ArrayList<Map<String, Object>> mList;

	/** URL接口 **/
	private String classGradenUrl;

	/** 班级公告更多按钮 */
	private TextView noticeMoreTv;

	/** 意向用 **/
	private Intent intent = new Intent();

	/** 第一次加载 **/
	private boolean isFirstLoad = true;

	/** 风采信息列表 **/
	private ArrayList<Map<String, Object>> mStyleList;

	/** 老师风采信息列表 **/
	private ArrayList<Map<String, Object>> mTeacherStyle;

	/** 荣耀信息列表 **/
	private ArrayList<Map<String, Object>> mHonorsList;

	/** 课程图片显示 **/
	private ImageView courseImageView;

	/** 风采ListView **/
	private SlideGridView fengcai_mAbAutoPlayView;
	
	/** 老师风采ListView **/
	private SlideGridView teacherfengcai_mAbAutoPlayView;

	/** 荣耀数据适配器 **/
	private HonorAapter honorAapter;

	/** 荣耀ListView **/
	private ListView honorListView;

	/** 课程集合 **/
	private Map<String, Object> courseMap;

	/** 屏幕密度 */
	private float density;

	/** 风采更多按钮 */
	private View classstylemore;

	/** 当前Activity */
	private Activity mActivity;

	/** 下拉控件 **/
	private PullToRefreshScrollView layout;

	// 图片加载失败时显示默认图片
	AbImageLoader imageLoader;

	/** 选择文件 **/
	private SelectFilePopupWindow selectFilePopupWindow;

	/** 拍照所得的地址 */
	private Uri photoUri;

	/** 图片名称 **/
	private String imageName;

	/** 标题 **/
	private String title;

	/** 系统选择或者拍照完成后照片的路径 */
	String path;

	/**
	 * URL that the schedule image click opens. The handler sets it from Constant.IMAGE_URL2 plus
	 * the item's coverImg, and a successful upload replaces it with Constant.IMAGE_URL plus the
	 * returned url.
	 */
	private String imageUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout is not attached here; it is kept in the view field because initView finds
		// every widget through it.
		view = inflater.inflate(R.layout.fragment_class_garden, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the camera output URI so a photo result that arrives after the fragment is
			// recreated can still resolve the captured file in onEventMainThread.
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		// Registration happens each time the view is created but unregistration only in onDestroy,
		// so this check stops a second register call when the view is rebuilt on the same
		// instance.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		imageLoader = AbImageLoader.getInstance(getActivity());
		imageLoader.setErrorImage(R.drawable.default_page);
		initView();

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

	}

	@Override
	protected void initView() {
		// Resetting the flag makes the first successful getAllLists after each view creation take
		// the delayed path.
		isFirstLoad = true;
		layout = (PullToRefreshScrollView) view.findViewById(R.id.garden_layout);
		// The whole scroll content stays hidden until mHandler handles a successful content list,
		// so a failed or empty class lookup leaves the page blank.
		layout.setVisibility(View.GONE);
		layout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Same choice as at the end of initView: reload the known class, or look up the
				// first class when none is selected yet.
				if(classId!=null&&!"".equals(classId)){
					getClassNoticeList();
					getAllLists();
				}else{
					getFirstClass();
				}
			}
		});
		// These list instances are created once and handed to the adapters and slide grids below.
		// Later loads clear and refill the same objects and then notify, so they must not be
		// replaced by new lists elsewhere.
		mList = new ArrayList<Map<String, Object>>();
		courseImageView = (ImageView) view.findViewById(R.id.course_table_image);
		mStyleList = new ArrayList<Map<String, Object>>();
		mHonorsList = new ArrayList<Map<String, Object>>();
		mTeacherStyle = new ArrayList<Map<String, Object>>();
		classstylemore = view.findViewById(R.id.fengcai_more_layout);
		teacherstylemore = view.findViewById(R.id.teacher_fengcai_more_layout);
		honormore = view.findViewById(R.id.honor_more_layout);
		coursemore = view.findViewById(R.id.class_course_more_layout);
		classstylemore.setOnClickListener(this);
		teacherstylemore.setOnClickListener(this);
		honormore.setOnClickListener(this);
		coursemore.setOnClickListener(this);
		// 风采信息显示
		fengcai_mAbAutoPlayView= (SlideGridView) view.findViewById(R.id.fengcai_mAbAutoPlayView);
		// Sets up the carousel with the still empty list; mHandler repeats this setup after each
		// load with the filled list.
		fengcai_mAbAutoPlayView.removeAllViews();
		fengcai_mAbAutoPlayView.setSlideGridViewItemClick(this);
		fengcai_mAbAutoPlayView.setImageUrls(mStyleList);
		fengcai_mAbAutoPlayView.setCurrentItem(0);
		
		//老师风采信息显示
		teacherfengcai_mAbAutoPlayView= (SlideGridView) view.findViewById(R.id.teacher_fengcai_mAbAutoPlayView);
		teacherfengcai_mAbAutoPlayView.removeAllViews();
		teacherfengcai_mAbAutoPlayView.setSlideGridViewItemClick(this);
		teacherfengcai_mAbAutoPlayView.setImageUrls(mTeacherStyle);
		teacherfengcai_mAbAutoPlayView.setCurrentItem(0);
		
		// 班级荣耀信息显示
		honorListView = (ListView) view.findViewById(R.id.honor_list);
		honorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
									long id) {
				 // position indexes mHonorsList directly because honorAapter is built on that same
				 // list. imgType must be an Integer: 0 opens the article detail, and any other
				 // value goes to getPicList.
				 Map<String, Object> honorMap=mHonorsList.get(position);
				 // 0 为文章1为图片
				 if((Integer)honorMap.get("imgType")==0){
					 intent = new Intent(getActivity(),CampusListDetailActivity.class);
					 intent.putExtra("cId", honorMap.get("id").toString());
					 intent.putExtra("title", "班级荣誉");
						// classType is read with equals here, so it must already be set by
						// getFirstClass or the class broadcast before an honor row can be tapped.
						if (classType.equals("1")) {
							intent.putExtra("reqCode", "ClassHonorsTR");
						} else {
							intent.putExtra("reqCode", "ClassHonors");
						}
					 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		             startActivity(intent);
				 }else{
					 getPicList(honorMap);
				 }
			}
		});
		// The adapter keeps a reference to mHonorsList, which is why mHandler only needs
		// notifyDataSetChanged after refilling it.
		honorAapter = new HonorAapter(getActivity(), mHonorsList);
		honorListView.setAdapter(honorAapter);

		backLayout = (LinearLayout) view.findViewById(R.id.include_common_title_left_layout);
		backLayout.setOnClickListener(this);

		switchLayout = (LinearLayout) view.findViewById(R.id.include_common_title_right_layout);
		switchLayout.setOnClickListener(this);

		titleTv = (TextView) view.findViewById(R.id.include_common_title_tv);
		titleTv.setText("班级园地");

		noticeLayout = (RelativeLayout) view.findViewById(R.id.class_garden_class_notice_layout);
		noticeMoreTv = (TextView) view.findViewById(R.id.class_garden_class_notice_more);
		noticeMoreTv.setOnClickListener(this);

		listView = (MyListView) view.findViewById(R.id.class_garden_listview);
		classNoticeListAdapter = new ClassNoticeListAdapter(getActivity(), mList);
		listView.setAdapter(classNoticeListAdapter);
		listView.setOnItemClickListener(this);

		noticeTv = (TextView) view.findViewById(R.id.class_garden_class_notice);

		// Initial endpoint only; getAllLists recomputes classGradenUrl from classType on every
		// call.
		classGradenUrl = getString(R.string.baseUrl) + getString(R.string.url_class_garden);
		// The dialog is closed by getAllLists onFinish, by getFirstClass on failure or after its
		// success handling, or by the null-user return.
		startProgressDialog("正在加载");

		// On the first creation classId is still null, so the first class is fetched. When only
		// the view is rebuilt, the fields keep the selected class and it is reloaded directly.
		if(classId!=null&&!"".equals(classId)){
			getClassNoticeList();
			getAllLists();
		}else{
			getFirstClass();
		}
	}
	
	
	
	/**
	 * Needs a non-null deployId. It posts the item id as cId, copies each picture's summary and
	 * imgUrl into a new map, and opens ClassStyleDetailsActivity with id, deployId and the picture
	 * list in one map, together with classRole and classType.
	 */
	private void getPicList(final Map<String,Object> megMap){
		if(megMap.get("deployId")==null){
			ToastUtils.showMessage("无图集");
			return;
		}
		//展示数据
		startProgressDialog("请稍后...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("cId",String.valueOf(megMap.get("id")));
		String url="";
		// Same classType rule as the other requests: "1" selects the TR picture-list endpoint, and
		// any other value, including null, selects the regular one.
		if ("1".equals(classType)) {
			url = getString(R.string.baseUrl)
					+ getResources().getString(R.string.url_tr_mobilecms_piclist);
		} else {
			url = getString(R.string.baseUrl)
					+ getResources().getString(R.string.url_get_piclist);
		}
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try{
							// The dialog is closed before parsing, so a JSONException still leaves
							// it dismissed.
							stopProgressDialog();
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("msg");
							if ("0000".equals(code)) {
								String resultStr = jsonObject.getString("result");
								List<Map<String,Object>> result=JSONUtil.getlistForJson(resultStr);
								// String.valueOf turns a missing summary or imgUrl into the text
								// "null" instead of a null entry.
								ArrayList<Map<String,Object>> pics=new ArrayList<Map<String,Object>>();
								for (Map<String, Object> picMap : result) {
									  Map<String,Object> pictMap=new HashMap<String, Object>();
									  pictMap.put("summary", String.valueOf(picMap.get("summary")));
									  pictMap.put("imgUrl", String.valueOf(picMap.get("imgUrl")));
									  pics.add(pictMap);
								}
								// HashMap and ArrayList are Serializable, so the whole structure
								// travels in the "data" extra.
								HashMap<String,Object> mapAlls=new HashMap<String, Object>();
								mapAlls.put("id", String.valueOf(megMap.get("id")));
								mapAlls.put("deployId", String.valueOf(megMap.get("deployId")));
								mapAlls.put("list", pics);
								Intent mIntent=new Intent(getActivity(),ClassStyleDetailsActivity.class);
								mIntent.putExtra("data", mapAlls);
								mIntent.putExtra("classRole", classRole);
								mIntent.putExtra("classType", classType);
								startActivity(mIntent);
							} else {
								ToastUtils.showMessage(msg);
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showMessage("获取图集失败");
						stopProgressDialog();
					}
				});
	}

	/**
	 *  获取所有信息
	 */
	private void getAllLists() {

		// Sends classId and chooses the garden endpoint by classType. A "0000" reply is passed to
		// mHandler as the message object; any other code only reaches onFinish.
		AbRequestParams params = new AbRequestParams();
		params.put("classId", classId);
		if ("1".equals(classType)) {
			classGradenUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_tr_class_garden);

		} else {
			classGradenUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_class_garden);
		}

		mAbHttpUtil.post(classGradenUrl, params, new AbStringHttpResponseListener() {

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
				// Ends both the pull-to-refresh indicator and the progress dialog, whichever
				// branch the reply took.
				layout.onRefreshComplete();
				stopProgressDialog();
			}

			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(int statusCode, String content) {

					// The map is final because the delayed Runnable below captures it.
					final Map<String, Object> map = JSONUtil.getMapForJson(content);
					String code = String.valueOf(map.get("code"));
					String msg = String.valueOf(map.get("msg"));
					if (code.equals("0000")) {
						// The first load is posted 500 ms later, and the Runnable then sleeps
						// another 500 ms on the handler's thread before sending. The content is
						// therefore handled about 1000 ms after the reply; later loads are handled
						// at once.
						if (isFirstLoad)
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(500);
										Message message = new Message();
										message.obj = map;
										mHandler.sendMessage(message);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}, 500);
						else {
							Message message = new Message();
							message.obj = map;
							mHandler.sendMessage(message);
						}
						// Cleared only after a "0000" reply, so failed loads keep the first-load
						// delay for the next attempt.
						isFirstLoad = false;
					}

			}


		});
	}


	/**
	 * Applies one getAllLists reply to the page: it sorts the items into the three lists and the
	 * schedule map, shows or hides each section, rebinds the carousels and sets up the schedule
	 * image.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only a headteacher sees the schedule upload button. INVISIBLE keeps its space in the
			// layout, unlike GONE.
			if ("headteacher".equals(classRole)) {
				coursemore.setVisibility(View.VISIBLE);
			} else {
				coursemore.setVisibility(View.INVISIBLE);
			}

			// Clearing before refilling keeps repeated refreshes from stacking duplicate items
			// into the shared lists.
			mStyleList.clear();
			mHonorsList.clear();
			mTeacherStyle.clear();
			layout.setVisibility(View.VISIBLE);
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String result = String.valueOf(map.get("result"));
			List<Map<String, Object>> resultMap = JSONUtil.getlistForJson(result);

			// 课程个数
			int couseCount = 0;
			for (Map<String, Object> resultsMap : resultMap) {

				// Every item must carry roleCode because toString is called on it. Since the four
				// codes differ, each item lands in at most one section.
				if ("ClassStyle".equals(resultsMap.get("roleCode").toString())) {
					mStyleList.add(resultsMap);
				}

				if ("ClassHonors".equals(resultsMap.get("roleCode").toString())) {
					mHonorsList.add(resultsMap);
				}
			     //老师风采
				if ("ClassTeacherStyle".equals(resultsMap.get("roleCode").toString())) {
						mTeacherStyle.add(resultsMap);
				}

				if ("ClassSchedule".equals(resultsMap.get("roleCode").toString())) {

					// Only the first ClassSchedule item becomes courseMap. For example, with two
					// schedule items courseMap is the first and couseCount ends at 2.
					if (couseCount == 0) {
						courseMap = resultsMap;
					}
					couseCount++;
				}

			}
			
			if (mStyleList.size() == 0) {
				fengcai_mAbAutoPlayView.setVisibility(View.GONE);
			} else {
				fengcai_mAbAutoPlayView.setVisibility(View.VISIBLE);
			}

			if (mHonorsList.size() == 0) {
				honorListView.setVisibility(View.GONE);
			} else {
				honorListView.setVisibility(View.VISIBLE);
			}
			
			//老师风采
			if (mTeacherStyle.size() == 0) {
				teacherfengcai_mAbAutoPlayView.setVisibility(View.GONE);
			} else {
				teacherfengcai_mAbAutoPlayView.setVisibility(View.VISIBLE);
			}
			
			fengcai_mAbAutoPlayView.removeAllViews();
			fengcai_mAbAutoPlayView.setImageUrls(mStyleList);
			fengcai_mAbAutoPlayView.setCurrentItem(0);
			fengcai_mAbAutoPlayView.setSlideGridViewItemClick(ClassNewGardenFragment.this);
			
			teacherfengcai_mAbAutoPlayView.removeAllViews();
			teacherfengcai_mAbAutoPlayView.setImageUrls(mTeacherStyle);
			teacherfengcai_mAbAutoPlayView.setCurrentItem(0);
			teacherfengcai_mAbAutoPlayView.setSlideGridViewItemClick(ClassNewGardenFragment.this);
			
			
			honorAapter.notifyDataSetChanged();

			// When couseCount is above zero, courseMap was assigned during this same pass, so the
			// image always reflects the current reply.
			if (couseCount == 0) {
				courseImageView.setVisibility(View.GONE);
			} else if (courseMap != null) {
				imageUrl = Constant.IMAGE_URL2+ courseMap.get("coverImg").toString();
				courseImageView.setVisibility(View.VISIBLE);
				//课程表固定尺寸
				int width = GGApplication.SCREEN_WIDTH;
				// Fixed 4:3 box from the screen width with integer math, for example a width of
				// 1080 gives a height of 1080*3/4 = 810.
				LinearLayout.LayoutParams coursertuParams = new LinearLayout.LayoutParams(
						width,width*3/4);
				courseImageView.setLayoutParams(coursertuParams);
				// The listener reads the imageUrl field at click time, so after an upload it opens
				// the newly returned URL.
				courseImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						List<String> urls=new ArrayList<String>();
						urls.add(imageUrl);
						Intent mIntent =new Intent(getActivity(), PictureDetailsActivity.class);
						mIntent.putExtra("currPosition", 0);
						// Cast to ArrayList so the list is stored as a Serializable extra.
						mIntent.putExtra("photoList", (ArrayList<String>)urls);
						startActivity(mIntent);
					}
				});
			}
		}
	};

	/**
	 * Most branches reuse the shared intent field, so extras put by earlier taps, such as title or
	 * classRole, are still present when another branch starts it.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.fengcai_more_layout:
				intent.setClass(getActivity(), ClassNewStyleTActivity.class);
				intent.putExtra("classRole",classRole);
				intent.putExtra("classId", classId);
				intent.putExtra("classType", classType);
				startActivity(intent);
				break;
	       case R.id.teacher_fengcai_more_layout:
				intent.setClass(getActivity(), TeacherStyleActivity.class);
				intent.putExtra("classId", classId);
				intent.putExtra("classType", classType);
				startActivity(intent);
				break;
			case R.id.honor_more_layout:
				intent.setClass(getActivity(), ClassHonorTActivity.class);
				intent.putExtra("classRole",classRole);
				intent.putExtra("classId", classId);
				intent.putExtra("classType", classType);
				startActivity(intent);
				break;
			case R.id.include_common_title_right_layout:
				// Fetches the user's classes and opens a picker; a new selection is applied
				// through classReceiver when it receives ACTION_SELECT_CLASS.
				getClassLists();
				break;
			case R.id.class_garden_class_notice_more:
				intent.putExtra("classId", classId);
				intent.putExtra("title", "班级公告");
				intent.putExtra("classType", classType);
				intent.setClass(getActivity(), ClassNoticeListActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.class_course_more_layout:
				// The popup gets this fragment as its click listener, so its btn_pick_file and
				// btn_take_photo buttons come back through this same switch.
				selectFilePopupWindow = new SelectFilePopupWindow(getActivity(),this);
				selectFilePopupWindow.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.btn_pick_file:
				selectFilePopupWindow.dismiss();
				imageName = TimeUtils.getNowTime() + ".png";
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				// Started on the activity with REQUESTCODE_PICK; onEventMainThread handles the
				// result when a Result event arrives with that code and the result Intent as its
				// object.
				getActivity().startActivityForResult(intent,REQUESTCODE_PICK);
				break;
			case R.id.btn_take_photo:
				selectFilePopupWindow.dismiss();
				try {
					// Creates an empty MediaStore image entry titled with the current time and
					// asks the camera to write into it. photoUri is kept in a field and saved in
					// onSaveInstanceState for the result step.
					Intent iCamera = new Intent("android.media.action.IMAGE_CAPTURE");
					SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
					String date = format.format(new Date());
					ContentValues value = new ContentValues();
					value.put(MediaStore.Images.Media.TITLE, date);
					photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
					iCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					getActivity().startActivityForResult(iCamera,REQUESTCODE_TAKEPHOTO);
				} catch (Exception e) {
					ToastUtils.showMessage(getString(R.string.open_camero_error),Toast.LENGTH_LONG);
				}
				break;

			default:
				break;
		}

	}

	/**
	 * 上传班级课表
	 */
	private void upClassSchedule() {
		// path must already point at the chosen image. A compressed copy is cached under the app's
		// data folder, keyed by source path, modification time and file name. An existing copy
		// with the same key is reused as-is.
		File sourceFile=new File(path);
		// Example key: for a source file a.png the cache name is the path's hashCode, then "_",
		// the last-modified time, "_" and "a.png". An edited file gets a new timestamp and so a
		// new copy.
		File cacheFile = new File("/data/data/com.sydaria.guoguo/guoguoimage/" + sourceFile.getPath().hashCode()
				+ "_" + sourceFile.lastModified() + "_" + sourceFile.getName());
		File file =null;
		if (!cacheFile.exists()){
			Bitmap pic = PictureUtils.getSmallBitmap(sourceFile.getPath());
			file=PictureUtils.compressBmpToFile(pic,cacheFile);
		}else{
			file=cacheFile;
		}

		RequestParams params = new RequestParams();
		// The upload sends userId, classId and the compressed file as the "photo" part, posted to
		// the endpoint chosen by classType.
		params.addBodyParameter("userId", user.getUserId());
		params.addBodyParameter("classId",classId);
		params.addBodyParameter("photo", file);
		String url = "";
		if ("1".equals(classType)) {
			url = getString(R.string.baseUrl)+ getResources().getString(R.string.url_tr_mobilecms_upClassSchedule);
		} else {
			url = getString(R.string.baseUrl)+ getResources().getString(R.string.url_mobilecms_upClassSchedule);
		}
		startProgressDialog(getString(R.string.dl_waiting));
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String code = jsonObject.getString("code");
							String msg = jsonObject.getString("msg");
							if ("0000".equals(code)) {
								// Later clicks on the schedule image open this server copy, while
								// the view itself shows the local file decoded below.
								imageUrl=Constant.IMAGE_URL + jsonObject.getString("url");
								// Shows the chosen local file right away, decoded at a reduced
								// size through getBitmapOption, instead of downloading the
								// uploaded image.
								Bitmap cameraBitmap = BitmapFactory.decodeFile(path, getBitmapOption(5));
								courseImageView.setImageBitmap(cameraBitmap);
								courseImageView.setVisibility(View.VISIBLE);
							} else {
								ToastUtils.showMessage(msg);
							}
						} catch (JSONException e) {
							ToastUtils.showMessage("上传失败！");
						}
						// Runs after both the "0000" branch and a parse failure; network failures
						// close the dialog in onFailure.
						stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showMessage("服务器连接异常,请检查网络");
						stopProgressDialog();
					}
				});
	}

	/**
	 * 设置位图参数
	 */
	private BitmapFactory.Options getBitmapOption(int scale) {
		// Asks for a garbage collection before each decode. The returned options make the decoder
		// subsample by scale and mark the bitmap purgeable.
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = scale;
		return options;
	}


	/**
	 * 班级列表
	 */
	private void getClassLists() {
		// With no user, the dialog is closed and nothing is requested. An empty or failed list
		// opens nothing; otherwise ClassListActivity receives each class's id, name, classRole and
		// classType as strings.
		startProgressDialog("正在加载");

		if(user==null) {
			stopProgressDialog();
			return;
		}
		AbRequestParams params=new AbRequestParams();
		params.put("userId", user.getUserId());
		String url=getString(R.string.baseUrl)+getString(R.string.url_my_class_list);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
			}

			@Override
			public void onStart() {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, String content) {

					Map<String, Object> map = JSONUtil.getMapForJson(content);
					String code = String.valueOf(map.get("code"));
					String msg = String.valueOf(map.get("msg"));
					List<Map<String, Object>> classList = new ArrayList<Map<String, Object>>();
					// Declared as ArrayList so it can be put into the Intent as a Serializable
					// extra.
					ArrayList<Map<String, Object>> classLists = new ArrayList<Map<String, Object>>();
					Intent classHonorIntent = new Intent();

					if (code.equals("0000")) {
						classList = JSONUtil.getlistForJson(String.valueOf(map.get("result")));
						if (classList != null && classList.size() > 0) {

							for (int j = 0; j < classList.size(); j++) {
								Map<String, Object> clMap = new HashMap<String, Object>();
								Map<String, Object> cMap = classList.get(j);
								// These locals shadow the fields of the same names, so listing
								// classes never changes the current selection.
								String classId = String.valueOf(cMap.get("id"));
								String className = String.valueOf(cMap.get("name"));
								String classRole = String.valueOf(cMap.get("classRole"));
								String classType = String.valueOf(cMap.get("classType"));
								clMap.put("id", classId);
								clMap.put("name", className);
								clMap.put("classRole", classRole);
								clMap.put("classType", classType);

								classLists.add(clMap);
							}
							classHonorIntent.setClass(getActivity(), ClassListActivity.class);
							classHonorIntent.putExtra("classLists", classLists);
							startActivity(classHonorIntent);
						}

					} else {
						ToastUtils.showMessage(msg);
					}
				}


		});
	}

	/**
	 * 获取第一个班级
	 */
	private void getFirstClass() {
		// Uses the same class-list endpoint as getClassLists but takes entry 0 as the current
		// class and loads its notices and content. An empty list loads nothing, and the page stays
		// hidden.
		if(user==null) {
			stopProgressDialog();
			return;
		}

		AbRequestParams params=new AbRequestParams();
		params.put("userId", user.getUserId());
		String url=getString(R.string.baseUrl)+getString(R.string.url_my_class_list);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onStart() {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, String content) {

					Map<String, Object> map = JSONUtil.getMapForJson(content);
					String code = String.valueOf(map.get("code"));
					String msg = String.valueOf(map.get("msg"));
					List<Map<String, Object>> classList = new ArrayList<Map<String, Object>>();
					List<Map<String, Object>> classLists = new ArrayList<Map<String, Object>>();
					Intent classHonorIntent = new Intent();

					if (code.equals("0000")) {
						classList = JSONUtil.getlistForJson(String.valueOf(map.get("result")));
						if (classList != null && classList.size() > 0) {
							Map<String, Object> cMap =new HashMap<String, Object>();
							cMap = classList.get(0);
							// String.valueOf stores the text "null" for a missing key. That text
							// is not empty, so later checks would treat it as a chosen class.
							classId = String.valueOf(cMap.get("id"));
							className = String.valueOf(cMap.get("name"));
							classRole = String.valueOf(cMap.get("classRole"));
							classType = String.valueOf(cMap.get("classType"));
							titleTv.setText(className);
							getClassNoticeList();
							getAllLists();
						}

					} else {
						ToastUtils.showMessage(msg);
					}
					stopProgressDialog();
				}

		});
	}

	/**
	 * 班级公告列表
	 */
	private void getClassNoticeList() {

		// Posts classId to the notice endpoint chosen by classType and rebuilds mList in place for
		// classNoticeListAdapter.
		RequestParams params = new RequestParams();
		params.addBodyParameter("classId", classId);
		String url = "";
		if ("1".equals(classType)) {
			url = getString(R.string.baseUrl)
					+ getResources().getString(R.string.url_tr_noticeofclasslist);
          }else {
			url = getString(R.string.baseUrl)
					+ getResources().getString(R.string.url_noticeofclasslist);
		}

		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// An exception code of 0 is shown as no network, and any other code as no data;
				// mList is left as it was.
				if (error.getExceptionCode() == 0) {
					ToastUtils.showMessage(R.string.network_unavailable);
				} else {
					ToastUtils.showMessage(R.string.network_nodata);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final Map<String, Object> map = JSONUtil.getMapForJson(responseInfo.result);
				String code = String.valueOf(map.get("code"));
				String msg = String.valueOf(map.get("msg"));
				String result = String.valueOf(map.get("result"));

				List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
				// Cleared before the code check, so a non-"0000" reply also empties the list and
				// shows the "暂无公告" hint.
				mList.clear();
				if (code.equals("0000")) {
					lists = JSONUtil.getlistForJson(result);
					if (lists != null && lists.size() > 0) {
						mList.addAll(lists);
						classNoticeListAdapter.notifyDataSetChanged();
						// noticeLayout only holds the empty-state text, so it is hidden whenever
						// there are notices to list.
						noticeLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.GONE);
						noticeTv.setText("暂无公告");
						noticeLayout.setVisibility(View.VISIBLE);
						classNoticeListAdapter.notifyDataSetChanged();

					}
				} else {
					listView.setVisibility(View.GONE);
					noticeTv.setText("暂无公告");
					noticeLayout.setVisibility(View.VISIBLE);
					classNoticeListAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * 广播接收者
	 */
	BroadcastReceiver classReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context cxt, Intent intent) {
			// Takes the new class from the broadcast extras. Only classId and classRole are
			// written to preferences; classType and className live only in the fields.
			title = intent.getStringExtra("className");
			titleTv.setText(title);
			classId = intent.getStringExtra("classId");
			classRole = intent.getStringExtra("classRole");
			classType = intent.getStringExtra("classType");
			//每次班级切换，缓存见对应的值，以便显示
			PreferencesUtils.putString(getActivity(), "classId", classId);
			PreferencesUtils.putString(getActivity(), "classRole", classRole);
			getClassNoticeList();
			getAllLists();
		}
	};

	/**
	 * 接收数据刷新的广播
	 */
	BroadcastReceiver classRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context cxt, Intent intent) {
			// Same rule as pull-to-refresh: reload the current class if one is set, or look up the
			// first class.
			if (classId != null && !"".equals(classId)) {
				getClassNoticeList();
				getAllLists();
			} else {
				getFirstClass();
			}
		}
	};


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//注册广播
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.ACTION_SELECT_CLASS);
		broadcastManager.registerReceiver(classReceiver, intentFilter);

		IntentFilter intentRefreshFilter = new IntentFilter();
		intentRefreshFilter.addAction(Constant.ACTION_CLASS_DATAREFRESH);
		intentRefreshFilter.addAction(Constant.ACTION_CAMPUS_DATAREFRESH);
		broadcastManager.registerReceiver(classRefreshReceiver, intentRefreshFilter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// position indexes mList, the list backing classNoticeListAdapter. The shared intent field
		// is reused, so classId and classType put by the notice "more" button may still be
		// attached.
		if (mList != null && mList.size() > 0) {
			String noticeId = String.valueOf(mList.get(position).get("id"));
			if ("1".equals(classType)) {
				intent.putExtra("reqCode", "ClassNoticeTR");
			} else {
				intent.putExtra("reqCode", "ClassNotice");
			}
			intent.putExtra("cId", noticeId);
			intent.putExtra("title", "班级公告");
			intent.setClass(getActivity(), CampusListDetailActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Uses mActivity from onAttach, so it must not run before attachment. For example, 10 dp at a
	 * density of 2.0 gives 20 px, truncated to int.
	 */
	public int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				mActivity.getResources().getDisplayMetrics());
	}

	@Override
	public void onItemClick(SlideGridView parent, AdapterView<?> view,
			View convertview, int position) {
		
		// Both carousels use this callback, so the item comes from the tapped grid's own
		// ClassStyleGridAdapter and parent's id tells the two apart.
		Map<String, Object> megMap=((ClassStyleGridAdapter) view.getAdapter()).getmDatas().get(position);
		
		// 老师风采
		if(parent.getId()==R.id.teacher_fengcai_mAbAutoPlayView){
			// A fresh Intent is used so extras left on the shared field by other taps do not carry
			// over.
			intent = new Intent();
			intent.setClass(getActivity(),CampusListDetailActivity.class);
			intent.putExtra("title", megMap.get("title").toString());
			intent.putExtra("cId", megMap.get("id").toString());
			if ("1".equals(classType)) {
				intent.putExtra("reqCode", "ClassTeacherStyleTR");
			} else {
				intent.putExtra("reqCode", "ClassTeacherStyle");
			}
			startActivity(intent);
		}else{
			// 0 为文章1为图集
			if((Integer)megMap.get("imgType")==0){
				 // Articles (imgType 0) go to ClassStyleDetailActivity through a Bundle under the
				 // key "cid", not the "cId" used by the other detail launches.
				 Bundle bindle=new Bundle();
				 bindle.putString("cid", megMap.get("id").toString());
				 bindle.putString("classType", classType);
				 bindle.putString("title", "班级风采");
				 intent=new Intent();
				 intent.setClass(getActivity(), ClassStyleDetailActivity.class);
				 intent.putExtras(bindle);
				 startActivity(intent);
			}else{
				//图集
				getPicList(megMap);
			}
			
		}
		
	}

	/**
	 * 获取当前Activity的实例
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for dp2px, which needs resources before or without a view.
		mActivity = activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target URI across process or configuration recreation; onViewCreated
		// reads it back.
		outState.putParcelable("photoUri", photoUri);
	}

	//EventBus回调
	public void onEventMainThread(Result event) {
		//刷新公告列表
		if (event.getCode() == requestCode_ADD) {
			// requestCode_ADD only refreshes the notice list; the other sections are left as they
			// are.
			getClassNoticeList();
		} else if (event.getCode() == REQUESTCODE_PICK) {
			try{
				// For a gallery pick, the event's object is the result Intent, and its data URI is
				// resolved to a file path for the upload.
				Intent data = (Intent) event.getObject();
				Uri picUri = data.getData();
				path = PictureUtils.getPathByUri(getActivity(), picUri);
				PictureUtils.setNoramlDigree(path);
				upClassSchedule();
			}catch (Exception e){
				ToastUtils.showMessage("选择图片异常");
			}
		} else if (event.getCode() == REQUESTCODE_TAKEPHOTO) {
			try{
				// The camera returns no URI of its own here, so the path comes from photoUri set
				// when the camera was launched or restored later.
				path = PictureUtils.getPathByUri(getActivity(),photoUri);
				PictureUtils.setNoramlDigree(path);
				upClassSchedule();
			}catch (Exception e){
				ToastUtils.showMessage("选择图片异常");
			}
		}

	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Mirrors the registration in onActivityCreated, so a rebuilt view registers both
		// receivers again without duplicates.
		broadcastManager.unregisterReceiver(classReceiver);
		broadcastManager.unregisterReceiver(classRefreshReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Unregistered only when the fragment itself is destroyed, which matches the isRegistered
		// check in onViewCreated.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
