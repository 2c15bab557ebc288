/*
 * Builds an AChartEngine smoothed line chart with a filled area from a list of y values, plotting
 * value i at x = i and labelling only the first and last x positions with caller-supplied text.
 * The y axis runs from 0 to the largest value, and zooming, panning, grid and legend are off. The
 * single series is a field that each call clears and refills.
 */
package com.bridatec.vaneye2.device.mfresh.widget;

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

public class MFreshChartService {
	/**
	 * Shared by every chart view this instance returns, so a later call also changes the points of
	 * views built earlier.
	 */
	private XYSeries series;
	public MFreshChartService(){
		series = new XYSeries("");
	}
	/**
	 * 
	 * @param context
	 * @param yDatas Y轴数据
	 */
	public View getLineChartView(Context context,ArrayList<Double> yDatas,List<String> xDatas){
		// Margins are given in AChartEngine's top, left, bottom, right order; the margin colour
		// has zero alpha, so the area around the plot is transparent.
		XYMultipleSeriesRenderer multipleRender = new XYMultipleSeriesRenderer();
		multipleRender.setApplyBackgroundColor(false);
		multipleRender.setChartTitleTextSize(0);
		multipleRender.setMarginsColor(Color.argb(0, 1, 1, 1));
		multipleRender.setPanEnabled(false, false);
		multipleRender.setLabelsTextSize(20);
		multipleRender.setMargins(new int[] { 20, 65, 15, 55 });
		multipleRender.setYAxisMin(0);
		// Zero automatic x labels, so only the two text labels added below appear.
		multipleRender.setXLabels(0);
		multipleRender.setZoomEnabled(false, false);
		multipleRender.setShowGrid(false);
		multipleRender.setPointSize(1f);
		multipleRender.setYLabelsColor(0, Color.parseColor("#666666"));
		multipleRender.setYLabels(3);
		multipleRender.setYLabelsPadding(10);
		multipleRender.setAxesColor(Color.parseColor("#00938b"));
		multipleRender.setYLabelsAlign(Paint.Align.RIGHT);
		multipleRender.setXLabelsAlign(Paint.Align.CENTER);
		multipleRender.setXLabelsColor(Color.parseColor("#666666"));
		multipleRender.setLabelsColor(Color.parseColor("#00938b"));
		// Overrides the size of 20 set above, so labels draw at 25.
		multipleRender.setLabelsTextSize(25);
		multipleRender.setShowLegend(false);
		double yMax = UtilCollection.getMax(yDatas);
		multipleRender.setYAxisMax(yMax);
		// xDatas must be non-empty and should match yDatas in length: with 24 items the labels go
		// at x = 0 and x = 23, which is the last plotted index when there are 24 y values.
		int num = xDatas.size();//取出集合的长度
		// 只标出首尾两个X坐标点
		multipleRender.addXTextLabel(0.0, xDatas.get(0));
		multipleRender.addXTextLabel(num - 1, xDatas.get(num - 1));
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// 清除旧数据，复用同一条曲线
		series.clear();
		for (int i = 0; i < yDatas.size(); i++) {
			series.add(Double.valueOf(i + ""), Double.valueOf(yDatas.get(i)));
		}
		dataset.addSeries(series);
		XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
		xyRenderer.setColor(Color.parseColor("#7BFFDA"));
		xyRenderer.setLineWidth(2);
		xyRenderer.setDisplayChartValues(false);
		xyRenderer.setChartValuesTextSize(18);
		xyRenderer.setChartValuesSpacing(10);
		xyRenderer.setDisplayChartValuesDistance(100);
		xyRenderer.setPointStyle(PointStyle.CIRCLE);
		xyRenderer.setGradientEnabled(true);
		xyRenderer.setFillBelowLine(true);
		xyRenderer.setFillBelowLineColor(Color.parseColor("#14c9c0"));
		xyRenderer.setFillPoints(true);
		multipleRender.addSeriesRenderer(xyRenderer);
		// 0.33 sets how strongly the cubic line is smoothed between points.
		return ChartFactory.getCubeLineChartView(context, dataset, multipleRender, 0.33f);
	}

}
