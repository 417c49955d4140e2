/*
 * Shows a course grid, a picture banner and a row of shortcut buttons, filled from a POST request
 * keyed by region. onCreateView binds the views and calls initData, which loads once and then
 * reloads on each pull-to-refresh. Every load builds a new list and adapter, so a refresh replaces
 * the grid instead of appending to it. The Unbinder kept from binding is released in
 * onDestroyView, and the reply handler checks for that before it touches any view.
 */
package com.sydaria.guoguo_new.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.HtmlActivity;
import com.sydaria.guoguo.ui.newopencourse.CourseMoreActivity;
import com.sydaria.guoguo.ui.newopencourse.CultureActivity;
import com.sydaria.guoguo.ui.newopencourse.ExpertAssessmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.CustomProgressDialog;
import com.sydaria.guoguo_new.adapter.CourseListGridAdapter;
import com.sydaria.guoguo_new.model.CourseDataModel;
import com.sydaria.guoguo_new.model.CourseInfo;
import com.sydaria.guoguo_new.model.PhotoUrl;
import com.sydaria.guoguo_new.ui.PlayActivity;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends Fragment {
    private Context mContext;
    /**
     * Created lazily by startProgressDialog and dropped when dismissed, so each start after a stop
     * makes a new dialog.
     */
    private CustomProgressDialog progressDialog;

    public static CourseListFragment newInstance() {
        return new CourseListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @BindView(R.id.course_swipe)
    SwipeRefreshLayout courseSwipe;
    @BindView(R.id.xbanner)
    XBanner mXBanner;

    @BindView(R.id.course_list)
    RecyclerView courseListView;

    private CourseListGridAdapter mAdapter;

    private List<CourseInfo> mList;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_list01, container, false);
        // Kept so onDestroyView can release the bindings; it is nulled after unbind so a later
        // onDestroyView call skips it.
        unbinder = ButterKnife.bind(this, view);
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * 获取请求 初始化数据
     */
    private void initData() {
        // The first load runs before the listener is attached; each pull then calls the same
        // loader, which replaces the grid.
        initCourseList();
        courseSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initCourseList();
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 加载提示
     */
    private void startProgressDialog() {
        // Reuses the dialog if one exists, so a second call only shows it again.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(getActivity());
            progressDialog.setMessage("正在加载");
        }
        progressDialog.show();

    }

    /**
     * 停止加载提示
     */
    private void stopProgressDialog() {
        // Does nothing if there is no dialog or it is not showing; a hidden dialog is kept and
        // reused by the next start.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void initCourseList() {
        // A fresh list and adapter on every call discard the previous rows, so a refresh cannot
        // show them twice; the layout manager and item listener are set up again for the new
        // adapter.
        mList = new ArrayList<>();
        mAdapter = new CourseListGridAdapter(mList);
        courseListView.setLayoutManager(new GridLayoutManager(mContext,2));
        courseListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<CourseInfo> personList = adapter.getData();
                CourseInfo info = personList.get(position);
                // 跳转到播放页面
                Intent intent = new Intent(mContext,PlayActivity.class);
                // CourseInfo travels as an intent extra, so it has to be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("info",info);
                mContext.startActivity(intent);
            }
        });
        // If the region preference has no stored value, the fixed default region code is sent
        // instead.
        String regionId = PreferencesUtils.getString(mContext, "regionId");
        if (regionId == null) {
            regionId = "370100";
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("regionId", regionId);
        String url = getString(R.string.baseUrl) + getString(R.string.url_course_new_home);
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The bindings set courseSwipe to null on unbind, so a reply that arrives after
                // the view is destroyed returns here instead of touching released views.
                if (courseSwipe == null) {
                    return;
                }
                String data = responseInfo.getResult();
                CourseDataModel courseDataModel = new Gson().fromJson(data, CourseDataModel.class);
                // The banner is rebuilt on every successful load, including each refresh.
                mXBanner.setBannerData(courseDataModel.getPicsilider());
                mXBanner.loadImage(new XBanner.XBannerAdapter() {
                    @Override
                    public void loadBanner(XBanner banner, Object model, View view, int position) {
                        Glide.with(mContext).load(Constant.IMAGE_URL + ((PhotoUrl) model).getPicUrl()).placeholder(R.mipmap.default_400_300).error(R.mipmap.default_400_300).into((ImageView) view);
                    }
                });
                mXBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                    @Override
                    public void onItemClick(XBanner banner, Object model, View view, int position) {
                        onPageClick((PhotoUrl) model);
                    }
                });
                // Only the first column's list fills the grid; with no columns the new adapter
                // stays empty.
                if (courseDataModel.getColumnlist()!=null && courseDataModel.getColumnlist().size()>0){
                    mList.addAll(courseDataModel.getColumnlist().get(0).getList());
                    mAdapter.notifyDataSetChanged();
                }


                // Stops the pull-to-refresh spinner; the initial load also passes through this
                // line.
                courseSwipe.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showMessage(s);
                // Same guard as in onSuccess, since a failure can also arrive after onDestroyView.
                if (courseSwipe != null) {
                    courseSwipe.setRefreshing(false);
                }
            }
        });

    }


    @OnClick({R.id.course_01, R.id.course_02, R.id.course_03, R.id.course_04, R.id.load_more})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.course_01:
                Intent intent1 = new Intent();
                intent1.setClass(mContext, CultureActivity.class);
                intent1.putExtra("type", "write");
                startActivity(intent1);
                break;
            case R.id.course_02:
                //专家评估
                Intent intent2 = new Intent();
                intent2.setClass(mContext, ExpertAssessmentActivity.class);
                startActivity(intent2);
                break;
            case R.id.course_03:
                Intent intent3 = new Intent();
                intent3.setClass(mContext, CultureActivity.class);
                intent3.putExtra("type", "culture");
                startActivity(intent3);
                break;
            case R.id.course_04:
                Intent intent4 = new Intent();
                intent4.setClass(mContext, CultureActivity.class);
                intent4.putExtra("type", "study");
                startActivity(intent4);
                break;
            case R.id.load_more:
                //更多课程
                Intent intent = new Intent();
                intent.setClass(mContext, CourseMoreActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Builds the banner target from the API_URL2 constant, then the jump path, then the id as a
     * query, so a jump path "a/b" with id 7 yields API_URL2 followed by "a/b?id=7". Only the jump
     * path is logged.
     */
    public void onPageClick(PhotoUrl pageInfo) {
        Intent intent = new Intent();
        String url = pageInfo.getPicJumpurl();
        intent.setClass(mContext, HtmlActivity.class);
        String fullUrl = Constant.API_URL2+url+"?id=" + pageInfo.getId();
        intent.putExtra("title", pageInfo.getTitle());
        intent.putExtra("url", fullUrl);
        LogUtils.d(url);
        startActivity(intent);
    }

}
