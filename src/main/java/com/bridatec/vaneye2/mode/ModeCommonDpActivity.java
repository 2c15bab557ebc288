package com.bridatec.vaneye2.mode;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDPInfoListRequestListener;
import com.bridatec.datasdk.api.response.DPInfoListResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.datasdk.bean.datapoint.field.BooleanField;
import com.bridatec.datasdk.bean.datapoint.field.FactorField;
import com.bridatec.datasdk.bean.datapoint.field.StringField;
import com.bridatec.datasdk.bean.datapoint.field.TriggerField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.aircleaner.domain.AirCleanerEp;
import com.bridatec.vaneye2.camera.wsdk.WSDKCameraEp;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.EpControlFactory;
import com.bridatec.vaneye2.curtain.CurtainEp;
import com.bridatec.vaneye2.curtain.ZhengshangCurtainEp;
import com.bridatec.vaneye2.curtain.jialimei.JialimeiCurtainEp;
import com.bridatec.vaneye2.device.mfresh.MFreshEp;
import com.bridatec.vaneye2.device.steve.SteveWifiSocketEp;
import com.bridatec.vaneye2.funheaterpt.domain.FunHeaterPTChaZuoEp;
import com.bridatec.vaneye2.gas.GasSensorEp;
import com.bridatec.vaneye2.kaipule.KaiPuleSocketEp;
import com.bridatec.vaneye2.kaipule.wifisocket.KaiPuleWifiSocketEp;
import com.bridatec.vaneye2.light.LightEp;
import com.bridatec.vaneye2.light.colouredlamp.LampionControlEp;
import com.bridatec.vaneye2.mode.ModeCommonValuePopWindow.onCommonValuePopWindowListener;
import com.bridatec.vaneye2.music.MusicEp;
import com.bridatec.vaneye2.socket.zhengshang.ZhengShangSocketEp;
import com.bridatec.vaneye2.switcher.zhengshang.ZhengShangSwitcherEp;
import com.bridatec.vaneye2.widget.BackActionTitleBar;
import com.bridatec.vaneye2.widget.BackActionTitleBar.TitleBarActionListener;
import com.bridatec.vaneye2.widget.BackActionTitleBar.TitleBarBackListener;
import com.bridatec.vaneye2.widget.DpBooleanButton;
import com.bridatec.vaneye2.widget.DpFactorButton;
import com.bridatec.vaneye2.widget.DpTriggerButton;
import com.bridatec.vaneye2.widget.DpValueButton;
import com.bridatec.vaneye2.widget.MyStrategyAlert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Inherits mEpId, mAppId, client and the toast and loading-dialog helpers from
 * BaseControlActivity. Every handler here reads mEpId and mAppId when it creates a command, so all
 * new commands belong to this one endpoint.
 */
public class ModeCommonDpActivity extends BaseControlActivity {
	
	/**
	 * Points at the description label of whichever row was built last. Each builder reassigns it
	 * just before setting that row's text, so it is only a scratch reference and is never read
	 * later for an earlier row.
	 */
	private TextView mDpDesc;
	private LinearLayout dpLayout;
	private BackActionTitleBar titleBar;
	
	/**
	 * Working command list, returned when the user taps the action button. Entries are found by
	 * their "dpid" String, for example "3". When a handler finds an entry it updates it rather
	 * than adding a second one, so the handlers themselves add at most one entry per data point.
	 */
	private List<Map<String, Object>> mapCmd = new ArrayList<Map<String, Object>>();
	/**
	 * Snapshot of the commands the caller passed in, returned when the user backs out. Its maps
	 * are separate HashMap copies, so value edits made on mapCmd entries do not reach it. Only
	 * getView writes to it, adding the field names.
	 */
	private List<Map<String, Object>> mapBackCmd = new ArrayList<Map<String, Object>>();
	
	/**
	 * Type-specific controller chosen from the endpoint's type. Its runtime class, tested with
	 * instanceof, selects nearly every special case in this class, so it must be set before any
	 * row is built or filtered.
	 */
	private CommEpCtrl mEpCtrl;
	/**
	 * Value widget of each row. The key is the endpoint id, then the data point id, then a
	 * value-key suffix: for example "E1" + 3 + "dpVal" gives "E13dpVal". updateView rebuilds the
	 * same key, so the suffix chosen in initView must match the value key updateView is called
	 * with.
	 */
	private Map<String, View> dpViewMap = new HashMap<String, View>();
	/**
	 * Enable checkbox of each row, keyed by endpoint id plus data point id, for example "E13".
	 * updateView ticks it when it restores a command and clears it when a reset finds no command.
	 */
	private Map<String, CheckBox> dpCheckBoxViewMap = new HashMap<String, CheckBox>();
	/**
	 * Chinese numerals for data point ids 1 to 4. They are used as a channel prefix in the
	 * ZhengShang switch and curtain labels; any other id gets null from the map.
	 */
	private static Map<Integer, String> dpIdDescMap = new HashMap<Integer, String>();
	
	static {
		dpIdDescMap.put(1, "一");
		dpIdDescMap.put(2, "二");
		dpIdDescMap.put(3, "三");
		dpIdDescMap.put(4, "四");
	};

	/**
	 * Builds the screen and wires its two exits. The listeners only set the result and finish, so
	 * the caller receives whatever mapCmd or mapBackCmd hold at the moment of the tap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mode_common_dp);
		dpLayout = (LinearLayout) this.findViewById(R.id.dp_layout);
		titleBar = (BackActionTitleBar) findViewById(R.id.common_title);
		// The endpoint summary is dereferenced without a null check, so mEpId must name an
		// endpoint that EPointFunction can find.
		titleBar.setTitleMessage(EPointFunction.getInstance(ModeCommonDpActivity.this).getEPointByEpId(mEpId).mSummary.getEpStatus().getAlias());
		titleBar.setActionMessage("完成");
		// 添加关闭按钮监听器
		titleBar.setOnBackLinistener(new TitleBarBackListener() {
			
			@Override
			public void  onBack() {
				
				// Cancel path. It sends the snapshot taken before any edit under the "cmd" key,
				// together with the endpoint id. Both are added to the launching intent, which is
				// then returned as the result.
				Bundle bundle = new Bundle();
				bundle.putSerializable("cmd", (Serializable) mapBackCmd);
				bundle.putString("epid", mEpId);
				setResult(Activity.RESULT_CANCELED, getIntent().putExtras(bundle));
				finish();
			}
		});
		// 添加修改按钮监听器
		titleBar.setOnActionLinistener(new TitleBarActionListener() {
			
			@Override
			public void onAction() {
				
				Bundle bundle = new Bundle();
				// Confirm path. It returns the edited list under the same "cmd" key, so the caller
				// reads both outcomes the same way and tells them apart only by the result code.
				bundle.putSerializable("cmd", (Serializable) mapCmd);
				bundle.putString("epid", mEpId);
				setResult(Activity.RESULT_OK, getIntent().putExtras(bundle));
				finish();
			}
		});
		
		EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction.getInstance(ModeCommonDpActivity.this).getEPointByEpId(mEpId);
		// mEpCtrl has to be resolved before getDpList runs, because the row builders, the filters
		// and updateView all branch on its class.
		mEpCtrl = EpControlFactory.getInstance(this).getEpBean(EPSummary.mSummary.getEpType());
		getDpList();
	}
	
	@Override
	public void onBackPressed() {
		
		// Hardware back mirrors the title-bar back. setResult has to come before
		// super.onBackPressed, which finishes the activity.
		Bundle bundle = new Bundle();
		bundle.putSerializable("cmd", (Serializable) mapBackCmd);
		bundle.putString("epid", mEpId);
		setResult(Activity.RESULT_CANCELED, getIntent().putExtras(bundle));
		super.onBackPressed();
	}
	
	/**
	 * 初始化数据点视图
	 */
	@SuppressWarnings("unchecked")
	private void initView(DPInfo dp) {
		
		if(TextUtils.isEmpty(dp.getSchemaStr()) || dp.getSchema() == null) {
			toastShow("设备数据点格式错误");
			return;
		}
		
		Map<String, BaseField> fieldmMap = dp.getSchema().getDPFieldMap();
		if(fieldmMap == null) {
			toastShow("设备数据点格式错误");
			return;
		}
		
		View view = null;
		BaseField baseField = null;
		// All rows share one parameter object: full width, height wrapping the content, and no
		// margins.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, 0);
		for (Entry<String, BaseField> entry : fieldmMap.entrySet()) {
			
			String fieldKey = entry.getKey();
			baseField = entry.getValue();
			// Camera endpoints show only their photo and video trigger fields; every other field
			// is skipped.
			if(mEpCtrl instanceof WSDKCameraEp && (!fieldKey.equals("picture_control") && !fieldKey.equals("video_control"))) {
				continue;
			}
			// MFresh endpoints show only their power and mode fields.
			if(mEpCtrl instanceof MFreshEp && (!fieldKey.equals("power") && !fieldKey.equals("mode"))) {
				continue;
			}
			// The index key is per data point, not per field. When one data point shows several
			// fields, the later field's widgets replace the earlier ones in both maps.
			String viewMapKey = new StringBuilder().append(dp.getEpId()).append(dp.getId()).toString();
			view =  getView(dp, fieldKey , baseField);
			if(view != null) {
		        
		        dpCheckBoxViewMap.put(viewMapKey, (CheckBox) view.findViewById(R.id.dp_enable));
		        
		        // These branches mirror getView. The listed device cases are the curtain types,
		        // LampionControlEp, JialimeiCurtainEp data points 1 and 7, FunHeaterPTChaZuoEp
		        // data point 11 and MFreshEp data point 4, and they render even value fields as
		        // factor rows. So only ordinary value fields are indexed under "dpVal"; a
		        // LampionControlEp value field, for example, skips this branch and ends up in the
		        // final else under "dpFac".
		        if(!((mEpCtrl instanceof CurtainEp) || (mEpCtrl instanceof ZhengshangCurtainEp)
		        		|| (mEpCtrl instanceof LampionControlEp) || ((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 1))
		        		|| ((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 7)) || ((mEpCtrl instanceof FunHeaterPTChaZuoEp) && (dp.getId() == 11))
		        		|| ((mEpCtrl instanceof MFreshEp) && dp.getId() == 4))
		        		&& (baseField instanceof ValueField)) {
		        	
		        	// For JialimeiCurtainEp only data point 3 has a value row. getView builds none
		        	// for its other value fields, so nothing is indexed for them.
		        	if((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 3)) {
		        		dpViewMap.put(new StringBuilder().append(viewMapKey).append("dpVal").toString(), view.findViewById(R.id.value_btn));
		        	}
		        	else if(!(mEpCtrl instanceof JialimeiCurtainEp)) {
		        		dpViewMap.put(new StringBuilder().append(viewMapKey).append("dpVal").toString(), view.findViewById(R.id.value_btn));
		        	}
		        }
		        else if(baseField instanceof BooleanField) {
		        	// Boolean fields are indexed under "dpBool" for every device, and this test
		        	// runs before the special-case test, matching getView's order.
		        	dpViewMap.put(new StringBuilder().append(viewMapKey).append("dpBool").toString(), view.findViewById(R.id.boolValue));
		        }
		        else if(!((mEpCtrl instanceof CurtainEp) || (mEpCtrl instanceof ZhengshangCurtainEp)
		        		|| (mEpCtrl instanceof LampionControlEp) || ((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 1))
		        		|| ((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 7)) || ((mEpCtrl instanceof FunHeaterPTChaZuoEp) && (dp.getId() == 11))
		        		|| ((mEpCtrl instanceof MFreshEp) && dp.getId() == 4))
		        		&& !(baseField instanceof FactorField)) {
		        	
		        	if(baseField instanceof StringField) {
		        		dpViewMap.put(new StringBuilder().append(viewMapKey).append("dpStr").toString(), view.findViewById(R.id.type_string));
		        	}
		        	else if(baseField instanceof TriggerField) {
		        		dpViewMap.put(new StringBuilder().append(viewMapKey).append("dpTri").toString(), view.findViewById(R.id.trigger_btn));
		        	}
		        }
		        else {
		        	// Everything else, which means factor fields and the special device cases, is
		        	// indexed under "dpFac". This is the suffix updateView forces for those cases.
		        	dpViewMap.put(new StringBuilder().append(viewMapKey).append("dpFac").toString(), view.findViewById(R.id.factorValue));
		        }
		        
		        view.setLayoutParams(lp);
		        // Rows are appended in the order fillDpDataView iterates, which is ascending data
		        // point id.
		        dpLayout.addView(view);
		    }
		}
	}
	
