/*
 * Replacement of the AndBase library type com.ab.view.wheel.AbWheelAdapter,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.view.wheel;

/**
 * The items an {@link AbWheelView} shows, as text by index.
 */
public interface AbWheelAdapter {

	int getItemsCount();

	String getItem(int index);
}
