/*
 * Replacement of the AndBase library class com.ab.view.wheel.AbStringWheelAdapter,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.view.wheel;

import java.util.List;

/**
 * Wheel items from a list of texts, in list order.
 */
public class AbStringWheelAdapter implements AbWheelAdapter {

	private final List<String> items;

	public AbStringWheelAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return items.get(index);
	}
}