	/**
     * 获取不同类型的数据点布局视图
     * 
     * @param fieldKey    字段名
     * @param baseField   字段值的对象，根据它的类型，返回不同的View
     * @return            数据点对应的布局视图
     */
    private View getView(DPInfo dp, final String fieldKey, final BaseField baseField) {
    	
    	// Chooses the row type. Ordinary value fields get a value row, boolean and trigger fields
    	// get their own rows on any device, and factor fields plus the listed special device cases
    	// get a factor row. It returns null when the activity is finishing or no branch applies,
    	// for example a JialimeiCurtainEp value field other than data point 3; initView then adds
    	// nothing.
    	View view = null;
		if(this == null || isFinishing()) {
			return view;
		}
		
		//所有的情况下，都把字段名，字段描述，绑定上
		for(Map<String, Object> dpcmd : mapCmd) {
			if(dpcmd.get("epid").toString().equalsIgnoreCase(String.valueOf(dp.getEpId())) && dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
				dpcmd.put("filedkey", fieldKey);
				dpcmd.put("fileddesc", dp.getDescription());
			}
		}
		for(Map<String, Object> dpcmd : mapBackCmd) {
			if(dpcmd.get("epid").toString().equalsIgnoreCase(String.valueOf(dp.getEpId())) && dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
				dpcmd.put("filedkey", fieldKey);
				dpcmd.put("fileddesc", dp.getDescription());
			}
		}
		
        // The boolean and trigger checks come after this one but before the special-case test, so
        // a boolean field on a curtain endpoint still gets a boolean row.
        if(!((mEpCtrl instanceof CurtainEp) || (mEpCtrl instanceof ZhengshangCurtainEp) 
        		|| (mEpCtrl instanceof LampionControlEp) || ((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 1))
        		|| ((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 7)) || ((mEpCtrl instanceof FunHeaterPTChaZuoEp) && (dp.getId() == 11))
        		|| ((mEpCtrl instanceof MFreshEp) && (dp.getId() == 4)))
        		&& (baseField instanceof ValueField)) {
            
        	// For JialimeiCurtainEp only data point 3 becomes a value row; for other devices every
        	// value field that reaches this point does.
        	if (mEpCtrl instanceof JialimeiCurtainEp && dp.getId() == 3 || !(mEpCtrl instanceof JialimeiCurtainEp)) {
        		view = getValueView(dp, fieldKey, baseField);
        	}
        }
        else if(baseField instanceof BooleanField) {
            view = getBooleanView(dp, fieldKey);
        }
        else if(baseField instanceof TriggerField) {
            view = getTriggerView(dp, fieldKey);
        }
        else if(((mEpCtrl instanceof CurtainEp) || (mEpCtrl instanceof ZhengshangCurtainEp) 
        		|| (mEpCtrl instanceof LampionControlEp) || ((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 1))
        		|| ((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 7)) || ((mEpCtrl instanceof FunHeaterPTChaZuoEp) && (dp.getId() == 11))
        		|| (baseField instanceof FactorField)) || ((mEpCtrl instanceof MFreshEp) && (dp.getId() == 4))
        		) {
            view = getFactorView(dp, fieldKey , baseField);
        }
        return view;
    }
    
