/*
 * Shows a product purchase screen: it posts to a device search endpoint, builds model and color
 * radio buttons from the JSON reply, and fills the image slideshow, name and price. Both radio
 * groups share one listener that records the chosen value and fills the pending Order. That
 * listener also looks up the matching model/color row to show its stock and move the slideshow to
 * its picture. The plus and minus buttons edit the quantity field, and the confirm button checks
 * model, color, quantity and stock before handing the Order to OrderDetailActivity. initView must
 * run before initData, because the response handler and listeners use the views and lists each
 * creates.
 */
package com.sydaria.guoguo.ui.buydevice;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbViewUtil;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.DeviceProperty;
import com.sydaria.guoguo.model.Order;
import com.sydaria.guoguo.model.ProductInfo;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.SlideShowView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and checked-change listener, so onClick dispatches on view id and
 * onCheckedChanged on each button's tag.
 */
public class BuyGuoActivity extends GuoBaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private Button okBtn;// 确定
	private TextView priceView, infoView, stockNumText;// 价格 信息 库存
	private ImageButton decBtn, incBtn;// 加减
	private EditText numEdit;// 数量
	private RadioGroup choiceCategory, choiceColor;
	private RadioButton rbCategory1, rbCategory2, rbColor1, rbColor2, rbColor3;
	/**
	 * Last quantity parsed from numEdit; onClick re-reads the field each time rather than relying
	 * on this value.
	 */
	private int num = 0;
	private Bitmap bitmap;

	private Button backBtn;
	/**
	 * Selected model value taken from the chosen button's tag; the empty string means nothing is
	 * chosen and blocks confirmation.
	 */
	private String category = "";
	private String color = "";
	private String categoryValue;
	private String colorValue;
	ProductInfo productInfo = null;
	private String price;
	private SlideShowView mSlideShowView;
	/**
	 * Rows from propertyList, one per model/color combination, each read for eiTinct, eiType,
	 * eiPicurl and inventory.
	 */
	private List<Map<String, Object>> listProperty;
	private DeviceProperty deviceProperty;
	List<Map<String, Object>> categoryList;
	List<Map<String, Object>> eiColList;
	AbImageLoader mAbImageLoader ;
	List<String> imageList2;
	List<String> imageList3;
	/**
	 * Order built up across selections and sent to the next screen; created once in initData and
	 * reused on each confirm.
	 */
	private Order order;
	private String deviceId;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device);
		mAbImageLoader = AbImageLoader.getInstance(this);  
		mAbImageLoader.setErrorImage(R.mipmap.default_400_300);
		// initView must come first: it looks up the views and creates the image lists that
		// initData's request callback writes into.
		initView();
		initData();
	}

	@Override
	protected void initData() {
		// The request URL must be set before getProduct posts to it.
		url = getString(R.string.baseUrl)  + getString(R.string.url_device_search);
		order = new Order();
		categoryList = new ArrayList<Map<String, Object>>();
		eiColList = new ArrayList<Map<String, Object>>();
		getProduct();
	}

	/**
	 * Downloads and decodes an image on the calling thread, blocking until done; returns null when
	 * the connection or read fails with an IOException.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 添加颜色状态
	 * 
	 * @param normal
	 *            默认的颜色
	 * @param pressed
	 *            按下的颜色
	 * @param focused
	 *            获得焦点的颜色
	 * @param unable
	 *            窗口获得焦点时的颜色
	 * @return
	 */
	private ColorStateList createColorStateList(int normal, int pressed,
			int focused, int unable) {
		// Colors line up by index with the state sets below, and ColorStateList picks the first
		// set the view's state matches. For example, pressed and enabled gives pressed, and
		// enabled without focus gives normal. Disabled but focused gives focused, and disabled and
		// unfocused in a focused window gives unable.
		int[] colors = new int[] { pressed, focused, normal, focused, unable,
				normal };
		int[][] states = new int[6][];
		states[0] = new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		// The empty set matches any state, so normal is the fallback.
		states[5] = new int[] {};
		ColorStateList colorList = new ColorStateList(states, colors);
		return colorList;
	}

	// 获取产品信息
	public ProductInfo getProduct() {
		// The post is asynchronous, so the returned productInfo is whatever the field held when
		// called; the handler below replaces it once the reply arrives.
		mAbHttpUtil.post(url, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@TargetApi(21)
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					// Each getString throws JSONException if its key is missing, which lands in
					// the catch and toasts the message.
					JSONObject json = new JSONObject(content);
					String result = json.getString("result");
					String msg = json.getString("msg");
					if ("success".equals(result)) {
						String propertyList = json.getString("propertyList");
						String mEiColList = json.getString("eiColList");
						String imageList = json.getString("imageList");
						String categoryStr = json.getString("eiTypeList");
						String name = json.getString("eiName");
						String eiPrice = json.getString("eiPrice");

						// The cleared lists are then replaced by freshly parsed ones, so
						// onCheckedChanged looks up labels in the latest reply.
						categoryList.clear();
						eiColList.clear();

						 List<Map<String, Object>> listPropertyMap =JSONUtil.getlistForJson(propertyList);
						 eiColList = JSONUtil.getlistForJson(mEiColList);
						 categoryList = JSONUtil.getlistForJson(categoryStr);

						// Dynamically built buttons replace whatever the group held before.
						choiceCategory.removeAllViews();
						// A 10 dp margin on every side and an 80 dp button width, converted to
						// pixels for this screen's density.
						int space = new Float(AbViewUtil.dip2px(
								BuyGuoActivity.this, 10)).intValue();
						for (Map<String, Object> map : categoryList) {
							RadioButton radBtn = new RadioButton(BuyGuoActivity.this);
							RadioGroup.LayoutParams layout = new RadioGroup.LayoutParams(
									new Float(AbViewUtil.dip2px(
											BuyGuoActivity.this, 80)).intValue(),
									RadioGroup.LayoutParams.WRAP_CONTENT);
							layout.setMargins(space, space, space, space);
							radBtn.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
							// A transparent button drawable hides the radio circle, so the
							// background drawable alone shows selection.
							radBtn.setButtonDrawable(new ColorDrawable(
									Color.TRANSPARENT));
							radBtn.setText(map.get("label").toString());
							// The tag map marks which group the button belongs to ("type" for
							// model) and carries its value, since both groups share one change
							// listener.
							HashMap<String, String> tag = new HashMap<String, String>();
							tag.put("type", "type");
							tag.put("value", map.get("value").toString());
							radBtn.setTag(tag);
							ColorStateList csl = getResources()
									.getColorStateList(R.drawable.wordstyle);
							radBtn.setTextColor(csl);
							radBtn.setGravity(Gravity.CENTER);
							radBtn.setLayoutParams(layout);
							choiceCategory.addView(radBtn);
						}
						choiceColor.removeAllViews();
						 for (Map<String, Object> map1 : eiColList) {
						 RadioButton radBtn = new RadioButton(BuyGuoActivity.this);
						 RadioGroup.LayoutParams layout = new
						 RadioGroup.LayoutParams(
						 new Float(AbViewUtil.dip2px(BuyGuoActivity.this,
						 80)).intValue(),
						 RadioGroup.LayoutParams.WRAP_CONTENT);
						 layout.setMargins(space, space, space, space);
						 radBtn.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
						 radBtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
						 radBtn.setText(map1.get("label").toString());
						 HashMap<String, String> tag = new HashMap<String, String>();
						 // Color buttons are tagged "color" so the shared listener can tell them
						 // from model buttons.
						 tag.put("type", "color");
						 tag.put("value", map1.get("value").toString());
						 radBtn.setTag(tag);
						 ColorStateList csl = getResources().getColorStateList(
						 R.drawable.wordstyle);
						 radBtn.setTextColor(csl);
						 radBtn.setGravity(Gravity.CENTER);
						 radBtn.setLayoutParams(layout);
						 choiceColor.addView(radBtn);
						 }
						List<String> listImaList = JSONUtil.getliststrForJson(imageList);
						BuyGuoActivity.this.listProperty = listPropertyMap;
						productInfo = new ProductInfo();
						productInfo.setColorList(eiColList);
						productInfo.setCategoryList(categoryList);
						productInfo.setImageList(listImaList);
						productInfo.setName(name);
						productInfo.setEiPrice(eiPrice);
						// The slideshow is only updated when the reply carries at least one image.
						if (productInfo.getImageList() != null
								&& productInfo.getImageList().size() > 0) {

							setImageUrl(productInfo.getImageList());
						}

						// Scrolling movement lets long HTML product text scroll inside the view.
						infoView.setMovementMethod(ScrollingMovementMethod
								.getInstance());
						infoView.setText(Html.fromHtml(productInfo.getName()));
						priceView.setText("￥" + productInfo.getEiPrice());
					}else{
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage(e.getMessage());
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
		return productInfo;
	}

	@Override
	protected void initView() {
		this.stockNumText = (TextView) findViewById(R.id.stock_num);
		mSlideShowView = (SlideShowView) findViewById(R.id.mSlideShowView);
		this.rbCategory1 = (RadioButton) findViewById(R.id.category_1);
		this.rbCategory2 = (RadioButton) findViewById(R.id.category_2);
		this.rbColor1 = (RadioButton) findViewById(R.id.color_1);
		this.rbColor2 = (RadioButton) findViewById(R.id.color_2);
		this.rbColor3 = (RadioButton) findViewById(R.id.color_3);
		this.priceView = (TextView) findViewById(R.id.device_price);
		this.infoView = (TextView) findViewById(R.id.device_info);
		this.okBtn = (Button) findViewById(R.id.okBtn);
		this.backBtn = (Button) findViewById(R.id.include_title_head_back);
		this.decBtn = (ImageButton) findViewById(R.id.device_dec);
		this.incBtn = (ImageButton) findViewById(R.id.device_inc);
		this.numEdit = (EditText) findViewById(R.id.device_num);
		this.choiceCategory = (RadioGroup) findViewById(R.id.device_category_choice);
		this.choiceColor = (RadioGroup) findViewById(R.id.device_color_choice);
		// Listeners are attached after clearing, so clearing does not reach onCheckedChanged and
		// category and color stay empty until the user picks.
		choiceCategory.clearCheck();
		choiceColor.clearCheck();
		choiceColor.setOnCheckedChangeListener(this);
		choiceCategory.setOnCheckedChangeListener(this);
		incBtn.setOnClickListener(this);
		decBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		imageList2 = new ArrayList<String>();
		imageList3 = new ArrayList<String>();
	}

	// imageList2 holds full image URLs for the slideshow, imageList3 the raw paths
	private void setImageUrl(List<String> imageUrls) {
		// Both lists are cleared and refilled in step, so an index in one matches the same image
		// in the other; onCheckedChanged relies on this to find the slideshow position from a raw
		// path.
		imageList2.clear();
		imageList3.clear();
		for (String str : imageUrls) {
			imageList2.add(Constant.IMAGE_URL2 + str);
			imageList3.add(str);
		}

		mSlideShowView.setImageUrls(imageList2);
		mSlideShowView.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			super.onBackPressed();
			break;
		case R.id.device_inc:
			// An empty field counts as 0, so plus on an empty field gives 1; other text is parsed
			// and raised by one, e.g. "3" becomes "4".
			if ("".equals(numEdit.getText().toString())) {
				num = 0;
			} else {
				num = Integer.parseInt(numEdit.getText().toString());
			}
			num = num + 1;
			numEdit.setText(String.valueOf(num));
			break;
		case R.id.device_dec:
			if ("".equals(numEdit.getText().toString())) {
				num = 0;
			} else {
				num = Integer.parseInt(numEdit.getText().toString());
			}
			// Decrement stops at zero: "0" stays "0", while "3" becomes "2".
			if (num != 0) {
				num = num - 1;
			}
			numEdit.setText(String.valueOf(num));
			break;
		case R.id.okBtn:
			// Checks run in the order model, color, quantity, stock, and the first failure toasts
			// and returns without leaving the screen.
			if (category == null || "".equals(category)) {
				ToastUtils.showMessage("请选择型号");
				return;
			}
			if (color == null || "".equals(color)) {
				ToastUtils.showMessage("请选择颜色");
				return;
			}
			// Unparseable text counts as 0 and so fails the quantity check.
			try {
				num = Integer.parseInt(numEdit.getText().toString());
			} catch (Exception e) {
				num = 0;
			}
			if (num <= 0) {
				ToastUtils.showMessage("请选择数量");
				return;
			}
			// An empty stock label means no model/color row matched the selection; "0" means none
			// are left.
			if ("".equals(stockNumText.getText())
					|| "0".equals(stockNumText.getText())) {
				ToastUtils.showMessage("库存为0,请选购其他商品");
				return;
			}

			// The quantity goes out both as a "num" string extra and inside the Order; carriage is
			// fixed at "0".
			Intent intent = new Intent();
			intent.putExtra("num", numEdit.getText().toString());
			order.setProductInfo(productInfo.getName());
			order.setDeviceNum(Integer.parseInt(numEdit.getText().toString()));
			if ("".equals(numEdit.getText().toString())) {
				return;
			}
			order.setCategory(category);
			order.setColor(color);
			order.setDevicePrice(productInfo.getEiPrice());
			order.setCarriage("0");
			intent.putExtra("order", order);
			intent.setClass(this, OrderDetailActivity.class);
			startActivity(intent);
			break;
		}
	}



	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both groups report here; the button's tag, set when it was built, says which selection
		// changed.
		RadioButton rb = (RadioButton) findViewById(checkedId);
		HashMap<String, String> tag = (HashMap<String, String>) rb.getTag();
		if (tag != null && "type".equals(tag.get("type").toString())) {
			category = tag.get("value").toString();
			// The label of the matching entry goes into the order as the display value, alongside
			// the raw value.
			for (Map<String, Object> map : categoryList) {
				if (this.category.equals(map.get("value").toString())) {
					order.setCategory(category);
					order.setCategoryValue(map.get("label").toString());
				}
			}
		}
		if (tag != null && "color".equals(tag.get("type").toString())) {
			color = tag.get("value").toString();
			for (Map<String, Object> map : eiColList) {
				if (this.color.equals(map.get("value").toString())) {
					order.setColor(color);
					order.setColorValue(map.get("label").toString());
				}
			}
		}

		// radioButton颜色和型号选择时
		deviceProperty = null;
		if (color != null && category != null && listProperty != null
				&& listProperty.size() > 0) {
			// When several rows match, the last one wins; the order's image URL is the matching
			// row's picture path with the image prefix.
			for (Map<String, Object> map : listProperty) {
				if(color==null||category==null ){
					continue;
				}
				if (color.equals(map.get("eiTinct").toString())
						&& category.equals(map.get("eiType").toString())) {
					deviceProperty = new DeviceProperty();
					deviceProperty.setEiTinct(map.get("eiTinct").toString());
					deviceProperty.setEiType(map.get("eiType").toString());
					deviceProperty.setEiPicurl(map.get("eiPicurl").toString());
					deviceProperty.setInventory(map.get("inventory").toString());
					order.setImageUrl(Constant.IMAGE_URL2
							+ map.get("eiPicurl").toString());
				}
			}
		}
		if (deviceProperty != null) {
			// The raw path list mirrors the slideshow order, so the matched index moves the
			// slideshow to this combination's picture.
			for (int i = 0; i < imageList3.size(); i++) {
				if (deviceProperty.getEiPicurl().equals(imageList3.get(i))) {
					mSlideShowView.setCurrentItem(i);
				}
			}
			// Missing inventory shows "0", which the confirm check treats as out of stock.
			if(deviceProperty.getInventory()!=null){
				stockNumText.setText(deviceProperty.getInventory());
			}else{
				stockNumText.setText("0");
			}
		} else {
			stockNumText.setText("");
		}
	}

}
