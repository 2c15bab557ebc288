// Stand-in for AChartEngine (org.achartengine), a chart renderer: how one line series is drawn; the settings are taken and not used.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

	public void setPointStyle(PointStyle style) {
	}

	public void setFillPoints(boolean fill) {
	}

	public void setLineWidth(float lineWidth) {
	}

	public void setFillBelowLine(boolean fill) {
	}

	public void setFillBelowLineColor(int color) {
	}
}
