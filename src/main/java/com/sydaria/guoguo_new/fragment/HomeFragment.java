/*
 * Builds the home screen: a banner, a two-column grid of six grade books, a school-news list, a
 * drop-down version picker and a city picker that reads a local City table. When the view is
 * created, bound views are set up and two POST requests run: sitemain fills the school-news list,
 * and the version request fills the banner, the version list and the book adapter's paid state.
 * Pull-to-refresh repeats only the version request. The version popup, arrow animators and
 * version_current stay in fields across requests, so the popup is built once and later reused.
 */
package com.sydaria.guoguo_new.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CityGridAdapter;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.HtmlActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.happywrite.WordListActivity;
import com.sydaria.guoguo.ui.home.CityListActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.MD5Util;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.CustomProgressDialog;
import com.sydaria.guoguo.view.MyListView;
import com.sydaria.guoguo_new.adapter.HappyWriterBookListAdapter;
import com.sydaria.guoguo_new.adapter.SchoolListAdapter;
import com.sydaria.guoguo_new.adapter.model.BookInfo;
import com.sydaria.guoguo_new.model.HomeDataModel;
import com.sydaria.guoguo_new.model.PhotoUrl;
import com.sydaria.guoguo_new.model.SchoolNewsInfo;
import com.sydaria.guoguo_new.model.VersionInfo;
import com.sydaria.guoguo_new.ui.EaseUserErrorActivity;
import com.sydaria.guoguo_new.ui.TeacherNewsActivity;
import com.sydaria.guoguo_new.widget.GridItemDecortion;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Set in onAttach and used for preferences, adapters and starting activities; it is valid only
     * while the fragment is attached.
     */
    private Context mContext;

    private HappyWriterBookListAdapter mAdapter;
    private SchoolListAdapter sAdapter;

    private List<BookInfo> mList;
    private List<SchoolNewsInfo> sList;
    private String regionId;

    /**
     * Request code passed to the activity's startActivityForResult, so the result is delivered to
     * the hosting activity, not to this fragment.
     */
    public static final int RESULT_CITY = 301;
    public static final int RESULT_LOCATION = 302;
    @BindView(R.id.city_view)
    View cityView;
    @BindView(R.id.city_grid)
    GridView cityGrid;
    @BindView(R.id.cityName)
    TextView cityText;
    @BindView(R.id.btn_arror)
    ImageView btn_arror;
    @BindView(R.id.city_address)
    TextView cityAddress;
    @BindView(R.id.no_data)
    View noDataView;
    @BindView(R.id.xbanner)
    XBanner mXBanner;

    @BindView(R.id.btn_select_version)
    LinearLayout btn_select_version;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @BindView(R.id.shengzi_layout)
    LinearLayout shengziLayout;

    private PopupWindow mPopWindow;
    /**
     * Cached by getAllVersion; once it is non-null, the version button shows the popup from this
     * cache instead of sending a request.
     */
    private List<VersionInfo> versionList;
    private List<City> cityList;    //城市列表

    private CustomProgressDialog progressDialog;    //进度条

    @BindView(R.id.school_list)
    RecyclerView schoolListView;
    @BindView(R.id.book_list)
    RecyclerView bookListView;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.home_more_layout)
    RelativeLayout homeMoreLayout;

    private User user;

    /**
     * Rotates the arrow 0 to 180 degrees when the popup opens; ob turns it from 180 to 360 on
     * dismiss, so it ends up facing the way it started.
     */
    private ObjectAnimator oa;
    private ObjectAnimator ob;
    /**
     * Selected version value; it is shared with mAdapter.version and passed to WordListActivity,
     * and a popup choice replaces it.
     */
    private String version_current="rj";

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding must happen before initData, because initData reads the bound views straight
        // away.
        ButterKnife.bind(this, view);

        initData();
        addEvent();

        return view;
    }



    private void addEvent() {
        // Refresh calls getAllVersion with forceRefresh false, so the request always runs; the
        // school-news list is not reloaded.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAllVersion(null, false);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    private void initData() {
        // A region saved by the city picker takes effect here only, so the home request uses it
        // the next time the view is created.
        regionId = PreferencesUtils.getString(mContext, "regionId");
        String home_city = PreferencesUtils.getString(getActivity(), "home_city");
        // Falls back to a fixed region id when no region has been saved yet.
        if (regionId==null) regionId="370100";
        cityAddress.setText(home_city);

        // Both animators are created once and reused each time the popup opens and closes.
        oa = ObjectAnimator.ofFloat(btn_arror, "rotation", 0, 180);
        ob = ObjectAnimator.ofFloat(btn_arror, "rotation", 180, 360);


        user = (User) PreferencesUtils.getObject(mContext, "user");

        mList = new ArrayList<>();

        // Six fixed grade entries, shown in a two-column grid, so three rows.
        mList.add(new BookInfo("一年级", R.drawable.book_01));
        mList.add(new BookInfo("二年级", R.drawable.book_02));
        mList.add(new BookInfo("三年级", R.drawable.book_03));
        mList.add(new BookInfo("四年级", R.drawable.book_04));
        mList.add(new BookInfo("五年级", R.drawable.book_05));
        mList.add(new BookInfo("六年级", R.drawable.book_06));

        mAdapter = new HappyWriterBookListAdapter(mList);
        bookListView.setLayoutManager(new GridLayoutManager(mContext, 2));
        bookListView.addItemDecoration(new GridItemDecortion(mContext));
        bookListView.setAdapter(mAdapter);

        sList = new ArrayList<SchoolNewsInfo>();
        sAdapter = new SchoolListAdapter(R.layout.campus_list_item_01, sList);
        // Both requests start only after the adapters are attached, so their callbacks can fill
        // the lists and call notifyDataSetChanged.
        sAdapter.setState(0);
        schoolListView.setLayoutManager(new LinearLayoutManager(mContext));
        schoolListView.setAdapter(sAdapter);
        sAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read from the adapter's own data, which is the same sList that
                // getHomeData fills.
                SchoolNewsInfo schoolNewsInfo = (SchoolNewsInfo) adapter.getData().get(position);
                Intent intent = new Intent(mContext, CampusListDetailActivity.class);
                intent.putExtra("title", "名师名校");
                // The numeric id is turned into a string by concatenation, because the detail
                // screen takes it as a string extra.
                intent.putExtra("cId", "" + schoolNewsInfo.getId());
                intent.putExtra("reqCode", "SchoolAndTeacher");
                startActivity(intent);
            }
        });


        getHomeData();

        getAllVersion(null, false);
    }

    public void onPageClick(PhotoUrl model) {
        Intent intent = new Intent();
        String mUrl=model.getPicJumpurl();
        intent.setClass(mContext, HtmlActivity.class);
        // The URL is the Url resource, then the jump path, then an id query. For example, base
        // "B", jump path "/x" and id 5 give "B/x?id=5".
        String mfullurl=getString(R.string.Url)+mUrl+"?id="+model.getId();
        intent.putExtra("title", model.getTitle());
        intent.putExtra("url", mfullurl);
        LogUtils.d(mUrl);
        startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }



    /**
     * 开启进度条
     */
    private void startProgressDialog() {
        // The dialog is created lazily; stopProgressDialog clears the field, so each start after a
        // stop builds a new dialog.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(getActivity());
            progressDialog.setMessage("正在加载");
        }
        progressDialog.show();
    }

    /**
     * 停止进度条
     */
    private void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }



    /**
     * 首页列表数据
     */
    private void getHomeData() {

        RequestParams params = new RequestParams();
        // These are fixed paging and site values; only regionId and the user fields depend on
        // state.
        params.addBodyParameter("siteId", "1");
        params.addBodyParameter("displayNum", "4");// 显示列表的条数
        params.addBodyParameter("stNum", "3");// 获取列表的开始位置和结束位置给ST和ED传值
        params.addBodyParameter("edNum", "3");
        params.addBodyParameter("regionId", regionId);
        // The user fields are sent only when a user object was found in preferences.
        if (user != null) {
            params.addBodyParameter("userId", user.getUserId());
            params.addBodyParameter("isNewVersion", "20170801");
        }

        String url = Constant.API_URL + "/guoguo/rest/mobilecms/sitemain";

        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
            new RequestCallBack<String>(){

                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {


                    String json = responseInfo.getResult();

                        Gson gson = new Gson();
                        HomeDataModel model = gson.fromJson(json, HomeDataModel.class);

                    // Results are appended to sList, not used to replace it, and getHomeData runs
                    // once per view creation from initData.
                    sList.addAll(model.getSchoolAndTeacher());
                    sAdapter.notifyDataSetChanged();
                }

            @Override
            public void onFailure(HttpException error, String msg) {

                ToastUtils.showMessage(msg);
            }
        });

    }

    public void getAllVersion(final View view, boolean forceRefresh) {
        // The cache is used only when both conditions hold. Refresh passes false and always
        // fetches. The version button passes true, but while versionList is still null it only
        // fetches, and the view argument is never used on that path.
        if (versionList != null && forceRefresh) {
            showPopupMenu1(view, versionList);
            return;
        }


        RequestParams params = new RequestParams();
        // The login code defaults to an empty string when none is stored.
        if (user != null) {
            params.addBodyParameter("userId", user.getUserId());
            params.addBodyParameter("logincode", PreferencesUtils.getString(mContext, "logincode", ""));
        }

        // The same fixed version and ver values are sent every time, whatever version_current
        // holds.
        params.addBodyParameter("version", "rj");
        params.addBodyParameter("ver", "1");

        String url = getString(R.string.baseUrl) + getString(R.string.url_klxz_Versionggxz);

        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String json = responseInfo.result;
                        // The refresh indicator is stopped before parsing, so it stops whatever
                        // code comes back.
                        swipeRefreshLayout.setRefreshing(false);

                        Gson gson = new Gson();
                        HomeDataModel model = gson.fromJson(json, HomeDataModel.class);
                        // Code "2" opens the conflict screen. Code "200" updates the screen. Any
                        // other code changes nothing beyond stopping the refresh indicator.
                        if ("2".equals(model.getCode())) {
                            onConnectionConflict();

                        } else if ("200".equals(model.getCode())) {

                            // The response must pass an MD5 check of rdk against m5 before any of
                            // its data is applied; if the check fails, the banner, versions and
                            // paid list stay as they were.
                            boolean ok= MD5Util.checkMd5(model.getRdk(), model.getM5());
                            if(!ok){
                                ToastUtils.showMessage("MD5验证未通过");
                                return;
                            }


                            //get banner photo url
                            mXBanner.setBannerData(model.getInfo().getPiclist());
                            // Each banner item is cast to PhotoUrl, and its picture path is
                            // appended to the image base URL; the same placeholder is used while
                            // loading and on error.
                            mXBanner.loadImage(new XBanner.XBannerAdapter() {
                                @Override
                                public void loadBanner(XBanner banner, Object model, View view, int position) {
                                    Glide.with(mContext)
                                            .load(Constant.IMAGE_URL2 + ((PhotoUrl)model).getPicUrl())
                                            .placeholder(R.mipmap.default_640_480).error(R.mipmap.default_640_480)
                                            .into((ImageView) view);
                                }
                            });
                            mXBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                                @Override
                                public void onItemClick(XBanner banner, Object model, View view, int position) {
                                    // The item is cast to PhotoUrl and handed to onPageClick,
                                    // which opens the page in HtmlActivity.
                                    onPageClick((PhotoUrl)model);
                                }
                            });

                            //get version list
                            List<VersionInfo> list = model.getInfo().getVersionlist();
                            // The cached list is used by later version-button taps, but the popup
                            // that was already built keeps its own key and value arrays.
                            versionList = list;
                            mAdapter.version=version_current;


                            // The same paid list goes to the adapter and to resetView, so the grid
                            // and the extra section stay in step.
                            mAdapter.setPayedList(model.getInfo().getPayedlist());

                            resetView(model.getInfo().getPayedlist());

                            mAdapter.notifyDataSetChanged();

                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        error.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);

                        ToastUtils.showMessage("数据加载失败");
                    }
                });
    }

    // 列表存在且其中没有已付费（paystate 为 "1"）的项时显示
    private void resetView(List<BookInfo> payedlist) {
        // Examples: null gives GONE. An empty list stays true and gives VISIBLE. Paystates "0" and
        // "0" give VISIBLE. Paystates "0" and "1" stop at the second item and give GONE.
        boolean result = false;
        if (payedlist != null) {
            result = true;
            for (BookInfo bookInfo : payedlist) {
                if ("1".equals(bookInfo.getPaystate())) {
                    result = false;
                    break;
                }
            }
        }
        if (result) {
            shengziLayout.setVisibility(View.VISIBLE);
        } else {
            shengziLayout.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.switch_btn, R.id.city_address, R.id.home_more_layout, R.id.btn_select_version, R.id.shengzi_layout})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.shengzi_layout:
                Intent intent = new Intent(getActivity(), WordListActivity.class);
                // Passes the current version with grade and level both set to "0".
                intent.putExtra("version", version_current);
                intent.putExtra("grade", "0");
                intent.putExtra("level", "0");
                getActivity().startActivity(intent);
                break;
            case R.id.switch_btn:
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), CityListActivity.class);
                getActivity().startActivityForResult(intent2,
                        HomeFragment.RESULT_CITY);
                break;
            case R.id.city_address:
                // The city panel toggles between shown and gone, and the grid below is rebuilt on
                // every tap, even when the panel is being hidden.
                if (cityView.getVisibility() == View.GONE || cityView.getVisibility() == View.INVISIBLE) {
                    cityView.setVisibility(View.VISIBLE);
                } else {
                    cityView.setVisibility(View.GONE);
                }
                // The province is found by the saved city_name, or by a fixed default name when
                // none is saved.
                String hometown = PreferencesUtils.getString(getActivity(), "city_name", "济南市");
                cityText.setText(hometown);
                try {
                    cityList = new ArrayList<City>();
                    City startProvince = GGApplication.getDbUtils().findFirst(
                            Selector.from(City.class).where(WhereBuilder.b("name", "=", hometown)));
                    // When no row matches the name, this becomes an empty list and the no-data
                    // view is shown.
                    List<City> cityPrivonce = startProvince == null ? new ArrayList<City>() : GGApplication.getDbUtils().findAll(
                            Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", startProvince.getId())));
                    List<City> cityPrivonce0 = null;
                    // Children named "市辖区" or "县" are replaced by their own children, and every
                    // other child is added as it is. For example, children A, 市辖区 and B, where 市辖区
                    // has C and D, give A, C, D, B.
                    for (City city : cityPrivonce) {
                        if("市辖区".equals(city.getCityName())) {
                            cityPrivonce0 = GGApplication.getDbUtils().findAll(
                                    Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", city.getId())));
                            if (cityPrivonce0!=null) {
                                cityList.addAll(cityPrivonce0);
                            }
                        } else if("县".equals(city.getCityName())) {
                            cityPrivonce0 = GGApplication.getDbUtils().findAll(
                                    Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", city.getId())));
                            if (cityPrivonce0!=null) {
                                cityList.addAll(cityPrivonce0);
                            }
                        } else {
                            cityList.add(city);
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (cityList.size() == 0) {
                    cityGrid.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    cityGrid.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
                // The adapter is given the current address text, alongside the new list.
                CityGridAdapter cityGridAdapter = new CityGridAdapter(getActivity(), cityList, cityAddress
                        .getText().toString());
                cityGrid.setAdapter(cityGridAdapter);
                cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        TextView cityText1 = (TextView) getActivity().findViewById(R.id.city_address);
                        // Position indexes into the cityList field, which is the list this adapter
                        // was built from.
                        String address = cityList.get(position).getCityName();
                        String regionId = cityList.get(position).getId();
                        cityText1.setText(address);
                        // The choice is saved to preferences only, and no request is sent here.
                        // The regionId field is unchanged until initData runs again.
                        PreferencesUtils.putString(getActivity(), "regionId", regionId);
                        PreferencesUtils.putString(getActivity(), "home_city", address);

                        cityView.setVisibility(View.GONE);
                    }
                });
                break;
            case R.id.home_more_layout:
                Intent intent1 = new Intent(mContext, TeacherNewsActivity.class);
                mContext.startActivity(intent1);
                break;
            case R.id.btn_select_version:
                // With a view and forceRefresh true, this shows the cached popup once versions
                // have loaded.
                getAllVersion(v, true);
            default:
                break;
        }
    }
    public void updateReginEducationName(String host) {
        if(host.contains("市")||host.contains("区")||host.contains("州")){
            host=host.substring(0,host.length()-1);
        }
    }

    /*
     * 弹出自定义窗口
     */
    private void showPopupMenu1(View view, List<VersionInfo> infolist) {
        // A second tap while the popup is open does nothing, so the arrow is not rotated twice.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            return;
        }

        oa.start();
        if (mPopWindow == null) {
            View layout = LayoutInflater.from(mContext)
                    .inflate(R.layout.pop_window_layout, null);// 引入窗口配置文件

            MyListView lv_version = (MyListView) layout.findViewById(R.id.lv_version);
            // Labels and values are copied into parallel arrays, so row i of the list maps to
            // value[i].
            final String[] key=new String[infolist.size()];
            final String[] value=new String[infolist.size()];


            for(int i = 0; i< infolist.size(); i++){
                VersionInfo versionInfo = infolist.get(i);

                key[i]=versionInfo.getLabel();
                value[i]=versionInfo.getValue();

            }

            ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.simple_list_item, key);
            lv_version.setAdapter(adapter);

            // 创建PopupWindow对象
            mPopWindow = new PopupWindow(layout,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            // 需要设置一下此参数，点击外边可消失
            mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The first show happens here; later calls reuse the same window and the same arrays
            // in the else branch.
            mPopWindow.showAsDropDown(view);

            lv_version.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A choice updates version_current, the adapter's version and the label. It
                    // does not refresh the book list, which is redrawn on the next
                    // notifyDataSetChanged.
                    version_current=value[i];
                    mAdapter.version = value[i];
                    tvVersion.setText(key[i]);
                    mPopWindow.dismiss();
                }
            });

            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismiss, whether it comes from a choice or an outside touch,
                    // so the arrow always turns back.
                    ob.start();
                }
            });
        } else {
            mPopWindow.showAsDropDown(view);// 出现的位置
        }
    }


    /**
     * 多设备串号登录处理
     */
    protected void onConnectionConflict() {
            Intent intent2 = new Intent(mContext, EaseUserErrorActivity.class);
            // NEW_TASK lets the start work even when the Context is not an Activity.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent2);
    }
}
