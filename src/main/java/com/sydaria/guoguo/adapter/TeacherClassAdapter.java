/*
 * Shows the user's classes, each with its name and a colored status label. The label is chosen
 * from the item map's "type" and "status" strings. getItemViewType maps the same two fields to one
 * of four view types, so rows with different statuses are not recycled into each other.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.sydaria.guoguo.R;

import java.util.List;
import java.util.Map;

public class TeacherClassAdapter extends CommonAdapter<Map<String, Object>> {

    /**
     * Holds the same list as the base adapter, so getItemViewType sees what convert binds.
     */
    private List<Map<String, Object>> itemList;

    public TeacherClassAdapter(Context context, List<Map<String, Object>> mDatas) {
        super(context, mDatas, R.layout.my_class_item);
        itemList = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, Map<String, Object> item) {
        helper.setText(R.id.my_class, item.get("name").toString());
        TextView statusTxt = (TextView) helper.getView(R.id.class_status);
        String status = "";
        // Without a "status" value the label stays empty, even when type is "1".
        if (null != item.get("status")) {
            // Type "1" is checked first and wins over any status. Otherwise status "1" shows
            // orange, "3" shows grey, and any other value shows green.
            if ("1".equals(item.get("type").toString())) {
                status = "已创建";
                statusTxt.setTextColor(Color.rgb(0xff, 0x66, 0x00));
            } else if ("1".equals(item.get("status").toString())) {
                status = "已加入";
                statusTxt.setTextColor(Color.rgb(0xff, 0x66, 0x00));
            } else if ("3".equals(item.get("status").toString())) {
                status = "被驳回";
                statusTxt.setTextColor(Color.rgb(0x88, 0x88, 0x88));
            } else {
                status = "审核中";
                statusTxt.setTextColor(Color.rgb(0x13, 0x88, 0x1b));
            }
        }
        statusTxt.setText(status);
    }

    @Override
    public int getItemViewType(int position) {
        // Type "1" maps to 0. Otherwise status "1", "2" and "3" map to 1, 2 and 3, and any other
        // status falls back to 0. For example, type "2" with status "3" gives 3. Unlike convert,
        // this calls toString on both fields without a null check.
        if ("1".equals(itemList.get(position).get("type").toString())) {
            return 0;
        } else {
            if ("1".equals(itemList.get(position).get("status").toString())) {
                return 1;
            }
            if ("2".equals(itemList.get(position).get("status").toString())) {
                return 2;
            }
            if ("3".equals(itemList.get(position).get("status").toString())) {
                return 3;
            }
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Every value returned by getItemViewType must stay below this count of 4.
        return 4;
    }
}
