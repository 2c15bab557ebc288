/*
 * Orders weekday numbers so that 1 comes last: sorting {1,3,2} yields 2, 3, 1.
 */
package com.bridatec.vaneye2.funheaterpt.util;

import java.io.Serializable;
import java.util.Comparator;

public class WeekComparator implements Comparator<Integer>, Serializable {

	// 1 排在最后，其余按数值升序
	@Override
	public int compare(Integer lhs, Integer rhs) {
		if (lhs.intValue() == rhs.intValue()) {
			return 0;
		} else if (lhs == 1 || (rhs != 1 && lhs - rhs > 0)) {
			return 1;
		}
		return -1;
	}

}
