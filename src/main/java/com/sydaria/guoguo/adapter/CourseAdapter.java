/*
 * Binds course categories, each a map holding a name, a JSON course list and other keys, into rows
 * that contain a nested grid of courses. The more button opens the course listing screen. Tapping
 * a grid cell packs that course's id, name, uu and vu into a CourseInfo and starts playback. A new
 * grid adapter is built from the row's list every time the row is bound.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.newopencourse.CourseMoreActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo_new.model.CourseInfo;
import com.sydaria.guoguo_new.ui.PlayActivity;

import java.util.List;
import java.util.Map;

/**
 * 课程列表
 */
public class CourseAdapter extends CommonAdapter<Map<String, Object>> {
    private Context context;

    public CourseAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas, R.layout.layout_course_list_item);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, final Map<String, Object> item) {
        holder.setText(R.id.type_name, item.get("name").toString());

        Button button = holder.getView(R.id.btn_more);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context,CourseMoreActivity.class);
                context.startActivity(intent);

            }
        });
        GridView gridView = holder.getView(R.id.course_grid);

        final String categoryId = item.get("jumpUrl").toString();

        // The "list" value is converted with toString and parsed as JSON, so it must be present,
        // and each parsed map must carry the keys that CourseNewGridAdapter and the click handler
        // below read.
        final List<Map<String, Object>> courseList = JSONUtil.getlistForJson(item.get("list").toString());
        CourseNewGridAdapter gAdapter = new CourseNewGridAdapter(context,courseList);
        gridView.setAdapter(gAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(context, PlayActivity.class);

                // Reads the tapped course from the grid's own adapter, so it always comes from the
                // list this row was bound with.
                Map<String,Object>  m = (Map<String, Object>) parent.getAdapter().getItem(position);
                String uu = m.get("uu").toString();
                String vu = m.get("vu").toString();
                CourseInfo info = new CourseInfo();
                info.setId(m.get("id").toString());
                info.setName(m.get("name").toString());
                info.setUu(uu);
                info.setVu(vu);
                intent.putExtra("info", info);
                context.startActivity(intent);
            }
        });
    }


}
