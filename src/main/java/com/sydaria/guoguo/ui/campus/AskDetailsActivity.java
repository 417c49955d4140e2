/*
 * Shows one questionnaire fetched by baseId and userId, lets the user answer it, and posts the
 * answers back. onCreate restores the ids (initPass), binds the views (initView), then initData
 * requests the questionnaire. Its callback fills the header, parses each topic's choiceList and
 * picks an adapter by type: type "2" is a vote with a title-bar submit button and pull-to-refresh,
 * and any other type is a form with a bottom send button. A click runs getVoted or getList to turn
 * the shared topicList into an array string, and upData posts it, updates the adapter and
 * broadcasts the submitted id over EventBus. The static helpers drop characters outside fixed
 * ranges and escape text placed in the single-quoted payload.
 */
package com.sydaria.guoguo.ui.campus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.AskType1Adapter;
import com.sydaria.guoguo.adapter.AskType2Adapter;
import com.sydaria.guoguo.model.SchoolModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AskDetailsActivity extends GuoBaseActivity implements
		View.OnClickListener {
	private PullToRefreshScrollView pullToRefreshScrollView;
	private Button backBtn, rightBtn, sendBtn;
	private String title;
	private ListView listView;

	private AskType1Adapter type1Adapter;
	private AskType2Adapter type2Adapter;

	/**
	 * Request keys taken from saved state or intent extras and sent with every fetch; userId also
	 * goes into the submit payload.
	 */
	private String baseId, userId;
	/**
	 * Topic maps from the last fetch, with each choiceList value replaced by a parsed list. The
	 * same list object is handed to the adapter, and getVoted and getList read the "voted" and
	 * "input" keys from these maps, so it must be set before any submit click.
	 */
	private List<Map<String, Object>> topicList;
	private TextView tv_title, tv_time_start, tv_time_end;
	/**
	 * Raw answerNum from the server; only "0" shows a submit button, and the adapter is switched
	 * to "1" after a successful submit.
	 */
	private String answerNum;
	/**
	 * Bounds on the total number of answer entries, 0 meaning no bound; they apply to the whole
	 * answer list, not to each topic.
	 */
	private int topicMin, topicMax;
	/**
	 * askType "2" selects vote mode, sourceId goes into the submit payload, and askdetailsId is
	 * broadcast after a submit.
	 */
	private String askType, sourceId, askdetailsId;
	private int sourceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_details);
		// Order matters: title must be known before initView writes it to the header, and the
		// views must exist before initData's callback fills them.
		initPass(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the three request keys are saved; everything derived from the server is rebuilt by
		// the initData call in onCreate.
		outState.putString("baseId", baseId);
		outState.putString("userId", userId);
		outState.putString("title", title);
	}

	private void initPass(Bundle savedInstanceState) {
		// Saved state takes priority over intent extras; a missing bundle or key leaves the fields
		// null, and any exception is swallowed.
		try {
			if (savedInstanceState != null) {
				baseId = savedInstanceState.getString("baseId");
				userId = savedInstanceState.getString("userId");
				title = savedInstanceState.getString("title");
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					Bundle data = intent.getExtras();
					if (data != null) {
						baseId = data.getString("baseId");
						userId = data.getString("userId");
						title = data.getString("title");
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void initView() {
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.ask_scrollview);

		// Pull-to-refresh starts off and is switched on only for a type "2" questionnaire; a
		// refresh reruns initData, which builds a new adapter over a freshly parsed topicList.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						initData();
					}
				});

		TextView tv = (TextView) findViewById(R.id.include_title_head_title);
		tv.setText(title);
		tv.setTextColor(Color.BLACK);
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		rightBtn = (Button) findViewById(R.id.include_title_head_add);
		rightBtn.setBackgroundColor(Color.WHITE);
		rightBtn.setText("提交");
		// Hidden until initData decides the mode; the back, title submit and send buttons all use
		// this activity as their click listener.
		rightBtn.setVisibility(View.GONE);
		rightBtn.setTextColor(getResources().getColor(R.color.btn_ye));
		backBtn.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.ask_tv_title);
		tv_time_start = (TextView) findViewById(R.id.ask_tv_starttime);
		tv_time_end = (TextView) findViewById(R.id.ask_tv_endtime);
		rightBtn.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.ask_listview_l);
		sendBtn = (Button) findViewById(R.id.ask_btn_send);
		sendBtn.setOnClickListener(this);
	}

	/**
	 * Posts baseId and userId; on code "0000" the whole screen is rebuilt from "result", otherwise
	 * the server msg is shown. The same method serves the first load and each pull-to-refresh.
	 */
	@Override
	protected void initData() {
		AbRequestParams params = new AbRequestParams();
		params.put("baseId", baseId);
		params.put("userId", userId);
		mAbHttpUtil.post(getString(R.string.baseUrl)
				+ getString(R.string.url_mobilequest_selectQuestionnaire),
				params, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String response) {
						try {
							JSONObject object = new JSONObject(response);
							String msg = object.getString("msg");
							if ("0000".equals(object.getString("code"))) {
								Map<String, Object> data = JSONUtil
										.getMapForJson(object
												.getString("result"));
								// A missing sourceType becomes the text "null", so parseInt throws
								// and the outer catch only prints the trace, leaving the screen
								// unfilled.
								sourceType = Integer.parseInt(String
										.valueOf(data.get("sourceType")));// 类型
								sourceId = String.valueOf(data.get("sourceId"));// 关联Id

								askdetailsId = String.valueOf(data.get("id"));// 本身Id

								String title = String.valueOf(data.get("name"));// 问卷标题
								String startDate = String.valueOf(data
										.get("startDate"));// 开始
								String endDate = String.valueOf(data
										.get("endDate"));// 结束
								answerNum = String.valueOf(data
										.get("answerNum"));// 提交次数

								// 最小，最大选择数，缺失时为 0
								try {
									// A non-Integer value makes the cast throw and an absent one
									// makes unboxing throw; either way the bound falls back to 0.
									topicMin = (Integer) data.get("topicMin");
								} catch (Exception e) {
									topicMin = 0;
								}

								try {
									topicMax = (Integer) data.get("topicMax");
								} catch (Exception e) {
									topicMax = 0;
								}
								// Builds the header, e.g. name "Q" with topicMax 3 and topicMin 1
								// gives "Q(最多选择3项,最少选择1项)", topicMax 3 with topicMin 0 gives
								// "Q(最多选择3项)", and both 0 give "Q".
								StringBuilder builder = new StringBuilder();
								builder.append(title);
								builder.append((topicMax == 0) ? "" : ("(最多选择"
										+ topicMax + "项"));
								builder.append((topicMin == 0) ? ((topicMax == 0) ? ""
										: ")")
										: (",最少选择" + topicMin + "项)"));

								tv_title.setText(builder.toString());
								tv_time_start.setText("开始时间" + startDate);
								tv_time_end.setText("结束时间" + endDate);

								topicList = JSONUtil.getlistForJson(String
										.valueOf(data.get("topicList")));// 所有问题
								askType = String.valueOf(data.get("type"));// 问卷类型
								// Each topic's choiceList arrives as JSON text; replacing it in
								// place with a parsed list lets getVoted, getList and upData cast
								// it to List.
								for (Map<String, Object> map : topicList) {
									List<Map<String, Object>> choiceList = JSONUtil
											.getlistForJson(String.valueOf(map
													.get("choiceList")));// 问题题目选项
									map.put("choiceList", choiceList);
								}
								// Vote mode uses the title-bar button and enables pull-to-refresh;
								// form mode uses the bottom send button with refresh disabled. In
								// both, a button appears only while answerNum is "0".
								if ("2".equals(askType)) {
									pullToRefreshScrollView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									rightBtn.setVisibility("0"
											.equals(answerNum) ? View.VISIBLE
											: View.GONE);
									sendBtn.setVisibility(View.GONE);

									type2Adapter = new AskType2Adapter(
											AskDetailsActivity.this, topicList,
											R.layout.item_ask_type2, answerNum);

									listView.setAdapter(type2Adapter);

								} else {
									pullToRefreshScrollView
											.setMode(PullToRefreshBase.Mode.DISABLED);
									sendBtn
											.setVisibility("0".equals(answerNum) ? View.VISIBLE
													: View.GONE);
									rightBtn.setVisibility(View.GONE);
									type1Adapter = new AskType1Adapter(
											AskDetailsActivity.this, topicList,
											R.layout.item_ask_type1, answerNum);

									type1Adapter
											.setParentView(pullToRefreshScrollView);

									listView.setAdapter(type1Adapter);
								}
							} else {
								ToastUtils.showMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						stopProgressDialog();
						pullToRefreshScrollView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtils.showMessage(error.getMessage());
					}
				});
	}

	/**
	 * Wraps the array string from getVoted or getList with sourceId, userId and sourceType in a
	 * single-quoted object, e.g. {'sourceId':'7','userId':'u','sourceType':'1','answer':[...]},
	 * sent as the one "answer" parameter. Both buttons are disabled first so a second tap cannot
	 * post again before onFinish enables them.
	 */
	protected void upData(String answer) {
		sendBtn.setEnabled(false);
		rightBtn.setEnabled(false);
		String data = "{'sourceId':'" + sourceId + "','userId':'" + userId
				+ "','sourceType':'" + sourceType + "','answer':" + answer
				+ "}";
		AbRequestParams params = new AbRequestParams();
		params.put("answer", data);
		mAbHttpUtil.post(getString(R.string.baseUrl)
				+ getString(R.string.url_mobilequest_submitAnswer), params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String response) {
						try {
							JSONObject object = new JSONObject(response);
							String msg = object.getString("msg");
							if ("0000".equals(object.getString("code"))) {// 根据类型刷新页面
								rightBtn.setVisibility(View.GONE);
								sendBtn.setVisibility(View.GONE);

								if ("2".equals(askType)) { // 刷新自己，成功提交
									// Mirrors the vote locally instead of refetching: for each
									// voted topic the first choice's choiceNum rises by one, e.g.
									// "4" becomes "5", stored as a string. Each topic map must
									// hold a Boolean "voted", or unboxing throws and the empty
									// catch ends the update, skipping the adapter refresh and the
									// toast.
									for (int i = 0; i < topicList.size(); i++) {
										Map<String, Object> map = topicList
												.get(i);
										String topicId = (String) map.get("id");// 小问题
										boolean voted = (Boolean) map
												.get("voted");
										if (voted) {
											List<Map<String, Object>> choiceList = (List<Map<String, Object>>) map
													.get("choiceList");// 问题题目选项
											if (choiceList != null
													&& choiceList.size() > 0) {
												String choiceId = (String) choiceList
														.get(0).get("id");
												if (!TextUtils
														.isEmpty(topicId)
														&& !TextUtils
																.isEmpty(choiceId)) {
													int num = Integer
															.parseInt(String
																	.valueOf(choiceList
																			.get(
																					0)
																			.get(
																					"choiceNum")));// 选项票数
													choiceList.get(0).put(
															"choiceNum",
															String.valueOf(num + 1));
												}
											}
										}
									}
									// answerNum "1" makes the adapter redraw in its answered
									// state.
									type2Adapter.setAnswerNum("1");
									type2Adapter.notifyDataSetChanged();
								} else {
									type1Adapter.setAnswerNum("1");
									type1Adapter.notifyDataSetChanged();
								}
								// Subscribers receive the list ["askcommit", askdetailsId] and so
								// learn which questionnaire was submitted.
								SchoolModel model = new SchoolModel();
								List<String> list = new ArrayList<String>();
								list.add("askcommit");
								list.add(askdetailsId);
								model.setObject(list);
								EventBus.getDefault().post(model);
							}
							// The server message is shown for both success and error codes.
							ToastUtils.showMessage(msg);
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						stopProgressDialog();
						// Re-enabled here so the buttons work again whether the submit succeeded
						// or failed.
						rightBtn.setEnabled(true);
						sendBtn.setEnabled(true);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtils.showMessage(error.getMessage());
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			finish();
			break;
		case R.id.include_title_head_add:
			// getVoted and getList return null after showing their own validation toast, and
			// nothing is posted then. An empty selection with no minimum yields "[]", which is
			// still submitted.
			String answer = getVoted();
			if (!TextUtils.isEmpty(answer)) {
				upData(answer);
			}
			break;
		case R.id.ask_btn_send:
			// Focus is moved onto the send button before getList reads the answers out of
			// topicList.
			sendBtn.setFocusable(true);
			sendBtn.setFocusableInTouchMode(true);
			sendBtn.requestFocus();
			sendBtn.requestFocusFromTouch();
			String result = getList();
			if (!TextUtils.isEmpty(result)) {
				upData(result);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the vote answer: one entry per topic whose "voted" flag is true, pairing the topic id
	 * with its first choice's id and an empty customcontent. Topics with an empty id, an empty
	 * choiceList or an empty choice id are skipped.
	 */
	private String getVoted() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < topicList.size(); i++) {
			Map<String, Object> map = topicList.get(i);
			String topicId = (String) map.get("id");// 小问题
			boolean voted = (Boolean) map.get("voted");
			if (voted) {
				List<Map<String, Object>> choiceList = (List<Map<String, Object>>) map
						.get("choiceList");// 问题题目选项
				if (choiceList != null && choiceList.size() > 0) {
					String choiceId = (String) choiceList.get(0).get("id");
					if (!TextUtils.isEmpty(topicId)
							&& !TextUtils.isEmpty(choiceId)) {
						String single = "{'topicId':'" + topicId
								+ "','choiceId':'" + choiceId
								+ "','customcontent':''}";
						list.add(single);
					}
				}
			}
		}

		// Too many or too few entries returns null after a toast, so onClick posts nothing.
		if (topicMax > 0) {
			if (list.size() > topicMax) {
				ToastUtils.showMessage("最多选择" + topicMax + "项");
				return null;
			}
		}

		if (topicMin > 0) {
			if (list.size() < topicMin) {
				ToastUtils.showMessage("最少选择" + topicMin + "项");
				return null;
			}
		}
		if (list.size() == 0) {
			return "[]";
		}
		// Joins the entries with commas and cuts the trailing comma before the closing bracket, so
		// entries A and B give "[A,B]".
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (String s : list) {
			builder.append(s).append(",");
		}
		String result = builder.substring(0, builder.length() - 1);
		result += "]";
		return result;
	}

	/**
	 * Builds the form answer from each topic's "input" by question type, stopping with null and a
	 * toast at the first required topic left empty. Each entry carries topicId, choiceId and
	 * escaped customcontent.
	 */
	private String getList() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < topicList.size(); i++) {
			Map<String, Object> map = topicList.get(i);
			String topicId = (String) map.get("id");
			List<Map<String, Object>> choiceList = (List<Map<String, Object>>) map
					.get("choiceList");// 问题题目选项
			int required = Integer.parseInt(String.valueOf(map.get("required")));// 必填
			String type = String.valueOf(map.get("type"));// 题目类型
			// The type must parse as an int; a non-numeric value throws out of getList and so out
			// of onClick.
			switch (Integer.parseInt(type)) {
			case 1: // 单选
			case 3:
			case 4:
				// For single-answer types, "input" holds the chosen choice id; a required topic
				// (required == 1) with no choice stops the whole submit.
				String choiceId = (String) map.get("input");
				if (required == 1 && TextUtils.isEmpty(choiceId)) {
					ToastUtils.showMessage("*为必填");
					return null;
				}
				if (!TextUtils.isEmpty(choiceId)) {
					String customcontent = "";
					// A choice flagged isCustomContent "1" whose id matches the chosen one
					// supplies its typed text, filtered and escaped; any other choice sends an
					// empty customcontent.
					for (Map<String, Object> m : choiceList) {
						// 是否自定义输入
						if ("1".equals(String.valueOf(m.get("isCustomContent")))
								&& ((String) m.get("id")).equals(choiceId)) {
							customcontent = filterEmoji((String) m.get("input"));
							break;
						}
					}

					String para = "{'topicId':'" + topicId + "','choiceId':'"
							+ choiceId + "','customcontent':'" + escapeText(customcontent)
							+ "'}";
					list.add(para);
				}
				break;
			case 2: // 多选
			case 6:
				// Multi-answer types keep a list of choice ids in "input"; each non-empty id
				// becomes its own entry, so a topic with three picks adds three entries toward
				// topicMax.
				List<String> mltiList = (List<String>) map.get("input");
				if (required == 1
						&& (mltiList == null || mltiList.size() == 0)) {
					ToastUtils.showMessage("*为必填");
					return null;
				}
				if (mltiList == null)
					break;

				for (String s : mltiList) {
					if (!TextUtils.isEmpty(s)) {
						String customcontent = "";
						for (Map<String, Object> m : choiceList) {
							// 是否自定义输入
							if ("1".equals(String.valueOf(m.get("isCustomContent")))
									&& ((String) m.get("id")).equals(s)) {
								customcontent = filterEmoji((String) m.get("input"));
								break;
							}
						}

						String para = "{'topicId':'" + topicId
								+ "','choiceId':'" + s + "','customcontent':'"
								+ escapeText(customcontent) + "'}";
						list.add(para);
					}

				}
				break;
			case 5:// 问答
				// filterEmoji turns a missing input into "", so an unanswered optional question
				// adds nothing. The entry is tied to the topic's first choice id, or "" when it
				// has none.
				String question = filterEmoji((String) map.get("input"));
				if (required == 1 && TextUtils.isEmpty(question)) {
					ToastUtils.showMessage("*为必填");
					return null;
				}
				String c_id = "";
				List<Map<String, Object>> choiceList2 = (List<Map<String, Object>>) map
						.get("choiceList");
				if (choiceList2 != null && choiceList2.size() > 0) {
					c_id = (String) choiceList2.get(0).get("id");
				}
				if (!TextUtils.isEmpty(question)) {
					String para = "{'topicId':'" + topicId + "','choiceId':'"
							+ c_id + "','customcontent':'" + escapeText(question) + "'}";
					list.add(para);
				}
				break;
			default:
				break;
			}
		}
		// The bounds count entries across all topics, e.g. topicMax 2 rejects a single
		// multi-choice topic with three picks.
		if (topicMax > 0) {
			if (list.size() > topicMax) {
				ToastUtils.showMessage("最多选择" + topicMax + "项");
				return null;
			}
		}

		if (topicMin > 0) {
			if (list.size() < topicMin) {
				ToastUtils.showMessage("最少选择" + topicMin + "项");
				return null;
			}
		}
		if (list.size() == 0) {
			return "[]";
		}
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (String s : list) {
			builder.append(s).append(",");
		}
		String result = builder.substring(0, builder.length() - 1);
		result += "]";
		return result;
	}

	/**
	 * Keeps only characters for which isEmojiCharacter is true and drops the rest; null becomes
	 * "". Surrogate halves fall outside the kept ranges, so any character written as a surrogate
	 * pair is removed entirely, e.g. "a" followed by such a pair leaves "a".
	 */
	public static String filterEmoji(String source) {
		if (source == null) {
			return "";
		}
		if (!containsEmoji(source)) {
			return source;// 如果不包含，直接返回
		}
		// 到这里铁定包含
		StringBuilder buf = null;

		int len = source.length();

		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);

			if (isEmojiCharacter(codePoint)) {
				if (buf == null) {
					buf = new StringBuilder(source.length());
				}

				buf.append(codePoint);
			}
		}

		// Reached only when every character was dropped; a single space is returned instead of an
		// empty string.
		if (buf == null) {
			return " ";// 如果全部都是表情符号，就返回空格
		}

		return buf.toString();
	}

	/**
	 * Escapes text for use inside a single-quoted string value of the answer payload.
	 */
	private static String escapeText(String text) {
		// JSONObject.quote escapes backslashes, double quotes and control characters and wraps the
		// text in double quotes. Those outer quotes are cut off and single quotes get a backslash,
		// because the payload delimits values with single quotes; e.g. it's becomes it\'s, and an
		// empty string stays empty.
		String quoted = JSONObject.quote(text);
		return quoted.substring(1, quoted.length() - 1).replace("'", "\\'");
	}

	/**
	 * Returns true at the first character isEmojiCharacter rejects and false for an empty string;
	 * source must be non-null, which filterEmoji checks first.
	 */
	public static boolean containsEmoji(String source) {

		int len = source.length();

		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);

			if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}

		return false;
	}

	/**
	 * True for NUL, tab, line feed, carriage return and the ranges 0x20–0xD7FF and 0xE000–0xFFFD.
	 * That makes it false for other control characters, for surrogate halves 0xD800–0xDFFF and for
	 * 0xFFFE and 0xFFFF.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return ((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)));
	}
}
