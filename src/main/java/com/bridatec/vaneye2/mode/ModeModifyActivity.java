/*
 * Edits an existing user mode. The mode id and name come from the launching intent. The name field
 * is filled from the cached mode detail, or the detail is queried and the screen waits for
 * onModeDetailChange. A device-state fragment and a linkage-strategy fragment are swapped in one
 * container. On confirm it gathers the state fragment's action list and the strategy fragment's
 * selected linkages, shows a loading dialog and calls modifyUserModeByModeId. onModifyModeListener
 * then either finishes with RESULT_OK on ret 0 or leaves the dialog in its failure look.
 */
package com.bridatec.vaneye2.mode;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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

public class ModeModifyActivity extends FragmentActivity implements UserFunction.OnUserFunctionListener{

	/**
	 * Both fragments are created on the first createBottomView call that gets a non-zero flag and
	 * are reused afterwards, so their argument bundles carry over between tab switches.
	 */
	private ModeModifyFragment deviceState;
	private ModeModifyStrategyFragment strategy;
	private RadioButton rBtnState, rBtnStrategy;
	private EditText modeNameEdit;
	private TextView tvConfirm;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Stays 0 when the intent carries no extras.
	 */
	private int modeId = 0;
	/**
	 * Prefix of the six built-in mode descriptions; isDefaultMode compares the whole description
	 * against these strings.
	 */
	private final String DEFAULT ="default_";
	private final String AFK_MODE = DEFAULT + "离开";
	private final String HOME_MODE = DEFAULT +"回家";
	private final String TOUR_MODE = DEFAULT +"旅游";
	private final String NIGHT_MODE = DEFAULT + "夜间";
	private final String SLEEP_MODE = DEFAULT +"睡眠";
	private final String WAKEUP_MODE = DEFAULT + "起床";
	/**
	 * Description of the mode as last loaded, or modeName when the detail query fails;
	 * isDefaultMode reads it, and confirm submits it unchanged for default modes.
	 */
	private String title ="";
	private String modeName = "";
	private MyLoadingDialog loadingDialog;
	
