// Stand-in for AChartEngine (org.achartengine), a chart renderer: how a chart is drawn; this stand-in keeps the series renderers and the background colour, and takes the other settings without using them.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private int backgroundColor = Color.TRANSPARENT;
	private boolean applyBackgroundColor;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	/** The colour the chart's view is filled with: the background colour once it is applied. */
	public int getBackgroundColor() {
		// AChartEngine's getter returns the set colour whether or not it is applied; here the
		// apply flag is folded in, so a colour that is set but not applied reads as transparent.
		return applyBackgroundColor ? backgroundColor : Color.TRANSPARENT;
	}

	/** The y axis stands at the left. */
	public Paint.Align getYAxisAlign(int scale) {
		// The scale is ignored and LEFT is always returned; AChartEngine returns the alignment
		// stored for that scale, which is LEFT by default.
		return Paint.Align.LEFT;
	}

	public void setChartTitle(String title) {
	}

	public void setChartTitleTextSize(float textSize) {
	}

	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setAxisTitleTextSize(float textSize) {
	}

	public void setLabelsTextSize(float textSize) {
	}

	public void setLegendTextSize(float textSize) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setFitLegend(boolean fit) {
	}

	public void setAxesColor(int color) {
	}

	public void setLabelsColor(int color) {
	}

	public void setGridColor(int color) {
	}

	public void setShowGrid(boolean show) {
	}

	public void setMargins(int[] margins) {
	}

	public void setMarginsColor(int color) {
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setPanLimits(double[] limits) {
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setInScroll(boolean inScroll) {
	}

	public void setPointSize(float size) {
	}

	public void setBarWidth(float width) {
	}

	public void setBarSpacing(double spacing) {
	}

	public void setXAxisMin(double min) {
	}

	public void setXAxisMax(double max) {
	}

	public void setYAxisMin(double min) {
	}

	public void setYAxisMax(double max) {
	}

	public void setXLabels(int count) {
	}

	public void setYLabels(int count) {
	}

	public void addXTextLabel(double x, String text) {
	}

	public void addYTextLabel(double y, String text) {
	}

	public void setXLabelsAlign(Paint.Align align) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setXLabelsAngle(float angle) {
	}

	public void setXLabelsPadding(float padding) {
	}

	public void setYLabelsPadding(float padding) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabelsColor(int scale, int color) {
	}
}
