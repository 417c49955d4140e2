/*
 * Shows one order's details and lets the user act on it. The OrderModel passed as the "order"
 * extra decides which buttons appear, and doGetOrder fetches the full record and fills the views.
 * With status "1", OK opens GuoGuoPayActivity and cancel asks to cancel the order through
 * doCancel. With other statuses, OK goes through doSomething to doGetProduct and cancel goes
 * through doRefundGoods to doMakeRefundGoods. Each confirmation dialog is kept in the shared
 * alertDialog field, which onResume re-shows. Every change that succeeds sends the
 * ACTION_UPDATE_ORDER local broadcast, and only a successful cancel also closes the screen.
 */
package com.sydaria.guoguo.ui.my;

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
import com.alipay.sdk.pay.guoguo.GuoGuoPayActivity;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.OrderModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.GuoAlertDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail2Activity extends GuoBaseActivity implements View.OnClickListener {
	private static final int ADDRESS_RESULT = 100;
	private static final int PAY_RESULT = 101;
	private OrderModel orderModel;
	private Button backBtn;
	private TextView titleView;
	private Button okBtn;
	private Button cancelBtn;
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
	private View btnLayout;
	/**
	 * Endpoint URLs, each made of baseUrl plus a path resource. They are built in initData before
	 * any request is sent.
	 */
	private String url;
	private String urlGetProduct;
	private String urlRefundGoods;
	private String urlCancel;
	private AbImageLoader abImageLoader;
	/**
	 * Reused for both the pay launch and the update broadcasts.
	 */
	Intent intent;
	/**
	 * Holds the dialog built most recently. The button listeners dismiss through this field rather
	 * than a local, so building a new dialog changes which one they close.
	 */
	GuoAlertDialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Must be obtained before initData, because the doGetOrder callback uses it to load the
		// product image.
		abImageLoader = AbImageLoader.getInstance(this);
		
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		// If a dialog is showing when the activity resumes, it is dismissed and shown again.
		if (alertDialog != null && alertDialog.isShow()) {
			alertDialog.dismiss();
			alertDialog.show();
		}
		super.onResume();
	}
	
	@Override
	protected void initView(){
		btnLayout = this.findViewById(R.id.btn_layout);
		deviceImage = (ImageView) this.findViewById(R.id.device_image);
		orderPersonAddressView = (TextView) this.findViewById(R.id.order_person_address);
		orderPersonPhoneView = (TextView) this.findViewById(R.id.order_person_mobile);
		orderPersonNameView = (TextView) this.findViewById(R.id.order_person_name);
		orderTimeView = (TextView) this.findViewById(R.id.order_time);
		statusView = (TextView) this.findViewById(R.id.order_status);
		orderNumberView = (TextView) this.findViewById(R.id.order_number);
		okBtn = (Button) this.findViewById(R.id.okBtn);
		cancelBtn = (Button) this.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		carriageView = (TextView) this.findViewById(R.id.device_carriage);
		totalView = (TextView) this.findViewById(R.id.total_price);
		pTotalView = (TextView) this.findViewById(R.id.pTotal_price);
		
		priceView = (TextView) this.findViewById(R.id.device_price);
		categoryView = (TextView) this.findViewById(R.id.device_category);
		infoView = (TextView) this.findViewById(R.id.device_info);
		numView = (TextView) this.findViewById(R.id.device_num);
		backBtn = (Button) this.findViewById(R.id.include_title_head_back);
		titleView = (TextView) this.findViewById(R.id.include_title_head_title);
		titleView.setText(getString(R.string.order_input));
		backBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		urlGetProduct = getString(R.string.baseUrl) + getString(R.string.url_product_confirm);
		urlRefundGoods = getString(R.string.baseUrl) + getString(R.string.url_refund_goods);
		url = getString(R.string.baseUrl) + getString(R.string.url_order_search_detail);
		urlCancel = getString(R.string.baseUrl) + getString(R.string.url_order_cancel);
		orderModel = (OrderModel) getIntent().getSerializableExtra("order");
		// Status "1" shows the buttons with their layout labels, status "3" shows them relabelled
		// for confirming receipt and requesting a return, and any other status hides the layout.
		if ("1".equals(orderModel.getEoStatus())) {
			btnLayout.setVisibility(View.VISIBLE);
		}else if ("3".equals(orderModel.getEoStatus())) {
			btnLayout.setVisibility(View.VISIBLE);
			okBtn.setText("确认收货");
			cancelBtn.setText("申请退货");
		} else {
			btnLayout.setVisibility(View.GONE);
		}
		//获取订单信息
		doGetOrder();
	}
	
	/**
	 * Posts the order number and the user id, and on a "success" result turns dataObj into a map
	 * whose values fill the views.
	 */
	private void doGetOrder() {
		AbRequestParams params = new AbRequestParams();
		if (orderModel == null) {
			ToastUtils.showMessage("获取单号异常");
			return;
		}
		params.put("eoNo", orderModel.getOrderNumber());
		params.put("createUser", user.getUserId());
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject json = new JSONObject(content);
					// getString throws if "result" or "dataObj" is missing, and the catch below
					// then leaves every view unfilled.
					String result = json.getString("result");
					String data = json.getString("dataObj");
					if ("success".equals(result)) {
						Map<String, Object> dataMap = JSONUtil
								.getMapForJson(data);
						
						// 收货信息
						orderNumberView.setText(dataMap.get("eoNo").toString());
						statusView.setText(dataMap.get("eoStatusName").toString());
						orderTimeView.setText(dataMap.get("eoOrdertime").toString());
						// 设置填写信息
						orderPersonNameView.setText(dataMap.get("craPerson").toString());
						orderPersonPhoneView.setText(dataMap.get("craPhone").toString());
						// 设置商品详情
						infoView.setText(dataMap.get("eiName").toString());
						// Joins the two values with a comma, so "A" and "B" show as "A,B".
						categoryView.setText(dataMap.get("eiXol").toString()
								+ "," + dataMap.get("eiType").toString());
						priceView.setText(dataMap.get("eiPrice").toString());
						// The image is loaded only when eiPicurl is present and non-empty. Its
						// value is appended to Constant.IMAGE_URL2 to form the image URL.
						if (dataMap.get("eiPicurl") != null && !"".equals(dataMap.get("eiPicurl").toString())) {
							abImageLoader.display(deviceImage, Constant.IMAGE_URL2
									+ dataMap.get("eiPicurl").toString());
						}
						// A quantity of 2, for example, shows as "×2".
						numView.setText("×" + dataMap.get("eoTotalnum").toString());
						carriageView.setText("￥"
								+ dataMap.get("eoFreight").toString());
						totalView.setText("小计:"
								+ dataMap.get("eoSubtotal").toString());
						pTotalView.setText("￥"
								+ dataMap.get("eoAmount").toString());
						orderPersonAddressView.setText(dataMap.get("address").toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// On a network failure, only the error's message is shown as a toast.
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {

			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			super.onBackPressed();
			break;
		case R.id.okBtn: {
			// An unpaid order (status "1") goes to the payment screen with its order number. Any
			// other status goes to the receipt confirmation.
			if ("1".equals(orderModel.getEoStatus())) {
				//跳转付款界面
				intent = new Intent();
				intent.putExtra("orderNumber", orderModel.getOrderNumber());
				intent.setClass(OrderDetail2Activity.this, GuoGuoPayActivity.class);
				startActivity(intent);
			} else {
				doSomething(orderModel.getOrderNumber());
			}
			break;
		}
		case R.id.cancelBtn: {
			// Status "1" builds a cancel confirmation. Any other status goes to the return
			// request.
			if ("1".equals(orderModel.getEoStatus())) {
				alertDialog = new GuoAlertDialog(this);
				alertDialog.setTitle("友情提示");
				alertDialog.setMessage("确定取消订单吗？");
				alertDialog.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request is sent before the dialog closes, and its result arrives
						// later in the callback.
						doCancel();
						alertDialog.dismiss();
					}
				});
				alertDialog.setNegativeButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			} else {
				doRefundGoods(orderModel.getOrderNumber());
			}
			break;
		}
		default:
			break;
		}
	}
	/**
	 * Builds the receipt confirmation. Its positive button calls doGetProduct with the given order
	 * number.
	 */
	public void doSomething(final String orderNumber) {
		alertDialog = new GuoAlertDialog(this);
		alertDialog.setTitle("友情提示");
		alertDialog.setMessage("确定收货吗？");
		alertDialog.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doGetProduct(orderNumber);
				alertDialog.dismiss();
			}
		});
		alertDialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Posts only the order number. On "success" it shows the server message and broadcasts
	 * ACTION_UPDATE_ORDER, and the screen stays open.
	 */
	private void doGetProduct(final String orderNumber) {
		AbRequestParams params = new AbRequestParams();
		params.put("eoNo", orderNumber);
		mAbHttpUtil.post(urlGetProduct, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							String result = json.getString("result");
							String msg = json.getString("msg");
							if ("success".equals(result)) {
								ToastUtils.showMessage(msg);
								intent = new Intent();
								intent.setAction(Constant.ACTION_UPDATE_ORDER);
								LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(OrderDetail2Activity.this);
								// The local broadcast reaches only receivers registered in this
								// app's process.
								lbc.sendBroadcast(intent);
							} else {
								ToastUtils.showMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtils.showMessage(error.getMessage());
					}

					@Override
					public void onFinish() {

					}
				});
	}
	/**
	 * Builds the return confirmation. Its positive button calls doMakeRefundGoods.
	 */
	public void doRefundGoods(final String orderNumber) {
		alertDialog = new GuoAlertDialog(this);
		alertDialog.setTitle("友情提示");
		alertDialog.setMessage("确定退货吗？");
		alertDialog.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doMakeRefundGoods(orderNumber);
				alertDialog.dismiss();
			}
		});
		alertDialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * Posts the order number and the updating user. Success is read from "code" equal to "0000"
	 * rather than the "result" field the other calls check.
	 */
	private void doMakeRefundGoods(final String orderNumber) {
		AbRequestParams params = new AbRequestParams();
		params.put("eoNo", orderNumber);
		params.put("updateUser", user.getUserId());
		mAbHttpUtil.post(urlRefundGoods, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							String result = json.getString("code");
							String msg = json.getString("msg");
							if ("0000".equals(result)) {
								ToastUtils.showMessage(msg);
								intent = new Intent();
								intent.setAction(Constant.ACTION_UPDATE_ORDER);
								LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(OrderDetail2Activity.this);
								lbc.sendBroadcast(intent);
							} else {
								ToastUtils.showMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtils.showMessage(error.getMessage());
					}

					@Override
					public void onFinish() {

					}
				});
	}
	/**
	 * Uses the number from orderModel rather than taking it as a parameter.
	 */
	private void doCancel() {
		AbRequestParams params = new AbRequestParams();
		params.put("eoNo", orderModel.getOrderNumber());
		params.put("updateUser", user.getUserId());
		mAbHttpUtil.post(urlCancel, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							String result = json.getString("result");
							String msg = json.getString("msg");
							if ("success".equals(result)) {
								// The broadcast goes out before finish() closes this screen.
								intent = new Intent();
								intent.setAction(Constant.ACTION_UPDATE_ORDER);
								LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(OrderDetail2Activity.this);
								lbc.sendBroadcast(intent);
								ToastUtils.showMessage(msg);
								OrderDetail2Activity.this.finish();
							} else {
								ToastUtils.showMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtils.showMessage(error.getMessage());
					}

					@Override
					public void onFinish() {

					}
				});
	}

}
