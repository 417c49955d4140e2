/*
 * Inflates the fragment_teach_research layout as this fragment's view, not attached to the
 * container, with no listeners or state.
 */
package com.sydaria.guoguo.fragment.campus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydaria.guoguo.R;

public class TeachResearchFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teach_research, container, false);
		return view;
	}

}
