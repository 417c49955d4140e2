/*
 * Shows workbook order lines read-only: unit price, name, quantity as "× n", a line total, and an
 * image loaded from a base URL plus the item's path.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.XizibenInfo;
import com.sydaria.guoguo.utils.Constant;

import java.text.DecimalFormat;
import java.util.List;

public class XizibenOderAdapter extends CommonAdapterZH<XizibenInfo.WorkbooklistBean> {

    private float price;
    private final AbImageLoader abImageLoader;

    public XizibenOderAdapter(Context context, List<XizibenInfo.WorkbooklistBean> data, int itemLayoutResId, float pricebean) {
        super(context, data, itemLayoutResId);
        this.abImageLoader = AbImageLoader.getInstance(context);
        this.price = pricebean;
    }


    @Override
    public void convert(final ViewHolder holder, final XizibenInfo.WorkbooklistBean bean, int position) {
        holder.setText(R.id.xizibenPrice, price + "元");
        holder.setText(R.id.xizibenName, bean.getName());
        // The pattern keeps at most one decimal and drops a trailing zero, so 3 × 2.5 gives "￥7.5"
        // and 2 × 3.0 gives "￥6".
        holder.setText(R.id.xizibenSumPrice, "￥" + new DecimalFormat("#########.#").format(bean.getNum() * price));
        holder.setText(R.id.xizibenNumber, "× " + bean.getNum());
        abImageLoader.display((ImageView) holder.getView(R.id.xizibenImg), Constant.IMAGE_KLXZ_URL + bean.getImgurl());
    }
}
