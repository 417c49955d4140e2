/*
 * Shows the current user's points history page by page. doRefreshData posts userId, pageSize and
 * curPage to the point-detail URL, appends each returned row to modelList as a ScoreModel and
 * records the server's total page count. Footer loads advance curPage and fetch the next page
 * until it reaches totalPage; a failed fetch steps curPage back so the same page is requested
 * again. Pull-down does not fetch anything; it only re-enables load-more once the last page has
 * been reached.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ScoreModelAdapter;
import com.sydaria.guoguo.model.ScoreModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分详情
 *
 */
public class ScoreListActivity extends GuoBaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, View.OnClickListener, AbPullToRefreshView.OnFooterLoadListener {
    private TextView textView;
    private Button btnAdd;
    private Button backBtn;
    private String urlScore;
   private ListView listView;
    /**
     * Shared with the adapter and only ever appended to, so it holds every page loaded so far.
     */
    private List<ScoreModel> modelList;
   private ScoreModelAdapter scoreModelAdapter;
    private AbPullToRefreshView abPullToRefreshView;

    /**
     * Paging state: curPage is 1-based and sent as pageNum, totalPage is overwritten by each
     * successful response's "totalpage", and pageSize 15 is sent unchanged on every request.
     */
    private int totalPage = 1;
    private int curPage = 1;
    private int pageSize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        initView();
        initData();
    }


    @Override
    protected void initView() {
        textView = (TextView) findViewById(R.id.include_title_head_title);
        textView.setText("积分记录");
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setVisibility(View.GONE);
        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);

        abPullToRefreshView= (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        abPullToRefreshView.setOnFooterLoadListener(this);
        modelList=new ArrayList<ScoreModel>();
        scoreModelAdapter=new ScoreModelAdapter(this,modelList);
        listView= (ListView) findViewById(R.id.list_view);
        listView.setAdapter(scoreModelAdapter);
    }

    @Override
    protected void initData() {
        // The first load fetches page 1, since curPage starts at 1.
        urlScore = getString(R.string.baseUrl) + getString(R.string.url_point_detail);
        doRefreshData();
    }

    private void doRefreshData() {
        AbRequestParams params = new AbRequestParams();
        params.put("userId", user.getUserId());
        params.put("pageSize",pageSize);
        params.put("pageNum",curPage);
        mAbHttpUtil.post(urlScore, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
             // Both the footer and header indicators are stopped, because the same request serves
             // the first load and every footer load.
             abPullToRefreshView.onFooterLoadFinish();
                abPullToRefreshView.onHeaderRefreshFinish();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                abPullToRefreshView.onFooterLoadFinish();
                abPullToRefreshView.onHeaderRefreshFinish();
                // Rolls back the increment made in onFooterLoad. A failure on page 3 leaves
                // curPage at 2, so the next footer load asks for page 3 again; curPage never drops
                // below 1.
                if (curPage > 1) {
                    curPage--;
                }
                ToastUtils.showMessage(error.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject=new JSONObject(content);
                    String code=jsonObject.getString("code");
                    String msg=jsonObject.getString("msg");
                    if("0000".equals(code)){
                       // totalPage comes from a string field; for example, "4" means footer loads
                       // stop once curPage reaches 4.
                       totalPage=Integer.parseInt(jsonObject.getString("totalpage"));
                        List<Map<String,Object>> list=JSONUtil.getlistForJson(jsonObject.getString("result"));
                        // Rows are appended and never cleared, so the list grows by up to pageSize
                        // entries per page: after two full pages of 15 rows it holds 30. toString
                        // is called on each value, so all three keys must exist.
                        for (Map map:list){
                         ScoreModel model=new ScoreModel();
                            model.setTime(map.get("createTime").toString());
                            model.setScoreFrom(map.get("title").toString());
                            model.setScore(map.get("points").toString());
                            modelList.add(model);
                        }
                        scoreModelAdapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // No request is made here. When curPage equals totalPage, load-more is turned back on, so
        // the next footer pull reaches the curPage >= totalPage branch and ends at once.
        if (totalPage == curPage) {
            abPullToRefreshView.setLoadMoreEnable(true);
        }
        abPullToRefreshView.onHeaderRefreshFinish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_head_back:
                // 后退事件
                onBackPressed();
                break;
        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // With totalPage 3 and curPage 3, the pull is finished and load-more is disabled; with
        // curPage 2, it becomes 3 and page 3 is requested.
        if (curPage >= totalPage) {
            abPullToRefreshView.onFooterLoadFinish();
            abPullToRefreshView.setLoadMoreEnable(false);
        } else {
            curPage++;
            doRefreshData();
        }
    }
}
