/*
 * Builds a screen from one POST response that holds three lists: "reformlist" fills a two-line
 * sliding grid, "picsilider" fills a picture slider, and "recomlist" fills a list of recommended
 * items. initView creates the lists, the adapter and the click listeners. initData sets the region
 * id and URLs and runs doRefresh, which pull-down repeats. Grid taps open CultureActivity for a
 * named entry, slider taps open HtmlActivity, and list taps open PlayActivity with a CourseInfo
 * built from the tapped map. Grid entries are ordered by their "sort" value before display.
 */
package com.sydaria.guoguo.ui.newopencourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.FamousListAdapter;
import com.sydaria.guoguo.ui.HtmlActivity;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.ui.campus.FamousSchoolListActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.SlideGridView;
import com.sydaria.guoguo.view.SlideShowView;
import com.sydaria.guoguo_new.model.CourseInfo;
import com.sydaria.guoguo_new.ui.PlayActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FamousSchoolActivity extends GuoBaseFragmentActivity implements SlideGridView.SlideGridViewItemClick {

    /**
     * Pull-down container; its refresh indicator is cleared in the request's onFinish.
     */
    private PullToRefreshScrollView courseContent;

    private SlideShowView mSlideShowView;

    private SlideGridView horizontalListView;

    /**
     * Slider picture URLs, built from picsilider in the same order, so one slider position indexes
     * both lists.
     */
    private List<String> imageList;
    /**
     * Sorted grid entries handed to horizontalListView.
     */
    private List<Map<String, Object>> formlist;

    /**
     * Raw slider entries. The slider click listener reads id, picJumpurl and title from here by
     * position.
     */
    private List<Map<String, Object>> picsilider;
    /**
     * Backing list of famousListAdapter. It is cleared and refilled in place, so the adapter keeps
     * seeing the same object.
     */
    private List<Map<String, Object>> recomlist;

    private ListView mListView;
    private FamousListAdapter famousListAdapter;

    private View backView;

    private Button btnFamousAll;
    private Button btnFamousMore;

    private String moreUrl;
    private String url;

    /**
     * Sent as regionId with every request; set in initData before the first doRefresh.
     */
    private String regionId;

    private LinearLayout famousLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous_school);
        initView();
        initData();
    }

    /**
     * Opens SeachListActivity with type "famous", passed through openActivity's extras bundle.
     */
    public void rightClick(View v){
        Bundle extras = new Bundle();
        extras.putString("type", "famous");
        openActivity(SeachListActivity.class, extras);
    }

    @Override
    protected void initView() {
        formlist = new ArrayList<Map<String, Object>>();

        picsilider = new ArrayList<Map<String, Object>>();
        recomlist = new ArrayList<Map<String, Object>>();
        imageList = new ArrayList<String>();


        btnFamousAll = (Button) findViewById(R.id.btn_famous_all);
        btnFamousMore = (Button) findViewById(R.id.btn_famous_more);

        btnFamousAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openActivity(FamousSchoolListActivity.class);

            }

        });

        btnFamousMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openActivity(FamousSchoolMoreListActivity.class);
            }
        });



        mSlideShowView = (SlideShowView) findViewById(R.id.mSlideShowView);
        mSlideShowView.setOnItemClick(new SlideShowView.SlideShowItemClick() {
            @Override
            public void onImageClick(int position, View view) {

                Intent intent = new Intent();
                // The position indexes picsilider. The URL becomes Constant.API_URL2 + picJumpurl
                // + "?id=" + id, so "p.html" with id 4 ends in "p.html?id=4".
                String picJumpUrl = picsilider.get(position).get("picJumpurl").toString();
                String title = picsilider.get(position).get("title").toString();
                String id = picsilider.get(position).get("id").toString();
                intent.setClass(FamousSchoolActivity.this, HtmlActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", Constant.API_URL2 + picJumpUrl + "?id=" + id);
                LogUtils.d(picJumpUrl);
                startActivity(intent);
            }
        });
        courseContent = (PullToRefreshScrollView) findViewById(R.id.course_content);
        courseContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Only pull-down is enabled. It reruns doRefresh, and its indicator is cleared when that
        // request finishes rather than in this listener.
        courseContent
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        //更新数据
                        doRefresh();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {

                    }

                });

        backView = findViewById(R.id.include_common_title_left_layout);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.famous_listview);
        // The adapter wraps recomlist directly, so notifyDataSetChanged after refilling that list
        // is enough to redraw the rows.
        famousListAdapter = new FamousListAdapter(FamousSchoolActivity.this, recomlist);

        horizontalListView = (SlideGridView) findViewById(R.id.famous_slidegridview);
        horizontalListView.setType(1);
        horizontalListView.setLineMode(SlideGridView.Mode.TWOLINE);
        horizontalListView.setPosition(Gravity.CENTER);
        horizontalListView.setSlideGridViewItemClick(new SlideGridView.SlideGridViewItemClick() {
            @Override
            public void onItemClick(SlideGridView parent, AdapterView<?> view, View convertView, int position) {

                // The tapped entry is read back from the grid's own adapter. It must hold name and
                // code, which become the schoolname and schoolcode extras.
                Map<String, Object> zxMap = (Map<String, Object>) view.getAdapter().getItem(position);

                Intent intent = new Intent(FamousSchoolActivity.this, CultureActivity.class);

                intent.putExtra("type", "school");
                intent.putExtra("schoolname", zxMap.get("name").toString());
                intent.putExtra("schoolcode", zxMap.get("code").toString());
                startActivity(intent);

            }

        });
        mListView.setAdapter(famousListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FamousSchoolActivity.this, PlayActivity.class);

                // Each row map needs id, name, uu and vu. These are copied into a CourseInfo that
                // is passed to PlayActivity as the "info" extra.
                Map<String, Object> zxMap = (Map<String, Object>) parent.getAdapter().getItem(position);

                String uu = zxMap.get("uu").toString();
                String vu = zxMap.get("vu").toString();
                CourseInfo info = new CourseInfo();
                info.setId(zxMap.get("id").toString());
                info.setName(zxMap.get("name").toString());
                info.setUu(uu);
                info.setVu(vu);
                intent.putExtra("info", info);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void initData() {

        regionId = PreferencesUtils.getString(FamousSchoolActivity.this, "regionId");
        // Without a stored region id, a fixed default id is used.
        if (regionId == null) {
            regionId = "370100";
        }
        url = getString(R.string.baseUrl) + getString(R.string.url_famous_home);


        moreUrl = getString(R.string.baseUrl) + getString(R.string.url_famous_more);


        doRefresh();

    }


    /**
     * The activity's own SlideGridViewItemClick method. It passes the fixed name "school" and no
     * schoolcode, unlike the listener set on the grid in initView.
     */
    @Override
    public void onItemClick(SlideGridView parent, AdapterView<?> view, View convertView, int position) {
        Intent intent = new Intent();
        intent.putExtra("type", "school");
        intent.putExtra("schoolname", "school");
        intent.setClass(FamousSchoolActivity.this, CultureActivity.class);
        startActivity(intent);
    }

    private void doRefresh() {
        AbRequestParams params = new AbRequestParams();

        // A logged-in user sends their id; otherwise userId goes out as an empty string.
        if (user != null) {
            params.put("userId", user.getUserId());
        } else {
            params.put("userId", "");
        }
        params.put("regionId", regionId);
        // The result is handled in the callbacks below, after this method returns.
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {

                    // All four lists are emptied before parsing. A response that fails to parse
                    // leaves them empty or partly filled, and the adapter and the slider are reset
                    // in either case.
                    formlist.clear();
                    picsilider.clear();
                    recomlist.clear();
                    imageList.clear();
                    JSONObject obj = new JSONObject(content);
                    String reformlist = obj.getString("reformlist");
                    List<Map<String, Object>> slidegridlist = JSONUtil
                            .getlistForJson(reformlist);

                    //sort slidegridview
                    Collections.sort(slidegridlist, new DeployComparator());

                    // Sorting happens before the copy into formlist, so the grid receives its
                    // entries in ascending sort order.
                    formlist.addAll(slidegridlist);

                    // Old grid views are removed before the grid gets the new entries and is moved
                    // to its first page.
                    horizontalListView.removeAllViews();
                    horizontalListView.setImageUrls(formlist);
                    horizontalListView.setCurrentItem(0);


                    String pic = obj.getString("picsilider");
                    List<Map<String, Object>> picsilidelist = JSONUtil
                            .getlistForJson(pic);
                    // Each picture URL is Constant.IMAGE_URL followed by the entry's picUrl. An
                    // entry without picUrl throws from toString.
                    for (Map<String, Object> map : picsilidelist) {
                        imageList.add(Constant.IMAGE_URL
                                + map.get("picUrl").toString());
                    }


                    // picsilider gets the same maps in the same order as imageList, which keeps
                    // slider positions aligned with the entries the click listener reads.
                    picsilider.addAll(picsilidelist);

                    String recom = obj.getString("recomlist");
                    List<Map<String, Object>> recomlist1 = JSONUtil
                            .getlistForJson(recom);

                    recomlist.addAll(recomlist1);

                    // The slider is rebuilt and restarted on each successful parse. Unlike the
                    // grid's count check elsewhere, setCurrentItem(0) runs here even for a single
                    // picture.
                    mSlideShowView.removeAllViews();
                    mSlideShowView.setImageUrls(imageList);
                    mSlideShowView.startPlay();
                    mSlideShowView.setCurrentItem(0);

                    famousListAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    famousListAdapter.notifyDataSetChanged();
                    mSlideShowView.removeAllViews();
                    mSlideShowView.setImageUrls(imageList);
                }

            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                // A network failure only shows the error text. The lists keep their previous
                // contents, and the indicator is cleared in onFinish.
                ToastUtils.showMessage(error.getMessage());

            }

            @Override
            public void onFinish() {
                // Ends the pull-down indicator once the request finishes.
                courseContent.onRefreshComplete();
            }
        });
    }

    /**
     * Orders entries by their "sort" value.
     */
    class DeployComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            Map m1 = (Map) object1;
            Map m2 = (Map) object2;

            int i = Integer.parseInt(m1.get("sort").toString());
            int j = Integer.parseInt(m2.get("sort").toString());
            // Ascending by sort: values 2 and 9 give -7, which places 2 first. A missing or
            // non-numeric sort value throws out of Collections.sort.
            return i - j;
        }

    }

}
