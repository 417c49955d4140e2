/*
 * Binds each question map in the list to a group row showing a required star, the topic title, an
 * optional remark and a nested MyListView of choices. The choices come from the map's "choiceList"
 * and are shown by an AskType1ItemAdapter. That nested adapter also gets this adapter's answerNum
 * and parentView, so set both before rows are bound.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.view.MyListView;

import java.util.List;
import java.util.Map;

public class AskType1Adapter extends CommonAdapter<Map<String, Object>> {
    /**
     * Passed unchanged to every nested AskType1ItemAdapter, where the value "0" enables answering.
     */
    private String  answerNum;
    private View    parentView;

    public View getParentView() {
        return parentView;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public AskType1Adapter(Context context, List<Map<String, Object>> mDatas, int itemLayoutId, String answerNum) {
        super(context, mDatas, itemLayoutId);
        this.answerNum = answerNum;
    }

    public String getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(String answerNum) {
        this.answerNum = answerNum;
    }

    @Override
    public void convert(ViewHolder holder, Map<String, Object> item) {
        LinearLayout askdetails_group_remark = (LinearLayout) holder.getView(R.id.askdetails_group_remark);
        TextView askdetails_group_remark_txt = (TextView) holder.getView(R.id.askdetails_group_remark_txt);
        TextView askdetails_group_star = (TextView) holder.getView(R.id.askdetails_group_star);
        TextView askdetails_group_title = (TextView) holder.getView(R.id.askdetails_group_title);
        MyListView askdetails_group_listview = (MyListView) holder.getView(R.id.askdetails_group_listview);

        List<Map<String, Object>> childList = (List<Map<String, Object>>) item.get("choiceList");
        // A fresh nested adapter is built on every bind around the same question map, so answers
        // the nested rows wrote into item survive rebinding.
        AskType1ItemAdapter adapter = new AskType1ItemAdapter(mContext, item, childList, answerNum);
        adapter.setParentView(parentView);
        askdetails_group_listview.setAdapter(adapter);

        // String.valueOf lets an Integer 1 or the string "1" both show the star.
        if (Integer.parseInt(String.valueOf(item.get("required"))) == 1) {
            //必选
            askdetails_group_star.setVisibility(View.VISIBLE);
        } else {
            //非必选
            askdetails_group_star.setVisibility(View.GONE);
        }
        askdetails_group_title.setText(String.valueOf(item.get("topic")));

        String remark = (String) item.get("remark");
        if (TextUtils.isEmpty(remark)) {
            askdetails_group_remark.setVisibility(View.GONE);
        } else {
            askdetails_group_remark.setVisibility(View.VISIBLE);
            askdetails_group_remark_txt.setText(remark);
        }

        // Drops any click listener left on a recycled row view.
        holder.getConvertView().setOnClickListener(null);
    }
}
