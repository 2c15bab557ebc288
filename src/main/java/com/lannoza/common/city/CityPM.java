/*
 * Holds a city's PM2.5 and PM10 readings as whole numbers. City fills it with a 24-hour PM2.5
 * average and a PM10 value scaled from that average.
 */
package com.lannoza.common.city;

/**
 * 城市空气质量实体
 *
 */
public class CityPM {
	// PM2.5
	private int pm2_5;
	// PM10
	private int pm_10;
	
	public CityPM() {
	}
	public CityPM(int pm2_5,int pm_10) {
		this.pm2_5 = pm2_5;
		this.pm_10 = pm_10;
	}

	public int getPm2_5() {
		return pm2_5;
	}

	public void setPm2_5(int pm2_5) {
		this.pm2_5 = pm2_5;
	}

	public int getPm_10() {
		return pm_10;
	}

	public void setPm_10(int pm_10) {
		this.pm_10 = pm_10;
	}
	
}
