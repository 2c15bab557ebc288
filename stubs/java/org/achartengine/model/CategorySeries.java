// Stand-in for AChartEngine (org.achartengine), a chart renderer: a titled list of values, the i-th at x = i + 1.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private final String title;
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public synchronized void add(double value) {
		values.add(value);
	}

	public synchronized XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title);
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}
}
