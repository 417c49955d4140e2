/*
 * Shows a grid of course categories fetched from the server and opens a course list for the
 * category the user taps. onCreate builds the views, then initData builds the request URL and
 * posts it. The success callback flattens the childList of every top-level result entry into
 * MenuModel items inside menuModelList, the same list the adapter holds, and then notifies the
 * adapter. Each item's icon is found by looking up its code in menu and taking menuIds at the same
 * index. A tap sends that item's id and name to CourseMoreListActivity.
 */
package com.sydaria.guoguo.ui.opencourse;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.MenuGridAdapter;
import com.sydaria.guoguo.model.MenuModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends GuoBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView titileView;
	private ImageButton backBtn;
	private ImageButton menuBtn;	//右侧的功能盒按钮
	private GridView gridView;
	private MenuGridAdapter menuGridAdapter;
	private List<MenuModel> menuModelList;
	/**
	 * Parallel to menu: the icon at index i belongs to the category code at index i. Both arrays
	 * hold 18 entries, so "019" at index 8 gets menuIds[8].
	 */
	private int menuIds[]={R.mipmap.guoxuezhihui,R.mipmap.shicijianshang,R.mipmap.shufahuihua,R.mipmap.wushu,R.mipmap.shaoerxinli,R.mipmap.fumuqinzi,R.mipmap.xiaoyuanjiaoyu,R.mipmap.shehuiguanai,R.mipmap.gewuyueqi,R.mipmap.qileiyizhi,R.mipmap.zongyibiaoyan,R.mipmap.tesepeixun,R.mipmap.yuwen,R.mipmap.shuxue,R.mipmap.yingyu,R.mipmap.shidizheng,R.mipmap.lihuasheng,R.mipmap.qita};
	private String menu[]={"005","006","007","008","009","010","011","012","019","020","021","022","013","014","015","017","016","018"};
	private String urlMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_menu_grid);
		// initView must run first, because initData starts the request whose callback fills
		// menuModelList and notifies the adapter, and both are created in initView.
		initView();
        initData();
	}

	@Override
	protected void initView() {		
		titileView=(TextView) findViewById(R.id.include_title_head_title);
		titileView.setText("全部分类");
		backBtn=(ImageButton) findViewById(R.id.include_title_head_back);
		menuBtn=(ImageButton) findViewById(R.id.menu_id);
		menuBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
		// The adapter keeps this list, and the callback changes it in place, so the field must
		// never be given a new list or the grid stops seeing updates.
		menuModelList=new ArrayList<>();
		gridView=(GridView) findViewById(R.id.menu_grid);		
		menuGridAdapter=new MenuGridAdapter(MenuActivity.this,menuModelList);		
		gridView.setAdapter(menuGridAdapter);		
		gridView.setOnItemClickListener(this);		
	}

	@Override
	protected void initData() {
		urlMenu=getString(R.string.baseUrl)+getString(R.string.url_course_search_all);              
        doRefreshData();
	}
	
	/**
	 * Scans the whole array and returns the last index equal to str, or -1 when str is absent. For
	 * example, "013" returns 12. A null str throws on equals.
	 */
	private int getMenuPosition(String menus[],String str){
		int position=-1;
		for (int i = 0; i < menus.length; i++) {
			if (str.equals(menus[i])) {
				position=i;
			}
		}
		return position;
		
	}
	
	//刷新数据
    private void doRefreshData() {
    	AbRequestParams params = new AbRequestParams();
        mAbHttpUtil.post(urlMenu, params, new AbStringHttpResponseListener() {
                  
                    //获取数据成功会调用这里  
                    public void onSuccess(int statusCode, String content) {
                    	try {
							JSONObject json = new JSONObject(content);
							String returnCode=json.getString("code");
							json.getString("msg");
							// Only code "0000" changes the grid. Any other code leaves the current
							// items as they are and shows no message.
							if ("0000".equals(returnCode)) {
								// Clearing first means a repeated refresh replaces the items
								// instead of appending duplicates.
								menuModelList.clear();
								List<Map<String, Object>> result=JSONUtil.getlistForJson(json.getString("result"));
								for (int i = 0; i < result.size(); i++) {
									// Each result entry must carry childList, and each child must
									// carry name, id and code, because toString is called on each
									// value. Only JSONException is caught here.
									List<Map<String, Object>> childList=JSONUtil.getlistForJson(result.get(i).get("childList").toString());
									for (int j = 0; j < childList.size(); j++) {
										MenuModel menuModel=new MenuModel();
										menuModel.setMenu(childList.get(j).get("name").toString());
										menuModel.setId(childList.get(j).get("id").toString());
										menuModel.setMenuCode(childList.get(j).get("code").toString());
										// A code not listed in menu leaves menuResId unset on that
										// model.
										if (getMenuPosition(menu, childList.get(j).get("code").toString())!=-1) {
											menuModel.setMenuResId(menuIds[getMenuPosition(menu, childList.get(j).get("code").toString())]);
										}																				
										menuModelList.add(menuModel);
									}	
								}	
								// One notify after every child is added, so the grid redraws once
								// per response.
								menuGridAdapter.notifyDataSetChanged();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    } 
                    
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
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

		default:
			break;
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle=new Bundle();
		// The grid has no header, so position indexes menuModelList directly.
		bundle.putString("id", menuModelList.get(position).getId());
		bundle.putString("title", menuModelList.get(position).getMenu());
		bundle.putString("type", "menu");
		openActivity(CourseMoreListActivity.class, bundle);		
	}
}
