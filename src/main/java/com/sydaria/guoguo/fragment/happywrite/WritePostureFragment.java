/*
 * Shows a grid of writing-posture lessons inside a pull-to-refresh scroll view and prepares video
 * playback settings. initView must run before setUpView, because setUpView wires the refresh
 * listener, the adapter and the click handler onto the views that initView found. On its first
 * call only, initData starts two independent POST requests: one fills dataList, which the adapter
 * reads, and the other saves player parameters to preferences. Tapping a lesson opens
 * WritePostureActivity1 with the whole list and the tapped index.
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
import com.sydaria.guoguo.adapter.WritePostureAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.model.AliyunParams;
import com.sydaria.guoguo.model.WritePostureModel;
import com.sydaria.guoguo.ui.happywrite.WritePostureActivity1;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyGridView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快乐写字=》写字姿势模块
 */

public class WritePostureFragment extends BaseFragment {
	/**
	 * Captured on attach and used as the Context for the adapter and for the click Intent.
	 */
	private Activity mActivity;
	private PullToRefreshScrollView refreshScrollView;
	private View view;
	private MyGridView mGrideview;
	private WritePostureAdapter writePostureAdapter;
	private int current = 0;
	/**
	 * The adapter holds this same instance, so it is cleared and refilled in place and never
	 * reassigned.
	 */
	private ArrayList<WritePostureModel.WritingBean> dataList = new ArrayList<>();
	/**
	 * Guards initData so the two requests are sent once per fragment instance, however often
	 * initData is called.
	 */
	private boolean isFirstLoading = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated once and reused when the view is recreated, so the grid keeps
		// its loaded data.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_hw_writeposture_class, null);
		}

		// 缓存的rootView需要判断是否已经被加过parent
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	protected void initView() {
		Log.e("WritePostureFragment", "initView:写字姿势");
		refreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.klxz_writeposture_refreshScrollview);
		mGrideview = (MyGridView) view.findViewById(R.id.write_posture_grideview);
	}

	@Override
	protected void setUpView() {
		// Only pull-down from the top is enabled, because this screen has no paging.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull refetches only when nothing has loaded yet, for example after a failed
				// first request. With data present, it just ends the refresh animation.
				if (dataList.size() == 0){
					getAllWritePostureCourse();
				}else {
					refreshScrollView.onRefreshComplete();
				}
			}
		});

		// The adapter shares dataList, so calling notifyDataSetChanged after a refill is enough to
		// update the grid.
		writePostureAdapter = new WritePostureAdapter(mActivity, dataList, R.layout.write_posture_item);
		mGrideview.setAdapter(writePostureAdapter);

		mGrideview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has no header row, so position indexes dataList directly.
				WritePostureModel.WritingBean bean = dataList.get(position);
				Intent intent = new Intent(mActivity, WritePostureActivity1.class);
				// Joins the number and the title with a dot: number 3 and title "Pen grip" give
				// "3.Pen grip".
				intent.putExtra("title", bean.getNumber() + "." + bean.getTitle());
				intent.putExtra("position", position);
				// The whole list travels with the index, so the next screen receives every lesson,
				// not only the tapped one.
				intent.putExtra("dataList", dataList);
				getActivity().startActivity(intent);
			}
		});
	}

	public void initData() {
		if (!isFirstLoading) {
			return;
		}
		// The flag is cleared before the requests go out, so a second call while they are in
		// flight also returns early.
		isFirstLoading = false;
		//获取写字姿势数据
		getAllWritePostureCourse();
		//全局获取到播放阿里云p视频的配置信息，传递过去给全屏播放时的使用
		getAllPlayParams();
	}

	//获取写字姿势数据
	private void getAllWritePostureCourse() {

		startProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("newest", "0");

		String url = getString(R.string.baseUrl) + getString(R.string.url_klxz_WritePosture);

		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Ends the pull animation before parsing, so it stops whether parsing succeeds or
				// fails.
				refreshScrollView.onRefreshComplete();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if (json != null) {
						String code = (String) json.get("code");
						String msg = (String) json.get("msg");
						if (code.equals("200")) {
							String infoJson = json.get("info").toString();
							Gson gson = new Gson();
							WritePostureModel model = gson.fromJson(infoJson, WritePostureModel.class);
							// Clearing and then adding replaces the list instead of appending, so
							// a refetch does not duplicate lessons.
							dataList.clear();
							dataList.addAll(model.getWriting());
							writePostureAdapter.notifyDataSetChanged();
						} else {
							// Any code other than "200" shows the server's msg and leaves the
							// current list untouched.
							ToastUtils.showMessage(msg);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage("数据加载失败");
				}
				// Sits after the try/catch, so the dialog closes on both the parsed path and the
				// JSONException path.
				stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				// Stops both the animation and the dialog so the user can pull again; with
				// dataList still empty, that pull retries the request.
				refreshScrollView.onRefreshComplete();
				stopProgressDialog();
				ToastUtils.showMessage("数据加载失败");
			}
		});
	}


	// 全局获取到播放视频的配置信息
	private void getAllPlayParams() {

		// No progress dialog and no body parameters here; this request runs alongside the lesson
		// request.
		RequestParams params = new RequestParams();
		String url = getString(R.string.baseUrl) + getString(R.string.alyunPlayer);

		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if (json != null) {
						String code = (String) json.get("code");
						String msg = (String) json.get("msg");
						if (code.equals("200")) {
							String infoJson = json.get("info").toString();
							Gson gson = new Gson();
							AliyunParams aliyunParams = gson.fromJson(infoJson, AliyunParams.class);
							// The parsed parameters are persisted under Constant.ALIYUN_PLAYER,
							// and nothing is kept in a field of this fragment.
							PreferencesUtils.saveObject(getActivity(), Constant.ALIYUN_PLAYER, aliyunParams);
						} else {
							ToastUtils.showMessage(msg);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage("数据加载失败");
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				// A failure only shows a toast: nothing is retried and previously saved parameters
				// are left as they were.
				ToastUtils.showMessage("数据加载失败");
			}
		});
	}


}
