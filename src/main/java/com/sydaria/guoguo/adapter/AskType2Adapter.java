/*
 * Binds each poll-topic map into a list row, filling the topic, remark and description text, the
 * first choice's image and vote count, and a vote button. The answerNum string gates voting. It
 * comes from the constructor or from setAnswerNum, and only "0" shows the button and lets a tap
 * flip the map's "voted" flag. After a flip, notifyDataSetChanged rebinds the rows, so convert
 * repaints every button from the stored flags. Tapping a row that has choices opens HtmlActivity
 * on a page built from the first choice's id.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.HtmlActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.List;
import java.util.Map;

public class AskType2Adapter extends CommonAdapter<Map<String, Object>> {

	/**
	 * "0" shows the vote button and allows toggling. Any other value hides the button and turns a
	 * click into an error toast.
	 */
	private String answerNum;
	
	public AskType2Adapter(Context context, List<Map<String, Object>> datas,
			int layoutId, String answerNum) {
		super(context, datas, layoutId);
		this.answerNum = answerNum;
	}

	@Override
	public void convert(ViewHolder helper, final Map<String, Object> item) {
		ImageView photo = helper.getView(R.id.ask_item_photo);
		TextView name = helper.getView(R.id.ask_item_name);
		TextView info = helper.getView(R.id.ask_item_info);
		TextView classes = helper.getView(R.id.ask_item_class);
		final TextView votenum = helper.getView(R.id.ask_item_votenum);
		final TextView vote = helper.getView(R.id.ask_item_vote);
		name.setText(String.valueOf(item.get("topic")));
		classes.setText(String.valueOf(item.get("remark")));
		info.setText(String.valueOf(item.get("description")));
		@SuppressWarnings("unchecked")
		final List<Map<String, Object>> choiceList = (List<Map<String, Object>>) item.get("choiceList");
		if (choiceList != null && choiceList.size() > 0) {
			final Map<String, Object> firstItem = choiceList.get(0);
			// The image URL is Constant.IMAGE_URL with the first choice's "img" value appended.
			// The view's tag remembers which URL it last loaded, because row views are recycled.
			String firstImage = Constant.IMAGE_URL + firstItem.get("img");
			votenum.setText("投票:" + firstItem.get("choiceNum"));
			if (photo.getTag() == null || !photo.getTag().equals(firstImage)) {// 只在图片地址变化时重新加载
				photo.setTag(firstImage);
				ImageLoader.getInstance().displayImage(firstImage, photo);
			}
			helper.getConvertView().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, HtmlActivity.class);
					intent.putExtra("title", String.valueOf(item.get("topic")));
					intent.putExtra("url", mContext.getString(R.string.baseUrl) + "rest/mobilequest/showPX?choiceId=" + firstItem.get("id"));
					mContext.startActivity(intent);
				}
			});
		} else {
			// A row with no choices clears the count, cancels any pending load, clears the tag and
			// image, and drops the row click. Without this, a recycled view would keep the
			// previous topic's picture and link.
			votenum.setText("");
			ImageLoader.getInstance().cancelDisplayTask(photo);
			photo.setTag(null);
			photo.setImageDrawable(null);
			helper.getConvertView().setOnClickListener(null);
		}
		boolean voted = false;
		// A missing "voted" key fails on unboxing null, and a non-Boolean value fails on the cast.
		// Either way false is written back, so the click handler's later cast succeeds.
		try {
			voted = (Boolean) item.get("voted");
		} catch (Exception e) {
			item.put("voted", false);
		}
		if (voted) {
			vote.setBackgroundResource(R.mipmap.btn_ask_vote_cancel);
		} else {
			vote.setBackgroundResource(R.mipmap.btn_ask_vote);
		}
		if ("0".equals(answerNum)) {
			vote.setVisibility(View.VISIBLE);
		} else {
			vote.setVisibility(View.INVISIBLE);
		}
		vote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("0".equals(answerNum)) {
					boolean voted = (Boolean) item.get("voted");
					// The background set here matches the old value. The notifyDataSetChanged call
					// below rebinds the row, and convert then paints it from the toggled flag.
					if (voted) {
						vote.setBackgroundResource(R.mipmap.btn_ask_vote_cancel);
					} else {
						vote.setBackgroundResource(R.mipmap.btn_ask_vote);
					}
					item.put("voted", !voted);
					notifyDataSetChanged();
				} else {
					ToastUtils.showMessage(mContext.getString(R.string.msg_error_asked));
				}
			}
		});
	}

	public String getAnswerNum() {
		return answerNum;
	}

	public void setAnswerNum(String answerNum) {
		this.answerNum = answerNum;
	}
}
