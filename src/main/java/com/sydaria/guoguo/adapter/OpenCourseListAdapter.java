/*
 * Lists public courses in a ListView, one item_open_course_list row per CourseModel2, showing the
 * course name and an icon chosen from the course code. getView reuses a recycled row when it is
 * given one, and otherwise inflates a new row and stores its view lookups in a ViewHolder tag.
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
import com.sydaria.guoguo.model.CourseModel2;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开课程界面 列表 适配
 */
public class OpenCourseListAdapter extends BaseAdapter {

    private Context context;
    private List<CourseModel2> courses = new ArrayList<>();
    private LayoutInflater inflater;

    public OpenCourseListAdapter(Context context, List<CourseModel2> courses) {
        this.courses = courses;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent and attachToRoot false returns the row itself, which
            // the ListView then attaches.
            rowView = inflater.inflate(R.layout.item_open_course_list, null, false);
            holder.nameTv = (TextView) rowView.findViewById(R.id.item_open_course_list_name);//名字
            holder.headImg = (ImageView) rowView.findViewById(R.id.item_open_course_list_head);//头像
            holder.arrowImg = (ImageView) rowView.findViewById(R.id.item_open_course_list_arrow);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        CourseModel2 courseModel = courses.get(position);
        String name = courseModel.getName();
        String code = courseModel.getCode();
        holder.nameTv.setText(name);
        // Clearing the background first matters for recycled rows: without it, a row reused for a
        // course whose code matches none of 001 to 004 would keep the previous course's icon. For
        // example, code 002 ends with ic_course_xlfd, and any other code leaves no background.
        holder.headImg.setBackgroundResource(0);
        // code must be non-null, since equals is called on it.
        if (code.equals("001")) {
            holder.headImg.setBackgroundResource(R.mipmap.ic_course_gxwh);
        }
        if (code.equals("002")) {
            holder.headImg.setBackgroundResource(R.mipmap.ic_course_xlfd);
        }
        if (code.equals("003")) {
            holder.headImg.setBackgroundResource(R.mipmap.ic_course_xxkj);
        }
        if (code.equals("004")) {
            holder.headImg.setBackgroundResource(R.mipmap.ic_course_sewy);
        }

        return rowView;

    }

    class ViewHolder {
        TextView nameTv;
        ImageView headImg;
        ImageView arrowImg;
    }
}
