/*
 * Renders OrderModelKlxz orders into order_item_klxz rows, where only status "1" shows an action
 * area with two buttons. The pay button opens OrderDetialActivityAndWXPayOrZFBPay with the order's
 * id, grade, level, price, name and description as separate extras. The cancel button passes the
 * order number to the hosting OrderFragmentForKlxz. Rows of any other status hide the action area
 * and show only image, info, price, count, number and status text.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.my.OrderFragmentForKlxz;
import com.sydaria.guoguo.model.OrderModelKlxz;
import com.sydaria.guoguo.ui.happywrite.OrderDetialActivityAndWXPayOrZFBPay;
import com.sydaria.guoguo.utils.Constant;

import java.util.List;

public class OrderModelAdapterForKlxz extends CommonAdapter<OrderModelKlxz> {
    Intent intent;
    AbImageLoader abImageLoader;

    /**
     * fragment must be an OrderFragmentForKlxz for the cancel button to act; any other fragment or
     * null makes it do nothing.
     */
    public OrderModelAdapterForKlxz(Context context, List<OrderModelKlxz> list, AbImageLoader abImageLoader, Fragment fragment) {
        super(context, list, R.layout.order_item_klxz);
        this.abImageLoader = abImageLoader;
        this.fragment = fragment;
    }

    private Fragment fragment;

    @Override
    public void convert(ViewHolder viewHolder, final OrderModelKlxz item) {
        final View view = viewHolder.getView(R.id.status_view_klxz);
        // A null status or any value other than "1" takes the else branch without throwing.
        if ("1".equals(item.getEoStatus())) {
            Button okBtn = (Button) view.findViewById(R.id.okBtn_klxz);
            Button cancelBtnBtn = (Button) view.findViewById(R.id.cancelBtn_klxz);
            okBtn.setText("立即付款");
            view.setVisibility(View.VISIBLE);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent();
                    // The order number travels under "orderid" here, unlike the "orderNumber" key
                    // used in OrderModelAdapter.
                    intent.putExtra("orderid", item.getOrderNumber());
                    intent.putExtra("grade", item.getGrade());
                    intent.putExtra("level", item.getLevel());
                    intent.putExtra("price", item.getDevicePrice());
                    // The name and description extras come from deviceInfo and describe.
                    intent.putExtra("name", item.getDeviceInfo());
                    intent.putExtra("description", item.getDescribe());
                    intent.setClass(mContext, OrderDetialActivityAndWXPayOrZFBPay.class);
                    mContext.startActivity(intent);

                }
            });
            cancelBtnBtn.setText("取消订单");
            cancelBtnBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment instanceof OrderFragmentForKlxz) {
                        ((OrderFragmentForKlxz) fragment).cancelOrder(item.getOrderNumber());
                    }
                }
            });

        } else {
            // Both buttons sit inside status_view_klxz, so hiding it hides them together.
            view.setVisibility(View.GONE);
        }
        ImageView imageView = viewHolder.getView(R.id.device_image);
        // Images here use the IMAGE_KLXZ_URL prefix rather than IMAGE_URL.
        abImageLoader.display(imageView, Constant.IMAGE_KLXZ_URL + item.getImageUrl());
        viewHolder.setText(R.id.klxz_info, item.getDeviceInfo());
        viewHolder.setText(R.id.klxz_price, "￥" + item.getDevicePrice());
        viewHolder.setText(R.id.klxz_num, "×" + item.getNum());
        viewHolder.setText(R.id.order_number_klxz, item.getOrderNumber());
        viewHolder.setText(R.id.order_status_klxz, item.getStatus());
    }

    /**
     * 取消订单
     */
    public interface Invoke {
        void cancelOrder(String orderid);
    }
}
