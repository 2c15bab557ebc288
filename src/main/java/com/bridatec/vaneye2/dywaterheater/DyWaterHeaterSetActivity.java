/*
 * Settings screen for one water-heater endpoint, passed in as a serialized CommEpCtrl, that lets
 * the user rename it, open a device-message screen and switch a cleaning-reminder push linkage on
 * or off. On start it fetches the account's linkage list, takes the rule id of the linkage whose
 * description tags this endpoint's cleaning reminder, and sets the toggle from that id.
 * cleaning_id is the shared state: the list request, the CreateLinkageUtil callbacks and the
 * toggle listener all read or write it, and 0 means no reminder linkage is known. Leaving by the
 * back control or the back key returns result code 2 carrying the current endpoint name.
 */
package com.bridatec.vaneye2.dywaterheater;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.AddEndPointActivity;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.activity.DeviceMessageActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.slacker.CreateLinkageUtil;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.TokenExpired;

import java.util.List;

public class DyWaterHeaterSetActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.modify_device_msg_layout)
	LinearLayout modify_device_msg_layout;
	@ViewInject(R.id.device_msg_layout)
	View device_msg_layout;
	@ViewInject(R.id.cleaning_btn)
	ToggleButton cleaning_btn;

	/**
	 * Read from the launching intent in init; the linkage steps here all read its endpoint id, so
	 * init must run before the linkage request.
	 */
	CommEpCtrl commEpCtrl;
	String ep_name = "";
	CreateLinkageUtil createLinkageUtil;// 创建联动

	int cleaning_id = 0;
	String CLEANING = "DY_cleaning";
	boolean syncing_btn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dy_waterheater_set);
		ViewUtils.inject(this);
		init();
		// read_link_list runs after init because its success callback reads commEpCtrl.
		add_listener();
		// 获取联动列表
		read_link_list();
	}

	private void read_link_list() {
		new LinkageListRequest(AccountSP.getInstance(DyWaterHeaterSetActivity.this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String errorCode, String msg) {
						// An expired-token code is handed to TokenExpired and this branch does
						// nothing else; only other codes dismiss the loading dialog here.
						if (TokenExpired.isUserTokenExpired(DyWaterHeaterSetActivity.this, errorCode)) {
						} else {
							dismissLoadingDialog();
						}
					}

					@Override
					public void onRequestException(ApiException e) {
						dismissLoadingDialog();
					}

					@Override
					public void onLinkageListSuccess(List<LinkageSummary> list) {
						dismissLoadingDialog();
						// For endpoint id E the match string is anonymity_linkage:E:DY_cleaning;
						// if several summaries contain it the last one's rule id wins, and with no
						// match cleaning_id keeps its current value.
						for (LinkageSummary linkageSummary : list) {
							String select_str = "anonymity_linkage:" + commEpCtrl.getSummary().getEpId() + ":"
									+ CLEANING;
							if (linkageSummary.getDesc().contains(select_str)) {
								cleaning_id = linkageSummary.getRule_id();
							}
						}
						display_cleaning_btn();
					}
				}).build();
	}

	// 显示按钮状态
	protected void display_cleaning_btn() {
		// Posted to the UI thread so the toggle is changed there whichever thread calls this.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				syncing_btn = true;
				if (cleaning_id > 0) {
					// The change listener is ignored while the toggle is synced here, so these
					// setChecked calls neither create nor delete a linkage.
					cleaning_btn.setChecked(true);
				} else {
					cleaning_btn.setChecked(false);
					// No linkage is known but a cleaning flag is stored for this endpoint, so the
					// linkage is created here directly, because the listener would skip it, and
					// the toggle is shown on.
					if (AccountSP.getInstance(DyWaterHeaterSetActivity.this).getCleaningFlag(
							commEpCtrl.getSummary().getEpId())) {
						create_cleaning_linkage();
						cleaning_btn.setChecked(true);
					}
				}
				syncing_btn = false;
			}
		});
	}

	// 发送Push
	protected void create_cleaning_linkage() {
		// The parallel one-element arrays describe a single condition: data point cleaning
		// compared with = against true, tagged with CLEANING and id 10, with the message from
		// errorStrings. The new rule id arrives later through createLinkageUtil's success
		// callback.
		String linkageName = "德意燃气热水器清洗提醒";
		String desc = "anonymity_mode";
		String linkagetip[] = { CLEANING };
		int[] link_Ids = { 10 };
		String[] methods = { "=" };
		Object[] methodcode = { true };
		String[] dpstring = { "cleaning" };
		String[] errorStrings = { "工作超过时长，请及时清洗。" };
		CommonLinkageUtils.create_push_linkage(linkageName, desc, linkagetip, ep_name, link_Ids, methods, methodcode,
				dpstring, errorStrings, commEpCtrl, createLinkageUtil);
		// Clearing the stored flag keeps display_cleaning_btn from creating the linkage again on a
		// later sync.
		AccountSP.getInstance(DyWaterHeaterSetActivity.this).putCleaningFlag(commEpCtrl.getSummary().getEpId(), false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null when the returning screen set no result data; any request code is accepted, and the
		// new alias is written to the shared summary so it matches the title.
		if (data != null) {
			ep_name = data.getStringExtra("ep-name");
			title.setText(ep_name + "设置");
			commEpCtrl.getSummary().getEpStatus().setAlias(ep_name);
		}
	}

	private void add_listener() {
		back.setOnClickListener(this);
		modify_device_msg_layout.setOnClickListener(this);
		device_msg_layout.setOnClickListener(this);
		cleaning_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (syncing_btn) {
					return;
				}
				if (isChecked) {
					create_cleaning_linkage();// 创建联动
				} else {
					// cleaning_id is reset so a later sync shows the toggle off.
					CommonLinkageUtils.deleteLinkage(DyWaterHeaterSetActivity.this, cleaning_id);
					cleaning_id = 0;
					AccountSP.getInstance(DyWaterHeaterSetActivity.this).putCleaningFlag(
							commEpCtrl.getSummary().getEpId(), false);// 删除联动通知
				}
			}
		});
	}

	private void init() {
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra("commepctrl");
		ep_name = commEpCtrl.getSummary().getEpStatus().getAlias();
		// An empty alias falls back to the endpoint id for the title and the returned name.
		if ("".equals(ep_name)) {
			ep_name = commEpCtrl.getSummary().getEpId();
		}
		title.setText(ep_name + "设置");

		createLinkageUtil = new CreateLinkageUtil(new CreateLinkageUtil.OnCreateOrDeleteListener() {

			@Override
			public void onSuccessChangeComplete(int ledId, String method, String type) {
				// Only results of type cleaning update the stored rule id.
				if ("cleaning".equals(type)) {
					cleaning_id = ledId;
				}
			}

			@Override
			public void onFailedComplete(int ledId, String erroCode) {
				// A failure leaves cleaning_id unchanged, so re-syncing returns the toggle to the
				// last known state.
				toastShow(erroCode);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						display_cleaning_btn();
					}
				});
			}
		}, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The launching intent is reused as the result, so the caller reads the possibly
			// renamed endpoint under ep-name with result code 2; onKeyDown does the same for the
			// back key.
			Intent data = getIntent();
			data.putExtra("ep-name", ep_name);
			setResult(2, data);
			finish();
			break;
		case R.id.modify_device_msg_layout:
			AddEndPointActivity.startModifyEndpointActivity(this, commEpCtrl.getAppId(), commEpCtrl.getSummary()
					.getEpId(), ep_name, 1);
			break;
		case R.id.device_msg_layout:
			Intent intent = new Intent(this, DeviceMessageActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data2 = getIntent();
			data2.putExtra("ep-name", ep_name);
			setResult(2, data2);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
