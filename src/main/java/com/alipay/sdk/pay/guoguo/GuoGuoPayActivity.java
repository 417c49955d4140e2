/*
 * Shows one device order and lets the user pay it through one of two Billing channels. onCreate
 * builds the views, then initData reads the order number from the launching intent. With no
 * number, both pay buttons are disabled and nothing is fetched. Otherwise doGetOrder posts the
 * number and the current user's id to the order-detail endpoint and fills the views from the
 * reply's dataObj map. Both pay buttons share one click handler that hands a channel to pay, which
 * passes Billing the notify address and the order number. A paid result hides the buttons, sends
 * ACTION_UPDATE_ORDER as a local broadcast and re-reads the order, so the shown status follows the
 * server.
 */
package com.alipay.sdk.pay.guoguo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.paystub.Billing;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备订单付款：按订单号（extra "orderNumber"）显示订单，用支付宝或微信支付。
 * 支付成功后（支付平台已通知后台）重新读取订单并广播 ACTION_UPDATE_ORDER；未支付则订单不变。
 */
public class GuoGuoPayActivity extends GuoBaseActivity implements View.OnClickListener {
	/**
	 * Order number from the intent extra "orderNumber"; set once in initData and used both as the
	 * eoNo lookup key and as the notify parameter in pay.
	 */
	private String orderNumber;
	/**
	 * Order-detail endpoint: the baseUrl string resource followed by url_order_search_detail,
	 * built in initData before doGetOrder first needs it.
	 */
	private String url;
	private Button backBtn;
	private TextView titleView;
	private Button aliPayBtn;
	private Button wxPayBtn;
	private ImageView deviceImage;
	private TextView infoView;
	private TextView priceView;
	private TextView categoryView;
	private TextView carriageView;
	private TextView totalView;
	private TextView numView;
	private TextView pTotalView;
	private TextView orderPersonNameView;
	private TextView orderPersonPhoneView;
	private TextView orderPersonAddressView;
	private TextView orderTimeView;
	private TextView orderNumberView;
	private TextView statusView;
	private AbImageLoader abImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		abImageLoader = AbImageLoader.getInstance(this);
		// initView must run before initData, because initData may disable the pay buttons and
		// writes orderNumberView.
		initView();
		initData();
	}

	@Override
	protected void initView() {
		deviceImage = (ImageView) findViewById(R.id.device_image);
		orderPersonAddressView = (TextView) findViewById(R.id.order_person_address);
		orderPersonPhoneView = (TextView) findViewById(R.id.order_person_mobile);
		orderPersonNameView = (TextView) findViewById(R.id.order_person_name);
		orderTimeView = (TextView) findViewById(R.id.order_time);
		statusView = (TextView) findViewById(R.id.order_status);
		orderNumberView = (TextView) findViewById(R.id.order_number);
		carriageView = (TextView) findViewById(R.id.device_carriage);
		totalView = (TextView) findViewById(R.id.total_price);
		pTotalView = (TextView) findViewById(R.id.pTotal_price);
		priceView = (TextView) findViewById(R.id.device_price);
		categoryView = (TextView) findViewById(R.id.device_category);
		infoView = (TextView) findViewById(R.id.device_info);
		numView = (TextView) findViewById(R.id.device_num);
		// The layout's OK and cancel buttons are reused as the pay buttons; onClick tells them
		// apart by these ids, okBtn meaning Alipay and cancelBtn meaning WeChat.
		aliPayBtn = (Button) findViewById(R.id.okBtn);
		wxPayBtn = (Button) findViewById(R.id.cancelBtn);
		aliPayBtn.setText("支付宝支付");
		wxPayBtn.setText("微信支付");
		aliPayBtn.setOnClickListener(this);
		wxPayBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("订单支付");
	}

	@Override
	protected void initData() {
		url = getString(R.string.baseUrl) + getString(R.string.url_order_search_detail);
		orderNumber = getIntent().getStringExtra("orderNumber");
		// A null or empty extra leaves nothing to look up or pay for, so both pay buttons are
		// disabled and no request is sent.
		if (orderNumber == null || "".equals(orderNumber)) {
			ToastUtils.showMessage("获取单号异常");
			aliPayBtn.setEnabled(false);
			wxPayBtn.setEnabled(false);
			return;
		}
		// Shown at once; a successful doGetOrder later overwrites it with the server's eoNo.
		orderNumberView.setText(orderNumber);
		doGetOrder();
	}

	/**
	 * 读取订单详情
	 */
	private void doGetOrder() {
		// Without a user from the base activity no request is sent, and the views keep their
		// layout defaults.
		if (user == null) {
			return;
		}
		AbRequestParams params = new AbRequestParams();
		params.put("eoNo", orderNumber);
		params.put("createUser", user.getUserId());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					// Any result other than "success" shows the server's msg (empty if absent). A
					// reply that is not JSON, or lacks result or dataObj, throws JSONException; it
					// is only printed and the views stay unchanged.
					if ("success".equals(json.getString("result"))) {
						Map<String, Object> dataMap = JSONUtil.getMapForJson(json.getString("dataObj"));
						orderNumberView.setText(text(dataMap, "eoNo"));
						statusView.setText(text(dataMap, "eoStatusName"));
						orderTimeView.setText(text(dataMap, "eoOrdertime"));
						orderPersonNameView.setText(text(dataMap, "craPerson"));
						orderPersonPhoneView.setText(text(dataMap, "craPhone"));
						orderPersonAddressView.setText(text(dataMap, "address"));
						infoView.setText(text(dataMap, "eiName"));
						// Two fields joined by a comma; a missing one becomes empty through text,
						// e.g. eiXol absent and eiType "A" shows ",A".
						categoryView.setText(text(dataMap, "eiXol") + "," + text(dataMap, "eiType"));
						priceView.setText(text(dataMap, "eiPrice"));
						// An empty or missing picture path skips the image load, so the layout's
						// image stays.
						if (!"".equals(text(dataMap, "eiPicurl"))) {
							abImageLoader.display(deviceImage, Constant.IMAGE_URL2 + text(dataMap, "eiPicurl"));
						}
						numView.setText("×" + text(dataMap, "eoTotalnum"));
						carriageView.setText("￥" + text(dataMap, "eoFreight"));
						totalView.setText("小计:" + text(dataMap, "eoSubtotal"));
						pTotalView.setText("￥" + text(dataMap, "eoAmount"));
					} else {
						ToastUtils.showMessage(json.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Reads a reply field as text: a missing key or null value gives "", anything else its
	 * toString(), so a numeric field shows its number's string form.
	 */
	private static String text(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.include_title_head_back:
				onBackPressed();
				break;
			case R.id.okBtn:
				pay(Billing.CHANNEL_ALIPAY);
				break;
			case R.id.cancelBtn:
				pay(Billing.CHANNEL_WXPAY);
				break;
			default:
				break;
		}
	}

	/**
	 * 付款：支付平台付款成功后按 notify 地址通知后台（订单号 orderNumber，类型 device）
	 */
	private void pay(String channel) {
		// Handed to Billing together with the notify address baseUrl + "rest/paynotify": the order
		// number and the fixed type "device".
		Map<String, String> notifyParams = new HashMap<>();
		notifyParams.put("orderNumber", orderNumber);
		notifyParams.put("type", "device");
		startProgressDialog("正在支付");
		Billing.pay(channel, getString(R.string.baseUrl) + "rest/paynotify", notifyParams, new Billing.Callback() {
			@Override
			public void onPayResult(boolean paid) {
				stopProgressDialog();
				// The result can arrive while the screen is finishing; then only the dialog is
				// stopped and no views, broadcast or reload are touched.
				if (isFinishing()) {
					return;
				}
				if (paid) {
					ToastUtils.showMessage("支付成功");
					aliPayBtn.setVisibility(View.GONE);
					wxPayBtn.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setAction(Constant.ACTION_UPDATE_ORDER);
					LocalBroadcastManager.getInstance(GuoGuoPayActivity.this).sendBroadcast(intent);
					// Re-reading the order lets the status view show the server's state after
					// payment.
					doGetOrder();
				} else {
					ToastUtils.showMessage("支付失败或已取消");
				}
			}
		});
	}
}
