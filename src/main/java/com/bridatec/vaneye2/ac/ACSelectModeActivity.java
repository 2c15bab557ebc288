/*
 * Edits a remembered air-conditioner state (power, mode, fan speed, temperature and the last
 * temperature key) for one appliance, and shows it with selectable buttons, digit images and a
 * rotating slider. onCreate looks up the appliance record, then runs initView, the no-argument
 * onClick and initViewState, in that order, because each one uses fields the one before it set.
 * Each button press changes a field and calls update(), which redraws the views and then
 * saveStates(). saveStates stores the whole state in LinkageUtils.irActionBeans under the
 * appliance id, so reopening the screen for the same id restores it.
 */
package com.bridatec.vaneye2.ac;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.ir.BaseIrControlActivity;
import com.bridatec.vaneye2.ir.ELectricAccessor;
import com.bridatec.vaneye2.ir.IrElecDBAccessor;
import com.bridatec.vaneye2.ir.IrElecDBAccessorFactory;
import com.bridatec.vaneye2.ir.IrElectric;
import com.bridatec.vaneye2.strategy.IrActionBean;
import com.bridatec.vaneye2.strategy.LinkageUtils;
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.bridatec.vaneye2.widget.RightIconTitleBar.RightIconTitleBarActionListener;
import com.bridatec.vaneye2.widget.RightIconTitleBar.RightIconTitleBarBackListener;

import java.util.HashMap;
import java.util.Map;

