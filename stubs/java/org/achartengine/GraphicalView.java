// Stand-in for AChartEngine (org.achartengine), a chart renderer: the view a chart is shown in; this stand-in keeps the chart's data and draws no chart.
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		setBackgroundColor(renderer.getBackgroundColor());
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	/** Asks for the chart to be drawn again after its data changed. */
	public void repaint() {
		postInvalidate();
	}
}
