package com.bridatec.vaneye2.aircleaner.util;

import java.util.List;

/**
 * Helpers of the chart screens.
 */
public class UtilCollection {

	/**
	 * The largest value of the list; 0 for an empty list, so the y axis still starts at 0.
	 */
	public static double getMax(List<Double> values) {
		double max = 0;
		for (int i = 0; i < values.size(); i++) {
			if (i == 0 || values.get(i) > max) {
				max = values.get(i);
			}
		}
		return max;
	}
}
