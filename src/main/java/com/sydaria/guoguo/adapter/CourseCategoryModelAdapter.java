/*
 * Binds course categories into rows, each holding the category name, a more button and a grid of
 * its courses fed by a new CourseGridAdapter on every bind. The more button hands the category id
 * and name to the hosting CourseListNewActiviy. A grid tap copies the chosen course into a
 * CourseInfo and starts PlayActivity.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.CourseCategoryModel;
import com.sydaria.guoguo.model.CourseModel;
import com.sydaria.guoguo.ui.opencourse.CourseListNewActiviy;
import com.sydaria.guoguo.view.MyGridView;
import com.sydaria.guoguo_new.model.CourseInfo;
import com.sydaria.guoguo_new.ui.PlayActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class CourseCategoryModelAdapter extends
        CommonAdapter<CourseCategoryModel> {

    public interface Invoke {
        public void doSomething(String id, String name);
    }

    /**
     * This field and the view fields below are overwritten on every bind, so they refer to the row
     * bound last; the click listeners use the method's final locals so that they stay with their
     * own row.
     */
    private CourseGridAdapter courseGridAdapter;
    Intent intent;
    MyGridView myGridView;
    WeakReference<CourseListNewActiviy> weak;
    View courseMore;
    private Context context;

    public CourseCategoryModelAdapter(Context context,
                                      List<CourseCategoryModel> items) {
        super(context, items, R.layout.course_list_item);
        this.context = context;
        // The cast means CourseListNewActiviy is the only context this adapter can be built with;
        // any other throws ClassCastException. The weak reference keeps the adapter from holding
        // the activity in memory.
        weak = new WeakReference<CourseListNewActiviy>((CourseListNewActiviy) context);
    }

    @Override
    public void convert(ViewHolder holder,
                        final CourseCategoryModel courseCategoryModel) {
        holder.setText(R.id.categroy_name, courseCategoryModel.getName());
        courseMore = holder.getView(R.id.btn_course_more);
        myGridView = holder.getView(R.id.my_grid_view);
        final List<CourseModel> courseModelList = courseCategoryModel.getCourseList();
        courseGridAdapter = new CourseGridAdapter(context,
                courseModelList);
        myGridView.setAdapter(courseGridAdapter);

        courseMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weak.get().doSomething(courseCategoryModel.getId(), courseCategoryModel.getName());
            }
        });
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                intent = new Intent(context,
                        PlayActivity.class);
                // position indexes courseModelList, the same list handed to this row's grid
                // adapter.
                String u1 = courseModelList.get(position).getUu();
                String v1 = courseModelList.get(position).getVu();
                CourseInfo info = new CourseInfo();
                info.setId(courseModelList.get(position).getId());
                info.setName(courseModelList.get(position).getName());
                info.setUu(u1);
                info.setVu(v1);
                intent.putExtra("info", info);
                context.startActivity(intent);
            }
        });

    }
}
