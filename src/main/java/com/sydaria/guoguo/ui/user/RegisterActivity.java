/*
 * Registers a new account from a phone number, SMS code, password, role and region, and opens the
 * login screen when the server accepts it. On creation it injects views, wires the role radio
 * group and the region label, then fills parallel province, city and district lists from the local
 * City table. The three-column picker uses these lists to map selected positions back to record
 * ids. Requesting a code checks the phone and role, posts an SMS request and runs a 60-second
 * button countdown on a Timer that onDestroy cancels. Registering checks the network, validates
 * the fields in check() and posts the form with an MD5-hashed password.
 */
package com.sydaria.guoguo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.MD5Util;
import com.sydaria.guoguo.utils.NetworkUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.utils.ValidUtils;
import com.sydaria.guoguo_new.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 *
 */
public class RegisterActivity extends BaseFragmentActivity {

    @ViewInject(R.id.register_back_ll)
    private LinearLayout backLayout;// 返回 button
    @ViewInject(R.id.register_username)
    private EditText userEdt; //用户名
    @ViewInject(R.id.register_password1)
    private EditText psd1Edt; // 密码
    @ViewInject(R.id.register_code)
    private EditText codeEdt; // 验证码
    @ViewInject(R.id.extendCode)
    private EditText extendCode; // 扩展码

    /**
     * check() fills these from the trimmed inputs just before httpRegister sends them; onCodeClick
     * also sets userName for the SMS request.
     */
    private String userName; // 用户名
    private String password1; // 密码 1
    private String password2;
    private String extendcode; // 扩展码
    private String code;  // 验证码

    @ViewInject(R.id.register_btn)
    private ImageView registerBtn; // 注册
    @ViewInject(R.id.register_class_rg)
    private RadioGroup radioGroup; // 用户类型
    @ViewInject(R.id.register_class_rb1)
    private RadioButton classRb1; // 用户类型家长
    @ViewInject(R.id.register_class_rb2)
    private RadioButton classRb2; // 用户类型老师

    @ViewInject(R.id.register_location)
    private TextView registerLoc; // 地区选择
    private String regLocation;

    /**
     * The six lists are index-aligned: entry i of options1Items, provinceStr, options2Items,
     * cityStr, options3Items and districtStr all belong to the same first-column row. As a result,
     * the picker's (options1, options2, options3) positions point at the same element in the name
     * lists and in the City lists.
     */
    private List<City> options1Items = new ArrayList<>();
    private List<List<City>> options2Items = new ArrayList<>();
    private List<List<List<City>>> options3Items = new ArrayList<>();
    private ArrayList<String> provinceStr = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityStr = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> districtStr = new ArrayList<>();
    /**
     * Holds "parent" or "teacher" once a role radio is checked and stays empty until then, which
     * check() rejects; it is sent as role on register and as roleCode on the SMS request.
     */
    private String userClass = "";
    private String switchFlag;

    @ViewInject(R.id.register_back)
    private ImageView backIv; // 返回键
    private TextView titleTv;

    private String nickName;
    private String userId;
    private String hxpassword;


    /**
     * A single Intent is reused to launch the login screen; onSuccess sets its extras and target
     * class.
     */
    Intent intent = new Intent();

    /**
     * 验证码发送
     */
    @ViewInject(R.id.register_code_btn)
    private Button codeBtn; // 验证码
    /**
     * Seconds left on the code button; clickCode resets it to 60 before each countdown, and each
     * UI-thread tick decrements it once.
     */
    private int time = 60;
    private Timer timer = new Timer();
    TimerTask task;

    /**
     * Fixed city and district records are used for parent id 710000 instead of database rows;
     * initView sets their ids and parent ids so that 710000, 719900 and 719999 form a one-entry
     * chain.
     */
    private City taiwanS = new City();
    private City taiwanQ = new City();

