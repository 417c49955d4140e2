/*
 * Shows a campus's phone, website and address, fetched from the server for the site id passed in
 * the launching intent. onCreate inflates the layout and injects the views, then init posts the id
 * to the touchUs endpoint under a progress dialog. The callback either fills the three text views
 * or shows a toast, and it closes the dialog on failure and on both success branches. Tapping the
 * title bar finishes the activity.
 */
package com.sydaria.guoguo.ui.campus;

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

public class CampusContactOurActivity extends BaseActivity {
	@ViewInject(R.id.include_common_title_layout)
	private LinearLayout backLayout;
	@ViewInject(R.id.include_common_title_tv)
	private TextView titleTv;
	@ViewInject(R.id.campus_contact_my_content_tv)
	private TextView addressTv;
	@ViewInject(R.id.campus_contact_my_tv)
	private TextView webSiteTv;
	@ViewInject(R.id.campus_contact_my_call_tv)
	private TextView phoneTv;

	private String siteId;
	private String title;

	private HttpUtils http = new HttpUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_campus_contact_our);
		// Injection must follow setContentView so the annotated views can be found, and must come
		// before init, which writes to titleTv.
		ViewUtils.inject(this);
		init();
	}

	private void init(){
		siteId = this.getIntent().getStringExtra("siteId");
		title = this.getIntent().getStringExtra("title");
		titleTv.setText(title);
		startProgressDialog(getResources().getString(R.string.hint_loading));
		RequestParams params = new RequestParams();
		// The server expects the site id under the key schid; siteId is null if the intent carried
		// no such extra.
		params.addBodyParameter("schid",siteId);
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/touchUs";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				// An exception code of 0 shows the network-unavailable message, and any other code
				// shows the no-data message.
				if(error.getExceptionCode() == 0){
					ToastUtils.showMessage(R.string.network_unavailable);
				}else{
					ToastUtils.showMessage(R.string.network_nodata);
				}
				stopProgressDialog();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Map<String, Object> result = JSONUtil.getMapForJson(info.result);
				// A missing code becomes the text "null", which fails the "0000" check and leads
				// to the message toast.
				String code = String.valueOf(result.get("code"));
				String msg = String.valueOf(result.get("msg"));
				if(code.equals("0000")){
					// The nested result is turned back into a string and parsed again into its own
					// map.
					Map<String, Object> resultMap = JSONUtil.getMapForJson(String.valueOf(result.get("result")));
					String phone = String.valueOf(resultMap.get("phone"));
					String website = String.valueOf(resultMap.get("website"));
					String address = String.valueOf(resultMap.get("address"));
					// String.valueOf turns a missing value into "null"
					if(phone != null && !"null".equals(phone)){
					}else{
						phone = "";
					}
					if(website != null && !"null".equals(website)){
						
					}else{
						website = "";
					}
					if(address != null && !"null".equals(address)){
						
					}else{
						address = "";
					}
					phoneTv.setText(phone);
					webSiteTv.setText(website);
					addressTv.setText(address);
				}else{
					ToastUtils.showMessage(msg);
				}
				// The dialog is closed on both branches, so a non-"0000" code does not leave it
				// showing.
				stopProgressDialog();
			}
			
		});
	}

	@OnClick(R.id.include_common_title_layout)
	private void onBackClick(View view){
		this.finish();
	}
}
