/*
 * Shows a forum picture set as a swipeable pager with one page per picture, a "n/total" counter in
 * the title bar and the current picture's HTML summary below it. onCreate registers with EventBus
 * and then calls initPass, which restores uId, aId and the picture list before initView and
 * initData read them to build the views and the adapter. The title-bar button deletes the set when
 * uId matches the signed-in user and otherwise files a complaint, each after a confirmation
 * dialog. A successful delete returns RESULT_OK with "isChanged" set to the caller and closes the
 * screen.
 */
package com.sydaria.guoguo.ui.teachernews;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.Result;
import com.sydaria.guoguo.model.ResultArticlesPicture;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.GuoAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：论坛图集的具体展示
 */
public class PicarrListActivity extends GuoBaseFragmentActivity implements View.OnClickListener {

	private ImageView iv_cancel;
	private TextView tv_publish, tv_title;
	/**
	 * Owner of the picture set, compared as a string with user.getUserId() to choose between
	 * delete and complain.
	 */
	private int uId;
	/**
	 * Identifies the picture set on the server and is sent by both the delete request and the
	 * complaint request.
	 */
	private String aId;
	private ViewPager mViewPager;
	private SamplePagerAdapter adapter;
	/**
	 * Shared by initData, the page listener and the adapter; stays null when neither saved state
	 * nor the intent supplies it, and the pager then has no pages.
	 */
	private ArrayList<ResultArticlesPicture> picArrays;

