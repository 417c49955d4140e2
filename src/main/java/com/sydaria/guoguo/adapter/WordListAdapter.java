/*
 * Shows groups of characters, each row being a heading from arr plus a grid built from the "zi"
 * entry of each map in the group. Each bind gives the grid a new inner adapter over that group. A
 * tap on a cell passes the cell's character to the JumpListener if one is set, and empty groups
 * hide their container.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;

import java.util.List;
import java.util.Map;

public class WordListAdapter extends CommonAdapterZH<List<Map<String, Object>>> {

    private String[] arr;


    private JumpListener mListener;

    /**
     * A null argument is ignored, so once a listener is set it can be replaced but not cleared.
     */
    public void setJumpListener(JumpListener mListener) {
        if (mListener != null) {
            this.mListener = mListener;
        }
    }

    public WordListAdapter(Context context, List<List<Map<String, Object>>> data,
                           int layoutId, String[] arr) {
        super(context, data, layoutId);
        this.arr = arr;
    }

    @Override
    public void convert(ViewHolder holder, final List<Map<String, Object>> list, int position) {
        View containView = holder.getView(R.id.item_container);
        if (list.size() == 0) {
            containView.setVisibility(View.GONE);
        } else {
            containView.setVisibility(View.VISIBLE);
        }
        // The heading is chosen by the outer row position, so arr needs at least as many entries
        // as there are groups.
        holder.setText(R.id.word_catalog, arr[position]);
        GridView gridView = (GridView) holder.getView(R.id.wordlist_gridview_item);
        gridView.setAdapter(new MyAdapter(mContext, list, R.layout.simple_list_item_text));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.execute(list.get(position).get("zi").toString());
                }
            }
        });

    }

    private class MyAdapter extends CommonAdapter<Map<String, Object>> {

        public MyAdapter(Context context, List<Map<String, Object>> data, int itemLayoutResId) {
            super(context, data, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder holder, Map<String, Object> data) {
            holder.setText(R.id.synchronized_text1, data.get("zi").toString());
            ((TextView) holder.getView(R.id.synchronized_text1)).setTypeface(GGApplication.typeFace_gb2312);
        }
    }


    /**
     * 事件接口
     */
    public interface JumpListener {
        void execute(String o);
    }
}
