/*
 * Replacement of the AndBase library class com.ab.view.wheel.AbNumericWheelAdapter,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.view.wheel;

/**
 * Wheel items for the whole numbers from minValue to maxValue, both included;
 * item i is minValue + i as text.
 */
public class AbNumericWheelAdapter implements AbWheelAdapter {

	private final int minValue;
	private final int maxValue;

	public AbNumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(minValue + index);
	}
}
