/*
 * Shows three pages in a ViewPager, switched by a three-button RadioGroup: index 0 is built from
 * one response holding the user's header, followed teachers and recommended teachers; index 1 is a
 * school-and-teacher list; index 2 is an education news list. onAttach keeps the Activity.
 * onCreateView then runs initView (views, user, region) and then setUpView, which wires the pager
 * and starts one POST request per page. Both list pages load fifteen rows per request from the
 * same endpoint, with pull-to-refresh and separate page counters. All three carousels register
 * their image URLs in the shared adDataMap, which onImageClick reads to open the linked page.
 */
package com.sydaria.guoguo.fragment.teachernews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.LoveCharityListAdapter;
import com.sydaria.guoguo.adapter.TeacherNewsListAdapter;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.HtmlActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.teachernews.TeacherHomePageActivity;
import com.sydaria.guoguo.ui.teachernews.TeacherNewsListActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.BaseViewPager;
import com.sydaria.guoguo.view.MyListView;
import com.sydaria.guoguo.view.RoundImageView;
import com.sydaria.guoguo.view.SlideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名校名师
 *
 */
public class TeacherNewsFragment extends GuoBaseFragment implements
		TeacherNewsListAdapter.Invoke, View.OnClickListener,
		SlideShowView.SlideShowItemClick {

	/** find views **/
	private View view;

	// ViewPager控件
	private ViewPager mViewPager = null;
	// TextView
	private TextView mTextView = null;
	// 需要切换的view
	private ArrayList<View> mViewList = new ArrayList<View>();
	/** tabs **/
	private RadioGroup radioGroup = null;
	/**
	 * These buttons track pager index 0–2 in both directions: the group listener moves the pager,
	 * and onPageSelected checks the matching button.
	 */
	private RadioButton radioButton1 = null, radioButton2 = null,
			radioButton3 = null;

	// Activity
	private Activity mActivity;

	/** 名校名师 相关属性 **/
	private View tearcheSchoolView;
	/**
	 * This carousel is built in code and added as the list header, so ListView position 0 belongs
	 * to it rather than to a data row.
	 */
	private SlideShowView teacherSchoolADView;

	private ListView tearcheSchoolListView;
	/**
	 * BOTH or PULL_FROM_START on this view decides whether a pull-up may ask for the next page.
	 */
	private PullToRefreshListView mTearcheSchoolPullToRefreshListView;
	private LoveCharityListAdapter tearcheSchoolAdapter;
	/**
	 * Holds the rows of every page loaded so far. The adapter is bound to this same list object,
	 * so it is changed in place with clear and addAll and never replaced.
	 */
	private List<Map<String, Object>> tearcheSchoolList = new ArrayList<Map<String, Object>>();
	/**
	 * Full image URLs for this list's carousel, rebuilt from Piclist on each successful response.
	 */
	List<String> teacherSchoolADList = new ArrayList<String>();

	/** 名师观道 相关属性 **/
	private View famousCarloView;

	/** 教育新闻 相关属性 **/
	private View nationalNewsView;
	private SlideShowView nationalNewsADView;

	private ListView nationalNewsListView;
	/**
	 * Follows the same mode rule as the school list: BOTH while more pages may exist,
	 * PULL_FROM_START once the last page is in.
	 */
	private PullToRefreshListView mNationalNewsPullToRefreshListView;
	private LoveCharityListAdapter nationalNewsadapter;
	/**
	 * Same in-place rule as tearcheSchoolList; the news adapter holds this list object.
	 */
	private List<Map<String, Object>> nationalNewsList = new ArrayList<Map<String, Object>>();
	List<String> nationalNewsADList = new ArrayList<String>();

	/**
	 * Carousel URLs for page 0, cleared and refilled by getFamousCarloLists.
	 */
	private List<String> imageList = new ArrayList<String>();

	private String title;
	private String reqCode;

	// 分页
	private int currentPage = 1;
	// 教育新闻分页
	private int newsCurrentPage = 1;
	/**
	 * Rows asked for per request by both lists. A loaded total that is not a multiple of it means
	 * the last page has arrived.
	 */
	private int pageSize = 15;
	// 当前ID
	private String siteId;
	/**
	 * Sent with the page-0 request. It is read from preferences with a fixed fallback when absent,
	 * and compared on each show to detect a changed region.
	 */
	private String regionId;

	/** 我的关注 **/
	private User user = null;
	/**
	 * Sent as loginId, fId and userId. It holds "0" when no user is stored, while the login checks
	 * test user instead of this value.
	 */
	private String userid = "";

	/**
	 * Page 0 scrolls as a whole and refreshes only by pulling down; it has no paging.
	 */
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * Unlike the two list carousels, this one comes from the layout, and its size and click
	 * handler are applied again on every page-0 response.
	 */
	private SlideShowView famousCarloADView;

	private RoundImageView iv_myphoto, iv_teacher1_photo, iv_teacher2_photo,
			iv_teacher3_photo, iv_teacher4_photo;
	private TextView tv_moreatt, tv_attmenum, tv_mynick, tv_myschool,
			tv_morecommteacher, tv_moregoodteacher, tv_teacher1_nick,
			tv_teacher2_nick, tv_teacher3_nick, tv_teacher4_nick;
	private MyListView goodteacherListView, commteacherListView;
	/**
	 * Both adapters receive this fragment as their Invoke callback, so their photo and follow
	 * actions arrive in doPhoto and doAttention.
	 */
	private TeacherNewsListAdapter goodTeacherAdapter, commTeacherAdapter;
	/**
	 * layout_teacher wraps four slots for up to four followed teachers. The slots use INVISIBLE
	 * rather than GONE, so empty slots still take their space.
	 */
	private LinearLayout layout_teacher, layout_teacher1, layout_teacher2,
			layout_teacher3, layout_teacher4;
	int tmpState = 0;
	/**
	 * Depending on IsMy in the response, shows either the open/closed state from vFlag or a
	 * follow-state image.
	 */
	private ImageView iv_attswich;// 点击开关

	/**
	 * Own-school teachers from MySchool, filled only for a logged-in user.
	 */
	private List<Map<String, Object>> mySchool = new ArrayList<Map<String, Object>>();
	/**
	 * Recommended teachers from ReCommend, filled for every user.
	 */
	private List<Map<String, Object>> reCommend = new ArrayList<Map<String, Object>>();
	/**
	 * Maps each full carousel image URL to its Piclist entry for all three carousels. Entries are
	 * only added or overwritten, never removed, so a URL seen earlier can still be resolved.
	 */
	private HashMap<String, Object> adDataMap = new HashMap<String, Object>();
	/**
	 * famous_carlo_layout_user is hidden for logged-out users; layout_headmy is hidden when the
	 * response has no readable HeadMy block.
	 */
	private LinearLayout famous_carlo_layout_user, layout_headmy;// 登录没有登录显示

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_teacher_news, container,
				false);

		// Order matters: initView creates the page views and tab fields that setUpView and the
		// three init methods dereference.
		initView();
		setUpView();
		return view;
	}

	/**
	 * 实例化布局
	 */
	@Override
	protected void initView() {
		mTextView = (TextView) view.findViewById(R.id.textView);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);

		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		radioButton1 = (RadioButton) view.findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) view.findViewById(R.id.radioButton2);
		radioButton3 = (RadioButton) view.findViewById(R.id.radioButton3);

		// The three pages are inflated without a parent, since the pager adapter adds them to its
		// container and removes them itself.
		tearcheSchoolView = mActivity.getLayoutInflater().inflate(
				R.layout.fragment_teacher_school, null);
		nationalNewsView = mActivity.getLayoutInflater().inflate(
				R.layout.fragment_national_news, null);
		famousCarloView = mActivity.getLayoutInflater().inflate(
				R.layout.fragment_teacher_news_famous_carlo, null);

		// List order fixes the pager indices (0 this page, 1 the school-and-teacher list, 2 the
		// news list), and the tab buttons and onPageSelected rely on it.
		mViewList.add(famousCarloView);
		mViewList.add(tearcheSchoolView);
		mViewList.add(nationalNewsView);

		// 获取移动条宽度
		int tabLineLength = (mActivity.getWindowManager().getDefaultDisplay()
				.getWidth()) / mViewList.size();
		// The indicator width is the display width split over three pages, e.g. 1080 px gives 360
		// px. Its height is 3 dip converted by dip2px.
		mTextView.setLayoutParams(new LinearLayout.LayoutParams(tabLineLength,
				dip2px(3)));

		// user is read only here, so every later login check works on this snapshot.
		user = (User) PreferencesUtils.getObject(mActivity, "user");
		if (user != null) {
			userid = user.getUserId();
		} else {
			userid = "0";
		}

		//地区ID
		regionId = PreferencesUtils.getString(mActivity, "regionId");
		if (TextUtils.isEmpty(regionId)) {
			// Fixed fallback region when none is stored; onHiddenChanged applies the same
			// fallback.
			regionId = "370100";
		}

	}

	/**
	 * fragment的隐藏和显示的方法回调
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Runs only when the fragment becomes visible. A different stored region jumps to page
			// 1, adopts the new region with the same fallback, and refetches page 0, whose request
			// carries regionId.
			if (!regionId.equals(PreferencesUtils.getString(mActivity,
					"regionId"))) {
				mViewPager.setCurrentItem(1);
				// 更新地区ID
				regionId = PreferencesUtils.getString(mActivity, "regionId");
				if (TextUtils.isEmpty(regionId)) {
					regionId = "370100";
				}
				// 更新名师观道
				getFamousCarloLists();
			}
		}

		// Carousels play only while the fragment is shown. The null checks cover calls that arrive
		// before the init methods have created the carousels.
		if (!hidden) {
			if (nationalNewsADView != null) {
				nationalNewsADView.startPlay();
			}
			if (teacherSchoolADView != null) {
				teacherSchoolADView.startPlay();
			}
			if (famousCarloADView != null) {
				famousCarloADView.startPlay();
			}
		} else {
			if (nationalNewsADView != null) {
				nationalNewsADView.stopPlay();
			}
			if (teacherSchoolADView != null) {
				teacherSchoolADView.stopPlay();
			}
			if (famousCarloADView != null) {
				famousCarloADView.stopPlay();
			}
		}
	}

	/**
	 * 初始化数据及监听
	 */
	@SuppressWarnings("deprecation")
	protected void setUpView() {
		getArguments().getString("title");
		// Starting page index from the arguments; getArguments must be non-null when this runs.
		int currentPosition = getArguments().getInt("currentPosition");

		radioButton1.setChecked(true);
		((BaseViewPager) mViewPager).setScrollable(false);
		// 将viewPager显示为传入的页面
		mViewPager.setCurrentItem(currentPosition);

		// 通过radioGroup设置监听，切换页面
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Compares with the current page, so a tab check that comes from
						// onPageSelected does not set the same page again.
						int position = mViewPager.getCurrentItem();
						// 当选中时,进行的操作
						switch (checkedId) {
						case R.id.radioButton1:
							// 仅在页面不同时切换
							if (position != 0) {
								mViewPager.setCurrentItem(0);
							}
							break;
						case R.id.radioButton2:
							if (position != 1) {
								mViewPager.setCurrentItem(1);

							}
							break;
						case R.id.radioButton3:
							if (position != 2) {
								mViewPager.setCurrentItem(2);
							}
							break;

						}
					}
				});

		// 适配器
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are the View objects themselves, so an identity comparison is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return mViewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removes the view by index from its container. mViewList keeps the view, so
				// instantiateItem can add it back later.
				container.removeView(mViewList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// 先判断是否在使用，如果在使用，那么先移除
				if (mViewList.get(position).getParent() != null) {
					container.removeView(mViewList.get(position));
				}
				container.addView(mViewList.get(position));

				return mViewList.get(position);

			}

		};
		// Once the adapter and the listener below exist, the later setCurrentItem(1) selects the
		// middle page, and onPageSelected checks the second tab.
		mViewPager.setAdapter(mPagerAdapter);

		// 设置监听，移动下方横线并同步选中的tab
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The offset is the fractional page times the indicator width; e.g. width 360,
				// position 1 and offset 0.5 give 540 px. scrollTo with a negative x moves the
				// indicator right inside its parent.
				int leftMargin = (int) ((position + positionOffset) * mTextView.getWidth());
				((View) mTextView.getParent()).scrollTo(-leftMargin,
						mTextView.getScrollY());
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab group in step with the page. Checking a button fires the group
				// listener, which sees that the page already matches and does nothing.
				if (position == 0) {
					radioButton1.setChecked(true);
				} else if (position == 1) {
					radioButton2.setChecked(true);
				} else if (position == 2) {
					radioButton3.setChecked(true);
				}
			}
		});

		// 默认显示第二个页面
		mViewPager.setCurrentItem(1);

		// 名校名师
		initTearcheSchoolData();

		// 教育新闻
		initNationalNewData();

		// 名师观道
		initFamousCarloData();
	}

	/**
	 * 通过传入的dip获取px
	 * 
	 * @param dip
	 */
	public int dip2px(float dip) {
		// Rounds to the nearest pixel by adding 0.5 before the int cast; e.g. 3 dip at density 3.0
		// is 9.0 + 0.5 → 9, and at density 1.5 it is 4.5 + 0.5 → 5.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * 通过传入的px获取dip
	 * 
	 * @param px
	 */
	public int px2dip(float px) {
		final float scale = getResources().getDisplayMetrics().density;
		// Same rounding in reverse; e.g. 10 px at density 3.0 is 3.33 + 0.5 → 3.
		return (int) (px / scale + 0.5f);
	}

	/**
	 * 名校名师Data
	 */
	private void initTearcheSchoolData() {
		mTearcheSchoolPullToRefreshListView = (PullToRefreshListView) tearcheSchoolView
				.findViewById(R.id.tearche_school_listview);
		// BOTH allows a pull-down reload and a pull-up for the next page. Responses narrow it to
		// PULL_FROM_START once the last page is in.
		mTearcheSchoolPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		tearcheSchoolListView = mTearcheSchoolPullToRefreshListView
				.getRefreshableView();

		// 轮播广告
		teacherSchoolADView = new SlideShowView(mActivity);
		int screenW = GGApplication.SCREEN_WIDTH;
		// The carousel keeps a 640:222 ratio of the screen width; e.g. 1080 px gives 239760 / 640
		// = 374 px after integer division.
		int height = screenW * 222 / 640;

		AbsListView.LayoutParams parames = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		teacherSchoolADView.setLayoutParams(parames);
		teacherSchoolADView.setPosition(5);
		teacherSchoolADView.setOnItemClick(this);
		// Added before setAdapter below, which older Android versions require for header views.
		tearcheSchoolListView.addHeaderView(teacherSchoolADView);

		tearcheSchoolListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intentListDetail = new Intent();
						// Reads the row map through the list's own adapter, then forwards its id
						// and this list's reqCode to the detail screen.
						Map<?, ?> map = (Map<?, ?>) parent.getAdapter().getItem(
								position);
						String newsId = String.valueOf(map.get("id"));
						intentListDetail.setClass(mActivity,
								CampusListDetailActivity.class);
						intentListDetail.putExtra("cId", newsId);
						intentListDetail.putExtra("title", "名师名校");
						intentListDetail.putExtra("reqCode", "SchoolAndTeacher");
						startActivity(intentListDetail);
					}
				});

		tearcheSchoolAdapter = new LoveCharityListAdapter(mActivity
				.getApplicationContext(), tearcheSchoolList);
		tearcheSchoolListView.setAdapter(tearcheSchoolAdapter);

		mTearcheSchoolPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Formats the current time as an abbreviated date and time for the
						// last-updated label.
						String label = DateUtils.formatDateTime(mActivity
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 清除数据，and重走第一
						tearcheSchoolList.clear();
						// Clearing before the request makes page 1 replace the old rows instead of
						// being appended after them. The notify keeps the adapter in step with the
						// now-empty list.
						tearcheSchoolAdapter.notifyDataSetChanged();
						currentPage = 1;
						getTearcheSchoolLists();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mActivity
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// The counter advances before the request. If the request fails or is
						// refused, the callbacks step it back so the same page is asked for again.
						currentPage++;
						getTearcheSchoolLists();
					}

				});

		// 请求数据
		getTearcheSchoolLists();
	}

	/**
	 * 网络请求 名校名师列表
	 */
	private void getTearcheSchoolLists() {
		RequestParams params = new RequestParams();
		// pageNum is 1-based; e.g. the third pull-up after the first load sends pageNum 4 with
		// pageSize 15.
		params.addBodyParameter("pageSize", "" + pageSize);
		params.addBodyParameter("pageNum", "" + currentPage);
		params.addBodyParameter("siteId", "1");
		// reqCode selects which list the shared endpoint returns; the news list posts to the same
		// URL with a different reqCode.
		params.addBodyParameter("reqCode", "SchoolAndTeacher");

		String requestUrl = getString(R.string.baseUrl)
				+ getString(R.string.url_teachernews_mnewsList);

		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Map<String, Object> resultMap = JSONUtil
								.getMapForJson(result);
						// String.valueOf turns a missing code into the text "null", which fails
						// the check below instead of throwing.
						String resultCode = String
								.valueOf(resultMap.get("code"));
						String resultMsg = String.valueOf(resultMap.get("msg"));

						// Only code "0000" takes the data path. Any other code shows msg and
						// keeps the loaded rows.
						if (resultCode.equals("0000")) {
							String Piclist = String.valueOf(resultMap
									.get("Piclist"));
							// Piclist is passed on in its string form and parsed into one map per
							// carousel image.
							List<Map<String, Object>> adDataList = JSONUtil
									.getlistForJson(Piclist);
							teacherSchoolADList.clear();
							if (adDataList != null && adDataList.size() > 0) {
								for (int i = 0; i < adDataList.size(); i++) {
									String imageUrl = Constant.IMAGE_URL
											+ adDataList.get(i).get("picUrl")
													.toString();
									// Registers the entry under its full URL, so onImageClick can
									// resolve a click on this image.
									adDataMap.put(imageUrl, adDataList.get(i));
									teacherSchoolADList.add(imageUrl);
								}
							}
							// The carousel is rebuilt only when there are images; an empty Piclist
							// leaves the previous images in place.
							if (teacherSchoolADList.size() > 0) {
								teacherSchoolADView.removeAllViews();
								teacherSchoolADView
										.setImageUrls(teacherSchoolADList);
								teacherSchoolADView.setCurrentItem(0);
								teacherSchoolADView.startPlay();
							}

							String result2 = String.valueOf(resultMap
									.get("result"));
							List<Map<String, Object>> resultList = JSONUtil
									.getlistForJson(result2);

							if (resultList != null && resultList.size() > 0) {
								// Appends the page after the rows already loaded. Pull-down has
								// emptied the list beforehand, so a reload of page 1 starts fresh.
								tearcheSchoolList.addAll(resultList);
								// Scrolls to list position (page - 1) * 15, where position 0 is
								// the header; e.g. page 3 gives position 30, close to where the
								// new rows begin.
								tearcheSchoolListView
										.setSelection((currentPage - 1)
												* pageSize);
								tearcheSchoolAdapter.notifyDataSetChanged();
								mTearcheSchoolPullToRefreshListView
										.onRefreshComplete();
								// A total that is not a multiple of 15 means a short last page, so
								// pull-up is turned off. For example, 15 + 7 = 22 rows leaves a
								// remainder of 7 and turns it off, while 30 rows keeps BOTH.
								if ((tearcheSchoolList.size() % pageSize != 0)
										|| resultList.size() == 0) {
									mTearcheSchoolPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									mTearcheSchoolPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.BOTH);
								}
							} else {
								// This path is reached only when the page came back empty. The
								// loaded rows are kept, and the header carousel is hidden only
								// when no rows are loaded.
								tearcheSchoolAdapter.notifyDataSetChanged();
								mTearcheSchoolPullToRefreshListView.onRefreshComplete();
								mTearcheSchoolPullToRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								if (tearcheSchoolList.isEmpty()) {
									teacherSchoolADView.setVisibility(View.GONE);
								}
							}
						} else {
							// A refused pull-up keeps the loaded rows and steps back, as a failed one does.
							if (currentPage > 1) {
								currentPage--;
							}
							// Ends the refresh spinner and may narrow the mode, but never turns
							// pull-up back on.
							settearcheSchoolPullToRefresh();

							ToastUtils.showMessage(resultMsg);
						}
						// Closes the dialog from onStart on every success path, including refused
						// codes.
						stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						/* 无网络 */
						if (error.getExceptionCode() == 0) {
							// Exception code 0 is treated as having no connection; any other code
							// gets the no-data message.
							ToastUtils.showMessage(R.string.network_unavailable);
						} else {
							ToastUtils.showMessage(R.string.network_nodata);
						}
						stopProgressDialog();
						// A failed pull-up keeps the loaded rows and steps back so the page can be requested again.
						if (currentPage > 1) {
							currentPage--;
						}
						settearcheSchoolPullToRefresh();
					}

					@Override
					public void onStart() {
						// Every list request shows a progress dialog, which onSuccess or onFailure
						// closes.
						startProgressDialog("正在加载");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
				});
	}

	/**
	 * 名校名师上下拉 刷新
	 * 
	 * Shows the rows loaded so far, which are kept, and ends the refresh.
	 */
	private void settearcheSchoolPullToRefresh() {
		// Only narrows the mode: it switches to PULL_FROM_START when the row count is not a
		// multiple of 15 or no rows exist, and otherwise leaves the current mode as it is.
		tearcheSchoolAdapter.notifyDataSetChanged();
		mTearcheSchoolPullToRefreshListView.onRefreshComplete();

		if ((tearcheSchoolList.size() % pageSize != 0) || tearcheSchoolList.isEmpty()) {
			mTearcheSchoolPullToRefreshListView
					.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * 教育新闻Data
	 */
	private void initNationalNewData() {
		// Same setup as initTearcheSchoolData, but with its own page counter newsCurrentPage and
		// its own row list nationalNewsList.
		mNationalNewsPullToRefreshListView = (PullToRefreshListView) nationalNewsView
				.findViewById(R.id.national_news_listview);

		mNationalNewsPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		nationalNewsListView = mNationalNewsPullToRefreshListView
				.getRefreshableView();

		// 轮播广告
		nationalNewsADView = new SlideShowView(mActivity);
		final int screenW = GGApplication.SCREEN_WIDTH;
		// Same 640:222 header ratio as the school list's carousel.
		final int height = screenW * 222 / 640;

		AbsListView.LayoutParams parames = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		nationalNewsADView.setLayoutParams(parames);
		nationalNewsADView.setPosition(5);
		nationalNewsADView.setOnItemClick(this);
		nationalNewsListView.addHeaderView(nationalNewsADView);

		nationalNewsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intentListDetail = new Intent();
						Map<?, ?> map = (Map<?, ?>) parent.getAdapter().getItem(
								position);
						String newsId = String.valueOf(map.get("id"));
						String newsTitle = String.valueOf(map.get("title"));

						intentListDetail.setClass(mActivity,
								CampusListDetailActivity.class);
						intentListDetail.putExtra("cId", newsId);

						intentListDetail.putExtra("title", "教育新闻");

						intentListDetail.putExtra("reqCode", "NationalNews");
						startActivity(intentListDetail);
					}
				});

		nationalNewsadapter = new LoveCharityListAdapter(mActivity
				.getApplicationContext(), nationalNewsList);
		nationalNewsListView.setAdapter(nationalNewsadapter);

		mNationalNewsPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mActivity
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 清除数据，and重走第一
						nationalNewsList.clear();
						nationalNewsadapter.notifyDataSetChanged();
						// Resets only the news counter; the school list keeps its own currentPage.
						newsCurrentPage = 1;
						getNationalNewsLists();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(mActivity
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Advances before the request; a failed or refused response steps it back.
						newsCurrentPage++;
						getNationalNewsLists();
					}

				});

		// 请求数据
		getNationalNewsLists();
	}

	/**
	 * 网络请求 教育新闻列表
	 */
	private void getNationalNewsLists() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", "" + pageSize);
		// newsCurrentPage drives this request, so the two lists page independently over the same
		// endpoint.
		params.addBodyParameter("pageNum", "" + newsCurrentPage);
		params.addBodyParameter("siteId", "1");
		params.addBodyParameter("reqCode", "NewsOfEducation");

		String requestUrl = getString(R.string.baseUrl)
				+ getString(R.string.url_teachernews_mnewsList);

		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Map<String, Object> resultMap = JSONUtil
								.getMapForJson(result);
						String resultCode = String
								.valueOf(resultMap.get("code"));
						String resultMsg = String.valueOf(resultMap.get("msg"));

						if (resultCode.equals("0000")) {
							String Piclist = String.valueOf(resultMap
									.get("Piclist"));
							List<Map<String, Object>> adDataList = JSONUtil
									.getlistForJson(Piclist);
							nationalNewsADList.clear();
							if (adDataList != null && adDataList.size() > 0) {
								for (int i = 0; i < adDataList.size(); i++) {
									String imageUrl = Constant.IMAGE_URL
											+ adDataList.get(i).get("picUrl")
													.toString();
									adDataMap.put(imageUrl, adDataList.get(i));
									nationalNewsADList.add(imageUrl);
								}
							}
							if (nationalNewsADList.size() > 0) {
								nationalNewsADView.removeAllViews();
								nationalNewsADView
										.setImageUrls(nationalNewsADList);
								nationalNewsADView.setCurrentItem(0);
								nationalNewsADView.startPlay();
							}

							String result2 = String.valueOf(resultMap
									.get("result"));
							List<Map<String, Object>> resultList = JSONUtil
									.getlistForJson(result2);

							if (resultList != null && resultList.size() > 0) {
								// 通知更新
								nationalNewsList.addAll(resultList);
								// Uses the same (page - 1) * 15 scroll rule as the school list;
								// position 0 is this list's carousel header.
								nationalNewsListView
										.setSelection((newsCurrentPage - 1)
												* pageSize);
								nationalNewsadapter.notifyDataSetChanged();
								mNationalNewsPullToRefreshListView
										.onRefreshComplete();
								if ((nationalNewsList.size() % pageSize != 0)
										|| resultList.size() == 0) {
									mNationalNewsPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									mNationalNewsPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.BOTH);
								}
							} else {
								// An empty page keeps the rows already loaded and turns pull-up
								// off. Unlike the school list, this keeps the header carousel
								// visible even when there are no rows.
								nationalNewsadapter.notifyDataSetChanged();
								mNationalNewsPullToRefreshListView.onRefreshComplete();
								mNationalNewsPullToRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						} else {
							// A refused pull-up steps the news counter back, never below 1, so the
							// same page is asked for next time.
							if (newsCurrentPage > 1) {
								newsCurrentPage--;
							}
							setNationalNewsPullToRefresh();
							ToastUtils.showMessage(resultMsg);
						}
						stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						/* 无网络 */
						if (error.getExceptionCode() == 0) {
							ToastUtils.showMessage(R.string.network_unavailable);
						} else {
							ToastUtils.showMessage(R.string.network_nodata);
						}
						stopProgressDialog();
						// A failed pull-up steps back in the same way, so the page that failed can
						// be requested again.
						if (newsCurrentPage > 1) {
							newsCurrentPage--;
						}
						setNationalNewsPullToRefresh();
					}

					@Override
					public void onStart() {
						startProgressDialog("正在加载");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
				});
	}

	/**
	 * 教育新闻上下拉 刷新
	 * 
	 * Shows the rows loaded so far, which are kept, and ends the refresh.
	 */
	private void setNationalNewsPullToRefresh() {
		nationalNewsadapter.notifyDataSetChanged();
		mNationalNewsPullToRefreshListView.onRefreshComplete();

		// Turns pull-up off after a short last page or when no rows are loaded, and otherwise
		// leaves the mode unchanged.
		if ((nationalNewsList.size() % pageSize != 0) || nationalNewsList.isEmpty()) {
			mNationalNewsPullToRefreshListView
					.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * 点击头像
	 */
	View.OnClickListener photoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is cast to Integer. The page-0 loader stores the JSON id there before
			// attaching this listener, and attaches it only for a logged-in user.
			int tag = (Integer) v.getTag();
			StringBuffer strUtlRightPre = new StringBuffer();
			// Builds the JSON argument by hand; e.g. tag 42 and userid "7" give
			// {"id":42,"loginId":7,"pageNum":1,"pageSize":10,"isHeader":true}. The values go in
			// unquoted, so they must be numeric for the text to be valid JSON.
			strUtlRightPre.append("{\"id\":")
					.append(tag)
					.append(",\"loginId\":")
					.append(userid)
					.append(",\"pageNum\":1,")
					.append("\"pageSize\":10,")
					.append("\"isHeader\":true}");

			Intent intentPerson = new Intent(mActivity,
					TeacherHomePageActivity.class);
			intentPerson.putExtra("json", strUtlRightPre.toString());
			startActivity(intentPerson);
		}
	};

	/**
	 * 点击头像进入导师详情
	 */
	@Override
	public void doPhoto(String id) {
		// Logged-out users get a prompt and no navigation.
		if (user == null) {
			ToastUtils.showMessage("请先登录");
			return;
		}

		StringBuffer strUtlRightPre = new StringBuffer();
		// Same JSON shape as photoClickListener, with the id inserted exactly as the adapter
		// passed it.
		strUtlRightPre.append("{\"id\":")
				.append(id)
				.append(",\"loginId\":")
				.append(userid)
				.append(",\"pageNum\":1,")
				.append("\"pageSize\":10,")
				.append("\"isHeader\":true}");

		Intent intentPerson = new Intent(mActivity,
				TeacherHomePageActivity.class);
		intentPerson.putExtra("json", strUtlRightPre.toString());
		startActivity(intentPerson);
	}

	/**
	 * 关注
	 */
	@Override
	public void doAttention(String uId) {
		if (user == null) {
			ToastUtils.showMessage("请先登录");
			return;
		}

		RequestParams params = new RequestParams();
		// uId is the id passed in, fId is the current user, and flag 1 asks for a follow;
		// cancelAttention sends flag 0 to the same URL.
		params.addBodyParameter("uId", uId);
		params.addBodyParameter("fId", userid);
		params.addBodyParameter("flag", "1");

		String url = getString(R.string.baseUrl)
				+ getString(R.string.url_teachernews_doconcern);
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Map<String, Object> resultMap = JSONUtil
								.getMapForJson(responseInfo.result);
						if (String.valueOf(resultMap.get("code")).equals(
								"0000")) {
							// A successful follow refetches page 0, so the followed slots and the
							// recommendations show the new state.
							getFamousCarloLists();
						} else {
							ToastUtils.showMessage(String.valueOf(resultMap
									.get("msg")));
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// No dialog is opened by this method, so the failure path only shows a
						// message.
						ToastUtils.showMessage("关注失败");
					}

				});
	}

	/**
	 * 取消关注
	 */
	public void cancelAttention(String uId) {
		if (user == null) {
			ToastUtils.showMessage("请先登录");
			return;
		}
		// Unlike doAttention, this opens a progress dialog, which both callbacks close.
		startProgressDialog("正在加载");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uId", uId);
		params.addBodyParameter("fId", userid);
		params.addBodyParameter("flag", "0");

		String url = getString(R.string.baseUrl)
				+ getString(R.string.url_teachernews_doconcern);
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Map<String, Object> resultMap = JSONUtil
								.getMapForJson(responseInfo.result);
						if (String.valueOf(resultMap.get("code")).equals(
								"0000")) {
							getFamousCarloLists();
						} else {
							ToastUtils.showMessage(String.valueOf(resultMap
									.get("msg")));
						}
						stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopProgressDialog();
						ToastUtils.showMessage("关注失败");
					}

				});
	}

	/**
	 * 设置开关
	 */
	public void canAttAtMe(int flag) {

		// Sends the user id and the flag it is given. The switch listener passes the vFlag read
		// from the last HeadMy block, e.g. 0 while the switch shows closed.
		startProgressDialog("正在加载");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", userid);
		params.addBodyParameter("flag", String.valueOf(flag));

		String url = getString(R.string.baseUrl)
				+ "rest/mobileforum/openOrClose";
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Map<String, Object> resultMap = JSONUtil
								.getMapForJson(responseInfo.result);
						if (String.valueOf(resultMap.get("code")).equals(
								"0000")) {
							getFamousCarloLists();
						} else {
							ToastUtils.showMessage(String.valueOf(resultMap
									.get("msg")));
						}
						stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopProgressDialog();
						ToastUtils.showMessage("操作失败");
					}

				});
	}

	@Override
	public void onClick(View v) {
		// One intent serves all three links: the type extra picks the list, and a view with any
		// other id would start the activity without that extra.
		Intent intent = new Intent(mActivity, TeacherNewsListActivity.class);
		switch (v.getId()) { // 监听事件
		case R.id.famous_carlo_tv_moreatt:// 我的关注
			intent.putExtra("type", "我的关注");
			break;
		case R.id.famous_carlo_tv_moregoodteacher:// 本校名师
			intent.putExtra("type", "本校名师");

			break;
		case R.id.famous_carlo_tv_morecommteacher:// 推荐关注
			intent.putExtra("type", "推荐关注");

			break;
		}
		startActivity(intent);
	}

	/**
	 * 名师观道Data
	 */
	private void initFamousCarloData() {
		famous_carlo_layout_user = (LinearLayout) famousCarloView
				.findViewById(R.id.famous_carlo_layout_user);
		layout_headmy = (LinearLayout) famousCarloView
				.findViewById(R.id.famous_layout_headmy);
		pullToRefreshScrollView = (PullToRefreshScrollView) famousCarloView
				.findViewById(R.id.famous_carlo_scrollview);
		famousCarloADView = (SlideShowView) famousCarloView
				.findViewById(R.id.famous_carlo_showview);
		tv_moreatt = (TextView) famousCarloView
				.findViewById(R.id.famous_carlo_tv_moreatt);
		tv_attmenum = (TextView) famousCarloView
				.findViewById(R.id.famous_carlo_tv_attmenum);
		iv_attswich = (ImageView) famousCarloView
				.findViewById(R.id.famous_carlo_iv_attswich);
		tv_moregoodteacher = (TextView) famousCarloView
				.findViewById(R.id.famous_carlo_tv_moregoodteacher);
		tv_morecommteacher = (TextView) famousCarloView
				.findViewById(R.id.famous_carlo_tv_morecommteacher);
		iv_myphoto = (RoundImageView) famousCarloView
				.findViewById(R.id.famous_carlo_iv_myphoto);
		tv_mynick = (TextView) famousCarloView
				.findViewById(R.id.famous_carlo_tv_mynick);
		tv_myschool = (TextView) famousCarloView
				.findViewById(R.id.famous_carlo_tv_myschool);
		layout_teacher = (LinearLayout) famousCarloView
				.findViewById(R.id.famous_carlo_layout_teacher);
		layout_teacher1 = (LinearLayout) famousCarloView
				.findViewById(R.id.famous_carlo_layout_teacher1);
		layout_teacher2 = (LinearLayout) famousCarloView
				.findViewById(R.id.famous_carlo_layout_teacher2);
		layout_teacher3 = (LinearLayout) famousCarloView
				.findViewById(R.id.famous_carlo_layout_teacher3);
		layout_teacher4 = (LinearLayout) famousCarloView
				.findViewById(R.id.famous_carlo_layout_teacher4);

		iv_teacher1_photo = (RoundImageView) famousCarloView
				.findViewById(R.id.famous_carlo_iv_teacher1_photo);
		iv_teacher2_photo = (RoundImageView) famousCarloView
				.findViewById(R.id.famous_carlo_iv_teacher2_photo);
		iv_teacher3_photo = (RoundImageView) famousCarloView
				.findViewById(R.id.famous_carlo_iv_teacher3_photo);
		iv_teacher4_photo = (RoundImageView) famousCarloView
				.findViewById(R.id.famous_carlo_iv_teacher4_photo);

		tv_teacher1_nick = (TextView) famousCarloView
				.findViewById(R.id.famous_carlo_tv_teacher1_nick);
		tv_teacher2_nick = (TextView) famousCarloView
				.findViewById(R.id.famous_carlo_tv_teacher2_nick);
		tv_teacher3_nick = (TextView) famousCarloView
				.findViewById(R.id.famous_carlo_tv_teacher3_nick);
		tv_teacher4_nick = (TextView) famousCarloView
				.findViewById(R.id.famous_carlo_tv_teacher4_nick);

		goodteacherListView = (MyListView) famousCarloView
				.findViewById(R.id.famous_carlo_listview_goodteacher);

		commteacherListView = (MyListView) famousCarloView
				.findViewById(R.id.famous_carlo_listview_commteacher);

		// Page 0 refreshes only by pulling down; it has no paging.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// 名师列表
		goodTeacherAdapter = new TeacherNewsListAdapter(this, mySchool, 1);
		goodteacherListView.setAdapter(goodTeacherAdapter);
		// 推荐关注列表
		commTeacherAdapter = new TeacherNewsListAdapter(this, reCommend, 1);
		commteacherListView.setAdapter(commTeacherAdapter);

		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down refetches the whole page, and both callbacks call
						// onRefreshComplete.
						getFamousCarloLists();
					}
				});
		tv_moreatt.setOnClickListener(this);
		tv_moregoodteacher.setOnClickListener(this);
		tv_morecommteacher.setOnClickListener(this);

		// getFamousCarloLists stops a dialog but never starts one, so the first load opens it
		// here.
		startProgressDialog("正在加载");
		getFamousCarloLists();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 网络请求 名师观道列表
	 */
	private void getFamousCarloLists() {
		// 用户如果没有登录隐藏关注导师
		if (user == null) {
			// Shows or hides the follow section right away from the user read at start-up, before
			// any response arrives.
			famous_carlo_layout_user.setVisibility(View.GONE);
		} else {
			famous_carlo_layout_user.setVisibility(View.VISIBLE);
		}

		RequestParams params = new RequestParams();
		// userId is "0" when logged out; regionId decides which region's data comes back.
		params.addBodyParameter("userId", userid);
		params.addBodyParameter("regionId", regionId);

		String url = getString(R.string.baseUrl)
				+ getString(R.string.url_teachernews_selectTeacherForum);

		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The response may arrive after the fragment has left its activity.
						// Skipping it then avoids touching the views and resources of a detached
						// fragment.
						if (isAdded() && !isDetached()) {
							pullToRefreshScrollView.onRefreshComplete();
							Log.i("mingshiquan", responseInfo.result);
							JSONObject jo = null;
							try {
								// The JSONObject constructor throws JSONException on malformed
								// text, which lands in the outermost catch and skips every
								// section.
								jo = new JSONObject(responseInfo.result);
								if (jo == null) {
									return;
								}
								try {
									famousCarloADView.setVisibility(View.VISIBLE);
									// jo.get throws JSONException when Piclist is missing, and the
									// catch hides the carousel. Each later section has its own
									// try, so one missing key does not skip the others.
									JSONArray ja = (JSONArray) jo
											.get("Piclist");
									List<Map<String, Object>> adList = JSONUtil
											.getlistForJson(ja.toString());

									famousCarloADView.removeAllViews();

									int screenW = GGApplication.SCREEN_WIDTH;
									int height = screenW * 222 / 640;
									LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT, height);
									// Size and click handler are applied again on every response,
									// with the same 640:222 ratio as the list carousels.
									famousCarloADView.setLayoutParams(parames);
									famousCarloADView.setPosition(5);
									famousCarloADView
											.setOnItemClick(TeacherNewsFragment.this);

									imageList.clear();
									if (adList != null && adList.size() > 0) {
										for (int i = 0; i < adList.size(); i++) {
											String imageUrl = Constant.IMAGE_URL
													+ adList.get(i)
															.get("picUrl")
															.toString();
											adDataMap.put(imageUrl,
													adList.get(i));
											imageList.add(imageUrl);
										}
									}

									famousCarloADView.setImageUrls(imageList);
									// An empty Piclist hides the carousel. The image list is still
									// set first, so the carousel holds an empty list.
									if (adList.size() > 0) {
										famousCarloADView.setCurrentItem(0);
										famousCarloADView.startPlay();
									} else {
										famousCarloADView
												.setVisibility(View.GONE);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									famousCarloADView.setVisibility(View.GONE);
								}

								// 推荐关注
								try {
									JSONArray ja = (JSONArray) jo
											.get("ReCommend");
									// Cleared only after ReCommend has been read, so a missing key
									// keeps the previous recommendations.
									reCommend.clear();
									reCommend.addAll(JSONUtil
											.getlistForJson(ja.toString()));// 增加数据
									commTeacherAdapter.notifyDataSetChanged();
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// HeadMy, MySchool and MyConcern are read only for a logged-in
								// user.
								if (user != null) {
									// 我的头部用户信息
									JSONObject jasonObject;
									try {
										jasonObject = jo.getJSONObject("HeadMy");
										layout_headmy
												.setVisibility(View.VISIBLE);
										// myId is final so that the follow-state listener below
										// can capture it.
										final int myId = (Integer) jasonObject
												.get("id");
										tv_mynick.setText(String
												.valueOf(jasonObject
														.get("aName")));
										tv_myschool.setText(String
												.valueOf(jasonObject
														.get("sName")));
										// Follower count with its suffix; e.g. an fCnt of 12 shows
										// "12人关注".
										tv_attmenum.setText(jasonObject
												.get("fCnt")
												+ "人关注");
										LogUtils.d(Constant.IMAGE_URL
												+ jasonObject.get("aPhoto"));

										// Compares the id_url tag with the user id. When they
										// differ, or the plain tag is absent, both tags are
										// rewritten: the plain tag with the id and id_url with the
										// full photo URL.
										if (iv_myphoto.getTag() == null
												|| !iv_myphoto
														.getTag(R.id.id_url)
														.equals(jasonObject
																.get("id"))) {
											iv_myphoto.setTag(jasonObject
													.get("id"));

											iv_myphoto.setTag(R.id.id_url,
													Constant.IMAGE_URL
															+ jasonObject
																	.get("aPhoto"));
										}

										// The header row opens the user's own teacher page through
										// photoClickListener, which reads this id tag.
										layout_headmy
												.setTag(jasonObject.get("id"));
										layout_headmy
												.setOnClickListener(photoClickListener);

										// IsMy decides what the switch does. True shows the
										// open/closed state and calls canAttAtMe; false shows the
										// follow-state image and calls cancelAttention with this
										// user's id.
										if ((Boolean) jo.get("IsMy")) {
											try {
												iv_attswich
														.setVisibility(View.VISIBLE);
												final int vFlag = jasonObject
														.getInt("vFlag");
												// vFlag 0 shows the closed image and 1 the open
												// image; any other value keeps the previous
												// background.
												if (vFlag == 0) {
													iv_attswich
															.setBackgroundResource(R.mipmap.btn_famous_close);
												} else if (vFlag == 1) {
													iv_attswich
															.setBackgroundResource(R.mipmap.btn_famous_open);
												}
												iv_attswich
														.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																// Passes the vFlag captured from this response, not
																// a value reread at click time.
																canAttAtMe(vFlag);
															}
														});
											} catch (JSONException e) {
												e.printStackTrace();
												iv_attswich
														.setVisibility(View.GONE);
											}
										} else {
											iv_attswich
													.setBackgroundResource(R.mipmap.teachernews_no_attention);
											iv_attswich
													.setOnClickListener(new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {
															cancelAttention(String
																	.valueOf(myId));
														}
													});
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A missing or malformed HeadMy hides the header row, and
										// the remaining sections still run.
										layout_headmy.setVisibility(View.GONE);
									}
									// 名师列表
									try {
										JSONArray ja = (JSONArray) jo
												.get("MySchool");
										// Cleared only after MySchool has been read, so a missing
										// key keeps the previous list.
										mySchool.clear();
										mySchool.addAll(JSONUtil
												.getlistForJson(ja.toString()));
										goodTeacherAdapter
												.notifyDataSetChanged();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// 我的关注导师
									try {
										JSONArray ja = (JSONArray) jo
												.get("MyConcern");
										// MyConcern fills up to four fixed slots; a missing key
										// leaves the slots as they were.
										List<Map<String, Object>> mData = JSONUtil
												.getlistForJson(ja.toString());
										layout_teacher
												.setVisibility(View.VISIBLE);
										// The size checks set slot visibility; e.g. two entries
										// show slots 1 and 2 and make 3 and 4 INVISIBLE. Zero
										// entries hide the whole block.
										if (mData.size() == 0) {
											layout_teacher
													.setVisibility(View.GONE);
											layout_teacher1
													.setVisibility(View.INVISIBLE);
											layout_teacher2
													.setVisibility(View.INVISIBLE);
											layout_teacher3
													.setVisibility(View.INVISIBLE);
											layout_teacher4
													.setVisibility(View.INVISIBLE);
										}
										if (mData.size() == 1) {
											layout_teacher1
													.setVisibility(View.VISIBLE);
											layout_teacher2
													.setVisibility(View.INVISIBLE);
											layout_teacher3
													.setVisibility(View.INVISIBLE);
											layout_teacher4
													.setVisibility(View.INVISIBLE);
										}
										if (mData.size() == 2) {
											layout_teacher1
													.setVisibility(View.VISIBLE);
											layout_teacher2
													.setVisibility(View.VISIBLE);
											layout_teacher3
													.setVisibility(View.INVISIBLE);
											layout_teacher4
													.setVisibility(View.INVISIBLE);
										}
										if (mData.size() == 3) {
											layout_teacher1
													.setVisibility(View.VISIBLE);
											layout_teacher2
													.setVisibility(View.VISIBLE);
											layout_teacher3
													.setVisibility(View.VISIBLE);
											layout_teacher4
													.setVisibility(View.INVISIBLE);
										}
										if (mData.size() == 4) {
											layout_teacher1
													.setVisibility(View.VISIBLE);
											layout_teacher2
													.setVisibility(View.VISIBLE);
											layout_teacher3
													.setVisibility(View.VISIBLE);
											layout_teacher4
													.setVisibility(View.VISIBLE);
										}

										// Fills each slot with its name, id tag and click handler.
										// With more than four entries, no size check matches and
										// the loop handles only i 0 to 3, so just the first four
										// are shown.
										for (int i = 0; i < mData.size(); i++) {
											if (i == 0) {
												Map<String, Object> data = mData
														.get(0);
												tv_teacher1_nick.setText(String
														.valueOf(data
																.get("aName")));
												layout_teacher1
														.setVisibility(View.VISIBLE);
												layout_teacher1.setTag(data
														.get("id"));
												layout_teacher1
														.setOnClickListener(photoClickListener);
												// Stores the full photo URL under id_url when the
												// plain tag is absent or the stored URL differs.
												if (iv_teacher1_photo.getTag() == null
														|| !iv_teacher1_photo
																.getTag(R.id.id_url)
																.equals(Constant.IMAGE_URL
																		+ data.get("aPhoto"))) {
													iv_teacher1_photo
															.setTag(R.id.id_url,
																	Constant.IMAGE_URL
																			+ data.get("aPhoto"));
												}
											}
											if (i == 1) {
												Map<String, Object> data = mData
														.get(1);
												tv_teacher2_nick.setText(String
														.valueOf(data
																.get("aName")));
												layout_teacher2
														.setVisibility(View.VISIBLE);
												layout_teacher2.setTag(data
														.get("id"));
												layout_teacher2
														.setOnClickListener(photoClickListener);
												if (iv_teacher2_photo.getTag() == null
														|| !iv_teacher2_photo
																.getTag(R.id.id_url)
																.equals(Constant.IMAGE_URL
																		+ data.get("aPhoto"))) {
													iv_teacher2_photo
															.setTag(R.id.id_url,
																	Constant.IMAGE_URL
																			+ data.get("aPhoto"));
												}
											}
											if (i == 2) {
												Map<String, Object> data = mData
														.get(2);
												tv_teacher3_nick.setText(String
														.valueOf(data
																.get("aName")));
												layout_teacher3
														.setVisibility(View.VISIBLE);
												layout_teacher3.setTag(data
														.get("id"));
												layout_teacher3
														.setOnClickListener(photoClickListener);
												if (iv_teacher3_photo.getTag() == null
														|| !iv_teacher3_photo
																.getTag(R.id.id_url)
																.equals(Constant.IMAGE_URL
																		+ data.get("aPhoto"))) {
													iv_teacher3_photo
															.setTag(R.id.id_url,
																	Constant.IMAGE_URL
																			+ data.get("aPhoto"));
												}
											}
											if (i == 3) {
												Map<String, Object> data = mData
														.get(3);
												tv_teacher4_nick.setText(String
														.valueOf(data
																.get("aName")));
												layout_teacher4
														.setVisibility(View.VISIBLE);
												layout_teacher4.setTag(data
														.get("id"));
												layout_teacher4
														.setOnClickListener(photoClickListener);
												if (iv_teacher4_photo.getTag() == null
														|| !iv_teacher4_photo
																.getTag(R.id.id_url)
																.equals(Constant.IMAGE_URL
																		+ data.get("aPhoto"))) {
													iv_teacher4_photo
															.setTag(R.id.id_url,
																	Constant.IMAGE_URL
																			+ data.get("aPhoto"));
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Also reached after any section's JSONException, since each is
							// caught, and closes the dialog opened for this load.
							stopProgressDialog();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Ends the pull-down spinner on failure too, so the page can be pulled
						// again.
						pullToRefreshScrollView.onRefreshComplete();
						/* 无网络 */
						if (error.getExceptionCode() == 0) {
							ToastUtils.showMessage(R.string.network_unavailable);
						} else {
							ToastUtils.showMessage(R.string.network_nodata);
						}
						stopProgressDialog();
					}

				});

	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super so that initView and the callbacks have an Activity; onAttach runs
		// before onCreateView.
		this.mActivity = activity;
		super.onAttach(activity);
	}

	/**
	 * 点击轮播广告
	 */
	@Override
	public void onImageClick(int position, View view) {
		// The clicked view's tag, as text, is the key into adDataMap. It resolves only when it
		// matches a full image URL registered by one of the three loaders.
		String tag = String.valueOf(view.getTag());

		String imageUrl;
		String htmlTitle = "";
		Map<String, Object> adMap = (Map<String, Object>) adDataMap.get(tag);
		String picJumpurl = adMap.get("picJumpurl").toString();
		// The target is the Url resource, then the entry's picJumpurl, then its id as a query;
		// e.g. picJumpurl "page.html" and id 7 give Url + "page.html?id=7".
		imageUrl = getString(R.string.Url) + picJumpurl + "?id="
				+ adMap.get("id").toString();
		try {
			htmlTitle = String.valueOf(adMap.get("title"));
		} catch (Exception e) {
			htmlTitle = "";
		}

		// Opens the link in HtmlActivity under the entry's title.
		Intent intent = new Intent(mActivity, HtmlActivity.class);
		intent.putExtra("title", htmlTitle);
		intent.putExtra("url", imageUrl);
		LogUtils.d(imageUrl);
		startActivity(intent);
	}

}
