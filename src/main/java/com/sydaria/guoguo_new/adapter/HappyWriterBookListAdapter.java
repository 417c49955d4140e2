/*
 * List adapter where each row is one book split into an upper and a lower volume. payedList holds
 * two pay-state entries per row, index 2p for the upper volume and 2p+1 for the lower. A "0" state
 * makes the volume show its buy image. Tapping a volume opens HappyWriteActivity with the book
 * name, grade, level, version and pay state if the stored user has an id; otherwise it opens
 * LoginActivity. openActivity casts mContext to MainActivity, so the adapter must be used inside
 * that activity.
 */
package com.sydaria.guoguo_new.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.happywrite.HappyWriteActivity;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo_new.adapter.model.BookInfo;
import com.sydaria.guoguo_new.ui.LoginActivity;

import java.util.List;

public class HappyWriterBookListAdapter extends BaseQuickAdapter<BookInfo, BaseViewHolder> {
    /**
     * Must have at least two entries per row when it is not empty, since convert reads indexes 2p
     * and 2p+1 without checking bounds.
     */
    private List<BookInfo> payedList;

    /**
     * Sent to HappyWriteActivity as the "version" extra; callers may overwrite it before the rows
     * are clicked.
     */
    public String version = "rj";
    public HappyWriterBookListAdapter(@Nullable List<BookInfo> data) {
        super(R.layout.happy_write_booklist_item01, data);
    }

    public void setPayedList(List<BookInfo> payedList) {
        this.payedList = payedList;
    }

    public List<BookInfo> getPayedList() {
        return payedList;
    }

    @Override
    protected void convert(BaseViewHolder helper, final BookInfo item) {
        // Captured as final so the click listeners below use this row's index to derive grade and
        // payedList indexes.
        final int position = helper.getLayoutPosition();
        helper.setBackgroundRes(R.id.hw_class_layout, item.getResid());
        // With no payment data, both volumes keep whatever images the item layout defines.
        if (payedList != null && payedList.size() != 0) {
            int imgBottomId = R.drawable.down_book;  //书的底部id
            int imgTopId = R.drawable.up_book;  //书的顶部id
            if (position == 0) {
                Log.e("tag0", position + ";" + payedList.get(position).getPaystate());
                // Lower-volume index 2p+1; for row 0 this is 1.
                int local = (position + 1) * 2 - 1;
                Log.e("tag0", local + ";" + payedList.get(local).getPaystate());

                Log.e("tag0", "boolean:" + "0".equals(payedList.get(local).getPaystate()));
                Log.e("tag0", "boolean:" + "0".equals(payedList.get(position).getPaystate()));
                helper.setImageResource(R.id.hw_book1, "0".equals(payedList.get(position).getPaystate()) ? R.drawable.up_buy_book : imgTopId);
                helper.setImageResource(R.id.hw_book2, "0".equals(payedList.get(local).getPaystate()) ? R.drawable.down_buy_book : imgBottomId);
            } else {
                // Upper-volume index 2p; for row 2 this gives 4, paired with lower index (2+1)*2-1
                // = 5. For row 0 the branch above reads the same indexes.
                int local1 = 2 * position;
                Log.e("tag1", local1 + ";" + payedList.get(local1).getPaystate());
                int local = (position + 1) * 2 - 1;
                Log.e("tag1", local + ";" + payedList.get(local).getPaystate());

                Log.e("tag1", "boolean:" + "0".equals(payedList.get(local).getPaystate()));
                Log.e("tag1", "boolean:" + "0".equals(payedList.get(local1).getPaystate()));
                // Pay state "0" shows up_buy_book; any other value shows the normal top image.
                helper.setImageResource(R.id.hw_book1, "0".equals(payedList.get(local1).getPaystate()) ? R.drawable.up_buy_book : imgTopId);
                helper.setImageResource(R.id.hw_book2, "0".equals(payedList.get(local).getPaystate()) ? R.drawable.down_buy_book : imgBottomId);

            }
        }
        helper.setOnClickListener(R.id.hw_book1, new View.OnClickListener() {  //书的顶部
            @Override
            public void onClick(View view) {
                User user = (User) PreferencesUtils.getObject(mContext, "user");
                if (user != null && user.getUserId() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("whichbook", item.getName() + "-(上)");
                    // Grade is the row index plus one, so row 0 is grade 1.
                    bundle.putString("grade", (position + 1) + "");
                    // Level 1 marks the upper volume; the lower-volume listener sends 2.
                    bundle.putString("level", "1");
                    bundle.putString("version", version);
                    if (payedList != null && payedList.size() > position * 2) {
                        // Paystate is only passed when payment data for this book was set.
                        bundle.putString("paystate", payedList.get(position * 2).getPaystate());
                    }
                    openActivity(HappyWriteActivity.class, bundle);
                } else {
                    openActivity(LoginActivity.class, null);
                }
            }
        });
        helper.setOnClickListener(R.id.hw_book2, new View.OnClickListener() {  //书的底部

            @Override
            public void onClick(View view) {
                User user = (User) PreferencesUtils.getObject(mContext, "user");
                if (user != null && user.getUserId() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("whichbook", item.getName() + "-(下)");
                    bundle.putString("grade", (position + 1) + "");
                    bundle.putString("level", "2");
                    bundle.putString("version", version);
                    // Lower-volume pay state, index 2p+1; for row 1 that is 3.
                    if (payedList != null && payedList.size() > (position + 1) * 2 - 1) {
                        bundle.putString("paystate", payedList.get((position + 1) * 2 - 1).getPaystate());

                    }
                    openActivity(HappyWriteActivity.class, bundle);
                } else {
                    openActivity(LoginActivity.class, null);
                }
            }
        });
    }

    /**
     * Builds an explicit intent, adds the extras only when a bundle is given, starts the activity
     * and then applies the slide transition on MainActivity.
     */
    protected void openActivity(Class<?> pConstructor, Bundle pBundle) {
        Intent intent = new Intent();
        if (pBundle != null) {
            intent.putExtras(pBundle);
        }
        intent.setClass(mContext, pConstructor);
        mContext.startActivity(intent);
        ((MainActivity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

}
