/*
 * Shows a full-screen popup with three linked wheels for picking province, city and county from a
 * JSON tree read out of the app's assets, and writes the chosen names and postcodes into a
 * caller-supplied AreaMessage. The constructor parses the data, fills each wheel and preselects
 * the entries whose names equal those already stored in the AreaMessage. Turning the province
 * wheel rebuilds the city wheel, which in turn rebuilds the county wheel. Each step writes its
 * result into the same AreaMessage, so the three label lists and that object stay in step. Confirm
 * hands the AreaMessage to the callback; cancel, or a release above the panel's bottom edge,
 * closes the popup.
 */
package com.bridatec.vaneye2.address;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.address.domain.Area;
import com.bridatec.vaneye2.address.domain.AreaMessage;
import com.bridatec.vaneye2.address.domain.City;
import com.bridatec.vaneye2.address.domain.Province;
import com.bridatec.vaneye2.address.domain.RootBean;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SelectCityPopupWindow extends PopupWindow {
	
	private View mMenuView;
	private CycleWheelView province;
	private CycleWheelView city;
	private CycleWheelView county;
	private String province_name;
	private String city_name;
	private String county_name;
	private TextView cancel;
	private TextView confirm;
	/**
	 * Display labels for each wheel; city_datas and county_datas are cleared and refilled in place
	 * when a higher wheel changes, then given to their wheel again.
	 */
	private List<String> province_datas;
	private List<String> city_datas;
	private List<String> county_datas;
	SelectCityCallBack callBack;
	/**
	 * The caller's object itself, not a copy: every wheel listener writes into it, and confirm
	 * passes this same instance to the callback.
	 */
	private AreaMessage areaMessage;
	/**
	 * Parsed area tree set by init_datas; all listeners and both rebuild methods search it by
	 * name.
	 */
	RootBean bean=null;
	
	public interface SelectCityCallBack{
		void callBack(AreaMessage areaMessage);
	}
	
	
	@SuppressWarnings("deprecation")
	public SelectCityPopupWindow(final Activity context, SelectCityCallBack callBack,AreaMessage areaMessage) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.address_choose_city, null);
		cancel=(TextView) mMenuView.findViewById(R.id.cancel);
		confirm=(TextView) mMenuView.findViewById(R.id.confirm);
		this.callBack=callBack;
		this.areaMessage=areaMessage;
		// Must run before the wheels are set up, since it creates bean and the three label lists
		// that the code below reads.
		init_datas(context);
		province = (CycleWheelView) mMenuView.findViewById(R.id.province);
		UtilCollection.init_CycleWheelView(province, province_datas);
		// The AreaMessage's names must be non-null, as equals is called on them; the last matching
		// index wins, and with no match the position set by init_CycleWheelView stays.
		for(int num=0;num<province_datas.size();num++){
			if(areaMessage.getProvince_name().equals(province_datas.get(num))){
				province.setSelection(num);
			}
		}
		province.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("province-----"+label);
				province_name=label;
				areaMessage.setProvince_name(province_name);
				// Runs before the province code is looked up, so the stored city and county names
				// and codes are already reset for this province; if no province name matches, the
				// province code is left as it was.
				city_wheel_change(province_name);
				List<Province> list_pro = bean.getRoot().getProvince();
				for(Province data:list_pro){
					if(province_name.equals(data.getName())){
						areaMessage.setProvince_code(data.getPostcode());
						break;
					}
				}
			}
		});
		
		city = (CycleWheelView) mMenuView.findViewById(R.id.city);
		UtilCollection.init_CycleWheelView(city, city_datas);
		// City and county lists here were built from the first province and its first city; the
		// province wheel's report, once the popup shows, rebuilds them for the saved province.
		for(int num=0;num<city_datas.size();num++){
			if(areaMessage.getCity_name().equals(city_datas.get(num))){
				city.setSelection(num);
			}
		}
		city.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("city-----"+label);
				city_name=label;
				// Rebuilds the county wheel from the label passed in rather than the stored city
				// name, which is only updated on the next line.
				area_wheel_change(city_name);
				areaMessage.setCity_name(city_name);
				List<Province> list_pro = bean.getRoot().getProvince();
				// The labelled break leaves both loops at the first city match within the saved
				// province; if none matches, the previous city code stays.
				outer:
				for(Province data:list_pro){
					if(areaMessage.getProvince_name().equals(data.getName())){
						for(City data_city:data.getCity()){
							if(city_name.equals(data_city.getName())){
								areaMessage.setCity_code(data_city.getPostcode());
								break outer;
							}	
						}
					}
				}
			}
		});
		
		county = (CycleWheelView) mMenuView.findViewById(R.id.county);
		UtilCollection.init_CycleWheelView(county, county_datas);
		for(int num=0;num<county_datas.size();num++){
			if(areaMessage.getArea_name().equals(county_datas.get(num))){
				county.setSelection(num);
			}
		}
		county.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("county-----"+label);
				county_name=label;
				areaMessage.setArea_name(county_name);
				List<Province> list_pro = bean.getRoot().getProvince();
				for(Province data:list_pro){
					if(areaMessage.getProvince_name().equals(data.getName())){
						List<City> list_city = data.getCity();
						for(City data_city:list_city){
							if(areaMessage.getCity_name().equals(data_city.getName())){
								List<Area> list_area = data_city.getArea();
								for(Area data_area:list_area){
									if(county_name.equals(data_area.getName())){
										areaMessage.setArea_code(data_area.getPostcode());
										break;
									}	
								}
								// Stops once the saved city is found, whether or not an area
								// matched, leaving the old area code when none did.
								return;
							}	
						} 
					}
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dismiss();
					}
				});
		
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The popup is not dismissed here; closing it after confirm is left to the
				// callback.
				callBack.callBack(areaMessage);
			}
		});
		
		// 设置SelectCityPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectCityPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置SelectCityPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置SelectCityPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectCityPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectCityPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Coordinates are relative to mMenuView, so a release whose y is less than
				// pop_layout's bottom edge dismisses; returning true consumes every touch.
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});
	}

	
	/**
	 * Finds the named province, refills city_datas from its cities and selects the one whose name
	 * equals the stored city name, else index 0; for example, a stored city absent from the new
	 * province makes the first city the stored name and code. An empty city list throws at get(0),
	 * and an unknown province changes nothing.
	 */
	protected void city_wheel_change(String province_name) {
		List<Province> list_pro = bean.getRoot().getProvince();
		for(Province data:list_pro){
			if(province_name.equals(data.getName())){
				city_datas.clear();
				List<City> list_city = data.getCity();
				int select=0;
				for(int num=0;num<list_city.size();num++){
					city_datas.add(list_city.get(num).getName());
					if(areaMessage.getCity_name().equals(list_city.get(num).getName())){
						select=num;
					}
				}
				UtilCollection.init_CycleWheelView(city, city_datas);
				// Set after init_CycleWheelView, which resets the selection to 30, so this call
				// decides the item shown; the same order holds in area_wheel_change.
				city.setSelection(select);
				areaMessage.setCity_code(list_city.get(select).getPostcode());
				areaMessage.setCity_name(list_city.get(select).getName());
				area_wheel_change(city_datas.get(select));
				break;
			}
		}
	}
	
	/**
	 * Searches only the saved province for the city with this name, so a city name used in two
	 * provinces resolves to the saved one. Index 0 is used when no area name matches; an empty area
	 * list throws.
	 */
	protected void area_wheel_change(String city_name) {
		List<Province> list_pro = bean.getRoot().getProvince();
		for(Province data:list_pro){
			if(!areaMessage.getProvince_name().equals(data.getName())){
				continue;
			}
			List<City> list_city = data.getCity();
			for(City data_city:list_city){
				if(city_name.equals(data_city.getName())){
					county_datas.clear();
					List<Area> list_area = data_city.getArea();
					int select=0;
					for(int num=0;num<list_area.size();num++){
						county_datas.add(list_area.get(num).getName());
						if(areaMessage.getArea_name().equals(list_area.get(num).getName())){
							select=num;
						}
					}
					UtilCollection.init_CycleWheelView(county, county_datas);
					areaMessage.setArea_code(list_area.get(select).getPostcode());
					areaMessage.setArea_name(list_area.get(select).getName());
					county.setSelection(select);
					return;
				}
			}
		}
	}
	
	/**
	 * Reads city_json.txt line by line into one string with the line breaks dropped, closing the
	 * reader in finally; after an IOException whatever was read is still parsed.
	 */
	private void init_datas(Context context) {
		StringBuilder buf=new StringBuilder();
        InputStream json;
        BufferedReader in=null; 
		try {
			json = context.getAssets().open("city_json.txt");
			in= new BufferedReader(new InputStreamReader(json));   
			String str;
	        while ((str = in.readLine()) != null) {  
	                buf.append(str);
	        }  
	    } catch (IOException e) {   
	        e.printStackTrace();   
	    } finally{
	    	if(in!=null){
	    		try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
		bean = FastJsonTools.createJsonBean(buf.toString(), RootBean.class);
		province_datas=new ArrayList<String>();
		List<Province> list_pro = bean.getRoot().getProvince();
		for(int num=0;num<list_pro.size();num++){
			province_datas.add(list_pro.get(num).getName());
		}
		
		city_datas=new ArrayList<String>();
		// The starting city and county labels come from the first province and its first city, so
		// an empty province or city list throws at get(0).
		List<City> list_city = list_pro.get(0).getCity();
		for(int num=0;num<list_city.size();num++){
			city_datas.add(list_city.get(num).getName());
		}
		
		county_datas=new ArrayList<String>();
		List<Area> list_area = list_city.get(0).getArea();
		for(int num=0;num<list_area.size();num++){
			county_datas.add(list_area.get(num).getName());
		}
	}
}