    /**
     * 枚举类型(设备开关)
     */
    private View getFactorView(DPInfo dp, final String fieldKey, final BaseField baseField) {
    	
    	// Builds a factor row in one of two forms. Ordinary factor fields offer the field's own
    	// command strings and store the choice as a String under "dpFac". The special device cases
    	// offer fixed numbered choices and store an Integer under "dpVal". In both forms the
    	// checkbox and the row call a click helper, and tapping the value button opens a
    	// MyStrategyAlert option list.
    	View v = null;
    	if(!(mEpCtrl instanceof CurtainEp) && !(mEpCtrl instanceof ZhengshangCurtainEp)
    			&& !(mEpCtrl instanceof LampionControlEp) && !((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 1))
        		&& !((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 7)) && !((mEpCtrl instanceof FunHeaterPTChaZuoEp) && (dp.getId() == 11))
        		&& !((mEpCtrl instanceof MFreshEp) && (dp.getId() == 4))) {
    		// The cast holds because getView sends a non-special field here only when it is a
    		// FactorField.
    		final FactorField factorField = (FactorField) baseField;
            
            v = LayoutInflater.from(this).inflate(R.layout.mode_dp_type_factor, null);

            final DpFactorButton dpFactorButton = (DpFactorButton)v.findViewById(R.id.factorValue);
            final CheckBox dpCheckBox = (CheckBox) v.findViewById(R.id.dp_enable);
            // Air cleaner and MFresh rows use the linkage-style checkbox background.
            if(mEpCtrl instanceof AirCleanerEp || mEpCtrl instanceof MFreshEp) {
            	dpCheckBox.setBackgroundResource(R.drawable.selector_linkage_checkbox);
            }
            
            dpFactorButton.setFiledKey(fieldKey);
            dpFactorButton.setFiledDesc(dp.getDescription());
            // The button starts blank. Its text and content are filled later, either by a choice
            // in the list or by updateView restoring a command.
            dpFactorButton.setText("");
            dpFactorButton.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View view) {
    				
    				// Tapping the value button enables the row at once. The command itself is
    				// written only after a choice is made in the list.
    				dpCheckBox.setChecked(true);
    				// For the air cleaner, mode and power exclude each other. All commands are
    				// dropped, then updateView finds no power command and clears the power row's
    				// checkbox and style.
    				if(mEpCtrl instanceof AirCleanerEp) {
    					mapCmd.clear();
    					updateView(mEpId, 1, "dpBool", null);
    				}
    				
    				// Each option map holds "name", the label shown, "cmd", the value stored, and
    				// "selected". "selected" is true for the option whose label equals the
    				// button's current text, so the current choice comes pre-marked.
    				List<Map<String, Object>> factorListViewData = new ArrayList<Map<String, Object>>();
    				List<String> factorCmdList = factorField.getCmdList();
    				
    				//处理音乐的播放操作
    				for(String factorCmd : factorCmdList) {   
    					
    					// Music endpoints show only pause, prev, next and start, each with a
    					// Chinese label; any other command is dropped by the continue.
    					if(mEpCtrl instanceof MusicEp) {
    						Map<String, Object> map = new HashMap<String, Object>();
    						if(factorCmd.equals("pause")) {
    							for (Map<String, Object> unSelectMap : factorListViewData) {
        							if(unSelectMap.get("cmd").equals("pause")) {
        								map = unSelectMap;
        								break;
        							}
        						}
    							map.put("name", "暂停");
    						}
    						else if(factorCmd.equals("prev")) {
    							map.put("name", "前一首");
    						}
    						else if(factorCmd.equals("next")) {
    							map.put("name", "后一首");
    						}
    						else if(factorCmd.equals("start")) {
    							for (Map<String, Object> unSelectMap : factorListViewData) {
        							if(unSelectMap.get("cmd").equals("start")) {
        								map = unSelectMap;
        								break;
        							}
        						}
    							map.put("name", "播放");
    						}
    						else {
    							continue;
    						}
    						if(dpFactorButton.getText().toString().equals(map.get("name").toString())) {
        						map.put("selected", true);
        					}
        					else {
        						map.put("selected", false);
        					}
    						map.put("cmd", factorCmd);
    						factorListViewData.add(map);
    					}
    					else if(mEpCtrl instanceof AirCleanerEp) {
    						
    						// Air cleaners offer only "auto" and "sleep", each with a Chinese
    						// label.
    						Map<String, Object> map = new HashMap<String, Object>();
    						if(factorCmd.equals("auto")) {
    							map.put("name", "自动");
    						}
    						else if(factorCmd.equals("sleep")) {
    							map.put("name", "睡眠");
    						}
    						else {
    							continue;
    						}
    						if(dpFactorButton.getText().toString().equals(map.get("name").toString())) {
        						map.put("selected", true);
        					}
        					else {
        						map.put("selected", false);
        					}
    						map.put("cmd", factorCmd);
    						factorListViewData.add(map);
    					}
    					else {
    						// Other devices list each command string unchanged as its own label.
    						Map<String, Object> map = new HashMap<String, Object>();
    						map.put("name", factorCmd);
    						if(dpFactorButton.getText().toString().equals(map.get("name").toString())) {
        						map.put("selected", true);
        					}
        					else {
        						map.put("selected", false);
        					}
    						map.put("cmd", factorCmd);
    						factorListViewData.add(map);
    					}
    				}
    				
    				MyStrategyAlert alert = new MyStrategyAlert(ModeCommonDpActivity.this, factorListViewData, dpLayout,
    						new MyStrategyAlert.onPopChangedListener() {
    					
    					@Override
    					public void onDataChanged(List<Map<String, Object>> listViewData) {
    						
    						// Only the first selected option is used. Once it is found, the button
    						// takes its label and command. If the row is enabled, the command for
    						// this data point is updated or added with a String "dpFac" value and
    						// the loop returns; if the row is disabled, the loop breaks and only
    						// the button changes.
    						for(Map<String, Object> map : listViewData) {
    							if(!Boolean.parseBoolean(map.get("selected").toString())) {
    								continue;
    							}
    							dpFactorButton.setText(map.get("name").toString());
    							dpFactorButton.setContent(map.get("cmd").toString());
    							if(dpCheckBox.isChecked()) {
    								boolean has = false;	
    								for(Map<String, Object> dpcmd : mapCmd) {
    									// Matching here uses "dpid" alone, whereas getView also
    									// compares the endpoint id.
    									if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
    										has = true;
    										dpcmd.put("dpFac", map.get("cmd").toString());
    										dpcmd.put("filedkey", dpFactorButton.getFiledKey());
    										dpcmd.put("fileddesc", dpFactorButton.getFiledDesc());
    										break;
    									}
    								}
    								// A new command carries the inherited app and endpoint ids and
    								// the data point id as a String, which is the form every
    								// lookup compares against.
    								if(!has) {
    									Map<String, Object> newDpCmd = new HashMap<String, Object>();
    									newDpCmd.put("appid", mAppId);
    									newDpCmd.put("epid", mEpId);
    									newDpCmd.put("dpid", String.valueOf(dp.getId()));
    									newDpCmd.put("filedkey", dpFactorButton.getFiledKey());
    									newDpCmd.put("fileddesc", dpFactorButton.getFiledDesc());
    									newDpCmd.put("dpFac", map.get("cmd").toString());
    									mapCmd.add(newDpCmd);
    								}
    								return;
    							}
    							else {
    								break;
    							}
    						}
    					}

						@Override
						public void onDismiss() {
						}
    				});
    			}
    		});
            
            // The checkbox passes false because its own state has already flipped. The row passes
            // true so the helper flips the checkbox first.
            dpCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                	
                	getFactorView_ItemClick_Others(dp, dpFactorButton, dpCheckBox, false);
                }
            });
            
            RelativeLayout itemLayout = (RelativeLayout)v.findViewById(R.id.itemLayout);
            itemLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        
                    	getFactorView_ItemClick_Others(dp, dpFactorButton, dpCheckBox, true);
                    }
                });

            // Fixed labels replace the data point description for music endpoints and for the
            // listed air cleaner and LampionControlEp data points.
            mDpDesc = (TextView)v.findViewById(R.id.dp_desc);
            if(mEpCtrl instanceof MusicEp) {
            	mDpDesc.setText("播放状态");
            }
            else if((mEpCtrl instanceof AirCleanerEp) && (dp.getId() == 2)) {
            	mDpDesc.setText("模式");
            }
            else if((mEpCtrl instanceof LampionControlEp) && (dp.getId() == 3)) {
            	mDpDesc.setText("模式");
            }
            else {
            	mDpDesc.setText(dp.getDescription());
            }
    	}
    	else {
    		// Special-case form. It uses the same layout, but with fixed numbered choices and an
    		// Integer "dpVal" value.
    		v = LayoutInflater.from(this).inflate(R.layout.mode_dp_type_factor, null);

            final DpFactorButton dpFactorButton = (DpFactorButton)v.findViewById(R.id.factorValue);
            final CheckBox dpCheckBox = (CheckBox) v.findViewById(R.id.dp_enable);
            // Jialimei data point 1, air cleaner and MFresh rows get the linkage-style checkbox
            // background.
            if(((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 1))) {
            	dpCheckBox.setBackgroundResource(R.drawable.selector_linkage_checkbox);
            }
            else if(mEpCtrl instanceof AirCleanerEp || mEpCtrl instanceof MFreshEp) {
            	dpCheckBox.setBackgroundResource(R.drawable.selector_linkage_checkbox);
            }
            
            dpFactorButton.setFiledKey(fieldKey);
            dpFactorButton.setFiledDesc(dp.getDescription());
            dpFactorButton.setText("");
            dpFactorButton.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View view) {
    				
    				dpCheckBox.setChecked(true);
    				if(mEpCtrl instanceof AirCleanerEp) {
    					mapCmd.clear();
    					updateView(mEpId, 1, "dpBool", null);
    				}
    				
    				// MFresh mode excludes MFresh power in the same way the air cleaner's mode
    				// excludes its power: all commands are dropped and updateView clears the data
    				// point 1 row.
    				if(mEpCtrl instanceof MFreshEp) {
    					mapCmd.clear();
    					updateView(mEpId, 1, "dpBool", null);
    				}
    				
    				// Each option's "cmd" is the Integer that is later sent as "dpVal". "selected"
    				// again marks the option whose label equals the button text.
    				List<Map<String, Object>> factorListViewData = new ArrayList<Map<String, Object>>();
    				// JialimeiCurtainEp data point 7 offers levels 1 to 4, with the level number
    				// as its value.
    				if((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 7)) {
    					for(int i = 1; i <= 4; i++) {
    						Map<String, Object> map = new HashMap<String, Object>();
    						if(1 == i) {
        						map.put("name", "1级");
        					}
        					else if(2 == i) {
        						map.put("name", "2级");
        					}
        					else if(3 == i) {
    							map.put("name", "3级");
        					}
    						else if(4 == i) {
    							map.put("name", "4级");
    						}
        					if(dpFactorButton.getText().toString().equals(map.get("name").toString())) {
        						map.put("selected", true);
        					}
        					else {
        						map.put("selected", false);
        					}
        					map.put("cmd", i);
        					factorListViewData.add(map);
    					}
    				}
    				if((mEpCtrl instanceof MFreshEp) && dp.getId() == 4) {
    					// MFresh data point 4 walks 0 to 5 but keeps only 0, labelled night mode,
    					// and 5, labelled auto mode. updateView maps any stored value other than
    					// "5" back to night mode.
    					for(int i = 0; i <=5; i++) {
    						Map<String, Object> map = new HashMap<String, Object>();
    						if(i == 0) {
    							map.put("name", "夜间模式");
    						}
    						else if(5 == i) {
    							map.put("name", "自动模式");
    						}else {
    							continue;
    						}
    						
    						// The label comparison is wrapped so that any exception during it
    						// leaves the option unselected instead of aborting the list.
    						try{
        						if(dpFactorButton.getText().toString().equals(map.get("name").toString())) {
        							map.put("selected", true);
        						}
        						else {
        							map.put("selected", false);
        						}
        					}
        					catch(Exception e) {
        						map.put("selected", false);
        					}
        					map.put("cmd", i);
        					factorListViewData.add(map);
    					}
    				}
    				else if((mEpCtrl instanceof LampionControlEp) && dp.getId() == 3) {
    					// LampionControlEp data point 3 offers six choices, numbered 1 to 6: two
    					// modes followed by four colours.
    					for(int i = 1; i <= 6; i++) {
    						Map<String, Object> map = new HashMap<String, Object>();
    						if(1 == i) {
        						map.put("name", "模式1");
        					}
        					else if(2 == i) {
        						map.put("name", "模式2");
        					}
        					else if(3 == i) {
    							map.put("name", "白色");
        					}
    						else if(4 == i) {
    							map.put("name", "蓝色");
    						}
    						else if(5 == i) {
    							map.put("name", "红色");
    						}
    						else if(6 == i) {
    							map.put("name", "橙色");
    						}
        					if(dpFactorButton.getText().toString().equals(map.get("name").toString())) {
        						map.put("selected", true);
        					}
        					else {
        						map.put("selected", false);
        					}
        					map.put("cmd", i);
        					factorListViewData.add(map);
    					}
					}
    				else if((mEpCtrl instanceof FunHeaterPTChaZuoEp) && dp.getId() == 11) {
    					// FunHeaterPTChaZuoEp data point 11 offers 1 for open and 2 for close.
    					for(int i = 1; i <= 2; i++) {
    						Map<String, Object> map = new HashMap<String, Object>();
    						if(1 == i) {
        						map.put("name", "打开");
        					}
        					else if(2 == i) {
        						map.put("name", "关闭");
        					}
        					if(dpFactorButton.getText().toString().equals(map.get("name").toString())) {
        						map.put("selected", true);
        					}
        					else {
        						map.put("selected", false);
        					}
        					map.put("cmd", i);
        					factorListViewData.add(map);
    					}
					}
    				else {
    					// The final else offers 0 for pause, 1 for fully open and 2 for fully
    					// closed, the same numbering updateView decodes for curtains.
    					for(int i = 0; i <= 2; i++) {
        					Map<String, Object> map = new HashMap<String, Object>();
        					if(1 == i) {
        						map.put("name", "全开");
        					}
        					else if(2 == i) {
        						map.put("name", "全关");
        					}
        					else if(i == 0) {
            					map.put("name", "暂停");
            				}
        					if(dpFactorButton.getText().toString().equals(map.get("name").toString())) {
        						map.put("selected", true);
        					}
        					else {
        						map.put("selected", false);
        					}
        					map.put("cmd", i);
        					factorListViewData.add(map);
        				}
					}
    				
    				MyStrategyAlert alert = new MyStrategyAlert(ModeCommonDpActivity.this, factorListViewData, dpLayout,
    						new MyStrategyAlert.onPopChangedListener() {
    					
    					@Override
    					public void onDataChanged(List<Map<String, Object>> listViewData) {
    						
    						// As in the first form, the first selected option wins. Its "cmd" is
    						// parsed back to an Integer, so choosing the fully open option stores
    						// dpVal 1.
    						for(Map<String, Object> map : listViewData) {
    							
    							if(!Boolean.parseBoolean(map.get("selected").toString())) {
    								continue;
    							}
    							
    							dpFactorButton.setText(map.get("name").toString());
    							dpFactorButton.setContent(map.get("cmd").toString());
    							if(dpCheckBox.isChecked()) {
    								boolean has = false;	
    								for(Map<String, Object> dpcmd : mapCmd) {
    									if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
    										has = true;
    										dpcmd.put("dpVal", Integer.parseInt(map.get("cmd").toString()));
    										dpcmd.put("filedkey", dpFactorButton.getFiledKey());
    										dpcmd.put("fileddesc", dpFactorButton.getFiledDesc());
    										break;
    									}
    								}
    								if(!has) {
    									Map<String, Object> newDpCmd = new HashMap<String, Object>();
    									newDpCmd.put("appid", mAppId);
    									newDpCmd.put("epid", mEpId);
    									newDpCmd.put("dpid", String.valueOf(dp.getId()));
    									newDpCmd.put("filedkey", dpFactorButton.getFiledKey());
    									newDpCmd.put("fileddesc", dpFactorButton.getFiledDesc());
    									newDpCmd.put("dpVal", Integer.parseInt(map.get("cmd").toString()));
    									mapCmd.add(newDpCmd);
    								}
    								
    								// Jialimei data points 1 and 3 exclude each other. Choosing
    								// one looks up the other's command for this endpoint, "3" when
    								// this is data point 1 and "1" otherwise, and passes it to a
    								// helper that removes it and resets that row. A null match
    								// does nothing.
    								if(((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 1))
    										|| ((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 3))) {
    									
    									String moveDp = "";
    									if(dp.getId() == 1) {
    										moveDp = "3";
    									}
    									else {
    										moveDp = "1";
    									}
    									Map<String, Object> curtainControlCmd = null;
    									for(Map<String, Object> dpcmd : mapCmd) {
    										if(dpcmd.get("epid").toString().equalsIgnoreCase(mEpId) && dpcmd.get("dpid").equals(moveDp)) {
    											curtainControlCmd = dpcmd;
    											break;
    										}
    									}
    									if(dp.getId() == 1) {
    										updateCurtainView(curtainControlCmd);
    									}
    									else {
    										updateCurtainViewWidthDp1(curtainControlCmd);
    									}
    								}
    								
    								// An MFresh mode choice drops the power command, data point 1,
    								// and resets the power row through updateMFreshView.
    								if((mEpCtrl instanceof MFreshEp) && dp.getId() == 4) {
    									String moveDp = "1";
    									Map<String, Object> curtainControlCmd = null;
    									for(Map<String, Object> dpcmd : mapCmd) {
    										if(dpcmd.get("epid").toString().equalsIgnoreCase(mEpId) && dpcmd.get("dpid").equals(moveDp)) {
    											curtainControlCmd = dpcmd;
    											break;
    										}
    									}
    									updateMFreshView(curtainControlCmd);
    								}
    								return;
    							}
    							else {
    								break;
    							}
    						}
    						
    					}

						@Override
						public void onDismiss() {
							// On dismiss, Jialimei data points 1 and 3 are synced once more. If
							// the button holds a value and the row is enabled, the command is
							// written again with the button content stored as it is, and the other
							// data point's command is cleared. If there is no value, the row is
							// greyed, unticked and its command removed, so closing the list
							// without a choice leaves the row off.
							if(((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 1))
									|| ((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 3))) {
								if(dpFactorButton.getContent() != null && !TextUtils.isEmpty(dpFactorButton.getContent().toString())) {
									if(dpCheckBox.isChecked()) {
										
										boolean has = false;	
										for(Map<String, Object> dpcmd : mapCmd) {
											if(dpcmd.get("epid").toString().equalsIgnoreCase(String.valueOf(mEpId)) && dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
												has = true;
												dpcmd.put("dpVal", dpFactorButton.getContent());
												dpcmd.put("filedkey", dpFactorButton.getFiledKey());
												dpcmd.put("fileddesc", dpFactorButton.getFiledDesc());
												break;
											}
										}
										if(!has) {
											Map<String, Object> newDpCmd = new HashMap<String, Object>();
											newDpCmd.put("appid", mAppId);
											newDpCmd.put("epid", mEpId);
											newDpCmd.put("dpid", String.valueOf(dp.getId()));
											newDpCmd.put("filedkey", dpFactorButton.getFiledKey());
											newDpCmd.put("fileddesc", dpFactorButton.getFiledDesc());
											newDpCmd.put("dpVal", dpFactorButton.getContent());
											mapCmd.add(newDpCmd);
											
										}
										if((mEpCtrl instanceof JialimeiCurtainEp) && ((dp.getId() == 1) || (dp.getId() == 3))) {
											
											String moveDp = "";
											if(dp.getId() == 1) {
												moveDp = "3";
											}
											else {
												moveDp = "1";
											}
											Map<String, Object> curtainControlCmd = null;
											for(Map<String, Object> dpcmd : mapCmd) {
												if(dpcmd.get("epid").toString().equalsIgnoreCase(mEpId) && dpcmd.get("dpid").equals(moveDp)) {
													curtainControlCmd = dpcmd;
													break;
												}
											}
											if(dp.getId() == 1) {
												updateCurtainView(curtainControlCmd);
											}
											else {
												updateCurtainViewWidthDp1(curtainControlCmd);
											}
										}
									}
								}
								else {
									if((mEpCtrl instanceof JialimeiCurtainEp) && ((dp.getId() == 1) || (dp.getId() == 3))) {
										dpFactorButton.setBackgroundResource(R.drawable.strategy_common_disable);
										dpCheckBox.setChecked(false);
										Map<String, Object> removeDpcmd = null;
										for(Map<String, Object> dpcmd : mapCmd) {
											 if(dpcmd.get("epid").toString().equalsIgnoreCase(String.valueOf(mEpId)) && dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
												 removeDpcmd = dpcmd;
												 break;
											 }
										 }
										 if(removeDpcmd != null) {
											mapCmd.remove(removeDpcmd);
										}
									}
								}
							}
						}
    				});
    			}
    		});
            
            // Special rows use getFactorView_ItemClick, which stores "dpVal" and keeps the
            // Jialimei 1 and 3 exclusion.
            dpCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    
                	getFactorView_ItemClick(dp, dpFactorButton, dpCheckBox, false);
                }
            });
            
            RelativeLayout itemLayout = (RelativeLayout)v.findViewById(R.id.itemLayout);
            itemLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        
                    	getFactorView_ItemClick(dp, dpFactorButton, dpCheckBox, true);
                    }
                });

            // CurtainEp and FunHeaterPTChaZuoEp get fixed names, ZhengshangCurtainEp prefixes the
            // channel numeral, and the listed Jialimei and LampionControlEp data points get fixed
            // names.
            mDpDesc = (TextView)v.findViewById(R.id.dp_desc);
            if(mEpCtrl instanceof CurtainEp) {
            	mDpDesc.setText("开窗器");
    		}
            else if(mEpCtrl instanceof FunHeaterPTChaZuoEp) {
            	mDpDesc.setText("窗帘");
    		}
            else if(mEpCtrl instanceof ZhengshangCurtainEp) {
                // For example, data point 2 gives "二路窗帘".
                mDpDesc.setText(new StringBuilder().append(dpIdDescMap.get(dp.getId())).append("路窗帘").toString());
            }
            else if((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 1)) {
            	mDpDesc.setText("窗帘开关");
            }
            else if((mEpCtrl instanceof LampionControlEp) && (dp.getId() == 3)) {
            	mDpDesc.setText("模式");
            }
            else {
            	mDpDesc.setText(dp.getDescription());
            }
    	}
    	
        return v;
    }
    
    
    /**
     * 清除MFresh 电源开关的命令并刷新其视图
     * @param curtainControlCmd
     */
    private void updateMFreshView(Map<String, Object> curtainControlCmd) {
    	
    	// Removes the given power command and redraws data point 1. With the command gone,
    	// updateView takes its no-command path and unticks the MFresh power row. A null argument
    	// means there was no power command, and nothing changes.
    	if(curtainControlCmd != null) {
    		mapCmd.remove(curtainControlCmd);
        	updateView(mEpId, 1, "dpBool", null);
    	}
	}
    
    /**
     * 恢复开窗器 开合度为 “停” 的状态
     * @param curtainControlCmd
     */
    private void updateCurtainView(Map<String, Object> curtainControlCmd) {
    	
    	// Removes the Jialimei opening-degree command and redraws data point 3 under "dpVal".
    	// Because no command remains, updateView greys and unticks that value row.
    	if(curtainControlCmd != null) {
    		mapCmd.remove(curtainControlCmd);
        	updateView(mEpId, 3, "dpVal", null);
    	}
	}
    
    /**
     * 
     * 恢复开窗器 控制为 “停” 的状态
     * @param curtainControlCmd
     */
    private void updateCurtainViewWidthDp1(Map<String, Object> curtainControlCmd) {
    	
    	// Removes the Jialimei control command and redraws data point 1. updateView forces the
    	// "dpFac" key for it and, finding no command, greys the button, clears its text and
    	// unticks it.
    	if(curtainControlCmd != null) {
    		mapCmd.remove(curtainControlCmd);
        	updateView(mEpId, 1, "dpFac", null);
    	}
	}
    
    /**
     *  FactorView 的条目点击事件
     * @param dp
     * @param dpFactorButton
     * @param dpCheckBox
     */
    private void getFactorView_ItemClick(DPInfo dp, DpFactorButton dpFactorButton, CheckBox dpCheckBox, boolean isFromItem) {
    	
    	// The command is enabled only when the row is checked and the button already holds a
    	// value; otherwise the else path drops any command for this data point. An existing
    	// command keeps its value and only has its names refreshed. A new command parses the
    	// button content, so "2" becomes dpVal 2.
    	if(dpCheckBox.isChecked() && dpFactorButton.getContent() != null && !TextUtils.isEmpty(dpFactorButton.getContent().toString())) {
            dpFactorButton.setBackgroundResource(R.drawable.strategy_common_enable);
            
            boolean has = false;	
            for(Map<String, Object> dpcmd : mapCmd) {
                if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
                    has = true;
                    dpcmd.put("filedkey", dpFactorButton.getFiledKey());
                    dpcmd.put("fileddesc", dpFactorButton.getFiledDesc());
                    break;
                }
            }
            if(!has && !TextUtils.isEmpty(dpFactorButton.getContent())) {
                Map<String, Object> newDpCmd = new HashMap<String, Object>();
                newDpCmd.put("appid", mAppId);
                newDpCmd.put("epid", mEpId);
                newDpCmd.put("dpid", String.valueOf(dp.getId()));
                newDpCmd.put("filedkey", dpFactorButton.getFiledKey());
                newDpCmd.put("fileddesc", dpFactorButton.getFiledDesc());
                newDpCmd.put("dpVal", Integer.valueOf(dpFactorButton.getContent()));
                mapCmd.add(newDpCmd);
            }
            // Applies the same Jialimei 1 and 3 exclusion as the choice handler.
            if(((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 1))
            		|| ((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 3))) {
            	
            	String moveDp = "";
            	if(dp.getId() == 1) {
            		moveDp = "3";
            	}
            	else {
            		moveDp = "1";
            	}
            	Map<String, Object> curtainControlCmd = null;
            	for(Map<String, Object> dpcmd : mapCmd) {
            		 if(dpcmd.get("epid").toString().equalsIgnoreCase(mEpId) && dpcmd.get("dpid").equals(moveDp)) {
            			 curtainControlCmd = dpcmd;
            			 break;
            		 }
            	}
            	if(dp.getId() == 1) {
            		updateCurtainView(curtainControlCmd);
        		}
            	else {
            		updateCurtainViewWidthDp1(curtainControlCmd);
        		}
            }
        }
        else {
            // This path also runs when a checked row has no value yet. The checkbox is cleared
            // only if a command was actually removed.
            dpFactorButton.setBackgroundResource(R.drawable.strategy_common_disable);
            Map<String, Object> removeDpcmd = null;
            for(Map<String, Object> dpcmd : mapCmd) {
                 if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
                	 removeDpcmd = dpcmd;
                	 break;
                 }
             }
             if(removeDpcmd != null) {
            	dpCheckBox.setChecked(false);
            	mapCmd.remove(removeDpcmd);
            }
        }
    	// The row toggle comes after the update, so the branch above used the checkbox state from
    	// before the row tap.
    	if(isFromItem) {
            dpCheckBox.setChecked(dpCheckBox.isChecked() ? false : true);
    	}
    	
    	
    	if((mEpCtrl instanceof MFreshEp)) {
    		mapCmd.clear();
    		updateView(mEpId, 1, "dpBool", null);
    	}
    }
    
    /**
     * FactorView 的Item点击事件
     * @param dp
     * @param dpFactorButton
     * @param v
     */
    private void getFactorView_ItemClick_Others(DPInfo dp, DpFactorButton dpFactorButton, View v, boolean isFromItem) {
    	
    	// Here the row toggle comes first, so the branch below sees the new state.
    	if(isFromItem) {
    		((CheckBox) v).setChecked(!((CheckBox) v).isChecked());
    	}
    	if(((CheckBox) v).isChecked()) {
            dpFactorButton.setBackgroundResource(R.drawable.strategy_common_enable);
            boolean has = false;
            for(Map<String, Object> map : mapCmd) {
                if (map.get("dpid").equals(String.valueOf(dp.getId()))) {
                    has = true;
                    break;
                }
            }
            // A new command is added only when the button has content, except for the air cleaner,
            // whose command is added even when the content is empty. An existing command is left
            // as it is.
            if(!has && (!TextUtils.isEmpty(dpFactorButton.getContent()) || mEpCtrl instanceof AirCleanerEp)) {
                Map<String, Object> newDpCmd = new HashMap<String, Object>();
                newDpCmd.put("appid", mAppId);
                newDpCmd.put("epid", mEpId);
                newDpCmd.put("dpid", String.valueOf(dp.getId()));
                newDpCmd.put("filedkey", dpFactorButton.getFiledKey());
                newDpCmd.put("fileddesc", dpFactorButton.getFiledDesc());
                newDpCmd.put("dpFac", dpFactorButton.getContent());
                // For the air cleaner this becomes the only command, and the power row is cleared
                // through updateView, matching the mode button's exclusion.
                if(mEpCtrl instanceof AirCleanerEp) {
                	mapCmd.clear();
                	mapCmd.add(newDpCmd);
                	updateView(mEpId, 1, "dpBool", null);
                }
                else {
                	mapCmd.add(newDpCmd);
                }
            }
        }
        else {
            // Unchecking greys the button and drops this data point's command, if it has one.
            dpFactorButton.setBackgroundResource(R.drawable.strategy_common_disable);
            Map<String, Object> removeDpcmd = null;
            for(Map<String, Object> dpcmd : mapCmd) {
                 if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
                	 removeDpcmd = dpcmd;
                	 break;
                 }
             }
             if(removeDpcmd != null) {
            	 mapCmd.remove(removeDpcmd);
            }
        }
    }
    
    
    /**
     * 触发类型(自检动作)
     */
    private View getTriggerView(DPInfo dp, final String fieldKey) {
    	
    	// Builds a trigger row: a checkbox and a button with no value to pick, so enabling the row
    	// is the whole command.
    	View v = LayoutInflater.from(this).inflate(R.layout.mode_dp_type_trigger, null);
        
        final DpTriggerButton dpTriggerButton = (DpTriggerButton)v.findViewById(R.id.trigger_btn);
        
        dpTriggerButton.setFiledKey(fieldKey);
        dpTriggerButton.setFiledDesc(dp.getDescription());
        
        final CheckBox dpCheckBox = (CheckBox) v.findViewById(R.id.dp_enable);
        // The checkbox handler passes the checkbox itself with false. The row handler passes the
        // checkbox with true, so the helper flips it first.
        dpCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	getTriggerView_ItemClick(dp, dpTriggerButton, v, false);
            }
        });
        
        RelativeLayout itemLayout = (RelativeLayout)v.findViewById(R.id.itemLayout);
        itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                	getTriggerView_ItemClick(dp, dpTriggerButton, dpCheckBox, true);
                }
            });

        mDpDesc = (TextView)v.findViewById(R.id.dp_desc);
        // Camera and gas sensor triggers get fixed labels chosen by field key. A gas sensor field
        // with any other key keeps the layout's own label text.
        if(mEpCtrl instanceof WSDKCameraEp) {
        	if(fieldKey.equals("picture_control")) {
        		mDpDesc.setText("拍照");
        	}
        	else if(fieldKey.equals("video_control")) {
        		mDpDesc.setText("摄像");
        	}
        	else {
        		mDpDesc.setText(dp.getDescription());
        	}
        }
        else if(mEpCtrl instanceof GasSensorEp) {
        	if(fieldKey.equals("selfdetect")) {
        		mDpDesc.setText("自检");
        	}
        	else if(fieldKey.equals("status_detect")) {
        		mDpDesc.setText("状态检查");
        	}
        }
        else {
        	mDpDesc.setText(dp.getDescription());
        }
        
        return v;
    }
    
    /**
     * TriggerView 的条目点击事件
     * @param dp
     * @param dpTriggerButton
     * @param v
     */
    private void getTriggerView_ItemClick(DPInfo dp, DpTriggerButton dpTriggerButton, View v, boolean isFromItem) {
    	
    	// Flips the checkbox first when called from the row. When checked, it adds a command with
    	// an empty "dpTri" value if this data point has none; an existing command only has its
    	// names refreshed. When unchecked, it removes the command.
    	if(isFromItem) {
    		((CheckBox) v).setChecked(!((CheckBox) v).isChecked());
    	}
    	if(((CheckBox) v).isChecked()) {
            
            boolean has = false;
            for(Map<String, Object> dpcmd : mapCmd) {
                if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
                    has = true;
                    dpcmd.put("filedkey", dpTriggerButton.getFiledKey());
                    dpcmd.put("fileddesc", dpTriggerButton.getFiledDesc());
                    break;
                }
            }
            if(!has) {
                Map<String, Object> newDpCmd = new HashMap<String, Object>();
                newDpCmd.put("appid", mAppId);
                newDpCmd.put("epid", mEpId);
                newDpCmd.put("dpid", String.valueOf(dp.getId()));
                newDpCmd.put("filedkey", dpTriggerButton.getFiledKey());
                newDpCmd.put("fileddesc", dpTriggerButton.getFiledDesc());
                newDpCmd.put("dpTri", "");
                mapCmd.add(newDpCmd);
            }
        }
        else {
            Map<String, Object> removeDpcmd = null;
            for(Map<String, Object> dpcmd : mapCmd) {
                 if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
                	 removeDpcmd = dpcmd;
                	 break;
                 }
             }
             if(removeDpcmd != null) {
            	mapCmd.remove(removeDpcmd);
            }
        }
    }
    /**
     * Boolean类型(设备开关的Item)
     */
    private View getBooleanView(DPInfo dp, final String fieldKey) {

    	// Builds an on/off row. The stored value is the Boolean "dpBool", which is true when the
    	// button shows "打开".
    	View v = LayoutInflater.from(this).inflate(R.layout.mode_dp_type_boolean, null);

        mDpDesc = (TextView)v.findViewById(R.id.dp_desc);
        // ZhengShang switches prefix the channel numeral, so data point 1 gives "一路开关". Sockets,
        // lights, gas sensors, air cleaners and the listed MFresh and FunHeaterPTChaZuoEp data
        // points get fixed names.
        if((mEpCtrl instanceof ZhengShangSwitcherEp)) {
            mDpDesc.setText(new StringBuilder().append(dpIdDescMap.get(dp.getId())).append("路开关").toString());
        }
        else if((mEpCtrl instanceof ZhengShangSocketEp) || (mEpCtrl instanceof KaiPuleSocketEp) || (mEpCtrl instanceof KaiPuleWifiSocketEp) || (mEpCtrl instanceof SteveWifiSocketEp)) {
        	mDpDesc.setText("开关");
        }
        else if(mEpCtrl instanceof LightEp) {
        	mDpDesc.setText("电源");
        }else if (mEpCtrl instanceof GasSensorEp) {
        	mDpDesc.setText("燃气阀门");
		} else if ((mEpCtrl instanceof AirCleanerEp)) {
			mDpDesc.setText("电源");
		} else if((mEpCtrl instanceof MFreshEp) && (dp.getId() == 1)) {
			mDpDesc.setText("电源开关");
		} else if((mEpCtrl instanceof FunHeaterPTChaZuoEp) && (dp.getId() == 7)) {
			mDpDesc.setText("开关");
		} 
        else {
        	mDpDesc.setText(dp.getDescription());
        }
        
        final CheckBox dpCheckBox = (CheckBox) v.findViewById(R.id.dp_enable);
        final DpBooleanButton dpBooleanButton = (DpBooleanButton)v.findViewById(R.id.boolValue);
        // Air cleaner and MFresh rows use the linkage-style checkbox background.
        if(mEpCtrl instanceof AirCleanerEp || mEpCtrl instanceof MFreshEp) {
            dpCheckBox.setBackgroundResource(R.drawable.selector_linkage_checkbox);
        }

        dpBooleanButton.setFiledKey(fieldKey);
        dpBooleanButton.setFiledDesc(dp.getDescription());
        
        dpCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            	getBooleanView_ItemClick(dp, dpBooleanButton, v, false);
            }
        });
        
        RelativeLayout itemLayout = (RelativeLayout)v.findViewById(R.id.itemLayout);
        itemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            	getBooleanView_ItemClick(dp, dpBooleanButton, dpCheckBox, true);
            }
        });
        
        dpBooleanButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tapping enables the row. For the air cleaner and MFresh, power excludes mode, so
				// all commands are dropped and updateView clears data point 2 or data point 4
				// respectively.
				dpCheckBox.setChecked(true);
				if(mEpCtrl instanceof AirCleanerEp) {
					mapCmd.clear();
					updateView(mEpId, 2, "dpFac", null);
				}
				if(mEpCtrl instanceof MFreshEp) {
					mapCmd.clear();
					updateView(mEpId, 4, "dpFac", null);
				}
				List<Map<String, Object>> listViewData = new ArrayList<Map<String, Object>>();
				
				// Two options: index 0 is "打开" and index 1 is "关闭". The one matching the button
				// text is pre-selected. No "cmd" is stored, since the value comes from the chosen
				// label.
				for(int i = 0; i < 2; i++) {
					
					Map<String, Object> map = new HashMap<String, Object>();
					if(i == 0) {
						map.put("name", "打开");
					}
					else {
						map.put("name", "关闭");
					}
					if(dpBooleanButton.getText().toString().equals(map.get("name").toString())) {
						map.put("selected", true);
					}
					else {
						map.put("selected", false);
					}
					listViewData.add(map);
				}
				
				MyStrategyAlert alert = new MyStrategyAlert(ModeCommonDpActivity.this, listViewData, dpLayout,
						new MyStrategyAlert.onPopChangedListener() {
					
					@Override
					public void onDataChanged(List<Map<String, Object>> listViewData) {
						
						// The first selected option wins. If the row is enabled, dpBool is written
						// as true exactly when the chosen label is "打开".
						for(Map<String, Object> map : listViewData) {
							if(!Boolean.parseBoolean(map.get("selected").toString())) {
								continue;
							}
							dpBooleanButton.setText(map.get("name").toString());
							if(dpCheckBox.isChecked()) {
								boolean has = false;
								for(Map<String, Object> dpcmd : mapCmd) {
									if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
										has = true;
										dpcmd.put("filedkey", dpBooleanButton.getFiledKey());
		                                dpcmd.put("fileddesc", dpBooleanButton.getFiledDesc());
										dpcmd.put("dpBool", dpBooleanButton.getText().toString().equals("打开") ? true : false);
										break;
									}
								}
								if(!has) {
									Map<String, Object> newDpCmd = new HashMap<String, Object>();
									newDpCmd.put("appid", mAppId);
									newDpCmd.put("epid", mEpId);
									newDpCmd.put("dpid", String.valueOf(dp.getId()));
									newDpCmd.put("filedkey", dpBooleanButton.getFiledKey());
	                                newDpCmd.put("fileddesc", dpBooleanButton.getFiledDesc());
									newDpCmd.put("dpBool", dpBooleanButton.getText().toString().equals("打开") ? true : false);
									mapCmd.add(newDpCmd);
								}
								return;
							}
							else {
								break;
							}
						}
					}

					@Override
					public void onDismiss() {
					}
				});
			}
		});
        return v;
    }
    
    /**
     * BooleanView 的条目点击事件
     * @param dp
     * @param dpBooleanButton
     * @param v
     */
    private void getBooleanView_ItemClick(DPInfo dp, DpBooleanButton dpBooleanButton, View v, boolean isFromItem) {
    	
    	// Row taps flip the checkbox first. When checked, an existing command only has its names
    	// refreshed, and a new one takes dpBool from the button text, so a row that was never
    	// chosen, with empty text, is stored as false.
    	if(isFromItem) {
    		((CheckBox) v).setChecked(!((CheckBox) v).isChecked());
    	}
    	if(((CheckBox) v).isChecked()) {
            dpBooleanButton.setBackgroundResource(R.drawable.strategy_common_enable);
            
            boolean has = false;
            for(Map<String, Object> dpcmd : mapCmd) {
                if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
                    has = true;
                    dpcmd.put("filedkey", dpBooleanButton.getFiledKey());
                    dpcmd.put("fileddesc", dpBooleanButton.getFiledDesc());
                    break;
                }
            }
            if(!has) {
                Map<String, Object> newDpCmd = new HashMap<String, Object>();
                newDpCmd.put("appid", mAppId);
                newDpCmd.put("epid", mEpId);
                newDpCmd.put("dpid", String.valueOf(dp.getId()));
                newDpCmd.put("filedkey", dpBooleanButton.getFiledKey());
                newDpCmd.put("fileddesc", dpBooleanButton.getFiledDesc());
                newDpCmd.put("dpBool", dpBooleanButton.getText().toString().equals("打开") ? true : false);
                // For the air cleaner and MFresh, power becomes the only command, and their mode
                // row, data point 2 or 4, is cleared through updateView.
                if(mEpCtrl instanceof AirCleanerEp) {
                	mapCmd.clear();
                	mapCmd.add(newDpCmd);
                	updateView(mEpId, 2, "dpFac", null);
                }
                else if(mEpCtrl instanceof MFreshEp) {
                	mapCmd.clear();
                	mapCmd.add(newDpCmd);
                	updateView(mEpId, 4, "dpFac", null);
                }
                else {
                	mapCmd.add(newDpCmd);
                }
            }
        }
        else {
            // Unchecking greys the button and removes this data point's command if it has one.
            dpBooleanButton.setBackgroundResource(R.drawable.strategy_common_disable);
            Map<String, Object> removeDpcmd = null;
            for(Map<String, Object> dpcmd : mapCmd) {
                 if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
                	 removeDpcmd = dpcmd;
                	 break;
                 }
             }
             if(removeDpcmd != null) {
            	mapCmd.remove(removeDpcmd);
             }
        }
    }
    
    /**
     * 能量值类型(设备状态为亮灯，亮度为vale)
     */
    private View getValueView(DPInfo dp, final String fieldKey, final BaseField baseField) {
    	
    	// Builds a numeric row backed by the field's minimum, maximum and unit. The pop-up window
    	// edits the Integer that is stored as "dpVal".
    	final ValueField valueField = (ValueField) baseField;
        
        View v = LayoutInflater.from(this).inflate(R.layout.mode_dp_type_value, null);
        
        final DpValueButton dpValueBtn = (DpValueButton)v.findViewById(R.id.value_btn);
        final CheckBox dpCheckBox = (CheckBox) v.findViewById(R.id.dp_enable);
        dpValueBtn.setFiledKey(fieldKey);
        if((mEpCtrl instanceof JialimeiCurtainEp) && (dp.getId() == 3)) {
        	valueField.setMax(valueField.getMax());
        	// The Jialimei opening degree falls back to a percent unit when the schema gives none.
        	// The ValueField itself is changed, so later getUnit calls return "%".
        	if(TextUtils.isEmpty(valueField.getUnit())) {
        		valueField.setUnit("%");
        	}
        	dpCheckBox.setBackgroundResource(R.drawable.selector_linkage_checkbox);
        	
        }
        else if(mEpCtrl instanceof AirCleanerEp || mEpCtrl instanceof MFreshEp) {
        	dpCheckBox.setBackgroundResource(R.drawable.selector_linkage_checkbox);
        }
        else {
        	// The button carries the data point description, which commands built from this row
        	// store as "fileddesc", only for rows outside the Jialimei data point 3, air cleaner
        	// and MFresh cases.
        	dpValueBtn.setFiledDesc(dp.getDescription());
        }
        
        // Music volume starts at the maximum and everything else at the minimum, until updateView
        // restores a stored value.
        if(mEpCtrl instanceof MusicEp) {
        	dpValueBtn.setVaule(valueField.getMax());
        }
        else {
        	dpValueBtn.setVaule(valueField.getMin());
        }
        
        dpValueBtn.setUnit(valueField.getUnit());
        // The initial text is value, space, unit: a minimum of 0 with unit "%" shows "0 %".
        dpValueBtn.setText(new StringBuilder().append(dpValueBtn.getVaule()).append(" ").append(valueField.getUnit()).toString());
        int dpvalue = dpValueBtn.getVaule();
        // FunHeaterPTChaZuoEp shows labels instead of numbers: 0 for pause, 1 for open and 2 for
        // close.
        if(mEpCtrl instanceof FunHeaterPTChaZuoEp) {
        	if(dpvalue == 0) {
        		dpValueBtn.setText("暂停");
        	}
        	else if(dpvalue == 1) {
        		dpValueBtn.setText("打开");
        	}
        	else if(dpvalue == 2) {
        		dpValueBtn.setText("关闭");
        	}
        }
        dpValueBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	
            	dpCheckBox.setChecked(true);
            	// The window receives the maximum, minimum, current value and unit, in that order,
            	// and is shown centred over the row list.
            	new ModeCommonValuePopWindow(ModeCommonDpActivity.this, valueField.getMax(), valueField.getMin(), dpValueBtn.getVaule(), valueField.getUnit(), 
            			new onCommonValuePopWindowListener() {

							@Override
							public void onProgressChanged(int value) {
								
								dpValueBtn.setVaule(value);
								String mCurrentUnit = valueField.getUnit();
			                    // A unit containing "0.1" means the value is in tenths, so 235
			                    // with "0.1℃" shows "23.5 ℃" while 235 is stored.
			                    if(mCurrentUnit.contains("0.1")) {
			                    	mCurrentUnit = mCurrentUnit.replace("0.1", "");
			                    	dpValueBtn.setText(new StringBuilder().append(value/10f).append(" ").append(mCurrentUnit).toString());
			                    }
			                    else {
			                    	dpValueBtn.setText(new StringBuilder().append(value).append(" ").append(mCurrentUnit).toString());
			                    }
			                    if(mEpCtrl instanceof FunHeaterPTChaZuoEp) {
						        	// This matches only when the text is the bare number, that is
						        	// when the unit is empty and the trim removes the trailing
						        	// space.
						        	String xx = dpValueBtn.getText().toString().trim();
						        	if("0".equals(xx)) {
						        		dpValueBtn.setText("暂停");
						        	}
						        	else if("1".equals(xx)) {
						        		dpValueBtn.setText("打开");
						        	}
						        	else if("2".equals(xx)) {
						        		dpValueBtn.setText("关闭");
						        	}
						        }
			                    // With the row enabled, each value change updates or adds this
			                    // data point's command with the new Integer and then applies the
			                    // Jialimei 1 and 3 exclusion.
			                    if(dpCheckBox.isChecked()) {
			                		
			                		boolean has = false;	
			                		for(Map<String, Object> dpcmd : mapCmd) {
			                			if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
			                				has = true;
			                				dpcmd.put("filedkey", dpValueBtn.getFiledKey());
					                        dpcmd.put("fileddesc", dpValueBtn.getFiledDesc());
			                				dpcmd.put("dpVal", dpValueBtn.getVaule());
			                				break;
			                			}
			                		}
			                		if(!has) {
			                			Map<String, Object> newDpCmd = new HashMap<String, Object>();
			                			newDpCmd.put("appid", mAppId);
			                			newDpCmd.put("epid", mEpId);
			                			newDpCmd.put("dpid", String.valueOf(dp.getId()));
			                			newDpCmd.put("filedkey", dpValueBtn.getFiledKey());
					                    newDpCmd.put("fileddesc", dpValueBtn.getFiledDesc());
			                			newDpCmd.put("dpVal", dpValueBtn.getVaule());
			                			mapCmd.add(newDpCmd);
			                		}
			                		if((mEpCtrl instanceof JialimeiCurtainEp) && ((dp.getId() == 1) || (dp.getId() == 3))) {
			                			
			                			String moveDp = "";
			                			if(dp.getId() == 1) {
			                				moveDp = "3";
			                			}
			                			else {
			                				moveDp = "1";
			                			}
			                			Map<String, Object> curtainControlCmd = null;
			                			for(Map<String, Object> dpcmd : mapCmd) {
			                				 if(dpcmd.get("epid").toString().equalsIgnoreCase(mEpId) && dpcmd.get("dpid").equals(moveDp)) {
			                					 curtainControlCmd = dpcmd;
			                					 break;
			                				 }
			                			}
			                			if(dp.getId() == 1) {
			                				updateCurtainView(curtainControlCmd);
			                        	}
			                			else {
			                        		updateCurtainViewWidthDp1(curtainControlCmd);
			                        	}
			                        }
			                	}
            				}

							@Override
							public void onDismiss() {
								// Dismissing writes the value once more. Opening and closing the
								// window without moving it therefore still records the current
								// value as a command, because the tap already ticked the checkbox.
								if(dpCheckBox.isChecked()) {
			                		
			                		boolean has = false;	
			                		for(Map<String, Object> dpcmd : mapCmd) {
			                			if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
			                				has = true;
			                				dpcmd.put("filedkey", dpValueBtn.getFiledKey());
					                        dpcmd.put("fileddesc", dpValueBtn.getFiledDesc());
			                				dpcmd.put("dpVal", dpValueBtn.getVaule());
			                				break;
			                			}
			                		}
			                		if(!has) {
			                			Map<String, Object> newDpCmd = new HashMap<String, Object>();
			                			newDpCmd.put("appid", mAppId);
			                			newDpCmd.put("epid", mEpId);
			                			newDpCmd.put("dpid", String.valueOf(dp.getId()));
			                			newDpCmd.put("filedkey", dpValueBtn.getFiledKey());
					                    newDpCmd.put("fileddesc", dpValueBtn.getFiledDesc());
			                			newDpCmd.put("dpVal", dpValueBtn.getVaule());
			                			mapCmd.add(newDpCmd);
			                		}
			                		if((mEpCtrl instanceof JialimeiCurtainEp) && ((dp.getId() == 1) || (dp.getId() == 3))) {
			                			
			                			String moveDp = "";
			                			if(dp.getId() == 1) {
			                				moveDp = "3";
			                			}
			                			else {
			                				moveDp = "1";
			                			}
			                			Map<String, Object> curtainControlCmd = null;
			                			for(Map<String, Object> dpcmd : mapCmd) {
			                				 if(dpcmd.get("epid").toString().equalsIgnoreCase(mEpId) && dpcmd.get("dpid").equals(moveDp)) {
			                					 curtainControlCmd = dpcmd;
			                					 break;
			                				 }
			                			}
			                			if(dp.getId() == 1) {
			                				updateCurtainView(curtainControlCmd);
			                        	}
			                			else {
			                        		updateCurtainViewWidthDp1(curtainControlCmd);
			                        	}
			                        }
			                	}
							}
				
				}).showAtLocation(dpLayout, Gravity.CENTER, 0, 0);
            }
        });
        
        dpCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
            	// Checkbox taps pass the checkbox, whose state has already flipped.
            	getValueView_ItemClick(dp, dpValueBtn, v, false);
            }
        });
        
        RelativeLayout itemLayout = (RelativeLayout)v.findViewById(R.id.itemLayout);
        itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    
                	getValueView_ItemClick(dp, dpValueBtn, dpCheckBox, false);
                }
            });

        // Lights show a brightness label, music a volume label, Jialimei an opening-degree label
        // and FunHeaterPTChaZuoEp a curtain label; other devices show the data point description.
        mDpDesc = (TextView)v.findViewById(R.id.dp_desc);
        if((mEpCtrl instanceof LightEp)) {
        	mDpDesc.setText("亮度");
        }
        else if(mEpCtrl instanceof MusicEp) {
        	mDpDesc.setText("音量");
        }
        else if((mEpCtrl instanceof JialimeiCurtainEp)) {
        	mDpDesc.setText("开合度");
        }
        else if(mEpCtrl instanceof FunHeaterPTChaZuoEp) {
        	mDpDesc.setText("窗帘");
        }
        else {
        	mDpDesc.setText(dp.getDescription());
        }
        
        return v;
    }
    
    /**
     * ValueView 的条目点击事件
     * @param dp
     * @param dpValueBtn
     * @param v
     */
    private void getValueView_ItemClick(DPInfo dp, DpValueButton dpValueBtn, View v, boolean isFromItem) {
    	// When checked, an existing command only has its names refreshed and keeps its value. A
    	// new command stores the button's current value, which is the start value if the window
    	// was never opened. The Jialimei exclusion follows. When unchecked, the button greys and
    	// the command is removed.
    	if(((CheckBox) v).isChecked()) {
    		dpValueBtn.setBackgroundResource(R.drawable.strategy_common_enable);
			boolean has = false;
			for(Map<String, Object> dpcmd : mapCmd) {
				if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
					has = true;
					dpcmd.put("filedkey", dpValueBtn.getFiledKey());
                    dpcmd.put("fileddesc", dpValueBtn.getFiledDesc());
					break;
				}
			}
			if(!has) {
				Map<String, Object> newDpCmd = new HashMap<String, Object>();
				newDpCmd.put("appid", mAppId);
				newDpCmd.put("epid", mEpId);
				newDpCmd.put("dpid", String.valueOf(dp.getId()));
				newDpCmd.put("filedkey", dpValueBtn.getFiledKey());
                newDpCmd.put("fileddesc", dpValueBtn.getFiledDesc());
				newDpCmd.put("dpVal", dpValueBtn.getVaule());
				mapCmd.add(newDpCmd);
			}
			
			if((mEpCtrl instanceof JialimeiCurtainEp) && ((dp.getId() == 1) || (dp.getId() == 3))) {
    			
    			String moveDp = "";
    			if(dp.getId() == 1) {
    				moveDp = "3";
    			}
    			else {
    				moveDp = "1";
    			}
    			Map<String, Object> curtainControlCmd = null;
    			for(Map<String, Object> dpcmd : mapCmd) {
    				 if(dpcmd.get("epid").toString().equalsIgnoreCase(mEpId) && dpcmd.get("dpid").equals(moveDp)) {
    					 curtainControlCmd = dpcmd;
    					 break;
    				 }
    			}
    			if(dp.getId() == 1) {
    				updateCurtainView(curtainControlCmd);
            	}
    			else {
            		updateCurtainViewWidthDp1(curtainControlCmd);
            	}
            }
		}
		else {
			dpValueBtn.setBackgroundResource(R.drawable.strategy_common_disable);
			Map<String, Object> removeDpcmd = null;
			for(Map<String, Object> dpcmd : mapCmd) {
				 if(dpcmd.get("dpid").equals(String.valueOf(dp.getId()))) {
					 removeDpcmd = dpcmd;
					 break;
				 }
			}
			if(removeDpcmd != null) {
    			mapCmd.remove(removeDpcmd);
	        }
		}
    	// The optional toggle comes after the update, so the branch above reads the state from
    	// before it.
    	if(isFromItem) {
    		((CheckBox) v).setChecked(((CheckBox) v).isChecked() ? false : true);
    	}
    }
    /**
     * 更新模式参数里的某一条数据点的视图
     * 
     * @param mEpId       设备ID
     * @param dpId        数据点ID
     * @param fileldKey   字段名
     */
    private void updateView(final String mEpId,  final int dpId, final String fileldKey, final Map<String, Object> map) {
    	
    	// Redraws one row from mapCmd. If a command is present, it ticks the checkbox, styles the
    	// widget as enabled and shows the value. For the listed devices, a missing command greys
    	// and unticks the row, which is how the exclusion helpers reset another row. The mEpId
    	// parameter shadows the field of the same name.
    	if(this == null || isFinishing()) {
    		return;
    	}
    	// runOnUiThread runs the block immediately on the UI thread and posts it otherwise, so
    	// widget changes always happen on the UI thread.
    	runOnUiThread(new Runnable() {  
            
			@Override
            public void run() {
				
				// Raw data points have no row, so there is nothing to update.
				if(getDpInfo(dpId).getType().equals("raw")) {
					return;
				}
				if(TextUtils.isEmpty(fileldKey)) {
					return;
				}
				
				int dpvalue;
				String key = "";
				// The special device cases are indexed under "dpFac" whatever value key their
				// command uses, so the key is forced. A Jialimei data point 1 command holding
				// "dpVal" still finds the "dpFac" button.
				if((mEpCtrl instanceof CurtainEp) || (mEpCtrl instanceof ZhengshangCurtainEp) ||  (mEpCtrl instanceof LampionControlEp)
						|| ((mEpCtrl instanceof JialimeiCurtainEp) && (dpId == 1))
		        		|| ((mEpCtrl instanceof JialimeiCurtainEp) && (dpId == 7)) 
		        		|| ((mEpCtrl instanceof FunHeaterPTChaZuoEp) && (dpId == 11)) || ((mEpCtrl instanceof MFreshEp) && dpId == 4)) {
					key = new StringBuilder().append(mEpId).append(dpId).append("dpFac").toString();
				}
				else {
					// Otherwise the value key passed in completes the key. When restore calls this
					// with "filedkey" or "fileddesc", the key matches no row and nothing happens.
					key = new StringBuilder().append(mEpId).append(dpId).append(fileldKey).toString();
				}
				
				View view = dpViewMap.get(key);
						
				System.out.println("view is null ------- > " + (view == null));
				if(view != null) {
					if(view instanceof DpBooleanButton) {
						DpBooleanButton dpBooleanButton = (DpBooleanButton) view;
						boolean has = false;
						for(Map<String, Object> dpcmd : mapCmd) {
							if((dpcmd.get("epid") + "").equalsIgnoreCase(String.valueOf(mEpId)) && dpcmd.get("dpid").equals(String.valueOf(dpId))) {
								has = true;
								// The stored dpBool must be a Boolean, which is how the boolean
								// handlers write it.
								boolean check = (Boolean) dpcmd.get("dpBool");
								dpBooleanButton.setBackgroundResource(R.drawable.strategy_common_enable);
								dpBooleanButton.setText(check ? "打开" : "关闭");
								dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(true);
								break;
							}
						}
						if(!has) {
							// With no command, only the air cleaner and MFresh power rows are
							// reset; the mode handlers rely on this.
							if((mEpCtrl instanceof AirCleanerEp) && (dpId == 1)) {
								dpBooleanButton.setBackgroundResource(R.drawable.strategy_common_disable);
								dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(false);
							}
							if((mEpCtrl instanceof MFreshEp) && (dpId == 1)) {
								dpBooleanButton.setBackgroundResource(R.drawable.strategy_common_disable);
								dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(false);
							}
						}
					}
					else if(view instanceof DpValueButton) {
						DpValueButton dpValueBtn = (DpValueButton) view;
						boolean has = false;		
						for(Map<String, Object> dpcmd : mapCmd) {
							if(dpcmd.get("epid").toString().equalsIgnoreCase(String.valueOf(mEpId)) && dpcmd.get("dpid").equals(String.valueOf(dpId))) {
								has = true;
								// dpVal is cast to Integer, the type the value handlers store.
								dpvalue = (Integer) dpcmd.get("dpVal");
								if(mEpCtrl instanceof FunHeaterPTChaZuoEp) {
									dpValueBtn.setVaule(dpvalue);
									if(dpvalue == 0) {
										dpValueBtn.setText("暂停");
									}
									else if(dpvalue == 1) {
										dpValueBtn.setText("打开");
									}
									else if(dpvalue == 2) {
										dpValueBtn.setText("关闭");
									}
									dpValueBtn.setBackgroundResource(R.drawable.strategy_common_enable);
									dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(true);
								}
								else {
									dpValueBtn.setVaule(dpvalue);
									// The restored text has no space between value and unit: 50
									// with "%" shows "50%".
									dpValueBtn.setText(new StringBuilder().append(dpValueBtn.getVaule()).append(dpValueBtn.getUnit()).toString());
									dpValueBtn.setBackgroundResource(R.drawable.strategy_common_enable);
									dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(true);
								}
								break;
							}
						}
						if(!has) {
							// Only Jialimei data point 3 is reset when its command is gone;
							// updateCurtainView relies on this.
							if((mEpCtrl instanceof JialimeiCurtainEp) && (dpId == 3)) {
								dpValueBtn.setBackgroundResource(R.drawable.strategy_common_disable);
								dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(false);
							}
						}
					}
					else if(view instanceof DpFactorButton) {
						DpFactorButton dpFactorButton = (DpFactorButton) view;
						
						if((mEpCtrl instanceof CurtainEp) || (mEpCtrl instanceof ZhengshangCurtainEp) ||  (mEpCtrl instanceof LampionControlEp)
								|| ((mEpCtrl instanceof FunHeaterPTChaZuoEp) && (dpId == 11))	
								|| ((mEpCtrl instanceof JialimeiCurtainEp) && (dpId == 1))
										|| ((mEpCtrl instanceof JialimeiCurtainEp) && (dpId == 7))) {
							
							int dpVal;
							boolean has = false;	
							for(Map<String, Object> dpcmd : mapCmd) {
								if(dpcmd.get("epid").toString().equalsIgnoreCase(String.valueOf(mEpId)) && dpcmd.get("dpid").equals(String.valueOf(dpId))) {
									has = true;
									// The value is read through toString, so both the Integers
									// stored by choices and the Strings stored on dismiss parse
									// here.
									dpVal = Integer.valueOf(dpcmd.get("dpVal").toString());
									if((mEpCtrl instanceof JialimeiCurtainEp) && (dpId == 7)) {
										if(1 == dpVal) {
											dpFactorButton.setText("1级");
										}
										else if(2 == dpVal) {
											dpFactorButton.setText("2级");
										}
										else if(3 == dpVal) {
											dpFactorButton.setText("3级");
										}
										else if(4 == dpVal) {
											dpFactorButton.setText("4级");
										}
									}
									else if((mEpCtrl instanceof FunHeaterPTChaZuoEp) && (dpId == 11)) {
										if(1 == dpVal) {
											dpFactorButton.setText("打开");
										}
										else if(2 == dpVal) {
											dpFactorButton.setText("关闭");
										}
									}
									else if((mEpCtrl instanceof LampionControlEp) && (dpId == 3)) {
										// Any value outside 1 to 5 shows the last colour label.
										if(1 == dpVal) {
											dpFactorButton.setText("模式1");
										}
										else if(2 == dpVal) {
											dpFactorButton.setText("模式2");
										}
										else if(3 == dpVal) {
											dpFactorButton.setText("白色");
										}
										else if(4 == dpVal) {
											dpFactorButton.setText("蓝色");
										}
										else if(5 == dpVal) {
											dpFactorButton.setText("红色");
										}
										else {
											dpFactorButton.setText("橙色");
										}
									}
									else {
										// For the remaining curtain-style cases, 0 means pause, 1
										// fully open and 2 fully closed; any other value leaves
										// the text unchanged.
										if(dpVal == 0) {
											dpFactorButton.setText("暂停");
										}
										else if(1 == dpVal) {
											dpFactorButton.setText("全开");
										}
										else if(2 == dpVal) {
											dpFactorButton.setText("全关");
										}
									}
									
									dpFactorButton.setBackgroundResource(R.drawable.strategy_common_enable);
									dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(true);
									break;
								}
							}
							// With no command, only Jialimei data points 1 and 3 are greyed,
							// blanked and unticked.
							if(!has) {
								if((mEpCtrl instanceof JialimeiCurtainEp) && ((dpId == 1) || (dpId == 3))) {
									
									dpFactorButton.setBackgroundResource(R.drawable.strategy_common_disable);
									dpFactorButton.setText("");
									dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(false);
				            	}
								
							}
						}
						else if(mEpCtrl instanceof AirCleanerEp) {

							String dp_fac = "";	
							boolean has = false;
							// 只检查第一条命令
							Iterator<Map<String, Object>> cmdIterator = mapCmd.iterator();
							// If the first command belongs to another data point, the button text
							// is set to empty and the row counts as having no command.
							if(cmdIterator.hasNext()) {
								Map<String, Object> dpcmd = cmdIterator.next();
								if((dpcmd.get("epid") + "").equalsIgnoreCase(String.valueOf(mEpId)) && dpcmd.get("dpid").equals(String.valueOf(dpId))) {
									dp_fac = dpcmd.get("dpFac").toString();
									if(dp_fac.equals("auto")) {
										dpFactorButton.setText("自动");
									}
									else if(dp_fac.equals("sleep")) {
										dpFactorButton.setText("睡眠");
									}
									else {
										dpFactorButton.setText(dp_fac);
									}
									dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(true);
									has = true;
								}
								else {
									dpFactorButton.setText(dp_fac);
								}
							}
							if(!has) {
								if((mEpCtrl instanceof AirCleanerEp) && (dpId == 2)) {
									dpFactorButton.setBackgroundResource(R.drawable.strategy_common_disable);
									dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(false);
								}
							}
						}else if((mEpCtrl instanceof MFreshEp) && dpId == 4) {
							
							String dp_fac = "";	
							boolean has = false;
							// 只检查第一条命令
							Iterator<Map<String, Object>> cmdIterator = mapCmd.iterator();
							if(cmdIterator.hasNext()) {
								Map<String, Object> dpcmd = cmdIterator.next();
								if((dpcmd.get("epid") + "").equalsIgnoreCase(String.valueOf(mEpId)) && dpcmd.get("dpid").equals(String.valueOf(dpId))) {
									// MFresh mode stores its choice as dpVal. "5" shows auto mode
									// and any other value shows night mode.
									dp_fac = dpcmd.get("dpVal").toString();
									if(dp_fac.equals("5")) {
										dpFactorButton.setText("自动模式");
									}
									else{
										dpFactorButton.setText("夜间模式");
										
									}
									dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(true);
									has = true;
								}
								else {
									dpFactorButton.setText(dp_fac);
								}
							}
							if(!has) {
								if((mEpCtrl instanceof MFreshEp) && (dpId == 4)) {
									dpFactorButton.setBackgroundResource(R.drawable.strategy_common_disable);
									dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(false);
								}
							}
						}
						else {
							// Other factor rows store a String "dpFac". Music commands get Chinese
							// labels, other devices keep the button's current text, and the row is
							// enabled and ticked.
							for(Map<String, Object> dpcmd : mapCmd) {
								if(dpcmd.get("epid").toString().equalsIgnoreCase(String.valueOf(mEpId)) && dpcmd.get("dpid").equals(String.valueOf(dpId))) {
									String dpFac = dpcmd.get("dpFac").toString();
									if(mEpCtrl instanceof MusicEp) {
										if(dpFac.equals("pause")) {
											dpFactorButton.setText("暂停");
										}
										else if(dpFac.equals("prev")) {
											dpFactorButton.setText("前一首");
										}
										else if(dpFac.equals("next")) {
											dpFactorButton.setText("后一首");
										}
										else if(dpFac.equals("start")) {
											dpFactorButton.setText("播放");
										}
										else {
											dpFactorButton.setText(dpFac);
										}
									}
									dpFactorButton.setBackgroundResource(R.drawable.strategy_common_enable);
									dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(true);
									break;
								}
							}
						}
					}
					else if(view instanceof DpTriggerButton) {
						
						// Trigger rows have no value to show, so only the checkbox is ticked.
						for(Map<String, Object> dpcmd : mapCmd) {
							if(dpcmd.get("epid").toString().equalsIgnoreCase(String.valueOf(mEpId)) && dpcmd.get("dpid").equals(String.valueOf(dpId))) {
								dpCheckBoxViewMap.get(new StringBuilder().append(mEpId).append(dpId).toString()).setChecked(true);
								break;
							}
						}
					}
					else if(view instanceof RelativeLayout) {
						EditText string = (EditText)view.findViewById(R.id.cmd);
						String strCmd = (String) mapCmd.get(dpId).get("dpStr");
						string.setText(strCmd);
					}
				}
            }
		});
    }
    /**
     * 获取设备的数据点列表
     */
    private void getDpList() {
        
        // Renders the locally held list first, if it has entries, so the screen fills before the
        // network reply. The request then renders again from the fresh list.
        List<DPInfo> dpInfoList = client.getDPList(mEpId);
        if(dpInfoList.size() > 0) {
            try {
				fillDpDataView(dpInfoList);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
        }
        
        showLoadingDialog();
        client.queryDPInfoList(mAppId, mEpId, new onDPInfoListRequestListener() {
            
            @Override
            public void onRequestStart() {
            }
            
            @Override
            public void onRequestFailed(String reqCmd, String errorMsg) {
                
                // On failure the loading dialog stays up with its description and image switched,
                // and any rows built from the local list remain.
                setLoadingDesc(1);
                setLoadingImage(3);
            }
            
            @Override
            public void onDPInfoListRequestSuccess(DPInfoListResponse resp) {
            	
                List<DPInfo> dpInfoList = resp.getDpInfoList();
                try {
					fillDpDataView(dpInfoList);
				} catch (Exception e) {
				}
                // The dialog is dismissed after the second render, whether the render succeeded or
                // threw.
                dismissLoadingDialog();
            }
        });
    }
    
    
    /**
     * Rebuilds the whole screen from a data point list. It drops id 0 entries, resets the indexes,
     * the layout and both command lists, sorts by id, skips data points that cannot be edited or
     * are hidden, then adds each row and restores it from its commands. Because getDpList may call
     * this twice, the command lists are rebuilt from the intent each time, and edits made on the
     * first render are replaced.
     */
    private void fillDpDataView(List<DPInfo> dpInfoList) throws Exception{
    	
    	//移除掉所有id为0的数据点
    	Iterator<DPInfo> iterator = dpInfoList.iterator();
    	while(iterator.hasNext()) {
    		
    		DPInfo info = iterator.next();
    		if(info != null) {
    			int id = info.getId();
    			if(id == 0) {
    				iterator.remove();
    			}
    		}
    	}
        
    	// The indexes and layout are cleared before rows are added, so a second render does not
    	// leave rows or keys from the first.
    	dpCheckBoxViewMap.clear();
        dpViewMap.clear();
        dpLayout.removeAllViews();
        
        mapCmd.clear();
        mapBackCmd.clear();
        
        List<Map<String, Object>> cmds = (List<Map<String, Object>>) getIntent().getExtras().get("cmds");
        if(cmds != null && cmds.size() > 0) {
        	// mapCmd takes the caller's maps themselves, while mapBackCmd gets a HashMap copy of
        	// each, so later puts on mapCmd entries leave the snapshot unchanged.
        	mapCmd.addAll(cmds);
        	for (Map<String, Object> dpmap : cmds) {
        		Map<String, Object> oldMap = new HashMap<String, Object>(dpmap);//copy为mapBackCmd
        		mapBackCmd.add(oldMap);
        	}
        }
	        
	        if(dpInfoList.size() > 1) {
	        	
	        	Comparator<DPInfo> comp = new Comparator<DPInfo>() {

					@Override
					public int compare(DPInfo dp1, DPInfo dp2) {
						
						// Sorts by ascending id: ids 4, 1, 3 become 1, 3, 4, which is the order
						// the rows are added.
						int i = 0;
						if(dp1.getId() < dp2.getId())
							i = -1;
						else if(dp1.getId() == dp2.getId())
							i = 0;
						else
							i = 1;
						return i;
					}
				};
	        	Collections.sort(dpInfoList, comp);
			}
			
	        for(DPInfo dpInfo : dpInfoList) {
	        	//有些设备的数据点是no读写模式，这类型设备是只显示，不可以操作模式的
				if(!dpInfo.getMode().equals("rw") || dpInfo.getType().equals("raw")) {
					continue;
				}
				
				// The checks below hide data points by device. An MFreshEp, for example, keeps
				// only 1 and 4 of ids 1 to 8, and a KaiPuleWifiSocketEp keeps only data point 1.
				int dpId = dpInfo.getId();
				//跳过这些设备不在模式中显示的数据点
				if((mEpCtrl instanceof MFreshEp) && ((dpId == 2) || (dpId == 3) || (dpId == 5) || (dpId == 6) || (dpId == 7) || (dpId == 8))) {
					continue;
		        }
				else if((mEpCtrl instanceof JialimeiCurtainEp) && ((dpId == 2) || (dpId == 4) || (dpId == 5) || (dpId == 6) 
						|| (dpId == 7) || (dpId == 8) || (dpId == 9)  || (dpId == 10) || (dpId == 11))) {
				
					continue;
				}
				else if(mEpCtrl instanceof AirCleanerEp && ((dpId == 3) || (dpId == 4) || (dpId == 5) || (dpId == 7))) {
					
					continue;
				}
				else if(mEpCtrl instanceof FunHeaterPTChaZuoEp && ((dpId == 1) || (dpId == 2) || (dpId == 3) || (dpId == 4) 
						|| (dpId == 5) || (dpId == 6) || (dpId == 8) || (dpId == 9) || (dpId == 10) || (dpId == 12))) {
					
					continue;
				}else if(mEpCtrl instanceof KaiPuleWifiSocketEp && dpId != 1) {
					
					continue;
				}
				
				//彩灯只显示数据点3
				if(mEpCtrl instanceof LampionControlEp && dpId != 3) {
					
					continue;
				}
				
		        // initView must run before the restore loop, because updateView looks up the new
		        // widgets in the indexes it fills.
		        initView(dpInfo);
		        
		        //恢复数据
		        for(Map<String, Object> dpMap : mapCmd) {
		        	// Commands are matched by parsing their "dpid" String. updateView is then
		        	// called once for each key other than the three id keys, such as filedkey,
		        	// fileddesc and dpBool, and only the value key finds a row.
		        	if(dpMap.get("dpid") != null) {
		        		if(dpInfo.getId() == Integer.valueOf(dpMap.get("dpid").toString())) {
		            		for(Entry<String, Object> entry : dpMap.entrySet()) {
		            			
		            			String fieldKey = entry.getKey();
		            			if(!"appid".equals(fieldKey) && !"epid".equals(fieldKey) && !"dpid".equals(fieldKey)) {
		            				updateView(mEpId, dpInfo.getId(), fieldKey, null);
		            			}
		            		}
		            	}
		        	}
		        }
	        } 
    }

}
