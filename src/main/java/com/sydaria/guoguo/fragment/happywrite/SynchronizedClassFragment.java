/*
 * Shows a pull-to-refresh list of lessons for the grade, level and version set through
 * setGetAllZiInfoParams, and opens the writing, dictation or reading screen for a lesson.
 * getAllCourse posts the three keys, fills dataList and adds a header row; the adapter's
 * JumpListener callbacks then call one of three detail requests, each of which checks the reply,
 * may show the pay dialog and starts the next activity. The canClickOpen flag lets only one detail
 * request run at a time: each callback clears it and every reply or failure path sets it back. The
 * replace value from the lesson list is kept in a field and later sent with the writing request,
 * so that request needs a successful lesson-list load first.
 */
package com.sydaria.guoguo.fragment.happywrite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;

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
import com.sydaria.guoguo.adapter.SynchronizedClassAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.model.CourseAllZi;
import com.sydaria.guoguo.model.NewZi;
import com.sydaria.guoguo.ui.happywrite.CourseReadActivity;
import com.sydaria.guoguo.ui.happywrite.ListenWriteActivity;
import com.sydaria.guoguo.ui.happywrite.SynchronizedClassActivity;
import com.sydaria.guoguo.ui.happywrite.WordListActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.MD5Util;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SynchronizedClassFragment extends BaseFragment {
    /**
     * Host activity captured in onAttach; used for intents, transition animations and inflating
     * the header view.
     */
    private Activity mActivity;
    private SynchronizedClassAdapter synchronizedClassAdapter;
    /**
     * grade, level, version and paystate come from setGetAllZiInfoParams or updataPaystate;
     * replace is filled only by a successful getAllCourse reply.
     */
    private String grade,level,version,paystate,replace;
    /**
     * Owned by this fragment and shared by reference with the adapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<NewZi.TextBean> dataList;
    /**
     * Inflated once and reused across view recreations, so the widgets found in initView keep
     * their state.
     */
    private View view;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private MyListView listView;
    private String title;
    /**
     * Each JumpListener callback clears this before its request starts, and each success or
     * failure branch of that request sets it back to true, so a second tap is ignored only while a
     * request is in flight.
     */
    private boolean canClickOpen=true;//是否可点击

    @Override
    public void onAttach(Activity activity) {
        this.mActivity=activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate only on the first call; later calls return the same cached view.
        if (view ==null){
            view=inflater.inflate(R.layout.fragment_hw_synchronized_class,null);
        }
        // A View can have only one parent, so the cached view is detached from the old container
        // before it is returned again, which avoids an IllegalStateException when it is re-added.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    protected void initView() {
        pullToRefreshScrollView= (PullToRefreshScrollView) view.findViewById(R.id.klxz_tb_refreshScrollview);
        // Only pull-down from the top is enabled, which triggers the listener below.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull reloads only when no lessons are loaded yet; once dataList has rows the
                // pull just ends the refresh animation without a request.
                if (dataList.size()==0){
                    getAllCourse();
                }else {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }
        });
        listView = (MyListView) view.findViewById(R.id.synchronizedclass_listView);
        // Created here, before the adapter and before getAllCourse writes into it, so the refresh
        // listener and reply handler always find a list.
        dataList = new ArrayList<>();
        synchronizedClassAdapter = new SynchronizedClassAdapter(mActivity,dataList, R.layout.hw_synchronized_class_item);
        // Passes the paystate held at this moment; updataPaystate later changes only the field and
        // does not call setPaystate on the adapter again.
        synchronizedClassAdapter.setPaystate(paystate);
        synchronizedClassAdapter.setJumpListener(new SynchronizedClassAdapter.JumpListener() {
            @Override
            public void execute(String title, String courseCode, String subtitle,int gridPosition,int lvPosition) {
                // The flag is cleared before the progress dialog and request start, so a tap
                // during the request returns here; the request's callbacks set it back.
                if (!canClickOpen) return;//请勿重复点击
                canClickOpen = false;
                startProgressDialog();
                getCourseAllZi(title,courseCode,subtitle,gridPosition,lvPosition);
            }

            @Override
            public void executeToRead(String title, String courseCode,int lvPosition) {
                if (!canClickOpen) return;//请勿重复点击
                canClickOpen = false;
                startProgressDialog();
                getCourseRead(title,courseCode,lvPosition);
            }

            @Override
            public void executeToListen(String title, String coursecode, String replace, int listPostion, int lvPosition) {
                if (!canClickOpen) return;//请勿重复点击
                canClickOpen = false;
                startProgressDialog();
                getAllMp3(title, coursecode, lvPosition);
            }
        });
        listView.setAdapter(synchronizedClassAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);// 单选
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view added after the first successful load; before that
                // dataList is empty, so there are no rows to tap.
                if (position==0){
                    // Only paystate "0" opens the word list; any other value, including null when
                    // the params were never set, shows the pay dialog.
                    if ("0".equals(paystate)){
                        Intent intent=new Intent(mActivity,WordListActivity.class);
                        intent.putExtra("version",version);
                        intent.putExtra("grade",grade);
                        intent.putExtra("level",level);
                        startActivity(intent);
                        mActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }else {
                        stopProgressDialog();
                        showToPayDialog(grade,level);
                    }
                }else {
                    // Shift past the header, e.g. tapping position 3 maps to lesson row 2 of
                    // listState and dataList.
                    int lvPostion = position-1;
                    // Toggles the row's expand state; listState has one entry per lesson because
                    // getAllCourse reallocates it after each load.
                    boolean isCheck = !synchronizedClassAdapter.listState[lvPostion];
                    synchronizedClassAdapter.listState[lvPostion] = isCheck;
                    synchronizedClassAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void setUpView() {
        RadioButton radioButton1 = (RadioButton) getActivity().findViewById(R.id.radioButton1);
        // Reads the first radio button's label from the host activity, so that activity's layout
        // must contain radioButton1.
        title = radioButton1.getText().toString();
        // Loads the list as soon as the view is set up; grade, level and version must already be
        // set or the request sends nulls.
        getAllCourse();
    }

    /**
     * Stores the keys used by every request here; call it before the fragment's view is set up so
     * the first load and the adapter's paystate see them.
     */
    public void setGetAllZiInfoParams(String grade,String level,String version,String paystate) {
        this.grade=grade;
        this.level=level;
        this.version=version;
        this.paystate=paystate;
    }

    /**
     * 修改支付状态
     */
    public void updataPaystate(String paystate){
        // Affects the header-row check and later reads of the field, but not the value already
        // given to the adapter.
        this.paystate=paystate;
    }

    //获取所有课程
    private void getAllCourse(){
        // Loads the lesson list for grade, level and version. On success it replaces dataList,
        // adds the header view once and resets the row expand states. Both success and failure
        // end the pull-to-refresh.
        startProgressDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("grade", grade);
        params.addBodyParameter("level", level);
        params.addBodyParameter("version", version);
        // Full URL is the shared base string plus the lesson-list path string from resources.
        String httpUrl = getString(R.string.baseUrl)+getString(R.string.url_klxz_AllCourse);
        GGApplication.getHttpUtils().send
                (HttpRequest.HttpMethod.POST,
                        httpUrl,
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // Ends the refresh spinner first so it stops even if parsing below
                                // throws.
                                pullToRefreshScrollView.onRefreshComplete();
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    // The JSONObject constructor either returns an object or
                                    // throws, so this branch always runs on a parsed reply.
                                    if (jsonObject!=null){
                                        String code = (String) jsonObject.get("code");
                                        String msg = (String) jsonObject.get("msg");
                                        if (code.equals("200")) {
                                            String infoJson = jsonObject.get("info").toString();
                                            // Keeps info.replace for the writing request, which
                                            // sends it back as the replace parameter and forwards
                                            // it to the next screen.
                                            replace = ((JSONObject) jsonObject.get("info")).get("replace").toString();
                                            NewZi newZi = new Gson().fromJson(infoJson, NewZi.class);
                                            // Cleared and refilled in place because the adapter
                                            // holds this same list instance.
                                            dataList.clear();
                                            dataList.addAll(newZi.getText());
                                            // The header is added only once; without this check
                                            // each reload would stack another header above the
                                            // rows.
                                            if (listView.getHeaderViewsCount()==0) {
                                                View headView= mActivity.getLayoutInflater().inflate(R.layout.synchronized_class_headview,null);
                                                listView.addHeaderView(headView);
                                            }
                                            // A new all-false array sized to the new list, so
                                            // every row starts collapsed and a shorter list cannot
                                            // index past its end.
                                            synchronizedClassAdapter.listState=new boolean[dataList.size()];
                                            synchronizedClassAdapter.notifyDataSetChanged();
                                        }else {
                                            ToastUtils.showMessage(msg);
                                        }
                                        stopProgressDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    stopProgressDialog();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String msg) {
                                pullToRefreshScrollView.onRefreshComplete();
                                e.printStackTrace();
                                stopProgressDialog();
                                ToastUtils.showMessage("数据加载失败");
                            }
                        }
                );
    }

    //获取所有的书写单字
    private void getCourseAllZi(final String title, String courseCode, final String subTitle,
                                final int gridPosition,final int lvPostion){
        RequestParams params = new RequestParams();
        params.addBodyParameter("grade", grade);
        params.addBodyParameter("level", level);
        // user is inherited from BaseFragment; this request sends the user id along with grade,
        // level and replace.
        params.addBodyParameter("userId", user.getUserId());
        // replace comes from the last lesson-list reply; if the list never loaded it is still
        // null.
        params.addBodyParameter("replace", replace);
        params.addBodyParameter("coursecode", courseCode);
        params.addBodyParameter("newest", "0");
        params.addBodyParameter("ver", "1");
        String httpUrl = getString(R.string.baseUrl)+getString(R.string.url_klxz_CourseWordInfo);
        GGApplication.getHttpUtils().send
                (HttpRequest.HttpMethod.POST,
                        httpUrl,
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    if (jsonObject!=null){
                                        String code = (String) jsonObject.get("code");
                                        String msg = (String) jsonObject.get("msg");
                                        if (code.equals("200")) {
                                            // rdk and m5 are read with getString, so a reply
                                            // without either throws JSONException and goes to the
                                            // catch branch.
                                            String rdk = jsonObject.getString("rdk");
                                            String m5 = jsonObject.getString("m5");
                                            // The info body is used only when MD5Util.checkMd5
                                            // accepts rdk and m5; otherwise a toast is shown and
                                            // no screen opens.
                                            if (MD5Util.checkMd5(rdk,m5)){
                                                String infoJson = jsonObject.get("info").toString();
                                                CourseAllZi courseAllZi = new Gson().fromJson(infoJson, CourseAllZi.class);

                                                // The paid check applies only to rows with index
                                                // above 1, so rows 0 and 1 open even when paystate
                                                // is "1"; e.g. lvPostion 2 with paystate "1" shows
                                                // the pay dialog.
                                                if ("1".equals(courseAllZi.getPaystate())&&lvPostion>1){
                                                    canClickOpen = true;
                                                    stopProgressDialog();
                                                    showToPayDialog(grade,level);
                                                    return;
                                                }else {
                                                    Intent intent = new Intent(mActivity,SynchronizedClassActivity.class);
                                                    intent.putExtra("replace",replace);
                                                    intent.putExtra("title", title);
                                                    // The parsed CourseAllZi goes to the next screen as
                                                    // the ziList extra, with gridPosition marking which
                                                    // character was tapped.
                                                    intent.putExtra("ziList", courseAllZi);
                                                    intent.putExtra("position", gridPosition);
                                                    getContext().startActivity(intent);
                                                    mActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                                    canClickOpen = true;
                                                }
                                            }else {
                                                ToastUtils.showMessage("MD5验证未通过");
                                            }
                                        }else {
                                            ToastUtils.showMessage(msg);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs after every non-returning path, including a failed MD5
                                // check, non-200 code and a JSON error, so the tap guard and
                                // dialog are always released.
                                canClickOpen = true;
                                stopProgressDialog();
                            }

                            @Override
                            public void onFailure(HttpException e, String msg) {
                                e.printStackTrace();
                                ToastUtils.showMessage(msg);
                                stopProgressDialog();
                                canClickOpen = true;
                            }
                        }
                );
    }

    //听写单字课程接口
    private void getAllMp3(final String title, String courseCode, final int lvPostion){
        RequestParams params = new RequestParams();
        params.addBodyParameter("grade", grade);
        params.addBodyParameter("level", level);
        // Same body as the writing request minus replace; the reply's info holds paystate, picture
        // and wordlisten.
        params.addBodyParameter("userId", user.getUserId());
        params.addBodyParameter("coursecode", courseCode);
        params.addBodyParameter("newest", "0");
        params.addBodyParameter("ver", "1");
        String httpUrl = getString(R.string.baseUrl)+getString(R.string.url_klxz_CourseWordMp3Info);
        GGApplication.getHttpUtils().send
                (HttpRequest.HttpMethod.POST,
                        httpUrl,
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    if (jsonObject!=null){
                                        String code = (String) jsonObject.get("code");
                                        String msg = (String) jsonObject.get("msg");
                                        if (code.equals("200")) {
                                            String rdk = jsonObject.getString("rdk");
                                            String m5 = jsonObject.getString("m5");
                                            if (MD5Util.checkMd5(rdk,m5)){
                                                String infoJson = jsonObject.get("info").toString();
                                                JSONObject jsObject=new JSONObject(infoJson);
                                                String payState=jsObject.get("paystate").toString();//是否需要升级
                                                String pictureUrl=jsObject.get("picture").toString();
                                                String wordlisten = jsObject.get("wordlisten").toString();
                                                // wordlisten is a JSON array string that JSONUtil
                                                // turns into one map per audio item; the ArrayList
                                                // cast lets it go into the intent as a Serializable
                                                // extra.
                                                ArrayList<Map<String, Object>> wordMp3List =
                                                        (ArrayList<Map<String, Object>>) JSONUtil.getlistForJson(wordlisten);
                                                // The empty check comes before the paid check, so a
                                                // lesson with no audio shows the no-audio toast even
                                                // on a locked row.
                                                if (wordMp3List.size()==0){
                                                    canClickOpen = true;
                                                    stopProgressDialog();
                                                    ToastUtils.showMessage("本课暂无听写音频");
                                                    return;
                                                }
                                                // Same rule as the writing request: paystate "1"
                                                // blocks only rows with index above 1.
                                                if ("1".equals(payState)&&lvPostion>1){
                                                    canClickOpen = true;
                                                    stopProgressDialog();
                                                    showToPayDialog(grade,level);
                                                    return;
                                                }else {
                                                    Intent intent = new Intent(mActivity,ListenWriteActivity.class);
                                                    intent.putExtra("wordMp3List", wordMp3List);
                                                    intent.putExtra("title", title);
                                                    intent.putExtra("pictureUrl", pictureUrl);
                                                    startActivity(intent);
                                                    mActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                                    canClickOpen = true;
                                                }
                                            }else {
                                                ToastUtils.showMessage("MD5验证未通过");
                                            }
                                        }else {
                                            ToastUtils.showMessage(msg);
                                        }
                                        // Reached by the MD5 failure, non-200 and
                                        // successful-launch paths; the early returns above release
                                        // the guard themselves.
                                        canClickOpen = true;
                                        stopProgressDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    canClickOpen = true;
                                    stopProgressDialog();
                                }

                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                stopProgressDialog();
                                e.printStackTrace();
                                ToastUtils.showMessage(s);
                                canClickOpen = true;
                            }
                        }
                );
    }

    /**
     * Fetches the reading content for one lesson and opens CourseReadActivity, applying the same
     * reply checks and paid-row rule as the other two detail requests.
     */
    private void getCourseRead(final String bookName,String courseCode,final int lvPostion){
        RequestParams params = new RequestParams();
        params.addBodyParameter("grade", grade);
        params.addBodyParameter("level", level);
        params.addBodyParameter("userId", user.getUserId());
        params.addBodyParameter("coursecode", courseCode);
        params.addBodyParameter("newest", "0");
        params.addBodyParameter("ver", "1");
        String httpUrl = getString(R.string.baseUrl)+getString(R.string.url_klxz_CourseReadInfo);
        GGApplication.getHttpUtils().send
                (HttpRequest.HttpMethod.POST,
                        httpUrl,
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    if (jsonObject!=null){
                                        String code = (String) jsonObject.get("code");
                                        String msg = (String) jsonObject.get("msg");
                                        if (code.equals("200")) {
                                            String rdk = jsonObject.getString("rdk");
                                            String m5 = jsonObject.getString("m5");
                                            if (MD5Util.checkMd5(rdk,m5)){
                                                String infoJson = jsonObject.get("info").toString();
                                                JSONObject jsObject=new JSONObject(infoJson);
                                                // This local paystate comes from the reply and hides
                                                // the field of the same name; only the reply's value
                                                // decides the pay dialog here.
                                                String paystate=jsObject.get("paystate").toString();//是否需要升级

                                                // The whole info object becomes a map, so every info
                                                // key reaches the reading screen; title is added to
                                                // it below.
                                                Map<String, Object> map= JSONUtil.getMapForJson(jsObject.toString());
                                                if ("1".equals(paystate)&&lvPostion>1){
                                                    canClickOpen = true;
                                                    stopProgressDialog();
                                                    showToPayDialog(grade,level);
                                                    return;
                                                }else {
                                                    Intent intent=new Intent(mActivity,CourseReadActivity.class);
                                                    // The tapped lesson title is stored under title in
                                                    // the map, overwriting any title key that came from
                                                    // info.
                                                    map.put("title",bookName);
                                                    intent.putExtra("map",(Serializable)map);
                                                    Bundle data = new Bundle();
                                                    // The qwyd value goes in a separate Bundle under
                                                    // path; getString throws if info lacks it, which
                                                    // ends in the catch branch.
                                                    data.putString("path", jsObject.getString("qwyd"));
                                                    intent.putExtra(CourseReadActivity.DATA, data);
                                                    startActivity(intent);
                                                    mActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                                    canClickOpen = true;
                                                }
                                            }else {
                                                ToastUtils.showMessage("MD5验证未通过");
                                            }
                                        }else {
                                            ToastUtils.showMessage(msg);
                                        }
                                        // Releases the tap guard and dialog on every path that did
                                        // not return early, matching the other two requests.
                                        canClickOpen = true;
                                        stopProgressDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    canClickOpen = true;
                                    stopProgressDialog();
                                }
                            }
                            @Override
                            public void onFailure(HttpException e, String s) {
                                // Network failure ends the dialog, shows the library's message and
                                // re-enables taps so the user can retry.
                                stopProgressDialog();
                                e.printStackTrace();
                                ToastUtils.showMessage(s);
                                canClickOpen = true;
                            }
                        }
                );
    }

}
