/*
 * Last step of the region picker. It lists the City rows whose parent is the city id passed by
 * CityFragment, leaving out 市辖区 rows. A tap returns the province, city and district names and ids
 * to the calling activity with RESULT_OK, then finishes it.
 */
package com.sydaria.guoguo.fragment.buydevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.sydaria.guoguo.model.District;
import com.sydaria.guoguo.ui.buydevice.ProvinceChoiceActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DistrictFragment extends GuoBaseFragment implements OnClickListener, OnItemClickListener {
	/**
	 * 视图view
	 */
	private View view;
	/**
	 * 县区的ListView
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
	
	private String cityId;
	
	private String cityName;
	
	private DbUtils dbUtils;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_city_list, container, false);
		ProvinceChoiceActivity.currFragment = this;
		dbUtils = GGApplication.getDbUtils();
		initView();
		return view;
	}

	@Override
	protected void initView() {
		backBtn = (ImageView) view.findViewById(R.id.include_title_head_back);
		titleView = (TextView) view
				.findViewById(R.id.include_title_head_title);
		titleView.setText(getString(R.string.district_input));
		cityListView = (ListView) view.findViewById(R.id.city_list);
		// These keys are set by CityFragment.onItemClick. Both the cityId field and the provinceId
		// key are forwarded unchanged in the result.
		cityName = getArguments().getString("city");
		cityId = getArguments().getString("id");
		provinceId = getArguments().getString("provinceId");
		provinceName = getArguments().getString("province");
		cityList = getDistrictFromDB(cityId);
		listAdapter = new CityAdapter(getActivity(), cityList);
		cityListView.setAdapter(listAdapter);
		cityListView.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
	}

	/**
	 * 从数据库获取县的列表
	 * @param addrid
	 * @return
	 */
	private List<City> getDistrictFromDB(String addrid) {
		List<City> datas = new ArrayList<City>();
		List<City> cityDatas = new ArrayList<City>();
		try {
			// The empty list created above is replaced by the query result. On a DbException,
			// cityDatas is returned empty or partly filled.
			datas = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", addrid)));
			for (City city : datas) {
				// Unlike CityFragment, a 市辖区 row here is dropped, and its children are not added.
				if(!"市辖区".equals(city.getCityName())) {//跳过“市辖区”
					cityDatas.add(city);
				}
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return cityDatas;
	}

	//解析xml文档获取县的列表
	private List<District> getDistrict(String id) {
		// Reads the Districts.xml asset. For each District element, attribute 0 is the id and
		// attribute 2 is the parent id, which is matched against the cityId field. Returns null on
		// a parse or read error.
		District district = null;
		List<District> districts = new ArrayList<District>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(getActivity().getAssets().open("Districts.xml"), "UTF-8");
			String pid;
			String tid;
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("District".equals(parser.getName())) {
						pid = parser.getAttributeValue(2);
						tid = parser.getAttributeValue(0);
						if (cityId.equals(pid)) {
							district = new District();
							district.districtName = parser.nextText();
							district.id = tid;
							districts.add(district);
						}
					}
				}
				parser.next();
			}
			return districts;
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
		Intent data  = new Intent();
		data.putExtra("province", provinceName);
		data.putExtra("city", cityName);
		data.putExtra("provinceId", provinceId);
		data.putExtra("cityId", cityId);
		data.putExtra("district", cityList.get(position).getCityName());
		data.putExtra("districtId", cityList.get(position).getId());
		// regionId gets the district id, the most specific level chosen. In CityFragment's
		// direct-return case, regionId gets the city id instead.
		data.putExtra("regionId", cityList.get(position).getId());
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}
}
