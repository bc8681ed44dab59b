/*
 * Maps a wheel index to a number by offset: index i stands for minValue + i. For example, 0..59
 * gives 60 items, and index 5 reads "05" with "%02d".
 */
package com.dalretra.wlan.timer;

/** The numbers min..max as wheel items, each written with format (e.g. "%02d"). */
public class NumericAdapter implements DateAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// Returning null lets a non-cyclic wheel leave rows past either end blank.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return format != null ? String.format(format, minValue + index) : Integer.toString(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
