/*
 * Shows a list of SortModel entries grouped under letter headers, with each row showing a name and
 * a phone number. The list is replaced through updateListView. getView uses getSectionForPosition
 * and getPositionForSection to decide whether a row is the first of its letter group and so shows
 * the header. Entries at level "4" get their parent City name appended, read from the
 * application's DbUtils database.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.model.SortModel;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;
	private final DbUtils dbUtils;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
		// The database handle is taken once and reused for every City lookup in getView.
		dbUtils = GGApplication.getDbUtils();
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		// The list reference is swapped rather than copied, so later changes to the caller's list
		// show up on the next refresh.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final SortModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.letter_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvPhone = (TextView) view.findViewById(R.id.phone_text);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		// For a level "4" entry the title becomes "name,parentCity", using the City found by the
		// entry's pid.
		if (list.get(position).getLevel().equals("4")) {
			try {
				City city = dbUtils.findById(City.class,
						list.get(position).getPid());
				String cityName = city.getCityName();
				// When the parent's name is one of these generic placeholder names, the lookup
				// climbs one more level to the grandparent, so the name shown is a real city name.
				if (cityName.equals("县")||cityName.equals("市辖区")||cityName.equals("省直辖县级行政区划")||cityName.equals("自治区直辖县级行政区划")) {
					city = dbUtils.findById(City.class, city.getPid());
				}
				viewHolder.tvTitle.setText(list.get(position).getName() + "," + city.getCityName());
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			viewHolder.tvTitle.setText(this.list.get(position).getName());
		}
		viewHolder.tvPhone.setText(this.list.get(position).getPhone());
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvPhone;
	}

	public int getSectionForPosition(int position) {
		// Assumes the sort letters are non-empty; an empty string makes charAt throw.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans from the top and returns the first index whose upper-cased first sort letter equals
	 * the section code, or -1 if none matches. Each call is linear in the list size.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Takes the first character of the trimmed string, upper-cased. It returns that character if
	 * it is A to Z, and "#" for anything else, such as a digit or a Chinese character.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
