/*
 * Builds a new mode from a name, a set of device actions and a set of linkages, using two tabs in
 * one container: ModeCreateFragment for device state and ModeCreateStrategyFragment for
 * strategies. Radio buttons swap the tabs, and both fragment instances are kept for the life of
 * the activity, so confirm can read from both. Confirm turns the checked linkages into ModeLinkage
 * objects and sends them, the device actions and the name to UserFunction.addUserMode. The
 * activity registers as a UserFunction listener in onCreate and unregisters in onDestroy. The
 * outcome arrives in onAddModeListener, which either finishes with RESULT_OK or updates the
 * loading dialog; the other listener callbacks do nothing here.
 */
package com.bridatec.vaneye2.mode;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeLinkage;
import com.bridatec.usersdk.domain.mode.ModeLinkageProperty;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.strategy.LinkageUtils;
import com.bridatec.vaneye2.widget.MyLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ModeCreateActivity extends FragmentActivity implements UserFunction.OnUserFunctionListener {

	private EditText modeNameEdit;

	private ModeCreateFragment deviceState;
	private ModeCreateStrategyFragment strategy;
	private FragmentTransaction fragmentTransaction;

	private RadioButton rBtnState, rBtnStrategy;

	private MyLoadingDialog loadingDialog;
	private TextView tvConfirm;
	protected boolean isDialogShowing = false;//加载对话框是否正在显示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mode_create);
		
		// Registering before any confirm tap ensures the onAddModeListener result for addUserMode
		// reaches this activity.
		UserFunction.getInstance(this).registOnUserFunctionListener(this);
		initView();
		//默认使用“设备状态”页面
		createBottomView(1, true);
		onClick();
	}
	
	/**
	 * 设置底部视图， //1是：设备状态，2策略列表
	 * @param pageNum
	 */
	private void createBottomView(int pageNum, boolean first) {
		
		// Unchecking a radio button reports page 0, which is ignored, so only the newly checked
		// button drives the swap.
		if (pageNum == 0) return;
		
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		
		// Each fragment is created on first use and then reused, so its fields, such as the
		// checked linkages, survive being replaced by the other tab.
		if (deviceState == null) {
			deviceState = new ModeCreateFragment();
		}
		if (strategy == null) {
			strategy = new ModeCreateStrategyFragment();
		}
		
		if (pageNum == 1) {
			rBtnState.setChecked(true);
			rBtnStrategy.setChecked(false);
			// An existing arguments bundle is edited in place rather than replaced, because
			// Fragment.setArguments throws once the fragment is active; "first" is true only for
			// the call made from onCreate.
			Bundle bundle = deviceState.getArguments();
			if(bundle != null){
				bundle.putBoolean("first", first);
			}else{
				bundle = new Bundle();
				bundle.putBoolean("first", first);
				deviceState.setArguments(bundle);
			}
			// Skipping replace for a fragment that is already shown leaves the transaction empty,
			// so reselecting the current tab does not rebuild it.
			if (!deviceState.isAdded()) {
				fragmentTransaction.replace(R.id.mode_create_content, deviceState);
			}
		}
		
		if (pageNum == 2) {
			rBtnState.setChecked(false);
			rBtnStrategy.setChecked(true);
			Bundle bundle = strategy.getArguments();
			if(bundle != null){
				bundle.putBoolean("first", first);
			}else{
				bundle = new Bundle();
				bundle.putBoolean("first", first);
				strategy.setArguments(bundle);
			}
			if (!strategy.isAdded()) {
				fragmentTransaction.replace(R.id.mode_create_content, strategy);
			}
		}
		fragmentTransaction.commit();
	}

	/**
	 * These listeners are attached after the first createBottomView, so its setChecked calls do
	 * not start a second page switch.
	 */
	private void onClick() {

		rBtnState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				createBottomView(isChecked ? 1 : 0, false);
			}
		});

		rBtnStrategy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				createBottomView(isChecked ? 2 : 0, false);
			}
		});
	}

	private void initView() {
		modeNameEdit = (EditText) findViewById(R.id.mode_create_name_input);
		tvConfirm = (TextView)findViewById(R.id.mode_add_confirm);
		rBtnState = (RadioButton) findViewById(R.id.rBtn_state);
		rBtnStrategy = (RadioButton) findViewById(R.id.rBtn_strategy);
		findViewById(R.id.mode_add_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back returns RESULT_CANCELED with the launching intent and creates
				// nothing.
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String modeNameStr = modeNameEdit.getText().toString();
				
				// An empty name stops the submit with a toast; whitespace alone still counts as a
				// name.
				if (!TextUtils.isEmpty(modeNameStr)) {
					
					// 模式关联的策略
					List<LinkageSummary> linkageSummaryList = strategy.getModeLinkageList();
					List<ModeLinkage> modeLinkageList = new ArrayList<ModeLinkage>();
					
					// Each selected summary becomes a ModeLinkage with its rule id and its current
					// enable flag, which the toggle in the strategy list may have changed.
					for (LinkageSummary summary : linkageSummaryList) {
						
						ModeLinkageProperty modeLinkageProperty = new ModeLinkageProperty();
						modeLinkageProperty.setEnable(summary.getProperty().isEnable());
						
						ModeLinkage modeLinkage = new ModeLinkage(summary.getRule_id(), modeLinkageProperty);
						modeLinkageList.add(modeLinkage);
					}
					
					UserFunction.getInstance(ModeCreateActivity.this).addUserMode(deviceState.getModeActionList(), modeLinkageList,modeNameStr);
					// Confirm stays disabled until onAddModeListener turns it back on, which
					// blocks duplicate submissions while the request is pending.
					tvConfirm.setClickable(false);
					
				} else {
					Toast.makeText(ModeCreateActivity.this, getResources().getString(R.string.mode_input_toast), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		UserFunction.getInstance(this).unregistOnUserFunctionListener(this);
		// Clears the shared static irActionBeans list in LinkageUtils, so nothing held there
		// carries over to the next screen that uses it.
		LinkageUtils.irActionBeans.clear();
		super.onDestroy();
	}

	@Override
	public void onAddAccessIdListener(int result, String appId) {
	
	}

	@Override
	public void onRemoveAccessIdListener(int result, String appId) {
	
	}

	@Override
	public void onModifyAccessIdListener(int result, String appId) {
	
	}

	/**
	 * Result 0 means success. Any other result, -1 included, sets loading text 1 and image 3, and
	 * these updates apply only if a loading dialog already exists.
	 */
	@Override
	public void onAddModeListener(int result, int modeId) {
		
		tvConfirm.setClickable(true);
		if(result == 0){
			
			setResult(RESULT_OK, getIntent());
			showLoadingDialog();
			finish();
			
		}else if(result == -1){
			
			setLoadingDesc(1);
			setLoadingImage(3);
			
		}else {
			
			setLoadingDesc(1);
			setLoadingImage(3);
		}
	}

	@Override
	public void onRemoveModeListener(int result, int modeId) {
	
	}

	@Override
	public void onModesChange(int result) {
		
	}

	@Override
	public void onModeDetailChange(int result, int modeId) {
	
	}

	@Override
	public void onAddLinkageListener(int result, int linkageId) {
	
	}

	@Override
	public void onModifyModeListener(int result, int modeId) {
	
	}

	@Override
	public void onRemoveLinkageListener(int result, int linkageId) {
	
	}

	@Override
	public void onLinkagesChange(int result) {
		
	}

	@Override
	public void onLinkageDetailChange(int result, int linkageId) {
	
	}

	@Override
	public void onAccessIdChange(int result) {
	
	}

	@Override
	public void onModifyLinkageListener(int result, int linkageId) {
	}

	/**
	 * Creates and shows a new loading dialog on the UI thread only if none is showing; a dialog
	 * that exists but is hidden is dismissed and replaced.
	 */
	protected void showLoadingDialog() {
	
		if (this != null && !isFinishing()) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (loadingDialog == null || !loadingDialog.isShowing()) {
						if (loadingDialog != null) {
							
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						loadingDialog = new MyLoadingDialog(ModeCreateActivity.this);
						loadingDialog.show();
						
						isDialogShowing = true;
					}
				}
			});
		}
	}
	
	/**
	 * Posted through runOnUiThread like the other dialog helpers; it does nothing if there is no
	 * dialog, and otherwise drops the reference and clears isDialogShowing.
	 */
	protected void dismissLoadingDialog() {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
					isDialogShowing = false;
				}
			}
		});
	}
	
	/**
	 * Passes the value straight to the dialog and does nothing when no dialog exists;
	 * setLoadingImage below works the same way.
	 */
	protected void setLoadingDesc(final int pDesc) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.setLoadingDesc(pDesc);
				}
			}
		});
	}
	
	protected void setLoadingImage(final int pIcon) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.setLoadingImage(pIcon);
				}
			}
		});
	}

	
}
