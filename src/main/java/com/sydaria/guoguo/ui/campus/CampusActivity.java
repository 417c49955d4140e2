/*
 * Loads a school's campus portal in two chained network steps and shows it as an expandable list.
 * First the school is resolved: the first entry of the user's school list when logged in, or a
 * region lookup otherwise. Then that school id is used to fetch the portal's category tree.
 * getCampusData parses the tree into groupList and a parallel childList, and a new adapter reads
 * both lists. The progress dialog started in onCreate is stopped when the chain ends or any
 * request fails. Clicking a news-type child opens CampusList1Activity for that category.
 */
package com.sydaria.guoguo.ui.campus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.CampusChild;
import com.sydaria.guoguo.model.CampusGroup;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.NetworkUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CampusActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener{
	private ExpandableListView expandableListView;
	/**
	 * Parallel to childList: childList.get(i) holds the children of groupList.get(i). Both are
	 * rebuilt by getCampusData and read by the adapter and the click handlers.
	 */
	private ArrayList<CampusGroup> groupList;
	private ArrayList<ArrayList<CampusChild>> childList;
	private CampusExpandableListAdapter adapter;
	private String regionId;
	private String schId;
	private ProgressDialog pd;
	private String schoolName;
	private String userid;
	/**
	 * This one client sends all three requests in the chain.
	 */
	HttpUtils http=new HttpUtils();
	private boolean IsLogin=false;
	private Bundle bundle = new Bundle();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus);
		// This dialog is dismissed when the school lookup or the portal request ends, or at once
		// when there is no network.
		startProgressDialog(getResources().getString(
				R.string.hint_loading));
		setUpView();
		init();
		expandableListView.setOnChildClickListener(this);
		expandableListView.setOnGroupClickListener(this);
	}
	
	private void init(){
		// With no network, the dialog is stopped and no adapter is ever set, so the list stays
		// empty.
		if(!NetworkUtils.isAvailable(getApplicationContext())){
			ToastUtils.showMessage(R.string.network_isnot_available);
			stopProgressDialog();
			return;
		}
		userid=PreferencesUtils.getString(getApplicationContext(), "userId");
		IsLogin=PreferencesUtils.getBoolean(getApplicationContext(), "IsLoginHome");
		// A logged-in lookup needs both a stored userId and the IsLoginHome flag. Otherwise the region
		// lookup is used.
		if(userid!=null&&IsLogin){
			getLoginSchool();
		}else{
			// Fixed region id used for the school lookup when no user is logged in.
			regionId="370000";
			getUnLoginSchool();
		}
		
		
	}
	
	
	private void setUpView() {
		expandableListView=(ExpandableListView) this.findViewById(R.id.campus_expandable_list);
		expandableListView.setDivider(null);
	}
	

	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	protected void onPause() {
		super.onPause();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 未登录
	 * */
	private void getUnLoginSchool(){
		startProgressDialog(getResources().getString(
				R.string.hint_loading));

		RequestParams params=new RequestParams();
		params.addBodyParameter("regionId", regionId);
		String url=Constant.API_URL+"/guoguo/rest/mobileuser/schindex";

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}


			@Override
			public void onSuccess(ResponseInfo<String> info) {

				// String.valueOf turns a missing "code" or "msg" into the text "null" instead of
				// throwing, so such a reply takes the error branch.
				Map<String,Object> Data=JSONUtil.getMapForJson(info.result);
				String code=String.valueOf(Data.get("code"));

				String msg=String.valueOf(Data.get("msg"));

				if(code.equals("0000")){
					String result=String.valueOf(Data.get("result"));

					Map<String,Object> resultMap=JSONUtil.getMapForJson(result);
					if(resultMap!=null&&resultMap.size()!=-1){
						//校园名称
						if(resultMap!=null&&resultMap.size()>0){
							schoolName=String.valueOf(resultMap.get("name"));
							schId=String.valueOf(resultMap.get("id"));
							initData(schId);
						}else{
							stopProgressDialog();
						}
					}
				}else{
					ToastUtils.showMessage(msg);
					stopProgressDialog();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("Login:"+msg);
				stopProgressDialog();
			}
		});
	}


	private void getLoginSchool(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", userid);
		String url=Constant.API_URL+"/guoguo/rest/mobileuser/schlist";

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}


			@Override
			public void onSuccess(ResponseInfo<String> info) {

				Map<String,Object> Data=JSONUtil.getMapForJson(info.result);
				String code=String.valueOf(Data.get("code"));

				String msg=String.valueOf(Data.get("msg"));

				if(code.equals("0000")){
					String result=String.valueOf(Data.get("result"));

					List<Map<String,Object>> resultList=JSONUtil.getlistForJson(result);

					// Only the first school in the user's list is used, and any others are
					// ignored.
					if(resultList!=null&&resultList.size()>0){
						//校园名称
						Map<String,Object> school=resultList.get(0);
						if(school!=null&&school.size()>0){
							schoolName=String.valueOf(school.get("name"));
							schId=String.valueOf(school.get("id"));
							initData(schId);
						}
					}else{
						stopProgressDialog();
					}
				}else{
					ToastUtils.showMessage(msg);
					stopProgressDialog();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("Login:"+msg);
				stopProgressDialog();
			}
		});
	}
	
	/**
	 * 加载校园门户数据
	 */
	private void initData(String regId){

		RequestParams params=new RequestParams();
		
		params.addBodyParameter("schid", regId);
		
		String url=Constant.API_URL+"/guoguo/rest/mobilecms/schweblist";

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {


			}


			@Override
			public void onSuccess(ResponseInfo<String> info) {

				Map<String,Object> Data=JSONUtil.getMapForJson(info.result);
				String code=String.valueOf(Data.get("code"));

				String msg=String.valueOf(Data.get("msg"));

				if(code.equals("0000")){

					String jsonResult=String.valueOf(Data.get("result"));

					// The lists must be filled before the adapter is created and attached, because
					// the adapter reads groupList and childList as soon as the list asks for
					// counts.
					getCampusData(jsonResult);
					
					adapter=new CampusExpandableListAdapter(getApplicationContext());
					
					expandableListView.setAdapter(adapter);
					stopProgressDialog();
				}else{
					ToastUtils.showMessage(msg);
					stopProgressDialog();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("Login:"+msg);
				stopProgressDialog();
			}
		});
	}
	
	/**
	 * Fresh lists are built on every call, so a reload replaces the old tree rather than adding to
	 * it. If the reply has no entries, the lists stay empty, a toast is shown and the adapter
	 * shows zero groups. Each group's "cmsChildren" value is parsed again as its own JSON list of
	 * children.
	 */
	private void getCampusData(String jsonString) {
		groupList = new ArrayList<CampusGroup>();
		childList = new ArrayList<ArrayList<CampusChild>>();
		if(groupList!=null && groupList.size() > 0)
			groupList.clear();
		if(childList!=null && childList.size() > 0)
			childList.clear();
		
		List<Map<String, Object>>  responseList=JSONUtil.getlistForJson(jsonString);
		if(responseList==null || responseList.size()==0){
			ToastUtils.showMessage("暂无数据");
			return;
		}
		
		for(int i=0;i<responseList.size();i++){
			CampusGroup group = new CampusGroup();	
			Map<String,Object> map =responseList.get(i);

			String classifyId=  String.valueOf(map.get("classifyId"));
			String code=  String.valueOf(map.get("code"));
			String name=String.valueOf(map.get("name"));
			String cmsChildren=String.valueOf(map.get("cmsChildren"));

			// A key missing from the reply reaches these setters as the text "null", because
			// String.valueOf was used above.
			group.setGroupClassifyId(classifyId==null?null:classifyId);
			group.setGroupCode(code==null?null:code);
			group.setGroupName(name==null?null:name);

			ArrayList<CampusChild> item = new ArrayList<CampusChild>();
			List<  Map<String, Object>>   childMapList=JSONUtil.getlistForJson(cmsChildren);

			if(childMapList==null || childMapList.size()<0){
				group.setCmsChildren("");
				
			}else{
					for(int j=0;j<childMapList.size();j++){
					CampusChild child = new CampusChild();	
					Map<String,Object> childMap =childMapList.get(j);

					String childClassifyId=  String.valueOf(childMap.get("classifyId"));
					String childCode=  String.valueOf(childMap.get("code"));
					String childName=String.valueOf(childMap.get("name"));

					child.setChildClassifyId(childClassifyId==null?null:childClassifyId);
					child.setChildCode(childCode==null?null:childCode);
					child.setChildName(childName==null?null:childName);

					item.add(child);
				}
				group.setCmsChildren(cmsChildren==null?null:cmsChildren);
			}
			
			// The group and its child list are added in the same step, even when the child list is
			// empty, so the index of a group always matches the index of its children.
			childList.add(item);
			groupList.add(group);	
		}
	}
	
	private class CampusExpandableListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private Context context;

		public CampusExpandableListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which hasStableIds reports as stable.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			parent.setMinimumHeight(40);
			ChildHolder childHolder;
			
			if (convertView == null) {
				childHolder = new ChildHolder();
				// Child rows are inflated from the group item layout. The holder kept in the
				// view's tag lets recycled rows skip findViewById.
				convertView = inflater.inflate(R.layout.campus_expandablelist_group_item, null);
				childHolder.nameTv = (TextView) convertView.findViewById(R.id.campus_expandablelist_group_item_name);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			childHolder.nameTv.setTextSize(18);
			// 得到子item需要关联的数据
			CampusChild item = (CampusChild)getChild(groupPosition,childPosition);
			String name = item.getChildName();
			
			childHolder.nameTv.setText(name);
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			parent.setMinimumHeight(50);
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.campus_expandablelist_group, null);
				holder.nameTv = (TextView) convertView.findViewById(R.id.campus_group_node_name); 
				holder.arrowImg = (ImageView) convertView.findViewById(R.id.campus_group_arrow_icon);
				holder.headImg = (ImageView) convertView.findViewById(R.id.campus_group_head_icon);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			// 得到父item需要关联的数据
			CampusGroup group = (CampusGroup) getGroup(groupPosition);
			String name = group.getGroupName();
			String code =group.getGroupCode();

			// Name, icon and arrow are set only for the six codes checked below. The arrow points
			// down when the group is expanded and right when it is collapsed.
			if(code.equals("SchoolNews")){
				holder.nameTv.setText(name);
				holder.headImg.setImageResource(R.mipmap.ic_campus_new);
				if (isExpanded) {
					holder.arrowImg.setImageResource(R.mipmap.ic_arrow_down);
				} else {
					holder.arrowImg.setImageResource(R.mipmap.ic_arrow_right);
				}
			}else if(code.equals("SchoolIntroduce")){
				holder.nameTv.setText(name);
				holder.headImg.setImageResource(R.mipmap.ic_campus_schoolsurvey);
				if (isExpanded) {
					holder.arrowImg.setImageResource(R.mipmap.ic_arrow_down);
				} else {
					holder.arrowImg.setImageResource(R.mipmap.ic_arrow_right);
				}
			}else if(code.equals("SchoolStudy")){
				holder.nameTv.setText(name);
				holder.headImg.setImageResource(R.mipmap.ic_campus_teachresearch);
				if (isExpanded) {
					holder.arrowImg.setImageResource(R.mipmap.ic_arrow_down);
				} else {
					holder.arrowImg.setImageResource(R.mipmap.ic_arrow_right);
				}
			}else if(code.equals("SchoolClasses")){
				holder.nameTv.setText(name);
				holder.headImg.setImageResource(R.mipmap.ic_campus_class_garden);
				if (isExpanded) {
					holder.arrowImg.setImageResource(R.mipmap.ic_arrow_down);
				} else {
					holder.arrowImg.setImageResource(R.mipmap.ic_arrow_right);
				}
				
			}else if(code.equals("SchoolStudents")){
				holder.nameTv.setText(name);
				holder.headImg.setImageResource(R.mipmap.ic_campus_studentgarden);
				if (isExpanded) {
					holder.arrowImg.setImageResource(R.mipmap.ic_arrow_down);
				} else {
					holder.arrowImg.setImageResource(R.mipmap.ic_arrow_right);
				}

				
			}else if(code.equals("TouchUs")){
				holder.nameTv.setText(name);
				holder.headImg.setImageResource(R.mipmap.ic_campus_contact_our);
				if (isExpanded) {
					holder.arrowImg.setImageResource(R.mipmap.ic_arrow_down);
				} else {
					holder.arrowImg.setImageResource(R.mipmap.ic_arrow_right);
				}
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	class GroupHolder {
		TextView nameTv; 
		ImageView headImg;
		ImageView arrowImg;
	}
	
	class ChildHolder {
		TextView nameTv;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		String code= groupList.get(groupPosition).getGroupCode();
		if(code.equals("TouchUs")){

		}
		// Returning false leaves expanding and collapsing to the ExpandableListView itself.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		String childCode=childList.get(groupPosition).get(childPosition).getChildCode();
		String childName=childList.get(groupPosition).get(childPosition).getChildName();
		String childClassifyId=childList.get(groupPosition).get(childPosition).getChildClassifyId();
		Intent intent=new Intent();
		Bundle bundle = new Bundle();
		// A child with no code does nothing on click.
		if(childCode==null||childCode.equals("")){
			return false;
		}else if(childCode.equals("RencentNews")||childCode.equals("NewsOfSchool")||childCode.equals("NewsOfEdu")||childCode.equals("ResearchNews")||childCode.equals("ThingsInSchool")){
			bundle.putString("reqCode", childCode);	
			bundle.putString("title", childName);
			bundle.putString("classifyId", childClassifyId);
			bundle.putString("siteId",schId);
			intent.putExtras(bundle);
			intent.setClass(this, CampusList1Activity.class);
			startActivity(intent);
		}else if(childCode.equals("IntroduceOfLeader")||childCode.equals("TeacherShow")||childCode.equals("OrgShow")||childCode.equals("ClassShow")||childCode.equals("StudentFood")
				||childCode.equals("MoralityEducation")||childCode.equals("SchoolStudents")||childCode.equals("InterCommucation")||childCode.equals("WindowOfParty")
				||childCode.equals("IntroduceOfSchool")||childCode.equals("EnrollStudent")){
		}
		
		// Every path returns false, including the one that starts an activity.
		return false;
	}
	
	
}
