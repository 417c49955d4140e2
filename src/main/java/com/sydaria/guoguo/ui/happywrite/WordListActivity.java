/*
 * Shows a word list grouped by the letters A to Z, loaded by POST with the version, grade and
 * level taken from the launching intent. onCreate builds the views, then wires the adapter, the
 * side bar and the retry bar, and only then requests the list. The adapter is given the same lists
 * object that getZiList clears and refills with one group per letter. Tapping a word calls
 * getZiInfo, which fetches that word's details and opens SynchronizedClassActivity with a
 * one-entry CourseAllZi. Each request opens a progress dialog that its callbacks close.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.WordListAdapter;
import com.sydaria.guoguo.model.CourseAllZi;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.SideBar;
import com.sydaria.guoguo_new.widget.EaseTitleBarUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生字表
 */
public class WordListActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ListView mlistView;
	private TextView dialog;
	private SideBar sideBar;
	/**
	 * One inner list of row maps per letter, in the order of arr, so index 0 holds the A group;
	 * getZiList refills this object in place rather than replacing it.
	 */
	private List<List<Map<String, Object>>> lists = new ArrayList<>();
	private WordListAdapter wordListAdapter;
	/**
	 * Keys read from the response's wordlist object, one group per key; the same array is also
	 * handed to the adapter.
	 */
	private String[] arr = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	/**
	 * Side-bar letters mapped to list positions by their index, e.g. touching C gives 2, the third
	 * group in lists.
	 */
	String ABC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private EaseTitleBarUpdate titleBarUpdate;
	private LinearLayout refresh;
	private String version;
	private String grade;
	private String level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_list);
		// initListener needs the views found here, and initdata runs last so the adapter exists
		// before any response can arrive.
		initView();
		initListener();
		initdata();
	}

	private void initView() {
		mlistView = (ListView) findViewById(R.id.word_list);
		sideBar = (SideBar) findViewById(R.id.word_sidrbar);
		dialog = (TextView) findViewById(R.id.word_dialog);
		refresh = (LinearLayout) findViewById(R.id.refresh);
		titleBarUpdate = (EaseTitleBarUpdate) findViewById(R.id.word_list_title_bar);
		titleBarUpdate.setTitleText("生字表");
		titleBarUpdate.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initListener() {
		wordListAdapter = new WordListAdapter(this, lists, R.layout.word_list_item, arr);
		mlistView.setAdapter(wordListAdapter);
		wordListAdapter.setJumpListener(new WordListAdapter.JumpListener() {
			@Override
			public void execute(String str) {
				getZiInfo(str);
			}
		});
		// The side bar shows the touched letter in the dialog text view.
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = ABC.indexOf(s);
				// A letter missing from ABC gives -1 and leaves the list where it is.
				if (position != -1) {
					mlistView.setSelection(position);
				}
			}
		});
		// Clicks on the retry bar are handled by onClick, which reloads the list.
		refresh.setOnClickListener(this);
	}

	private void initdata() {
		version = getIntent().getStringExtra("version");
		grade = getIntent().getStringExtra("grade");
		level = getIntent().getStringExtra("level");
		getZiList();
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.include_widget_title_bar_left_layout) {
			onBackPressed();

		} else if (i == R.id.refresh) {
			getZiList();
		}
	}

	private void getZiList() {
		// Every path through the callbacks below closes this dialog.
		startProgressDialog("正在加载");
		RequestParams params = new RequestParams();
		params.addBodyParameter("version", version);
		params.addBodyParameter("grade", grade);
		params.addBodyParameter("level", level);
		String url = getString(R.string.baseUrl) + getString(R.string.url_klxz_wordList);
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Hidden as soon as any response arrives, including one whose code is not 200.
				refresh.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if(jsonObject!=null){
						String code = (String) jsonObject.get("code");
						String msg = (String) jsonObject.get("msg");
						// Success is the string code 200; any other code only shows the server's
						// msg.
						if(code.equals("200")){
							Object info = jsonObject.get("info");
							JSONObject infoJsonObject = (JSONObject) info;
							JSONObject wordlist = (JSONObject) infoJsonObject.get("wordlist");
							// Cleared first so a reload from the retry bar replaces the groups
							// instead of appending a second set.
							lists.clear();
							for(int i =0;i<arr.length;i++)
							{
								// Every letter key must be present; org.json's get throws
								// JSONException for a missing key, which lands in the catch below
								// and shows the retry bar.
								Object o = wordlist.get(arr[i]);
								List<Map<String, Object>> infoList = JSONUtil.getlistForJson(o.toString());
								lists.add(infoList);
							}
							// Redraws from the refilled lists, since the adapter was created once
							// in initListener.
							wordListAdapter.notifyDataSetChanged();
							Log.e("WordListActivity", "onSuccess:"+mlistView.getCount());
						}else{
							ToastUtils.showMessage(msg);
						}
						// Closes the dialog for both the success and the error-code branch.
						stopProgressDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage("数据加载失败");
					stopProgressDialog();
					// A response that can't be parsed brings back the retry bar, like a network
					// failure.
					refresh.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				ToastUtils.showMessage("数据加载失败");
				stopProgressDialog();
				// The retry bar appears after a network failure or an unreadable response.
				refresh.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Fetches one word's details and opens the writing screen for it; only grade comes from the
	 * intent, newest is sent as 0.
	 */
	private void getZiInfo(final String zi) {
		startProgressDialog("正在加载");
		RequestParams params = new RequestParams();
		params.addBodyParameter("zi", zi);
		params.addBodyParameter("grade", grade);
		params.addBodyParameter("newest","0");
		String url = getString(R.string.baseUrl) + getString(R.string.url_klxz_wordInfo);
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject != null) {

						String code = (String) jsonObject.get("code");
						String msg = (String) jsonObject.get("msg");
						if (code.equals("200")) {
							Object info = jsonObject.get("info");
							JSONObject infoJsonObject = (JSONObject) info;
							Object ziinfo = infoJsonObject.get("wordinfo");
							// The wordinfo object is parsed with Gson into the same detail type
							// used in course word lists.
							CourseAllZi.WordBean.ZiinfoBean ziinfoBean = new Gson().fromJson(ziinfo.toString(), CourseAllZi.WordBean.ZiinfoBean.class);
							// Wraps the single word into a one-entry CourseAllZi, so position 0
							// below is the only valid index.
							CourseAllZi courseAllZi = new CourseAllZi();
							CourseAllZi.WordBean wordBean = new CourseAllZi.WordBean();
							wordBean.setZi(zi);
							wordBean.setZiinfo(ziinfoBean);
							List<CourseAllZi.WordBean> wordBeanList = new ArrayList<>();
							wordBeanList.add(wordBean);
							courseAllZi.setWord(wordBeanList);
							Intent intent = new Intent(WordListActivity.this, SynchronizedClassActivity.class);
							// Extras: the word as title, the one-entry list, a true wordList flag,
							// position 0 and the replace value from the parsed details.
							intent.putExtra("title", zi);
							intent.putExtra("ziList", courseAllZi);
                            intent.putExtra("wordList",true);
                            intent.putExtra("position", 0);
                            intent.putExtra("replace", ziinfoBean.getReplace());
							startActivity(intent);
						} else {
							ToastUtils.showMessage(msg);
						}
						stopProgressDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage("数据加载失败");
					stopProgressDialog();
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
				ToastUtils.showMessage("数据加载失败");
				stopProgressDialog();
			}
		});
	}
}
