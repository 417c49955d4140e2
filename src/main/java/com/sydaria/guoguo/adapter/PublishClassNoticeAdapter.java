/*
 * Displays the picture paths in mDatas as thumbnails in item_publish_class_notice cells. The last
 * position always shows the open-file-dialog button image instead of its own entry. Thumbnails are
 * built through the content resolver, with a fallback to loading the path as a URI when memory
 * runs out.
 */
package com.sydaria.guoguo.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.PictureUtils;

import java.util.List;

public class PublishClassNoticeAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<String> mDatas;
	AbImageLoader imageLoader;
	//图片获取
	private ContentResolver cr;

	public PublishClassNoticeAdapter(Context ctx) {
		mContext = ctx;
		imageLoader = AbImageLoader.getInstance(mContext);
		imageLoader.setErrorImage(R.mipmap.default_400_300);
		// Kept for the thumbnail lookups done in getView.
		cr = ctx.getContentResolver();
	}

	public List<String> getmDatas() {
		return mDatas;
	}

	/**
	 * Must be called before the adapter is used: getCount, getItem and getView read mDatas without
	 * a null check.
	 */
	public void setmDatas(List<String> mDatas) {
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {

		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, viewgroup,
				R.layout.item_publish_class_notice, position);

		ImageView imageView = viewHolder.getView(R.id.item_imageview);

		// With three entries, positions 0 and 1 load thumbnails and position 2 shows the button,
		// so the last string is never loaded as a picture.
		if (position == mDatas.size() - 1) {
			imageView.setImageResource(R.mipmap.btn_open_filedialog);
		}else{
			//加载图片
			String url =  mDatas.get(position);
			try {
				imageView.setImageBitmap(PictureUtils.getThumbnailsBitmap(cr, url));
			} catch (java.lang.OutOfMemoryError e) {
				imageView.setImageURI(Uri.parse(url));
			}
		}

		return viewHolder.getConvertView();
	}
}
