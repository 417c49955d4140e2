/*
 * Shows four swipeable pages in a ViewPager kept in step with four radio-button tabs and a sliding
 * underline: a WebView list of lost children and three paged server lists of education donations,
 * mutual-aid posts and emergency-help requests. initView inflates the page views and sizes the
 * underline, and setUpView then wires tabs and pager, reads the optional title argument and
 * region, and starts each page's first load, so setUpView depends on fields initView has set. Each
 * server list keeps its own row list and page counter but shares pageSize. A pull-down clears and
 * refetches page 1, a pull-up fetches the next page, and the result callbacks append rows and turn
 * off pull-up once a page comes back short. Tapping a row opens a detail screen with the row's id,
 * and the web page calls back through a JavaScript bridge to open a child's detail.
 */
package com.sydaria.guoguo.fragment.lovecharity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.EduCoopListAdapter;
import com.sydaria.guoguo.adapter.EmerHelpListAdapter;
import com.sydaria.guoguo.adapter.LoveHelpListAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.lovecharity.LostChildDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.BaseViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Overrides the BaseFragment hooks initView and setUpView, and brackets every network request with
 * startProgressDialog and stopProgressDialog.
 */
public class LoveCharityFragment extends BaseFragment {

    private View view;
    private ViewPager mViewPager = null;
    private TextView mTextView = null;
    /**
     * Page views in pager order: 0 lost children, 1 education, 2 love help, 3 emergency help. The
     * pager adapter, the tab switch and the underline width all read this list, so its order must
     * match the four radio buttons.
     */
    private ArrayList<View> mViewList = new ArrayList<View>();
    private RadioGroup radioGroup = null;
    private RadioButton radioButton1 = null;
    private RadioButton radioButton2 = null;
    private RadioButton radioButton3 = null;
    private RadioButton radioButton4 = null;
    /**
     * Read from the fragment arguments; only the value "教育捐助" changes the start-up page.
     */
    private String title;

    private View lostchildView,  eduCoopView , loveHelpView, emerHelpView;

    private ListView eduCoopListView;
    private EduCoopListAdapter adapter;
    private PullToRefreshListView mEduCoopPullToRefreshListView;
    private List<Map<String , Object>> eduCoopList = new ArrayList<Map<String , Object>>();
    /**
     * Page counter of the education list. Its pull-down resets it and its pull-up advances it, and
     * its requests send it as pageNum.
     */
    private int currentPage = 1;
    /**
     * Page counters of the love-help and emergency lists, handled the same way as currentPage:
     * reset to 1 by pull-down, raised by pull-up, sent as pageNum.
     */
    private int loveHelpPage = 1;
    private int emerHelpPage = 1;
    /**
     * Shared by all three lists, both as the request size and in the full-page test (size %
     * pageSize == 0) that decides whether pull-up stays on.
     */
    private int pageSize = 15;

    //爱心互助
    private PullToRefreshListView mLoveHelpPullToRefreshListView;
    private ListView loveHelpListView;
    private LoveHelpListAdapter loveHelpAdapter;
    private List<Map<String, Object>> mLoveHelpList = new ArrayList<Map<String, Object>>();

