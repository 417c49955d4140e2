/*
 * Shows a paged list of school news with a picture banner above it, both filled from a POST
 * request. onCreateView binds the views, builds the adapter with its footer, then loads page 1 and
 * wires pull-to-refresh. currentPage is shared state: a refresh resets it to 1, a footer tap
 * raises it, and a failed later page lowers it again. A reply for page 1 replaces the list and
 * rebuilds the banner, while replies for later pages are appended to the list.
 */
package com.sydaria.guoguo_new.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.adapter.SchoolListAdapter;
import com.sydaria.guoguo_new.model.CampusDataModel;
import com.sydaria.guoguo_new.model.PhotoUrl;
import com.sydaria.guoguo_new.model.SchoolNewsInfo;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

public class CampusListFragment extends Fragment {
    /**
     * Kept from onAttach because the load callbacks and click handlers use it to build intents,
     * the layout manager and image requests.
     */
    private Context mContext;

    public static CampusListFragment newInstance() {
        return new CampusListFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @BindView(R.id.campus_swipe)
    SwipeRefreshLayout campusSwipe;
    @BindView(R.id.xbanner)
    XBanner mXBanner;

    @BindView(R.id.school_list)
    RecyclerView schoolListView;

    private SchoolListAdapter mAdapter;

    private List<SchoolNewsInfo> mList;

    private View footer;

    /**
     * Sent with every request and also the threshold for spotting the last page; currentPage
     * starts at 1 and is the page the next request asks for.
     */
    private int pageSize = 15;
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campus_list, container, false);
        ButterKnife.bind(this, view);
        // The adapter and list must exist before initData runs, since the reply to its first
        // request writes into both.
        initAdapter();
        initData();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Adapter
     */
    private void initAdapter() {
        mList = new ArrayList<>();
        // The adapter is handed mList itself, so the reply handler changes that list and then only
        // notifies the adapter.
        mAdapter = new SchoolListAdapter(R.layout.campus_list_item_01, mList);
        schoolListView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter.setState(1);
        schoolListView.setAdapter(mAdapter);
        // Inflated with no parent so it can be attached as the adapter's footer; the same instance
        // is re-added after each page-1 reply.
        footer = LayoutInflater.from(mContext).inflate(R.layout.footer_layout,null);
        mAdapter.setFooterView(footer);

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page number is raised before the request so initSchool asks for the next
                // page, and onFailure lowers it again if that load fails. For example, at page 2 a
                // tap asks for page 3, and a failed reply sets it back to 2.
                currentPage++;
                TextView tag = (TextView) v.findViewById(R.id.tag);
                tag.setText("加载中...");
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
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The id becomes a string by concatenation, so an id of 42 is sent as "42"; the
                // reqCode extra matches the one used for the list request.
                String cId = "" + ((SchoolNewsInfo) adapter.getData().get(position)).getId();
                intent.setClass(mContext, CampusListDetailActivity.class);
                intent.putExtra("cId", cId);
                intent.putExtra("title", "名师名校");
                intent.putExtra("reqCode", "SchoolAndTeacher");
                startActivity(intent);
            }
        });


    }

    /**
     *  获取请求 初始化数据
     */
    private void initData() {
        // The first load runs before the refresh listener is set; each pull then resets to page 1,
        // so the reply clears the list before refilling it.
        initSchool();
        campusSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                initSchool();
            }
        });
    }

    /**
     *  请求参数
     */
    private void initSchool() {
        RequestParams params = new RequestParams();
        // Every field goes in the POST body as a string; with the defaults the first request sends
        // pageSize 15 and pageNum 1.
        params.addBodyParameter("pageSize", "" + pageSize);
        params.addBodyParameter("pageNum", "" + currentPage);
        params.addBodyParameter("siteId", "1");
        params.addBodyParameter("reqCode", "SchoolAndTeacher");
        // The base URL and the endpoint path both come from string resources and are joined with
        // no separator.
        String url = getString(R.string.baseUrl) + getString(R.string.url_teachernews_mnewsList);
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String data = responseInfo.result;
                // The reply is expected to hold a picture list for the banner and a result list
                // for the rows.
                CampusDataModel campusDataModel = new Gson().fromJson(data, CampusDataModel.class);
                // Only a first-page reply clears old items, puts the load-more footer back and
                // rebuilds the banner and its click handler. Later pages leave the banner untouched.
                if (currentPage == 1) {
                    mAdapter.setFooterView(footer);
                    if (mList !=null && mList.size()>0){
                        mList.clear();
                    }
                    mXBanner.setBannerData(campusDataModel.getPiclist());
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
                }
                // Runs for every page: on page 1 it refills the list just cleared, and on later
                // pages it grows the list.
                mList.addAll(campusDataModel.getResult());

                mAdapter.notifyDataSetChanged();
                // Resets the footer to the load-more label after every success, undoing the
                // loading label set on tap.
                View view = mAdapter.getFooterLayout();
                TextView tag = (TextView) view.findViewById(R.id.tag);
                tag.setText("加载更多");
                // A short page marks the end. With pageSize 15 and 9 results, the footer is
                // removed, so the user cannot ask for another page until page 1 is reloaded.
                if (campusDataModel.getResult().size() < pageSize) {
                    mAdapter.removeAllFooterView();
                }
                // Stops the pull-to-refresh spinner whether this load came from a pull or from the
                // footer.
                campusSwipe.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showMessage(s);
                // Only later pages roll back; a failed page-1 load leaves currentPage at 1 and
                // keeps the list as it was.
                if (currentPage > 1) {
                    currentPage--;
                    TextView tag = (TextView) footer.findViewById(R.id.tag);
                    tag.setText("加载更多");
                }
                campusSwipe.setRefreshing(false);
            }
        });
    }

    /**
     * Opens the tapped banner entry in the web page screen. The address is the Url string
     * resource, then the entry's jump path, then its id as a query, so a jump path "a/b" with id 7
     * gives the resource text followed by "a/b?id=7".
     */
    public void onPageClick(PhotoUrl pageInfo) {
        Intent intent = new Intent();
        String url = pageInfo.getPicJumpurl();
        intent.setClass(mContext, HtmlActivity.class);
        intent.putExtra("title", pageInfo.getTitle());
        intent.putExtra("url", getString(R.string.Url) + url + "?id=" + pageInfo.getId());
        LogUtils.d(url);
        startActivity(intent);
    }
}
