/*
 * Gives a CycleWheelView the shared look used by the address picker: the given labels, five
 * visible rows, wrap-around scrolling, an initial selection of 30, a blue divider and
 * grey-to-black label colours.
 */
package com.bridatec.vaneye2.address;

import android.graphics.Color;

import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;

import java.util.List;

public class UtilCollection {
	public static void init_CycleWheelView(CycleWheelView cycleWheelView,List<String> datas){
		cycleWheelView.setLabels(datas);
		
		try {
			// A rejected size is only logged.
			cycleWheelView.setWheelSize(5);
		} catch (CycleWheelView.CycleWheelViewException e) {
			e.printStackTrace();
		}
		cycleWheelView.setCycleEnable(true);
		cycleWheelView.setSelection(30);
		cycleWheelView.setAlphaGradual(0.6f);
		cycleWheelView.setDivider(Color.parseColor("#00b6ff"), 2);
		cycleWheelView.setSolid(Color.WHITE, Color.WHITE);
		cycleWheelView.setLabelColor(Color.parseColor("#c5c5c5"));
		cycleWheelView.setLabelSelectColor(Color.BLACK);
	}
}
