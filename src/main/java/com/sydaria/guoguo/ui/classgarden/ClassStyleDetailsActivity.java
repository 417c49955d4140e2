/*
 * Shows one photo album as a full-screen pager, reading the album map, class role, campus flag and
 * class type from the launching intent or, after recreation, from the saved state. The album map
 * supplies the picture list, the album id and the publisher id. Each page loads its imgUrl, and
 * the selected page's summary is shown as HTML beside a position counter. An EventBus Result with
 * code 101 toggles the header and the text overlay. The publish button, shown to a head teacher or
 * the publisher outside campus mode, builds a confirmation dialog whose confirm button deletes the
 * album, broadcasts a refresh and closes the screen on success.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.Result;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.GuoAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassStyleDetailsActivity extends GuoBaseFragmentActivity implements View.OnClickListener {

	private ImageView iv_cancel;
	private TextView tv_title, tv_summary;
	RelativeLayout rl_head;
	private TextView tv_publish;
	private ViewPager mViewPager;
	private ArrayList<Map<String, String>> picArrays;
	private AbImageLoader imageLoader;
	private SamplePagerAdapter adapter;
	private boolean isCampus = false;
	GuoAlertDialog alertDialog;
	private String id,deployId,userId;
	private HashMap<String, Object> data;
	private String classRole;
	private String classType;
	private View textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);// 注册 EventBus
		setContentView(R.layout.activity_class_style_details);
		// initPass must run first: initView reads classRole, isCampus and deployId, and initData
		// reads picArrays.
		initPass(savedInstanceState);
		initView();
		initData();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("data", data);
		outState.putString("classRole", classRole);
		outState.putBoolean("isCampus", isCampus);
		outState.putString("classType", classType);
	}

	@SuppressWarnings("unchecked")
	private void initPass(Bundle savedInstanceState) {
		// Any exception while reading is ignored, and the values not yet read keep their defaults.
		if (savedInstanceState != null) {
			try {
				classRole = savedInstanceState.getString("classRole");
				data = (HashMap<String, Object>) savedInstanceState.getSerializable("data");
				isCampus = savedInstanceState.getBoolean("isCampus");
				classType = savedInstanceState.getString("classType");

			} catch (Exception e) {
			}
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					try {
						classRole = extras.getString("classRole");
						data = (HashMap<String, Object>) extras.getSerializable("data");
						isCampus = extras.getBoolean("isCampus");
						classType = extras.getString("classType");

					} catch (Exception e) {
					}
				}
			}
		}

		if (data != null) {
			picArrays = (ArrayList<Map<String, String>>) data.get("list");
			// String.valueOf turns a missing key into the text "null" rather than a null
			// reference.
			id = String.valueOf(data.get("id"));
			deployId = String.valueOf(data.get("deployId"));
		}
	}

	public void onEventMainThread(Result event) {
		if (event.getCode() == 101) {
			// The header and the text view both take their new visibility from rl_head's current
			// state, so they change together.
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
	protected void initView() {
		 
		textview=findViewById(R.id.textview);
		rl_head = (RelativeLayout) findViewById(R.id.layout_head);
		rl_head.setBackgroundColor(Color.rgb(20, 20, 23));
		iv_cancel = (ImageView) findViewById(R.id.include_title_head_back);
		tv_publish = (TextView) findViewById(R.id.include_title_head_add);
		tv_title = (TextView) findViewById(R.id.include_title_head_title);
		tv_summary = (TextView) findViewById(R.id.tv_content);
		 
		iv_cancel.setOnClickListener(this);

		// userId falls back to an empty string when user is null, so the publisher comparison
		// never sees null.
		if(user==null){
			userId="";
		}else{
			userId = user.getUserId();
		}
		// A classRole of headteacher with isCampus false shows the button; the same role with
		// isCampus true hides it.
		if (("headteacher".equals(classRole) || deployId.equals(userId)) && !isCampus) {
			tv_publish.setVisibility(View.VISIBLE);
			tv_publish.setOnClickListener(this);
		} else {
			tv_publish.setVisibility(View.GONE);
		}

		mViewPager = (ViewPager) findViewById(R.id.picture_viewpager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (picArrays != null) {
					// Positions are zero-based, so index 2 of five pictures shows 3/5.
					tv_title.setText((position + 1) + "/" + picArrays.size());
					tv_summary.setText(Html.fromHtml(picArrays.get(position).get("summary")));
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
		// The first counter and summary are set here because onPageSelected is not called for the
		// initial page.
		if (picArrays != null && picArrays.size() > 0) {
			tv_title.setText("1/" + picArrays.size());
			tv_summary.setText(Html.fromHtml(picArrays.get(0).get("summary")));
		}
		adapter = new SamplePagerAdapter(ClassStyleDetailsActivity.this);
		mViewPager.setAdapter(adapter);

		imageLoader = AbImageLoader.getInstance(this);
		imageLoader.setErrorImage(R.drawable.default_page);
	}

	private class SamplePagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		public SamplePagerAdapter(ClassStyleDetailsActivity activity) {
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			if (picArrays != null) {
				return picArrays.size();
			} else {
				return 0;
			}
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// Each page is inflated fresh, and its image URL is IMAGE_URL followed by the item's
			// imgUrl.
			final View view = inflater.inflate(R.layout.item_class_style_details, null);
			imageLoader.display((ImageView) view.findViewById(R.id.iv_picture), Constant.IMAGE_URL + picArrays.get(position).get("imgUrl"));
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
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
			// Pages are identified by the view itself, which instantiateItem returns as the key.
			return view == object;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_add:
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
			break;
		case R.id.include_title_head_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 删除当前图集
	 */
	private void deleteNotice() {
		// Posts the album id as cId to the TR or the default delete path, chosen by a classType of
		// "1".
		startProgressDialog("请稍后...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("cId", id);
		String baseUrl = "";
		if ("1".equals(classType)) {
			baseUrl = getString(R.string.baseUrl) + getResources().getString(R.string.url_tr_del_delpiclist);
		} else {
			baseUrl = getString(R.string.baseUrl) + getResources().getString(R.string.url_del_delpiclist);
		}
		
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST,
				baseUrl,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Both callbacks return early when the activity is already finishing, so
						// no toast or dialog work runs on a closing screen.
						if (isFinishing()) {
							return;
						}
						ToastUtils.showMessage("删除失败");
						stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (isFinishing()) {
							return;
						}
						try {
							stopProgressDialog();

							JSONObject obj = new JSONObject(responseInfo.result);
							// getString throws JSONException when code or msg is absent, which
							// leads to the failure toast in the catch.
							String code = obj.getString("code");
							String msg = obj.getString("msg");
							ToastUtils.showMessage(msg);
							if ("0000".equals(code)) {
								// 刷新
								Intent intent = new Intent();
								// On "0000", a local broadcast with ACTION_CLASS_DATAREFRESH lets
								// listeners reload before this screen closes.
								intent.setAction(Constant.ACTION_CLASS_DATAREFRESH);
								LocalBroadcastManager.getInstance(ClassStyleDetailsActivity.this)
										.sendBroadcast(intent);
								finish();
							}
						} catch (JSONException e) {
							ToastUtils.showMessage("操作失败");
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);// 反注册 EventBus
		super.onDestroy();
	}

}
