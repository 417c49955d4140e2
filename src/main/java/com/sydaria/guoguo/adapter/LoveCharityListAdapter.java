/*
 * Feeds a ListView with one row per map in the supplied list, showing each entry's title and
 * deploy time in the item_love_charity_list layout. getView reuses a recycled row when the list
 * hands one back, pulling its cached view references from the row's tag, and then rebinds the row
 * to the map at that position. The list is held by reference, so changes the caller makes to it
 * appear once the owning view refreshes.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.Constant;

import java.util.List;
import java.util.Map;

/**
 * 爱心慈善进入界面 列表 适配
 */
public class LoveCharityListAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;

    public LoveCharityListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // three child views are looked up once and stored in the tag; reused rows skip the
        // findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_love_charity_list, null);
            holder = new ViewHolder();
            holder.headImg = (ImageView) convertView.findViewById(R.id.item_love_charity_list_head);//头像
            holder.tvTitle = (TextView) convertView.findViewById(R.id.item_love_charity_list_title);//标题
            holder.tvDate = (TextView) convertView.findViewById(R.id.item_love_charity_list_date);//发布时间
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = list.get(position);
        String photo = String.valueOf(map.get("coverImg"));
        String deployTime = String.valueOf(map.get("deployTime"));//慈善时间
        String title = String.valueOf(map.get("title"));//慈善标题

        //头像
        if (holder.headImg.getTag() == null
                || !holder.headImg.getTag().equals(Constant.IMAGE_URL + photo)) {
            holder.headImg.setTag(Constant.IMAGE_URL + photo);
        }

        holder.tvTitle.setText(title == null ? "" : title);//标题
        holder.tvDate.setText(deployTime == null ? "" : deployTime);//发布时间

        return convertView;
    }

    private class ViewHolder {
        ImageView headImg;//头像
        TextView tvTitle;//标题
        TextView tvDate;
    }
}
