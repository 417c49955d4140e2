/*
 * Fills one score_list_item row per ScoreModel, writing its source, score and time into three text
 * views; the layout is passed to the CommonAdapter base by the constructor.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.ScoreModel;

import java.util.List;

public class ScoreModelAdapter extends CommonAdapter<ScoreModel> {

	public ScoreModelAdapter(Context context, List<ScoreModel> mDatas) {
		super(context, mDatas, R.layout.score_list_item);
	}

	@Override
	public void convert(ViewHolder helper, ScoreModel score) {
		// Each value goes straight into its text view with no formatting.
		helper.setText(R.id.score_from, score.getScoreFrom());
		helper.setText(R.id.score, score.getScore());
		helper.setText(R.id.score_time, score.getTime());
	}

}
