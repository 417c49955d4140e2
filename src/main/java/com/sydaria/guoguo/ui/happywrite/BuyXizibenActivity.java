/*
 * Shows an order form for the workbooks passed in through the launching Intent, lets the user pick
 * a province, city and district, and posts the order to the server. onCreate reads the list, unit
 * price, postage, displayed total and item count from the extras. It then starts a background
 * thread that fills three nested option lists from the local City table, and binds the views. The
 * region picker opens only after that thread sets cityListLoaded, and its selection fills the
 * province, city, district and regionId fields. commitOrder reads those fields, and a "200"
 * response code opens the payment screen with the returned info.
 */
package com.sydaria.guoguo.ui.happywrite;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.XizibenOderAdapter;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.model.XizibenInfo;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyXizibenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Workbook entries from the "orderList" extra; setupView removes entries with a count of zero
     * before the adapter and commitOrder use the list.
     */
    private ArrayList<XizibenInfo.WorkbooklistBean> mlist;
    private Button include_title_head_back;
    private ListView xiZiBenOrderlistView;
    /**
     * Unit price and postage are parsed from the string forms of their extras, while priceSum is
     * shown exactly as passed in.
     */
    private Float mPrice;
    private Float mPostage;
    private String priceSum;
    private TextView titleView;
    private EditText order_personName,order_phoneNumber,order_address;
    private Button positionChoice,okBtn;
    private TextView order_price_sum;


    private DbUtils dbUtils;
    /**
     * Total item count from the "sumNUm" extra, multiplied by mPrice to build the posted price.
     */
    private int sumNUm;
    /**
     * The picker's selection callback sets these together, and commitOrder refuses to submit while
     * city is still null, so a region must be picked first.
     */
    private String province, city, district;
    private String regionId;
    private OptionsPickerView pvOptions;
    /**
     * These are parallel lists for the three-column picker: index i of options2Items and
     * options3Items belongs to province i in options1Items, and options3Items[i][j] holds the
     * districts of city j of that province.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * The loader thread writes this flag and the UI thread reads it; volatile makes the flag, set
     * after the lists are filled, visible to selectRegionId.
     */
    private volatile boolean cityListLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_xiziben);

        // Every one of these extras must be present, since each read dereferences its value, and
        // the cast for sumNUm unboxes an Integer.
        mlist = (ArrayList<XizibenInfo.WorkbooklistBean>) getIntent().getExtras().get("orderList");
        mPostage = Float.parseFloat(getIntent().getExtras().get("postage").toString());
        mPrice = Float.parseFloat(getIntent().getExtras().get("price").toString());
        priceSum = (String) getIntent().getExtras().get("priceSum");
        sumNUm= (int) getIntent().getExtras().get("sumNUm");

        // Loading starts before the views are bound, and the picker waits on cityListLoaded rather
        // than on this call.
        initCityList();
        initView();
        setupView();


    }

    private void setupView() {
        titleView.setText("订   单");

        include_title_head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Adds a 60dp footer row that marks the end of the list.
        TextView textView = new TextView(this);
        textView.setText("---已经在最底下了---");
        textView.setGravity(Gravity.CENTER);
        ListView.LayoutParams params =
                new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, dip2px(60));
        textView.setLayoutParams(params);
        xiZiBenOrderlistView.addFooterView(textView);

        positionChoice.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        order_price_sum.setText(priceSum);




        /* 删除数量为0的集合成员 */
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).getNum() == 0) {
                mlist.remove(i);
                i--;
            }
        }

        xiZiBenOrderlistView.setAdapter(new XizibenOderAdapter(this, mlist, R.layout.item_xiziben_order,mPrice));
    }

    private void initView() {
        include_title_head_back= ((Button)findViewById(R.id.include_title_head_back));
        titleView = ((TextView)findViewById(R.id.include_title_head_title));
        order_personName= ((EditText)findViewById(R.id.order_personName));
        order_phoneNumber= ((EditText)findViewById(R.id.order_phoneNumber));

        positionChoice = ((Button) findViewById(R.id.positionChoice));

        okBtn = ((Button)findViewById(R.id.okBtn));
        order_address= ((EditText)findViewById(R.id.order_address));

        order_price_sum = ((TextView)findViewById(R.id.device_order_price));

        xiZiBenOrderlistView = ((ListView)findViewById(R.id.xiZiBenOrderlistView));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.positionChoice:
                selectRegionId();
                break;
            case R.id.okBtn:
                commitOrder();
                break;
            default:
                break;
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        // density is pixels per dp, so 60dp at density 3.0 gives 180 + 0.5, truncated to 180; the
        // +0.5 rounds to the nearest pixel.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);

    }

    /* 提交订单 */
    private void commitOrder() {
        // Builds comma-joined "gradelevel:num" pairs with no trailing comma; levels 1 and 3 with
        // counts 2 and 1 give "1:2,3:1".
        String goodsInfo = "";
        for (int i = 0; i < mlist.size(); i++) {
            goodsInfo = goodsInfo + mlist.get(i).getGradelevel() + ":" + mlist.get(i).getNum();
            if (i < mlist.size() - 1) {
                goodsInfo += ",";
            }
        }
        String personName = order_personName.getText().toString().trim();
        String phoneNumber = order_phoneNumber.getText().toString().trim();
        String phoneNumberConfirm  = order_phoneNumber.getText().toString().trim();
        String orderAdress = order_address.getText().toString().trim();

        // Blank fields or an unpicked region stop here with a toast and send no request.
        if (TextUtils.isEmpty(personName) || TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(phoneNumberConfirm)
                || TextUtils.isEmpty(orderAdress) || city == null) {
            ToastUtils.showMessage("填写不全,请完善信息");
            return;
        } else {
            startProgressDialog("提交中");
            final String city1;
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId",user.getUserId());
            params.addBodyParameter("content", goodsInfo);
            params.addBodyParameter("username", personName);
            params.addBodyParameter("phone", phoneNumber);
            params.addBodyParameter("province", province);
            // The placeholder city names 市辖区 and 县 are sent as an empty city, matching the picker
            // label that leaves them out.
            if (city.equals("市辖区") || city.equals("县")) {
                city1="";
            }else {
                city1=city;
            }
            params.addBodyParameter("city", city1);
            params.addBodyParameter("district", district);
            params.addBodyParameter("address", orderAdress);
            // Building the BigDecimal from mPrice's string form keeps the product exact before it
            // is converted back to float; for example, 12.5 × 3 gives 37.5.
            params.addBodyParameter("price", String.valueOf(new BigDecimal(mPrice.toString()).multiply(BigDecimal.valueOf(sumNUm)).floatValue()));
            params.addBodyParameter("postage", String.valueOf(mPostage));

            String url = this.getString(R.string.baseUrl) + getString(R.string.url_klxz_submitorder);
            // The callback runs after the request completes, and both the success and failure
            // paths close the progress dialog opened above.
            GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        if (jsonObject != null) {
                            // The casts expect "code" and "msg" to hold string values; a missing
                            // key throws JSONException, which is handled below.
                            String rsCode = (String) jsonObject.get("code");
                            String rsMsg = (String) jsonObject.get("msg");

                            if (rsCode.equals("200")) {
                                // After success, the button is disabled so this screen cannot
                                // submit the same order again, and the raw "info" JSON is handed
                                // to the payment screen.
                                okBtn.setText("提交成功");
                                okBtn.setEnabled(false);
                                String object = jsonObject.get("info").toString();

                                Intent intent = new Intent();
                                intent.putExtra("info", object);
                                intent.setClass(BuyXizibenActivity.this, XizibenOrderActivityAndWXPayOrZFBPay.class);
                                startActivity(intent);
                            } else {
                                ToastUtils.showMessage(rsMsg);
                            }
                            stopProgressDialog();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showMessage("提交结果解析失败,请查看订单状态");
                    }
                    stopProgressDialog();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    stopProgressDialog();
                    e.printStackTrace();
                    ToastUtils.showMessage(s);
                }
            });
        }
    }

    private void initCityList() {
        // The database queries run on a plain thread so the UI thread is not blocked; the lists
        // are filled province by province.
        new Thread() {
            @Override
            public void run() {
                dbUtils = GGApplication.getDbUtils();
                try {
                    //查询出所有的省或直辖市
                    List<City> cities = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("level", "=", "2")));
                    for (City firstCity : cities) {
                        options1Items.add(firstCity.getCityName());
                        //查询出所有的市
                        List<City> cities2 = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", firstCity.getId())));
                        ArrayList<String> options2 = new ArrayList<>();
                        ArrayList<ArrayList<String>> options3 = new ArrayList<>();
                        // A province with no child rows gets one empty city and one empty
                        // district, so every index the picker can select still exists.
                        if (cities2.size() > 0) {
                            for (City secondCity : cities2) {
                                options2.add(secondCity.getCityName());
                                //查询出所有的区
                                ArrayList<String> options33 = new ArrayList<>();
                                List<City> cities3 = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", secondCity.getId())));
                                // A city with no districts gets a single empty entry, which makes
                                // selectRegionId resolve the city itself.
                                if (cities3.size() == 0) {
                                    options33.add("");
                                } else
                                    for (City thirdCity : cities3) {
                                        // Rows named 市辖区 are skipped only at district level; at
                                        // city level they stay, and the label and request handle
                                        // them separately.
                                        if (thirdCity.getCityName().equals("市辖区")) continue;
                                        options33.add(thirdCity.getCityName());
                                    }
                                options3.add(options33);
                            }
                        } else {
                            options2.add("");
                            ArrayList<String> options33 = new ArrayList<>();
                            options33.add("");
                            options3.add(options33);
                        }
                        options2Items.add(options2);
                        options3Items.add(options3);
                    }
                    // The flag is set only after every list is filled; on a DbException it stays
                    // false, and the picker keeps showing the loading toast.
                    cityListLoaded = true;
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void selectRegionId() {
        if (!cityListLoaded) {
            ToastUtils.showMessage("数据加载中,请稍候");
            return;
        }
        // The picker is built once and reused, so its lists are bound on the first tap after
        // loading finishes.
        if (pvOptions == null) {
            pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    province = options1Items.get(options1);
                    city = options2Items.get(options1).get(option2);
                    district = options3Items.get(options1).get(option2).get(options3);
                    // For 市辖区 or 县 the city part is left out of the label, which then shows only
                    // the province and district.
                    String tx = (!city.equals("市辖区") && !city.equals("县")) ?
                            province + city + district : province + district;
                    positionChoice.setText(tx);

                    City item = null;
                    try {
                        // District names can repeat across cities, so the candidates found by name
                        // are narrowed to the one whose pid equals the chosen city's id, and that
                        // city is looked up under the chosen province.
                        if (!TextUtils.isEmpty(district)) {
                            List<City> cities1 = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("name", "=", district)));
                            City provinceItem = dbUtils.findFirst(Selector.from(City.class).where(WhereBuilder.b("name", "=", province).and("level", "=", "2")));
                            City cityItem = dbUtils.findFirst(Selector.from(City.class).where(WhereBuilder.b("name", "=", city).and("parent_id", "=", provinceItem.getId())));
                            for (int i = 0; i < cities1.size(); i++) {
                                if (cities1.get(i).getPid().equals(cityItem.getId())) {
                                    item = cities1.get(i);
                                    break;
                                }
                            }
                        } else if (TextUtils.isEmpty(city)) {
                            item = dbUtils.findFirst(Selector.from(City.class).where(WhereBuilder.b("name", "=", province)));
                        } else {
                            item = dbUtils.findFirst(Selector.from(City.class).where(WhereBuilder.b("name", "=", city)));
                        }

                        regionId = item.getId();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            })
                    .setSubmitText("确定")
                    .setCancelText("取消")
                    .setTitleText("城市选择")
                    .setSubCalSize(18)
                    .setTitleSize(18)
                    .setTitleColor(Color.BLACK)
                    .setSubmitColor(Color.BLUE)
                    .setCancelColor(Color.BLUE)
                    .setLinkage(true)//设置是否联动
                    .setCyclic(false, false, false)//循环与否
                    .setOutSideCancelable(false)// 点击外部是否dismiss
                    .setSelectOptions(2, 0, 0)  //设置默认选中项
                    .build();
            // The three lists passed here are the ones the loader thread filled, and the picker
            // reads them by the same indexes the callback uses.
            pvOptions.setPicker(options1Items, options2Items, options3Items);
        }
        pvOptions.show();
    }
}
