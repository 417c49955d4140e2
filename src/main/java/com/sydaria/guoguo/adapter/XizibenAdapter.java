/*
 * Lists workbooks with a unit price, per-row quantity and per-row total, and lets the user change
 * quantities with add and decrease buttons. Each change writes the new count into the bean,
 * redraws that row's count and total, and moves a counter shared by all rows. It then reports that
 * counter and the unit price to the optional PriceOnClickListener.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.XizibenInfo;
import com.sydaria.guoguo.utils.Constant;

import java.util.List;

public class XizibenAdapter extends CommonAdapterZH<XizibenInfo.WorkbooklistBean> {
    /**
     * Starts at zero and changes by one per click on any row, so it counts net clicks since this
     * adapter was built, not the beans' starting quantities.
     */
    private int sumNumber = 0;
    private double price;
    private final AbImageLoader abImageLoader;
    private PriceOnClickListener listener;

    public void setPriceOnClickListener(PriceOnClickListener listener) {
        this.listener = listener;
    }

    public XizibenAdapter(Context context, List<XizibenInfo.WorkbooklistBean> data, int itemLayoutResId, String pricebean) {
        super(context, data, itemLayoutResId);
        this.abImageLoader = AbImageLoader.getInstance(context);
        // The price string is parsed once here; a non-numeric string makes the constructor throw
        // NumberFormatException.
        this.price = Double.parseDouble(pricebean);
    }


    @Override
    public void convert(final ViewHolder holder, final XizibenInfo.WorkbooklistBean bean, int position) {
        holder.setText(R.id.xizibenPrice, price + "元");
        holder.setText(R.id.xizibenName, bean.getName());
        // Count times unit price, narrowed to float, e.g. 3 × 2.5 shows "￥7.5".
        holder.setText(R.id.xizibenSumPrice, "￥" + (float) (bean.getNum() * price));
        abImageLoader.display((ImageView) holder.getView(R.id.xizibenImg), Constant.IMAGE_KLXZ_URL + bean.getImgurl());
        final TextView xizibenNumber = (TextView) holder.getView(R.id.xizibenNumber);
        xizibenNumber.setText(String.valueOf(bean.getNum()));
        holder.setOnClickListener(R.id.bt_xiziben_decrease, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read from the TextView, which bind and both handlers keep equal to
                // the bean's count; at zero the click returns early, so counts never go below
                // zero.
                int number = Integer.parseInt(xizibenNumber.getText().toString());
                if (number == 0) return;
                bean.setNum(--number);
                xizibenNumber.setText(String.valueOf(number));
                holder.setText(R.id.xizibenSumPrice, "￥" + (float) (number * price));
                sumNumber--;
                if (listener != null) listener.countPrice(sumNumber, price);
            }
        });
        holder.setOnClickListener(R.id.bt_xiziben_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = Integer.parseInt(xizibenNumber.getText().toString());
                bean.setNum(++number);
                xizibenNumber.setText(String.valueOf(number));
                holder.setText(R.id.xizibenSumPrice, "￥" + (float) (number * price));
                sumNumber++;
                if (listener != null) listener.countPrice(sumNumber, price);
            }
        });
    }

    public interface PriceOnClickListener {
        void countPrice(int num, double price);
    }
}
