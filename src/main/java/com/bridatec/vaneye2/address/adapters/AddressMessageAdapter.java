/*
 * Lists AddressMessage entries, each row filling two text views: consignee and phone joined by a
 * full-width comma, and province, city, area and street joined with no separator. Rows are reused
 * through a ViewHolder whose fields xUtils injects. The list passed in is held, not copied, so a
 * caller's changes show after notifyDataSetChanged. A separate helper sends a one-item linkage
 * property change that enables or disables a rule.
 */
package com.bridatec.vaneye2.address.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.BaseProperty;
import com.bridatec.usersdk.domain.linkage.AddressMessage;
import com.bridatec.usersdk.domain.linkage.LinkageProperty;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkagePropertyModifyRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.TokenExpired;

import java.util.ArrayList;
import java.util.List;

public class AddressMessageAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<AddressMessage> addressMessages;
	/**
	 * Shared field reassigned on every getView call; it only ever holds the holder of the row
	 * being bound.
	 */
	ViewHolder holder = null;
	
	public AddressMessageAdapter(Context context, List<AddressMessage> addressMessages) {
		this.context = context;
		this.addressMessages=addressMessages;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return addressMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return addressMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder as tag, so injection runs only once per
		// inflated view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.address_message_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder =  (ViewHolder) convertView.getTag();
		}
		AddressMessage addressMessage=addressMessages.get(position);
		holder.name.setText(addressMessage.getConsigner()+"，"+addressMessage.getPhone());
		holder.address.setText(addressMessage.getProvinceName()+addressMessage.getCityName()+addressMessage.getAreaName()+addressMessage.getStreet());
		return convertView;
	}
	
	public class ViewHolder {
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.address)
		TextView address;
	}
	
	/**
	 * A null summary is replaced by one with a new BaseProperty; otherwise the caller's own
	 * property has its enable flag set in place before being wrapped with the rule id.
	 */
	protected void modifyLinkageProperty(boolean isset, final Context context, LinkageSummary pertyObject) {
		
		if(pertyObject == null){
			pertyObject = new LinkageSummary();
			pertyObject.setProperty(new BaseProperty());
		}
		
		List<LinkageProperty> propertyList = new ArrayList<LinkageProperty>();
		LinkageProperty property = new LinkageProperty();
		
		pertyObject.getProperty().setEnable(isset);
		property.setProperty(pertyObject.getProperty());
		property.setRule_id(String.valueOf(pertyObject.getRule_id()));
		propertyList.add(property);
		
		new LinkagePropertyModifyRequest(AccountSP.getInstance(context).getToken(), propertyList, new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestFailed(String error_id, String description) {
				// context must be an Activity here, or the cast throws; the start, exception and
				// success callbacks do nothing.
				TokenExpired.isUserTokenExpired((Activity) context, error_id);
			}
			
			@Override
			public void onRequestException(ApiException exception) {
				
			}
			
			@Override
			public void onLinkagePropertyModifySuccess() {
				
			}
		}).build();
	}
}
