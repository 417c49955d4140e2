/*
 * Shows one banner slide: onCreateView inflates the slide layout and appends a new ImageView
 * showing the stored drawable resource, so the layout's root must be a ViewGroup for the cast to
 * work.
 */
package com.sydaria.guoguo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydaria.guoguo.R;

public class BannerItemFragment extends Fragment implements View.OnClickListener {
	private ImageView mImageView;
	private int imageRes;
	private int position;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_slideshow_item,container,false);
		mImageView = new ImageView(inflater.getContext());
		mImageView.setImageResource(imageRes);
		((ViewGroup) view).addView(mImageView);
		return view;
	}
	
	/**
	 * Call before the view is built, because the image is set only in onCreateView; otherwise
	 * imageRes keeps its default of 0.
	 */
	public void setResId(int resId){
		this.imageRes = resId;
	}
	@Override
	public void onClick(View v) {
	}

}