	protected boolean isDialogShowing = false;
	private UserFunction.UserMode modeDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mode_create);
		
		// Registered before initView because initView may start a query whose answer only arrives
		// through onModeDetailChange.
		UserFunction.getInstance(this).registOnUserFunctionListener(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			modeId = extras.getInt("mode_id");
			modeName = extras.getString("mode_name");
		}
		// initView must run first, since onClick uses the radio buttons it looks up.
		initView();
		onClick();
	}

	/**
	 * Flag 1 shows the device-state fragment, flag 2 the strategy fragment, and 0 returns at once.
	 * Existing arguments are updated in place, including modeName; otherwise a new bundle holding
	 * only modeId and first is set. The fragment is replaced in only when it is not already added,
	 * and the transaction is committed either way.
	 */
	private void createBottomView(int flag, boolean first) {
		if (flag == 0) {
			return;
		}
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (deviceState == null) {
			deviceState = new ModeModifyFragment();
		}
		if (strategy == null) {
			strategy = new ModeModifyStrategyFragment();
		}
		if (flag == 1) {
			rBtnState.setChecked(true);
			rBtnStrategy.setChecked(false);
			Bundle bundle = deviceState.getArguments();
			if (bundle != null) {
				bundle.putInt("modeId", modeId);
				bundle.putString("modeName", modeName);
				bundle.putBoolean("first", first);
			} else {
				Bundle bundle1 = new Bundle();
				bundle1.putInt("modeId", modeId);
				bundle1.putBoolean("first", first);
				deviceState.setArguments(bundle1);
			}
			if (deviceState.isAdded()) {
			} else {
				fragmentTransaction.replace(R.id.mode_create_content, deviceState);
			}
		}

		if (flag == 2) {
			rBtnState.setChecked(false);
			rBtnStrategy.setChecked(true);
			Bundle bundle = strategy.getArguments();
			if (bundle != null) {
				bundle.putInt("modeId", modeId);
				bundle.putString("modeName", modeName);
				bundle.putBoolean("first", first);
			} else {
				Bundle bundle1 = new Bundle();
				bundle1.putInt("modeId", modeId);
				bundle1.putBoolean("first", first);
				strategy.setArguments(bundle1);
			}
			if (strategy.isAdded()) {
			} else {
				fragmentTransaction.replace(R.id.mode_create_content, strategy);
			}
		}
		fragmentTransaction.commit();
	}

	private void onClick() {
		// A click yields flag 1 or 2 only while the button is checked; otherwise 0 makes
		// createBottomView do nothing.
		rBtnState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createBottomView(rBtnState.isChecked() ? 1 : 0, false);
			}
		});

		rBtnStrategy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createBottomView(rBtnStrategy.isChecked() ? 2 : 0, false);
			}
		});
	}

	private void initView() {
		modeNameEdit = (EditText) findViewById(R.id.mode_create_name_input);
		rBtnState = (RadioButton) findViewById(R.id.rBtn_state);
		rBtnStrategy = (RadioButton) findViewById(R.id.rBtn_strategy);

		tvConfirm = (TextView) findViewById(R.id.mode_add_confirm);

		findViewById(R.id.mode_add_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED, getIntent());
				finish();
			}
		});

		// 提交模式修改
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Default modes show only a locked suffix in the field, so the full stored
				// description in title is sent instead and the name stays unchanged.
				String modeNameStr = modeNameEdit.getText().toString();
				if(isDefaultMode()){
					modeNameStr = title;
				}
				if (TextUtils.isEmpty(modeNameStr)){
					Toast.makeText(ModeModifyActivity.this, getResources().getString(R.string.mode_input_toast), Toast.LENGTH_SHORT).show();
					return;
				}
				// Each selected linkage summary becomes a ModeLinkage that carries just its rule
				// id and current enable flag.
				List<LinkageSummary> linkageSummaryList = strategy.getModeLinkageList();
				List<ModeLinkage> modeLinkageList = new ArrayList<ModeLinkage>();
				for (LinkageSummary linkageSummary : linkageSummaryList) {
					ModeLinkageProperty modeLinkageProperty = new ModeLinkageProperty();
					modeLinkageProperty.setEnable(linkageSummary.getProperty().isEnable());
					ModeLinkage modeLinkage = new ModeLinkage(linkageSummary.getRule_id(), modeLinkageProperty);
					modeLinkageList.add(modeLinkage);
				}
				
				showLoadingDialog();
				UserFunction.getInstance(ModeModifyActivity.this).modifyUserModeByModeId(modeId,deviceState.getModeActionList(), modeLinkageList, null, modeNameStr);
				// Blocks repeat submits while the request runs; onModeDetailChange makes the
				// button clickable again.
				tvConfirm.setClickable(false);
			}
		});
		
		// With a cached detail the screen is filled now; otherwise a query starts behind the
		// loading dialog and onModeDetailChange finishes the setup.
		modeDetail = UserFunction.getInstance(this).getUserModeByModeId(modeId);
		if (modeDetail != null) {
			title= modeDetail.getMode().getDesc();
			if(isDefaultMode()){
				// Each default description is the prefix plus two characters, so the last two
				// characters are exactly the suffix shown.
				modeNameEdit.setText(title.substring(title.length()-2, title.length()));
				modeNameEdit.setEnabled(false);
			}else{
				modeNameEdit.setText(title);
			}
			createBottomView(1, true);		
		} else {			
			showLoadingDialog(); 
			UserFunction.getInstance(this).queryUserModeByModeId(modeId);
		}
	}
	
	private void showToast(String text){
		if(this == null || isFinishing()) return;
		Toast.makeText(ModeModifyActivity.this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops further callbacks. Clearing the static LinkageUtils.irActionBeans
		// makes the next screen that uses it start with an empty list.
		UserFunction.getInstance(this).unregistOnUserFunctionListener(this);
		LinkageUtils.irActionBeans.clear();
		super.onDestroy();
	}
	
	@Override
	public void onAddAccessIdListener(int ret, String access_id) {

	}

	@Override
	public void onRemoveAccessIdListener(int ret, String access_id) {

	}

	@Override
	public void onModifyAccessIdListener(int ret, String access_id) {

	}

	@Override
	public void onAddModeListener(int ret, int mode_id) {
	}

	@Override
	public void onRemoveModeListener(int ret, int mode_id) {

	}

	@Override
	public void onAddLinkageListener(int ret, int linkage_id) {

	}

	@Override
	public void onRemoveLinkageListener(int ret, int linkage_id) {

	}

	@Override
	public void onModesChange(int ret) {

	}

	@Override
	public void onModeDetailChange(int ret, int modeId) {
		
		if(this == null || isFinishing()) return;
		tvConfirm.setClickable(true);
		if (ret == 0) {
			modeDetail = UserFunction.getInstance(this).getUserModeByModeId(modeId);
			title= modeDetail.getMode().getDesc();
			if(isDefaultMode()){
				modeNameEdit.setText(title.substring(title.length()-2, title.length()));
				modeNameEdit.setEnabled(false);
			}else{
				modeNameEdit.setText(title);
			}
			createBottomView(1, true);
			dismissLoadingDialog();	
		}else if(ret == -1){
			showToast("失败：网络错误");
			title= modeName;
			if(isDefaultMode()){
				modeNameEdit.setText(title.substring(title.length()-2, title.length()));
				modeNameEdit.setEnabled(false);
			}else{
				modeNameEdit.setText(title);
			}
			createBottomView(1, true);
			setLoadingDesc(1);
			setLoadingImage(3);
		}else{
			title= modeName;
			if(isDefaultMode()){
				modeNameEdit.setText(title.substring(title.length()-2, title.length()));
				modeNameEdit.setEnabled(false);
			}else{
				modeNameEdit.setText(title);
			}
			createBottomView(1, true);
			setLoadingDesc(1);
			setLoadingImage(3);
		}
	}

	private boolean isDefaultMode(){
		// Needs the exact full string; a description that merely starts with the prefix is not
		// treated as default.
		return title.equals(AFK_MODE) || title.equals(HOME_MODE) ||title.equals(TOUR_MODE) ||
				title.equals(NIGHT_MODE) ||title.equals(SLEEP_MODE) ||title.equals(WAKEUP_MODE);
	}
	@Override
	public void onModifyModeListener(int ret, int mode_id) {
		// Only ret 0 closes the screen; any other code keeps it open with the dialog in its
		// failure state.
		if(this == null || isFinishing()) return;
		if (ret == 0) {
			setResult(Activity.RESULT_OK, getIntent());
			dismissLoadingDialog();	
			finish();
		}else if(ret == -1){
			setLoadingDesc(1);
			setLoadingImage(3);
		}else{
			setLoadingDesc(1);
			setLoadingImage(3);
		}

	}

	@Override
	public void onModifyLinkageListener(int ret, int linkage_id) {

	}

	@Override
	public void onLinkagesChange(int ret) {

	}

	@Override
	public void onLinkageDetailChange(int ret, int linkageId) {

	}

	@Override
	public void onAccessIdChange(int ret) {

	}

	/**
	 * Work is posted with runOnUiThread so callbacks can call it. A new dialog is made only when
	 * none is showing, and a stale hidden one is dismissed first, so this method keeps at most one
	 * dialog up.
	 */
	protected void showLoadingDialog() {
		if(this == null || isFinishing()) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog == null || !loadingDialog.isShowing()) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					loadingDialog = new MyLoadingDialog(ModeModifyActivity.this);
					loadingDialog.show();
					isDialogShowing = true;
				}
			}
		});
	}

	protected void dismissLoadingDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The reference is cleared so the next showLoadingDialog builds a fresh dialog.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
					isDialogShowing = false;
				}
			}
		});
	}

	protected void setLoadingDesc(final int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing when no dialog exists.
				if (loadingDialog != null) {
					loadingDialog.setLoadingDesc(type);
				}
			}
		});
	}
	protected void setLoadingImage(final int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing when no dialog exists.
				if (loadingDialog != null) {
					loadingDialog.setLoadingImage(type);
				}
			}
		});
	}
}
