/*
 * Shows a paged list of regional education items under an image slideshow for one region. The
 * region id comes from preferences or from city-pick events delivered through EventBus, and every
 * reload resets pageNum to 1, clears contentLists and posts a request. The request callback
 * appends "educationList" items to contentLists, which the adapter shares, and on page 1 rebuilds
 * the slideshow from "pcList". Pull down reloads, pull up fetches the next page up to totalpage.
 * Tapping an item opens the detail activity, and tapping a slide opens HtmlActivity. EventBus
 * registration happens in onCreateView and is undone in onDestroy.
 */
package com.sydaria.guoguo.fragment.regionaleducation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.RegionalEducationAdapter;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.HtmlActivity;
import com.sydaria.guoguo.ui.home.CityListActivity;
import com.sydaria.guoguo.ui.regionaleducation.RegionalEducationDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyListView;
import com.sydaria.guoguo.view.SlideShowView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionalEducationFragment extends GuoBaseFragment implements
		SlideShowView.SlideShowItemClick {

	/**
	 * Set in onAttach; used for preferences, the database lookup and starting activities.
	 */
	private Activity mActivity;
	/**
	 * Kept root view; because onCreateView returns it when set, views are bound and EventBus is
	 * registered only once per instance.
	 */
	private View view;

	private User user = null;

	/**
	 * Sent as the "userId" body parameter; starts empty.
	 */
	private String userid = "";
	
	private TextView mTextView = null;
	private TextView ChangerRigionCity;

	private PullToRefreshScrollView pullToRefreshScrollView;
	private MyListView listView;

	private RegionalEducationAdapter regionalEducationAdapter;

    /**
     * Image URLs in slide order, rebuilt on each page-1 response.
     */
    private List<String> imageList = new ArrayList<String>();
    /**
     * Maps each full image URL to its "pcList" entry, so onImageClick can recover the entry from
     * the clicked view's tag.
     */
    private HashMap<String, Object> adDataMap = new HashMap<String, Object>();

	private String regionId;

	private SlideShowView RegionalEducationView;

	/**
	 * 1-based page to request; raised on pull up and lowered back when a request fails or returns
	 * a non-"0000" code.
	 */
	private int pageNum = 1;

	/**
	 * Page count from the latest response; pull up stops once pageNum passes it.
	 */
	private int totalpage = 0;

	/**
	 * Backing list of the adapter: cleared on every reload and appended to by each successful
	 * page.
	 */
	private ArrayList<Map<String, Object>> contentLists = new ArrayList<Map<String, Object>>();

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			return view;
		}
		view = inflater.inflate(R.layout.fragment_regional_education,
				container, false);
		initView();
		setUpView();
		// Lets onEventMainThread receive city picks; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		return view;
	}

		
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Coming back into view re-reads the region and reloads from page 1; hiding only pauses
		// the slideshow.
		if(!hidden){
			RegionalEducationView.startPlay();
			initRegionId();
			pageNum = 1;
			contentLists.clear();
			// Notifying right after clear keeps the list from showing the old region's rows while
			// the request is in flight.
			regionalEducationAdapter.notifyDataSetChanged();
			getRegionalEducationLists();
		}else{
			if(RegionalEducationView != null){
				RegionalEducationView.stopPlay();
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void initView() {

		mTextView = (TextView) view.findViewById(R.id.textView);

		user = (User) PreferencesUtils.getObject(mActivity, "user");

		initRegionId();
		
		ChangerRigionCity = (TextView) view.findViewById(R.id.ChangerRigionCity);
		// 切换当前城市
		ChangerRigionCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CityListActivity.class);
				intent.putExtra("isRegionEducationFragment", true);
				mActivity.startActivity(intent);
			}
		});
		

		listView = (MyListView) view.findViewById(R.id.rim_education_listView);

		regionalEducationAdapter = new RegionalEducationAdapter(getActivity(),
				contentLists);
		listView.setAdapter(regionalEducationAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						RegionalEducationDetailActivity.class);
				// String.valueOf turns a missing key into the text "null" instead of throwing.
				intent.putExtra("contentId", String
						.valueOf(contentLists.get(position).get("id")));
				intent.putExtra("title", String
						.valueOf(contentLists.get(position).get("title")));
				intent.putExtra("schoolType", String
						.valueOf(contentLists.get(position).get("schoolType")));
				intent.putExtra("schoolName", String
						.valueOf(contentLists.get(position).get("schoolName")));
				intent.putExtra("schoolId", String.valueOf(contentLists.get(
						position).get("schoolId")));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
	}


	/** 初始化regionId **/
	private void initRegionId() {
		// With no stored regionId the fixed fallback id is used. Otherwise the id of the first
		// City row whose name equals the stored city name replaces it, and on a DbException the
		// stored value stays.
		regionId = PreferencesUtils.getString(mActivity, "regionId");

		String city_name = PreferencesUtils.getString(getActivity(), "city_name", "济南市");

		if (TextUtils.isEmpty(regionId)) {
			regionId = "370100";
		} else {
			try {
				City city = GGApplication.getDbUtils().findFirst(
						Selector.from(City.class).where("name", "=", city_name));
				regionId = city.getId();

			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(CityListActivity.CityNameEvent cityNameEvent) {
		if(cityNameEvent.isRegionEducationFragment()){
			String parentCityName = cityNameEvent.getParentCityName();
			String cityName = cityNameEvent.getCityName();
			// A name ending in "市" or "州" has its last character removed, e.g. a three-character
			// name keeps its first two.
			if (parentCityName == null && (cityName.contains("市") || cityName.contains("州"))) {
				regionId = cityNameEvent.getCityId();
				cityName = cityName.substring(0, cityName.length() - 1);
			} else if (parentCityName == null) {
				// 选中的是市级的 没有区县级别
				regionId = cityNameEvent.getCityId();
			} else if ((parentCityName != null && parentCityName.contains("市")) || parentCityName.contains("州")) {
				// 选中的是市--区的 地区
				regionId = cityNameEvent.getParentCityId();
				parentCityName = parentCityName.substring(0, parentCityName.length() - 1);
			} else if (parentCityName != null) {
				// 选中的是区，县 级别
				regionId = cityNameEvent.getParentCityId();
			}
			pageNum = 1;
			contentLists.clear();
			regionalEducationAdapter.notifyDataSetChanged();
			getRegionalEducationLists();
		}
	}

	protected void setUpView() {
		setTitle();
		initRegionalEducationData();
	}
	/**
	 * 初始化地域教育选择页面
	 */
	private void initRegionalEducationData() {

		pullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.rim_education_scrollview);
		RegionalEducationView = (SlideShowView) view.findViewById(R.id.rim_education_showview);

		// BOTH enables pull down to reload and pull up to load the next page.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							pageNum = 1;
							contentLists.clear();
							regionalEducationAdapter.notifyDataSetChanged();
						} else {
							pageNum++;
							// E.g. totalpage 3 and pageNum 3: pageNum becomes 4, which is over 3,
							// so a toast is shown and no request is sent.
							if (pageNum > totalpage) {
								ToastUtils.showMessage("没有更多内容了");
								pullToRefreshScrollView.onRefreshComplete();
								return;
							}
						}
						getRegionalEducationLists();
					}
				});

		// Dismissed by stopProgressDialog in the success and failure callbacks.
		startProgressDialog("正在加载");

		getRegionalEducationLists();
	}

	/** 请求列表数据 **/
	private void getRegionalEducationLists() {
		// Page size is fixed at 10, so page n covers items 10(n-1)+1 to 10n.
		RequestParams params = new RequestParams();
		
		// 用户Id
		params.addBodyParameter("userId", userid);
		// 区域Id
		params.addBodyParameter("regionId", regionId);
		// 分页当前页
		params.addBodyParameter("pageNum", String.valueOf(pageNum));
		// 分页每页条数
		params.addBodyParameter("pageSize", "10");

		String uri = getString(R.string.baseUrl)+ getString(R.string.url_regional_education);

		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, uri, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						Log.e("RegionalEduct","onSuccess:" + responseInfo.result);
						// The response can arrive after the fragment has left its activity; the UI
						// is not touched then.
						if(!isAdded() || isDetached()){
							return;
						}
						// Ends the pull animation before parsing, whatever the outcome.
						pullToRefreshScrollView.onRefreshComplete();
						try {
							JSONObject jobj = new JSONObject(
									responseInfo.result);
							Log.e("RegionalEdagment","onSuccess:" + responseInfo.result);
							if (jobj == null) {
								return;
							}
							String code = jobj.getString("code");
							String msg = jobj.getString("msg");
							String result = jobj.getString("result");
							// totalpage is updated from every response, before the code is
							// checked.
							totalpage = Integer.parseInt(jobj.getString("totalpage"));
							if ("0000".equals(code)) {
								Map<String, Object> map = JSONUtil
										.getMapForJson(result);
								
								// The slideshow is rebuilt only for the first page; later pages
								// only add list items.
								if(pageNum==1){
									RegionalEducationView.setVisibility(View.VISIBLE);
									List<Map<String, Object>> data = JSONUtil.getlistForJson(String.valueOf(map.get("pcList")));
									
									RegionalEducationView.removeAllViews();
									// Keeps a 640:222 ratio; e.g. a 1080-pixel width gives
									// 1080*222/640 = 374 after integer division.
									int height = GGApplication.SCREEN_WIDTH * 222 / 640;
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
									RegionalEducationView.setLayoutParams(params);
									RegionalEducationView.setPosition(5);
									
									RegionalEducationView.setOnItemClick(RegionalEducationFragment.this);
									imageList.clear();
									if (data !=null && data.size() > 0) {
										for (int i = 0; i < data.size();i++) {
											// The full URL serves both as the slide image and as
											// the adDataMap key.
											String imageUrl = Constant.IMAGE_URL + data.get(i).get("picUrl").toString();
											adDataMap.put(imageUrl, data.get(i));
											imageList.add(imageUrl);
										}
									}
									RegionalEducationView.setImageUrls(imageList);
									// With no slides the slideshow is hidden instead of left
									// empty.
									if(data != null && data.size()>0){
										RegionalEducationView.setCurrentItem(0);
										RegionalEducationView.startPlay();
									}else{
										RegionalEducationView.setVisibility(View.GONE);
									}
								}
								
								// Items are appended, so the list grows page after page until the
								// next reload clears it.
								List<Map<String, Object>> dataItem = JSONUtil.getlistForJson(String.valueOf(map.get("educationList")));
								if(dataItem!=null){
									contentLists.addAll(dataItem);
									regionalEducationAdapter.notifyDataSetChanged();
								}
								
							} else {
								// Rolling back lets the next pull up ask for the same page again.
								if (pageNum > 1) {
									pageNum--;
								}
								ToastUtils.showMessage(msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response hides the slideshow.
							RegionalEducationView.setVisibility(View.GONE);
						}
						stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pullToRefreshScrollView.onRefreshComplete();
						if (pageNum > 1) {
							pageNum--;
						}
						// Exception code 0 shows the network-unavailable message; any other code
						// shows the no-data message.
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
	public void onImageClick(int position, View view) {
		String imageUrl = String.valueOf(view.getTag());
		 Map<String,Object> data = (Map<String, Object>) adDataMap.get(imageUrl);
		 // Target page is R.string.Url plus the entry's "picJumpurl" with its "id" as a query
		 // parameter.
		 String url = getString(R.string.Url)+data.get("picJumpurl").toString()+"?id="+data.get("id").toString();
		 Log.e("RegionalEducFragment", "onImageClick:"+url);
		 // The title stays empty if reading it throws.
		 String title="";
		 try {
			title = String.valueOf(data.get("title"));
		} catch (Exception e) {
		}
		 Intent intent = new Intent(mActivity,HtmlActivity.class);
		 intent.putExtra("title", title);
		 intent.putExtra("url", url);
		 LogUtils.d(url);
		 startActivity(intent);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView so events stop reaching a destroyed
		// fragment.
		EventBus.getDefault().unregister(this);
	}

	/** dip转换成为像素 **/
	private int dip2px(float dpValue) {
		// Rounds to the nearest pixel; e.g. 10 dp at density 1.5 gives 15.5, cast to 15.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void setTitle() {
		// Reads the stored city name and, when it contains "市", drops its last character.
		String city_name = PreferencesUtils.getString(getActivity(), "city_name", "济南市");
		if (city_name.contains("市")) {
			city_name = city_name.substring(0, city_name.length() - 1);
		}
	}
}
