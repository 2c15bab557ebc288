// Stand-in for AChartEngine (org.achartengine), a chart renderer: how one series is drawn; this stand-in keeps only its colour.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	private int color;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDisplayChartValues(boolean display) {
	}

	public void setDisplayChartValuesDistance(int distance) {
	}

	public void setChartValuesTextSize(float textSize) {
	}

	public void setChartValuesSpacing(float spacing) {
	}

	public void setGradientEnabled(boolean enabled) {
	}

	public void setGradientStart(double start, int color) {
	}

	public void setGradientStop(double stop, int color) {
	}
}
