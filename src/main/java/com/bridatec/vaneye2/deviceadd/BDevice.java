/*
 * Holds one device entry (an epType code, a display label and a type number) and builds ordered
 * lists of such entries for the add-device screens. getList chooses between two catalogs by
 * comparing VaneyeApp.AppName with app_KL, and getGuideList returns a fixed four-entry list. Each
 * entry is created by getBDevice, which takes its label from EpConstants.getDesc, or by
 * getBDevice1, which uses a fixed label. Because of this, AIR_CLEANER_EPTYPE can appear twice with
 * different labels. Entries keep their insertion order, which is the order a list view shows them
 * in.
 */
package com.bridatec.vaneye2.deviceadd;

import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.util.ArrayList;
import java.util.List;

public class BDevice{
	/**
	 * Callers pass values from 1 to 5; nothing in this class reads the value back.
	 */
	private int type;
	private String Desc;
	private int epType;
	
    public int getEpType() {
        return epType;
    }
    public void setEpType(int epType) {
        this.epType = epType;
    }
    public String getDesc() {
        return Desc;
    }
    public void setDesc(String desc) {
        Desc = desc;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    
   /**
    * Four entries in a fixed order. DeviceAddListFirstActivity shows these as its guide list.
    */
   public List<BDevice> getGuideList(){
    List<BDevice> list = new ArrayList<BDevice>();
    getBDevice(list,EpConstants.VANE_NET_MINI_LQ,1);
    getBDevice(list,EpConstants.SLT_Hot_Water_Furance_EPTYPE,5);
    getBDevice(list,EpConstants.AIR_CLEANER_EPTYPE,3);
    getBDevice(list,EpConstants.WSDK_CAMERA_EPTYPE,2);
    return list;
   }
	
	/**
	 * 返回拼装的数据
	 * @return
	 */
	public List<BDevice> getList(){
		List<BDevice> list = new ArrayList<BDevice>();
		// equals is called on AppName, so a null AppName throws a NullPointerException here.
		if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
			getListKl(list);
		}else{
			getListVane(list);
		}
		return list;
	}
	
	/**
	 * Appends to the caller's list without clearing it, so calling it twice on the same list
	 * duplicates every entry.
	 */
	public void getListVane(List<BDevice> list){
		
		getBDevice(list,EpConstants.VANE_NET,1);
		getBDevice(list,EpConstants.VANE_NET_MINI_LQ,1);
		getBDevice(list,EpConstants.KPL_ALARM_HOST,1);
		getBDevice(list,EpConstants.WSDK_CAMERA_EPTYPE,2);
		getBDevice(list,EpConstants.SHOCK_SENSOR_EPTYPE,2);
		getBDevice(list,EpConstants.SHOCK_SENSOR_EPTYPE_V2,2);
		getBDevice(list,EpConstants.CHAZUO_KPL_EPTYPE,5);
		getBDevice(list,EpConstants.CHAZUO_KPL_WIFI_EPTYPE,5);
		getBDevice(list,EpConstants.CURTAIN_KE_EPTYPE,3);
		getBDevice(list,EpConstants.JMS_AIR_CLEANER_EPTYPE,3);
		getBDevice(list,EpConstants.AIR_CLEANER_EPTYPE,3);
		// A second entry with the same epType but the fixed "+" label; code that dispatches on
		// epType treats both rows the same.
		getBDevice1(list,EpConstants.AIR_CLEANER_EPTYPE,3);
		
		getBDevice(list,EpConstants.PT_FUN_HEATER,3);
		getBDevice(list,EpConstants.PT_CLOSESTOOL,1);
		
		getBDevice(list,EpConstants.GAS_METER,1);
		getBDevice(list,EpConstants.GASALARM,1);
		
		getBDevice(list,EpConstants.GASALARM_SY,1);
		getBDevice(list,EpConstants.HW_COALARM_EPTYPE,1);
		
		getBDevice(list,EpConstants.DY_GasStove_EPTYPE,5);
		
		getBDevice(list,EpConstants.MIDEA_RANGE_HOOD,1);
		
		getBDevice(list,EpConstants.DY_WaterHeater_EPTYPE,5);
		getBDevice(list,EpConstants.SLT_Hot_Water_Furance_EPTYPE,5);
		getBDevice(list,EpConstants.PT_AirCondition_EPTYPE,5);
		getBDevice(list,EpConstants.GATEWAY_CAMERA_EPTYPE,2);
		getBDevice(list,EpConstants.ZY_ROBOT_SWEEPER_EPTYPE,3);
		getBDevice(list,EpConstants.WIFI_SOUND_EPTYPE,3);
		getBDevice(list,EpConstants.AIR_DETECTOR_EPTYPE,4);

		getBDevice(list,EpConstants.TEST_8266,3);

		getBDevice(list,EpConstants.DEVICE_OTHER,1);
		
	}
	
	public void getListKl(List<BDevice> list){
		
		getBDevice(list,EpConstants.VANE_NET_MINI_LQ,1);
		getBDevice(list,EpConstants.GAS_METER,1);
		
		getBDevice(list,EpConstants.GASALARM,1);
		getBDevice(list,EpConstants.GASALARM_SY,1);
		getBDevice(list,EpConstants.HW_COALARM_EPTYPE,1);
		getBDevice(list,EpConstants.DY_GasStove_EPTYPE,5);
		getBDevice(list,EpConstants.MIDEA_RANGE_HOOD,1);
		
		
		getBDevice(list,EpConstants.DY_WaterHeater_EPTYPE,5);
		getBDevice(list,EpConstants.SLT_Hot_Water_Furance_EPTYPE,5);
		getBDevice(list,EpConstants.AIR_CLEANER_EPTYPE,3);
		getBDevice1(list,EpConstants.AIR_CLEANER_EPTYPE,3);
		getBDevice(list,EpConstants.WSDK_CAMERA_EPTYPE,2);
		getBDevice(list,EpConstants.SHOCK_SENSOR_EPTYPE,2);
		getBDevice(list,EpConstants.CURTAIN_KE_EPTYPE,3);
		
		getBDevice(list,EpConstants.DEVICE_OTHER,1);
	}
	
	/**
	 * The entry is added before its fields are set. The list holds the same reference, so it still
	 * sees the final values. SHOCK_SENSOR_EPTYPE_V2 gets a fixed label; every other epType is
	 * labelled by EpConstants.getDesc.
	 */
	private void getBDevice(List<BDevice> list,int epType,int type){
		BDevice b = new BDevice();
		list.add(b);
		b.setEpType(epType);
		if (epType==EpConstants.SHOCK_SENSOR_EPTYPE_V2) {
		    b.setDesc("敲击多联传感器");
		}else{
		    b.setDesc(EpConstants.getDesc(b.getEpType()));
		}
		b.setType(type);
	}
	
	/**
	 * Same as getBDevice except that the label is always the fixed string, whatever the epType.
	 */
	private void getBDevice1(List<BDevice> list,int epType,int type){
		BDevice b = new BDevice();
		list.add(b);
		b.setEpType(epType);
		b.setDesc("智能空气净化器+");
		b.setType(type);
	}
}
