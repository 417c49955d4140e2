/*
 * Binds teacher-news map items into rows with a photo, title, subtitle, follower count and a
 * follow icon picked by a type fixed at construction. Row taps call doPhoto and icon taps call
 * doAttention with the item's "id". Both go to the fragment when the fragment constructor was used
 * and otherwise to mContext, so that object must implement Invoke.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo_new.utils.ImageLoaderUtils;

import java.util.List;
import java.util.Map;

public class TeacherNewsListAdapter extends CommonAdapter<Map<String,Object>>{

	/**
	 * 0 shows the not-followed image and 1 the followed image; any other value leaves whatever
	 * image the recycled row already showed.
	 */
	int type=-1;
	Context context;
	/**
	 * Stays null when the Context constructor is used; the click handlers test it to choose where
	 * callbacks go.
	 */
	private Fragment fragment;
	public TeacherNewsListAdapter(Context context, List<Map<String,Object>> data,
			int type) {
		super(context, data, R.layout.teacher_news_list);
		this.type=type;
		this.context=context;
	}
	public TeacherNewsListAdapter(Fragment fragment, List<Map<String,Object>> data,
			int type) {
		super(fragment.getActivity(), data, R.layout.teacher_news_list);
		this.fragment=fragment;
		this.type=type;
		this.context=fragment.getActivity();
	}

	@Override
	public void convert(ViewHolder holder, final Map<String,Object> hashMaps) {
		final ImageView photo = holder.getView(R.id.teachernews_photo);
        // The tag holds the full URL last requested for this ImageView, so rebinding a recycled
        // row to the same photo skips a second load; a new URL is written to the tag before its
        // load starts.
        if (photo.getTag() != null && photo.getTag().equals(Constant.IMAGE_URL + hashMaps.get("aPhoto").toString())) {
		} else {
			// 记录当前图片地址
			photo.setTag(Constant.IMAGE_URL + hashMaps.get("aPhoto").toString());
			ImageLoader.getInstance().displayImage(Constant.IMAGE_URL + hashMaps.get("aPhoto").toString(), photo,
					ImageLoaderUtils.getTeacherNewListOptions(), ImageLoaderUtils.getImageSize(context, photo));
		}
		holder.setText(R.id.teachernews_title, hashMaps.get("aName").toString());
		holder.setText(R.id.teachernews_content, hashMaps.get("sName").toString());
		holder.setText(R.id.teachernews_attention_num, hashMaps.get("fCnt").toString()+"人关注");
		ImageView iv = holder.getView(R.id.teachernews_attention);
		if(type==0) {
			iv.setImageResource(R.mipmap.teachernews_no_attention);
		} else if(type==1) {
			iv.setImageResource(R.mipmap.teachernews_attention);
		}
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fragment != null) {
					((TeacherNewsListAdapter.Invoke)fragment).doPhoto(hashMaps.get("id").toString());
				} else {
					((TeacherNewsListAdapter.Invoke)mContext).doPhoto(hashMaps.get("id").toString());
				}
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fragment != null) {
					((TeacherNewsListAdapter.Invoke)fragment).doAttention(hashMaps.get("id").toString());
				} else {
					((TeacherNewsListAdapter.Invoke)mContext).doAttention(hashMaps.get("id").toString());
				}
			}
		});
	}
	public 	interface Invoke{
		public void doPhoto(String id);
		public void doAttention(String id);
	}
}
