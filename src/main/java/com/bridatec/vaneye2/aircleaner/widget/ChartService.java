/*
 * Builds an AChartEngine smoothed line chart view from a list of readings, plotting each value at
 * its list index. getLineChartView sets up one XYMultipleSeriesRenderer for axes, margins and
 * labels, fills one XYSeries, attaches one matching series renderer, and passes both to
 * ChartFactory. Panning and zooming are turned off. Automatic axis labels are suppressed, so only
 * the hand-placed text labels are shown.
 */
package com.bridatec.vaneye2.aircleaner.widget;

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

public class ChartService {
	
	 public View getLineChartView(Context context,ArrayList<Double> temperatureLists, List<String> xDatas) {

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        // 设置图表 的背景色
        renderer.setBackgroundColor(Color.parseColor("#efefef"));
        renderer.setApplyBackgroundColor(true);

        // 颜色
         renderer.setMarginsColor(Color.argb(0, 1, 1, 1));

        // 设置图表 是否能够拖动
        // 第一参数控制 水平方向是否能被拖动 , 第二参数 控制垂直方向是否能 被拖动
         renderer.setPanEnabled(false, false);
         // x轴从0开始
         	renderer.setXAxisMin(0.0);
   	        // 设置可拖动的范围
   	        double[] panLimits = {0.0, 30.0, 0.0, 0.0};
   	        renderer.setPanLimits(panLimits);
   	        renderer.setLabelsTextSize(45);
   	        int []arr=new int[4];
   	        arr[0]=40;
   	        arr[1]=75;
   	        arr[2]=15;
   	        arr[3]=75;
   	        // AChartEngine reads the margins as top, left, bottom, right, so the plot gets 40 on
   	        // top, 75 on each side and 15 at the bottom.
   	        renderer.setMargins(arr);	  
   	        // y轴从 0 开始
   	        renderer.setYAxisMin(0.0);

         // Zero automatic X labels means the axis shows only the text labels added in the loop
         // below; setYLabels(0) does the same for the Y axis.
         renderer.setXLabels(0);
         renderer.setZoomEnabled(false,false);

         /* 设置 项网格的颜色*/
         renderer.setShowGrid(false);
         renderer.setGridColor(Color.parseColor("#00aaee"));

         // 设置图表点显示的大小
         renderer.setPointSize(1f);
         renderer.setAxisTitleTextSize(45);
 

         Paint.Align yLabelsAlign = renderer.getYAxisAlign(0);
         renderer.setYLabelsAlign(yLabelsAlign);

         renderer.setYLabelsColor(0, Color.parseColor("#00aaee"));
         renderer.setXLabelsColor(Color.parseColor("#00aaee"));

         
	        // Whatever this returns becomes both the Y axis maximum and the only Y label, so it
	        // sets the top of the plot.
	        double max=UtilCollection.getMax(temperatureLists);
	        
	        renderer.setYLabels(0);//设置Y轴刻度的个数
	        renderer.setYAxisMax(max);
	        
	        renderer.setAxesColor(Color.parseColor("#00aaee"));
	        
	        renderer.setYLabelsAlign(Paint.Align.RIGHT);
	        renderer.setXLabelsAlign(Paint.Align.CENTER);
	        // The int cast truncates the label text: a max of 37.8 is placed at 37.8 but reads 37.
	        renderer.addYTextLabel(max,(int)max+"");

	        // 只显示第一个和最后一个X轴标签
	        for(int i=0;i<xDatas.size();i++){
	        	// Only indices 0 and size-1 get a label, so with 12 entries they land at x=0 and
	        	// x=11. A single entry passes both tests and is added once. Labels line up with
	        	// points only when xDatas and temperatureLists have the same length.
	        	if(i == 0 || i == xDatas.size()-1){
	        		  renderer.addXTextLabel(i, xDatas.get(i));
	        	}
	          	
	        }
            renderer.setShowLegend(false);

        /** 
         * 图表的数据构建
         */
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();


        XYSeries series = new XYSeries("净化器");
        for(int i=0;i<temperatureLists.size();i++){
             // The x value is the index, so point i and label i share position i; i+"" parsed back
             // gives the same value as casting i to double.
             series.add(Double.valueOf(i+""), Double.valueOf(temperatureLists.get(i)));
        }
        dataset.addSeries(series);
        
        XYSeriesRenderer scatterRenderer = new XYSeriesRenderer();


        scatterRenderer.setColor(Color.parseColor("#007aa4"));
        scatterRenderer.setLineWidth(2.0f);
        scatterRenderer.setDisplayChartValues(false);  
        scatterRenderer.setChartValuesTextSize(30);
        scatterRenderer.setDisplayChartValuesDistance(30);       

        
        scatterRenderer.setPointStyle(PointStyle.POINT);

        scatterRenderer.setFillBelowLine(true);
        scatterRenderer.setFillBelowLineColor(Color.parseColor("#00aaee"));
        scatterRenderer.setFillPoints(false);
        
        // This is the only series renderer, so it pairs with the series at index 0 of the dataset.
        renderer.addSeriesRenderer(scatterRenderer);
        
        
        int rendererCount =  renderer.getSeriesRendererCount();

        System.out.println("point size -------- > " + rendererCount);

    // The last argument is the curve smoothness used by the cubic line chart.
    View view = ChartFactory.getCubeLineChartView(context, dataset, renderer, 0.3f);
    return view;

 }
 
}
