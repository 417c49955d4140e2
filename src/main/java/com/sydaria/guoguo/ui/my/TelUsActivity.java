/*
 * Shows a site's contact phone, website and address. init reads siteId and title from the intent,
 * posts siteId as schid to the touchUs endpoint under Constant.API_URL, and fills the three text
 * views from the nested result object. Views are bound by xUtils annotations, so ViewUtils.inject
 * must run after setContentView and before any annotated field is used; the title-bar click
 * reaches onBackClick through the same injection.
 */
package com.sydaria.guoguo.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.Map;

/**
 * 联系我们
 */
public class TelUsActivity extends BaseActivity {

	@ViewInject(R.id.include_common_title_layout)
	private LinearLayout backLayout;
	@ViewInject(R.id.include_common_title_tv)
	private TextView titleTv;

	@ViewInject(R.id.campus_contact_my_call_tv)
	private TextView phoneTv;// 电话

	@ViewInject(R.id.campus_contact_my_tv)
	private TextView webSiteTv;// 网址

	@ViewInject(R.id.campus_contact_my_content_tv)
	private TextView addressTv;// 地址
	private String siteId;
	private HttpUtils http = new HttpUtils();
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_contact_our);
		ViewUtils.inject(this);
		// Fixed heading; init replaces it with the title extra.
		titleTv.setText("联系我们");

	}

	/**
	 * The loading dialog opened here is dismissed by onSuccess on every code and by onFailure.
	 */
	private void init() {
		siteId = getIntent().getStringExtra("siteId");
		title = getIntent().getStringExtra("title");

		titleTv.setText(title);
		startProgressDialog(getResources().getString(R.string.hint_loading));
		RequestParams params = new RequestParams();

		params.addBodyParameter("schid", siteId);
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/touchUs";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Map<String, Object> mapForJson = JSONUtil
						.getMapForJson(responseInfo.result);

				String code = String.valueOf(mapForJson.get("code"));
				String msg = String.valueOf(mapForJson.get("msg"));
				// Only code "0000" fills the views, any other shows msg. result is itself a JSON
				// string, so it is parsed a second time into mapForJson2.
				if (code.equals("0000")) {
					Map<String, Object> mapForJson2 = JSONUtil
							.getMapForJson(String.valueOf(mapForJson
									.get("result")));
					String phone = String.valueOf(mapForJson2.get("phone"));
					String website = String.valueOf(mapForJson2.get("website"));
					String address = String.valueOf(mapForJson2.get("address"));

					// String.valueOf turns a missing value into the text "null", so each field is
					// checked against the map and shown as empty instead.
					phoneTv.setText(mapForJson2.get("phone") == null ? "" : phone);
					webSiteTv.setText(mapForJson2.get("website") == null ? "" : website);
					addressTv.setText(mapForJson2.get("address") == null ? "" : address);
				} else {

					ToastUtils.showMessage(msg);
				}
				stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Exception code 0 is reported as network unavailable; any other code as no data.
				if (error.getExceptionCode() == 0) {
					ToastUtils.showMessage(R.string.network_unavailable);
				} else {
					ToastUtils.showMessage(R.string.network_nodata);
				}
				stopProgressDialog();

			}
		});
	}

	/**
	 * Bound by xUtils to the title-bar layout, so tapping anywhere in it goes back.
	 */
	@OnClick(R.id.include_common_title_layout)
	private void onBackClick(View v) {
		onBackPressed();
	}
}
