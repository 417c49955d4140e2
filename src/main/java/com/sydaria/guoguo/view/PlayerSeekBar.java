package com.sydaria.guoguo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Progress bar of the audio/video players.
 */
public class PlayerSeekBar extends SeekBar {

	public PlayerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