    private DbUtils dbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Injection must happen before initView, which touches radioGroup and registerLoc; both
        // are null until it runs.
        ViewUtils.inject(this);
        dbUtils = GGApplication.getDbUtils();
        initView();
        // All picker data is loaded synchronously on the UI thread during creation, so the picker
        // is ready on the first tap of the region label.
        getProvinceFromDB();
    }

    /**
     * 关闭界面时停止倒计时
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both the task and the Timer so no further tick posts work to runOnUiThread after
        // the activity is gone.
        clearTimer();
    }

    /**
     * 初始化 View
     */
    private void initView() {
        // Passed on unchanged to LoginActivity after a successful registration.
        switchFlag = getIntent().getStringExtra("switchFlag");
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListenerImp());
        //地区选择

        registerLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new picker on each tap from the lists that getProvinceFromDB already
                // loaded.
                setLocationList();
            }
        });

        taiwanS.setCityName("");
        taiwanS.setId("719900");
        taiwanS.setLevel("");
        taiwanS.setPid("710000");

        taiwanQ.setCityName("");
        taiwanQ.setId("719999");
        taiwanQ.setLevel("");
        taiwanQ.setPid("719900");
    }

    /**
     * 用户信息校验
     *
     * @return
     */
    private boolean check() {
        // Reads all inputs, then tests them in order and shows a toast for the first failure only.
        // For example, an empty phone with a 3-character password reports only the empty phone.
        // The password must be 6 to 16 characters after trimming, a region must have been picked
        // (the picker sets regProvince), and a role must be chosen.
        userName = userEdt.getText().toString().trim();
        password1 = psd1Edt.getText().toString().trim();
        extendcode = extendCode.getText().toString().trim();
        code = codeEdt.getText().toString().trim();

        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showMessage("用户名为空!");
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showMessage("验证码为空!");
            return false;
        }
        if (TextUtils.isEmpty(password1)) {
            ToastUtils.showMessage("密码为空!");
            return false;
        }
        if (password1.length() < 6 || password1.length() > 16) {
            ToastUtils.showMessage("请设置6-16位的密码!");
            return false;
        }
        if (TextUtils.isEmpty(regProvince) || "请选择地区".equals(regLocation)) {
            ToastUtils.showMessage("请选择地区!");
            return false;
        }
        if ((!classRb1.isChecked() && !classRb2.isChecked())) {
            ToastUtils.showMessage("请选择用户角色!");
            return false;
        }

        if (TextUtils.isEmpty(userClass)) {
            ToastUtils.showMessage("请选择用户类型");
            return false;
        }

        return true;
    }

    /**
     * 缺少聊天账号信息时关闭界面
     */
    private void chatRegister() {
        // Runs after the login screen has been started. If the server reply lacks userId or
        // hxpassword, this activity finishes; otherwise it stays on the back stack.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(hxpassword)) {
            finish();
        }
    }

    /**
     * 返回按钮
     */
    @OnClick(R.id.register_back_ll)
    private void onClickBack(View view) {
        finish();
    }


    /**
     * 给服务器发送
     */
    private void httpRegister() {
        // Both onSuccess and onFailure close this dialog.
        startProgressDialog(getResources().getString(R.string.hint_regist_loading));
        RequestParams params = new RequestParams();
        params.addBodyParameter("phoneno", userName);
        // Only the MD5 hash of the password is sent, not the typed text.
        params.addBodyParameter("password", MD5Util.getMD5(password1));
        params.addBodyParameter("recode", code);
        params.addBodyParameter("role", userClass);
        params.addBodyParameter("extendcode", extendcode);
        // The three region values are record ids taken from the picker, not display names.
        params.addBodyParameter("regProvince", regProvince);
        params.addBodyParameter("regCity", regCity);
        params.addBodyParameter("regDistrict", regDistrict);
        String url = Constant.API_URL + "/guoguo/rest/mobileregister/register";
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        stopProgressDialog();
                        Map<String, Object> map = JSONUtil
                                .getMapForJson(responseInfo.result);
                        // The JSON reply is read as a map; String.valueOf turns a missing code
                        // into "null", which fails the "0000" test and falls through to the error
                        // toast.
                        String code = String.valueOf(map.get("code"));
                        String message = String.valueOf(map.get("msg"));
                        if (code.equals("0000")) {
                            ToastUtils.showMessage(message);
                            intent.putExtra("switchFlag", switchFlag);
                            intent.setClass(RegisterActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                            String nickName0 = String.valueOf(map.get("nickName"));
                            // String.valueOf(null) gives "null", so each field checks the raw map
                            // value and uses an empty string when the key is absent.
                            nickName = map.get("nickName") != null ? nickName0 : "";
                            String userId0 = String.valueOf(map.get("userId"));
                            userId = map.get("userId") != null ? userId0 : "";
                            String hxpassword0 = String.valueOf(map.get("hxpassword"));
                            hxpassword = map.get("hxpassword") != null ? hxpassword0 : "";

                            chatRegister();
                        } else {
                            ToastUtils.showMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(HttpException iE, String s) {
                        int error = iE.getExceptionCode();
                        // Exception code 0 is reported as network unavailable; any other code is
                        // reported as no data.
                        if (error == 0) {
                            ToastUtils.showMessage(R.string.network_unavailable);
                        } else {
                            ToastUtils.showMessage(R.string.network_nodata);
                        }
                        stopProgressDialog();
                    }
                });
    }

    /**
     * 获得验证码数据
     */
    private void getCodeData() {
        // Sends the phone and role to request an SMS code. A "0000" reply is silent, and any other
        // reply shows the server message. Only clickCode calls this, after onCodeClick has
        // validated both values.
        RequestParams params = new RequestParams();
        params.addBodyParameter("phoneno", userName);
        params.addBodyParameter("roleCode", userClass);
        String url = Constant.API_URL + "/guoguo/rest/mobileregister/sendsms";
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Map<String, Object> map = JSONUtil
                                .getMapForJson(responseInfo.result);
                        String code = String.valueOf(map.get("code"));
                        String message = String.valueOf(map.get("msg"));
                        if (code.equals("0000")) {
                            return;
                        } else {
                            ToastUtils.showMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(HttpException iE, String s) {
                        int error = iE.getExceptionCode();
                        if (error == 0) {
                            ToastUtils.showMessage(R.string.network_unavailable);
                        } else {
                            ToastUtils.showMessage(R.string.network_nodata);
                        }
                        stopProgressDialog();
                    }
                });
    }

    /**
     * 获得省 数据
     */
    private void getProvinceFromDB() {
        // Rows at level 2 form the first picker column. Rows with the listed grouping names are
        // removed, and i steps back after each removal so the element shifted into slot i is not
        // skipped.
        try {
            List<City> provinceList = dbUtils.findAll(Selector.from(City.class)
                    .where(WhereBuilder.b("level", "=", 2)));
            for (int i = 0; i < provinceList.size(); i++) {
                City p = provinceList.get(i);
                String cityName = provinceList.get(i).getCityName();
                if (cityName.equals("市辖区") ||
                        cityName.equals("县") ||
                        cityName.equals("省直辖县级行政区划") ||
                        cityName.equals("自治区直辖县级行政区划")) {
                    provinceList.remove(i);
                    i--;
                } else {
                    options1Items.add(p);
                    provinceStr.add(p.getCityName());
                    // getCityFromDB appends this row's third-column lists to options3Items and
                    // districtStr. Calling it once per kept row keeps all six lists the same
                    // length.
                    List<City> cityList = getCityFromDB(p.getId());
                    ArrayList<String> str = getCityNameList(cityList);
                    cityStr.add(str);
                    options2Items.add(cityList);
                }
            }
        } catch (Exception e) {
            // A failing query leaves the lists as far as they were filled, and the picker then
            // offers only those rows.
            e.printStackTrace();
            Log.e("---异常捕获", "" + e.getMessage());
        }

    }

    /**
     * 获得市 数据
     *
     * @param parentId
     * @return
     */
    private List<City> getCityFromDB(String parentId) {
        List<City> cityList = new ArrayList<>();

        List<List<City>> districts = new ArrayList<>();
        ArrayList<ArrayList<String>> districtStrs = new ArrayList<>();
        // Parent id 710000 is not queried; it gets the fixed taiwanS city, which has the single
        // taiwanQ district.
        if ("710000".equals(parentId)) {
            cityList.add(taiwanS);
            List<City> districtList = getDistrictFromDB("719900");
            ArrayList<String> strList = getCityNameList(districtList);
            districtStrs.add(strList);
            districts.add(districtList);
            //添加区
            options3Items.add(districts);
            districtStr.add(districtStrs);

            return cityList;
        }

        // Children are rows whose parent_id equals the given id. The same name filter applies, and
        // each kept city gets its district list appended to districts at the matching index.
        try {
            cityList = dbUtils.findAll(Selector.from(City.class)
                    .where(WhereBuilder.b("parent_id", "=", parentId)));
            for (int i = 0; i < cityList.size(); i++) {
                String cityName = cityList.get(i).getCityName();

                if (cityName.equals("中国") ||
                        cityName.equals("县") ||
                        cityName.equals("晋城市市辖区") ||
                        cityName.equals("市辖区") ||
                        cityName.equals("省直辖县级行政区划") ||
                        cityName.equals("自治区直辖县级行政区划")) {
                    cityList.remove(i);
                    i--;
                } else {
                    List<City> districtList = getDistrictFromDB(cityList.get(i).getId());
                    //  添加区
                    ArrayList<String> strList = getCityNameList(districtList);
                    districtStrs.add(strList);
                    districts.add(districtList);

                }

            }
            // Each call that reaches here adds one entry to options3Items and one to districtStr,
            // holding one district list per kept city.
            options3Items.add(districts);
            districtStr.add(districtStrs);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("---异常捕获", "" + e.getMessage());
        }

        return cityList;
    }

    /*
     * 获得区数据
     *
     * @param parentId
     * @return
     */
    private List<City> getDistrictFromDB(String parentId) {
        List<City> districtList = new ArrayList<>();
        // Id 719900 returns only the fixed taiwanQ record, without a query.
        if ("719900".equals(parentId)) {
            districtList.add(taiwanQ);
            return districtList;
        }
        try {
            districtList = dbUtils.findAll(Selector.from(City.class)
                    .where(WhereBuilder.b("parent_id", "=", parentId)));
            // Removes unwanted names in place, stepping i back after each removal as
            // getProvinceFromDB does.
            for (int i = 0; i < districtList.size(); i++) {
                String cityName = districtList.get(i).getCityName();
                if (cityName.equals("中国") ||
                        cityName.equals("县") ||
                        cityName.equals("晋城市市辖区") ||
                        cityName.equals("市辖区") ||
                        cityName.equals("省直辖县级行政区划") ||
                        cityName.equals("自治区直辖县级行政区划")) {
                    districtList.remove(i);
                    i--;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("---异常捕获", "" + e.getMessage());
        }

        return districtList;
    }

    /**
     * 转成列表显示
     *
     * @param citys
     * @return
     */
    private ArrayList<String> getCityNameList(List<City> citys) {
        // Names are copied in list order, so position k in the result matches position k in the
        // City list.
        ArrayList<String> cityNameList = new ArrayList<>();
        for (int i = 0; i < citys.size(); i++) {
            cityNameList.add(citys.get(i).getCityName());
        }
        return cityNameList;
    }

    /**
     * 获取验证码
     */
    private void clickCode() {

        // The button stays disabled until the countdown reaches zero, so a second request and a
        // second task cannot start meanwhile.
        codeBtn.setEnabled(false);
        getCodeData();
        // Each tick runs on the UI thread. Starting from 60, the button shows "60秒", "59秒" and so
        // on down to "2秒", then goes blank at 1. When time reaches 0, the button is re-enabled
        // with its label restored and the task cancels itself. time is decremented after each
        // update, so the first tick, at delay 0, shows 60.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time == 0) {
                            codeBtn.setEnabled(true);
                            codeBtn.setText("获取验证码");
                            task.cancel();
                        } else {
                            if (time <= 0)
                                ;
                            else {
                                codeBtn.setText(time + "秒");
                                if (time == 1) {
                                    codeBtn.setText("");
                                }
                            }

                        }

                        time--;
                    }
                });
            }
        };
        // Reset before scheduling, so a countdown started after an earlier one finished (which
        // left time at -1) begins again from 60.
        time = 60;
        timer.schedule(task, 0, 1000);
    }

    /**
     * 关闭
     */
    private void clearTimer() {

        // Both references are nulled, so a second call does nothing; the cancelled Timer cannot
        // schedule again afterwards.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class OnCheckedChangeListenerImp implements
            RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Records the role string for the chosen radio; any other checked id leaves userClass
            // unchanged.
            if (classRb1.getId() == checkedId) {
                userClass = "parent";
                classRb1.setChecked(true);
            } else if (classRb2.getId() == checkedId) {
                userClass = "teacher";
                classRb2.setChecked(true);
            }
        }
    }

    /**
     * 判断手机号是否正确
     *
     * @param phoneNumber
     * @return
     */
    public boolean checkPhoneNumber(String phoneNumber) {
        // The format rule comes from ValidUtils.isMobile; a failure shows a toast and returns
        // false.
        if (!ValidUtils.isMobile(phoneNumber)) {
            ToastUtils.showMessage("请输入正确的手机号");
            return false;
        }
        return true;
    }

    @OnClick(R.id.register_code_btn)
    public void onCodeClick(View view) {
        // The SMS request needs a valid phone and a chosen role, because getCodeData sends both.
        userName = userEdt.getText().toString().trim();
        if (!checkPhoneNumber(userName)) {
            return;
        }
        if (!classRb1.isChecked() && !classRb2.isChecked()) {
            ToastUtils.showMessage("请选择用户角色!");
            return;
        }
        clickCode();
    }

    @OnClick(R.id.register_btn)
    public void onRegisterClick(View view) {
        // check() and the request run only when this network test passes.
        if (NetworkUtils.printNetworkInfo(this)) { // 网络不可用
            ToastUtils.showMessage("网络不可用,请检查网络设置");
        } else if (check()) {
            httpRegister();
        }
    }

    /**
     * 地区的联动
     */
    private String regProvince; // 省
    private String regCity;
    private String regDistrict; // 县

    public void setLocationList() {
        // The listener maps the three selected positions to display text, with the names joined
        // without a separator. It also stores the ids of the City records at the same positions,
        // which check() and httpRegister use later.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(RegisterActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = provinceStr.get(options1)
                        + cityStr.get(options1).get(options2)
                        + districtStr.get(options1).get(options2).get(options3);
                regProvince = options1Items.get(options1).getId();
                regCity = options2Items.get(options1).get(options2).getId();
                regDistrict = options3Items.get(options1).get(options2).get(options3).getId();
                registerLoc.setText(tx);
            }
        }).build();

        // The name lists passed here must have the same shape as the options*Items lists, because
        // the selected positions index both.
        pvOptions.setPicker(provinceStr, cityStr, districtStr);//三级选择器
        pvOptions.show();
    }

}
