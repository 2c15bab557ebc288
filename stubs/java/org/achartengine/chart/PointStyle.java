// Stand-in for AChartEngine (org.achartengine), a chart renderer: how the points of a line are marked.
package org.achartengine.chart;

public enum PointStyle {
	POINT, CIRCLE
}
