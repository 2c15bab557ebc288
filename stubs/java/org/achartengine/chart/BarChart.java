// Stand-in for AChartEngine (org.achartengine), a chart renderer: the kinds of bar chart.
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT, STACKED
	}

	private BarChart() {
	}
}
