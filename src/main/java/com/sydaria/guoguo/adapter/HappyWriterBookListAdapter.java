/*
 * Binds one row per grade name, each with two book buttons, and opens HappyWriteActivity when a
 * book is tapped. payedlist supplies two entries per row: index 2 * position for the first book
 * and 2 * position + 1 for the second. A paystate of "0" selects the paid icon. While payedlist is
 * empty, only the grade background is drawn and taps show a toast; otherwise openActivity sends
 * the book's details in a bundle and plays a slide transition.
 */
package com.sydaria.guoguo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.happywrite.HappyWriteActivity;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.List;
import java.util.Map;

public class HappyWriterBookListAdapter extends CommonAdapterZH<String> {



	/**
	 * Read both when a row is bound and inside the click listeners when a book is tapped. An empty
	 * list is treated as pay data that has not loaded.
	 */
	private List<Map<String,Object>> payedlist;
	private Activity mActivity;



	public HappyWriterBookListAdapter(Context context, List list, int layoutId,List<Map<String,Object>> payedlist) {
		super(context, list, layoutId);
		// The context must be an Activity, or this cast throws ClassCastException.
		this.mActivity = (Activity)context;
		this.payedlist = payedlist;
	}


	/**
	 * The listeners read this public field at tap time, not bind time, so a value a caller sets
	 * later is what the next tap sends.
	 */
	public String version = "rj";//默认人教版

