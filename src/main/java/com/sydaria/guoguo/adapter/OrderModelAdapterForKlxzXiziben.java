/*
 * Renders OrderModelKlxzXiziben orders into order_item_klxz_xiziben rows, switching between a
 * payment action area and a logistics line by status. For status "1" the logistics layout is
 * hidden and two buttons appear. The pay button packs the order into a JSON string and opens
 * XizibenOrderActivityAndWXPayOrZFBPay, and the cancel button passes the order id to the hosting
 * OrderFragmentForKlxzXiziben. For every other status the action area is hidden and the logistics
 * layout shown. Text fields, including address and logistics info, are filled for every row.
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
import com.sydaria.guoguo.fragment.my.OrderFragmentForKlxzXiziben;
import com.sydaria.guoguo.model.OrderModelKlxzXiziben;
import com.sydaria.guoguo.ui.happywrite.XizibenOrderActivityAndWXPayOrZFBPay;
import com.sydaria.guoguo.utils.Constant;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderModelAdapterForKlxzXiziben extends CommonAdapter<OrderModelKlxzXiziben> {
    Intent intent;
    AbImageLoader abImageLoader;

    public OrderModelAdapterForKlxzXiziben(Context context, List<OrderModelKlxzXiziben> list, AbImageLoader abImageLoader, Fragment fragment) {
        super(context, list, R.layout.order_item_klxz_xiziben);
        this.abImageLoader = abImageLoader;
        this.fragment = fragment;
    }

    private Fragment fragment;

    @Override
    public void convert(ViewHolder viewHolder, final OrderModelKlxzXiziben item) {
        final View view = viewHolder.getView(R.id.status_view_klxz);
        // The two areas are mutually exclusive: each branch makes one VISIBLE and the other GONE.
        final View logisticsinfoView = viewHolder.getView(R.id.order_logisticsinfo_layout);
        if ("1".equals(item.getEoStatus())) {
            Button okBtn = (Button) view.findViewById(R.id.okBtn_klxz);
            Button cancelBtnBtn = (Button) view.findViewById(R.id.cancelBtn_klxz);
            okBtn.setText("立即付款");
            view.setVisibility(View.VISIBLE);
            logisticsinfoView.setVisibility(View.GONE);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent = new Intent();
                    // The payment screen receives these five fields as one JSON string under the
                    // "info" extra rather than as separate extras.
                    JSONObject j = new JSONObject();
                    try {
                        j.put("orderid", item.getOrderid());
                        // allmoney is converted with toString, so it is stored in the JSON as a
                        // string value.
                        j.put("allmoney", item.getAllmoney().toString());
                        j.put("content", item.getContent());
                        j.put("number", item.getNumber());
                        j.put("userinfo", item.getUserinfo());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("info", j.toString());
                    intent.setClass(mContext, XizibenOrderActivityAndWXPayOrZFBPay.class);
                    mContext.startActivity(intent);

                }
            });
            cancelBtnBtn.setText("取消订单");
            cancelBtnBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an OrderFragmentForKlxzXiziben host receives the cancel; any other
                    // fragment or null makes the button do nothing.
                    if (fragment instanceof OrderFragmentForKlxzXiziben) {
                        ((OrderFragmentForKlxzXiziben) fragment).cancelOrder(item.getOrderid());
                    }
                }
            });

        } else {
            // Orders past status "1" hide the buttons and show the logistics line instead.
            view.setVisibility(View.GONE);
            logisticsinfoView.setVisibility(View.VISIBLE);
        }
        ImageView imageView = viewHolder.getView(R.id.device_image);
        abImageLoader.display(imageView, Constant.IMAGE_KLXZ_URL + item.getImgurl());
        viewHolder.setText(R.id.klxz_info, item.getContent());
        // allmoney is shown with a yuan sign, e.g. 30 becomes "￥30".
        viewHolder.setText(R.id.klxz_price, "￥" + item.getAllmoney());
        viewHolder.setText(R.id.klxz_num, "×" + item.getNumber());
        viewHolder.setText(R.id.order_number_klxz, item.getOrderid());
        viewHolder.setText(R.id.order_status_klxz, item.getStatus());
        // The address text is userinfo, the same value packed into the payment JSON.
        viewHolder.setText(R.id.order_address, item.getUserinfo());
        viewHolder.setText(R.id.order_logisticsinfo, item.getLogisticsinfo());
    }

    /**
     * 取消订单
     */
    public interface Invoke {
        /**
         * Receives the orderid of the row whose cancel button was pressed.
         */
        void cancelOrder(String orderid);
    }
}
