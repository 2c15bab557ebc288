/*
 * Provides the screen for creating or editing one delivery address. Form fields are filled from an
 * optional "address_message" extra, and the area picker popup writes the chosen province, city and
 * district into the shared area_param. Save sends an insert request when there is no stored
 * address ID and an update request otherwise. Delete sends a delete request for the loaded
 * address. Each success ends with result code 1 and finish(). Both the back button and the
 * hardware back key open the give-up popup instead of closing the screen.
 */
package com.bridatec.vaneye2.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.AddressMessage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.AddressDeleteRequest;
import com.bridatec.usersdk.request.AddressInsertRequest;
import com.bridatec.usersdk.request.AddressUpdateRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.address.domain.AreaMessage;
import com.bridatec.vaneye2.funheaterpt.adapters.PTFunFeaterLinkageAdapter;
import com.bridatec.vaneye2.sp.AccountSP;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.insert_address)
	TextView insert_address;
	@ViewInject(R.id.none_timing)
	ImageView none_timing;
	
	@ViewInject(R.id.save)
	TextView save;
	@ViewInject(R.id.delete)
	TextView delete;	
	@ViewInject(R.id.name)
	EditText name;
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.province)
	TextView province;
	@ViewInject(R.id.city)
	TextView city;
	@ViewInject(R.id.area)
	TextView area;
	@ViewInject(R.id.street)
	EditText street;
	@ViewInject(R.id.postcode)
	EditText postcode;
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;
	
	@ViewInject(R.id.city_select)
	View city_select;
	
	private PTFunFeaterLinkageAdapter adapter = null;
	/**
	 * When this is "0", the saved address is returned to the caller in the result intent and the
	 * delete button stays hidden.
	 */
	private String is_from = "";
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manage);
		ViewUtils.inject(this);
		init();
		add_listener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mHandler is always created in init(), which onCreate runs, so it is non-null here; no
		// shown code posts message 1.
		mHandler.removeMessages(1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void add_listener() {
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		city_select.setOnClickListener(this);
		save.setOnClickListener(this);
	}
	
	/**
	 * Null means the screen is creating a new address. Otherwise it is editing, and its ID later
	 * selects update over insert.
	 */
	private AddressMessage addressMessage ;
	private void init() {
		// The extra may be absent, which makes is_from null; every check uses "0".equals(is_from),
		// so null simply counts as not "0".
		is_from = getIntent().getStringExtra("is_from");
		if("0".equals(is_from)){
			delete.setVisibility(View.INVISIBLE);
		}
		addressMessage = (AddressMessage)getIntent().getSerializableExtra("address_message");
		// Only area_param is seeded with a fixed default province, city and district. The
		// province, city and area text views are not set here, so their codes exist before the
		// user opens the picker.
		if(addressMessage==null){//为空，说明是第一次
			area_param = new AreaMessage();
			area_param.setArea_code("110101") ;
			area_param.setArea_name("东城区") ;
			area_param.setCity_code("110100") ;
			area_param.setCity_name("市辖区") ;
			area_param.setProvince_code("110000") ;
			area_param.setProvince_name("北京市") ;
			// A new address has nothing on the server to delete. Because the button is hidden,
			// onClick never reaches delete_address with a null addressMessage.
			delete.setVisibility(View.INVISIBLE);
		}
		else{//不为空，说明是编辑收货地址
			title.setText("编辑收货地址");
			// A separate AreaMessage is used so that picker changes update area_param and leave
			// the loaded addressMessage untouched.
			area_param = new AreaMessage();
			area_param.setArea_code(addressMessage.getAreaCode()) ;
			area_param.setArea_name(addressMessage.getAreaName()) ;
			area_param.setCity_code(addressMessage.getCityCode()) ;
			area_param.setCity_name(addressMessage.getCityName()) ;
			area_param.setProvince_code(addressMessage.getProvinceCode()) ;
			area_param.setProvince_name(addressMessage.getProvinceName()) ;
			
			name.setText(addressMessage.getConsigner());
			phone.setText(addressMessage.getPhone());
			province.setText(addressMessage.getProvinceName());
			city.setText(addressMessage.getCityName());
			area.setText(addressMessage.getAreaName());
			street.setText(addressMessage.getStreet());
			postcode.setText(addressMessage.getZipCode());
		}
		// This handler has no cases, so any message it receives falls through to default and does
		// nothing.
		this.mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
	            default:
	                break;
				}
			}
		};
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back://返回按钮
			// Back does not finish directly; the give-up popup is shown instead, the same as for
			// the hardware back key.
			showGiveUpPouupWidow();
			break;
		case R.id.delete:
			delete_address(addressMessage);
			break;
		case R.id.city_select:
			showSelectCityPouupWidow();
		break;
		case R.id.save://保存按钮
			String param_name = name.getText().toString();
			String param_phone = phone.getText().toString();
			String param_street = street.getText().toString();
			String param_postcode = postcode.getText().toString();
			// The non-short-circuit | evaluates every test, but the result is the same as ||.
			// Name, phone, street and postcode are not trimmed, so a value of only spaces passes;
			// the province, city and area texts are trimmed.
			if(
					"".equals(param_name)|
					"".equals(param_phone)|
					"".equals(param_street)|
					"".equals(param_postcode)|
					"".equals(province.getText().toString().trim())|
					"".equals(city.getText().toString().trim())|
					"".equals(area.getText().toString().trim())){
				toastShow("有内容未填写完，无法点击保存按钮。");
				return;
			}
			inert_address(param_name,param_phone,param_street,param_postcode);
		break;
		default:
			break;
		}
	}

	/**向云端增加或修改一条收货人地址---*/
	private void inert_address(final String param_name,final String param_phone,final String param_street,final String param_postcode) {
		// Display names come from the text views and codes come from area_param. The two agree
		// only because the picker callback updates both together.
		JSONObject temp = new JSONObject();
		String address_id = "";
		// address_id stays "" for a new address. If an edited address has a null ID, address_id
		// becomes null and the test below takes the update branch.
		if(addressMessage!=null){
			address_id = addressMessage.getId();
		}
		try {
			// The ""+ concatenation turns a null value into the text "null". For example, a null
			// province code is sent as "null", not omitted.
			temp.put("province_name", ""+province.getText().toString());
			temp.put("province_code", ""+area_param.getProvince_code());
			
			temp.put("city_name", ""+city.getText().toString());
			temp.put("city_code", ""+area_param.getCity_code());
			
			temp.put("area_name", ""+area.getText().toString());
			temp.put("area_code", ""+area_param.getArea_code());
			
			temp.put("phone", ""+param_phone);
			temp.put("consigner", ""+param_name);
			temp.put("zip_code", ""+param_postcode);
			temp.put("street", ""+param_street);
			// The address_id key is sent only when editing, so the server can tell which record to
			// change.
			if(!"".equals(address_id)){
				temp.put("address_id", ""+address_id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String user_address_info = temp.toString();
		
		if("".equals(address_id)){//增加地址
			new AddressInsertRequest(AccountSP.getInstance(this).getToken(),
					user_address_info,
					new AddressInsertRequest.onAddressInsertRequestListener() {
						@Override
						public void onRequestStart() {
							showLoadingDialog();
						}
						@Override
						public void onRequestFailed(String code, String msg) {
							dismissLoadingDialog();
							toastShow(msg);
						}
						@Override
						public void onRequestException(ApiException e) {
							// An exception only closes the loading dialog; unlike onRequestFailed,
							// no message is shown to the user.
							dismissLoadingDialog();
						}

						@Override
						public void onAddressInsertSuccess(String code, String msg) {
							dismissLoadingDialog();
							// The incoming intent is reused as the result intent, so any extras it
							// already carries go back to the caller.
							Intent intent = getIntent();
							// The insert callback supplies only a code and a message, so the
							// address built here has no ID set.
							if("0".equals(is_from)){
								Bundle bundle = new Bundle();
								AddressMessage param = new AddressMessage();
								param.setProvinceName(""+province.getText().toString());
								param.setProvinceCode(area_param.getProvince_code());
								
								param.setCityName(""+city.getText().toString());
								param.setCityCode(area_param.getCity_code());
								
								param.setAreaName(area.getText().toString());
								param.setAreaCode(area_param.getArea_code());
								
								param.setPhone(param_phone);
								param.setConsigner(param_name);
								param.setZipCode(param_postcode);
								param.setStreet(param_street);
								bundle.putSerializable("address_message", param);
								intent.putExtras(bundle);
							}
							// Result code 1 is the value AddressesActivity.onActivityResult checks
							// before reloading its list.
							setResult(1,intent);
							finish();
						}
					}).build();
			
		}else{//编辑地址
			new AddressUpdateRequest(AccountSP.getInstance(this).getToken(),user_address_info,
					new AddressUpdateRequest.onAddressUpdateRequestListener() {
						@Override
						public void onRequestStart() {
							showLoadingDialog();
						}

						@Override
						public void onRequestFailed(String code, String msg) {
							dismissLoadingDialog();
							toastShow(msg);
						}

						@Override
						public void onRequestException(ApiException e) {
							dismissLoadingDialog();
						}

						@Override
						public void onAddressUpdateSuccess(String code, String msg) {
							dismissLoadingDialog();
							Intent intent = getIntent();
							if("0".equals(is_from)){
								Bundle bundle = new Bundle();
								AddressMessage param = new AddressMessage();
								param.setProvinceName(""+province.getText().toString());
								param.setProvinceCode(area_param.getProvince_code());
								
								param.setCityName(""+city.getText().toString());
								param.setCityCode(area_param.getCity_code());
								
								param.setAreaName(area.getText().toString());
								param.setAreaCode(area_param.getArea_code());
								
								param.setPhone(param_phone);
								param.setConsigner(param_name);
								param.setZipCode(param_postcode);
								param.setStreet(param_street);
								// The edited address keeps the ID of the original, so the caller
								// can match it to the stored record.
								param.setId(addressMessage.getId());
								bundle.putSerializable("address_message", param);
								intent.putExtras(bundle);
							}
							setResult(1,intent);
							finish();
						}
					}).build();
		}
	}
	
	/**
	 * The popup is cached, but dismissSelectCityPopupWindow sets it back to null, so the next open
	 * builds a new one from the current area_param.
	 */
	SelectCityPopupWindow selectCityPopupWindow = null;
	private AreaMessage area_param ;
	private void showSelectCityPouupWidow() {
		if(selectCityPopupWindow==null){
			// The current area_param is passed in as the starting selection, and the callback
			// below copies the picked values back into that same object.
			this.selectCityPopupWindow = new SelectCityPopupWindow(this, new SelectCityPopupWindow.SelectCityCallBack() {
				
				@Override
				public void callBack(final AreaMessage areaMessage) {
					// runOnUiThread ensures the text views are updated on the main thread even if
					// the popup calls back from another thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							area_param.setArea_code(areaMessage.getArea_code());
							area_param.setArea_name(areaMessage.getArea_name());
							area_param.setCity_code(areaMessage.getCity_code());
							area_param.setCity_name(areaMessage.getCity_name());
							area_param.setProvince_code(areaMessage.getProvince_code());
							area_param.setProvince_name(areaMessage.getProvince_name());
							// The dismiss is posted before the labels are set, and both run on the
							// UI thread.
							dismissSelectCityPopupWindow();
							province.setText(area_param.getProvince_name());
							city.setText(area_param.getCity_name());
							area.setText(area_param.getArea_name());
						}
					});
				}
			},area_param);
		}
		// The popup is anchored to bottom_layout and shown centred along the bottom edge.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				selectCityPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	/**dismiss---*/
	private void dismissSelectCityPopupWindow() {
		if(selectCityPopupWindow!=null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					selectCityPopupWindow.dismiss();
					// Clearing the reference makes the next call to showSelectCityPouupWidow
					// construct a fresh popup.
					selectCityPopupWindow=null;
				}
			});
		}
	}
	
	/**GiveUpPopupWindow----*/
	GiveUpPopupWindow giveUpPopupWindow = null;
	/**
	 * The give-up popup is created once and reused. It receives only this activity, so any closing
	 * or confirming is done inside that class.
	 */
	private void showGiveUpPouupWidow() {
		if(giveUpPopupWindow==null){
			this.giveUpPopupWindow = new GiveUpPopupWindow(this);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				giveUpPopupWindow.showAtLocation(bottom_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	/**dismiss---*/
	private void dismissGiveUpPopupWindow() {
		if(giveUpPopupWindow!=null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					giveUpPopupWindow.dismiss();
					giveUpPopupWindow=null;
				}
			});
		}
	}
	
	/**
	 * The address must be non-null because getId() is called straight away. This holds here
	 * because the delete button is visible only when editing.
	 */
	protected void delete_address(final AddressMessage addressMessage) {
		new AddressDeleteRequest(AccountSP.getInstance(this).getToken(),
				addressMessage.getId(),
				new AddressDeleteRequest.onAddressDeleteRequestListener() {
			@Override
			public void onRequestStart() {
				showLoadingDialog();
			}
			@Override
			public void onRequestFailed(String code, String msg) {
				dismissLoadingDialog();
				toastShow(msg);
			}

			@Override
			public void onRequestException(ApiException e) {
				dismissLoadingDialog();
			}
			
			@Override
			public void onAddressDeleteSuccess(String code, String msg) {
				dismissLoadingDialog();
				toastShow("删除成功");
				Intent intent = getIntent();
				setResult(1,intent);
				finish();
			}
		}).build();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showGiveUpPouupWidow();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
}
