/*
 * Turns bar titles and values into an achartengine dataset, and colours into a matching renderer;
 * series and renderers are paired by order, so colors[i] paints the series of titles[i].
 */
package com.bridatec.vaneye2.gasmeter;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.List;

/**
 * Builds the data and look of the gas use bar chart.
 */
public class AbstractDemoChart {

	/** One bar series for each title, all with the same values. */
	public XYMultipleSeriesDataset buildBarDataset(String[] titles, List<Double> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// An empty titles array gives a dataset with no series.
		for (String title : titles) {
			CategorySeries series = new CategorySeries(title);
			for (Double v : values) {
				// A null value becomes a zero-height bar, so every series keeps one bar per value.
				series.add(v == null ? 0 : v);
			}
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}

	/** One series renderer for each colour. */
	public XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}
}
