// Stand-in for AChartEngine (org.achartengine), a chart renderer: the view a chart is shown in; this stand-in draws no chart.
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {

	/** An empty view in the chart's background colour. */
	public GraphicalView(Context context, XYMultipleSeriesRenderer renderer) {
		super(context);
		setBackgroundColor(renderer.getBackgroundColor());
	}
}
