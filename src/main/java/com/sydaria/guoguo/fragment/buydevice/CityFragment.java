/*
 * Second step of the region picker. It lists the rows in the local City table whose parent is the
 * province id passed in the arguments. Rows named 市辖区 or 县 are replaced by their own children. A
 * tap either opens DistrictFragment for the chosen city or, when the list already holds the last
 * level, returns the choice to the calling activity and finishes it. onCreateView records this
 * fragment as ProvinceChoiceActivity.currFragment, so the next step can hide it.
 */
package com.sydaria.guoguo.fragment.buydevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CityAdapter;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.ui.buydevice.ProvinceChoiceActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CityFragment extends GuoBaseFragment implements OnClickListener, OnItemClickListener {
	/**
	 * 视图view
	 */
	private View view;
	/**
	 * 城市的ListView
	 */
	private ListView cityListView;
	/**
	 * ListView的Adapater
	 */
	private CityAdapter listAdapter;
	/**
	 * 返回键
	 */
	private ImageView backBtn;
	/**
	 * 标题栏
	 */
	private TextView titleView;

	private List<City> cityList;

	private String provinceName;
	
	private String provinceId;
	
	private DbUtils dbUtils;
	
	/**
	 * Set for each row in getCityFromDB, so after the loop it holds the value from the last row
	 * only. onItemClick applies that single value to whichever row is tapped.
	 */
	private Boolean endFlag = false;//判断是否为过度界面
	
	protected static Fragment beforeFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_city_list, container, false);
		ProvinceChoiceActivity.currFragment = this;
		initView();
		return view;
	}

	@Override
	protected void initView() {
		dbUtils = GGApplication.getDbUtils();
		backBtn = (ImageView) view.findViewById(R.id.include_title_head_back);
		titleView = (TextView) view
				.findViewById(R.id.include_title_head_title);
		titleView.setText(getString(R.string.city_input));
		// The "province" and "id" keys come from ProvinceFragment.onItemClick. getArguments() must
		// not be null here.
		provinceName = getArguments().getString("province");
		cityListView = (ListView) view.findViewById(R.id.city_list);
		provinceId = getArguments().getString("id");
		cityList = getCityFromDB(provinceId);
		listAdapter = new CityAdapter(getActivity(), cityList);
		cityListView.setAdapter(listAdapter);
		
		backBtn.setOnClickListener(this);
		cityListView.setOnItemClickListener(this);
	}

	/**
	 * 从数据库获取市的列表
	 * @param addrid
	 * @return
	 */
	private List<City> getCityFromDB(String addrid) {
		List<City> datas;
		List<City> cityDatas;
		// Replaces the field with a new list and returns that same list; initView then assigns the
		// result back to the field.
		cityList = new ArrayList<City>();
		try {
			datas = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", addrid)));
			if(null == datas) {
				datas = new ArrayList<City>();
			}
			for (City city : datas) {
				// A 市辖区 or 县 row is not listed itself; its children are added in its place and
				// mark the list as final. For example, a province whose children are [市辖区, 县]
				// lists both sets of children and ends with endFlag true. A province whose
				// children are [A, B] lists A and B and ends with endFlag false.
				if("市辖区".equals(city.getCityName())) {//跳过“市辖区”
					cityDatas = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", city.getId())));
					if(null != cityDatas) {
						cityList.addAll(cityDatas);
					}
					endFlag = true;
				} else if("县".equals(city.getCityName())){
					cityDatas = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", city.getId())));
					if(null != cityDatas) {
						cityList.addAll(cityDatas);
					}
					endFlag = true;
				} else {
					endFlag = false;
					cityList.add(city);
				}
			}
		} catch (DbException e) {
			// On a database error, the list built so far is returned, which may be empty.
			e.printStackTrace();
		}
		return cityList;
	}

	//解析XML文件，获取城市的列表
	private List<City> getCity(String provinceCode) {
		// Reads the Cities.xml asset. For each City element, attribute 2 is the parent id and
		// attribute 0 is the element's own id, and only elements whose parent equals provinceCode
		// are kept. Returns null on a parse or read error.
		City city = null;
		List<City> cities = new ArrayList<City>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(getActivity().getAssets().open("Cities.xml"), "UTF-8");
			String tid;
			String pid;
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("City".equals(parser.getName())) {
						pid = parser.getAttributeValue(2);
						tid = parser.getAttributeValue(0);
						if (provinceCode.equals(pid)) {
							city = new City();
							city.setPid(pid);//父ID
							city.setId(tid);//自己的ID
							city.setCityName(parser.nextText());
							cities.add(city);
						}
					}
				}
				// nextText() leaves the parser on the END_TAG, so this next() moves past the
				// matched element.
				parser.next();
			}
			return cities;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.include_title_head_back) {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// When false, the province name and id and the tapped city's id and name are passed on.
		// gotoSubFrgament hides currFragment, which onCreateView set to this fragment. When true,
		// the tapped id is sent as both cityId and regionId.
		if(!endFlag) {
			DistrictFragment dFragment = new DistrictFragment();
			Bundle data = new Bundle();
			data.putString("province", provinceName);
			data.putString("provinceId", provinceId);
			data.putString("id", cityList.get(position).getId());
			data.putString("city", cityList.get(position).getCityName());
			dFragment.setArguments(data);
			gotoSubFrgament(dFragment, ProvinceChoiceActivity.currFragment);
		} else {
			Intent data  = new Intent();
			data.putExtra("province", provinceName);
			data.putExtra("city", cityList.get(position).getCityName());
			data.putExtra("provinceId", provinceId);
			data.putExtra("cityId", cityList.get(position).getId());
			data.putExtra("regionId", cityList.get(position).getId());
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}
}
