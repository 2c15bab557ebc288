/*
 * Turns an air-station sensor type code (1 to 5) and, for some methods, a reading plus an online
 * flag into what the screen shows: a title, a chart heading, a status label, a color resource id
 * and a drawable id. The three value-based methods split air quality, PM and VOC readings into
 * three bands at the same cut points (70/150, 100/200, 20/40), so their label, color and icon
 * agree. Temperature and humidity get no band. When the station is offline, the reading is ignored
 * and only the type decides the result.
 */
package com.bridatec.vaneye2.airstation.util;

import com.bridatec.vaneye2.R;

public class AirStationUtil {
	
	/**
	 * Type codes taken as the type argument by every method below; any other int falls to each
	 * switch's default branch.
	 */
	public static final int AIRSTATION_AIR_QUALITY = 1;
	public static final int AIRSTATION_PM = 2;
	public static final int AIRSTATION_VOC = 3;
	public static final int AIRSTATION_TEMPERATURE = 4;
	public static final int AIRSTATION_HUMIDITY = 5;
	
	public static String getAirStationTitle(int type){
		// The placeholder label survives only for a type outside 1 to 5.
		String title = "未知";
		switch (type) {
		case AIRSTATION_AIR_QUALITY:
			title = "空气质量指数";
			break;
		case AIRSTATION_PM:
			title = "PM2.5";
			break;
		case AIRSTATION_VOC:
			title = "VOC浓度";
			break;
		case AIRSTATION_TEMPERATURE:
			title = "环境温度";
			break;
		case AIRSTATION_HUMIDITY:
			title = "环境湿度";
			break;
		default:
			break;
		}
		return title;
	}
	
	/**
	 * Same cases as getAirStationTitle, so a new type code needs a case in both switches.
	 */
	public static String getAirStationRightTitle(int type){
		String title = "未知";
		switch (type) {
		case AIRSTATION_AIR_QUALITY:
			title = "空气质量曲线图";
			break;
		case AIRSTATION_PM:
			title = "PM2.5曲线图";
			break;
		case AIRSTATION_VOC:
			title = "VOC浓度曲线图";
			break;
		case AIRSTATION_TEMPERATURE:
			title = "环境温度曲线图";
			break;
		case AIRSTATION_HUMIDITY:
			title = "环境湿度曲线图";
			break;
		default:
			break;
		}
		return title;
	}
	
	/**
	 * @param value 空气站传感器的相关值
	 * @param type 空气站 pm ,aq voc temperture ...
	 */
	public static String getAirStationLevel(int type ,int value , boolean isOnLine){
		// Returned unchanged for an unknown type while online; offline always overwrites it.
		String levelDesc = "未知";
		if (isOnLine){
			switch (type) {
			case AIRSTATION_AIR_QUALITY:
				// Lower bound inclusive, upper exclusive: 70 gives the first label, 71 to 149 the
				// second, 150 and above the third.
				if (value <= 70) {
					levelDesc = "良好";
				} else if (value < 150) {
					levelDesc = "较差";
				} else {
					levelDesc = "污染";
				}
				break;
			case AIRSTATION_PM:
				if (value <= 100) {
					levelDesc = "良好";
				} else if (value < 200) {
					levelDesc = "较差";
				} else {
					levelDesc = "污染";
				}
				break;
			case AIRSTATION_VOC:
				if (value <= 20) {
					levelDesc = "良好";
				} else if (value < 40) {
					levelDesc = "较差";
				} else {
					levelDesc = "污染";
				}
				break;
			case AIRSTATION_TEMPERATURE:
				// Temperature and humidity return a unit symbol in place of a level word.
				levelDesc = "℃";
				break;
			case AIRSTATION_HUMIDITY:
				levelDesc = "%";
				break;
			default:
				break;
			}
		}else{
			levelDesc = "离线";
		}
		
		return levelDesc;
	}
	
