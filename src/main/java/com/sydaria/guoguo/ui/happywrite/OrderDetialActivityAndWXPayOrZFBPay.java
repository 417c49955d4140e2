/*
 * Shows one course order and pays it through Billing. onCreate binds the views and then calls
 * initData, which reads the extras. If an orderid extra is present, the order is shown straight
 * away. If not, both pay buttons stay disabled until submitOrder's POST returns an order; its
 * fields overwrite orderid, price, name and description, and showOrder then displays them. A click
 * on either pay button passes a channel to pay, which gives Billing a notify URL plus orderid and
 * type. When the result is paid, pay hides both buttons and sends a local broadcast.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.paystub.Billing;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快乐习字课程（教材）订单付款。从订单列表进入时带 "orderid"、"grade"、"level"、"price"、"name"、
 * "description"；从购买提示进入时只带 "grade"、"level"，先向后台下单（已有未付款订单则取回该订单）。
 * 支付宝或微信支付成功后广播 ACTION_UPDATE_ORDER_PAY_STATE，未支付则课程保持锁定。
 */
public class OrderDetialActivityAndWXPayOrZFBPay extends GuoBaseActivity implements View.OnClickListener {
	/**
	 * Order number later placed in the pay notify parameters; null or empty means there is no
	 * order yet, and initData then calls submitOrder.
	 */
	private String orderid;
	private String grade;
	private String level;
	/**
	 * Price text, taken from the extra or from the server reply, shown after a ￥ sign in both the
	 * unit and total views.
	 */
	private String price;
	private String name;
	private String description;
	private Button backBtn;
	private TextView titleView;
	private Button aliPayBtn;
	private Button wxPayBtn;
	private TextView orderNumberView;
	private TextView statusView;
	private TextView infoView;
	private TextView categoryView;
	private TextView priceView;
	private TextView numView;
	private TextView pTotalView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// initView must run before initData, because initData, setPayEnabled and showOrder write
		// to the views that initView looks up.
		initView();
		initData();
	}

	@Override
	protected void initView() {
		orderNumberView = (TextView) findViewById(R.id.order_number);
		statusView = (TextView) findViewById(R.id.order_status);
		infoView = (TextView) findViewById(R.id.device_info);
		categoryView = (TextView) findViewById(R.id.device_category);
		priceView = (TextView) findViewById(R.id.device_price);
		numView = (TextView) findViewById(R.id.device_num);
		pTotalView = (TextView) findViewById(R.id.pTotal_price);
		// The layout's okBtn and cancelBtn are reused as the two pay buttons, and onClick maps
		// them to the Alipay and WeChat channels by these ids.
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
		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");
		grade = intent.getStringExtra("grade");
		level = intent.getStringExtra("level");
		price = intent.getStringExtra("price");
		name = intent.getStringExtra("name");
		description = intent.getStringExtra("description");
		// A missing extra (null) and an empty string are treated alike; the buttons are disabled
		// before the request so pay cannot run while orderid is still empty.
		if (orderid == null || "".equals(orderid)) {
			setPayEnabled(false);
			submitOrder();
		} else {
			showOrder();
		}
	}

	private void showOrder() {
		orderNumberView.setText(orderid);
		// The quantity is fixed at one, so the total equals the unit price; for example, price
		// "68" shows ￥68 in both views.
		statusView.setText("待付款");
		infoView.setText(name);
		categoryView.setText(description);
		priceView.setText("￥" + price);
		numView.setText("×1");
		pTotalView.setText("￥" + price);
		// Re-enables the buttons that initData disabled while the order was being fetched.
		setPayEnabled(true);
	}

	private void setPayEnabled(boolean enabled) {
		aliPayBtn.setEnabled(enabled);
		wxPayBtn.setEnabled(enabled);
	}

	/**
	 * 下单：后台返回该年级、册别课程的未付款订单（没有则新建）
	 */
	private void submitOrder() {
		// With no logged-in user the request is skipped, so the buttons stay disabled and no order
		// is shown.
		if (user == null) {
			ToastUtils.showMessage("请先登录");
			return;
		}
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		params.put("grade", grade);
		params.put("level", level);
		String url = getString(R.string.baseUrl) + "rest/mobileklxz/submitcourseorder";
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				// The dialog opened here is closed in onFinish, which covers both the success path
				// and the failure path.
				startProgressDialog("正在下单");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					// The code is compared as a string; a missing code key makes getString throw,
					// which leads to the failure toast below, and any other code shows the
					// server's msg with the buttons still disabled.
					if ("200".equals(json.getString("code"))) {
						JSONObject info = json.getJSONObject("info");
						// orderid is required because getString throws when it is absent, while
						// optString gives an empty string for a missing price, name or
						// description.
						orderid = info.getString("orderid");
						price = info.optString("price");
						name = info.optString("productname");
						description = info.optString("describe");
						showOrder();
					} else {
						ToastUtils.showMessage(json.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage("下单失败");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A network failure shows the error's message and leaves the buttons disabled.
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
			}
		});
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
	 * 付款：支付平台付款成功后按 notify 地址通知后台（订单号 orderid，类型 klxz）
	 */
	private void pay(String channel) {
		Map<String, String> notifyParams = new HashMap<>();
		// The backend matches the payment by these two values: the order number and the type klxz.
		notifyParams.put("orderid", orderid);
		notifyParams.put("type", "klxz");
		startProgressDialog("正在支付");
		Billing.pay(channel, getString(R.string.baseUrl) + "rest/paynotify", notifyParams, new Billing.Callback() {
			@Override
			public void onPayResult(boolean paid) {
				stopProgressDialog();
				// If the activity is finishing when the result arrives, the views are left
				// untouched and no broadcast is sent.
				if (isFinishing()) {
					return;
				}
				if (paid) {
					ToastUtils.showMessage("支付成功");
					statusView.setText("已付款");
					// Hiding both buttons stops a paid order from being paid again from this
					// screen.
					aliPayBtn.setVisibility(View.GONE);
					wxPayBtn.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setAction(Constant.ACTION_UPDATE_ORDER_PAY_STATE);
					// LocalBroadcastManager delivers this only to receivers inside the app that
					// are registered for ACTION_UPDATE_ORDER_PAY_STATE.
					LocalBroadcastManager.getInstance(OrderDetialActivityAndWXPayOrZFBPay.this).sendBroadcast(intent);
				} else {
					// On an unpaid result nothing else changes, and the buttons stay visible so
					// the user can try again.
					ToastUtils.showMessage("支付失败或已取消");
				}
			}
		});
	}
}
