/*
 * Lets the user choose an on or off state for each data point of one switch endpoint and hands the
 * choices back to the calling screen. onCreate reads the app and endpoint ids from the intent,
 * binds the views and listeners, then asks the data SDK for the endpoint's data point ids. Only
 * when that query succeeds does it size the screen and build the result list. The toggle listeners
 * write each state into that shared list, which both back paths return under the key "cmd". With
 * three data points the first, third and fourth toggles are used; otherwise toggle n stands for
 * data point n.
 */
package com.bridatec.vaneye2.switcher.zhengshang;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPIDListResponse;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhengShangSwitcherSelectActivity extends BaseActivity {
	
	/**
	 * Result code passed to setResult on both back paths, so the caller receives this value rather
	 * than RESULT_OK.
	 */
	private final int SWITCHER_ZS_ACTION = 0x11;
	
	private ImageView back;
	private ImageView more;
	private TextView title;
	
	private LinearLayout zhengshang1;
	private LinearLayout zhengshang2;
	
	private ToggleButton light1;
	private ToggleButton light2;
	private ToggleButton light3;
	private ToggleButton light4;
	
	private TextView dpDesc1;
	private TextView dpDesc2;
	private TextView dpDesc3;
	private TextView dpDesc4;
	
	/**
	 * One map per data point, where index i holds dpid i+1 with keys sw, appid, epid and dpid; sw
	 * is "1" for on and "0" for off. It stays empty until createContentView fills it, and the
	 * toggle listeners index into it directly.
	 */
	private List<Map<String, String>> result = new ArrayList<Map<String,String>>();
	
	private String appId;
	
	private String epId;
	
	/**
	 * Number of data points; it stays 1 until the DPID query succeeds and is not updated when the
	 * query fails.
	 */
	private int dpCount = 1;
	
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy_action_select);
		
		appId = getIntent().getStringExtra("app_id");
		epId  = getIntent().getStringExtra("ep_id");
		
		// Views must be bound before onClick attaches listeners to them, and getDpCount runs last
		// because its callback uses both the views and the listeners.
		initView();
		onClick();
		getDpCount();
	}

	/**
	 * 根据dpCount和传递过来的cmds初始化界面和结果集
	 */
	private void createContentView() {
		Intent intent = getIntent();
		
		findViewById(R.id.strategy_action_layout).setBackgroundResource(R.drawable.strategy_title_blue_bg); 
		
		// 设置title
		EPointFunction.EPSummaryWithAppId ep = EPointFunction.getInstance(this).getEPointByEpId(epId);
		// Fallback title, kept when no endpoint matches epId or when its alias is null or blank.
		String title_text = "智能开关";
		if(ep != null) {
			title_text = ep.mSummary.getEpStatus().getAlias();
			if(null == title_text || title_text.trim().length() == 0) {
				title_text = "智能开关";
			} 
		}
		title.setText(title_text + "（状态模式）");
		title.setTextColor(Color.rgb(0xff, 0xff, 0xff)); // 设置字体颜色为白色
		more.setVisibility(View.GONE);
		back.setImageResource(R.drawable.ep_detail_white_back); //设置返回按钮图像
		
			zhengshang1.setVisibility(View.VISIBLE);
			zhengshang2.setVisibility(View.VISIBLE);
			// 初始化结果集
			result.clear();
			// Every data point starts off ("0"), so any dpid not named in cmds is returned as off;
			// dpCount 3, for example, yields dpids "1", "2" and "3".
			for (int i = 1; i <= dpCount; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sw", String.valueOf(0));
				map.put("appid", appId);
				map.put("epid", epId);
				map.put("dpid", String.valueOf(i));
				result.add(map);
			}
			// 根据传递的数据，设置开关模式
			List<Map<String, String>> cmds = (List<Map<String, String>>) intent.getExtras().get("cmds");
			for(Map<String, String> cmdmap : cmds) {
				int dpId = Integer.valueOf(cmdmap.get("dpid"));
				// Three data points use toggles 1, 3 and 4, matching setZhengshangSwitchVisiable,
				// so dpid 2 drives light3 and dpid 3 drives light4.
				if(dpCount == 3) {
					switch (dpId) {
					case 1:
						// setChecked fires the listener only when the state actually changes, and
						// the listener then writes sw into result. An off command on an unchecked
						// toggle needs no write, because result already holds "0".
						if(cmdmap.get("sw").equals("1")) this.light1.setChecked(true);
						else this.light1.setChecked(false);
						break;
					case 2:
						if(cmdmap.get("sw").equals("1")) this.light3.setChecked(true);
						else this.light3.setChecked(false);
						break;
					case 3:
						if(cmdmap.get("sw").equals("1")) this.light4.setChecked(true);
						else this.light4.setChecked(false);
						break;
					}
				} else {
					switch (dpId) {
					case 1:
						if(cmdmap.get("sw").equals("1")) this.light1.setChecked(true);
						else this.light1.setChecked(false);
						break;
					case 2:
						if(cmdmap.get("sw").equals("1")) this.light2.setChecked(true);
						else this.light2.setChecked(false);
						break;
					case 3:
						if(cmdmap.get("sw").equals("1")) this.light3.setChecked(true);
						else this.light3.setChecked(false);
						break;
					case 4:
						if(cmdmap.get("sw").equals("1")) this.light4.setChecked(true);
						else this.light4.setChecked(false);
						break;
					}
				}
			}
			
	}

	private void initView() {
		zhengshang1 = (LinearLayout) findViewById(R.id.strategy_layout_zhengshang1);
		zhengshang2 = (LinearLayout) findViewById(R.id.strategy_layout_zhengshang2);
		
		light1 = (ToggleButton) findViewById(R.id.strategy_zhengshang1);
		light2 = (ToggleButton) findViewById(R.id.strategy_zhengshang2);
		light3 = (ToggleButton) findViewById(R.id.strategy_zhengshang3);
		light4 = (ToggleButton) findViewById(R.id.strategy_zhengshang4);
		
		dpDesc1 = (TextView) findViewById(R.id.dpDesc1);
		dpDesc2 = (TextView) findViewById(R.id.dpDesc2);
		dpDesc3 = (TextView) findViewById(R.id.dpDesc3);
		dpDesc4 = (TextView) findViewById(R.id.dpDesc4);
		
		title = (TextView) findViewById(R.id.strategy_action_title);
		back = (ImageView) findViewById(R.id.strategy_action_back);
		more = (ImageView) findViewById(R.id.strategy_action_more);
	}

	/**
	 * 绑定所有事件
	 */
	private void onClick() {
		findViewById(R.id.strategy_action_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the result list under "cmd", added to the launching intent, with the
				// same payload as onBackPressed.
				Bundle bundle = new Bundle();
				bundle.putSerializable("cmd", (Serializable) result);
				setResult(SWITCHER_ZS_ACTION, getIntent().putExtras(bundle));
				finish();
			}
		});
		
		// 设置各个开关的状态
		light1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                if(isChecked) {
                	// light1 always stands for dpid 1 at index 0, whatever dpCount is.
                	result.get(0).put("sw", String.valueOf(1));
                	light1.setBackgroundResource(R.drawable.strategy_action_zs_on); 
                } else {
                	result.get(0).put("sw", String.valueOf(0));
                	light1.setBackgroundResource(R.drawable.strategy_action_zs_off); 
                }
                dpDesc1.setText("开关1");
            }  
        });
		
		light2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                if(isChecked) {
                	result.get(1).put("sw", String.valueOf(1));
                	light2.setBackgroundResource(R.drawable.strategy_action_zs_on); 
                } else {
                	result.get(1).put("sw", String.valueOf(0));
                	light2.setBackgroundResource(R.drawable.strategy_action_zs_off); 
                }
                dpDesc2.setText("开关2");
            }  
        });
		
		light3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                if(isChecked) {
                	// With three data points light3 stands for dpid 2 (index 1); otherwise it
                	// stands for dpid 3 (index 2).
                	if(dpCount == 3)
                		result.get(1).put("sw", String.valueOf(1));
                	else
	                	result.get(2).put("sw", String.valueOf(1));
                	light3.setBackgroundResource(R.drawable.strategy_action_zs_on); 
                } else {
                	if(dpCount == 3)
                		result.get(1).put("sw", String.valueOf(0));
                	else
	                	result.get(2).put("sw", String.valueOf(0));
                	light3.setBackgroundResource(R.drawable.strategy_action_zs_off); 
                }
                // The label follows the same mapping, so a three-point switch shows light3 as the
                // second switch.
                if(dpCount == 3) {
                	dpDesc3.setText("开关2");
                } else {
                	dpDesc3.setText("开关3");
                }
            }  
        });
		
		light4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                if(isChecked) {
                	// light4 is dpid 3 (index 2) when dpCount is 3, else dpid 4 (index 3).
                	if(dpCount == 3)
                		result.get(2).put("sw", String.valueOf(1));
                	else
	                	result.get(3).put("sw", String.valueOf(1));
                	light4.setBackgroundResource(R.drawable.strategy_action_zs_on); 
                } else {
                	if(dpCount == 3)
                		result.get(2).put("sw", String.valueOf(0));
                	else
	                	result.get(3).put("sw", String.valueOf(0));
                	light4.setBackgroundResource(R.drawable.strategy_action_zs_off); 
                }
             
                if(dpCount == 3) {
	            	dpDesc4.setText("开关3");
	            } else {
	            	dpDesc4.setText("开关4");
	            }
            }  
        });
	}
	
	/**
	 * 获取dpCount
	 */
	private void getDpCount() {
		// The query is asynchronous and the screen is built only in the success callback. Start
		// and failure are ignored, so after a failure no toggle is preset and result stays empty.
		client.queryDPIDList(appId, epId, new VaneDataSdkListener.onDPIDListRequestListener() {
			
			@Override
			public void onRequestStart() {
			}
			
			@Override
			public void onRequestFailed(String code, String msg) {
			}
			
			@Override
			public void onDPIDListRequestSuccess(DPIDListResponse resp) {
				// dpCount is the number of ids returned; three ids give dpCount 3. Visibility is
				// set before createContentView so the toggles that cmds target are already shown.
				dpCount = resp.getDpIDList().length;
				setZhengshangSwitchVisiable(dpCount);
				createContentView();
			}
		});
	}
	
	/**
	 * 根据dpcount设置开关可见
	 * 
	 * @param dpcount
	 */
	private void setZhengshangSwitchVisiable(int dpcount) {
		// Only makes toggles and labels visible and sets their text; a count outside 1 to 4
		// changes nothing.
		switch (dpcount) {
		case 4:
			light1.setVisibility(View.VISIBLE);
			dpDesc1.setVisibility(View.VISIBLE);
			dpDesc1.setText("开关1");
			light2.setVisibility(View.VISIBLE);
			dpDesc2.setVisibility(View.VISIBLE);
			dpDesc2.setText("开关2");
			light3.setVisibility(View.VISIBLE);
			dpDesc3.setVisibility(View.VISIBLE);
			dpDesc3.setText("开关3");
			light4.setVisibility(View.VISIBLE);
			dpDesc4.setVisibility(View.VISIBLE);
			dpDesc4.setText("开关4");
			break;
		case 3:
			light1.setVisibility(View.VISIBLE);
			dpDesc1.setVisibility(View.VISIBLE);
			dpDesc1.setText("开关1");
			light3.setVisibility(View.VISIBLE);
			dpDesc3.setVisibility(View.VISIBLE);
			dpDesc3.setText("开关2");
			light4.setVisibility(View.VISIBLE);
			dpDesc4.setVisibility(View.VISIBLE);
			dpDesc4.setText("开关3");
			break;
		case 2:
			light1.setVisibility(View.VISIBLE);
			dpDesc1.setVisibility(View.VISIBLE);
			dpDesc1.setText("开关1");
			light2.setVisibility(View.VISIBLE);
			dpDesc2.setVisibility(View.VISIBLE);
			dpDesc2.setText("开关2");
			break;
		case 1:
			light1.setVisibility(View.VISIBLE);
			dpDesc1.setVisibility(View.VISIBLE);
			dpDesc1.setText("开关1");
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		// Same payload and result code as the back button, set before super so it is delivered
		// when the activity closes.
		bundle.putSerializable("cmd", (Serializable)result);
		setResult(SWITCHER_ZS_ACTION, this.getIntent().putExtras(bundle));
		super.onBackPressed();
		finish();
	}
	
}
