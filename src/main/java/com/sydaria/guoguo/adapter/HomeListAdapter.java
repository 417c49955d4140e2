/*
 * Draws a cover, a title and a second text line for each map row, with flag choosing the style.
 * When flag is true, the summary goes under a one-line title; when false, deployTime goes under a
 * two-line title. getView inflates a row and keeps its views in a HolderView tag, or takes the
 * holder back from a recycled row, then binds the row's map.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this list with the caller's list, which getCount and getView then
	 * read directly.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private boolean flag = false;
	
	public HomeListAdapter(Context context, List<Map<String, Object>> datas, boolean flag) {
		this.context = context;
		this.list = datas;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Map<String, Object> map = list.get(position);
		// String.valueOf never yields null. An absent coverImg shows
		// as the text "null".
		String imgUrl = String.valueOf(map.get("coverImg"));
		
		HolderView holderView = null;
		if (null == convertView) {
			holderView = new HolderView();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_list_item, null, false);
			holderView.headIv = (ImageView) convertView.findViewById(R.id.home_list_item_head);
			holderView.titleTv = (TextView) convertView.findViewById(R.id.home_list_item_title);
			holderView.contentTv = (TextView) convertView.findViewById(R.id.home_list_item_content);
			
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		// A missing title stays null here and is shown below as empty text.
		String title = map.get("title") == null ? null : String.valueOf(map.get("title"));
		String content = "";
	
        // The cover is loaded only when the row's cover URL, kept in the tag, changes.
        if (holderView.headIv.getTag()==null||!holderView.headIv.getTag().equals(Constant.IMAGE_URL + imgUrl)) {
			holderView.headIv.setTag(Constant.IMAGE_URL + imgUrl);
			ImageLoader.getInstance().displayImage(Constant.IMAGE_URL + imgUrl, holderView.headIv);
        }
        
        // When flag is true, the title is capped at one line and the summary at two, and a missing
        // summary shows as empty text.
        if (flag) {
        	if (null == title) {
        		holderView.titleTv.setText("");
        	} else {
        		holderView.titleTv.setText(title);
        	}
    		holderView.titleTv.setMaxLines(1);
    		
    		content = map.get("summary") == null ? null : String.valueOf(map.get("summary"));
    		if (null == content) {
    			holderView.contentTv.setText("");
    		} else {
    			holderView.contentTv.setText(content);
    		}
    		holderView.contentTv.setMaxLines(2);
        } else {
        	if (null == title) {
        		holderView.titleTv.setText("");
        	} else {
        		holderView.titleTv.setText(title);
        	}
    		// When flag is false, the title may take up to two lines.
    		holderView.titleTv.setMaxLines(2);
    		

    		// deployTime is shown as its String.valueOf text, unformatted.
    		content = map.get("deployTime") == null ? null : String.valueOf(map.get("deployTime"));
    		if (null == content) {
    			holderView.contentTv.setText("");
    		} else {
    			holderView.contentTv.setText(content);
    		}
    		// setLines(1) fixes the height at exactly one line, whereas setMaxLines only caps it.
    		holderView.contentTv.setLines(1);
        }

		
		return convertView;
	}

	class HolderView {
		private ImageView headIv;
		private TextView titleTv;
		private TextView contentTv;
	}
}
