/*
 * Builds a smoothed line chart view from a list of Y values with text labels on the X axis, using
 * AChartEngine. Each Y value is plotted at its list index, the Y axis runs from 0 to the largest
 * value, and only the first and last X labels are drawn. The one XYSeries field is cleared and
 * refilled on each call, so every chart from one instance shares the same series object.
 */
package com.bridatec.vaneye2.device.airdetector.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.bridatec.vaneye2.utils.UtilCollection;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class AirDetectorChartService {
	private XYSeries series;

	public AirDetectorChartService() {
		series = new XYSeries("");
	}

	/***
	 * 获取曲线View
	 */
	public View getLineChartView(Context context,
			ArrayList<Double> yDatas, List<String> xDatas) {

		XYMultipleSeriesRenderer mXYMultipleSeriesRenderer = new XYMultipleSeriesRenderer();
		mXYMultipleSeriesRenderer.setApplyBackgroundColor(false);
		mXYMultipleSeriesRenderer.setChartTitleTextSize(0);
		// Alpha 0 makes the margin area transparent.
		mXYMultipleSeriesRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));// 设置整体背景颜色
		mXYMultipleSeriesRenderer.setPanEnabled(false, false);// 设置是否可动拉
		mXYMultipleSeriesRenderer.setLabelsTextSize(20);
		// In AChartEngine the order is top, left, bottom and right.
		mXYMultipleSeriesRenderer.setMargins(new int[] { 20, 70, 5, 65 });
		mXYMultipleSeriesRenderer.setYAxisMin(0); // Y轴最小值
		// Turns off automatic numeric X labels, so only the text labels added below appear.
		mXYMultipleSeriesRenderer.setXLabels(0);// 去掉X轴刻线
		mXYMultipleSeriesRenderer.setZoomEnabled(false, false);
		// 不显示网格线
		mXYMultipleSeriesRenderer.setShowGrid(false);
		mXYMultipleSeriesRenderer.setPointSize(1);// 设置点的大小
		mXYMultipleSeriesRenderer.setYLabelsColor(0,
				Color.parseColor("#666666"));
		mXYMultipleSeriesRenderer.setYLabels(3);
		mXYMultipleSeriesRenderer.setYLabelsPadding(10);
		mXYMultipleSeriesRenderer.setAxesColor(Color.parseColor("#14C9C0"));// 设置轴颜色
		mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mXYMultipleSeriesRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mXYMultipleSeriesRenderer.setXLabelsColor(Color.parseColor("#666666"));// 横坐标的颜色
		mXYMultipleSeriesRenderer.setLabelsColor(Color.parseColor("#14C9C0"));// 竖坐标的颜色
		mXYMultipleSeriesRenderer.setLabelsTextSize(20);// 刻度数字大小
		mXYMultipleSeriesRenderer.setShowLegend(false);// 不显示图例
		
		// 设置Y的最大值
		double yAxisMax = UtilCollection.getMax(yDatas);
		mXYMultipleSeriesRenderer.setYAxisMax(yAxisMax);


		// xDatas must not be empty, or get(0) throws; with 24 labels, for example, only index 0
		// and 23 are labelled.
		int num = xDatas.size();
		
		// 只标出首尾两个X轴标签
		mXYMultipleSeriesRenderer.addXTextLabel(0, xDatas.get(0));
		mXYMultipleSeriesRenderer.addXTextLabel(num-1, xDatas.get(num-1));

		XYMultipleSeriesDataset xyMultipleSeriesDataset = new XYMultipleSeriesDataset();

		// 删除旧数据，添加新数据
	    series.clear();
		// X is the list index, so the labels above line up with points only when both lists match
		// in length.
		for (int i = 0; i < yDatas.size(); i++) {
			series.add(Double.valueOf(i + ""),
					Double.valueOf(yDatas.get(i)));
		}
		xyMultipleSeriesDataset.addSeries(series);

		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();

		seriesRenderer.setColor(Color.parseColor("#7BFFDA"));// series的线条颜色
		// 设置series的线宽
		seriesRenderer.setLineWidth(2);
		// 不显示每一个点的数据
		seriesRenderer.setDisplayChartValues(false);
		seriesRenderer.setChartValuesTextSize(18);
		seriesRenderer.setChartValuesSpacing(10);
		seriesRenderer.setDisplayChartValuesDistance(100);
		// 设置点风格
		seriesRenderer.setPointStyle(PointStyle.CIRCLE);
		// 设置填充属性
		 seriesRenderer.setGradientEnabled(true); 
		 seriesRenderer.setFillBelowLine(true);
		 seriesRenderer.setFillBelowLineColor(Color.parseColor("#7BFFDA"));//填充曲线部分颜色  
		seriesRenderer.setFillPoints(true);

		// 把series添加到renderer上面
		mXYMultipleSeriesRenderer.addSeriesRenderer(seriesRenderer);
		
		// 平滑曲线图形
		return ChartFactory.getCubeLineChartView(context,
				xyMultipleSeriesDataset, mXYMultipleSeriesRenderer,
				0.33f);

	}
}
