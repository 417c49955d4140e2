/*
 * Binds each lesson bean into an expandable row. The row shows the title as "第N讲: title", open or
 * closed styling taken from listState, and a horizontal FancyCoverFlow of its sections that is
 * visible only when open. With paystate "0" every lesson is open to study. Otherwise rows at
 * position 2 and later get locked styling while closed, and their taps call fragment.topay()
 * instead of starting CalligraphyClassActivity. The caller must assign listState with an entry for
 * each row before the list renders, because convert indexes it directly. Each recycled row view
 * creates its coverflow adapter once and afterwards only has that adapter's list swapped.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dalong.francyconverflow.FancyCoverFlow;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.happywrite.CalligraphyClassFragment;
import com.sydaria.guoguo.model.CalligraphyClassInfo;
import com.sydaria.guoguo.ui.happywrite.CalligraphyClassActivity;

import java.util.List;

public class CalligraphyClassAdapter_mb extends CommonAdapterZH<CalligraphyClassInfo.CalligraphymbBean> {

    /**
     * Public and assigned by the owner, indexed by row position; true means the row's coverflow is
     * expanded.
     */
    public boolean[] listState;    //保存每个项的展开状态
    /**
     * "1", the default, locks every lesson after the first two; "0" unlocks all. For example, rows
     * 0 and 1 open the lesson, while row 2 calls topay.
     */
    public String paystate = "1";
    /**
     * The constructor casts its Fragment argument to this type, so any other fragment class throws
     * ClassCastException.
     */
    private CalligraphyClassFragment fragment;

    public CalligraphyClassAdapter_mb(Context context, List<CalligraphyClassInfo.CalligraphymbBean> beans, int layoutId, Fragment fragment) {
        super(context, beans, layoutId);
        this.fragment = (CalligraphyClassFragment) fragment;
    }

    public void convert(final ViewHolder holder, final CalligraphyClassInfo.CalligraphymbBean item, final int lvPosition) {
        boolean open = listState[lvPosition];
        holder.setText(R.id.lessontitle_calligraphy, "第" + item.getNumber() + "讲: " + item.getTitle());
        if ("0".equals(paystate)) {
            holder.setBackgroundResource(R.id.enter_study_calligraphy, open ? R.drawable.shape_text_bg_round_selected : R.drawable.shape_text_bg_round_normal);
            holder.setBackgroundResource(R.id.iv_open_status, open ? R.mipmap.klxz_ico1 : R.mipmap.klxz_ico);
        } else {
            // Locked rows (lvPosition >= 2, the same test as lvPosition > 1 in the click handlers)
            // use shape_text_bg_round_enable and enable_icon while closed, and the selected
            // styling while open.
            if (lvPosition >= 2) {
                holder.setBackgroundResource(R.id.enter_study_calligraphy, !open ? R.drawable.shape_text_bg_round_enable : R.drawable.shape_text_bg_round_selected);
                holder.setBackgroundResource(R.id.iv_open_status, !open ? R.drawable.enable_icon : R.mipmap.klxz_ico1);

            } else {
                holder.setBackgroundResource(R.id.enter_study_calligraphy, open ? R.drawable.shape_text_bg_round_selected : R.drawable.shape_text_bg_round_normal);
                holder.setBackgroundResource(R.id.iv_open_status, open ? R.mipmap.klxz_ico1 : R.mipmap.klxz_ico);

            }
        }
        
        final List<CalligraphyClassInfo.CalligraphymbBean.JieinfoBean> jieInfoList = item.getJieinfo();
        
        final FancyCoverFlow lvlesson_coverFlow = (FancyCoverFlow) holder.getView(R.id.fancyCoverFlow);
        // Visibility is reapplied on every bind because a recycled row view may still carry
        // another row's open state.
        lvlesson_coverFlow.setVisibility(open ? View.VISIBLE : View.GONE);
        Log.e("state:",open+":mb");
        lvlesson_coverFlow.requestLayout();
        MyFancyCoverFlowAdapter_mb adapter = (MyFancyCoverFlowAdapter_mb) lvlesson_coverFlow.getAdapter();
        // Only a fresh row view has no adapter, so the appearance settings are applied once per
        // view. The negative spacing makes items overlap: at density 2.0, dip2px(65) is 130,
        // giving -130px.
        if (lvlesson_coverFlow.getAdapter() == null) {
            MyFancyCoverFlowAdapter_mb mz_adapter = new MyFancyCoverFlowAdapter_mb(mContext, jieInfoList);
            lvlesson_coverFlow.setAdapter(mz_adapter);
            mz_adapter.notifyDataSetChanged();
            lvlesson_coverFlow.setUnselectedAlpha(0.5f);
            lvlesson_coverFlow.setUnselectedSaturation(0.5f);
            lvlesson_coverFlow.setUnselectedScale(0.5f);
            lvlesson_coverFlow.setSpacing(-dip2px(65));
            lvlesson_coverFlow.setMaxRotation(0);
            lvlesson_coverFlow.setScaleDownGravity(0.5f);
            lvlesson_coverFlow.setActionDistance(Integer.MAX_VALUE);
        } else {
            // For a reused view, the new lesson's sections replace the adapter's list and the
            // selection resets to the first item. Without the reset, the coverflow would stay at
            // the previous lesson's index.
            adapter.list = jieInfoList;
            lvlesson_coverFlow.setSelection(0);
            adapter.notifyDataSetChanged();
        }
        holder.setOnClickListener(R.id.enter_study_calligraphy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The study button always opens at section 0 with type 1 and passes the whole
                // lesson bean; locked rows go to payment instead.
                if ("1".equals(paystate)) {

                    if (lvPosition > 1) {
                        fragment.topay();
                    } else {
                        // jieinfoBean is null if the lesson has no sections.
                        CalligraphyClassInfo.CalligraphymbBean.JieinfoBean jieinfoBean = jieInfoList.isEmpty() ? null : jieInfoList.get(0);
                        Intent intent = new Intent(mContext, CalligraphyClassActivity.class);
                        intent.putExtra("title", "第" + item.getNumber() + "讲: " + item.getTitle());
                        intent.putExtra("position", 0);
                        intent.putExtra("type", 1);
                        intent.putExtra("bean", item);
                        fragment.startActivity(intent);
                    }
                } else {
                    CalligraphyClassInfo.CalligraphymbBean.JieinfoBean jieinfoBean = jieInfoList.isEmpty() ? null : jieInfoList.get(0);
                    Intent intent = new Intent(mContext, CalligraphyClassActivity.class);
                    intent.putExtra("title", "第" + item.getNumber() + "讲: " + item.getTitle());
                    intent.putExtra("position", 0);
                    intent.putExtra("type", 1);
                    intent.putExtra("bean", item);
                    fragment.startActivity(intent);
                }
            }
        });
        lvlesson_coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only a tap on the item that is already selected opens it, at that section's
                // position; taps on other items do nothing here.
                if (lvlesson_coverFlow.getSelectedItemPosition() == position) {
                    if ("1".equals(paystate)) {
                        if (lvPosition > 1) {
                            fragment.topay();
                        } else {
                            CalligraphyClassInfo.CalligraphymbBean.JieinfoBean jieinfoBean = (CalligraphyClassInfo.CalligraphymbBean.JieinfoBean) lvlesson_coverFlow.getSelectedItem();
                            Intent intent = new Intent(mContext, CalligraphyClassActivity.class);
                            intent.putExtra("title", "第" + item.getNumber() + "讲: " + item.getTitle());
                            intent.putExtra("position", position);
                            intent.putExtra("type", 1);
                            intent.putExtra("bean", item);
                            fragment.startActivity(intent);
                        }
                    } else {
                        CalligraphyClassInfo.CalligraphymbBean.JieinfoBean jieinfoBean = (CalligraphyClassInfo.CalligraphymbBean.JieinfoBean) lvlesson_coverFlow.getSelectedItem();
                        Intent intent = new Intent(mContext, CalligraphyClassActivity.class);
                        intent.putExtra("title", "第" + item.getNumber() + "讲: " + item.getTitle());
                        intent.putExtra("position", position);
                        intent.putExtra("type", 1);
                        intent.putExtra("bean", item);
                        fragment.startActivity(intent);
                    }

                }
            }
        });
        lvlesson_coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                lvlesson_coverFlow.setSelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. For example,
     * 65dp at density 1.5 gives 97.5 + 0.5 = 98.
     */
    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Declares the topay callback; the click handlers call topay on CalligraphyClassFragment
     * directly.
     */
    public interface payListener {
        void topay();
    }

}
