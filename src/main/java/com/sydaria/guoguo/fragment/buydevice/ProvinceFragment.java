/*
 * First step of the region picker. It lists the level-2 rows of the City table as provinces. A tap
 * opens CityFragment with the chosen province's id and name. The back button closes the host
 * activity.
 */
package com.sydaria.guoguo.fragment.buydevice;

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
import com.sydaria.guoguo.model.Province;
import com.sydaria.guoguo.ui.buydevice.ProvinceChoiceActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProvinceFragment extends GuoBaseFragment implements OnItemClickListener, OnClickListener {
	/**
	 * 视图view
	 */
	private View view;
	/**
	 * 省份的ListView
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

	private List<City> provinceList;
	
	private DbUtils dbUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_city_list, container, false);
		ProvinceChoiceActivity.currFragment = this;
		initView();
		return view;
	}

	@Override
	public void initView() {
		dbUtils = GGApplication.getDbUtils();
		backBtn = (ImageView) view.findViewById(R.id.include_title_head_back);
		titleView = (TextView) view
				.findViewById(R.id.include_title_head_title);
		titleView.setText(getString(R.string.province_input));
		provinceList = getProvinceFromDB();
		cityListView = (ListView) view.findViewById(R.id.city_list);
		listAdapter = new CityAdapter(getActivity(), provinceList);
		cityListView.setAdapter(listAdapter);
		cityListView.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
	}

	// 调用数据库获取省的属性
	private List<City> getProvinceFromDB() {
		// The list stays null if the query throws, and that null is passed on to CityAdapter.
		List<City> list = null;
		try {
			// Rows with level 2 are treated as provinces. Their children are found through
			// parent_id in CityFragment.
			list = dbUtils.findAll(Selector.from(City.class).where(
					WhereBuilder.b("level", "=", 2)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	//调用xml获取省的属性
	private List<Province> getProvince() {
		// Reads the Provinces.xml asset and keeps every Province element, with attribute 0 as the
		// id and the element text as the name. Returns null on a parse or read error.
		Province province = null;
		List<Province> provinces = new ArrayList<Province>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(getActivity().getAssets().open("Provinces.xml"), "UTF-8");
			String id;
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if ("Province".equals(parser.getName())) {
						id = parser.getAttributeValue(0);
						province = new Province();
						province.provinceName = parser.nextText();
						province.id = id;
						provinces.add(province);
					}
				}
				parser.next();
			}
			return provinces;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle data = new Bundle();
		CityFragment cityFragment = new CityFragment();
		// CityFragment.initView reads these "id" and "province" keys.
		data.putString("id", provinceList.get(position).getId());
		data.putString("province", provinceList.get(position).getCityName());
		cityFragment.setArguments(data);
		// currFragment is this fragment, set in onCreateView, so it is hidden now and shown again
		// when the back stack pops.
		gotoSubFrgament(cityFragment, ProvinceChoiceActivity.currFragment);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.include_title_head_back) {
			getActivity().onBackPressed();
			// finish() runs after onBackPressed(), so the activity closes whatever onBackPressed()
			// did first.
			getActivity().finish();
		}
	}
}
