/*
 * Wraps an AChartEngine stacked bar chart with one series, built from a list of values and x
 * labels through AbstractDemoChart helpers. init() runs from the constructor and again from
 * setView(), building a new dataset, renderer and chartView each time. setValues() only stores the
 * list, so setView() must be called after it before getChartView() shows the new data. The y axis
 * runs from 0 to the largest value, with custom labels at up to five even steps.
 */
package com.bridatec.vaneye2.gasmeter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.bridatec.vaneye2.utils.UtilCollection;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class DynamicBarChart {

	private Context context;
	public GraphicalView chartView;

	public AbstractDemoChart abstractDemoChart;
	public XYMultipleSeriesDataset dataset;
	public XYMultipleSeriesRenderer renderer;

	private List<Double> values;
	private List<String> xDatas;
	private String[] titles;

	/**
	 * 构造函数
	 */
	public DynamicBarChart(Context context, List<Double> values,
			List<String> xDatas) {
		this.context = context;
		abstractDemoChart = new AbstractDemoChart();
		this.values = values;
		this.xDatas = xDatas;
		init();
	}

	private void init() {
		titles = new String[] { "" };
		// The single empty title gives one unnamed series. Its renderer is fetched at index 0
		// further down.
		dataset = abstractDemoChart.buildBarDataset(titles, values);
		int[] colors = new int[] { Color.parseColor("#4BADFF") };
		renderer = abstractDemoChart.buildBarRenderer(colors);
		renderer.setBackgroundColor(Color.parseColor("#ffffff"));
		renderer.setApplyBackgroundColor(true);
		renderer.setMarginsColor(Color.parseColor("#efefef"));// 设置图表四周边缘的颜色

		// The largest value sets the top of the y axis and drives the label step below.
		double ymax = UtilCollection.getMax(values);
		// An x range of 0.5 to 8 shows about seven bars at once. The y minimum of -30 set here is
		// replaced by setYAxisMin(0) further down.
		setChartSettings(
				renderer,
				"",
				"",
				"",
				0.5,
				8,
				-30,
				ymax,
				Color.parseColor("#333333"),
				Color.parseColor("#333333"));

		boolean ifEnablePan = false;

		// Horizontal panning is turned on only when there are more than five bars. Vertical
		// panning and all zoom stay off.
		if (values.size() > 5) {
			ifEnablePan = true;
		}
		renderer.setPanEnabled(ifEnablePan, false);
		renderer.setZoomEnabled(false, false);
		renderer.setPanLimits(new double[] { 0, 31, 0, 0 });

		renderer.setBarWidth(60);

		renderer.setBarSpacing(-5.90f);
		renderer.setXLabels(0);// 设置x轴自动坐标点数量，0为不显示
		renderer.setYLabels(5);// 设置y轴坐标点数量
		// Fully transparent margins, which replace the #efefef colour set earlier.
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		renderer.setInScroll(true);

		for (int i = 0; i < xDatas.size(); i++) {
			renderer.addXTextLabel((i + 1), (xDatas.get(i)));
		}

		// 设置y轴重加数据点
		int array = 4;
		// The step is ymax / 4 rounded up. For example, ymax 37 gives 9 with remainder 1, so the
		// step is 10, and labels are tried at 0, 10, 20 and 30; 40 is skipped because it is not
		// below 37.
		int ydate = (int) (ymax / array);
		if (ymax % array > 0) {
			ydate += 1;
		}
		for (int i = 0; i < 5; i++) {
			if (ydate * i < ymax) {
				if (i == 0) {
					// Only the zero line carries the m³ unit.
					renderer.addYTextLabel((ydate * i), ydate * i + "m³");
				} else {
					// tenth is the spacing at which labels are printed, chosen from the integer
					// maximum. With ymax 37 it is 10, so 10 gets an empty label (not above tenth)
					// while 20 and 30 are printed.
					int tenth = 5;
					int max = (int) ymax;
					if (max > 1000) {
						tenth = 500;
					} else if (max > 500) {
						tenth = 100;
					} else if (max > 50) {
						tenth = 50;
					} else if (max > 10) {
						tenth = 10;
					}
					// Below 10, only multiples of 5 are printed when tenth is above 5. When the
					// maximum is 10 or less, tenth stays 5 and every step is printed.
					if (ydate * i < 10) {
						if (tenth > 5) {
							if ((ydate * i) % 5 == 0) {
								renderer.addYTextLabel((ydate * i), (ydate * i)
										+ "");
							} else {
								renderer.addYTextLabel((ydate * i), "");
							}
						} else {
							renderer.addYTextLabel((ydate * i), (ydate * i) + "");
						}
					} else {
						if (ydate * i > tenth) {
							if ((ydate * i) % tenth == 0) {
								renderer.addYTextLabel((ydate * i), (ydate * i)
										+ "");
							} else {
								renderer.addYTextLabel((ydate * i), "");
							}
						} else {
							renderer.addYTextLabel((ydate * i), "");
						}
					}
				}
			}
		}

		renderer.setYLabelsColor(0, Color.parseColor("#666666"));
		renderer.setXLabelsColor(Color.parseColor("#666666"));
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.parseColor("#cccccc"));
		renderer.setMargins(new int[] { 30, 70, 10, 0 });
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setYAxisMin(0);

		SimpleSeriesRenderer simpleSeriesRenderer = renderer
				.getSeriesRendererAt(0);

		// 设置显示数值
		if (xDatas.isEmpty() || "".equals(xDatas.get(0))) {
			simpleSeriesRenderer.setDisplayChartValues(false);
		} else {
			simpleSeriesRenderer.setDisplayChartValues(true);
		}

		// 设置显示颜色
		simpleSeriesRenderer.setColor(Color.parseColor("#4BADFF"));
		simpleSeriesRenderer.setChartValuesTextSize(30);
		renderer.setLabelsColor(Color.BLACK);
		// 设置颜色渐变效果
		simpleSeriesRenderer.setGradientEnabled(true);
		simpleSeriesRenderer.setGradientStart(-20, Color.parseColor("#4BADFF"));
		simpleSeriesRenderer.setGradientStop(30, Color.parseColor("#4BADFF"));

		// With a single series, STACKED draws the same bars as a plain bar chart.
		chartView = ChartFactory.getBarChartView(context, dataset, renderer,
				BarChart.Type.STACKED); // STACKED
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);// 图表title
		renderer.setXTitle(xTitle);// x轴title
		renderer.setYTitle(yTitle);// y轴title
		renderer.setXAxisMin(xMin);// x轴起始点
		renderer.setXAxisMax(xMax);// x轴终点
		renderer.setYAxisMin(yMin);// y轴起始点
		renderer.setYAxisMax(yMax);// y轴终点
		renderer.setLabelsTextSize(20);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	public void setView() {
		init();
	}

	/**
	 * Only replaces the list. The chart keeps the old data until setView() rebuilds it.
	 */
	public void setValues(List<Double> values) {
		this.values = values;
	}

	public GraphicalView getChartView() {
		return chartView;
	}
}
