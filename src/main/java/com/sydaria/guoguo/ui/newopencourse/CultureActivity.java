/*
 * Shows a paged grid of course videos for the category picked by the "type" intent extra, with a
 * row of subject tabs above it, and lets a logged-in user upload videos. initView picks the tab
 * and list endpoints from the type and wires the listeners. initData then either loads the tabs
 * through doRefresh, which loads the first tab's videos, or, for "person", loads videos directly.
 * Tab taps and pull gestures reset or advance pageNum and call doGetDetail, which appends to
 * contentList. Uploading runs from the picker result in onActivityResult to a form dialog and then
 * to upLoadVideo.
 */
package com.sydaria.guoguo.ui.newopencourse;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CourseNewGridAdapter;
import com.sydaria.guoguo.adapter.CultureTitleAdapter;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.ui.campus.FamousSchoolListActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyGridView;
import com.sydaria.guoguo_new.model.CourseInfo;
import com.sydaria.guoguo_new.model.VideoEntity;
import com.sydaria.guoguo_new.ui.ImageGridActivity;
import com.sydaria.guoguo_new.ui.PlayActivity;
import com.sydaria.guoguo_new.utils.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 国学文化
 */

public class CultureActivity extends GuoBaseFragmentActivity {
	private ImageView btnVideoUpLoad,btnSchoolChange;
	private MyGridView horizontalListView;
	CultureTitleAdapter cultureTitleAdapter;
	CourseNewGridAdapter classStyleGridAdapter;
	private PullToRefreshGridView pullToRefreshGridView;
	/**
	 * titleList feeds the tab row and also supplies the module choices in the upload dialog.
	 * contentList accumulates video items across pages until a reset clears it.
	 */
	private List<Map<String, Object>> titleList, contentList;
	private String type = "";
	private String titleUrl;
	private String contentUrl = "";
	/**
	 * pageNum is the page that doGetDetail requests. totalpage is taken from each successful list
	 * response and caps pull-up paging.
	 */
	private  int pageNum = 1, pageSize = 15, totalpage;
	/**
	 * cultureCode holds the selected tab's code. schoolcode holds the school code for "school" and
	 * the person code for "person", and both are sent as request parameters.
	 */
	private String cultureCode = "", schoolcode = "";
	private ProgressBar progressBar;
	private static final int REQUEST_CODE_SELECT_SEND_VIDEO = 1;
	private TextView textView;
	/**
	 * Module code sent with an upload, set when the dialog opens and changed by the radio buttons.
	 */
	private String uploadCode="";


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_culture);
		initView();
		initData();
	}

	/**
	 * Closes this screen.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void initView() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		//上传视频
		btnVideoUpLoad = (ImageView) findViewById(R.id.btn_video_upLoad);
		btnVideoUpLoad.setImageResource(R.mipmap.klxz_btn_video_upload);
		btnVideoUpLoad.setVisibility(View.GONE);
		btnVideoUpLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Upload is offered only when the "IsLoginHome" preference is true; otherwise a
				// toast asks the user to log in first.
				if (PreferencesUtils.getBoolean(CultureActivity.this,
						"IsLoginHome")) {
					Intent upLoadIntent = new Intent(CultureActivity.this,
							ImageGridActivity.class);
					// The picker's answer comes back in onActivityResult under
					// REQUEST_CODE_SELECT_SEND_VIDEO.
					startActivityForResult(upLoadIntent,
							REQUEST_CODE_SELECT_SEND_VIDEO);
				} else {
					ToastUtils.showMessage("请先登录,再上传视频");
				}
			}
		});
		textView = (TextView) findViewById(R.id.culture_title_text);
		btnSchoolChange = (ImageView) findViewById(R.id.btn_school_change);
		btnSchoolChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing here means a school chosen in the list opens a fresh instance of this
				// screen rather than returning to this one.
				openActivity(FamousSchoolListActivity.class);
				finish();
			}
		});
		titleList = new ArrayList<Map<String, Object>>();
		contentList = new ArrayList<Map<String, Object>>();
		cultureTitleAdapter = new CultureTitleAdapter(this, titleList);
		classStyleGridAdapter = new CourseNewGridAdapter(this, contentList);

		//接收数据，加载连接和标题
		type = getIntent().getStringExtra("type");
		// The type decides both endpoints and the heading. The "person" branch sets no titleUrl,
		// because that mode has no tabs.
		if ("write".equals(type)) {//写字交流
			titleUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_write_content);
			contentUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_writeCourseList_content);
			textView.setText("写字交流");
		} else if ("culture".equals(type)) {//国学文化
			titleUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_course_culture_title);
			contentUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_course_culture_content);
			textView.setText("国学文化");
		} else if ("study".equals(type)) {//学习课件
			titleUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_course_study_title);
			contentUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_course_study_content);
			textView.setText("学习课件");
		} else if ("school".equals(type)) {//名校堂
			String schoolname = getIntent().getStringExtra("schoolname");
			// The school code is later sent as "code" on the tab and list requests, and the chosen
			// tab's code is sent as "orgCode".
			schoolcode = getIntent().getStringExtra("schoolcode");
			titleUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_famous_category);
			contentUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_famous_list);
			textView.setText(schoolname);
			btnSchoolChange.setVisibility(View.VISIBLE);
		} else if ("person".equals(type)) {//名人堂
			String Personname = getIntent().getStringExtra("name");
			schoolcode = getIntent().getStringExtra("code");//存储person名字的code
			contentUrl = getString(R.string.baseUrl)
					+ getString(R.string.url_poempoetryList_content);
			textView.setText(Personname);
		}
		horizontalListView = (MyGridView) findViewById(R.id.culture_title);
		horizontalListView.setAdapter(cultureTitleAdapter);
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Recolours every tab so that only the tapped one is orange. For example, with
				// three tabs and a tap on index 1, child 1 gets rgb(255,110,12) and children 0 and
				// 2 get grey rgb(102,102,102).
				int visibleItemCount = parent.getCount();

				for (int i = 0; i < visibleItemCount; i++) {
					View count_view = parent.getChildAt(i);
					if (i == position) {
						((TextView) (count_view.findViewById(R.id.title)))
								.setTextColor(Color.rgb(255, 110, 12));
					} else {
						((TextView) (count_view.findViewById(R.id.title)))
								.setTextColor(Color.rgb(102, 102, 102));
					}
				}
				Map<String, Object> titleMap = (Map<String, Object>) parent.getAdapter().getItem(position);
				// The tapped tab's code becomes the list filter. Resetting to page 1 and clearing
				// the list before fetching makes the new tab's results replace the old ones
				// instead of being appended to them.
				cultureCode = titleMap.get("code").toString();
				pageNum = 1;
				contentList.clear();
				classStyleGridAdapter.notifyDataSetChanged();
				doGetDetail();
			}
		});
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mGridView);
		pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-down restarts from page 1 and clears the list, because doGetDetail
						// only appends. onRefreshComplete runs right after the request is issued,
						// so the pull header closes before the response arrives.
						pageNum = 1;
						contentList.clear();
						classStyleGridAdapter.notifyDataSetChanged();
						doGetDetail();
						pullToRefreshGridView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-up asks for the next page only while pages remain. For example,
						// with totalpage 3 and pageNum 3, it shows "no more data" instead of
						// making a request.
						if (pageNum < totalpage) {
							pageNum++;
							doGetDetail();
						} else {
							ToastUtils.showMessage("没有更多数据了");
						}
						pullToRefreshGridView.onRefreshComplete();
					}
				});
		pullToRefreshGridView.setAdapter(classStyleGridAdapter);
		pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Builds the CourseInfo handed to PlayActivity from the tapped item's map. Every
				// listed key must be present in each list item, since toString on a missing value
				// throws a NullPointerException.
				Map<String, Object> itemMap = (Map<String, Object>) parent.getAdapter().getItem(position);
				CourseInfo curInfo = new CourseInfo();
				curInfo.setVid(itemMap.get("vid").toString());
				curInfo.setId(itemMap.get("id").toString());
				curInfo.setClickCnt(itemMap.get("clickCnt").toString());
				curInfo.setDeployTime(itemMap.get("deployTime").toString());
				curInfo.setImageUrl(itemMap.get("imageUrl").toString());
				curInfo.setName(itemMap.get("name").toString());
				curInfo.setUu(itemMap.get("uu").toString());
				curInfo.setVu(itemMap.get("vu").toString());
				Intent intent2 = new Intent(CultureActivity.this,
						PlayActivity.class);
				intent2.putExtra("info", curInfo);
				startActivity(intent2);
			}
		});
	}

	@Override
	protected void initData() {
		// "person" has no tab list, so its videos are requested straight away with schoolcode. The
		// other types fetch tabs first, and doRefresh loads the first tab's videos.
		if ("person".equals(type)) {
			doGetDetail();
		} else {
			doRefresh();
		}

	}

	private void doRefresh() {
		AbRequestParams params = new AbRequestParams();
		if ("school".equals(type)) {
			params.put("code", schoolcode);
		}
		if ("person".equals(type)) {
			params.put("code", schoolcode);
		}
		//获取标题数据
		mAbHttpUtil.post(titleUrl, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					// "0000" is the success code for these list endpoints. Any other code leaves
					// the tabs unchanged, and the dialog is still stopped below.
					if ("0000".equals(jsonObject.getString("code"))) {
						String result = jsonObject.getString("result");
						titleList.clear();
						List<Map<String, Object>> titleMidList = JSONUtil.getlistForJson(result); //获取的标题列表
						titleList.addAll(titleMidList);
						// Setting the column count to the number of tabs lays all tabs out in a
						// single row.
						horizontalListView.setNumColumns(titleList.size()); //设置水平题目及得到的课题数
						cultureTitleAdapter.notifyDataSetChanged();  //刷新适配器
						// The first tab becomes the default filter and its videos load at once.
						// With no tabs, no video request is made.
						if (titleMidList.size() > 0) {
							cultureCode = titleMidList.get(0).get("code").toString(); //第一个标题的code
							doGetDetail(); //获取下面具体课件
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				stopProgressDialog();
			}

			@Override
			public void onStart() {
				startProgressDialog("正在加载");
			}

			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {
				stopProgressDialog();
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Requests page pageNum of the video list and appends the results to contentList. Callers
	 * clear the list first whenever they want page 1 to replace what is shown.
	 */
	private void doGetDetail() {
		AbRequestParams params = new AbRequestParams();
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		String paramName = "code";
		// The tab types filter only by the tab code. "school" and "person" send their own code as
		// "code" and the tab code as "orgCode", and for "person" that tab code stays as the
		// initial empty string because no tab is ever selected.
		if ("culture".equals(type) || "study".equals(type)
				|| "write".equals(type)) {
			params.put(paramName, cultureCode);
		} else if ("person".equals(type)) {
			params.put(paramName, schoolcode);
			params.put("orgCode", cultureCode);
		} else if ("school".equals(type)) {
			params.put(paramName, schoolcode);
			params.put("orgCode", cultureCode);
		}
		params.put("newest", "0");
		mAbHttpUtil.post(contentUrl, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					if ("0000".equals(jsonObject.getString("code"))) {
						// totalpage is refreshed on every successful page, so paging follows the
						// server's latest count.
						totalpage = Integer.parseInt(jsonObject.getString("totalpage"));
						String result = jsonObject.getString("result");
						contentList.addAll(JSONUtil.getlistForJson(result));
						classStyleGridAdapter.notifyDataSetChanged();
					} else if (pageNum > 1) {
						pageNum--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				stopProgressDialog();
			}

			@Override
			public void onStart() {
				startProgressDialog("正在加载");
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {
				// On a transport failure the same rollback applies as for a non-success reply.
				if (pageNum > 1) {
					pageNum--;
				}
				ToastUtils.showMessage(error.getMessage());
				stopProgressDialog();
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
								 final Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only the video picker's successful result is handled here, and only when it carries
			// an intent.
			if ((requestCode == REQUEST_CODE_SELECT_SEND_VIDEO) && data != null) {
				@SuppressWarnings("unchecked")
				final ArrayList<VideoEntity> mSendList = (ArrayList<VideoEntity>) data
						.getExtras().get("mSendList");
				
				LayoutInflater inflater = getLayoutInflater();
				LinearLayout upLoadViewLayout = (LinearLayout) inflater.inflate(
						R.layout.popupwindow_uploadvideo, null);
				//初始化AlertBuilder对话框并添加
				final AlertDialog dialog = new AlertDialog.Builder(this).setView(upLoadViewLayout).show();

				//初始化模块布局UploadModuleRadioButton
				final RelativeLayout upLoadModuleLayout = (RelativeLayout) upLoadViewLayout.findViewById(R.id.upLoadModuleLayout);
				RadioGroup upLoadModuleRadioGroup = (RadioGroup) upLoadViewLayout.findViewById(R.id.upLoadModuleRg);
				final RadioButton rb1 = (RadioButton) upLoadViewLayout.findViewById(R.id.rb1);
				final RadioButton rb2 = (RadioButton) upLoadViewLayout.findViewById(R.id.rb2);
				final RadioButton rb3 = (RadioButton) upLoadViewLayout.findViewById(R.id.rb3);
				final RadioButton rb4 = (RadioButton) upLoadViewLayout.findViewById(R.id.rb4);
				// "person" has no tabs, so uploads go under the person code. Otherwise the first
				// tab's code is the default, and up to four radio buttons are labelled with the
				// first four tab names.
				if ("person".equals(type)){
					uploadCode=schoolcode;
				}else{
					uploadCode=titleList.get(0).get("code").toString();
					int length = titleList.size();
					if(length!=0){
						upLoadModuleLayout.setVisibility(View.VISIBLE);
						if(length>0){
							rb1.setText(titleList.get(0).get("name").toString());
							rb1.setVisibility(View.VISIBLE);
						}
						if(length>1){
							rb2.setText(titleList.get(1).get("name").toString());
							rb2.setVisibility(View.VISIBLE);
						}
						if(length>2){
							rb3.setText(titleList.get(2).get("name").toString());
							rb3.setVisibility(View.VISIBLE);
						}
						if(length>3){
							rb4.setText(titleList.get(3).get("name").toString());
							rb4.setVisibility(View.VISIBLE);
						}
						upLoadModuleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								// Each radio id maps to the tab at the same index, so the uploaded
								// code follows the label the user picked.
								switch (checkedId) {
									case R.id.rb1:
										uploadCode=titleList.get(0).get("code").toString();
										break;
									case R.id.rb2:
										uploadCode = titleList.get(1).get("code").toString();
										break;
									case R.id.rb3:
										uploadCode = titleList.get(2).get("code").toString();
										break;
									case R.id.rb4:
										uploadCode = titleList.get(3).get("code").toString();
										break;
								}
							}
						});
					}

				}

				final EditText videoName = (EditText) upLoadViewLayout.findViewById(R.id.videoName);
				final EditText videoPerson = (EditText) upLoadViewLayout.findViewById(R.id.videoPerson);
				final EditText videoDesc = (EditText) upLoadViewLayout.findViewById(R.id.videoDesc);
				Button upLoadVideoBtn = (Button) upLoadViewLayout.findViewById(R.id.bt_upLoadVideo);
				Button cancelUpLoadBtn = (Button) upLoadViewLayout.findViewById(R.id.bt_cancelUpLoadVideo);
				// With the dialog not cancelable, only the upload and cancel buttons can close it.
				dialog.setCancelable(false);
				upLoadVideoBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tvideoname = videoName.getText().toString();
						// An empty name keeps the dialog open with a toast. The person and
						// description fields may be empty.
						if (TextUtils.isEmpty(tvideoname)) {
							ToastUtils.showMessage("视频名称不能为空");
						} else {
							String tvideoPerson = videoPerson.getText()
									.toString();
							String tvideoDesc = videoDesc.getText().toString();
							// uploadCode is read when the button is clicked, so it reflects the
							// latest radio choice.
							upLoadVideo(mSendList, tvideoname, tvideoPerson,
									tvideoDesc, uploadCode);
							dialog.dismiss();
						}
					}
				});
				cancelUpLoadBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
	}

	// 上传录播视频
	private void upLoadVideo(ArrayList<VideoEntity> mSendList, String title,
							 String personageDesc, String courseDesc, String classCode) {
		// Builds a multipart request. imgSize carries the video count, and each video i is sent as
		// "video" + (i+1) together with a PNG thumbnail "photo" + (i+1). For example, two videos
		// produce video1, photo1, video2, photo2 and imgSize "2".
		RequestParams params = new RequestParams();
		params.addBodyParameter("title", title);

		params.addBodyParameter("userId", user.getUserId());
		params.addBodyParameter("courseintro", personageDesc);
		params.addBodyParameter("teacher", courseDesc);
		params.addBodyParameter("imgSize", String.valueOf(mSendList.size()));
		params.addBodyParameter("code", classCode);
		try {
			for (int i = 0; i < mSendList.size(); i++) {
				VideoEntity fileInfo = mSendList.get(i);
				File file = new File(PathUtil.getInstance().getImagePath(),
						"thvideo" + System.currentTimeMillis());
				FileOutputStream fos = new FileOutputStream(file);
				Bitmap bitmap = createVideoThumbnail(fileInfo.filePath);
				// PNG is lossless, so Android ignores the quality value of 100 here.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				params.addBodyParameter("video" + (i + 1), new java.io.File(
						fileInfo.filePath));
				params.addBodyParameter("photo" + (i + 1), file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, getString(R.string.baseUrl)
						+ getString(R.string.url_upLoadVideoUrl), params,
				new RequestCallBack<String>() {
					// The flag stops progress updates after the first time current reaches total,
					// so later callbacks do not move the bar.
					boolean upload = true;

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
						if (upload) {
							// Percentage of bytes sent. For example, 500000 of 2000000 bytes gives
							// 25.
							int progress = (int) ((current * 100) / total);
							progressBar.setProgress(progress);
							if (current == total) {
								upload = !upload;
							}
						}
					}

					@Override
					public void onStart() {
						progressBar.setVisibility(View.VISIBLE);
						startProgressDialog("正在上传");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// This endpoint signals success with "200", unlike the "0000" used by
							// the list endpoints. Any other code closes the progress views without
							// a message.
							if ("200".equals(jsonObject.getString("code"))) {
								ToastUtils.showMessage("上传成功,等待审核");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						stopProgressDialog();
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the progress views are hidden and no message is shown.
						stopProgressDialog();
						progressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 获取视频文件截图
	 *
	 * @param path
	 *            视频文件的路径
	 * @return Bitmap 返回获取的Bitmap
	 */
	public Bitmap createVideoThumbnail(String path) {
		// Grabs one frame from the video at path and scales it to a thumbnail. It returns null
		// when the source cannot be read or yields no frame.
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);// 可以使用本地或者网络地址的资源
			// A negative time lets MediaMetadataRetriever return whatever frame it considers
			// representative.
			bitmap = retriever.getFrameAtTime(-1);// 参数为这段视频的什么时间 单位微秒
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			try {
				// The retriever is released in every case, including after a failed setDataSource.
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}
		if (bitmap == null)
			return null;
		// Centre-crops and scales the frame to 960x960. OPTIONS_RECYCLE_INPUT recycles the
		// full-size frame, so only the returned bitmap remains usable.
		Bitmap bitmap2 = ThumbnailUtils.extractThumbnail(bitmap, 960, 960,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap2;
	}

}
