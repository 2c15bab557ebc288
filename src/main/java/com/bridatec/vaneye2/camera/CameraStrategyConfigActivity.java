/*
 * Edits two camera linkage commands, picture and video, held as a list of string maps, and returns
 * the list as the activity result. initView reads ep_id and app_id and sets the title from the
 * endpoint alias. initData takes the cmds list from the intent or builds defaults, then sets each
 * toggle from the entry whose dpid matches. Toggle clicks write "1" or "0" back into the list, and
 * the back button, or system Back in select mode, returns it with result code 17.
 */
package com.bridatec.vaneye2.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.EPointFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置摄像头的联动策略
 */
public class CameraStrategyConfigActivity extends BaseActivity {

	// 拍照和录像
	private ToggleButton camera_paizhao, camera_shexiang;
	private String epId;
	private List<Map<String, String>> result = new ArrayList<Map<String, String>>();
	/**
	 * Parallel arrays: DP_ID[i] pairs with CMD_KEY[i], so dpid 4 carries picture_control and dpid
	 * 2 carries video_control.
	 */
	private int[] DP_ID = { 4, 2 };
	private String[] CMD_KEY = { "picture_control", "video_control" };
	private final int CAMERA_ACTION = 17;
	private TextView camera_action_title;

	private String appId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ep_camera_strategy_config);
		// initView runs first because the default maps built in initData copy its epId and appId.
		initView();
		onClick();
		initData();
	}

	private void initData() {
		@SuppressWarnings("unchecked")
		List<Map<String, String>> cmds = (List<Map<String, String>>) getIntent()
				.getExtras().get("cmds");

		if (null != cmds && cmds.size() > 0) {
			// A passed-in list is used as it is; the click handlers address entries by position,
			// so the list needs at least two entries, with the picture entry first and the video
			// entry second.
			result = cmds;
		} else {
			result.clear();
			for (int i = 0; i < DP_ID.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(CMD_KEY[i], String.valueOf(0));
				map.put("appid", appId);
				map.put("epid", epId);
				map.put("dpid", String.valueOf(DP_ID[i]));
				result.add(map);
			}
		}

		for (Map<String, String> cmdmap : result) {
			// dpid must parse as an integer and each entry must hold its command key, or the
			// lookups below throw; other dpids are skipped.
			int dpId = Integer.valueOf(cmdmap.get("dpid"));
			switch (dpId) {
			case 4:
				if (cmdmap.get(CMD_KEY[0]).equals(String.valueOf(1))) {
					camera_paizhao.setChecked(true);
				} else {
					camera_paizhao.setChecked(false);
				}
				break;
			case 2:
				if (cmdmap.get(CMD_KEY[1]).equals(String.valueOf(1))) {
					camera_shexiang.setChecked(true);
				} else {
					camera_shexiang.setChecked(false);
				}
				break;
			default:
				break;
			}
		}
	}

	private void onClick() {
		camera_paizhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				result.get(0).put(
						CMD_KEY[0],
						camera_paizhao.isChecked() ? String.valueOf(1)
								: String.valueOf(0));
			}
		});

		camera_shexiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				result.get(1).put(
						CMD_KEY[1],
						camera_shexiang.isChecked() ? String.valueOf(1)
								: String.valueOf(0));
			}
		});

		findViewById(R.id.camera_action_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putSerializable("cmd", (Serializable) result);
						setResult(CAMERA_ACTION, getIntent().putExtras(b));
						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Without selectMode, Back leaves with no result set; the on-screen back button always
		// returns the list.
		boolean selectMode = getIntent().getBooleanExtra("selectMode", false);
		if (selectMode) {
			Bundle b = new Bundle();
			b.putSerializable("cmd", (Serializable) result);
			setResult(CAMERA_ACTION, getIntent().putExtras(b));
		}
		super.onBackPressed();
		finish();
	}

	private void initView() {
		camera_action_title = (TextView) findViewById(R.id.camera_action_title);
		camera_paizhao = (ToggleButton) findViewById(R.id.camera_paizhao);
		camera_shexiang = (ToggleButton) findViewById(R.id.camera_shexiang);
		epId = getIntent().getStringExtra("ep_id");
		appId = getIntent().getStringExtra("app_id");

		EPointFunction.EPSummaryWithAppId summary = EPointFunction.getInstance(this)
				.getEPointByEpId(epId);
		String epName = "摄像头";
		if (null != summary) {
			epName = summary.mSummary.getEpStatus().getAlias();
		}

		camera_action_title.setText(epName + "（状态模式）");
	}

}
