// Stand-in for AChartEngine (org.achartengine), a chart renderer: builds the views of the charts the app shows.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	private ChartFactory() {
	}

	/** A line chart whose lines are smoothed by {@code smoothness}. */
	public static GraphicalView getCubeLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, float smoothness) {
		// The dataset and smoothness are dropped, so no line is drawn; AChartEngine's view plots
		// the series.
		return new GraphicalView(context, renderer);
	}

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, renderer);
	}
}
