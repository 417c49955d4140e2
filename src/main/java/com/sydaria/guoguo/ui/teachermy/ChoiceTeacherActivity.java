/*
 * Lets the user pick a teacher for the class passed in as the "class" extra and returns the choice
 * to the caller. initData posts the class id and the text in the search box, and the success
 * callback appends the returned teachers to teacherModelList, the list the adapter shows. The
 * search and clear buttons empty that list and post the request again. The list has a search-box
 * header, so tapped positions are shifted by one before the chosen TeacherModel is returned with
 * RESULT_OK.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.TeacherModelAdapter;
import com.sydaria.guoguo.model.TeacherModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceTeacherActivity extends GuoBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private Button backBtn;
	private TextView titleView;	
	private ListView listView;
	Intent intent;
	private TeacherModelAdapter teacherModelAdapter;
	private List<TeacherModel> teacherModelList;// 数据源
	private View searchView;
	private EditText nameEdit;//教师名称
	private Button  searchBtn;//全库检索
	private ImageButton clearBtn;
	private String url;
	/**
	 * This stays 1. With pageSize 1000, one request returns up to 1000 teachers.
	 */
	private int currentPage=1;
	private final int pageSize=1000;
	/**
	 * Raw map from the "class" extra. doGetTeacher needs it to be non-null and to contain "id".
	 */
	private HashMap classMap;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_choice);   
        initView();
        initData();
    }  
	
	public void PressBack(View view) {
		this.onBackPressed();
	}
	@Override
	protected void initView() {
		backBtn=(Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		titleView=(TextView) findViewById(R.id.include_title_head_title);	
		listView=(ListView) findViewById(R.id.list_view);
		titleView.setText("选择教师");      
        teacherModelList=new ArrayList<>();
        teacherModelAdapter=new TeacherModelAdapter(ChoiceTeacherActivity.this, teacherModelList);
        // 将子view（搜索框）添加ListView头部
		searchView = getLayoutInflater().inflate(R.layout.layout_seach, null);
		// The header is added before setAdapter because older Android versions reject
		// addHeaderView after an adapter has been set.
		listView.addHeaderView(searchView);
        listView.setAdapter(teacherModelAdapter);
        listView.setOnItemClickListener(this);
        // 搜索框
 		nameEdit=(EditText) searchView.findViewById(R.id.seacher_edit);
 		searchBtn=(Button) searchView.findViewById(R.id.seacher_btn);
 		clearBtn=(ImageButton) searchView.findViewById(R.id.clear_btn);		
 		searchBtn.setOnClickListener(this);
 		clearBtn.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		url=getString(R.string.baseUrl)+getString(R.string.url_teacher_choice_list);
		classMap=(HashMap) getIntent().getSerializableExtra("class");
		doGetTeacher();
	}

	//获取教师列表   	
    private void doGetTeacher() {
    	AbRequestParams params = new AbRequestParams();
    	params.put("pageNum", currentPage);
    	params.put("pageSize", pageSize);
    	params.put("classId", classMap.get("id").toString());
    	// The search box text is sent exactly as typed, and it is empty when nothing is entered.
    	params.put("searchName", nameEdit.getText().toString());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
        	//获取数据成功会调用这里  
          public void onSuccess(int statusCode, String content) {
          	try {
						JSONObject json = new JSONObject(content);
						String returnCode=json.getString("code");
						String msg=json.getString("msg");
						String result=json.getString("result");
						// On success the rows are appended, not replaced, so every caller empties
						// the list before requesting. On any other code the server's msg is shown.
						if ("0000".equals(returnCode)) {
							List<Map<String, Object>> list=JSONUtil.getlistForJson(result);
							for (Map<String, Object> map : list) {
								TeacherModel teacherModel=new TeacherModel();								
								// Each returned entry must carry id, name and mobile, because
								// toString is called on each value.
								teacherModel.setId(map.get("id").toString());
								teacherModel.setName(map.get("name").toString());
								teacherModel.setMobile(map.get("mobile").toString());
								teacherModelList.add(teacherModel);
							}
							teacherModelAdapter.notifyDataSetChanged();
						}else {
							ToastUtils.showMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A body that is not valid JSON, or lacks code, msg or result, ends here
						// with a toast.
						ToastUtils.showMessage("数据解析失败");
					}
          } 
          
          @Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}
			
          //开始执行前  
          public void onStart() {  
          }  
            
          //完成后调用，失败，成功，都要调用  
          public void onFinish() {  
          }  
    
      });  
  }  

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		case R.id.seacher_btn:
			// Clearing and notifying before the request removes the old rows while the new ones
			// load, and keeps them from being appended twice.
			teacherModelList.clear();
			teacherModelAdapter.notifyDataSetChanged();
			doGetTeacher();
			break;
		case R.id.clear_btn:
			nameEdit.setText("");
			teacherModelList.clear();
			teacherModelAdapter.notifyDataSetChanged();
			// There is no break here, so control falls into default, which only breaks.
			doGetTeacher();
		default:
			break;
		}		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 位置0是搜索框头部
		if (position < 1) {
			return;
		}
		// The header takes position 0, so tapping position 3 selects teacherModelList index 2.
		TeacherModel teacherModel=teacherModelList.get(position-1);
		intent=new Intent();
		// putExtra stores the TeacherModel under "teacher", so TeacherModel must be Serializable
		// or Parcelable.
		intent.putExtra("teacher", teacherModel);
    	setResult(RESULT_OK, intent);
    	finish();  
	}
	
}
