/*
 * Lets the user pick a school and hands the chosen SchoolModel back by posting it on the default
 * EventBus, then closing. A paged, searchable school list comes from the server and is shown in a
 * pull-to-refresh list. An optional second list, passed in the intent, is shown above it. mList,
 * currentPage and searchName are shared by the refresh handlers, the search button and
 * getSchoolList(). Each caller resets or advances currentPage before calling getSchoolList(),
 * which reads it both for the request and for the scroll position after the data arrives. The
 * rimSchool flag switches the endpoint and the header text.
 */
package com.sydaria.guoguo.ui.campus;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.SchoolListAdapter;
import com.sydaria.guoguo.model.SchoolModel;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.CustomProgressDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SchoolListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout backLayout;
	private EditText schoolNameEdt;
	private ImageButton clearBtn;
	private Button searchBtn;
	private LinearLayout myLayout;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Accumulates every page loaded so far and is the same list object the adapter shows, so it is
	 * cleared or appended in place rather than replaced.
	 */
	private ArrayList<SchoolModel> mList = new ArrayList<SchoolModel>();
	private SchoolListAdapter schoolListAdapter;
	private ListView actualListView;
	private ListView myListView;
    /**
     * Schools passed by the caller for the secondary list; it is null when the intent carries no
     * such extra, which getSchoolList() checks before using it.
     */
    private ArrayList<SchoolModel> schoolModels = new ArrayList<SchoolModel>();

	protected CustomProgressDialog progressDialog = null;
	/**
	 * Sent as the search filter with every request; it starts empty and is updated only by the
	 * search button.
	 */
	private String searchName = "";
	/**
	 * 1-based page number sent as pageNum; it is reset to 1 by pull-down and search, and
	 * incremented by pull-up.
	 */
	private int currentPage = 1;
	private int pageSize = 15;

    private String userId;
    private boolean rimSchool;
    private String regionId;
    private TextView tv_mySchool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_list);
        userId = this.getIntent().getStringExtra("userId");
        rimSchool = this.getIntent().getBooleanExtra("rimSchool",false);
        // When no regionId preference is stored, a fixed default region is sent instead.
        regionId = PreferencesUtils.getString(SchoolListActivity.this, "regionId");
        if (regionId == null) {
            regionId = "370100";
        }
        schoolModels = (ArrayList<SchoolModel>) this.getIntent().getSerializableExtra("schoolModels");
		initView();
		setUpView();
		getSchoolList();

	}

	private void initView() {
		backLayout = (LinearLayout) this
				.findViewById(R.id.school_list_back_layout);
		schoolNameEdt = (EditText) this
				.findViewById(R.id.school_list_schoolname_edt);
		clearBtn = (ImageButton) this
				.findViewById(R.id.school_list_search_clear_btn);
		searchBtn = (Button) this.findViewById(R.id.school_list_seacher_btn);
		myLayout = (LinearLayout) this
				.findViewById(R.id.school_list_my_layout);
        myListView = (ListView) this.findViewById(R.id.school_list_view);
        tv_mySchool = (TextView) this.findViewById(R.id.tv_mySchool);
		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.school_list_pull_refresh_list);


        // Without a userId extra, the secondary list area is hidden.
        if(userId == null){
            myLayout.setVisibility(View.GONE);
        }

	}

	private void setUpView() {
		backLayout.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		schoolNameEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position indexes schoolModels directly, because this plain ListView has no
                // refresh header. The item click is reachable only after getSchoolList() has set
                // an adapter, which happens only when schoolModels is non-empty.
                SchoolModel schoolModel = schoolModels.get(position);
                EventBus.getDefault().post(schoolModel);
                SchoolListActivity.this.finish();
            }
        });

        if(userId == null){
            myLayout.setVisibility(View.GONE);
        }

		// BOTH enables pull-down (reload) and pull-up (next page); the response handler later
		// narrows this to PULL_FROM_START once a short page shows there is no more data.
		mPullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);

		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		schoolListAdapter = new SchoolListAdapter(getApplicationContext(), mList);
		actualListView.setAdapter(schoolListAdapter);


		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Prepare the loadLayout label
                String loadLayout = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        loadLayout);
				// Pull-down starts over: clear the shared list, go back to page 1 and rebind a
				// fresh adapter over the same mList before requesting.
				mList.clear();
				currentPage = 1;
				schoolListAdapter = new SchoolListAdapter(
						getApplicationContext(), mList);
				actualListView.setAdapter(schoolListAdapter);
				getSchoolList();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
                // Prepare the loadLayout label
                String loadLayout = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        loadLayout);
				// The page number is advanced before the request, so getSchoolList() asks for the
				// next page and the result is appended to mList.
				currentPage++;
				getSchoolList();
			}
		});

	}

	public void getSchoolList() {
		// Shows the progress dialog; every branch of onSuccess and onFailure stops it.
		startProgressDialog("正在加载");

		RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String str = responseInfo.result;
				Map<String, Object> resultMap = JSONUtil.getMapForJson(str);
				// String.valueOf turns a missing key into the text "null", so the comparison with
				// "0000" fails instead of throwing.
				String respCode = String.valueOf(resultMap.get("code"));
				String mesg = String.valueOf(resultMap.get("msg"));
				ArrayList<SchoolModel> schList = new ArrayList<SchoolModel>();
				if (respCode.equals("0000")) {
                    List<Map<String, Object>> list = JSONUtil
                            .getlistForJson(String.valueOf(resultMap.get("result")));
                    if (list != null && list.size() > 0) {
                        SchoolModel schoolModel;
                        for (int i = 0; i < list.size(); i++) {
                            schoolModel = new SchoolModel();
                            Map<String, Object> resultmap = list.get(i);
                            schoolModel.setId(String.valueOf(resultmap.get("id")));
                            schoolModel
                                    .setName(String.valueOf(resultmap.get("name")));

                            schList.add(schoolModel);

                        }
                        // The new page is appended after the earlier ones; the selection then
                        // jumps to its first row. For example, with pageSize 15 and currentPage 2,
                        // it selects index 15.
                        mList.addAll(schList);
                        actualListView
                                .setSelection((currentPage - 1) * pageSize);
                        schoolListAdapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                        // A full page is taken to mean more may follow. After two pages of 15,
                        // size 30 % 15 == 0 keeps BOTH. If the second page has only 7, size 22 %
                        // 15 == 7 switches to PULL_FROM_START, which turns off load-more.
                        if (mList.size() % pageSize == 0 && schList.size() != 0) {
                            mPullToRefreshListView
                                    .setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            mPullToRefreshListView
                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }else {
                        mPullToRefreshListView.onRefreshComplete();
                        mPullToRefreshListView
                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

				} else {
					ToastUtils.showMessage(mesg);
                    mPullToRefreshListView.onRefreshComplete();
                    mPullToRefreshListView
                            .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				stopProgressDialog();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Exception code 0 selects the network-unavailable message; any other code gets
				// the no-data message. Either way, pull-up is disabled afterwards.
				if (error.getExceptionCode() == 0) {
					ToastUtils.showMessage(R.string.network_unavailable);
				} else {
					ToastUtils.showMessage(R.string.network_nodata);
				}
				stopProgressDialog();
                mPullToRefreshListView.onRefreshComplete();
                mPullToRefreshListView
                        .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		};

        // The secondary list is rebound on every call, but only when the caller supplied a
        // non-empty list.
        if(schoolModels != null && schoolModels.size() > 0){
            myListView.setAdapter(new SchoolListAdapter(
                    getApplicationContext(), schoolModels));
        }

		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", pageSize + "");
		params.addBodyParameter("pageNum", currentPage + "");
		params.addBodyParameter("searchName", searchName);
		params.addBodyParameter("regionId", regionId);

        String url = Constant.API_URL + "/guoguo/rest/mobileuser/schlistbyname";

        // rimSchool switches to the region school endpoint and relabels the secondary section
        // header, with the same parameters.
        if(rimSchool){
            url = Constant.API_URL + "/guoguo/rest/mobilecms/org/regionSchool";
            tv_mySchool.setText("我的培训机构");
        }

		HttpUtils httpUtils = GGApplication.getHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				requestCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.school_list_back_layout:
			this.finish();
			break;
		case R.id.school_list_search_clear_btn:
			schoolNameEdt.getText().clear();
			break;
		case R.id.school_list_seacher_btn:
			// A new search replaces the filter and starts again from page 1. Clearing and
			// notifying first removes the old results from the screen while the request runs.
			searchName = schoolNameEdt.getText().toString().trim();
			if(mList != null && mList.size()>0)mList.clear();
			schoolListAdapter.notifyDataSetChanged();
			currentPage = 1;
			getSchoolList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// position 0 is the pull-to-refresh header
			SchoolModel schoolModel = mList.get(position - 1);
            // The selected model reaches whichever component is registered on the default EventBus
            // for SchoolModel, and this screen then closes.
            EventBus.getDefault().post(schoolModel);
			finish();
	}
}
