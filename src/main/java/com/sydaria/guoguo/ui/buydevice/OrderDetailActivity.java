/*
 * Collects delivery details for a device order that arrives as a serialized Order extra, shows its
 * price breakdown and posts the order to the server. initData derives the subtotal (unit price ×
 * device count) into the shared total field and adds the carriage to it. Choosing a region,
 * through ProvinceChoiceActivity or through a location fix and reverse geocode, fills the region
 * button. Only the picker result also fetches a fresh freight fee and sets the region ids. On
 * submit, a missing user leads to login first. Otherwise the fields are checked, the order is
 * posted, and on success GuoGuoPayActivity opens with the new order number.
 */
package com.sydaria.guoguo.ui.buydevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.alipay.sdk.pay.guoguo.GuoGuoPayActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.Order;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class OrderDetailActivity extends GuoBaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

	private ImageView imageView;
	// 联系人姓名
	private EditText personNameView;
	// 联系人电话
	private EditText phoneNumberView;
	// 省市区选择
	private Button positionChoice;
	// 详细地址
	private EditText addressView;
	// 价格
	private TextView orderPriceView;
	// 运费
	private TextView carriageView;
	// 小计
	private TextView totalView;
	// 参加XX期
	private TextView infoView;
	// 设备数量
	private TextView numView;
	// 类别
	private TextView categoryView;
	// 定位
	private Button positonBtn;
	// 确认按钮
	private Button okBtn;
	// 设备金额
	private TextView pTotalView;
	// 设备单价
	private TextView priceView;
	// 地址
	private String address;
	// 订单请求
	private String orderHttp;
	// 运费接口
	private String url;
	// json数据
	private String result;

	// 省市外部接口数据
	private String province;
	/**
	 * Region ids are set only from ProvinceChoiceActivity's result. They are sent as craPro with
	 * the freight request and as craPro, craCity and craArea with the order, and stay null until a
	 * region is picked there.
	 */
	private String provinceId;
	private String cityId;
	private String districtId;

	// 联系人姓名
	private String personName;
	// 电话
	private String phoneNumber;
	// 标题view
	private TextView titleView;
	// back按钮
	private ImageView backBtn;
	/**
	 * Reused for each launch of the region picker.
	 */
	Intent intent;

	/** Activity跳转返回flag */
	private static final int ADDRESS_RESULT = 100;
	private static final int PAY_RESULT = 101;
	// 百度地图定位
	private LocationClient locationClient;
	/**
	 * Last coordinates reported by the location client. They are kept here and passed to the
	 * reverse geocode.
	 */
	private double Latitude;
	private double Longitude;
	/**
	 * Request code for the login screen opened by doSubmit; onActivityResult matches it to reload
	 * the user.
	 */
	private final int RESULT_BUY = 401;
	// 搜索模块，也可去掉地图模块独立使用
	GeoCoder mSearch = null;
	AbImageLoader abImageLoader;
	private Order order;
	/**
	 * Device subtotal without carriage, set in initData and reused by addCarriage whenever the
	 * freight changes.
	 */
	float total = 0;
	private Gson mGson;

	// 信息全部填写后才可提交
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if ("".equals(personNameView.getText().toString())
					|| "".equals(phoneNumberView.getText().toString())
					|| "".equals(addressView.getText().toString())
					|| "".equals(positionChoice.getText().toString())) {
				okBtn.setEnabled(false);
				okBtn.setBackgroundResource(R.color.gray);
			} else {
				okBtn.setEnabled(true);
				okBtn.setBackgroundResource(R.color.btn_ye);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device_order);
		mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		abImageLoader = AbImageLoader.getInstance(this);
		// initView must run first because initData writes straight into the views it looks up.
		initView();
		initData();

		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

	}

	/**
	 * 初始化定位
	 */
	private void initBaiduMap() {
		// A new client is built on each tap of the location button; onClick stops the old one
		// first and onDestroy stops the last one.
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");

		// 设置定位方式
		option.setPriority(2);
		locationClient.setLocOption(option);
		locationClient.start();
		// The listener is registered after start(); each fix it receives starts one reverse
		// geocode, whose answer arrives in onGetReverseGeoCodeResult.
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix is ignored, leaving the earlier coordinates and region text
				// unchanged.
				if (location == null) {
					return;
				}
				Latitude = location.getLatitude();
				Longitude = location.getLongitude();

				LatLng ptCenter = new LatLng(Latitude, Longitude);
				// 反Geo搜索
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

			}
		});

	}

	@Override
	protected void initData() {
		// Base URL plus the freight path and plus the order-add path; both are resolved here once
		// per screen.
		url = getString(R.string.baseUrl) + getString(R.string.url_get_eofreight);
		orderHttp = getString(R.string.baseUrl) + getString(R.string.url_order_add);
		Intent intent = getIntent();
		// If the extra is missing, order stays null and every view set below keeps its layout
		// default.
		order = ((Order) intent.getSerializableExtra("order"));
		if (order != null) {
			infoView.setText(Html.fromHtml(order.getProductInfo()));
			priceView.setText(order.getDevicePrice());
			numView.setText("×" + order.getDeviceNum());
			categoryView.setText(order.getCategoryValue() + "," + order.getColorValue());
			abImageLoader.display(imageView, order.getImageUrl());
			// The price may carry a leading ￥, which is removed because BigDecimal cannot parse
			// it.
			String price = order.getDevicePrice();
			// 设备金额
			if (price.contains("￥")) {
				price = price.replace("￥", "");
			}
			// Example: price "￥99.5" and 2 devices give 99.5 × 2 = 199.0, so the subtotal is
			// "199.0" and the screen shows 小计:199.0.
			total = new BigDecimal(price).multiply(BigDecimal.valueOf(order.getDeviceNum())).floatValue();
			order.setSubTotal(String.valueOf(total));
			totalView.setText("小计:" + total);
			carriageView.setText("￥"+order.getCarriage());
			pTotalView.setText("￥"+total);
			// The carriage from the incoming order is stripped the same way, so a value with ￥
			// still parses in addCarriage.
			String carriage = order.getCarriage();
			if(carriage.contains("￥")){
				carriage = carriage.replace("￥", "");
			}
			String sum = addCarriage(carriage);
			order.setTotal(sum);
			orderPriceView.setText("总计:￥"+sum);
			
		}

	}

	@Override
	protected void initView() {
		imageView = (ImageView) findViewById(R.id.device_image);
		personNameView = (EditText) findViewById(R.id.order_personName);
		phoneNumberView = (EditText) findViewById(R.id.order_phoneNumber);
		addressView = (EditText) findViewById(R.id.order_address);
		okBtn = (Button) findViewById(R.id.okBtn);
		orderPriceView = (TextView) findViewById(R.id.device_order_price);
		carriageView = (TextView) findViewById(R.id.device_carriage);
		totalView = (TextView) findViewById(R.id.total_price);
		pTotalView = (TextView) findViewById(R.id.pTotal_price);
		priceView = (TextView) findViewById(R.id.device_price);
		categoryView = (TextView) findViewById(R.id.device_category);
		infoView = (TextView) findViewById(R.id.device_info);
		numView = (TextView) findViewById(R.id.device_num);
		backBtn = (ImageView) findViewById(R.id.include_title_head_back);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText(getString(R.string.order_input));
		positonBtn = (Button) findViewById(R.id.postionBtn);
		positionChoice = (Button) findViewById(R.id.positionChoice);
		positonBtn.setOnClickListener(this);
		positionChoice.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The geocoded address replaces the stored one only when it is non-empty; otherwise the
		// button below shows whatever address already held.
		if (result.getAddress() != null && !"".equals(result.getAddress())) {
			address = result.getAddress();
			order.setAddress(address);
		}
		// This fills only the region text; it does not touch the region ids or fetch a new freight
		// fee.
		positionChoice.setText(address);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			super.onBackPressed();
			break;
		case R.id.postionBtn:
			// 定位: a later tap stops the earlier client before starting a new one.
			if (locationClient != null) {
				locationClient.stop();
			}
			initBaiduMap();
			break;
		case R.id.positionChoice:
			// ProvinceChoiceActivity's answer comes back in onActivityResult under ADDRESS_RESULT.
			intent = new Intent();
			intent.setClass(this, ProvinceChoiceActivity.class);
			startActivityForResult(intent, ADDRESS_RESULT);
			break;
		case R.id.okBtn:
			// 确认提交
			doSubmit();
			break;
		default:
			break;
		}

	}

	private void doSubmit() {
		// user comes from the base activity. When it is absent, login opens with switchFlag "buy",
		// and the result is handled under RESULT_BUY before the user must tap submit again.
		if (user == null) {
			Bundle bd = new Bundle();
			bd.putString("switchFlag", "buy");
			openActivityForResult(LoginActivity.class, bd, RESULT_BUY);
			return;
		}
		personName = personNameView.getText().toString();
		phoneNumber = phoneNumberView.getText().toString();
		province = positionChoice.getText().toString();
		address = addressView.getText().toString();
		// Checks run in on-screen order and stop at the first empty field, so only one toast
		// appears at a time.
		if ("".equals(personName)) {
			ToastUtils.showMessage("请输入联系人姓名");
			return;
		}

		if ("".equals(phoneNumber)) {
			ToastUtils.showMessage("请输入联系人电话");
			return;
		}

		if ("".equals(province)) {
			ToastUtils.showMessage("请选择省市区");
			return;
		}

		if ("".equals(address)) {
			ToastUtils.showMessage("请输入详细地址");
			return;
		}
		// The order is updated before the carriage check, so a rejected submit still leaves the
		// typed contact and address on it.
		order.setPersonName(personName);
		order.setPhone(phoneNumber);
		order.setProvince(province);
		order.setAddress(address);
		AbRequestParams params = new AbRequestParams();
		params.put("eoStatus", "1");

		params.put("eoTotalnum", String.valueOf(order.getDeviceNum()));
		params.put("eoSubtotal", order.getSubTotal());
		// A carriage of null or exactly "0" blocks the request. A value such as "0.0" or "￥0"
		// passes this check.
		if (null == order.getCarriage() || "0".equals(order.getCarriage())) {

			ToastUtils.showMessage("运费获取失败重新选择省市地区");
			return;
		}
		params.put("eoFreight", String.valueOf(order.getCarriage()));
		params.put("eoAmount", order.getTotal());
		params.put("createUser", user.getUserId());
		params.put("eiType", order.getCategory());
		params.put("eiTinct", order.getColor());
		params.put("craAddr", order.getAddress());
		// These ids come only from the region picker; when the region text came from location they
		// are whatever an earlier pick left, or null.
		params.put("craArea", districtId);
		params.put("craPro", provinceId);
		params.put("craCity", cityId);
		params.put("craPerson", order.getPersonName());
		params.put("craPhone", order.getPhone());
		// The progress dialog opened in onStart is closed in onFailure and on each branch of
		// onSuccess; onFinish does nothing.
		mAbHttpUtil.post(orderHttp, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				startProgressDialog("正在加载");
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				stopProgressDialog();
				ToastUtils.showMessage(error.getMessage());

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject js;
				try {
					js = new JSONObject(content);
					// Both keys are read with getString before result is checked. A reply missing
					// either key throws and ends in the 下单失败 toast.
					String result = js.getString("result");
					String msg = js.getString("msg");
					if ("success".equals(result)) {
						// The order number comes from eoNo and is the only value handed to the
						// payment screen.
						order.setOrderNumber(js.getString("eoNo"));
						ToastUtils.showMessage("下单完成");
						Bundle bd = new Bundle();
						bd.putSerializable("orderNumber", order.getOrderNumber());
						openActivity(GuoGuoPayActivity.class,bd);
					} else {
						ToastUtils.showMessage(msg);
					}
					stopProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					stopProgressDialog();
					ToastUtils.showMessage("下单失败");
				}

			}
		});

	}

	/**
	 * 获取地区对应额运费
	 */
	private void doGetEoFreight() {
		AbRequestParams params = new AbRequestParams();
		params.put("craPro", provinceId);
		// Only the province id is sent, so the fee depends on the province alone.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

				// A failed request only shows a toast, leaving the previous carriage and totals on
				// screen and on the order.
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, String content) {

				JSONObject js;
				try {
					js = new JSONObject(content);
					String result = js.getString("result");
					// "eoFreight" is read only after result reports success.
					if ("success".equals(result)) {
						String eoFreight = js.getString("eoFreight");
						// The new fee replaces the order's carriage and is added to the unchanged
						// subtotal. For example, fee "12" on a subtotal of 199.0 shows 总计:￥211.0.
						order.setCarriage(eoFreight);
						carriageView.setText("￥"+eoFreight);
						pTotalView.setText("￥"+total);
						String carriage = order.getCarriage();
						if(carriage.contains("￥")){
							carriage = carriage.replace("￥", "");
						}
						String sum = addCarriage(carriage);
						order.setTotal(sum);
						orderPriceView.setText("总计:￥"+sum);
					} else {
						ToastUtils.showMessage("获取运费失败");
					}

				} catch (JSONException e) {
					// A malformed reply is only logged, so the screen keeps the old freight values
					// with no message.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled picker or login leaves all fields as they were.
		switch (resultCode) {
		case RESULT_OK:
			String district = "";
			String province = "";
			String city = "";

			switch (requestCode) {
			case ADDRESS_RESULT:
				// 获取省市区的ID
				district = data.getStringExtra("district");
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				provinceId = data.getStringExtra("provinceId");
				cityId = data.getStringExtra("cityId");
				districtId = data.getStringExtra("districtId");
				String text = null;
				// With no district, the label is province plus city joined with no separator.
				if (district == null) {
					text = province + city;
				} else {
					text = province + city + district;
				}
				positionChoice.setText(text);
				// 获取运费
				doGetEoFreight();
				break;
			case RESULT_BUY:
				// Login success is judged by whether a "user" object is now stored in preferences,
				// not by the login screen's result data.
				if (PreferencesUtils.getObject(this, "user") != null) {
					ToastUtils.showMessage("登陆成功");
					user = ((User) PreferencesUtils.getObject(this, "user"));
				} else {
					ToastUtils.showMessage("登陆失败");
				}

				break;
			default:
				break;
			}

		// The RESULT_OK branch has no break and falls into default, which does nothing further.
		default:
			break;
		}

	}

	/**
	 * The float total goes through Float.toString so BigDecimal gets its short decimal form, not
	 * the binary float value. Example: 199.0 + "10" gives "209.0". A carriage that is not numeric
	 * throws NumberFormatException.
	 */
	private String addCarriage(String carriage) {
		return String.valueOf(new BigDecimal(Float.toString(total)).add(new BigDecimal(carriage)).floatValue());
	}

	@Override
	protected void onDestroy() {
		// The location client and the geocoder are released before super.onDestroy so that neither
		// calls back into a destroyed activity.
		if (locationClient != null) {
			locationClient.stop();
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		super.onDestroy();
	}

}
