/*
 * Renders a menu of titles from maps holding "title" and "flag". The flag ("class" or "student")
 * decides how the separator view is shown, and getView reuses row views through ViewHolder.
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

import java.util.List;
import java.util.Map;

/**
 * 班级园地和学生园地 适配器
 */
public class ClassGardenTitleListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Map<String, String>> titles;
    private Context context;

    public ClassGardenTitleListAdapter(Context context, List<Map<String, String>> lists) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        titles = lists;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once per inflated row and kept in the tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_class_garden_list, null, false);
            holder.headIconView = (ImageView) convertView.findViewById(R.id.item_class_garden_list_head_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_class_garden_list_title);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.item_class_garden_list_arrow_icon);
            holder.jiangeView = (TextView) convertView.findViewById(R.id.item_class_garden_list_jiange);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = titles.get(position);
        String title = map.get("title");
        // A null flag makes flag.equals throw a NullPointerException. A flag that is neither
        // "class" nor "student" leaves the recycled row's old title and separator state in place.
        String flag = map.get("flag");//class  student

        // In class rows the separator is hidden by default, so only the "班级荣誉" row shows it.
        if (flag.equals("class")) {//班级内容
            holder.jiangeView.setVisibility(View.GONE);
            if (title.equals("班级风采")) {//班级风采
            } else if (title.equals("教师风采")) {//教师风采
            } else if (title.equals("班级荣誉")) {//班级荣誉
                holder.jiangeView.setVisibility(View.VISIBLE);
            }
            holder.titleView.setText(title);
        } else if (flag.equals("student")) {//学生信息
            // Every student branch is empty, so all student titles render the same way.
            if (title.equals("学生风采")) {

            } else if (title.equals("学生荣誉榜")) {

            } else if (title.equals("习作园地")) {

            } else if (title.equals("课外活动")) {

            } else if (title.equals("推荐文章")) {

            }
            holder.titleView.setText(title);
            // Student rows always hide the separator, undoing any visibility left by a recycled
            // class row.
            holder.jiangeView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView headIconView;
        TextView titleView;
        ImageView arrowView;
        TextView jiangeView;
    }
}
