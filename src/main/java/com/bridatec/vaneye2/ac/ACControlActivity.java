/*
 * Shows an air-conditioner remote screen for one stored appliance and forwards each button press
 * to an ACControl. onCreate reads the dp and appliance ids from the intent and looks up the
 * appliance in the IR database to get its protocol and name. It then loads the last power, mode,
 * fan and temperature from DefaultSP and seeds ACControl with them. Each click changes the
 * activity's own copy of the state, tells ACControl, and calls update, which redraws the selected
 * buttons, mode image and temperature panel and writes the state back to DefaultSP under the
 * appliance id.
 */
package com.bridatec.vaneye2.ac;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.ir.BaseIrControlActivity;
import com.bridatec.vaneye2.ir.ELectricAccessor;
import com.bridatec.vaneye2.ir.IrElecDBAccessor;
import com.bridatec.vaneye2.ir.IrElecDBAccessorFactory;
import com.bridatec.vaneye2.ir.IrElectric;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.widget.RightIconTitleBar;

public class ACControlActivity extends BaseIrControlActivity implements View.OnClickListener
{
    /**
     * Passed to ACControl together with the inherited mAppId and mEpId.
     */
    private int mDpId;
    
    /**
     * Key for both the IR database lookup and the DefaultSP state.
     */
    private int mElecId;
    
    /**
     * Stays null when the database accessor or the lookup returns nothing; then no protocol is set
     * and the default title is used.
     */
    private IrElectric mIrElectric;

    /**
     * onClick(View) ignores every press while this is null.
     */
    private ACControl mAControl = null;
    
    /**
     * 空调开关状态,ON/OFF
     */
    private String currPower;
    
    /**
     * 空调风速,AUTO,HIGH,MEDIUM,LOW
     */
    private String currWind;
    
    /**
     * 空调模式,AUTO COOL DEH AIRNESS HEAT
     */
    private String currModel;
    
    /**
     * 当前温度
     */
    private int currTemp = 18;
    
    /**
     * 最低温度
     */
    private int minTemp = 18;
    
    /**
     * 最高温度
     */
    private int maxTemp = 30;
    
    /**
     * 标题栏UI
     */
    private RightIconTitleBar titleBar;
    
    /**
     * 显示模式的大圆
     */
    private ImageView circleView;
    
    /**
     * 指示模式的滑块
     */
    private ImageView sliderView;
    
    /**
     * 温度显示的十位数
     */
    private ImageView decadeTempView;
    
    /**
     * 温度显示的个位数
     */
    private ImageView unitTempView;
    
    /**
     * 开关按钮
     */
    private ImageButton imgPower;
    
    /**
     * 自然风强度
     */
    private ImageButton imgWindNature;
    
    /**
     * 低风强度
     */
    private ImageButton imgWindLow;
    
    /**
     * 中风强度
     */
    private ImageButton imgWindMide;
    
    /**
     * 大风强度
     */
    private ImageButton imgWindHigh;
    
    /**
     * 制冷模式
     */
    private ImageView imgModeCool;
    
    /**
     * 送风模式
     */
    private ImageView imgModeAir;
    
    /**
     * 除湿模式
     */
    private ImageView imgModeDry;
    
    /**
     * 制热模式
     */
    private ImageView imgModeHot;
    
    /**
     * 自动模式
     */
    private ImageView imgModeAuto;
    
    /**
     * 记录滑块的当前的角度
     */
    private int currentDegree = 0;
    
