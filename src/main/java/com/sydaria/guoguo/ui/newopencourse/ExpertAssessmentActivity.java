/*
 * Shows a picture slider and a list of entries for the user's region, both filled from one POST
 * response. initView builds the empty lists, the adapter and the listeners. initData then sets the
 * request URL and region id and runs doRefresh, and onCreate calls the two in that order. On the
 * success code the response replaces the content, the list entries are sorted by DeployComparator,
 * and tapping a slider picture opens HtmlActivity for that picture's entry. Pull-down sends the
 * same request again.
 */
package com.sydaria.guoguo.ui.newopencourse;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ExpertAssessmentAdapter;
import com.sydaria.guoguo.ui.HtmlActivity;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.SlideShowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertAssessmentActivity extends GuoBaseFragmentActivity {

    private SlideShowView slideShowView;
    private ListView listView;
    /**
     * Raw slider entries from "picsilider". Index i here is the entry behind picture i in
     * imageList, because both are filled from the same list in the same order.
     */
    List<Map<String, Object>> expertList;
    /**
     * Entries from "columnlist" after sorting. The adapter holds this same list object, so it is
     * cleared and refilled in place rather than replaced.
     */
    List<Map<String, Object>> expertAssessmentList;
    ExpertAssessmentAdapter expertAssessmentAdapter;
    /**
     * Full slider picture URLs, each formed as Constant.IMAGE_URL followed by an entry's picUrl.
     */
    List<String> imageList;

    private String url;
    /**
     * Sent as the regionId parameter of every request; set in initData.
     */
    private String regionId;

    PullToRefreshScrollView pullToRefreshScrollView;

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_assessment);
        // initView must run before initData, because doRefresh writes into the lists, adapter and
        // views that initView creates.
        initView();
        initData();
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void initView() {
        expertList = new ArrayList<Map<String, Object>>();
        imageList = new ArrayList<String>();
        expertAssessmentList = new ArrayList<Map<String, Object>>();
        expertAssessmentAdapter = new ExpertAssessmentAdapter(ExpertAssessmentActivity.this, expertAssessmentList);

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.expert_content);
        // Only pull-from-start is enabled, so the empty onPullUpToRefresh below has nothing to do.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        doRefresh();

                        pullToRefreshScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                    }

                });


        slideShowView = (SlideShowView) findViewById(R.id.mSlideShowView);
        slideShowView.setPosition(Gravity.CENTER);
        slideShowView.setOnItemClick(new SlideShowView.SlideShowItemClick() {
            @Override
            public void onImageClick(int position, View view) {

                Intent intent = new Intent();

                // The position is looked up in expertList, so tapping picture n opens the n-th
                // slider entry. Each entry must carry id, picJumpurl and title, or toString
                // throws.
                String id = expertList.get(position).get("id").toString();
                String picJumpUrl = expertList.get(position).get("picJumpurl").toString();
                String title = expertList.get(position).get("title").toString();
                intent.setClass(ExpertAssessmentActivity.this, HtmlActivity.class);
                intent.putExtra("title", title);
                // Example: picJumpurl "a.html" and id "7" give Constant.API_URL2 followed by
                // "a.html?id=7".
                intent.putExtra("url", Constant.API_URL2 + picJumpUrl + "?id=" + id);

                LogUtils.d(picJumpUrl);
                startActivity(intent);
            }
        });
        listView = (ListView) findViewById(R.id.course_listview);
        listView.setAdapter(expertAssessmentAdapter);
    }

    @Override
    protected void initData() {

        url = getString(R.string.baseUrl) + getString(R.string.url_poempoetry);
        regionId = PreferencesUtils.getString(ExpertAssessmentActivity.this, "regionId");
        // With no stored region id, the request falls back to the fixed id below.
        if (regionId == null) {
            regionId = "370100";
        }
        doRefresh();
    }

    private void doRefresh() {
        AbRequestParams params = new AbRequestParams();
        params.put("regionId", regionId);
        // The response is handled in the listener below, after this method has already returned.
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    Log.e("ExpsntActivity", "onSuccess:" + content);
                    JSONObject obj = new JSONObject(content);
                    String code = obj.getString("code");

                    // Only code "0000" replaces the content. Any other code leaves the previous
                    // data on screen, and a parse error is printed and shown as a message.
                    if ("0000".equals(code)) {
                        String classlist = obj.getString("columnlist");
                        String expert = obj.getString("picsilider");
                        // The lists are cleared only after the code check and both getString calls
                        // succeed. A response missing either key therefore throws first and keeps
                        // the old content.
                        expertAssessmentList.clear();
                        imageList.clear();
                        expertList.clear();
                        List<Map<String, Object>> courselist = JSONUtil
                                .getlistForJson(classlist);
                        List<Map<String, Object>> guesslist = JSONUtil
                                .getlistForJson(expert);
                        expertList.addAll(guesslist);
                        //处理返回过来的数据
                        for (Map<String, Object> map : guesslist) {
                            imageList.add(Constant.IMAGE_URL
                                    + map.get("picUrl").toString());
                        }

                        //sort arraylist
                        Collections.sort(courselist, new DeployComparator());

                        // The sort runs on the parsed list before the copy, so the adapter only
                        // ever sees entries in ascending sx order. A map without a numeric sx
                        // throws out of the sort.
                        expertAssessmentList.addAll(courselist);
                        expertAssessmentAdapter.notifyDataSetChanged();

                        // Old slider views are removed before the new URLs are set and playback
                        // restarts.
                        slideShowView.removeAllViews();
                        slideShowView.setImageUrls(imageList);
                        slideShowView.startPlay();

                        // The slider is moved to the first picture only when there are two or more
                        // pictures.
                        if (imageList.size() > 1) {
                            slideShowView.setCurrentItem(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(e.getMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
                ToastUtils.showMessage(error.getMessage());

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Orders entries by their "sx" value.
     */
    class DeployComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            Map m1 = (Map) object1;
            Map m2 = (Map) object2;

            int i = Integer.parseInt(m1.get("sx").toString());
            int j = Integer.parseInt(m2.get("sx").toString());
            // Ascending by sx: sx 3 against sx 5 gives -2, so the entry with 3 comes first. Equal
            // values give 0, and Collections.sort keeps their incoming order.
            return i - j;

        }

    }
}
