/*
 * Builds an AChartEngine bar chart view with one blue series from a list of values and a matching
 * list of category labels. The renderer turns off automatic x labels and places each custom label
 * at x = i + 1. It shows the value on each bar and turns off zoom and pan.
 */
package com.bridatec.vaneye2.gasmeter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartService {

	/**
	 * 初始化柱状图
	 */
	public View getLineChartView(Context context,
			ArrayList<Double> temperatureLists, List<String> xDatas) {
		// 创建一个图像容器对象并获取样式
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();// 多线条
		renderer.setAxisTitleTextSize(16);// 设置轴标题文字的大小
		renderer.setChartTitleTextSize(20);// 设置整个图表标题文字大小
		renderer.setLabelsTextSize(15);// 设置轴刻度文字的大小
		renderer.setLegendTextSize(15);// 设置提示文字大小
		SimpleSeriesRenderer r = new SimpleSeriesRenderer();

		r.setColor(Color.BLUE);// 设置系列的颜色
		renderer.addSeriesRenderer(r);

		renderer.setZoomEnabled(false, false);
		// Index 0 is the renderer r added just above, because it is the only series renderer.
		renderer.getSeriesRendererAt(0).setDisplayChartValues(true);// 是否显示数值

		// Zero automatic x labels leaves only the text labels added in the loop below.
		renderer.setXLabels(0);
		renderer.setYLabels(10);

		// 设置x轴 y轴标签的对齐方式
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.LEFT);

		// 禁止拖动
		renderer.setPanEnabled(false, false);

		// 自定义x轴标签
		for (int i = 0; i < xDatas.size(); i++) {
			// Labels start at x = 1, so xDatas[0] sits at 1 and xDatas[2] at 3, to line up with
			// the bars of the series built below.
			renderer.addXTextLabel(i + 1, xDatas.get(i));
		}
		// ==============设置坐标轴========================================
		// 设置柱子的间隙
		renderer.setBarSpacing(1);
		// 设置X轴字体旋转角度，便于数据点的放置
		renderer.setXLabelsAngle(300);
		// 设置X轴标签的间距
		renderer.setXLabelsPadding(10);
		// 设置图例是否自适应
		renderer.setFitLegend(true);

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// The series title is the text shown in the legend.
		CategorySeries series = new CategorySeries("净化器");
		for (int i = 0; i < temperatureLists.size(); i++) {
			series.add(Double.valueOf(temperatureLists.get(i)));
		}

		dataset.addSeries(series.toXYSeries());

		return ChartFactory.getBarChartView(context, dataset, renderer,
				BarChart.Type.DEFAULT);
	}
}
