/*
 * Lets the user pick a city in one of three ways: from a pinyin-indexed list, by text search, or
 * by taking the city found from the device location. It then returns the choice to the screen that
 * opened it. onCreate reads two launch flags. initView builds the list from level-3 city rows
 * cached in GGApplication and starts filling a wider search pool off the main thread. initData
 * wires Baidu location to reverse geocoding so the header button shows the current city. When
 * either flag is set the pick is posted as a CityNameEvent; otherwise it is returned as an
 * activity result, and only then is the header row added to the list.
 */
package com.sydaria.guoguo.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.SortAdapter;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.model.SortModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.CharacterParser;
import com.sydaria.guoguo.utils.PinyinComparator;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.ClearEditText;
import com.sydaria.guoguo.view.SideBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityListActivity extends GuoBaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {
    private ImageView backBtn;
    private TextView titleView;
    private Button cityBtn;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    private CharacterParser characterParser;
    /**
     * Cities shown when no search is active. They are level-3 rows copied from the application
     * cache and kept in pinyin order, and the adapter is built on this same list object.
     */
    private List<SortModel> SourceDateList = new ArrayList<SortModel>();
    private List<City> cityList;
    private DbUtils dbUtils;
    private PinyinComparator pinyinComparator;
    /**
     * Result of the last search; for an empty query it is the same object as SourceDateList.
     */
    private List<SortModel> filterDateList;
    private View viewCenter;
    private String city;
    /**
     * Set from launch extras. Either one switches selection to the EventBus path and leaves the
     * located-city header off the list.
     */
    private boolean isRegionEducationFragment;
    private boolean isRimTainFragment;
    private LocationClient locationClient;
    /**
     * Last coordinates from the location listener, in the bd09ll system requested in initBaiduMap.
     */
    private double Latitude;
    private double Longitude;
    /**
     * Reverse geocoder, created in initData before location starts, because the location callback
     * calls it.
     */
    GeoCoder mSearch = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citylist);
        isRegionEducationFragment = getIntent().getBooleanExtra("isRegionEducationFragment", false);
        isRimTainFragment = getIntent().getBooleanExtra("isRimTainFragment", false);
        dbUtils = GGApplication.getDbUtils();
        // initView must run before initData, because the geocode callback writes into cityBtn,
        // which initView creates.
        initView();
        initData();
    }

    private void initBaiduMap() {
        locationClient = new LocationClient(this);
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true);
        locationClientOption.setCoorType("bd09ll");
        locationClientOption.setPriority(2);
        locationClientOption.setIsNeedAddress(true);
        locationClient.setLocOption(locationClientOption);
        locationClient.start();
        // Each fix becomes a reverse-geocode request. The answer arrives in
        // onGetReverseGeoCodeResult, which fills the header button.
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null)
                    return;
                Latitude = location.getLatitude();
                Longitude = location.getLongitude();
                LatLng ptCenter = new LatLng((Latitude), (Longitude));
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(ptCenter));
            }
        });
    }
    
    @Override
    protected void initView() {
        backBtn = (ImageView) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("选择城市");
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        mClearEditText = (ClearEditText) findViewById(R.id.clear_text);
        cityList = new ArrayList<City>();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection takes the letter's char and returns -1 when no entry
                // carries that letter; in that case the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortModel model;
                Intent intent = new Intent();
                // Either flag means the caller listens for a CityNameEvent, so the intent built
                // above goes unused on this path.
                if (isRegionEducationFragment || isRimTainFragment) {
                    model = (SortModel) adapter.getItem(position);
                    CityNameEvent cNameEvent = new CityNameEvent();
                    cNameEvent.setCityName(model.getName());
                    cNameEvent.setCityId(model.getId());
                    // Level "4" entries are children of another City row, whose name and id are
                    // looked up by pid so the event carries the parent too. If the lookup throws,
                    // the parent fields stay null.
                    if (model.getLevel().equals("4")) {
                        try {
                            City c=dbUtils.findById(City.class, model.getPid());
                            cNameEvent.setParentCityName(c.getCityName());
                            cNameEvent.setParentCityId(model.getPid());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isRegionEducationFragment) {
                        cNameEvent.setRegionEducationFragment(true);
                    }
                    if (isRimTainFragment) {
                        cNameEvent.setRimTainFragment(true);
                    }
                    EventBus.getDefault().post(cNameEvent);
                } else {
                    // 列表带有头部视图，位置需要减一才能对应到adapter中的对象
                    model = (SortModel) adapter.getItem(position - 1);
                    // Only the name is returned, plus parentCityId for level "4" entries; the
                    // city's own id is not put in the intent.
                    intent.putExtra("city", model.getName());
                    if (model.getLevel().equals("4")) {
                        intent.putExtra("parentCityId", model.getPid());
                    }
                    setResult(Activity.RESULT_OK, intent);
                }
                // Both paths close the screen after one pick.
                finish();
            }
        });

        // The header is inflated even when it is not attached, so cityBtn exists for the click
        // listener and the geocode callback on every path.
        viewCenter = getLayoutInflater().inflate(R.layout.center_city, null);
        if (!isRegionEducationFragment && !isRimTainFragment) {
            sortListView.addHeaderView(viewCenter);
        }
        cityBtn = (Button) viewCenter.findViewById(R.id.btn_city);
        cityBtn.setOnClickListener(this);

        adapter = new SortAdapter(this, SourceDateList);
        sortListView.setAdapter(adapter);

        // The converted display data is cached in GGApplication, so later openings reuse it
        // instead of querying the database and converting names again.
        if (GGApplication.sourceDateList == null) {
            GGApplication.sourceDateList = filledData(getCitysFromDB());
        }
        SourceDateList.addAll(GGApplication.sourceDateList);
        Collections.sort(SourceDateList, pinyinComparator);
        adapter.notifyDataSetChanged();
        // The search pool holds every city row except a few placeholder names, so it covers more
        // than the display list. It is built on a worker thread when not cached and appended to
        // sourceList when that work finishes.
        if (GGApplication.searchSourceList == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GGApplication.searchSourceList = filledData(getCitysAndHomeCityFromDB());
                    sourceList.addAll(GGApplication.searchSourceList);
                }
            }).start();
        } else {
            sourceList.addAll(GGApplication.searchSourceList);
        }
        mClearEditText = (ClearEditText) findViewById(R.id.clear_text);
        mClearEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A key press delivers ENTER as a down and then an up event, and search flips on
                // each one. The filter therefore runs on every other ENTER event, once per such
                // press. Returning true keeps the editor from handling ENTER itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (search) {
                        filterData(mClearEditText.getText().toString().trim());
                        search = false;
                    } else {
                        search = true;
                    }
                    return true;
                }
                return false;
            }
        });

    }
    
    /**
     * Toggled by each ENTER event in the search box; true means the next ENTER runs the filter.
     */
    private boolean search = true;
    /**
     * Search pool of all non-placeholder cities, filled by initView either from the cache or from
     * the worker thread.
     */
    private List<SortModel> sourceList = new ArrayList<SortModel>();

    @Override
    protected void initData() {
        // 初始化地图检索模块，注册搜索事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // The geocoder is created and given its listener first, because location fixes call
        // mSearch as soon as they arrive.
        initBaiduMap();
    }

    /**
     * Maps City rows to list models and gives each an index letter. For example, a name whose
     * pinyin starts with "g" gets "G", and one whose first pinyin character is not A-Z gets "#". A
     * null input shows a toast.
     */
    private List<SortModel> filledData(List<City> cities) {
        List<SortModel> lists = new ArrayList<SortModel>();
        if (cities == null) {
            ToastUtils.showMessage("城市数据加载失败，请重新打开该页面");
            return lists; // 城市加载失败的话，返回一个空的集合，防止后面界面报空
        }
        for (int i = 0; i < cities.size(); i++) {
            SortModel model = new SortModel();
            City city = cities.get(i);
            model.setName(city.getCityName());
            model.setId(city.getId());
            model.setPid(city.getPid());
            model.setLevel(city.getLevel());
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(cities.get(i).getCityName());
            // Only the first pinyin character decides the section; it is upper-cased before the
            // A-Z test.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                model.setSortLetters(sortString.toUpperCase());
            } else {
                model.setSortLetters("#");
            }
            lists.add(model);
        }
        return lists;
    }

    /**
     * Searches by plain substring match on the name over sourceList, not over the display list, so
     * results can include rows of other levels that the unfiltered view does not show. An empty
     * query restores the full display list.
     */
    private void filterData(String filterStr) {
        filterDateList = new ArrayList<SortModel>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : sourceList) {
                String name = sortModel.getName();
                if (name.contains(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // Sorted into the same pinyin order as the main list before the adapter receives it.
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
        if (filterDateList.size() == 0) {
            ToastUtils.showMessage("未找到查询结果");
        }
    }

    /**
     * Loads level-3 rows for the display list and drops placeholder names. It returns null if the
     * query throws, which filledData turns into an empty list with a toast.
     */
    private List<City> getCitysFromDB() {
        List<City> listCity = null;
        try {
            listCity = dbUtils.findAll(Selector.from(City.class).where("level", "=", "3"));
            for (int i = 0; i < listCity.size(); i++) {
                String cName = listCity.get(i).getCityName();
                // After a removal the next row shifts into index i, so i-- makes the loop check
                // that index again. For example, removing index 2 moves the old index 3 to 2,
                // which is visited next.
                if (cName.equals("市辖区") || cName.equals("县") || cName.equals("省直辖县级行政区划") || cName.equals("自治区直辖县级行政区划")) {
                    listCity.remove(i);
                    i--;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return listCity;
    }

    /**
     * Applies the same removal loop to rows of every level to build the search pool, with a longer
     * list of excluded names.
     */
    private List<City> getCitysAndHomeCityFromDB() {
        List<City> listCity = null;
        try {
            listCity = dbUtils.findAll(Selector.from(City.class));
            for (int i = 0; i < listCity.size(); i++) {
                String cName = listCity.get(i).getCityName();
                if (cName.equals("中国") || cName.equals("县") || cName.equals("晋城市市辖区") || cName.equals("市辖区")
                        || cName.equals("省直辖县级行政区划") || cName.equals("自治区直辖县级行政区划")) {
                    listCity.remove(i);
                    i--;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return listCity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.include_title_head_back:
            onBackPressed();
            break;
        // Returns whatever the header button shows, which is the reverse-geocoded city once a
        // result has arrived; it is put into the intent as a CharSequence.
        case R.id.btn_city:
            Intent intent = new Intent();
            intent.putExtra("city", cityBtn.getText());
            setResult(Activity.RESULT_OK, intent);
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Forward geocoding is never requested here, so this callback has nothing to handle.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Answers without address detail are ignored, so the button keeps its previous text.
        if (result == null || result.getAddressDetail() == null) {
            return;
        }
        city = result.getAddressDetail().city;
        cityBtn.setText(city);
    }

    @Override
    protected void onDestroy() {
        // Stops location updates so no further fix triggers geocoding after the screen is gone.
        if (locationClient != null)
            locationClient.stop();
        super.onDestroy();
    }

    /**
     * Payload posted on the default EventBus for the flag-launched paths. The two flags tell
     * subscribers which screen asked, and the parent fields are set only for level "4" picks whose
     * parent lookup succeeded.
     */
    public class CityNameEvent {
        private String cityName;
        private String cityId;
        private String parentCityId;
        private String parentCityName;
        private boolean isRegionEducationFragment;
        private boolean isRimTainFragment;

        public String getCityName() {
            return cityName;
        }

        public String getCityId() {
            return cityId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public String getParentCityId() {
            return parentCityId;
        }

        public void setParentCityId(String parentCityId) {
            this.parentCityId = parentCityId;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public boolean isRegionEducationFragment() {
            return isRegionEducationFragment;
        }

        public void setRegionEducationFragment(boolean isRegionEducationFragment) {
            this.isRegionEducationFragment = isRegionEducationFragment;
        }

        public boolean isRimTainFragment() {
            return isRimTainFragment;
        }

        public void setRimTainFragment(boolean isRimTainFragment) {
            this.isRimTainFragment = isRimTainFragment;
        }

        public String getParentCityName() {
            return parentCityName;
        }

        public void setParentCityName(String parentCityName) {
            this.parentCityName = parentCityName;
        }
    }

}
