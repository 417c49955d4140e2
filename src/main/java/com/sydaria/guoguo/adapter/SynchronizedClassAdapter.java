/*
 * Shows a list of lessons, each with listen, study and read buttons and an expandable grid of the
 * lesson's new characters. Row state comes from two places. listState holds one selected flag per
 * lesson, and its selected flag controls the button backgrounds and whether the grid is visible.
 * paystate, together with the row position, chooses between the normal and the disabled-looking
 * styles. Clicks on the buttons and on grid cells go to the JumpListener, which is given the
 * lesson title, course code, chosen character and indexes.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.NewZi;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @功能描述: 同步课堂 adapter
 */
public class SynchronizedClassAdapter extends CommonAdapterZH<NewZi.TextBean> {
    /**
     * One flag per lesson, sized to the data list given to the constructor. The array does not
     * grow if the data later gets longer, so a position past its end would throw in convert.
     */
    public boolean[] listState;
    private JumpListener mListener;
    /**
     * Compared only with "0"; any other value, including null, takes the non-trial branch in
     * convert.
     */
    private String paystate;

    public SynchronizedClassAdapter(Context context,
            List<NewZi.TextBean> mDatas, int layoutId) {
        super(context, mDatas, layoutId);
        // Every lesson starts collapsed and unselected.
        listState = new boolean[mDatas.size()];
        for (int i = 0; i < listState.length; i++) {
            listState[i] = false;
        }
    }

    /**
     * 设置跳转回调接口
     * 
     * @param listener
     */
    public void setJumpListener(JumpListener listener) {
        // A null listener is ignored, so once a listener is set it cannot be cleared through this
        // method.
        if (null != listener) {
            mListener = listener;
        }
    }

    /**
     * 开通状态
     * 
     * @param paystate
     */
    public void setPaystate(String paystate) {
        this.paystate = paystate;
    }

