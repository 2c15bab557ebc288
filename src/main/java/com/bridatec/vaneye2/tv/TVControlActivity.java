/*
 * Remote-control screen for a TV or set-top box. onCreate reads dp_id, elec-id and type from the
 * launching intent and builds a TVControl. If the IR device database returns a record for elec-id,
 * its protocol is copied into the control, and the database is closed before the views are wired.
 * One onClick(View) sends each button's key through TVControl. The menuCtrl flag gives the arrow
 * pad two meanings: channel and volume while false, menu navigation while true. The centre button
 * enters menu mode and tv_ui_back leaves it, and each switch swaps the button icons.
 */
package com.bridatec.vaneye2.tv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.ir.BaseIrControlActivity;
import com.bridatec.vaneye2.ir.ELectricAccessor;
import com.bridatec.vaneye2.ir.IrElecDBAccessor;
import com.bridatec.vaneye2.ir.IrElecDBAccessorFactory;
import com.bridatec.vaneye2.ir.IrElectric;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

public class TVControlActivity extends BaseIrControlActivity implements View.OnClickListener
{

	private RightIconTitleBar titleBar;

	private TVControl mTVControl = null;

	/**
	 * While false, left and right change channel and up and down change volume. It becomes true
	 * when the centre button sends MENU, after which the arrows and the centre send navigation
	 * keys. Only tv_ui_back sets it back to false.
	 */
	private boolean menuCtrl = false;

	private ImageButton centerBtn;
	private ImageButton upBtn;
	private ImageButton downBtn;

	private int mDpId;
	private int mElecId;
	private String mType;