public class ACSelectModeActivity extends BaseIrControlActivity implements
		OnClickListener {
	private ImageButton btn_ac_temp_down;
	private ImageButton btn_ac_temp_up;

	private ImageView circleView;

	private ImageView decadeTempView;
	private ImageView unitTempView;

	private ImageButton imgPower;
	private ImageButton imgWindNature;
	private ImageButton imgWindLow;
	private ImageButton imgWindMide;
	private ImageButton imgWindHigh;
	private ImageView imgModeCool;
	private ImageView imgModeHot;
	private ImageView imgModeAir;
	private ImageView imgModeDry;
	private ImageView imgModeAuto;
	/**
	 * Temperature is kept between minTemp and maxTemp (18 to 30) only by the up and down buttons;
	 * a mode switch or a restored map can set it directly.
	 */
	private int currTemp = 18;
	private int minTemp = 18;
	private int maxTemp = 30;
	private RightIconTitleBar titleBar;
	private String currModel;
	private String currPower;
	private String currWind;
	private int mElecId;
	private IrElectric mIrElectric;
	private IrActionBean irActionBean;

	private final String TEMP_KEY = "temp";
	private final String FAN_KEY = "fan";
	private final String KEY_KEY = "key";
	private final String MODE_KEY = "mode";
	private final String POWER_KEY = "power";
	private boolean isTempUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_selectmode_ac);

		// The launching intent must carry extras; Bundle.getInt gives 0 when the "elec-id" key is
		// absent.
		mElecId = getIntent().getExtras().getInt("elec-id");

		// 读取电器数据库
		IrElecDBAccessorFactory.openIrElecDB(this);
		IrElecDBAccessor irElecDBAccessor = IrElecDBAccessorFactory
				.getBridaTecIrElecDBAccessor();
		if (irElecDBAccessor != null) {
			ELectricAccessor eLectricAccessor = irElecDBAccessor
					.getELectricAccessor();
			mIrElectric = eLectricAccessor.queryElectricById(mElecId);
		}
		// The database is open only for this one lookup; mIrElectric keeps the queried record
		// after it closes.
		IrElecDBAccessorFactory.closeIrElecDB();

		initView();
		onClick();
		initViewState();
	}

	private void initViewState() {
		updateTempView();
		// update() has already stored a fresh command map through saveStates, so the key checks
		// below see the current isTempUp value as "TEMPUP" or "TEMPDOWN".
		update();
		if (irActionBean.getCmdMap() != null
				&& irActionBean.getCmdMap().containsKey("key")
				&& irActionBean.getCmdMap().get("key").equals("TEMPUP")) {
			btn_ac_temp_up.setBackgroundResource(R.drawable.btn_ac_temp_up_h);
			btn_ac_temp_down.setBackgroundResource(R.drawable.btn_ac_temp_down);
		} else if (irActionBean.getCmdMap() != null
				&& irActionBean.getCmdMap().containsKey("key")
				&& irActionBean.getCmdMap().get("key").equals("TEMPDOWN")) {
			btn_ac_temp_up.setBackgroundResource(R.drawable.btn_ac_temp_up);
			btn_ac_temp_down.setBackgroundResource(R.drawable.btn_ac_temp_down_h);
		}
		// The angle for each mode matches the one used in onClick(View), so the slider points the
		// same way whether the mode was restored or just picked; a mode outside these five leaves
		// the slider at 0.
		if (currModel.equals("COOL"))
			startRotateAnimation(45);
		else if (currModel.equals("HEAT"))
			startRotateAnimation(90);
		else if (currModel.equals("AIRNESS"))
			startRotateAnimation(-45);
		else if (currModel.equals("DEH"))
			startRotateAnimation(0);
		else if (currModel.equals("AUTO"))
			startRotateAnimation(-90);
	}

	private ImageView sliderView;

	/**
	 * The slider's last target angle, used as the start of the next rotation so that each
	 * animation continues from where the previous one stopped.
	 */
	private int currentDegree = 0;

	private void initView() {
		titleBar = (RightIconTitleBar) findViewById(R.id.ac_title);

		decadeTempView = (ImageView) findViewById(R.id.decade_temp);
		unitTempView = (ImageView) findViewById(R.id.unit_temp);

		circleView = (ImageView) findViewById(R.id.circleView);

		sliderView = (ImageView) findViewById(R.id.slider);

		imgPower = (ImageButton) findViewById(R.id.btn_ac_power);
		imgWindNature = (ImageButton) findViewById(R.id.btn_wind_silent);
		imgWindLow = (ImageButton) findViewById(R.id.btn_wind_low);
		imgWindMide = (ImageButton) findViewById(R.id.btn_wind_mid);
		imgWindHigh = (ImageButton) findViewById(R.id.btn_wind_high);
		imgModeCool = (ImageView) findViewById(R.id.mode_ac_cool);
		imgModeHot = (ImageView) findViewById(R.id.mode_ac_hot);
		imgModeAir = (ImageView) findViewById(R.id.mode_ac_wind);
		imgModeDry = (ImageView) findViewById(R.id.mode_ac_humidify);
		imgModeAuto = (ImageView) findViewById(R.id.mode_ac_auto);
		btn_ac_temp_down = (ImageButton) findViewById(R.id.btn_ac_temp_down);
		btn_ac_temp_up = (ImageButton) findViewById(R.id.btn_ac_temp_up);

		// A saved bean must hold all five keys; a missing one makes get return null and the
		// toString or equals call throw, and a non-numeric temperature makes Integer.valueOf
		// throw.
		if (LinkageUtils.irActionBeans.containsKey(mElecId)) {
			irActionBean = LinkageUtils.irActionBeans.get(mElecId);
			Map<String, String> cmdMap = irActionBean.getCmdMap();
			currPower = cmdMap.get(POWER_KEY).toString();
			currModel = cmdMap.get(MODE_KEY).toString();
			currWind = cmdMap.get(FAN_KEY).toString();
			currTemp = Integer.valueOf(cmdMap.get(TEMP_KEY).toString());
			if (cmdMap.get(KEY_KEY).equals("TEMPUP"))
				isTempUp = true;
			else
				isTempUp = false;
		} else {
			// With no saved bean the screen starts off, in AUTO mode with AUTO fan, at 18 degrees.
			irActionBean = new IrActionBean();
			currPower = "OFF";
			currModel = "AUTO";
			currWind = "AUTO";
			currTemp = minTemp;
			isTempUp = false;
		}

	}

	/**
	 * Sets the title from the appliance name, with a fallback text when there is no record or its
	 * name is empty, and wires the title bar and every control to this activity. The title bar
	 * action only shows a toast.
	 */
	private void onClick() {
		if (mIrElectric != null
				&& !TextUtils.isEmpty(mIrElectric.getName()))
			titleBar.setTitleMessage(mIrElectric.getName() + "（状态模式）");
		else
			titleBar.setTitleMessage("空调遥控器（状态模式）");

		titleBar.setSelectMode();
		titleBar.setOnActionLinistener(new RightIconTitleBarActionListener() {

			@Override
			public void onAction() {
				toastShow("功能开发中");
			}
		});

		titleBar.setOnBackLinistener(new RightIconTitleBarBackListener() {

			@Override
			public void onBack() {
				finish();
			}
		});
		imgPower.setOnClickListener(this);
		imgWindNature.setOnClickListener(this);
		imgWindLow.setOnClickListener(this);
		imgWindMide.setOnClickListener(this);
		imgWindHigh.setOnClickListener(this);
		imgModeCool.setOnClickListener(this);
		imgModeHot.setOnClickListener(this);
		imgModeAir.setOnClickListener(this);
		imgModeDry.setOnClickListener(this);
		imgModeAuto.setOnClickListener(this);
		findViewById(R.id.btn_ac_temp_down).setOnClickListener(this);
		findViewById(R.id.btn_ac_temp_up).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int toDegree;
		switch (v.getId()) {

		case R.id.btn_ac_power:
			// Any power value other than "ON" is switched to "ON".
			if (currPower.equals("ON")) {
				currPower = "OFF";
			} else {
				currPower = "ON";
			}
			update();
			break;
		case R.id.mode_ac_hot:
			currModel = "HEAT";
			// Choosing heat or cool resets the temperature to a fixed preset, 28 or 24, and
			// redraws the digits; the other modes keep the current temperature.
			currTemp = 28;
			updateTempView();
			update();
			toDegree = 90;
			startRotateAnimation(toDegree);
			break;
		case R.id.mode_ac_humidify:
			currModel = "DEH";
			update();
			toDegree = 0;
			startRotateAnimation(toDegree);
			break;
		case R.id.mode_ac_auto:
			currModel = "AUTO";
			update();
			toDegree = -90;
			startRotateAnimation(toDegree);
			break;
		case R.id.mode_ac_cool:
			currModel = "COOL";
			currTemp = 24;
			updateTempView();
			update();
			toDegree = 45;
			startRotateAnimation(toDegree);
			break;
		case R.id.mode_ac_wind:
			currModel = "AIRNESS";
			update();
			toDegree = -45;
			startRotateAnimation(toDegree);
			break;
		case R.id.btn_ac_temp_down:

			// The temperature goes down only above 18 and only in COOL or HEAT; in other modes the
			// press changes no state, yet the button highlight below still switches to the down
			// key.
			if (currTemp > minTemp) {
				if (currModel.equals("COOL") || currModel.equals("HEAT")) {
					currTemp--;
					isTempUp = false;
					updateTempView();
					update();
				}
			}
			btn_ac_temp_up.setBackgroundResource(R.drawable.btn_ac_temp_up);
			btn_ac_temp_down
					.setBackgroundResource(R.drawable.btn_ac_temp_down_h);

			break;
		case R.id.btn_ac_temp_up:

			// The mirror of the down case: it stops at 30, and it changes the value and sets
			// isTempUp only in COOL or HEAT.
			if (currTemp < maxTemp) {
				if (currModel.equals("COOL") || currModel.equals("HEAT")) {
					currTemp++;
					isTempUp = true;
					updateTempView();
					update();
				}
			}
			btn_ac_temp_up.setBackgroundResource(R.drawable.btn_ac_temp_up_h);
			btn_ac_temp_down
					.setBackgroundResource(R.drawable.btn_ac_temp_down);
			break;
		case R.id.btn_wind_low:
			currWind = "LOW";
			update();
			break;
		case R.id.btn_wind_mid:
			currWind = "MEDIUM";
			update();
			break;
		case R.id.btn_wind_high:
			currWind = "HIGH";
			update();
			break;
		case R.id.btn_wind_silent:
			currWind = "AUTO";
			update();
			break;
		}
	}

	/**
	 * 开启动画
	 * 
	 * @param toDegree
	 *            旋转的角度
	 */
	private void startRotateAnimation(int toDegree) {

		// Pivots around the view's centre (0.5 of its width and height). Example: going from COOL
		// to AUTO turns from 45 to -90 degrees, a 135 degree sweep over 800 ms.
		RotateAnimation ra = new RotateAnimation(currentDegree, toDegree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// 设置动画结束后停留在最终位置
		ra.setFillAfter(true);
		// 设置动画时间
		ra.setDuration(800);
		// 插值器
		LinearInterpolator lir = new LinearInterpolator();
		ra.setInterpolator(lir);
		// 记录当前的角度
		currentDegree = toDegree;

		// 开启动画
		sliderView.startAnimation(ra);
	}

	/**
	 * 记录状态信息
	 */
	private void saveStates() {
		// A new map is built on each call, so the bean never shares a map with an earlier state.
		Map<String, String> cmdMap = new HashMap<String, String>();
		cmdMap.put(POWER_KEY, currPower);
		cmdMap.put(MODE_KEY, currModel);
		cmdMap.put(FAN_KEY, currWind);
		cmdMap.put(TEMP_KEY, Integer.toString(currTemp));
		if (isTempUp)
			cmdMap.put(KEY_KEY, "TEMPUP");
		else
			cmdMap.put(KEY_KEY, "TEMPDOWN");
		irActionBean.setCmdMap(cmdMap);
		// mIrElectric is null when the database accessor was null or the id was not found, and
		// these calls are then skipped; this runs on the first update() in onCreate.
		if (mIrElectric != null) {
			irActionBean.setBrand(mIrElectric.getBrand());
			irActionBean.setType(mIrElectric.getType());
			irActionBean.setProtocol(mIrElectric.getProtocol());
		}
		irActionBean.setElecid(mElecId);
		// Writing into the static map lets the state outlive this activity; a later entry for the
		// same id replaces this one.
		LinkageUtils.irActionBeans.put(mElecId, irActionBean);
	}

	/**
	 * Redraws power, mode and fan selection from the fields, then saves. Each button handler calls
	 * it, so every change is stored at once. A mode or fan value that matches no branch leaves the
	 * selection as it was.
	 */
	private void update() {
		// update Power
		if (currPower.equals("ON")) {
			imgPower.setBackgroundResource(R.drawable.btn_ac_power_h);
		} else {
			imgPower.setBackgroundResource(R.drawable.btn_ac_power);
		}

		// update Mode
		if (currModel.equals("AIRNESS")) {
			imgModeAir.setSelected(true);
			imgModeAuto.setSelected(false);
			imgModeCool.setSelected(false);
			imgModeDry.setSelected(false);
			imgModeHot.setSelected(false);
			// Each mode branch also swaps the dial image by calling updateModeViewState.
			updateModeViewState();
		} else if (currModel.equals("AUTO")) {
			imgModeAir.setSelected(false);
			imgModeAuto.setSelected(true);
			imgModeCool.setSelected(false);
			imgModeDry.setSelected(false);
			imgModeHot.setSelected(false);
			updateModeViewState();
		} else if (currModel.equals("COOL")) {
			imgModeAir.setSelected(false);
			imgModeAuto.setSelected(false);
			imgModeCool.setSelected(true);
			imgModeDry.setSelected(false);
			imgModeHot.setSelected(false);
			updateModeViewState();
		} else if (currModel.equals("DEH")) {
			imgModeAir.setSelected(false);
			imgModeAuto.setSelected(false);
			imgModeCool.setSelected(false);
			imgModeDry.setSelected(true);
			imgModeHot.setSelected(false);
			updateModeViewState();
		} else if (currModel.equals("HEAT")) {
			imgModeAir.setSelected(false);
			imgModeAuto.setSelected(false);
			imgModeCool.setSelected(false);
			imgModeDry.setSelected(false);
			imgModeHot.setSelected(true);
			updateModeViewState();
		}

		// update Wind Num
		if (currWind.equals("AUTO")) {
			imgWindNature.setSelected(true);
			imgWindHigh.setSelected(false);
			imgWindLow.setSelected(false);
			imgWindMide.setSelected(false);
		} else if (currWind.equals("HIGH")) {
			imgWindNature.setSelected(false);
			imgWindHigh.setSelected(true);
			imgWindLow.setSelected(false);
			imgWindMide.setSelected(false);
		} else if (currWind.equals("LOW")) {
			imgWindNature.setSelected(false);
			imgWindHigh.setSelected(false);
			imgWindLow.setSelected(true);
			imgWindMide.setSelected(false);
		} else if (currWind.equals("MEDIUM")) {
			imgWindNature.setSelected(false);
			imgWindHigh.setSelected(false);
			imgWindLow.setSelected(false);
			imgWindMide.setSelected(true);
		}
		saveStates();
	}

	private void updateModeViewState() {
		// The mode_state array is read by position: 0 heat, 1 cool, 2 dehumidify, 3 fan only, 4
		// auto.
		TypedArray modeArray = getResources().obtainTypedArray(
				R.array.mode_state);
		if (currModel.equals("HEAT")) {
			circleView.setImageDrawable(modeArray.getDrawable(0));
		} else if (currModel.equals("COOL")) {
			circleView.setImageDrawable(modeArray.getDrawable(1));
		} else if (currModel.equals("DEH")) {
			circleView.setImageDrawable(modeArray.getDrawable(2));
		} else if (currModel.equals("AIRNESS")) {
			circleView.setImageDrawable(modeArray.getDrawable(3));
		} else if (currModel.equals("AUTO")) {
			circleView.setImageDrawable(modeArray.getDrawable(4));
		}
		// recycle() hands the TypedArray back to the resources; it must not be read after this.
		modeArray.recycle();
	}

	private void updateTempView() {
		// The temp_number array is indexed by digit value. Example: 24 gives image 2 for the tens
		// digit and image 4 for the units digit.
		TypedArray tempArray = getResources().obtainTypedArray(
				R.array.temp_number);
		if ((currTemp / 10) >= 1) {
			decadeTempView.setImageDrawable(tempArray.getDrawable(currTemp / 10));
			decadeTempView.setVisibility(View.VISIBLE);
		} else {
			// Values below 10 hide the tens image and show only the units digit.
			decadeTempView.setVisibility(View.GONE);
		}

		// 个位数字
		unitTempView.setImageDrawable(tempArray.getDrawable(currTemp % 10));
		tempArray.recycle();
	}

}
