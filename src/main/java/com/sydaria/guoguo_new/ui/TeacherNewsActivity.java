/*
 * Shows a paged list of school and teacher news fetched by POST, with an image banner filled from
 * the same response. initSchool is the only loader, and currentPage decides what it does. Page 1,
 * from start or swipe refresh, replaces the list and the banner. A higher page, from a footer tap,
 * appends to the list. Tapping a row opens CampusListDetailActivity for that item. Tapping a
 * banner image opens HtmlActivity with a link built from that image.
 */
package com.sydaria.guoguo_new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.adapter.SchoolListAdapter;
import com.sydaria.guoguo_new.fragment.CampusListFragment;
import com.sydaria.guoguo_new.model.CampusDataModel;
import com.sydaria.guoguo_new.model.PhotoUrl;
import com.sydaria.guoguo_new.model.SchoolNewsInfo;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 名师名校的列表界面类.
 */

public class TeacherNewsActivity extends BaseActivity {

    /**
     * 每页的个数.
     */
    private int pageSize = 15;
    /**
     * 当前的页数.
     */
    private int currentPage = 1;
    /**
     * 上下文对象.
     */
    private Context mContext;
    /**
     * RecyclerView的适配器类.
     */
    private SchoolListAdapter mAdapter;

    /**
     * 存放名师名校的新闻信息.
     */
    private List<SchoolNewsInfo> mList;

    /**
     * 加载更多的底部视图.
     */
    private View footer;

    /**
     * 返回按钮.
     */
    @BindView(R.id.title_back)
    View backImg;

    /**
     * 头部的轮播.
     */
    @BindView(R.id.xbanner)
    XBanner mXBanner;

    /**
     * 当前的RecyclerView对象.
     */
    @BindView(R.id.school_list)
    RecyclerView schoolListView;

    /**
     * 刷新用的控件对象.
     */
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Creates and returns a new CampusListFragment. It uses no field of this activity.
     */
    public static CampusListFragment newInstance() {
        CampusListFragment fragment = new CampusListFragment();
        return fragment;
    }

    /**
     * 为那个返回按钮提供一个方法.
     * @param l
     */
    public void setBackimg(View.OnClickListener l){
        // Makes the back view visible. A view holds one click listener, so the listener passed
        // here replaces the finish listener set in initAdapter.
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(l);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_list);
        // Binding must come first, because initAdapter uses schoolListView and backImg.
        ButterKnife.bind(this);
        mContext = this;

        // initAdapter must run before initData, because the response handler writes to mList,
        // mAdapter and footer.
        initAdapter();
        initData();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the response replace the list and put the footer
                // back, instead of appending.
                currentPage = 1;
                initData();
            }
        });
    }

    private void initAdapter() {
        mList = new ArrayList<>();
        mAdapter = new SchoolListAdapter(R.layout.campus_list_item_01, mList);
        schoolListView.setLayoutManager(new LinearLayoutManager(mContext));
        schoolListView.setAdapter(mAdapter);

        // The footer is the "load more" trigger. It is removed once a page comes back short, and
        // put back when page 1 is reloaded.
        footer = LayoutInflater.from(this).inflate(R.layout.footer_layout, null);
        mAdapter.setFooterView(footer);
        //默认为加载更多
        mAdapter.setState(1);
        //点击加载时的执行方法
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page number rises before the request. Example: after page 2 has loaded, a
                // tap asks for pageNum 3. If that fails, onFailure brings it back to 2.
                currentPage++;
                TextView tx = (TextView) v.findViewById(R.id.tag);
                tx.setText("加载中...");

                initSchool();
            }
        });

        schoolListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();

                // The id is turned into a String and sent as "cId", together with the same reqCode
                // this screen uses in its list request.
                String id = ((SchoolNewsInfo) adapter.getData().get(position)).getId() + "";

                intent.setClass(mContext, CampusListDetailActivity.class);
                intent.putExtra("cId", id);
                intent.putExtra("title", "名师名校");
                intent.putExtra("reqCode", "SchoolAndTeacher");
                startActivity(intent);
            }
        });
    }

    /**
     * 加载数据
     */
    private void initData() {
        initSchool();
    }

    /**
     * 获取名师信息
     */
    private void initSchool() {
        // Example body for the second page: pageSize=15, pageNum=2, siteId=1,
        // reqCode=SchoolAndTeacher.
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageSize", pageSize + "");
        params.addBodyParameter("pageNum", currentPage + "");
        params.addBodyParameter("siteId", "1");
        params.addBodyParameter("reqCode", "SchoolAndTeacher");

        String url = getString(R.string.baseUrl) + getString(R.string.url_teachernews_mnewsList);

        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;

                // One response carries both the banner pictures (getPiclist) and the rows for this
                // page (getResult).
                CampusDataModel model = new Gson().fromJson(result, CampusDataModel.class);

                // Page 1 replaces the list, puts the load-more footer back and reloads the banner.
                // Later pages only append to mList.
                if (currentPage == 1) {
                    // Puts back the footer, which a short earlier page may have removed.
                    mAdapter.setFooterView(footer);
                    if (mList != null && mList.size() > 0) {
                        mList.clear();
                    }
                    //开始进行轮播数据的设置和加载
                    mXBanner.setBannerData(model.getPiclist());
                    mXBanner.loadImage(new XBanner.XBannerAdapter() {
                        @Override
                        public void loadBanner(XBanner banner, Object model, View view, int position) {
                            // Each banner image is loaded from Constant.IMAGE_URL plus its picUrl,
                            // with R.mipmap.default_400_300 shown while loading and on error.
                            Glide.with(mContext).load(Constant.IMAGE_URL + ((PhotoUrl) model).getPicUrl()).placeholder(R.mipmap.default_400_300).error(R.mipmap.default_400_300).into((ImageView) view);
                        }
                    });
                    mXBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
                        @Override
                        public void onItemClick(XBanner banner, Object model, View view, int position) {
                            onPageClick((PhotoUrl) model);
                        }
                    });
                }

                mList.addAll(model.getResult());
                // mList has just changed, so the adapter is told to redraw every row.
                mAdapter.notifyDataSetChanged();
                // The footer label is reset after each load, replacing the text set when the
                // footer was tapped.
                TextView tx = (TextView) mAdapter.getFooterLayout().findViewById(R.id.tag);
                tx.setText("加载更多");

                // Example: with pageSize 15, a page of 9 rows removes the footer, and no further
                // page can be asked for. A full page of 15 keeps it. If the next page then comes
                // back with 0 rows, the footer is removed at that point.
                if (model.getResult().size() < pageSize) {
                    mAdapter.removeAllFooterView();
                }

                // The refresh spinner is stopped here and in onFailure.
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure a toast is shown. The list keeps its values; a failed later page is
                // stepped back so the next tap asks for it again.
                ToastUtils.showMessage(msg);
                if (currentPage > 1) {
                    currentPage--;
                    ((TextView) footer.findViewById(R.id.tag)).setText("加载更多");
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * 轮播图按钮监听数据.
     *
     * @param info
     */
    public void onPageClick(PhotoUrl info) {
        // Example: picJumpurl "/a.html" and id 5 open HtmlActivity at getString(R.string.Url) +
        // "/a.html?id=5", with the picture's title.
        Intent intent = new Intent();
        String url = info.getPicJumpurl();

        intent.setClass(mContext, HtmlActivity.class);
        intent.putExtra("title", info.getTitle());
        intent.putExtra("url", getString(R.string.Url) + url + "?id=" + info.getId());
        LogUtils.d(url);
        startActivity(intent);
    }
}