    //紧急求助
    private PullToRefreshListView mEmerHelpPullToRefreshListView;
    private ListView emerHelpListView;
    private EmerHelpListAdapter emerHelpAdapter;
    private List<Map<String, Object>> emerHelpList = new ArrayList<Map<String, Object>>();
    /**
     * Sent only with emergency-help requests; set in setUpView before any of the loads start.
     */
    private String regionId;
    /**
     * Empty-state panel of the emergency page: hidden when rows arrive and shown when the list
     * ends up empty.
     */
    private RelativeLayout emerHelpMsg;
    //走失儿童
    private WebView webView;
    int tmpState = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_love_charity, container, false);
    }

    @Override
    protected void initView() {
        // getView() returns the view created in onCreateView, so this lookup only works once
        // onCreateView has returned.
        mTextView = (TextView)getView().findViewById(R.id.textView);
        mViewPager = (ViewPager)getView().findViewById(R.id.viewPager);

        radioGroup = (RadioGroup)getView().findViewById(R.id.radioGroup);
        radioButton1 = (RadioButton)getView().findViewById(R.id.radioButton1);
        radioButton2 = (RadioButton)getView().findViewById(R.id.radioButton2);
        radioButton3 = (RadioButton)getView().findViewById(R.id.radioButton3);
        radioButton4 = (RadioButton)getView().findViewById(R.id.radioButton4);

        //走失儿童
        lostchildView =  getActivity().getLayoutInflater().inflate(R.layout.fragment_lost_child_list, null);

        // 教育捐助
        eduCoopView = getActivity().getLayoutInflater().inflate(R.layout.fragment_edu_coop_list,null);
        //爱心互助
        loveHelpView = getActivity().getLayoutInflater().inflate(R.layout.fragment_love_help_list,null);
        //紧急求助
        emerHelpView = getActivity().getLayoutInflater().inflate(R.layout.fragment_emer_help_list,null);
        // Adding order fixes each page's index in the pager, which the radio-button switch and
        // onPageSelected rely on.
        mViewList.add(lostchildView);
        mViewList.add(eduCoopView);
        mViewList.add(loveHelpView);
        mViewList.add(emerHelpView);

        //设置下标的宽度为屏幕宽度除以页数
        int width = (getActivity().getWindowManager().getDefaultDisplay().getWidth())/mViewList.size();
        // Screen width split evenly among the pages: a 1080 px screen with four pages gives a 270
        // px underline, 3 dp tall.
        mTextView.setLayoutParams(new LinearLayout.LayoutParams(width, dip2px(3)));
    }

    @Override
    protected void setUpView() {
        // Checked before the listener below is attached, so it triggers no page change; the pager
        // starts at item 0 anyway.
        radioButton1.setChecked(true);

        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Compares against the current item before switching because onPageSelected sets
                // the matching button checked in turn; without the guard the two listeners would
                // keep re-triggering each other.
                int currentItem = mViewPager.getCurrentItem();
                switch(checkedId){
                    case R.id.radioButton1:
                        if(currentItem != 0)mViewPager.setCurrentItem(0);
                        break;
                    case R.id.radioButton2:
                        if(currentItem != 1)mViewPager.setCurrentItem(1);
                        break;
                    case R.id.radioButton3:
                        if(currentItem != 2)mViewPager.setCurrentItem(2);
                        break;
                    case R.id.radioButton4:
                        if(currentItem != 3)mViewPager.setCurrentItem(3);
                        break;
                }
            }
        });

        // Serves the four pre-inflated views from mViewList instead of creating pages, so the same
        // View objects are added to and removed from the pager as it scrolls.
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page View itself as the key, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; it stays in mViewList with its lists and WebView state
                // for when the page comes back.
                container.removeView(mViewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A View can have only one parent, and addView throws if it already has one, so a
                // reused page is first detached before being added again.
                if(mViewList.get(position).getParent()!=null)
                    container.removeView(mViewList.get(position));
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }
        });

        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Converts the fractional page position into pixels: at position 1 with offset 0.5
                // and a 270 px underline, scrollX is 405.
                int scrollX = (int) ((position+positionOffset)*mTextView.getWidth());
                ((View) mTextView.getParent()).scrollTo(-scrollX, mTextView.getScrollY());
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tabs in step with swipes; setting a button checked fires
                // onCheckedChanged, whose current-item guard stops it from moving the pager again.
                if(position == 0){
                    radioButton1.setChecked(true);
                }else if(position == 1){
                    radioButton2.setChecked(true);
                }else if(position == 2){
                    radioButton3.setChecked(true);
                }else if(position == 3){
                    radioButton4.setChecked(true);
                }
            }
        });

        //初始化标题数据
        if(getArguments() != null){
            title = getArguments().getString("title");
            if(title!=null && !title.equals("")){
                // Opening with this title lands on the education page; the cast below needs the
                // layout's pager to be a BaseViewPager or it throws ClassCastException.
                if(title.equals("教育捐助")){
                    radioButton2.setChecked(true);
                    mViewPager.setCurrentItem(1);
                    startProgressDialog();
                    ((BaseViewPager)mViewPager).setScrollable(false);
                }
            }
        }

        // 初始化区域码
        regionId =  PreferencesUtils.getString(getActivity(), "regionId");
        // Only a missing preference gets the fixed default; any stored value, including an empty
        // one, is sent as is.
        if(regionId==null){
            regionId="370000";
        }

        // Runs after regionId is set because initEmerHelpData sends its first request with
        // regionId immediately.
        initLostChild();
        initEduCoopData();
        initLoveHelpData();
        initEmerHelpData();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    @Override
    public int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5 px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dip(float pxValue) {
        // Same rounding in the other direction: 10 px at density 1.5 is about 6.67, plus 0.5
        // truncates to 7 dp.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    //走失儿童
    private void initLostChild(){
        webView=(WebView)lostchildView.findViewById(R.id.lost_child_list_webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so the loaded page can run its script and reach the bridge added
        // next.
        webSettings.setJavaScriptEnabled(true);
        // Exposes JSInvokeClass to the page's script under the name js2java, so the page can call
        // js2java.back(url).
        webView.addJavascriptInterface(new JSInvokeClass(), "js2java");
        // Setting a WebViewClient makes links open inside this WebView rather than being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constant.API_URL+"/guoguo/rest/mobilecms/listChild");
    }

    /**
     * 重写Fragment的onHiddenChanged方法，停止或者重新加载WebView
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // webView stays null until initLostChild runs, so the hidden state may change before the
        // page is set up.
        if (webView != null) {
            if (hidden)
                webView.stopLoading();
            else
                webView.reload();
        }
    }

    /**
     * 教育捐助
     */
    private void initEduCoopData(){
        mEduCoopPullToRefreshListView = (PullToRefreshListView)eduCoopView.findViewById(R.id.edu_coop_list_pull_refresh_list);
        // Starts with pull-up enabled; the result callbacks switch to PULL_FROM_START once a short
        // page shows there is nothing more to load.
        mEduCoopPullToRefreshListView.setMode(Mode.BOTH);
        eduCoopListView = mEduCoopPullToRefreshListView.getRefreshableView();
        eduCoopListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                //点击具体的教育捐助信息，进入
                Intent intent = new Intent();
                if(eduCoopList != null && eduCoopList.size() > 0){
                    // position-1 turns the list position into the row index, the same offset the
                    // other two lists use.
                    String cId = String.valueOf(eduCoopList.get(position-1).get("id"));
                    intent.setClass(getActivity(), CampusListDetailActivity.class);
                    intent.putExtra("title", "教育捐助");
                    intent.putExtra("reqCode", "EducationDonation");
                    intent.putExtra("cId", cId);
                    startActivity(intent);
                }
            }
        });

        adapter = new EduCoopListAdapter(getActivity(),eduCoopList);
        eduCoopListView.setAdapter(adapter);

        mEduCoopPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Clears rows and rebinds a fresh adapter before the page-1 request, so the
                // reloaded rows replace the old ones rather than following them.
                eduCoopList.clear();
                currentPage = 1;
                adapter = new EduCoopListAdapter(getActivity(),eduCoopList);
                eduCoopListView.setAdapter(adapter);
                getEduCoopLists();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Asks for the next page; the success path appends its rows after the existing
                // ones.
                currentPage ++;
                getEduCoopLists();
            }
        });
        // First load of page 1, made as soon as the page is set up rather than when it is first
        // shown.
        getEduCoopLists();
    }

    /**
     * 获取教育捐助列表
     */
    private void getEduCoopLists(){
        startProgressDialog();
        RequestParams params = new RequestParams();
        // Sent as form body fields of a POST: page size, page number, and the fixed reqCode and
        // siteId of this list.
        params.addBodyParameter("pageSize", "" + pageSize);
        params.addBodyParameter("pageNum", "" + currentPage);
        params.addBodyParameter("reqCode", "EducationDonation");
        params.addBodyParameter("siteId", "1");

        String url = Constant.API_URL+ "/guoguo/rest/mobilecms/mainnewslist";
        GGApplication.getHttpUtils().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                List<Map<String, Object>> results = new ArrayList<Map<String,Object>>();
                Map<String, Object> resultMap = JSONUtil.getMapForJson(result);
                // String.valueOf turns a missing key into "null", which fails the success check
                // and falls to the error branch.
                String code = String.valueOf(resultMap.get("code"));
                String msg = String.valueOf(resultMap.get("msg"));
                // Only "0000" counts as success; any other code shows the server's msg.
                if(code.equals("0000")){
                    results = JSONUtil.getlistForJson(String.valueOf(resultMap.get("result")));
                    // A null or empty list falls to the no-data path, which keeps the rows
                    // already shown.
                    if(results != null && results.size() > 0){
                        eduCoopList.addAll(results);
                        // Scrolls to the first row of the page just added: page 3 with pageSize 15
                        // selects row 30.
                        eduCoopListView.setSelection((currentPage-1)*pageSize);
                        adapter.notifyDataSetChanged();
                        mEduCoopPullToRefreshListView.onRefreshComplete();
                        // A list that is an exact multiple of pageSize may have more pages, so
                        // pull-up stays on: 30 rows keeps BOTH, 37 rows switches to
                        // PULL_FROM_START.
                        if(eduCoopList.size()%pageSize == 0  && results.size() != 0){
                            mEduCoopPullToRefreshListView.setMode(Mode.BOTH);
                        } else {
                            mEduCoopPullToRefreshListView.setMode(Mode.PULL_FROM_START);
                        }
                    } else {
                        setNotDataPullToRefresh(new ArrayList<Map<String, Object>>());
                    }
                } else {
                    // results is still the empty list created above, so an error code leaves the
                    // no-data path with nothing to add.
                    setNotDataPullToRefresh(results);
                    ToastUtils.showMessage(msg);
                }
                stopProgressDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Exception code 0 is the case the code treats as having no network response,
                // shown with the network-unavailable message; other failures show the library's
                // msg.
                if(error.getExceptionCode() == 0){
                    ToastUtils.showMessage(R.string.network_unavailable);
                }else{
                    ToastUtils.showMessage(msg);
                }
                stopProgressDialog();
                // A failure passes an empty list, so pull-up is turned off.
                setNotDataPullToRefresh(new ArrayList<Map<String, Object>>());
            }
        });
    }

    /**
     * 设置当列表没有数据时，Pull to Refresh可用性
     * @param results
     */
    private void setNotDataPullToRefresh(List<Map<String, Object>> results){
        // Only a page-1 load empties the list, so a failed or empty pull-up leaves the earlier
        // pages on screen.
        if(currentPage == 1 && eduCoopList != null && eduCoopList.size()>0){
            eduCoopList.clear();
        }
        // On the first page this replaces whatever the list held with results; after a pull-up the
        // rows already shown are kept.
        eduCoopList.addAll(results);
        adapter.notifyDataSetChanged();
        mEduCoopPullToRefreshListView.onRefreshComplete();
        // An empty result turns pull-up off even when the row count is a full multiple: 30 rows
        // plus an empty page gives 30 % 15 == 0, but results.size() == 0 still switches to
        // PULL_FROM_START.
        if(eduCoopList.size()%pageSize != 0  || results.size() == 0){
            mEduCoopPullToRefreshListView.setMode(Mode.PULL_FROM_START);
        }
    }

    /**
     * 爱心互助
     */
    private void initLoveHelpData(){
        mLoveHelpPullToRefreshListView = (PullToRefreshListView) loveHelpView.findViewById(R.id.love_help_list_pull_refresh_list);
        // Same flow as the education list, using mLoveHelpList, loveHelpPage and its own adapter.
        mLoveHelpPullToRefreshListView.setMode(Mode.BOTH);
        loveHelpListView = mLoveHelpPullToRefreshListView.getRefreshableView();
        loveHelpListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击具体的爱心互助信息，进入
                Intent intent = new Intent();
                if(mLoveHelpList != null && mLoveHelpList.size() > 0){
                    // Position includes the header row, hence position-1.
                    String cId = String.valueOf(mLoveHelpList.get(position-1).get("id"));
                    intent.setClass(getActivity(), CampusListDetailActivity.class);
                    intent.putExtra("title", "爱心互助");
                    intent.putExtra("reqCode", "");
                    intent.putExtra("cId", cId);
                    startActivity(intent);
                }
            }
        });
        loveHelpAdapter = new LoveHelpListAdapter(getActivity(),mLoveHelpList);
        loveHelpListView.setAdapter(loveHelpAdapter);

        mLoveHelpPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                mLoveHelpList.clear();
                loveHelpPage = 1;
                loveHelpAdapter = new LoveHelpListAdapter(getActivity(), mLoveHelpList);
                loveHelpListView.setAdapter(loveHelpAdapter);
                getLoveHelpLists();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loveHelpPage ++;
                getLoveHelpLists();
            }
        });
        getLoveHelpLists();
    }

    /**
     * Fetches one page of love-help posts for loveHelpPage; unlike the education request it sends
     * no reqCode or siteId, and the callbacks follow the same append and pull-mode rules.
     */
    private void getLoveHelpLists(){
        startProgressDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageSize", "" + pageSize);
        params.addBodyParameter("pageNum", "" + loveHelpPage);

        String url = Constant.API_URL+ "/guoguo/rest/mobilecms/aidlist";
        GGApplication.getHttpUtils().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                List<Map<String, Object>> results = new ArrayList<Map<String,Object>>();
                Map<String, Object> resultMap = JSONUtil.getMapForJson(result);
                String code = String.valueOf(resultMap.get("code"));
                String msg = String.valueOf(resultMap.get("msg"));
                if(code.equals("0000")){
                    results = JSONUtil.getlistForJson(String.valueOf(resultMap.get("result")));
                    if(results != null && results.size() > 0){
                        mLoveHelpList.addAll(results);
                        // Selects the first row of the new page, e.g. row 15 for page 2.
                        loveHelpListView.setSelection((loveHelpPage-1)*pageSize);
                        loveHelpAdapter.notifyDataSetChanged();
                        mLoveHelpPullToRefreshListView.onRefreshComplete();
                        // Full-page test as in the education list: a row count divisible by
                        // pageSize keeps pull-up on.
                        if(mLoveHelpList.size()%pageSize == 0  && results.size() != 0){
                            mLoveHelpPullToRefreshListView.setMode(Mode.BOTH);
                        } else {
                            mLoveHelpPullToRefreshListView.setMode(Mode.PULL_FROM_START);
                        }
                    } else {
                        // An empty success shows the server msg before the no-data path.
                        ToastUtils.showMessage(msg);
                        setLoveHelpNotDataPullToRefresh(new ArrayList<Map<String, Object>>());
                    }
                } else {
                    setLoveHelpNotDataPullToRefresh(results);
                    ToastUtils.showMessage(msg);
                }
                stopProgressDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(error.getExceptionCode() == 0){
                    ToastUtils.showMessage(R.string.network_unavailable);
                }else{
                    ToastUtils.showMessage(msg);
                }
                stopProgressDialog();
                setLoveHelpNotDataPullToRefresh(new ArrayList<Map<String, Object>>());
            }
        });
    }

    /**
     * 设置当列表没有数据时，Pull to Refresh可用性
     * @param results
     */
    private void setLoveHelpNotDataPullToRefresh(List<Map<String, Object>> results){
        // A page-1 load with earlier rows clears them, so an empty or failed reload shows an empty
        // list.
        if(loveHelpPage == 1 && mLoveHelpList != null && mLoveHelpList.size()>0){
            mLoveHelpList.clear();
        }

        mLoveHelpList.addAll(results);
        loveHelpAdapter.notifyDataSetChanged();
        mLoveHelpPullToRefreshListView.onRefreshComplete();

        // Turns pull-up off when the rows don't fill whole pages or the last page came back empty;
        // otherwise the mode is left as it was.
        if(mLoveHelpList.size()%pageSize != 0 || results.size() == 0){
            mLoveHelpPullToRefreshListView.setMode(Mode.PULL_FROM_START);
        }
    }

    /**
     * 紧急求助
     */
    private void initEmerHelpData(){
        // Empty-state panel, toggled by the success path and setEmerHelpNotDataPullToRefresh.
        emerHelpMsg = (RelativeLayout)emerHelpView.findViewById(R.id.emer_help_rl_msg);
        mEmerHelpPullToRefreshListView = (PullToRefreshListView) emerHelpView.findViewById(R.id.emer_help_list_pull_refresh_list);
        // Same pull-to-refresh flow as the other two lists, keyed on emerHelpPage.
        mEmerHelpPullToRefreshListView.setMode(Mode.BOTH);
        emerHelpListView = mEmerHelpPullToRefreshListView.getRefreshableView();
        emerHelpListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击具体的紧急求助信息，进入
                Intent intent = new Intent();
                if(emerHelpList != null && emerHelpList.size() > 0){
                    // Position includes the header row, hence position-1.
                    String cId = String.valueOf(emerHelpList.get(position-1).get("id"));
                    intent.setClass(getActivity(), CampusListDetailActivity.class);
                    intent.putExtra("title", "紧急求助");
                    intent.putExtra("reqCode", "");
                    intent.putExtra("cId", cId);
                    startActivity(intent);
                }
            }
        });
        emerHelpAdapter = new EmerHelpListAdapter(getActivity(), emerHelpList);
        emerHelpListView.setAdapter(emerHelpAdapter);

        mEmerHelpPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                emerHelpList.clear();
                emerHelpPage = 1;
                emerHelpAdapter = new EmerHelpListAdapter(getActivity(), emerHelpList);
                emerHelpListView.setAdapter(emerHelpAdapter);
                getEmerHelpLists();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                emerHelpPage ++;
                getEmerHelpLists();
            }
        });
        getEmerHelpLists();
    }

    /**
     * Fetches one page of emergency-help requests for emerHelpPage, filtered by regionId, and
     * hides or shows the empty-state panel depending on the outcome.
     */
    private void getEmerHelpLists(){
        startProgressDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageSize", "" + pageSize);
        params.addBodyParameter("pageNum", "" + emerHelpPage);
        // regionId has been set in setUpView before the first call, either from preferences or to
        // the fixed default.
        params.addBodyParameter("regionId", regionId);

        String url = Constant.API_URL+ "/guoguo/rest/mobilecms/helplist";
        GGApplication.getHttpUtils().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                List<Map<String, Object>> results = new ArrayList<Map<String,Object>>();
                Map<String, Object> resultMap = JSONUtil.getMapForJson(result);
                String code = String.valueOf(resultMap.get("code"));
                String msg = String.valueOf(resultMap.get("msg"));
                if(code.equals("0000")){
                    results = JSONUtil.getlistForJson(String.valueOf(resultMap.get("result")));
                    if(results != null && results.size() > 0){
                        // Rows arrived, so the empty-state panel is hidden before they are
                        // appended.
                        emerHelpMsg.setVisibility(View.GONE);
                        emerHelpList.addAll(results);
                        emerHelpListView.setSelection((emerHelpPage-1)*pageSize);
                        emerHelpAdapter.notifyDataSetChanged();
                        mEmerHelpPullToRefreshListView.onRefreshComplete();
                        if(emerHelpList.size()%pageSize == 0  && results.size() != 0){
                            mEmerHelpPullToRefreshListView.setMode(Mode.BOTH);
                        } else {
                            mEmerHelpPullToRefreshListView.setMode(Mode.PULL_FROM_START);
                        }
                    } else {
                        setEmerHelpNotDataPullToRefresh(new ArrayList<Map<String, Object>>());
                    }
                } else {
                    setEmerHelpNotDataPullToRefresh(results);
                    ToastUtils.showMessage(msg);
                }
                stopProgressDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Unlike the other two lists, a failure always shows the library's msg, with no
                // separate network-unavailable message.
                ToastUtils.showMessage(msg);
                stopProgressDialog();
                setEmerHelpNotDataPullToRefresh(new ArrayList<Map<String, Object>>());
            }
        });
    }

    /**
     * 设置当列表没有数据时，Pull to Refresh可用性
     * @param results
     */
    private void setEmerHelpNotDataPullToRefresh(List<Map<String, Object>> results){
        if(emerHelpPage == 1 && emerHelpList != null && emerHelpList.size()>0){
            emerHelpList.clear();
        }
        // Appends after the optional page-1 clear; on an error or empty result this adds nothing.
        emerHelpList.addAll(results);
        emerHelpAdapter.notifyDataSetChanged();
        mEmerHelpPullToRefreshListView.onRefreshComplete();
        if(emerHelpList.size()%pageSize != 0  || results.size() == 0){
            mEmerHelpPullToRefreshListView.setMode(Mode.PULL_FROM_START);
        }
        // Shows the empty-state panel only when no rows remain after the clear and append; a
        // failed pull-up that keeps earlier rows leaves it hidden.
        if(emerHelpList==null || emerHelpList.size()==0){
            emerHelpMsg.setVisibility(View.VISIBLE);
        }
    }

    class JSInvokeClass {
        @JavascriptInterface
        public void back(String url)   {
            // Opens the lost-child detail screen with the URL the page passed in and a fixed
            // title, launched through the hosting activity.
            Intent intent = new Intent();
            intent.setClass(getActivity(),  LostChildDetailActivity.class);
            intent.putExtra("title", "走失儿童");
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
        }
    }

}
