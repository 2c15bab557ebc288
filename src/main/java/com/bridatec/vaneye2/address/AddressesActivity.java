/*
 * Shows the user's delivery addresses, fetched as page 1 with up to 100 entries, in a swipe-menu
 * list where each row can be deleted. Tapping a row either returns it to the caller, when is_from
 * is "0", or opens AddressManageActivity to edit it. The add button opens the same screen to
 * create an address, but only while the list is empty. Any child result with code 1 triggers a
 * fresh query, while a swipe delete only removes the item locally and redraws.
 */
package com.bridatec.vaneye2.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.AddressList;
import com.bridatec.usersdk.domain.linkage.AddressMessage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.AddressDeleteRequest;
import com.bridatec.usersdk.request.AddressesQueryRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.address.adapters.AddressMessageAdapter;
import com.bridatec.vaneye2.slacker.SlackerUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.swipe.SwipeMenu;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuCreator;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuItem;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressesActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.listView)
	SwipeMenuListView listView;
	@ViewInject(R.id.insert_address)
	TextView insert_address;
	@ViewInject(R.id.none_timing)
	ImageView none_timing;
	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;
	
	private AddressMessageAdapter adapter = null;
	/**
	 * This list is shared by the adapter, the row click handler, the swipe delete and the
	 * add-button check. Each query clears and refills it in place.
	 */
	private List<AddressMessage> addressMessages = new ArrayList<AddressMessage>();
	
	private String is_from = "";
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresses);
		ViewUtils.inject(this);
		
		title.setText("管理收货地址");
		set.setVisibility(View.INVISIBLE);
		init();
		// init() runs first so the swipe menu and an empty adapter are in place before the query
		// result arrives.
		read_address_list();
		add_listener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mHandler is created in init(), which runs during onCreate, so it is set by this point.
		mHandler.removeMessages(1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is what AddressManageActivity sets after a save or delete. Other results, such as
		// the user leaving through the give-up popup, leave the list unchanged.
		if(resultCode==1){
			showLoadingDialog();
			read_address_list();
		}
	}
	
	private void read_address_list() {
		
				//currentPage 第几页
				//pageSize 每页显示条数
				JSONObject temp = new JSONObject();
				try {
					// Both values are sent as strings. Addresses beyond the first 100 are never
					// fetched.
					temp.put("currentPage", "1");
					temp.put("pageSize", "100");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String page = temp.toString();				
				new AddressesQueryRequest(page,AccountSP.getInstance(this).getToken(), 
						new AddressesQueryRequest.onAddressesQueryRequestListener() {			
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
							public void onAddressesQuerySuccess(AddressList addressList) {
								dismissLoadingDialog();
								// Clearing and then refilling keeps the same list object that the
								// click and delete handlers index into.
								addressMessages.clear();
								addressMessages.addAll(addressList.getUserAddressList());
								display_listview() ;								
							}							
						}).build();
	}
	
	protected void display_listview() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A new adapter is built on every refresh, and the list height is then
				// recalculated from its children so that all rows are laid out.
				adapter = new AddressMessageAdapter(AddressesActivity.this,addressMessages);
				listView.setAdapter(adapter);
				SlackerUtil.setListViewHeightBasedOnChildren(listView);
				// The add button is shown only when there are no addresses, matching the
				// one-address limit in onClick.
				if(addressMessages.size()>0){
					insert_address.setVisibility(View.GONE);
				}else{
					insert_address.setVisibility(View.VISIBLE);
				}
			}
		});		
	}


	private void add_listener() {
		back.setOnClickListener(this);
		set.setOnClickListener(this);
		insert_address.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// The click position is used directly as an index into addressMessages, which is
				// the list given to the adapter.
				AddressMessage addressMessage = addressMessages.get(arg2);
				// With is_from "0", the screen acts as a picker: the chosen address goes back in
				// the result intent with code 1.
				if("0".equals(is_from)){//点击时请求的是哪个
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("address_message", addressMessage);
					intent.putExtras(bundle);
					setResult(1,intent);
					finish();
				}else{
					// Otherwise the row opens for editing with request code 1, and a code-1 result
					// triggers a reload in onActivityResult.
					Intent intent = new Intent(AddressesActivity.this,AddressManageActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("address_message", addressMessage);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);			
				}
			}
		});
	}
	
	private void init() {
		is_from = getIntent().getStringExtra("is_from");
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
		
		// The menu creator is installed before the first adapter is set, so every row is built
		// with the delete item.
		createDeleteView();
		display_listview();
	}
	
	private void createDeleteView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Each row gets exactly one swipe item, a delete button 60 dp wide.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(R.drawable.btn_score_delete_selector);
				deleteItem.setWidth(CUtil.dp2px(AddressesActivity.this, 60));
				menu.addMenuItem(deleteItem);
			}
		};
		
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				// Index 0 is the only menu item, the delete button created above.
				case 0:
					delete_address(addressMessages.get(position));
					break;
				}
				return false;
			}
		});
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}
	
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
				// Deleting removes the address locally and redraws, with no new query. The object
				// removed is the same instance that was taken from the list.
				addressMessages.remove(addressMessage);
				display_listview();
			}
		}).build();
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = null;
		Bundle bundle = null;
		switch (view.getId()) {
		case R.id.back://返回按钮
			finish();
			break;
		case R.id.insert_address:
			// At most one address can be added through this screen; the add button is refused
			// while any address exists.
			if(addressMessages.size()>0){
				toastShow("抱歉，暂时只支持添加一条收件人地址");
				return;
			}
			intent = new Intent(AddressesActivity.this,AddressManageActivity.class);
			// The bundle is empty, so AddressManageActivity gets no address_message and opens in
			// create mode with the delete button hidden.
			bundle = new Bundle();
			intent.putExtras(bundle);
			startActivityForResult(intent,1);
			break;
		default:
			break;
		}
	}
}