	private IrElectric mIrElectric;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_tv);

		// The extras bundle must be non-null, and "type" must be present, because mType.equals is
		// called when the title is chosen if no device name is available.
		Bundle extras = getIntent().getExtras();
		mDpId = extras.getInt("dp_id");
		mElecId = extras.getInt("elec-id");
		mType = extras.getString("type");

		// Built before the database lookup so the stored protocol can be set on it; if no record
		// is found, this activity never calls setProtocol.
		mTVControl = new TVControl(TVControlActivity.this, mAppId, mEpId, mDpId);
		IrElecDBAccessorFactory.openIrElecDB(this);
		IrElecDBAccessor wrapper = IrElecDBAccessorFactory.getBridaTecIrElecDBAccessor();
		if (null != wrapper)
		{
			ELectricAccessor elecAcc = wrapper.getELectricAccessor();
			mIrElectric = elecAcc.queryElectricById(mElecId);
		}
		if(null != mIrElectric){
			mTVControl.setProtocol(mIrElectric.getProtocol());
		}
		// The database is closed right after the single lookup; mIrElectric stays in memory and is
		// read again for the title.
		IrElecDBAccessorFactory.closeIrElecDB();
		
		initView();
		onClick();
		
	}
	
	
	private void initView()
	{
		titleBar = (RightIconTitleBar) findViewById(R.id.tv_title);
	}


	/**
	 * This no-argument overload does setup rather than handle a click, and it must run after
	 * initView because it uses titleBar. The title is the device name if one exists, otherwise the
	 * set-top-box title when type is 机顶盒, otherwise the TV title.
	 */
	private void onClick()
	{
		if(null !=mIrElectric && !TextUtils.isEmpty(mIrElectric.getName())){
			titleBar.setTitleMessage(mIrElectric.getName());
		}else if(mType.equals("机顶盒")){
			titleBar.setTitleMessage("机顶盒遥控器");
		}else{
			titleBar.setTitleMessage("电视遥控器");
		}
		titleBar.setActionViewGone();
		titleBar.setOnActionLinistener(new RightIconTitleBar.RightIconTitleBarActionListener()
		{

			@Override
			public void onAction()
			{
				toastShow("功能开发中");
			}
		});
		titleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener()
		{

			@Override
			public void onBack()
			{
				finish();
			}
		});

		findViewById(R.id.btn_tv_power).setOnClickListener(this);
		findViewById(R.id.btn_stb_power).setOnClickListener(this);
		findViewById(R.id.tv_up).setOnClickListener(this);
		findViewById(R.id.tv_down).setOnClickListener(this);
		findViewById(R.id.tv_left).setOnClickListener(this);
		findViewById(R.id.tv_right).setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_ui_back).setOnClickListener(this);
		findViewById(R.id.tv_channel0).setOnClickListener(this);
		findViewById(R.id.tv_channel1).setOnClickListener(this);
		findViewById(R.id.tv_channel2).setOnClickListener(this);
		findViewById(R.id.tv_channel3).setOnClickListener(this);
		findViewById(R.id.tv_channel4).setOnClickListener(this);
		findViewById(R.id.tv_channel5).setOnClickListener(this);
		findViewById(R.id.tv_channel6).setOnClickListener(this);
		findViewById(R.id.tv_channel7).setOnClickListener(this);
		findViewById(R.id.tv_channel8).setOnClickListener(this);
		findViewById(R.id.tv_channel9).setOnClickListener(this);
		findViewById(R.id.btn_tv_mute).setOnClickListener(this);
		// centerBtn, upBtn and downBtn are kept as fields because entering and leaving menu mode
		// swaps their icons; upBtn and downBtn are the same views that received listeners above.
		centerBtn = (ImageButton) findViewById(R.id.tv_confirm);
		centerBtn.setOnClickListener(this);
		upBtn = (ImageButton) findViewById(R.id.tv_up);
		downBtn = (ImageButton) findViewById(R.id.tv_down);
	}


	@Override
	public void onClick(View v)
	{
		// Clicks send nothing when no control exists.
		if (null != mTVControl)
		{
			switch (v.getId())
			{
			// Both power buttons send the same POWER key.
			case R.id.btn_tv_power:
			case R.id.btn_stb_power:
				mTVControl.power();
				break;
			case R.id.btn_tv_mute:
				mTVControl.mute();
				break;
			// Outside menu mode, left sends CHDOWN and right sends CHUP; in menu mode they send
			// LEFT and RIGHT.
			case R.id.tv_left:
				if (!menuCtrl)
				{
					mTVControl.channelDown();
				} else
				{
					mTVControl.left();
				}
				break;
			case R.id.tv_right:
				if (!menuCtrl)
				{
					mTVControl.channelUP();
				} else
				{
					mTVControl.right();
				}
				break;

			// Outside menu mode, up and down send VOLUP and VOLDOWN; in menu mode they send UP and
			// DOWN.
			case R.id.tv_up:
				if (!menuCtrl)
				{
					mTVControl.volumeUp();
				} else
				{
					mTVControl.up();
				}
				break;

			case R.id.tv_down:
				if (!menuCtrl)
				{
					mTVControl.volumeDown();
				} else
				{
					mTVControl.down();
				}
				break;
			// The first press sends MENU, enters menu mode and swaps the centre, up and down icons
			// to their navigation images; later presses send OK until tv_ui_back is pressed.
			case R.id.tv_confirm:
				if (!menuCtrl)
				{
					menuCtrl = true;
					mTVControl.menu();
					centerBtn.setImageResource(R.drawable.selector_btn_tv_confirm);
					upBtn.setImageResource(R.drawable.selector_btn_tv_top);
					downBtn.setImageResource(R.drawable.selector_btn_tv_bottom);
				} else
				{
					mTVControl.ok();

				}
				break;
			// Sends no IR command: it only leaves menu mode locally and restores the menu and
			// volume icons, and it does nothing outside menu mode.
			case R.id.tv_ui_back:
				if (menuCtrl)
				{
					menuCtrl = false;
					centerBtn.setImageResource(R.drawable.selector_btn_tv_menu);
					upBtn.setImageResource(R.drawable.selector_btn_tv_sound_up);
					downBtn.setImageResource(R.drawable.selector_btn_tv_sound_down);
				}
				break;

			// BACK is sent in either mode, independent of menuCtrl.
			case R.id.tv_back:
				mTVControl.back();
				break;
			// Each digit button sends one CH command with its own digit, so entering 12 sends CH
			// "1" and then CH "2".
			case R.id.tv_channel0:
				mTVControl.setChannelNum("0");
				break;
			case R.id.tv_channel1:
				mTVControl.setChannelNum("1");
				break;
			case R.id.tv_channel2:
				mTVControl.setChannelNum("2");
				break;
			case R.id.tv_channel3:
				mTVControl.setChannelNum("3");
				break;
			case R.id.tv_channel4:
				mTVControl.setChannelNum("4");
				break;
			case R.id.tv_channel5:
				mTVControl.setChannelNum("5");
				break;
			case R.id.tv_channel6:
				mTVControl.setChannelNum("6");
				break;
			case R.id.tv_channel7:
				mTVControl.setChannelNum("7");
				break;
			case R.id.tv_channel8:
				mTVControl.setChannelNum("8");
				break;
			case R.id.tv_channel9:
				mTVControl.setChannelNum("9");
				break;
			}
		}
	}


}