	@Override
	public void convert(ViewHolder holder, final String className, final int position) {

		//绑定数据
		if(payedlist.size()!=0){
			int nopay=R.mipmap.klxz_nj_x;
			// Example: position 0 reads index 0 and (0 + 1) * 2 - 1 = 1, while position 2 reads 4
			// and 5. "0" gives the icon ending in 1, and any other value gives the plain one. The
			// six branches differ only in the grade background.
			if(0==position)
			{
				holder.getView(R.id.hw_class).setBackgroundResource(R.mipmap.klxz_ynj);
				holder.getView(R.id.hw_book1).setBackgroundResource("0".equals(payedlist.get(position*2).get("paystate")) ? R.mipmap.klxz_nj_s1 : R.mipmap.klxz_nj_s);
				holder.getView(R.id.hw_book2).setBackgroundResource("0".equals(payedlist.get((position+1)*2-1).get("paystate")) ? R.mipmap.klxz_nj_x1 : nopay);
			}
			else if(1==position)
			{
				holder.getView(R.id.hw_class).setBackgroundResource(R.mipmap.klxz_enj);
				holder.getView(R.id.hw_book1).setBackgroundResource("0".equals(payedlist.get(position*2).get("paystate")) ? R.mipmap.klxz_nj_s1 : R.mipmap.klxz_nj_s);
				holder.getView(R.id.hw_book2).setBackgroundResource("0".equals(payedlist.get((position+1)*2-1).get("paystate")) ? R.mipmap.klxz_nj_x1 : nopay);
			}
			else if(2==position)
			{
				holder.getView(R.id.hw_class).setBackgroundResource(R.mipmap.klxz_snj);
				holder.getView(R.id.hw_book1).setBackgroundResource("0".equals(payedlist.get(position*2).get("paystate")) ? R.mipmap.klxz_nj_s1 : R.mipmap.klxz_nj_s);
				holder.getView(R.id.hw_book2).setBackgroundResource("0".equals(payedlist.get((position+1)*2-1).get("paystate")) ? R.mipmap.klxz_nj_x1 : nopay);
			}
			else if(3==position)
			{
				holder.getView(R.id.hw_class).setBackgroundResource(R.mipmap.klxz_sinj);
				holder.getView(R.id.hw_book1).setBackgroundResource("0".equals(payedlist.get(position*2).get("paystate")) ? R.mipmap.klxz_nj_s1 : R.mipmap.klxz_nj_s);
				holder.getView(R.id.hw_book2).setBackgroundResource("0".equals(payedlist.get((position+1)*2-1).get("paystate")) ? R.mipmap.klxz_nj_x1 : nopay);
			}
			else if(4==position)
			{
				holder.getView(R.id.hw_class).setBackgroundResource(R.mipmap.klxz_wnj);
				holder.getView(R.id.hw_book1).setBackgroundResource("0".equals(payedlist.get(position*2).get("paystate")) ? R.mipmap.klxz_nj_s1 : R.mipmap.klxz_nj_s);
				holder.getView(R.id.hw_book2).setBackgroundResource("0".equals(payedlist.get((position+1)*2-1).get("paystate")) ? R.mipmap.klxz_nj_x1 : nopay);
			}
			else if(5==position)
			{
				holder.getView(R.id.hw_class).setBackgroundResource(R.mipmap.klxz_lnj);
				holder.getView(R.id.hw_book1).setBackgroundResource("0".equals(payedlist.get(position*2).get("paystate")) ? R.mipmap.klxz_nj_s1 : R.mipmap.klxz_nj_s);
				holder.getView(R.id.hw_book2).setBackgroundResource("0".equals(payedlist.get((position+1)*2-1).get("paystate")) ? R.mipmap.klxz_nj_x1 : nopay);
			}
		}else {
			// Without pay data only the grade background is set, for positions 0 to 5, and the
			// book buttons are left untouched.
			if(0==position)
			{
				holder.getView(R.id.hw_class).setBackgroundResource(R.mipmap.klxz_ynj);
			}
			else if(1==position)
			{
				holder.getView(R.id.hw_class).setBackgroundResource(R.mipmap.klxz_enj);
			}
			else if(2==position)
			{
				holder.getView(R.id.hw_class).setBackgroundResource(R.mipmap.klxz_snj);
			}
			else if(3==position)
			{
				holder.getView(R.id.hw_class).setBackgroundResource(R.mipmap.klxz_sinj);
			}
			else if(4==position)
			{
				holder.getView(R.id.hw_class).setBackgroundResource(R.mipmap.klxz_wnj);
			}
			else if(5==position)
			{
				holder.getView(R.id.hw_class).setBackgroundResource(R.mipmap.klxz_lnj);
			}
		}

		// The listener captures className and position, which is why both parameters are final.
		holder.getView(R.id.hw_book1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If pay data has not loaded, the toast asks the user to refresh or check the
				// network, and no screen opens.
				if(payedlist.size()==0){
					ToastUtils.showMessage("请刷新或检查网络");
					return;
				}
				Bundle bundle=new Bundle();
				// Example: at position 1 this sends grade "2", level "1" and the paystate at index
				// 2; the second listener sends grade "2", level "2" and index 3.
				bundle.putString("whichbook", className+"-(上)");
				bundle.putString("grade", ""+(position+1));
				bundle.putString("level", "1");
				bundle.putString("version", version);//根据情况，版本默认人教版
				// A null paystate here makes toString throw NullPointerException.
				bundle.putString("paystate", payedlist.get(position*2).get("paystate").toString());//支付状态,若非0则该书未支付
				openActivity(HappyWriteActivity.class, bundle);
			}
		});
		holder.getView(R.id.hw_book2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(payedlist.size()==0){
					ToastUtils.showMessage("请刷新或检查网络");
					return;
				}
				Bundle bundle=new Bundle();
				bundle.putString("whichbook", className+"-(下)");
				bundle.putString("grade", ""+(position+1));
				bundle.putString("level", "2");
				bundle.putString("version", version);
				bundle.putString("paystate", payedlist.get((position+1)*2-1).get("paystate").toString());//支付状态,若非0则该书未支付
				openActivity(HappyWriteActivity.class, bundle);
			}
		});
	}

	/**
	 * Starts pClass from mContext with the bundle's extras, if any, then applies the slide
	 * animation. The cast requires mContext to be a MainActivity.
	 */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent();
		if (null != pBundle) {
			intent.putExtras(pBundle);
		}
		intent.setClass(mContext, pClass);
		this.mContext.startActivity(intent);
		((MainActivity)mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
