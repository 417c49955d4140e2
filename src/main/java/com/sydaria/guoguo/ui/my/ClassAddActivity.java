/*
 * Lets the signed-in user apply for a student's place in a class. A region is picked from a
 * three-level province/city/district picker built from the local City table on a background
 * thread. School, grade and class come from chooser activities whose replies land in
 * onActivityResult. Relation and sex come from bottom wheel dialogs. Each choice gates the next,
 * and a training school hides the grade row and switches the submit endpoint. doAdd posts the
 * collected ids and, when the server answers "0000", finishes with RESULT_OK and "RESULT"="Add".
 */
package com.sydaria.guoguo.ui.my;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.bigkoo.pickerview.OptionsPickerView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassAddActivity extends GuoBaseFragmentActivity implements View.OnClickListener {
    /**
     * Request codes that pair each chooser activity's reply with the field it fills in
     * onActivityResult.
     */
    private final int RESULT_PROVINCE = 600;
    private final int RESULT_SCHOOL = 601;
    private final int RESULT_GRADE = 602;
    private final int RESULT_CLASS = 603;

    Button backBtn;
    Button btnSex, btnSchool, btnClass, btnGrade;
    Button btnProvinceChoice;
    TextView titleView;
    /**
     * These ids stay null until the matching choice is made, and onClick uses the nulls to enforce
     * the order region, school, grade, class.
     */
    private String regionId;
    private String schoolId;
    private String gradeId;
    private String classId;
    EditText stuNameText; // 学生姓名
    /**
     * Relation options from the server, each a map with "id" and "name"; wheel position i is entry
     * i of this list.
     */
    List<Map<String, Object>> listMap;
    /**
     * Submit endpoint, set in initData and swapped in onActivityResult between the regular and
     * training-school class-add URLs.
     */
    private String url = "";
    private String relationUrl;
    private String schoolUrl;
    private String gradeUrl;
    private String classUrl;
    Button relationBtn;
    Button okBtn;
    private View relationView, sexView;
    private AbWheelView relationWheelView, sexWheelView;//底部弹出列表对象
    private LinearLayout layout_grader;
    /**
     * Taken from the school chooser's reply; true removes the grade requirement and changes the
     * endpoint.
     */
    private boolean isTrainSchool;//是否培训学校

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_add);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        btnSex = (Button) findViewById(R.id.btn_sex);
        btnSex.setOnClickListener(this);

        relationBtn = (Button) findViewById(R.id.relation_btn);
        btnSchool = (Button) findViewById(R.id.btn_school);
        btnClass = (Button) findViewById(R.id.btn_class);
        btnGrade = (Button) findViewById(R.id.btn_grade);
        btnSchool.setOnClickListener(this);
        btnClass.setOnClickListener(this);
        btnGrade.setOnClickListener(this);
        relationBtn.setOnClickListener(this);
        stuNameText = (EditText) findViewById(R.id.stuname_text);
        layout_grader = (LinearLayout) findViewById(R.id.layout_grader);
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("班级申请");
        btnProvinceChoice = (Button) findViewById(R.id.btn_province_choice);
        btnProvinceChoice.setOnClickListener(this);

        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
        okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Starts as the regular class-add endpoint until a school choice says otherwise.
        url = getString(R.string.baseUrl) + getString(R.string.url_class_add);
        relationUrl = getString(R.string.baseUrl) + getString(R.string.url_get_relation);
        schoolUrl = getString(R.string.baseUrl) + getString(R.string.url_get_school);
        gradeUrl = getString(R.string.baseUrl) + getString(R.string.url_get_grade);
        classUrl = getString(R.string.baseUrl) + getString(R.string.url_get_class);
        listMap = new ArrayList<Map<String, Object>>();
        // Both loads run asynchronously, so the relation wheel and region picker have data only
        // after each finishes.
        getRelation();
        //获取城市列表
        initCityList();
    }

    private void getRelation() {
        AbRequestParams params = new AbRequestParams();
        mAbHttpUtil.get(relationUrl, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    String code = json.getString("code");
                    String msg = json.getString("msg");
                    // "0000" is the server's success code; any other code shows the server's msg
                    // instead.
                    if ("0000".equals(code)) {
                        listMap.clear();
                        String relationList = json.getString("result");
                        listMap = JSONUtil.getlistForJson(relationList);
                        // The first relation's id is stored as the button tag, so a submit works
                        // even if the wheel is never opened. The tag holds the id while the text
                        // shows the name.
                        if (listMap != null && listMap.size() > 0) {
                            relationBtn.setTag(listMap.get(0).get("id").toString());
                        }
                    } else {
                        ToastUtils.showMessage(msg);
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
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_grade:
                // Schools are listed per region, grades per school and classes per grade, so each
                // chooser needs the id chosen before it.
                if (schoolId == null) {
                    ToastUtils.showMessage("请先选择学校");
                    return;
                }
                Bundle bundleGrade = new Bundle();
                bundleGrade.putString("schoolId", schoolId);
                openActivityForResult(GradeChoiceActivity.class, bundleGrade, RESULT_GRADE);
                break;
            case R.id.btn_class:
                // Training schools have no grades, so the class chooser may open with a null
                // gradeId and uses the isTrainSchool flag instead.
                if (gradeId == null&&!isTrainSchool) {
                    ToastUtils.showMessage("请先选择年级");
                    return;
                }
                Bundle bundleClass = new Bundle();
                bundleClass.putString("schoolId", schoolId);
                bundleClass.putString("gradeId", gradeId);
                bundleClass.putBoolean("isTrainSchool", isTrainSchool);
                openActivityForResult(ClassChoiceActivity.class, bundleClass, RESULT_CLASS);
                break;
            case R.id.btn_province_choice:
                selectRegionId();
                break;
            case R.id.btn_school:
                if (regionId == null) {
                    ToastUtils.showMessage("请先选择区域");
                    return;
                }
                Bundle bundleSchool = new Bundle();
                bundleSchool.putString("regionId", regionId);
                openActivityForResult(SchoolChoiceActivity.class, bundleSchool, RESULT_SCHOOL);
                break;
            case R.id.btn_sex:
                initWheelSex();
                break;
            case R.id.include_title_head_back:
                onBackPressed();
                break;
            case R.id.okBtn:
                doAdd(view);
                break;
            case R.id.relation_btn:
                initWheelRelation();
                break;
            default:
                break;
        }

    }

    private void initWheelSex() {
        // Each tap inflates a fresh dialog view. The choose_one layout and its sex_view wheel are
        // shared with the relation dialog.
        sexView = getLayoutInflater().inflate(R.layout.choose_one, null);
        sexWheelView = (AbWheelView) sexView.findViewById(R.id.sex_view);
        List<String> stringList = new ArrayList<>();
        stringList.add("男");
        stringList.add("女");
        AbStringWheelAdapter adapter = new AbStringWheelAdapter(stringList);
        sexWheelView.setCenterSelectGradientColors(null);
        sexWheelView.setCenterSelectStrokeColor(Color.GRAY);
        sexWheelView.setCenterSelectStrokeWidth(1);
        sexWheelView.setAdapter(adapter);
        sexWheelView.setLabelTextSize(35);
        sexWheelView.setValueTextSize(35);
        sexWheelView.setValueTextColor(Color.rgb(0, 0, 0));
        sexWheelView.setAlpha(0.5f);

        AbDialogUtil.showDialog(sexView, Gravity.BOTTOM);
        Button okButton = (Button) sexView.findViewById(R.id.okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbDialogUtil.removeDialog(view.getContext());
                // The chosen text is "男" or "女", which doAdd later turns into "m" or "f".
                int currentPosition = sexWheelView.getCurrentItem();
                String currentText = sexWheelView.getAdapter().getItem(currentPosition);
                btnSex.setText(currentText);
            }
        });
    }

    private void initWheelRelation() {
        relationView = getLayoutInflater().inflate(R.layout.choose_one, null);
        relationWheelView = (AbWheelView) relationView.findViewById(R.id.sex_view);
        List<String> stringList = new ArrayList<>();
        // Names are added in listMap order, so the wheel position indexes straight back into
        // listMap. Before the relations load, the wheel is empty.
        for (Map<String, Object> map : listMap) {
            stringList.add(map.get("name").toString());
        }
        AbStringWheelAdapter adapter = new AbStringWheelAdapter(stringList);
        relationWheelView.setCenterSelectGradientColors(null);
        relationWheelView.setCenterSelectStrokeColor(Color.GRAY);
        relationWheelView.setCenterSelectStrokeWidth(1);
        relationWheelView.setCenterSelectDrawable(new ColorDrawable(Color.TRANSPARENT));
        relationWheelView.setAdapter(adapter);
        relationWheelView.setValueTextSize(35);
        relationWheelView.setLabelTextSize(35);
        relationWheelView.setValueTextColor(Color.rgb(0, 0, 0));
        relationWheelView.setAlpha(0.5f);

        AbDialogUtil.showDialog(relationView, Gravity.BOTTOM);
        Button okButton = (Button) relationView.findViewById(R.id.okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AbDialogUtil.removeDialog(view.getContext());
                int currentPosition = relationWheelView.getCurrentItem();
                String currentText = relationWheelView.getAdapter().getItem(currentPosition);
                relationBtn.setText(currentText);
                // The tag is replaced with the id at the same index as the chosen name.
                relationBtn.setTag(listMap.get(currentPosition).get("id").toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is re-read from preferences under "user" on every resume, and doAdd refuses to
        // submit while it is null.
        user = (User) PreferencesUtils.getObject(this, "user");
    }

    private void doAdd(View v) {
        if (user == null) {
            ToastUtils.showMessage("获取用户信息失败!请返回重试或重新登录。");
            return;
        }
        // Disabled to block a second submit while the request is in flight; the response callbacks
        // enable it again.
        okBtn.setEnabled(false);
        AbRequestParams params = new AbRequestParams();
        params.put("stuName", stuNameText.getText().toString());
        // When the sex button is empty, no sex is sent; any other text than "男" sends "f".
        if (!"".equals(btnSex.getText().toString())) {
            if ("男".equals(btnSex.getText().toString())) {
                params.put("sex", "m");
            } else {
                params.put("sex", "f");
            }
        }
        params.put("userId", user.getUserId());
        params.put("classId", classId);
        try {
            // With no relation tag (relations never loaded), getTag() is null and the exception is
            // caught here. The user sees the relation error and nothing is posted.
            params.put("relation", relationBtn.getTag().toString());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showMessage(getString(R.string.msg_error_getrelation));
            return;
        }
        startProgressDialog("正在加载");
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                okBtn.setEnabled(true);
                stopProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                okBtn.setEnabled(true);
                ToastUtils.showMessage(error.getMessage());
                stopProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    String msg = json.getString("msg");
                    String code = json.getString("code");
                    // On success the caller receives RESULT_OK with "RESULT"="Add", and this
                    // screen closes.
                    if ("0000".equals(code)) {
                        Intent intent = new Intent();
                        intent.putExtra("RESULT", "Add");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser returns another result code, so earlier choices are kept.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_PROVINCE:
                    String district = data.getStringExtra("district");
                    String province = data.getStringExtra("province");
                    String city = data.getStringExtra("city");
                    regionId = data.getStringExtra("regionId");
                    // A reply without a district shows province + city only.
                    String address = district == null ?
                            province + city :
                            province + city + district;
                    btnProvinceChoice.setText(address);
                    break;
                case RESULT_SCHOOL:
                    schoolId = data.getStringExtra("id");
                    btnSchool.setText(data.getStringExtra("name"));
                    isTrainSchool = data.getBooleanExtra("isTrainSchool",false);
                    // Picking a training school hides the grade row and posts to the training
                    // endpoint. Picking an ordinary school later restores the row and the regular
                    // endpoint.
                    if(isTrainSchool){
                        layout_grader.setVisibility(View.GONE);
                        url = getString(R.string.baseUrl) + getString(R.string.url_tr_class_add);
                    }else{
                        layout_grader.setVisibility(View.VISIBLE);
                        url = getString(R.string.baseUrl) + getString(R.string.url_class_add);
                    }
                    break;
                case RESULT_GRADE:
                    gradeId = data.getStringExtra("id");
                    btnGrade.setText(data.getStringExtra("name"));
                    break;
                case RESULT_CLASS:
                    classId = data.getStringExtra("id");
                    btnClass.setText(data.getStringExtra("name"));
                    break;
            }
        }


    }

    /**
     * Set by the loader thread and used later on the main thread by the picker listener to look up
     * ids by name.
     */
    private DbUtils dbUtils;
    /**
     * 选项1 省列表
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    /**
     * 选项2 市列表
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * 选项3 县区列表
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Builds three parallel lists for the picker off the main thread, indexed
     * [province][city][district]. Rows with level "2" form the first column, and rows whose
     * parent_id equals a row's id form the next column. A province with no children gets one ""
     * city holding one "" district. A city with no districts gets one "" district. This keeps the
     * three lists the same shape, so any picker index combination is valid. Districts named "市辖区"
     * are skipped.
     */
    private void initCityList() {
        new Thread() {
            @Override
            public void run() {
                dbUtils = GGApplication.getDbUtils();
                List<City> pesults = null;
                try {
                    pesults = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("level", "=", "2")));

                    for (int i = 0; i < pesults.size(); i++) {
                        City pcity = pesults.get(i);
                        options1Items.add(pcity.getCityName());
                        List<City> results = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", pcity.getId())));
                        //该省的城市列表（第二级）
                        ArrayList<String> cityList = new ArrayList<>();
                        //该城市的所有地区列表
                        ArrayList<ArrayList<String>> district_AreaList = new ArrayList<>();
                        if (results.size() > 0) {
                            for (int c = 0; c < results.size(); c++) {
                                //该城市对应地区所有数据
                                City city = results.get(c);
                                cityList.add(city.getCityName());
                                List<City> districtList = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", city.getId())));
                                ArrayList<String> district_List = new ArrayList<>();
                                if (districtList.size() == 0) {
                                    district_List.add("");
                                } else {
                                    for (City district : districtList) {
                                        if (district.getCityName().equals("市辖区")) {
                                            continue;
                                        }
                                        district_List.add(district.getCityName());
                                    }
                                }
                                district_AreaList.add(district_List);

                            }
                        } else { //该省没有子节点
                            cityList.add("");
                            //该城市地区数据
                            ArrayList<String> district_List = new ArrayList<>();
                            district_List.add("");
                            district_AreaList.add(district_List);
                        }
                        options2Items.add(cityList);
                        options3Items.add(district_AreaList);
                    }
                    // Set only after every list is filled and marked volatile so the main thread
                    // sees it. If a DbException occurs, it stays false and the picker never opens.
                    cityListLoaded = true;
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private OptionsPickerView pvOptions;

    private volatile boolean cityListLoaded;

    public void selectRegionId() {
        // Taps before the background load has finished are ignored.
        if (!cityListLoaded) {
            return;
        }
        //条件选择器
        if (pvOptions == null) {
            //监听选择
            OptionsPickerView.OnOptionsSelectListener listener = new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String address, province, city, area;
                    province = options1Items.get(options1);
                    city = options2Items.get(options1).get(options2);
                    area = options3Items.get(options1).get(options2).get(options3);
                    // For a city of "市辖区" or "县" the city part is dropped: province "P", city "县",
                    // area "A" shows "PA".
                    if (city.equals("市辖区") || city.equals("县")) {
                        address = province + area;
                    } else {
                        address = province + city + area;
                    }
                    btnProvinceChoice.setText(address);
                    City cc = null;

                    //查询选中的地区
                    try {
                        // The district is looked up by name, and so is its city. The labeled break
                        // leaves both loops at the first district whose parent matches.
                        if (!TextUtils.isEmpty(area)) {
                            //查询地区ID
                            List<City> cs = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("name", "=", area)));
                            //查询城市ID
                            List<City> city2List = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("name", "=", city)));

                            search:
                            for (int i = 0; i < cs.size(); i++) {
                                // A district name can appear under several cities. Only the one
                                // whose parent is a row named after the city is taken.
                                for (City city2 : city2List) {
                                    if (cs.get(i).getPid().equals(city2.getId())) {
                                        cc = cs.get(i);
                                        break search;
                                    }
                                }
                            }

                        } else if (TextUtils.isEmpty(city)) {
                            city = province;
                            cc = dbUtils.findFirst(Selector.from(City.class).where(WhereBuilder.b("name", "=", city)));
                        } else {
                            //查询城市ID
                            cc = dbUtils.findFirst(Selector.from(City.class).where(WhereBuilder.b("name", "=", city)));
                        }

                        // regionId is only set when the picker is confirmed; the school chooser is
                        // then filtered by it.
                        regionId = cc.getId();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            };
            //条件选择器初始化
            pvOptions = new OptionsPickerView.Builder(this, listener)
                    .setSubmitText("确定")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setTitleText("城市选择")//标题
                    .setSubCalSize(18)//确定和取消文字大小
                    .setTitleSize(18)//标题文字大小
                    .setTitleColor(Color.BLACK)//标题文字颜色
                    .setSubmitColor(Color.BLUE)//确定按钮文字颜色
                    .setCancelColor(Color.BLUE)//取消按钮文字颜色
                    .setLinkage(true)
                    .setCyclic(false, false, false)//循环与否
                    .setOutSideCancelable(false)//点击外部不dismiss
                    .setSelectOptions(2, 0, 0)  //设置默认选中项
                    .build();

            // Linkage is on, so the second and third columns follow the selection in the column
            // before.
            pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        }
        pvOptions.show();
    }
}
