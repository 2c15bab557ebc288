/*
 * Lets the user add gas meters by account number. Submit posts the account and optional meter
 * number to the server on a background thread. On echoCode "0000", the returned meter records are
 * joined into comma-separated id and number strings. Each id is then registered on the UI thread
 * as a third-party device through UserFunction. The add callback shows success, sends two exit
 * broadcasts and finishes with RESULT_OK after 500 ms. Failures dismiss the loading dialog and
 * show a toast.
 */
package com.bridatec.vaneye2.gasmeter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.util.FastJsonTools;
import com.bridatec.vaneye2.utils.AppConstants;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.gasmeter.domain.MeterMessageRecord;
import com.bridatec.vaneye2.gasmeter.util.HttpRequest;

import java.util.List;

import org.json.JSONObject;

public class GasMeterAddActivity extends BaseActivity implements
		View.OnClickListener, UserFunction.OnUserFunctionListener {
	@ViewInject(R.id.user_number)
	EditText user_number;
	@ViewInject(R.id.meter_number)
	EditText meter_number;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.set)
	ImageView set;
	@ViewInject(R.id.submit)
	Button submit;
	private UserFunction userFunction;
	/**
	 * Both values are overwritten from the input fields in send_post() before use. meterNo is then
	 * reused to hold the joined meter numbers from the response.
	 */
	String userNo = "000001115907";
	String meterNo = "201710271604";
	String meterId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gas_meter_add);
		ViewUtils.inject(this);
		title.setText("智能燃气表添加");
		init();
		add_listener();
	}

	private void add_listener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		userFunction = UserFunction.getInstance(this);

		// Registration routes the UserFunction results, including onAddAccessIdListener, to this
		// activity.
		userFunction.registOnUserFunctionListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// Only the account number is required. An empty meter number is sent as an empty
			// string.
			if (!"".equals(user_number.getText().toString().trim())) {
				showLoadingDialog();
				new Thread(new Runnable() {
					public void run() {
						try {
							// Runs the network request off the UI thread. Any exception, including
							// a bad JSON reply, ends in the failure toast.
							send_post();
						} catch (Exception e) {
							e.printStackTrace();
							dismissLoadingDialog();
							toastShow("添加失败");
						}
					}
				}).start();
			} else {
				toastShow("请输入户号");
			}
			break;
		default:
			break;
		}
	}

	protected void send_post() throws Exception {
		String localUrl = AppConstants.SERVER + "expressdemo/recharge/rest/v1/pay/queryusermessage";
		String defalultCharest = "utf-8";// 默认指定编码
		JSONObject parmas = new JSONObject();
		userNo = user_number.getText().toString().trim();
		meterNo = meter_number.getText().toString().trim();
		if (TextUtils.isEmpty(meterNo)) {
			meterNo = "";
		}
		parmas.put("userNo", userNo);
		parmas.put("meterNo", meterNo);
		String ret = HttpRequest.sendPostRequest(localUrl, parmas,
				defalultCharest);
		JSONObject jsonObject = new JSONObject(ret);
		// "0000" is treated as success. Any other code shows the server's echoDes text.
		if ("0000".equals(jsonObject.optString("echoCode"))) {
			List<MeterMessageRecord> meterMessageRecords = FastJsonTools
					.createJsonToListBean(
							jsonObject.optString("meterMessageRecordList"),
							MeterMessageRecord.class);
			meterId = "";
			meterNo = "";
			// 拼接逗号分隔的表id和表号
			for (int i = 0; i < meterMessageRecords.size(); i++) {

				String recordMeterId = meterMessageRecords.get(i).getMeterId();
				String recordMeterNo = meterMessageRecords.get(i).getMeterNo();
				// Records with an empty id are skipped whole, so neither list gets an entry for
				// them.
				if (TextUtils.isEmpty(recordMeterId)) {
					continue;
				}

				// If the skipped record is the last one, the earlier entries keep their trailing
				// commas. For ids A, B and an empty id, meterId becomes "A,B," and meterNo becomes
				// "n1,n2,".
				if (i == (meterMessageRecords.size() - 1)) {
					if (!TextUtils.isEmpty(recordMeterId)) {
						meterId += recordMeterId;
					}
				} else {
					if (!TextUtils.isEmpty(recordMeterId)) {
						meterId += recordMeterId + ",";
					}
				}
				// An empty meter number keeps its place, so the numbers stay in step with the ids.
				if (i == (meterMessageRecords.size() - 1)) {
					meterNo += recordMeterNo == null ? "" : recordMeterNo;
				} else {
					meterNo += (recordMeterNo == null ? "" : recordMeterNo) + ",";
				}
			}
			// An empty id string means no usable meter came back, so nothing is registered.
			if (TextUtils.isEmpty(meterId)) {
				dismissLoadingDialog();
				toastShow("添加失败");
				return;
					
			}
			// The worker thread gets a looper and blocks in loop() until the UI-thread runnable
			// quits it. The device registration itself then runs on the UI thread.
			Looper.prepare();
			final Looper looper = Looper.myLooper();
			runOnUiThread(new Runnable() {
				public void run() {
					looper.quit();
					add_third_device();
				}
			});
			Looper.loop();
		} else {
			dismissLoadingDialog();
			toastShow(jsonObject.optString("echoDes"));
		}

	}

	private void add_third_device() {
		// The default split drops trailing empty strings, so "A,B," yields two ids.
		String[] ids = meterId.split(",");
		// A limit of -1 keeps empty and trailing entries, so nos has at least as many items as ids
		// and nos[i] stays paired with ids[i].
		String[] nos = meterNo.split(",", -1);
		for (int i = 0; i < ids.length; i++) {
			String appId = ids[i];
			// The meter id serves as appId, gateway id and endpoint id alike. The device info ids
			// and endpoint type are the same for every meter.
			String gwId = ids[i];
			String alias = nos[i];
			String ep_id = ids[i];
			String dev_info_id = "13327";// 设备信息id
			String ep_info_id = "13326";
			String ep_type = "111200001";
			// One call per meter. Each call can trigger its own onAddAccessIdListener.
			userFunction.addUserThirdAccessId(this, appId, gwId, alias, ep_id,
					dev_info_id, ep_info_id, ep_type, userNo, nos[i]);
		}
	}

	@Override
	public void onAddAccessIdListener(int result, String appId) {
		System.out.println("test1 ------- > ");
		dismissLoadingDialog();
		// Success is judged only by a non-null appId, and result is not read. On a null appId the
		// dialog closes with no message and the activity stays open.
		if (appId != null) {
			toastShow("添加成功");
			new Thread(new Runnable() {

				@Override
				public void run() {
					Intent exit_intent = new Intent();
					exit_intent.setAction("boradcast_action_exit");
					sendBroadcast(exit_intent);
					
					Intent main_exit_intent = new Intent();
					main_exit_intent.setAction("boradcast_main_exit");
					sendBroadcast(main_exit_intent);
					
					// The 500 ms delay runs after both broadcasts are sent, then the handler
					// finishes the activity.
					mHandler.sendEmptyMessageDelayed(0, 500);
					
				}
			}).start();
			
		}
	}

	/**
	 * The handler is created with the activity on its creating thread. handleMessage hands back
	 * the launching intent with RESULT_OK and closes the screen.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			setResult(RESULT_OK, getIntent());
			finish();
		};
	};
	/**
	 * The remaining UserFunction callbacks only print a marker line.
	 */
	@Override
	public void onRemoveAccessIdListener(int result, String appId) {
		System.out.println("test2 ------- > ");

	}

	@Override
	public void onModifyAccessIdListener(int result, String appId) {
		System.out.println("test3 ------- > ");

	}

	@Override
	public void onAddModeListener(int result, int modeId) {
		System.out.println("test4 ------- > ");

	}

	@Override
	public void onRemoveModeListener(int result, int modeId) {
		System.out.println("test5 ------- > ");

	}

	@Override
	public void onModifyModeListener(int result, int modeId) {
		System.out.println("test6 ------- > ");

	}

	@Override
	public void onAddLinkageListener(int result, int linkageId) {
		System.out.println("test7 ------- > ");

	}

	@Override
	public void onRemoveLinkageListener(int result, int linkageId) {
		System.out.println("test8 ------- > ");

	}

	@Override
	public void onModifyLinkageListener(int result, int linkageId) {
		System.out.println("test9 ------- > ");

	}

	@Override
	public void onModesChange(int result) {
		System.out.println("test10 ------- > ");

	}

	@Override
	public void onModeDetailChange(int result, int modeId) {
		System.out.println("test11 ------- > ");

	}

	@Override
	public void onLinkagesChange(int result) {
		System.out.println("test12 ------- > ");

	}

	@Override
	public void onLinkageDetailChange(int result, int linkageId) {
		System.out.println("test13 ------- > ");

	}

	@Override
	public void onAccessIdChange(int result) {
		System.out.println("test14 ------- > ");

	}
}
