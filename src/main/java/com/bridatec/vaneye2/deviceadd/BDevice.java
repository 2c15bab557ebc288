package com.bridatec.vaneye2.deviceadd;

import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.util.ArrayList;
import java.util.List;

public class BDevice{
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
    * Short list shown on the first-run guide; order here is the display order.
    */
   public List<BDevice> getGuideList(){
    List<BDevice> list = new ArrayList<BDevice>();
    getBDevice(list,12,1);
    getBDevice(list,111100018,5);
    getBDevice(list,10000002,3);
    getBDevice(list,10090003,2);
    return list;
   }
	
	/**
	 * 返回拼装的数据
	 * @return
	 */
	public List<BDevice> getList(){
		List<BDevice> list = new ArrayList<BDevice>();
		// The KL build gets a reduced catalogue; any other app name falls back to the full list.
		if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
			getListKl(list);
		}else{
			getListVane(list);
		}
		return list;
	}
	
	public void getListVane(List<BDevice> list){
		
		getBDevice(list,10,1);
		getBDevice(list,12,1);
		getBDevice(list,110300001,1);
		getBDevice(list,10090003,2);
		getBDevice(list,10180000,2);
		getBDevice(list,10180002,2);
		getBDevice(list,10070001,5);
		getBDevice(list,100700003,5);
		getBDevice(list,10040000,3);
		getBDevice(list,100000036,3);
		getBDevice(list,10000002,3);
		// Same ep type added twice: the second entry carries a fixed "+" description, so both rows
		// map to one ep type with different labels.
		getBDevice1(list,10000002,3);
		
		getBDevice(list,110200012,3);
		getBDevice(list,111100010,1);
		
		getBDevice(list,111200001,1);
		getBDevice(list,101100001,1);
		
		getBDevice(list,101100004,1);
		getBDevice(list,111100027,1);
		
		getBDevice(list,111100022,5);
		
		getBDevice(list,111100015,1);
		
		getBDevice(list,111100013,5);
		getBDevice(list,111100018,5);
		getBDevice(list,100100003,5);
		getBDevice(list,100900005,2);
		getBDevice(list,100000008,3);
		getBDevice(list,100300012,3);
		getBDevice(list,110500001,4);

		// type values here appear to be category groups (1 to 5); each entry keeps the type passed
		// in unchanged.
		getBDevice(list,8266,3);

		getBDevice(list,11,1);
		
	}
	
	public void getListKl(List<BDevice> list){
		
		getBDevice(list,12,1);
		getBDevice(list,111200001,1);
		
		getBDevice(list,101100001,1);
		getBDevice(list,101100004,1);
		getBDevice(list,111100027,1);
		getBDevice(list,111100022,5);
		getBDevice(list,111100015,1);
		
		
		getBDevice(list,111100013,5);
		getBDevice(list,111100018,5);
		getBDevice(list,10000002,3);
		getBDevice1(list,10000002,3);
		getBDevice(list,10090003,2);
		getBDevice(list,10180000,2);
		getBDevice(list,10040000,3);
		
		getBDevice(list,11,1);
	}
	
	/**
	 * Adds the item to the list before filling it, so the caller's list always grows by one per
	 * call.
	 */
	private void getBDevice(List<BDevice> list,int epType,int type){
		BDevice b = new BDevice();
		list.add(b);
		b.setEpType(epType);
		// This ep type gets a fixed description instead of the EpConstants lookup.
		if (epType==10180002) {
		    b.setDesc("敲击多联传感器");
		}else{
		    b.setDesc(EpConstants.getDesc(b.getEpType()));
		}
		b.setType(type);
	}
	
	/**
	 * Variant of getBDevice that always uses the fixed "+" description regardless of ep type.
	 */
	private void getBDevice1(List<BDevice> list,int epType,int type){
		BDevice b = new BDevice();
		list.add(b);
		b.setEpType(epType);
		b.setDesc("智能空气净化器+");
		b.setType(type);
	}
}
