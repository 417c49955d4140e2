/*
 * Renders a row of section titles from the maps' "name" values, marking the first title in orange
 * and hiding the separator after the last one.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.sydaria.guoguo.R;

import java.util.List;
import java.util.Map;

public class CultureTitleAdapter extends CommonAdapter<Map<String, Object>>{
    private Context context;
    public CultureTitleAdapter(Context context, List<Map<String, Object>> mDatas) {
        super(context, mDatas, R.layout.layout_culture_title);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, Map<String, Object> map) {
        holder.setText(R.id.title,map.get("name").toString());
        View line =  holder.getView(R.id.line);
        // Only the last row hides its separator line; the else branch restores it on a recycled
        // view.
        if (holder.getmPostion() == mDatas.size()-1){
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) holder.getView(R.id.title);
        // The first time a view is bound, its original text colors are saved in a tag, so a
        // recycled view can return to them after it has shown orange.
        if (textView.getTag(R.id.title) == null){
            textView.setTag(R.id.title, textView.getTextColors());
        }
        if (holder.getmPostion() == 0){
            textView.setTextColor(Color.rgb(255,110,12));
        } else {
            textView.setTextColor((ColorStateList) textView.getTag(R.id.title));
        }
    }


}
