/*
 * Replacement of the AndBase library class com.ab.view.wheel.AbWheelUtil,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.view.wheel;

/**
 * Base of the app's wheel picker helpers (DateWheelUtil extends it and adds its own static
 * set-up methods); the app uses nothing from it directly.
 */
public class AbWheelUtil {
}
