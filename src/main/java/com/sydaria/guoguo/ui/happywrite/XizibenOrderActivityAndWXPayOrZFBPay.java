/*
 * Shows one notebook order parsed from a JSON string extra and pays it through Billing. onCreate
 * binds the views and then calls initData, which fills them from the JSON; orderid is the only
 * value kept, and it goes into the notify parameters when a pay button is clicked. pay gives
 * Billing the chosen channel, a notify URL, and orderid with type xiziben. The callback closes the
 * progress dialog and, on a paid result, updates the screen and sends a local broadcast.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
 * 习字本订单付款。extra "info" 为订单 JSON（orderid、allmoney、content、number、userinfo）。
 * 支付宝或微信支付成功后广播 ACTION_UPDATE_ORDER_PAY_STATE，未支付则订单不变。
 */
public class XizibenOrderActivityAndWXPayOrZFBPay extends GuoBaseActivity implements View.OnClickListener {
	/**
	 * Set only when parsing reaches it; on a parse failure it stays null and the pay buttons are
	 * disabled.
	 */
	private String orderid;
	private Button backBtn;
	private TextView titleView;
	private Button aliPayBtn;
	private Button wxPayBtn;
	private TextView orderNumberView;
	private TextView statusView;
	private TextView infoView;
	private TextView categoryView;
	private TextView numView;
	private TextView pTotalView;
	private TextView addressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the course order layout; the price view is not looked up here, so only the total
		// is shown.
		setContentView(R.layout.activity_order_detail);
		initView();
		// initView must run first, because initData writes to the views and buttons it looks up.
		initData();
	}

	@Override
	protected void initView() {
		orderNumberView = (TextView) findViewById(R.id.order_number);
		statusView = (TextView) findViewById(R.id.order_status);
		infoView = (TextView) findViewById(R.id.device_info);
		categoryView = (TextView) findViewById(R.id.device_category);
		numView = (TextView) findViewById(R.id.device_num);
		pTotalView = (TextView) findViewById(R.id.pTotal_price);
		addressView = (TextView) findViewById(R.id.order_person_address);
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
		String info = getIntent().getStringExtra("info");
		try {
			JSONObject json = new JSONObject(info);
			// getString throws when orderid is missing, which jumps to the catch block; the
			// optString reads give an empty string for absent keys, so a missing number shows just
			// "×".
			orderid = json.getString("orderid");
			orderNumberView.setText(orderid);
			statusView.setText("待付款");
			infoView.setText("习字本");
			categoryView.setText(json.optString("content"));
			numView.setText("×" + json.optString("number"));
			// The total comes from allmoney as sent, not computed from number.
			pTotalView.setText("￥" + json.optString("allmoney"));
			addressView.setText(json.optString("userinfo"));
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showMessage("获取订单异常");
			// Disabling both buttons keeps pay from running without an order number.
			aliPayBtn.setEnabled(false);
			wxPayBtn.setEnabled(false);
		}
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
	 * 付款：支付平台付款成功后按 notify 地址通知后台（订单号 orderid，类型 xiziben）
	 */
	private void pay(String channel) {
		Map<String, String> notifyParams = new HashMap<>();
		// The backend matches the payment by the order number and the type xiziben.
		notifyParams.put("orderid", orderid);
		notifyParams.put("type", "xiziben");
		startProgressDialog("正在支付");
		Billing.pay(channel, getString(R.string.baseUrl) + "rest/paynotify", notifyParams, new Billing.Callback() {
			@Override
			public void onPayResult(boolean paid) {
				stopProgressDialog();
				// A result that arrives while the activity is finishing changes no views and sends
				// no broadcast.
				if (isFinishing()) {
					return;
				}
				if (paid) {
					ToastUtils.showMessage("支付成功");
					statusView.setText("已付款");
					// Hiding the buttons stops the paid order from being paid again on this
					// screen.
					aliPayBtn.setVisibility(View.GONE);
					wxPayBtn.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setAction(Constant.ACTION_UPDATE_ORDER_PAY_STATE);
					// Delivered only to receivers in the app that are registered for
					// ACTION_UPDATE_ORDER_PAY_STATE.
					LocalBroadcastManager.getInstance(XizibenOrderActivityAndWXPayOrZFBPay.this).sendBroadcast(intent);
				} else {
					// The buttons stay visible after an unpaid result, so the user can retry.
					ToastUtils.showMessage("支付失败或已取消");
				}
			}
		});
	}
}