    /**
     * The title gets a "number." prefix only when shownum is "0". The new-character list is cast
     * to ArrayList, so it must be an ArrayList instance.
     */
    @Override
    public void convert(ViewHolder helper, final NewZi.TextBean ziBean,
            final int position) {

        // 当前课是否被选择
        final boolean isSelect = listState[position];

        // 当前课的课内生字
        final ArrayList<NewZi.TextBean.NewwordBean> ziList = (ArrayList<NewZi.TextBean.NewwordBean>) ziBean
                .getNewword();

        // 当前课名称
        final String title = "0".equals(ziBean.getShownum()) ? ziBean
                .getNumber() + "." + ziBean.getTitle() : ziBean.getTitle();
        ((TextView) helper.getView(R.id.lessontitle)).setText(title);

        if ("0".equals(paystate)) {// 试学

            // 试学部分，设置状态
            helper.getView(R.id.enter_listen).setBackgroundResource(
                    isSelect ? R.drawable.shape_text_bg_round_selected
                            : R.drawable.shape_text_bg_round_normal);
            helper.getView(R.id.enter_study).setBackgroundResource(
                    !isSelect ? R.drawable.shape_text_bg_round_normal
                            : R.drawable.shape_text_bg_round_selected);
            helper.getView(R.id.iv_open_status).setBackgroundResource(
                    isSelect ? R.mipmap.klxz_ico1 : R.mipmap.klxz_ico);
        } else {
            // In the non-trial branch, rows at position 2 and above use the enable drawables when
            // unselected. For example, position 2 unselected gets shape_text_bg_round_enable and
            // enable_icon, while positions 0 and 1 keep the normal style.
            if (position > 1) {// 未开通部分

                // 未开通部分，设置状态
                helper.getView(R.id.enter_listen).setBackgroundResource(
                        isSelect ? R.drawable.shape_text_bg_round_selected
                                : R.drawable.shape_text_bg_round_enable);
                helper.getView(R.id.enter_study).setBackgroundResource(
                        !isSelect ? R.drawable.shape_text_bg_round_enable
                                : R.drawable.shape_text_bg_round_selected);
                helper.getView(R.id.iv_open_status).setBackgroundResource(
                        !isSelect ? R.drawable.enable_icon
                                : R.mipmap.klxz_ico1);
            } else {// 已开通状态,试学部分，设置状态
                helper.getView(R.id.enter_listen).setBackgroundResource(
                        isSelect ? R.drawable.shape_text_bg_round_selected
                                : R.drawable.shape_text_bg_round_normal);
                helper.getView(R.id.enter_study).setBackgroundResource(
                        !isSelect ? R.drawable.shape_text_bg_round_normal
                                : R.drawable.shape_text_bg_round_selected);
                helper.getView(R.id.iv_open_status).setBackgroundResource(
                        isSelect ? R.mipmap.klxz_ico1 : R.mipmap.klxz_ico);
            }
        }

        // 听写
        helper.getView(R.id.enter_listen).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A missing listener and an empty character list both lead to the same "no
                        // dictation content" toast.
                        if (null != mListener && ziList.size() != 0) {
                            // Dictation always starts from the first character, index 0.
                            mListener.executeToListen(title,
                                    ziBean.getCoursecode(), ziList.get(0)
                                            .getZi(), 0, position);
                        } else {
                            ToastUtils.showMessage("本课无听写内容");
                        }
                    }
                });

        // 学习
        helper.getView(R.id.enter_study).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no listener the click does nothing, not even the toast.
                        if (null != mListener) {
                            if (ziList.size() == 0) {
                                ToastUtils.showMessage("本课无生字");
                                return;
                            }
                            // Study also opens at the first character, index 0, of this lesson.
                            mListener.execute(title, ziBean.getCoursecode(),
                                    ziList.get(0).getZi(), 0, position);
                        }
                    }
                });

        // 朗读
        helper.getView(R.id.enter_read).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            // The arguments are passed in order as title, course code and row
                            // position, filling the interface's code, newword and lessonIndex
                            // parameters.
                            mListener.executeToRead(title, ziBean.getCoursecode(), position);
                        }
                    }
                });

        // 生字的gridView
        GridView gridView = (GridView) helper.getView(R.id.synchronized_gridview);
        // Visibility follows listState, so expanding a lesson means setting its flag and
        // refreshing this adapter.
        gridView.setVisibility(isSelect ? View.VISIBLE : View.GONE);
        // 设置数据
        MyAdapter mAdapter = (MyAdapter) gridView.getAdapter();
        // A recycled row already has a grid adapter. Its data is swapped and refreshed instead of
        // building a new adapter on every bind.
        if (mAdapter == null) {
            gridView.setAdapter(new MyAdapter(mContext, ziList,
                    R.layout.simple_list_item_text));
        } else {
            mAdapter.mDatas = ziList;
            mAdapter.notifyDataSetChanged();
        }
        // The listener is reset on every bind so it refers to this row's title, course code and
        // position rather than those of a recycled row. ziPosition indexes ziList directly.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int ziPosition, long id) {

                if (null != mListener) {
                    mListener.execute(title, ziBean.getCoursecode(),
                            ziList.get(ziPosition).getZi(), ziPosition,
                            position);
                }
            }
        });

    }

    /**
     * Each grid cell shows one character in the application's GB2312 typeface.
     */
    private class MyAdapter extends CommonAdapter<NewZi.TextBean.NewwordBean> {

        public MyAdapter(Context context, List<NewZi.TextBean.NewwordBean> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
        }

        @Override
        public void convert(ViewHolder helper, NewZi.TextBean.NewwordBean item) {
            ((TextView) (helper.getView(R.id.synchronized_text1))).setText(item
                    .getZi());
            ((TextView) (helper.getView(R.id.synchronized_text1)))
                    .setTypeface(GGApplication.typeFace_gb2312);
        }

    }

    /**
     * 跳转回调接口
     *
     */
    public interface JumpListener {

        /**
         * Called for dictation, with the index of the starting character and the lesson row.
         */
        public void executeToListen(String name, String code, String newword,
                int ziIndex, int lessonIndex);

        /**
         * Called to study a character: from the study button with index 0, or from a grid cell
         * with that cell's index.
         */
        public void execute(String name, String code, String newword,
                int ziIndex, int lessonIndex);

        /**
         * Called for reading, with no character index.
         */
        public void executeToRead(String code, String newword, int lessonIndex);

    }
}