	private AbImageLoader imageLoader;
	/**
	 * Holds the most recent dialog built by onClick so onResume can show it again.
	 */
	GuoAlertDialog alertDialog;
	private TextView tv_summary;
	RelativeLayout rl_head;
	/**
	 * Hidden and shown together with rl_head.
	 */
	private View textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_style_details);
		// Result events reach onEventMainThread on the main thread until onDestroy unregisters
		// this activity.
		EventBus.getDefault().register(this);
		initPass(savedInstanceState);
		initView();
		initData();
	}

	public void onEventMainThread(Result result) {
		// code 101 toggles the title bar
		if (result.getCode() == 101) {
			// The new state is read from rl_head, so each event flips both views and two events
			// restore the original layout.
			if (rl_head.getVisibility() == View.VISIBLE) {
				rl_head.setVisibility(View.GONE);
				textview.setVisibility(View.GONE);
			} else {
				rl_head.setVisibility(View.VISIBLE);
				textview.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the list lets a recreated activity rebuild its pages without the launching
		// intent.
		outState.putSerializable("data", picArrays);
		outState.putInt("uId", uId);
		outState.putString("aId", aId);
	}

	/**
	 * Saved state takes precedence over intent extras; any exception is swallowed, leaving uId at
	 * 0 and aId and picArrays null.
	 */
	private void initPass(Bundle savedInstanceState) {
		try {
			if (savedInstanceState != null) {
				uId = savedInstanceState.getInt("uId");
				aId = savedInstanceState.getString("aId");
				picArrays = (ArrayList<ResultArticlesPicture>) savedInstanceState.getSerializable("data");
			} else {
				Intent intent = this.getIntent();
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						uId = bundle.getInt("uId");
						aId = bundle.getString("aId");
						picArrays = (ArrayList<ResultArticlesPicture>) bundle.getSerializable("data");
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void initView() {
		textview = findViewById(R.id.textview);
		rl_head = (RelativeLayout) findViewById(R.id.layout_head);
		rl_head.setBackgroundColor(Color.rgb(20, 20, 23));
		iv_cancel = (ImageView) findViewById(R.id.include_title_head_back);
		tv_publish = (TextView) findViewById(R.id.include_title_head_add);
		tv_title = (TextView) findViewById(R.id.include_title_head_title);
		tv_summary = (TextView) findViewById(R.id.tv_content);
		iv_cancel.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		// uId is an int, so it is turned into a string before the comparison; for example, 42
		// becomes "42" and matches a user id of "42".
		if (String.valueOf(uId).equals(user.getUserId())) {
			tv_publish.setBackgroundResource(R.mipmap.btn_delete_white);
		} else {
			tv_publish.setBackgroundResource(R.mipmap.btn_complain_white);
		}

		mViewPager = (ViewPager) findViewById(R.id.picture_viewpager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (picArrays != null) {
					// position is zero-based, so position 2 of 5 pictures shows "3/5".
					tv_title.setText(position + 1 + "/" + picArrays.size());
					tv_summary.setText(Html.fromHtml(picArrays.get(position).getSummary()));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void initData() {
		// Selecting the first page does not run onPageSelected, so the first page's counter and
		// summary are filled in here; an empty list leaves them unchanged.
		if (picArrays != null && picArrays.size() > 0) {
			tv_title.setText("1/" + picArrays.size());
			tv_summary.setText(Html.fromHtml(picArrays.get(0).getSummary()));
		}
		adapter = new SamplePagerAdapter(this);
		mViewPager.setAdapter(adapter);

		// instantiateItem uses this loader, so it must exist before the pager builds its first
		// page.
		imageLoader = AbImageLoader.getInstance(this);
		imageLoader.setErrorImage(R.drawable.default_page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			this.finish();
			break;
		case R.id.include_title_head_add:
			// This repeats the owner test from initView, so the action always matches the icon on
			// the button.
			if (String.valueOf(uId).equals(user.getUserId())) {
				alertDialog = new GuoAlertDialog(this);
				alertDialog.setTitle(getString(R.string.title_tellu));
				alertDialog.setMessage(getString(R.string.msg_delete_picarray));
				alertDialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteNotice();
					}
				});
				alertDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			} else {
				alertDialog = new GuoAlertDialog(this);
				alertDialog.setTitle(getString(R.string.title_tellu));
				alertDialog.setMessage(getString(R.string.msg_complain_txt));
				alertDialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// The dialog is closed first so the complaint's progress dialog is not
						// hidden behind it.
						complain();
					}
				});
				alertDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 描述：投诉.
	 */
	private void complain() {
		// The complaint is sent as form parameters; type and reason are fixed values, and only the
		// ids change.
		String url = getString(R.string.baseUrl) + getString(R.string.url_mobileforum_complaint);
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		params.put("uId", uId);
		params.put("aId", aId);
		params.put("type", 1);
		params.put("reason", "默认");
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// Each callback returns early once the activity is finishing, so no toast or view
				// update runs on a closing screen.
				if (isFinishing())
					return;
				try {
					JSONObject jsonObject = new JSONObject(content);
					String code = jsonObject.getString("code");
					// A toast appears only for code "0000"; the server's "success" is replaced by
					// local text, and other codes pass silently.
					if ("0000".equals(code)) {
						String msg = jsonObject.getString("msg");
						ToastUtils.showMessage("success".equals(msg) ? "投诉成功" : msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				startProgressDialog("请稍后...");
				// The button stays disabled for the whole request so the same complaint cannot be
				// sent twice; onFinish enables it again.
				tv_publish.setEnabled(false);
			}

			@Override
			public void onFinish() {
				if (isFinishing())
					return;
				stopProgressDialog();
				tv_publish.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if (isFinishing())
					return;
				ToastUtils.showMessage(error.getMessage());
			}
		});
	}

	@Override
	protected void onResume() {
		// An open dialog is dismissed and shown again when the activity resumes.
		if (alertDialog != null && alertDialog.isShow()) {
			alertDialog.dismiss();
			alertDialog.show();
		}
		super.onResume();
	}

	private void deleteNotice() {
		// The progress dialog opened here is closed in both the success path and the failure path.
		startProgressDialog("请稍后...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("aId", aId);
		GGApplication
				.getHttpUtils()
				.send(HttpRequest.HttpMethod.POST,
						getString(R.string.baseUrl) + getResources().getString(R.string.url_del_deleteForumPicarrByAId),
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (isFinishing()) {
									return;
								}
								try {
									stopProgressDialog();
									JSONObject json = new JSONObject(responseInfo.result);
									String code = json.getString("code");
									// The server message is shown for every code, but only "0000"
									// sets the result and closes the screen.
									ToastUtils.showMessage(json.getString("msg"));
									if ("0000".equals(code)) {
										Intent intent = new Intent();
										intent.putExtra("isChanged", true);
										PicarrListActivity.this.setResult(RESULT_OK, intent);
										PicarrListActivity.this.finish();
									}

								} catch (JSONException e) {
									ToastUtils.showMessage("操作失败");
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								if (isFinishing()) {
									return;
								}
								ToastUtils.showMessage("删除失败");
								stopProgressDialog();
							}
						});
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private class SamplePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		public SamplePagerAdapter(PicarrListActivity picarrListActivity) {
			this.inflater = LayoutInflater.from(picarrListActivity);
		}

		@Override
		public int getCount() {
			// Returning 0 for a null list gives an empty pager instead of a null dereference.
			if (picArrays != null) {
				return picArrays.size();
			}
			return 0;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh with no view reuse; the image address is
			// Constant.IMAGE_URL followed by the picture's relative path.
			View view = inflater.inflate(R.layout.item_class_style_details, null);
			imageLoader.display((ImageView) view.findViewById(R.id.iv_picture), Constant.IMAGE_URL + picArrays.get(position).getPicUrl());
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view that instantiateItem added, so removing it detaches that
			// page; any exception is logged and ignored.
			if (object != null) {
				try {
					container.removeView((View) object);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}
	}
}
