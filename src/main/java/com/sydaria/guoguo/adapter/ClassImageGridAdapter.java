/*
 * Fills a grid of cover images, optionally captioned with each entry's "title", drawn through the
 * AbImageLoader instance for this context. Each cell is sized from the screen width so that three
 * fit in a row with a 4:3 aspect. Holder fields are bound through xUtils view injection.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassImageGridAdapter extends BaseAdapter {
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * When false, captions are hidden and "title" is not read.
	 */
	private boolean isShowName = false;//是否显示 名称

	private AbImageLoader imageLoader;// 管理下载
	private DisplayImageOptions options = null;

	public ClassImageGridAdapter(Context context,
			List<Map<String, Object>> lists,boolean isShowName) {
		this.lists = lists;
		this.context = context;
		this.isShowName=isShowName;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_logo_1)
				.showImageForEmptyUri(R.mipmap.ic_logo_1)
				.showImageOnFail(R.mipmap.ic_logo_1).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(6)).build();
		imageLoader = AbImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_class_garden_image_grid, null, false);
			holder = new ImageItemHolder();
			// Fills the holder fields from the @ViewInject ids found in convertView.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ImageItemHolder) convertView.getTag();
		}
		Map<String, Object> map=lists.get(position);
		String coverImg="";
		if(isShowName){//显示名称
			// String.valueOf turns a missing "coverImg" into "null", which then ends the image
			// URL.
			coverImg=String.valueOf(map.get("coverImg"));
			String title=String.valueOf(map.get("title"));
			holder.nameTv.setText(title == null ? "" : title);
			holder.nameTv.setVisibility(View.VISIBLE);
		}else{//不显示名称
			coverImg=String.valueOf(map.get("coverImg"));
			holder.nameTv.setVisibility(View.GONE);
		}

        // A 1080-pixel screen at density 3 gives dp2px(40) = 120, so (1080 - 120) / 3 = 320 pixels
        // wide and 320 * 3 / 4 = 240 pixels tall. The multiplication comes before the integer
        // division.
        int itemWidth=(GGApplication.SCREEN_WIDTH-dp2px(40))/3;
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(itemWidth, itemWidth*3/4);
        // Size, radius and type are set on every bind because recycled cells may have come from
        // another position.
        holder.headView.setLayoutParams(params);
        holder.headView.setBorderRadius(5);
        holder.headView.setType(1);
		imageLoader.display(holder.headView, Constant.IMAGE_URL+coverImg);
		return convertView;
	}

	private class ImageItemHolder {
		@ViewInject(R.id.class_garden_class_image_grid_item_head)
		RoundImageView headView;
		@ViewInject( R.id.class_garden_class_image_grid_item_name)
		TextView nameTv;
	}

	/**
	 * Converts dp to pixels with the display density and truncates; for example, 40dp at density
	 * 2.75 gives 110.
	 */
	public int dp2px(int dp){
		int px= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return  px;
	}
}
