// Stand-in for AChartEngine (org.achartengine), a chart renderer: how one series is drawn; the settings are taken and not used.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	public void setColor(int color) {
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
