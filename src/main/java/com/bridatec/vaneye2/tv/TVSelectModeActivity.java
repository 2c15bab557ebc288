/*
 * Screen that selects a TV power action for a linkage strategy instead of sending infrared.
 * onCreate reads the intent extras and loads the device record from the IR database. It then takes
 * this device's IrActionBean from the shared static map LinkageUtils.irActionBeans, keyed by
 * elec-id, or creates a new bean. The power button toggles whether the bean's command map holds
 * TV_CMD_KEY. Each toggle stores the bean back into the shared map, so the choice outlasts this
 * screen.
 */
package com.bridatec.vaneye2.tv;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.ir.BaseIrControlActivity;
import com.bridatec.vaneye2.ir.ELectricAccessor;
import com.bridatec.vaneye2.ir.IrElecDBAccessor;
import com.bridatec.vaneye2.ir.IrElecDBAccessorFactory;
import com.bridatec.vaneye2.ir.IrElectric;
import com.bridatec.vaneye2.strategy.IrActionBean;
import com.bridatec.vaneye2.strategy.LinkageUtils;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

import java.util.HashMap;
import java.util.Map;

public class TVSelectModeActivity extends BaseIrControlActivity implements
		View.OnClickListener {

	private RightIconTitleBar titleBar;

	private int mDpId;
	private int mElecId;
	private String mType;

	private IrActionBean irActionBean;

	private IrElectric mIrElectric;

	private ImageButton btn_tv_power;

	/**
	 * Tracks whether the bean's command map contains TV_CMD_KEY; onCreate sets it before initView
	 * picks the pressed or normal power background, and each click flips it.
	 */
	private boolean isPowerClick = false;

	private String TV_CMD_KEY = "power";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_selectmode_tv);

		Bundle extras = getIntent().getExtras();
		mDpId = extras.getInt("dp_id");
		mElecId = extras.getInt("elec-id");
		mType = extras.getString("type");

		IrElecDBAccessorFactory.openIrElecDB(this);
		IrElecDBAccessor wrapper = IrElecDBAccessorFactory
				.getBridaTecIrElecDBAccessor();
		if (null != wrapper) {
			ELectricAccessor elecAcc = wrapper.getELectricAccessor();
			mIrElectric = elecAcc.queryElectricById(mElecId);
		}
		IrElecDBAccessorFactory.closeIrElecDB();
		// Reusing the stored bean makes an earlier selection show as pressed; a new bean is only
		// put into the shared map once the power button is clicked.
		if (LinkageUtils.irActionBeans.containsKey(mElecId)) {
			irActionBean = LinkageUtils.irActionBeans.get(mElecId);
		} else {
			irActionBean = new IrActionBean();
		}
		Log.d("", "irActionBean"
				+ (irActionBean.getCmdMap() != null && irActionBean.getCmdMap()
						.containsKey(TV_CMD_KEY)));
		// A null command map counts as power not selected.
		if (!(irActionBean.getCmdMap() == null)
				&& irActionBean.getCmdMap().containsKey(TV_CMD_KEY)) {
			isPowerClick = true;
		} else {
			isPowerClick = false;
		}
		initView();
		onClick();

	}

	private void initView() {
		titleBar = (RightIconTitleBar) findViewById(R.id.tv_title);
		titleBar.setSelectMode();
		btn_tv_power = (ImageButton) findViewById(R.id.btn_tv_power);
		if (isPowerClick) {
			btn_tv_power
					.setBackgroundResource(R.drawable.ep_tv_control_power_down);
		} else {
			btn_tv_power.setBackgroundResource(R.drawable.ep_tv_control_power);
		}
	}

	private void onClick() {
		if (null != mIrElectric
				&& !TextUtils.isEmpty(mIrElectric.getName())) {
			// Same title choice as the control screen, with the suffix （状态模式） added.
			titleBar.setTitleMessage(mIrElectric.getName() + "（状态模式）");
		} else if (mType.equals("机顶盒")) {
			titleBar.setTitleMessage("机顶盒遥控器（状态模式）");
		} else {
			titleBar.setTitleMessage("电视遥控器（状态模式）");
		}
		titleBar.setOnActionLinistener(new RightIconTitleBar.RightIconTitleBarActionListener() {

			@Override
			public void onAction() {
				toastShow("功能开发中");
			}
		});
		titleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

			@Override
			public void onBack() {
				finish();
			}
		});

		findViewById(R.id.btn_tv_power).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tv_power:
			Map<String, String> map = new HashMap<String, String>();
			// Deselecting swaps in an empty map rather than removing the key. It leaves brand,
			// type, protocol and elecid on the bean, and the bean stays in the shared map.
			if (isPowerClick) {
				btn_tv_power
						.setBackgroundResource(R.drawable.ep_tv_control_power);
				map = new HashMap<String, String>();
				irActionBean.setCmdMap(map);
				LinkageUtils.irActionBeans.put(mElecId, irActionBean);
				isPowerClick = false;
			} else {
				btn_tv_power
						.setBackgroundResource(R.drawable.ep_tv_control_power_down);
				// The key carries an empty value; only its presence marks power as chosen.
				map.put(TV_CMD_KEY, "");
				irActionBean.setCmdMap(map);
				// Selecting copies the device fields into the bean when the device record was
				// loaded in onCreate.
				if (null != mIrElectric) {
					irActionBean.setBrand(mIrElectric.getBrand());
					irActionBean.setType(mIrElectric.getType());
					irActionBean.setProtocol(mIrElectric.getProtocol());
				}
				// elecid is set even when no device record was loaded, so the bean always matches
				// its map key.
				irActionBean.setElecid(mElecId);
				isPowerClick = true;
				LinkageUtils.irActionBeans.put(mElecId, irActionBean);
			}

			break;

		default:
			break;
		}
	}

}
