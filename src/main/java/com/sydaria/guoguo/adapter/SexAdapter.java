/*
 * Supplies the given list of strings to a wheel view through AbStringWheelAdapter.
 */
package com.sydaria.guoguo.adapter;

import com.ab.view.wheel.AbStringWheelAdapter;

import java.util.List;

public class SexAdapter extends AbStringWheelAdapter {

	public SexAdapter(List<String> items) {
		super(items);
	}
	
}
