/*
 * Builds an AChartEngine smoothed line chart View from a list of readings. Each call creates its
 * own renderer, dataset and single series, so no state is shared between calls. Each reading's
 * list index is its X value, and three fixed text labels sit at X 0, 3 and 6. The Y range is set
 * to 0 to 20 rather than taken from the data.
 */
package com.bridatec.vaneye2.airstation.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * No fields, so calls to getLineChartView don't depend on each other.
 */
public class AirStationChartService {
	 
	/**
	 * 获取温湿度图形  曲线拟合图形
	 * @param points 温度或者湿度数据点
	 */
	public View getLineChartView(Context context,ArrayList<Double> points){
		
		//构建绘图渲染器
		XYMultipleSeriesRenderer xyMultipleSeriesRenderer = new XYMultipleSeriesRenderer();
		//设置是否应用背景颜色
		xyMultipleSeriesRenderer.setApplyBackgroundColor(false);
		//设置图表标题字体大小
		xyMultipleSeriesRenderer.setChartTitleTextSize(0);
		//设置图表边框颜色
		xyMultipleSeriesRenderer.setMarginsColor(Color.argb(0, 0x01, 0x01, 1));
		//设置是否可平移
		//setPanEnabled前者是X轴是否可移动，
		//后者是Y轴是否可以移动
		xyMultipleSeriesRenderer.setPanEnabled(false, false);
		//设置数字文本显示大小
		xyMultipleSeriesRenderer.setLabelsTextSize(20);
		//设置图表边框
		xyMultipleSeriesRenderer.setMargins(new int[]{20, 55, 15, 55});
		//设置Y轴最小值和最大值，参数类型为double类型
		xyMultipleSeriesRenderer.setYAxisMin(0);	
		// Fixed bounds: readings below 0 or above 20 fall outside the set Y range.
		xyMultipleSeriesRenderer.setYAxisMax(20);	
		// Zero numeric X labels leaves only the text labels added below on the X axis.
		xyMultipleSeriesRenderer.setXLabels(0);
		//setZoomEnabled为是否可以缩放的设置
		//前者表示X轴是否可以缩放，后者表示Y轴是否可以缩放
		xyMultipleSeriesRenderer.setZoomEnabled(false, false);//设置不可以缩放
		//setShowGrid设置是否显示网格
		xyMultipleSeriesRenderer.setShowGrid(false);
		//设置point 点大小
		xyMultipleSeriesRenderer.setPointSize(5);

		//获取第0个Y轴的对齐方式
		Paint.Align align = xyMultipleSeriesRenderer.getYAxisAlign(0) ;
		//设置Y轴标签对齐方式
		xyMultipleSeriesRenderer.setYLabelsAlign(align);
		//设置左侧Y轴的坐标文字的颜色
		xyMultipleSeriesRenderer.setYLabelsColor(0,Color.WHITE);
		//设置X轴的坐标文字的颜色
		xyMultipleSeriesRenderer.setXLabelsColor(Color.WHITE);
		//设置Y轴标签显示个数
		xyMultipleSeriesRenderer.setYLabels(0);
		xyMultipleSeriesRenderer.setAxesColor(Color.WHITE);
		
		// Labels match point indices, so the fourth reading (index 3) sits under the 24:00 label
		// and the seventh (index 6) under the last one.
		xyMultipleSeriesRenderer.addXTextLabel(0.0,"12:00(昨天)");
		xyMultipleSeriesRenderer.addXTextLabel(3.0, "24:00");
		xyMultipleSeriesRenderer.addXTextLabel(6.0, "12:00(今天)");
		//设置是否显示图例
		xyMultipleSeriesRenderer.setShowLegend(false);
		
		//建立资源数据
		XYMultipleSeriesDataset xyMultipleSeriesDataset = new XYMultipleSeriesDataset();		
		// Empty title, which doesn't show since the legend is turned off.
		XYSeries xyseris = new XYSeries("");
		// An empty list yields an empty series, and a null list throws a NullPointerException at
		// size().
		for (int i = 0 ; i < points.size(); i++) {
			// The string round trip gives i as a double, e.g. 2 becomes 2.0; a null element throws
			// a NullPointerException when unboxed.
			xyseris.add(Double.valueOf(i+""), points.get(i));
		}
		xyMultipleSeriesDataset.addSeries(xyseris);
		
		XYSeriesRenderer xySeeriesRenderer = new XYSeriesRenderer();
		
		//设置线的颜色
		xySeeriesRenderer.setColor(Color.WHITE);
	    //设置线的宽度
		xySeeriesRenderer.setLineWidth(2);
		//设置文本显示
		xySeeriesRenderer.setDisplayChartValues(true);
		//设置文本大小
		xySeeriesRenderer.setChartValuesTextSize(18);
		//设置文本显示距离
		xySeeriesRenderer.setDisplayChartValuesDistance(30);
		//设置点的样式
		xySeeriesRenderer.setPointStyle(PointStyle.CIRCLE);
		//启用渐变
		xySeeriesRenderer.setGradientEnabled(true);
		//填充线下方区域
		xySeeriesRenderer.setFillBelowLine(true);
		//设置填充Line颜色
		xySeeriesRenderer.setFillBelowLineColor(Color.parseColor("#32D6F3"));
		xySeeriesRenderer.setFillPoints(true);
		// This renderer pairs with series 0 by position, so any added series needs a renderer
		// added in the same order.
		xyMultipleSeriesRenderer.addSeriesRenderer(xySeeriesRenderer);
		
		// 0.33f is the curve smoothness passed to the cubic line chart.
		return ChartFactory.getCubeLineChartView(context, xyMultipleSeriesDataset, xyMultipleSeriesRenderer, 0.33f);
	}
}
