/*
 * Holder of a minimum and a maximum of any type, with no ordering checked.
 */
package com.talvorio.util;

public class Range<T> {
	private final T min, max;

	public Range(T min, T max) {
		this.min = min;
		this.max = max;
	}

	public T getMinValue() {
		return min;
	}

	public T getMaxValue() {
		return max;
	}
}