	/**
	 * @param value 空气站传感器的相关值
	 * @param type 空气站 pm ,aq voc temperture ...
	 */
	public static int getAirStationLevelColor(int type, int value , boolean isOnLine){
		// Every branch below assigns color, so this starting value is never the one returned.
		int color = R.color.airstation_fine;
		if (isOnLine){
			switch (type) {
			case AIRSTATION_AIR_QUALITY:
				// Cut points must stay equal to those in getAirStationLevel, or a reading's color
				// and label would disagree.
				if (value <= 70) {
					color = R.color.airstation_fine;
				} else if (value < 150) {
					color = R.color.airstation_worse;
				} else {
					color = R.color.airstation_contaminate;
				}
				break;
			case AIRSTATION_PM:
				if (value <= 100) {
					color = R.color.airstation_fine;
				} else if (value < 200) {
					color = R.color.airstation_worse;
				} else {
					color = R.color.airstation_contaminate;
				}
				break;
			case AIRSTATION_VOC:
				if (value <= 20) {
					color = R.color.airstation_fine;
				} else if (value < 40) {
					color = R.color.airstation_worse;
				} else {
					color = R.color.airstation_contaminate;
				}
				break;
			case AIRSTATION_TEMPERATURE:
			case AIRSTATION_HUMIDITY:
			default:
				// Temperature, humidity and unknown types share the white color, the same one used
				// offline.
				color = R.color.airstation_whilte;
				break;
			}
		}else{
			color = R.color.airstation_whilte;
		}
		
		return color;
	}
	
	/**
	 * @param value 空气站传感器的相关值
	 * @param type 空气站 pm ,aq voc temperture ...
	 */
	public static int getAirStationIconResource(int type, int value, boolean isOnLine){
		// Returned as is only for an unknown type while online; the offline default picks its own
		// icon.
		int resouceId = R.drawable.airstation_fine_aq;
		if (isOnLine) {
			switch (type) {
			case AIRSTATION_AIR_QUALITY:
				if (value <= 70) {
					resouceId = R.drawable.airstation_fine_aq;
				} else if (value < 150) {
					resouceId = R.drawable.airstation_worse_aq;
				} else {
					resouceId = R.drawable.airstation_contaminate_aq;
				}
				break;
			case AIRSTATION_PM:
				if (value <= 100) {
					// Unlike the color method, each type has its own icon set, so PM 150 gives the
					// PM worse icon, not the air-quality one.
					resouceId = R.drawable.airstation_fine_pm;
				} else if (value < 200) {
					resouceId = R.drawable.airstation_worse_pm;
				} else {
					resouceId = R.drawable.airstation_contaminate_pm;
				}
				break;
			case AIRSTATION_VOC:
				if (value <= 20) {
					resouceId = R.drawable.airstation_fine_voc;
				} else if (value < 40) {
					resouceId = R.drawable.airstation_worse_voc;
				} else {
					resouceId = R.drawable.airstation_contaminate_voc;
				}
				break;
			case AIRSTATION_TEMPERATURE:
				resouceId = R.drawable.airstation_online_temp;
				break;
			case AIRSTATION_HUMIDITY:
				resouceId = R.drawable.airstation_online_humi;
				break;
			default:
				break;
			}
		}else{
			// Offline icons depend on type alone; an unknown type falls back to the air-quality
			// offline icon.
			switch (type) {
			case AIRSTATION_AIR_QUALITY:
				resouceId = R.drawable.airstation_outline_aq;
				break;
			case AIRSTATION_PM:
				resouceId = R.drawable.airstation_outline_pm;
				break;
			case AIRSTATION_VOC:
				resouceId = R.drawable.airstation_outline_voc;
				break;
			case AIRSTATION_TEMPERATURE:
				resouceId = R.drawable.airstation_outline_temp;
				break;
			case AIRSTATION_HUMIDITY:
				resouceId = R.drawable.airstation_outline_humi;
				break;
			default:
				resouceId = R.drawable.airstation_outline_aq;
				break;
			}
		}
		return resouceId;
	}

}
