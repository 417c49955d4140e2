/*
 * Each row is a category with a title, a more button and a nested grid of courses. The more button
 * opens CultureActivity for that category. Tapping a course copies its map fields into a
 * CourseInfo and opens PlayActivity with it.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.newopencourse.CultureActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo_new.model.CourseInfo;
import com.sydaria.guoguo_new.ui.PlayActivity;

import java.util.List;
import java.util.Map;

public class ExpertAssessmentAdapter extends CommonAdapter<Map<String,Object>> {

    private Context context;
    public ExpertAssessmentAdapter(Context context, List<Map<String,Object>> mDatas) {
        super(context, mDatas, R.layout.layout_expert_assessment_list_item);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, final Map<String, Object> stringObjectMap) {
        // The name, code and list keys must be present, because toString on a missing value throws
        // NullPointerException.
        holder.setText(R.id.type_name,stringObjectMap.get("name").toString());
        final Button button =(Button) holder.getView(R.id.btn_expert_more);
        // The listener captures this row's map, so a recycled button is rebound to the current
        // category on every convert.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(context,CultureActivity.class);
                intent.putExtra("type","person");
                intent.putExtra("name",stringObjectMap.get("name").toString());
                intent.putExtra("code",stringObjectMap.get("code").toString());
                context.startActivity(intent);
            }
        });
        GridView gridView = (GridView)holder.getView(R.id.course_grid);
        stringObjectMap.get("jumpUrl").toString();

        // The list value is a JSON string parsed into maps. A new CourseNewGridAdapter is built on
        // each bind, so the grid always shows this row's courses.
        List<Map<String,Object>> list = JSONUtil.getlistForJson(stringObjectMap.get("list").toString());
        CourseNewGridAdapter adapter = new CourseNewGridAdapter(context, list);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every course map needs vid, id, clickCnt, deployTime, imageUrl, name, uu and vu,
                // each copied as a string.
                Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
                CourseInfo info = new CourseInfo();
                info.setVid(map.get("vid").toString());
                info.setId(map.get("id").toString());
                info.setClickCnt(map.get("clickCnt").toString());
                info.setDeployTime(map.get("deployTime").toString());
                info.setImageUrl(map.get("imageUrl").toString());
                info.setName(map.get("name").toString());
                info.setUu(map.get("uu").toString());
                info.setVu(map.get("vu").toString());
                // The course travels as the "info" extra.
                Intent intent = new Intent(context, PlayActivity.class);
                intent.putExtra("info", info);
                context.startActivity(intent);
            }
        });
    }
}
