/*
 * Renders OrderModel orders into order_item rows and turns each row's action button into a
 * status-specific action. convert picks the button text and click behaviour from the eoStatus
 * string. Status "1" opens GuoGuoPayActivity with the order number, while "2", "3" and "4" hand
 * the order number to the hosting OrderFragment. Any other status hides the action area. Image,
 * category, price, count, number and status text are filled for every row.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.alipay.sdk.pay.guoguo.GuoGuoPayActivity;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.my.OrderFragment;
import com.sydaria.guoguo.model.OrderModel;
import com.sydaria.guoguo.utils.Constant;

import java.util.List;

public class OrderModelAdapter extends CommonAdapter<OrderModel> {
    /**
     * Reassigned on every pay click, so it only holds the most recently launched intent.
     */
    Intent intent;
    AbImageLoader abImageLoader;
    /**
     * With this constructor fragment stays null, so the instanceof checks in the status "2", "3"
     * and "4" handlers fail and those buttons do nothing when clicked.
     */
    public OrderModelAdapter(Context context, List<OrderModel> list, AbImageLoader abImageLoader) {
        super(context, list, R.layout.order_item);
        this.abImageLoader = abImageLoader;
    }
    /**
     * Only used to reach OrderFragment callbacks; a fragment of any other type leaves the same
     * three buttons inert.
     */
    private Fragment fragment;
    public OrderModelAdapter(Context context, List<OrderModel> list, AbImageLoader abImageLoader,Fragment fragment) {
        super(context, list, R.layout.order_item);
        this.abImageLoader = abImageLoader;
        this.fragment = fragment;
    }

    @Override
    public void convert(ViewHolder viewHolder, final OrderModel item) {
        // status_view holds okBtn; each branch sets VISIBLE explicitly because the final else sets
        // GONE on this same view.
        final View view = viewHolder.getView(R.id.status_view);
        // Comparing from the literal side means a null status falls through to the else branch
        // instead of throwing.
        if ("1".equals(item.getEoStatus())) {
            Button okBtn = (Button) view.findViewById(R.id.okBtn);
            okBtn.setText("立即付款");
            view.setVisibility(View.VISIBLE);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent();
                    // The pay screen receives the order under the "orderNumber" key.
                    intent.putExtra("orderNumber", item.getOrderNumber());
                    intent.setClass(mContext, GuoGuoPayActivity.class);
                    mContext.startActivity(intent);
                }
            });

        } else if ("3".equals(item.getEoStatus())) {
            Button okBtn = (Button) view.findViewById(R.id.okBtn);
            okBtn.setText("确认收货");
            view.setVisibility(View.VISIBLE);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // instanceof is also false for a null fragment, so no cast is attempted then.
                    if(fragment instanceof  OrderFragment){
                        ((OrderFragment)fragment).doSomething(item.getOrderNumber());
                    }
                }
            });
        }else if ("2".equals(item.getEoStatus())) {
            Button okBtn = (Button) view.findViewById(R.id.okBtn);
            okBtn.setText("申请退款");
            view.setVisibility(View.VISIBLE);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(fragment instanceof  OrderFragment){
                        ((OrderFragment)fragment).doRebate(item.getOrderNumber());
                    }
                }
            });
        }else if ("4".equals(item.getEoStatus())) {
            Button okBtn = (Button) view.findViewById(R.id.okBtn);
            okBtn.setText("申请退货");
            view.setVisibility(View.VISIBLE);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(fragment instanceof  OrderFragment){
                        ((OrderFragment)fragment).doRefundGoods(item.getOrderNumber());
                    }
                }
            });
        }else{
            // Unknown statuses, including null, hide the whole action area with its button.
            view.setVisibility(View.GONE);
        }

        ImageView imageView = viewHolder.getView(R.id.device_image);
        // The stored image path is relative and is prefixed with Constant.IMAGE_URL before
        // loading.
        abImageLoader.display(imageView, Constant.IMAGE_URL + item.getImageUrl());
        // Category and colour share one text view; category "A" and colour "red" show "A,red", and
        // a null part prints as "null".
        viewHolder.setText(R.id.device_category, item.getCategory()+","+item.getColor());
        viewHolder.setText(R.id.device_info, item.getDeviceInfo());
        // Price 12.5 shows as "￥12.5" and num 2 as "×2".
        viewHolder.setText(R.id.device_price, "￥" + item.getDevicePrice());
        viewHolder.setText(R.id.device_num, "×" + item.getNum());
        viewHolder.setText(R.id.order_numbeer,item.getOrderNumber());
        viewHolder.setText(R.id.order_status, item.getStatus());
    }

    /**
     * 确认收货、申请退款、申请退货
     */
    public interface Invoke {
        /**
         * doSomething, doRebate and doRefundGoods match the buttons shown for statuses "3", "2"
         * and "4", and each receives that row's order number.
         */
        public void doSomething(String orderNumber);
        public void doRebate(String orderNumber);
        public void doRefundGoods(String orderNumber);
    }


}
