/*
 * Shows a grade's classical poems in a grid and opens the poem writing screen for a tapped item.
 * The first initData call stores grade and level, shows the grade label and POSTs for the list;
 * pull-to-refresh repeats the request only while the grid is empty. A successful, MD5-checked
 * response refills the shared list in place and stores the pay state. While that pay state is "1",
 * every item after the first opens the pay dialog instead of the writing screen. updataPaystate
 * lets callers replace the pay state between loads.
 */
package com.sydaria.guoguo.fragment.happywrite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassicalPoetryAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.model.Poems;
import com.sydaria.guoguo.ui.happywrite.ClassicalPoetryWritingActivity;
import com.sydaria.guoguo.utils.MD5Util;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicalPoetryWritingFragment extends BaseFragment {

    private View view;

    private boolean isFirstLoading = true;//是否第一次加载
    private Activity mActivity;

    private GridView gridView;
    private ClassicalPoetryAdapter classicalPoetryAdapter;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private TextView tv_grade;

    private List<Poems.PoemBean> dataList = new ArrayList<>();
    private String grade;
    private String level;
    /**
     * Set by each successful load and by updataPaystate; null until then, which leaves all items
     * open.
     */
    private String paystate;

    /**
     * Index 0 is empty so a grade of "1" to "6" maps directly to its label; initData parses grade
     * as an int, so a non-numeric value or one outside 0 to 6 throws there.
     */
    private String [] arr = {"","一年级","二年级","三年级","四年级","五年级","六年级"};

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) view = inflater.inflate(R.layout.fragment_hw_classical_poetry_writing, null);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);

        return view;
    }

    @Override
    protected void initView() {

        Log.e("ClassicalPogFragment", "initView:古诗书写");

        gridView= (GridView)view.findViewById(R.id.classicalPoetryFragment_gv);
        tv_grade = (TextView) view.findViewById(R.id.tv_grade);

        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.klxz_gs_refreshScrollview);
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Only refetches when no poems are loaded; otherwise the spinner is just closed.
                if(dataList.size() == 0) getAllCoursePeoms();
                else pullToRefreshScrollView.onRefreshComplete();
            }
        });

    }

    @Override
    protected void setUpView() {

        classicalPoetryAdapter = new ClassicalPoetryAdapter(mActivity,dataList,R.layout.classical_poetry_item);
        gridView.setAdapter(classicalPoetryAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Written as "1".equals so a null pay state falls through to opening the poem;
                // with paystate "1", tapping position 3 shows the pay dialog, while position 0
                // always opens.
                if ("1".equals(paystate) && position>0){
                    showToPayDialog(grade,level);
                }else {
                    Poems.PoemBean poemBean = dataList.get(position);
                    Intent intent = new Intent(mActivity, ClassicalPoetryWritingActivity.class);
                    // Intent extras need PoemBean to be Serializable or Parcelable; the position
                    // is passed alongside it.
                    intent.putExtra("poemBean",poemBean);
                    intent.putExtra("position",position);
                    startActivity(intent);
                }

            }
        });

    }

    /**
     * Runs once per instance; tv_grade is set here, so the views from initView must already exist.
     */
    public void initData(String grade,String level) {
        if (!isFirstLoading) return;
        isFirstLoading = false;

        this.grade = grade;
        this.level = level;
        tv_grade.setText(arr[Integer.parseInt(this.grade)]);
        getAllCoursePeoms();
    }

    private void getAllCoursePeoms() {
        startProgressDialog();
        Log.e("Synchronizedgment", "古诗目录:"+grade+"年级");
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", user.getUserId());
            params.addBodyParameter("grade", grade);
            params.addBodyParameter("level", level);
            params.addBodyParameter("newest","0");
            params.addBodyParameter("ver","1");

        String url = getString(R.string.baseUrl) + getString(R.string.url_klxz_CoursePoem);

        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // Closes the spinner before parsing so it ends even when the body is rejected.
                pullToRefreshScrollView.onRefreshComplete();

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject != null) {

                        String code = (String) jsonObject.get("code");
                        String msg = (String) jsonObject.get("msg");

                        // Only the JSON string "200" counts as success; any other code shows msg
                        // and keeps the current grid.
                        if(code.equals("200")){
                            // A failed checksum keeps the previous poems and pay state and only
                            // shows a toast.
                            if (MD5Util.checkMd5(jsonObject.getString("rdk"),jsonObject.getString("m5"))){

                                String info = jsonObject.get("info").toString();

                                Gson gson = new Gson();

                                Poems poems =  gson.fromJson(info, Poems.class);

                                // Each successful load replaces any value set earlier through
                                // updataPaystate.
                                paystate = poems.getPaystate();

                                // Refilled in place because the adapter was built on this same
                                // list object in setUpView.
                                dataList.clear();
                                dataList.addAll(poems.getPoem());
                                classicalPoetryAdapter.notifyDataSetChanged();
                            }else{
                                ToastUtils.showMessage("MD5验证未通过");
                            }

                        }else{
                            ToastUtils.showMessage(msg);
                        }

                        // Reached after either code branch, so the dialog closes whether the load
                        // succeeded or the server returned an error.
                        stopProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopProgressDialog();
                    ToastUtils.showMessage("数据加载失败");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                pullToRefreshScrollView.onRefreshComplete();
                e.printStackTrace();
                stopProgressDialog();
                ToastUtils.showMessage("数据加载失败");

            }
        });

    }

    /**
     * Only stores the value; the grid is not redrawn, but the next tap checks the new state.
     */
    public void updataPaystate(String paystate){

        this.paystate = paystate;
    }

}