    /**
     * 控制温度显示UI的隐藏和显示
     */
    private RelativeLayout rlTempLayout;
    
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_ac);
        // getExtras is dereferenced directly, so the activity must be started with extras holding
        // dp_id and elec-id.
        Bundle b = getIntent().getExtras();
        mDpId = b.getInt("dp_id");
        mElecId = b.getInt("elec-id");
        // Created before setProtocol and getStates, both of which call into it.
        mAControl = new ACControl(this, mAppId, mEpId, mDpId);
        // The database is opened only for this lookup and closed right after, before any view
        // work.
        IrElecDBAccessorFactory.openIrElecDB(this);
        IrElecDBAccessor irEleDB = IrElecDBAccessorFactory.getBridaTecIrElecDBAccessor();

        if (irEleDB != null)
        {
            ELectricAccessor mElecAccessor = irEleDB.getELectricAccessor();
            mIrElectric = mElecAccessor.queryElectricById(mElecId);
        }
        if (mIrElectric != null)
            mAControl.setProtocol(mIrElectric.getProtocol());
        IrElecDBAccessorFactory.closeIrElecDB();
        // Order matters: views must exist before onClick and initViewState touch them, and
        // getStates must fill currPower, currModel and currWind before update calls equals on
        // them.
        initView();
        getStates();
        onClick();
        initViewState();
    }
    
    /**
     * Draws the restored state once at start; the update call inside it also writes that state
     * straight back to DefaultSP.
     */
    private void initViewState ()
    {
        updateTempView();
        update();
        // Slider angle per mode: AUTO -90, AIRNESS -45, DEH 0, COOL 45, HEAT 90, the same angles
        // the mode clicks use; an unknown mode leaves the slider unrotated.
        if (currModel.equals("COOL"))
        {
            startRotateAnimation(45);
        }
        else if (currModel.equals("HEAT"))
        {
            startRotateAnimation(90);
        }
        else if (currModel.equals("AIRNESS"))
        {
            startRotateAnimation(-45);
        }
        else if (currModel.equals("DEH"))
        {
            startRotateAnimation(0);
        }
        else if (currModel.equals("AUTO"))
        {
            startRotateAnimation(-90);
        }
    }
    
    /**
     * Reads the per-appliance values stored by saveStates and passes the same values to ACControl,
     * so its lastTemp starts at the restored temperature.
     */
    private void getStates() {
        DefaultSP sp = DefaultSP.getInstance(this);
    	currPower = sp.getAcPower(mElecId);
    	currModel = sp.getAcMode(mElecId);
    	currWind = sp.getAcWind(mElecId);
    	currTemp = sp.getAcTemp(mElecId);
    	mAControl.setStatus(currPower, currModel, currWind, currTemp);
    }
    
    /**
     * Only looks up views; listeners are attached later by onClick().
     */
    private void initView ()
    {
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
        rlTempLayout = (RelativeLayout) findViewById(R.id.cur_temp_layout);
    }
    
    /**
     * Sets the title and attaches listeners; the activity itself handles all twelve control
     * buttons through onClick(View).
     */
    private void onClick ()
    {
        // Falls back to a fixed title when no appliance was found or its name is empty.
        if(mIrElectric != null && !TextUtils.isEmpty(mIrElectric.getName()))
        {
            titleBar.setTitleMessage(mIrElectric.getName());
        }
        else
        {
            titleBar.setTitleMessage("空调遥控器");
        }
            
        titleBar.setOnActionLinistener(new RightIconTitleBar.RightIconTitleBarActionListener()
        {
            
            @Override
            public void onAction ()
            {
                toastShow("功能开发中");
            }
        });

        titleBar.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener()
        {
            @Override
            public void onBack ()
            {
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
        this.findViewById(R.id.btn_ac_temp_down).setOnClickListener(this);
        this.findViewById(R.id.btn_ac_temp_up).setOnClickListener(this);
    }
    
    @Override
    public void onClick (View v)
    {
        if (mAControl != null)
        {
            switch (v.getId())
            {
                case R.id.btn_ac_power:
                {
                    // 电源按钮
                    if (currPower.equals("ON"))
                    {
                        currPower = "OFF";
                    }
                    else
                    {
                        currPower = "ON";
                    }
                    // Both branches leave currPower as ON or OFF; any value other than ON becomes
                    // ON.
                    mAControl.power(currPower);
                    update();
                    break;
                }
                case R.id.mode_ac_cool:
                {
                    currModel = "COOL";
                    mAControl.setACModel(currModel);
                    // Choosing COOL also sets 24 degrees. setTempature comes within 300 ms of
                    // setACModel, so ACControl cancels the MODE send and sends once with the TEMP
                    // key, still carrying MODE COOL in the list; from 28, for example, the key is
                    // TEMPDOWN.
                    currTemp = 24;
                    mAControl.setTempature(currTemp);
                    updateTempView();
                    update();
                    startRotateAnimation(45);
                    break;
                }
                case R.id.mode_ac_wind:
                    // AIRNESS, AUTO and DEH keep currTemp unchanged, and update hides the
                    // temperature panel for them.
                    currModel = "AIRNESS";
                    mAControl.setACModel(currModel);
                    update();
                    startRotateAnimation(-45);
                    break;
                case R.id.mode_ac_hot:
                {
                    currModel = "HEAT";
                    mAControl.setACModel(currModel);
                    // Same as COOL but with 28 degrees; from 24 the merged send carries KEY
                    // TEMPUP.
                    currTemp = 28;
                    mAControl.setTempature(currTemp);
                    updateTempView();
                    update();
                    startRotateAnimation(90);
                    break;
                }
                case R.id.mode_ac_auto:
                {
                    currModel = "AUTO";
                    mAControl.setACModel(currModel); 
                    update();
                    startRotateAnimation(-90);
                    break;
                }
                case R.id.mode_ac_humidify:
                {
                    currModel = "DEH";
                    mAControl.setACModel(currModel);
                    update();
                    startRotateAnimation(0);
                    break;
                }
                case R.id.btn_ac_temp_down:
                {
                    // Temperature steps only in COOL or HEAT and stops at minTemp 18; at 18 the
                    // press changes nothing and nothing is sent.
                    if (currTemp > minTemp && (currModel.equals("COOL") || currModel.equals("HEAT")))
                    {
                        currTemp--;
                        mAControl.setTempature(currTemp);
                        updateTempView();
                        update();
                    }
                    break;
                }

                case R.id.btn_ac_temp_up:
                {
                    // Upper bound is maxTemp 30: at 30 the press is ignored.
                    if (currTemp < maxTemp && (currModel.equals("COOL") || currModel.equals("HEAT")))
                    {
                        currTemp++;
                        mAControl.setTempature(currTemp);
                        updateTempView();
                        update();
                    }
                    break;
                }
                case R.id.btn_wind_low:
                    // Fan buttons send LOW, MEDIUM, HIGH, or AUTO for the silent button; each
                    // press restarts the 300 ms wait in ACControl.
                    currWind = "LOW";
                    mAControl.setACFan(currWind);
                    update();
                    break;
                case R.id.btn_wind_mid:
                    currWind = "MEDIUM";
                    mAControl.setACFan(currWind);
                    update();
                    break;
                case R.id.btn_wind_high:
                    currWind = "HIGH";
                    mAControl.setACFan(currWind);
                    update();
                    break;
                case R.id.btn_wind_silent:
                    currWind = "AUTO";
                    mAControl.setACFan(currWind);
                    update();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 选择旋转滑块的角度
     * 
     * @param toDegree
     */
    private void startRotateAnimation (int toDegree)
    {
        // Rotates from the last angle to the new one around the slider's centre; from COOL 45 to
        // AUTO -90, for example, it turns back 135 degrees over 800 ms.
        RotateAnimation ra = new RotateAnimation(currentDegree,
                                                 toDegree,
                                                 RotateAnimation.RELATIVE_TO_SELF,
                                                 0.5f,
                                                 RotateAnimation.RELATIVE_TO_SELF,
                                                 0.5f);
        // RotateAnimation does not change the view's own rotation, so fillAfter keeps the slider
        // at the end angle once the animation stops.
        ra.setFillAfter(true);
        // 设置动画时间
        ra.setDuration(800);
        // 设置动画效果，匀速变化角度
        LinearInterpolator lir = new LinearInterpolator();
        ra.setInterpolator(lir);
        // Recorded before starting so the next call animates from where this one ends rather than
        // from 0.
        currentDegree = toDegree;
        sliderView.startAnimation(ra);
    }
    
    /**
     * Writes all four values under mElecId; it is called only at the end of update, so every
     * redraw persists the state.
     */
    private void saveStates() {
    	DefaultSP sp = DefaultSP.getInstance(this);
    	sp.putAcPower(mElecId, currPower);
    	sp.putAcMode(mElecId, currModel);
    	sp.putAcWind(mElecId, currWind);
    	sp.putAcTemp(mElecId, currTemp);
    }
    
    /**
     * Calls equals on currPower, currModel and currWind, so none of them may be null. Only the
     * first matching mode or fan branch runs; an unrecognised value leaves those buttons as they
     * were.
     */
    private void update ()
    {
        if (currPower.equals("ON"))
        {
            this.imgPower.setSelected(true);
        }
        else
        {
            this.imgPower.setSelected(false);
        }
        if (currModel.equals("AIRNESS"))
        {
            this.imgModeAir.setSelected(true);
            this.imgModeAuto.setSelected(false);
            this.imgModeCool.setSelected(false);
            this.imgModeDry.setSelected(false);
            this.imgModeHot.setSelected(false);
            updateModeViewState();
            // The temperature panel is shown only for COOL and HEAT, the same modes in which the
            // temperature buttons act.
            rlTempLayout.setVisibility(View.GONE);
        }
        else if (currModel.equals("AUTO"))
        {
            this.imgModeAir.setSelected(false);
            this.imgModeAuto.setSelected(true);
            this.imgModeCool.setSelected(false);
            this.imgModeDry.setSelected(false);
            this.imgModeHot.setSelected(false);
            updateModeViewState();
            rlTempLayout.setVisibility(View.GONE);
        }
        else if (currModel.equals("COOL"))
        {
            this.imgModeAir.setSelected(false);
            this.imgModeAuto.setSelected(false);
            this.imgModeCool.setSelected(true);
            this.imgModeDry.setSelected(false);
            this.imgModeHot.setSelected(false);
            updateModeViewState();
            rlTempLayout.setVisibility(View.VISIBLE);
        }
        else if (currModel.equals("DEH"))
        {
            this.imgModeAir.setSelected(false);
            this.imgModeAuto.setSelected(false);
            this.imgModeCool.setSelected(false);
            this.imgModeDry.setSelected(true);
            this.imgModeHot.setSelected(false);
            updateModeViewState();
            rlTempLayout.setVisibility(View.GONE);
        }
        else if (currModel.equals("HEAT"))
        {
            this.imgModeAir.setSelected(false);
            this.imgModeAuto.setSelected(false);
            this.imgModeCool.setSelected(false);
            this.imgModeDry.setSelected(false);
            this.imgModeHot.setSelected(true);
            updateModeViewState();
            rlTempLayout.setVisibility(View.VISIBLE);
        }
        if (currWind.equals("AUTO"))
        {
            imgWindNature.setSelected(true);
            imgWindHigh.setSelected(false);
            imgWindLow.setSelected(false);
            imgWindMide.setSelected(false);
        }
        else if (currWind.equals("HIGH"))
        {
            imgWindNature.setSelected(false);
            imgWindHigh.setSelected(true);
            imgWindLow.setSelected(false);
            imgWindMide.setSelected(false);
        }
        else if (currWind.equals("LOW"))
        {
            imgWindNature.setSelected(false);
            imgWindHigh.setSelected(false);
            imgWindLow.setSelected(true);
            imgWindMide.setSelected(false);
        }
        else if (currWind.equals("MEDIUM"))
        {
            imgWindNature.setSelected(false);
            imgWindHigh.setSelected(false);
            imgWindLow.setSelected(false);
            imgWindMide.setSelected(true);
        }
        saveStates();
    }
    
    /**
     * 更改模式图片
     */
    private void updateModeViewState ()
    {
        // Image index per mode in R.array.mode_state: HEAT 0, COOL 1, DEH 2, AIRNESS 3, AUTO 4.
        TypedArray modeArray = getResources().obtainTypedArray(R.array.mode_state);
        if (currModel.equals("HEAT"))
        {
            circleView.setImageDrawable(modeArray.getDrawable(0));
        }
        else if (currModel.equals("COOL"))
        {
            circleView.setImageDrawable(modeArray.getDrawable(1));
        }
        else if (currModel.equals("DEH"))
        {
            circleView.setImageDrawable(modeArray.getDrawable(2));
        }
        else if (currModel.equals("AIRNESS"))
        {
            circleView.setImageDrawable(modeArray.getDrawable(3));
        }
        else if (currModel.equals("AUTO"))
        {
            circleView.setImageDrawable(modeArray.getDrawable(4));
        }
        // The TypedArray is recycled after use and must not be read afterwards.
        modeArray.recycle();
    }
    
    /**
     * 更新温度显示的UI
     */
    private void updateTempView ()
    {
        // Each digit is used directly as an index into R.array.temp_number; 24, for example, shows
        // entry 2 and then entry 4.
        TypedArray tempArray = getResources().obtainTypedArray(R.array.temp_number);
        // The tens image is hidden for values below 10, so a single digit shows alone.
        if ((currTemp / 10) >= 1)
        {
            decadeTempView.setImageDrawable(tempArray.getDrawable((currTemp / 10)));
            decadeTempView.setVisibility(View.VISIBLE);
        }
        else
        {
            decadeTempView.setVisibility(View.GONE);
        }
        // The units digit is always drawn, so a value ending in 0 shows entry 0.
        unitTempView.setImageDrawable(tempArray.getDrawable((currTemp % 10)));
        tempArray.recycle();
    }
}
