/*
 * Builds a device control screen from a UI template fetched from the server and keeps it in step
 * with the device's data points. onCreate calls getDpData, which takes the data point list from
 * the client's cache or from a request; parseDpInfos then turns each entry into a DpItemJo, asks
 * for its last value, and calls read_ui for the template. When the template query fails, read_ui
 * opens CommonControlActivity instead and finishes this one; on success display_view builds one
 * control per template field and records it in views under the data point id. Last-value responses
 * and the notifyListener callbacks store new states in the items and call update_view, which finds
 * the recorded control again by id and size class. send_flags stops a toggle that update_view
 * changes from sending that change back as a command.
 */
package com.bridatec.vaneye2.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDPInfoListRequestListener;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener.onDPLastDataRequestListener;
import com.bridatec.datasdk.api.response.DPInfoListResponse;
import com.bridatec.datasdk.api.response.DPLastDataResponse;
import com.bridatec.datasdk.bean.datapoint.DPInfo;
import com.bridatec.datasdk.bean.datapoint.DPSchema;
import com.bridatec.datasdk.bean.datapoint.field.BaseField;
import com.bridatec.datasdk.bean.datapoint.field.FactorField;
import com.bridatec.datasdk.bean.datapoint.field.ValueField;
import com.bridatec.usersdk.domain.ui.template.CommonUi;
import com.bridatec.usersdk.domain.ui.template.UiLayout;
import com.bridatec.usersdk.domain.ui.template.UiLayoutField;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.CommonUiTemplateQueryRequest;
import com.bridatec.usersdk.request.CommonUiTemplateQueryRequest.onCommonUiTemplateQueryRequestListener;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseControlActivity;
import com.bridatec.vaneye2.aircleaner.AirCleanerSetActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.HistroyData;
import com.bridatec.vaneye2.linkageservice.util.AnimateFirstDisplayListener;
import com.bridatec.vaneye2.widget.MyCommonDialog;
import com.bridatec.vaneye2.widget.MyCommonDialog.OnCLickListener;
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.bridatec.vaneye2.widget.RightIconTitleBar.RightIconTitleBarActionListener;
import com.bridatec.vaneye2.widget.RightIconTitleBar.RightIconTitleBarBackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonControlXActivity extends BaseControlActivity {

	/**
	 * Reassigned in parseDpInfos to the option list of the factor field parsed last; the controls
	 * and dialogs read their options per command key from cmdLists instead.
	 */
	private List<String> cmdList = new ArrayList<String>();
	/**
	 * Option lists of factor data points, keyed by command key. parseDpInfos fills it; the big
	 * enum control and the factor dialog in click_operation read from it.
	 */
	private Map<String, List<String>> cmdLists = new HashMap<String, List<String>>();
	/**
	 * Passed with options to every icon displayImage call in display_view.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@ViewInject(R.id.llRootView) // 根布局的rootView
	LinearLayout llRootView;

	@ViewInject(R.id.tbarCommonControl)
	// 右边带有功能按钮的titlebar
	RightIconTitleBar tbarCommonControl;

	@ViewInject(R.id.content) // 整个界面布局
	LinearLayout content;

	/**
	 * Type names matched against the schema field type in parseDpInfos. display_view and
	 * update_view test them with endsWith, click_operation with equals.
	 */
	private static final String VALUE = "value", TRIGGER = "trigger",
			BOOLEAN = "boolean", STRING = "string", FACTOR = "factor";

	/**
	 * Template pages, stored by the success callback of read_ui. They stay null until then, and
	 * update_view does nothing while they are null.
	 */
	List<CommonUi> commonUis;

	/**
	 * Control of each data point, keyed by get_key(dpId). update_view casts the entry back to the
	 * class it expects from the data point's type and size class, so both methods must agree. A
	 * later field with the same dp id replaces the earlier entry.
	 */
	private Map<String, View> views = new HashMap<String, View>();
	private CommonViewAdapter adapter;

	/**
	 * Seek bar percentage (0 to 100) shared by all value controls. Building a big value control,
	 * its plus and minus buttons and its seek bar listener all write it, and the middle value
	 * control passes it to its dialog when tapped.
	 */
	int pro = 100;
	DisplayImageOptions options;
	/**
	 * Per dp id string, whether the next toggle change should send a command. display_view sets
	 * each to true, update_view sets one to false just before it changes a toggle itself, and the
	 * toggle listener resets a false flag to true and skips the send.
	 */
	private Map<String, Boolean> send_flags = new HashMap<String, Boolean>();
	/**
	 * Raw data point descriptions for this endpoint; parseDpInfos sorts them in place by id.
	 */
	private List<DPInfo> dpInfos; // 指令信息列表
	/**
	 * One item per data point whose field type is recognised, in ascending id order because it is
	 * built from the sorted dpInfos.
	 */
	private List<DpItemJo> dpItems = new ArrayList<DpItemJo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before ViewUtils.inject, or the annotated views are not found.
		// notifyListener is installed before any data request is made.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_control_x);
		initDataChangeListener();
		ViewUtils.inject(this);
		// Icon options: a fallback drawable while loading, for an empty URI and on failure, memory
		// and disk caching, EXIF rotation, and 20-pixel rounded corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.common_default_icon2)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.common_default_icon2)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.common_default_icon2)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF參数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(20)).build();

		// When the cached list is used, this parses it and requests states and the template at
		// once. The template is shown later through runOnUiThread, so the title bar set up below
		// is ready before it.
		getDpData();

		tbarCommonControl.setTitleBackgroundColor(0);
		// 返回按钮图标
		tbarCommonControl.setBackImageRes(R.drawable.selector_btn_common_back);
		// 设置右边功能按钮的图标
		tbarCommonControl
				.setRightIcon(R.drawable.selector_btn_common_more);
		// 设置返回按钮的点击事件
		tbarCommonControl.setOnBackLinistener(new RightIconTitleBarBackListener() {

			@Override
			public void onBack() {
				finish();
			}
		});
		// 设置右边功能按钮的点击事件
		tbarCommonControl.setOnActionLinistener(new RightIconTitleBarActionListener() {

			@Override
			public void onAction() {
				Intent intent = new Intent(CommonControlXActivity.this,
						AirCleanerSetActivity.class);
				Bundle mBundle = new Bundle();
				// The endpoint object goes to the settings screen as a serializable extra; a
				// result code of 2 brings a new alias back through onActivityResult.
				mBundle.putSerializable("commepctrl", commEpCtrl);
				intent.putExtras(mBundle);
				// 通过startActivityForResult方法启动AirCleanerSet
				startActivityForResult(intent, 2);
			}
		});
		
    	// The title is the endpoint's alias when the endpoint is known and the alias is not empty,
    	// otherwise the endpoint id itself.
    	String name = mEpId;
    	EPointFunction.EPSummaryWithAppId EPSummary = EPointFunction.getInstance(this).getEPointByEpId(mEpId);
    	if(EPSummary != null) {
    		name = EPSummary.mSummary.getEpStatus().getAlias();
    		name = TextUtils.isEmpty(name)?mEpId:name;
    	}
		tbarCommonControl.setTitleMessage(name);

		tbarCommonControl.setTitleColor(Color.WHITE);
		notifyDataChange();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code: any result of 2 with data sets
		// the "ep-name" extra as the alias and as the title.
		super.onActivityResult(requestCode, resultCode, data);
		// 判断resultCode是否为2，如果是，则更新别名
		if (resultCode == 2 && data != null) {
			commEpCtrl.getSummary().getEpStatus()
					.setAlias(data.getStringExtra("ep-name"));
			tbarCommonControl.setTitleMessage(commEpCtrl.getSummary().getEpStatus()
					.getAlias());
		}
	}

	// 获取后台设定的页面
	private void read_ui() {
		// Queries the template by the endpoint's ep_info_id, with the listener passed to the
		// request built at the end. A failure or an exception opens CommonControlActivity instead;
		// success stores the pages and builds the controls on the UI thread.
		new CommonUiTemplateQueryRequest(commEpCtrl.getSummary().getEp_info_id(),
				new onCommonUiTemplateQueryRequestListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestFailed(String code, String msg) {
						activity_convert();
					}

					// Opens CommonControlActivity with the same app id, endpoint id, endpoint
					// type, online state and endpoint object, an empty gateway id, then finishes
					// this screen so back does not return to it.
					private void activity_convert() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								final CommEpCtrl epItem = commEpCtrl;
								Intent intent = new Intent(
										CommonControlXActivity.this,
										CommonControlActivity.class);
								intent.putExtra("gw_id", "");
								intent.putExtra("app_id", epItem.getAppId());
								intent.putExtra("ep_id", epItem.getSummary().getEpId());
								intent.putExtra("ep_type", epItem.getSummary().getEpType());

								Bundle mBundle = new Bundle();
								mBundle.putSerializable("commepctrl", epItem);
								intent.putExtra("ep_online", isOnline);  // 是否在线
								intent.putExtras(mBundle);
								startActivity(intent);
								finish();
							}
						});
					}

					@Override
					public void onRequestException(ApiException e) {
						activity_convert();
					}

					@Override
					public void onCommonUiTemplateQuerySuccess(
							List<CommonUi> commonUis) {
						// Stored before the UI-thread post, so update_view can find the template
						// even before display_view has built the controls; lookups in views then
						// find nothing and are caught.
						CommonControlXActivity.this.commonUis = commonUis;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								display_view();
							}
						});
					}
				}).build();

	}

	/**
	 * Builds the whole control screen from commonUis. Each page becomes a RelativeLayout that
	 * fills its parent; each template layout on it becomes a LinearLayout placed at its x and y
	 * point. Each field of a layout becomes a cell of equal width holding one inflated control.
	 * The control depends on the data point type and on bms_type's size class: 2 big, 1 middle, 0
	 * small. Layouts whose dp id matches no item in dpItems are skipped.
	 */
	protected void display_view() {
		for (CommonUi commonUi : commonUis) {
			final RelativeLayout ui_item = new RelativeLayout(
					CommonControlXActivity.this); // 整个布局文件
			// The template colour is hex digits without '#', so "FF8800" becomes "#FF8800"; a
			// string Color.parseColor cannot read throws IllegalArgumentException. The root view
			// takes each page's colour in turn, so the last page's colour stays.
			ui_item.setBackgroundColor(Color.parseColor("#"
					+ commonUi.getBgColor()));
			llRootView.setBackgroundColor(Color.parseColor("#"
					+ commonUi.getBgColor()));
			int width = get_digit(commonUi.getWidth(), 0, false);
			int height = get_digit(commonUi.getHeight(), 1, false);
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			ui_item.setLayoutParams(itemParams);
			for (final UiLayout uiLayout : commonUi.getLayout()) { // 界面中有多少指令
				// Links the template layout to a parsed data point by id; a layout for an unknown
				// or filtered-out data point gets no control.
				final DpItemJo dpItemJo = selected_dpinfo(uiLayout.getDpId());
				if (dpItemJo == null)
					continue;
				// Every shown data point starts with its flag set, so the first user change of a
				// toggle sends a command.
				send_flags.put("" + dpItemJo.getDpId(), true);

				final LinearLayout layout_item = new LinearLayout(
						CommonControlXActivity.this);
				layout_item.setGravity(Gravity.CENTER);
				// A "%" value is a share of the screen, width for type 0 and height for type 1:
				// "50%" on a 1080-pixel-wide screen gives 540. Other values are taken as pixels
				// and truncated.
				int layout_width = get_digit(uiLayout.getWidth(), 0, false);
				int layout_height = get_digit(uiLayout.getHeight(), 1, false);
				int layout_x_point = get_digit(uiLayout.getxPoint(), 0, true);
				int layout_y_point = get_digit(uiLayout.getyPoint(), 1, true);
				RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(
						layout_width, layout_height);

				for (final UiLayoutField field : uiLayout.getFields()) {
					final LinearLayout field_item = new LinearLayout(
							CommonControlXActivity.this);
					
					// Placeholder background until the field's background image has loaded, and
					// again if loading fails.
					field_item.setBackgroundResource(R.drawable.commonx_none_bg);
					
					// Label falls back from the data point's description to its command key, then
					// is replaced by fields[field].desc from the schema JSON. If any step of that
					// JSON is missing or cannot be parsed, the JSONException is printed and the
					// fallback stays.
					String field_desc = dpItemJo.getName();
					if (TextUtils.isEmpty(field_desc))
						field_desc = dpItemJo.getCmdKey();

					try {
						JSONObject jsonObject = new JSONObject(dpItemJo
								.getDpSchema().getSchemaStr());
						JSONObject fields = new JSONObject(
								jsonObject.optString("fields"));
						JSONObject field_temp = new JSONObject(
								fields.optString(field.getField()));
						field_desc = field_temp.getString("desc");
						System.out.println("test ------- > " + field_desc);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Loads the background without binding it to a view; once loaded it is rounded
					// to 10-pixel corners and set as the cell background. A failure or a null
					// bitmap keeps the placeholder.
					ImageLoader.getInstance().loadImage(field.getBgImage().getUrl(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
						
						@SuppressWarnings("deprecation")
						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							field_item.setBackgroundResource(R.drawable.commonx_none_bg);
						}
						
						@SuppressWarnings("deprecation")
						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							if(arg2 != null) {
								Bitmap roundBitmap = getRoundCornerImage(arg2, 10, HalfType.ALL);
								Drawable dw = new BitmapDrawable(getResources(), roundBitmap);
								field_item.setBackgroundDrawable(dw);
							} else {
								field_item.setBackgroundResource(R.drawable.commonx_none_bg);
							}
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
					
					// Fields share the layout width equally with integer division: a 540-pixel
					// layout with 2 fields gives two cells 270 pixels wide, each as high as the
					// layout.
					LinearLayout.LayoutParams field_params = new LinearLayout.LayoutParams(layout_width
							/ uiLayout.getFields().size(), layout_height);
					field_item.setLayoutParams(field_params);
					field_item.setGravity(Gravity.CENTER);

					if (dpItemJo.getType().endsWith(BOOLEAN)) {// 布尔值
						// Big boolean: a toggle switch, recorded in views so update_view can set
						// it. The initial state is used only when it is a Boolean; any other
						// state, such as the placeholder text, fails the cast, is printed and
						// leaves the switch off.
						if (bms_type(uiLayout.getWidth(), uiLayout.getHeight(),
								uiLayout.getFields().size()) == 2) {
							// big 是开关
							View child = LayoutInflater.from(
									CommonControlXActivity.this).inflate(
									R.layout.common_switch_big, null);

							ImageView icon = (ImageView) child
									.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(
									field.getIcon().getUrl(), icon, options,
									animateFirstListener);

							TextView name = (TextView) child
									.findViewById(R.id.name);
							name.setText(field_desc);

							final ToggleButton sw_btn = (ToggleButton) child
									.findViewById(R.id.sw_btn);
							views.put(get_key(dpItemJo.getDpId()), sw_btn);
							boolean temp = false;
							if (dpItemJo.getState() != null) {
								try {
									temp = (Boolean) dpItemJo.getState();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							// The state is applied before the listener is set, so showing the
							// initial state sends nothing.
							sw_btn.setChecked(temp);
							sw_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(CompoundButton arg0,
										boolean arg1) {
									// A read-only switch is put back to its stored state.
									// update_view clears the flag before changing the switch, so
									// the listener call that this causes only resets the flag and
									// sends nothing.
									if (dpItemJo.isRo()
											&& !dpItemJo.getType()
													.equals(STRING)) { // 不可操作
										update_view(dpItemJo.getDpId(), dpItemJo);
										return;
									}
									try {
										// A false flag means update_view caused this change: it is
										// reset and nothing is sent. If no flag is stored,
										// unboxing the null throws, the exception is printed and
										// the command is still sent.
										boolean flag = send_flags.get(""+dpItemJo.getDpId());
										if(!flag) {
											send_flags.put(""+dpItemJo.getDpId(), true);
											return ;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The command maps the data point's command key to the new
									// checked state.
									Map<String, Object> c = new HashMap<String, Object>();
									c.put(dpItemJo.getCmdKey(), arg1);
									sendCmd(dpItemJo.getDpId(), c);
								}
							});
							System.out.println("big ------- > sw");
							field_item.addView(child);
						} else if (bms_type(uiLayout.getWidth(),
								uiLayout.getHeight(), uiLayout.getFields()
										.size()) == 1) {
							// middle 是开关
							View child = LayoutInflater.from(
									CommonControlXActivity.this).inflate(
									R.layout.common_switch_middle, null);

							ImageView icon = (ImageView) child
									.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(
									field.getIcon().getUrl(), icon, options,
									animateFirstListener);

							TextView name = (TextView) child
									.findViewById(R.id.name);
							name.setText(field_desc);

							// Works as the big switch, with the middle layout.
							final ToggleButton sw_btn = (ToggleButton) child
									.findViewById(R.id.sw_btn);
							views.put(get_key(dpItemJo.getDpId()), sw_btn);
							boolean temp = false;
							if (dpItemJo.getState() != null) {
								try {
									temp = (Boolean) dpItemJo.getState();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							sw_btn.setChecked(temp);
							sw_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(CompoundButton arg0,
										boolean arg1) {
									if (dpItemJo.isRo()
											&& !dpItemJo.getType()
													.equals(STRING)) { // 不可操作
										update_view(dpItemJo.getDpId(), dpItemJo);
										return;
									}
									try {
										boolean flag = send_flags.get(""+dpItemJo.getDpId());
										if(!flag) {
											send_flags.put(""+dpItemJo.getDpId(), true);
											return ;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// send instruction
									Map<String, Object> c = new HashMap<String, Object>();
									c.put(dpItemJo.getCmdKey(), arg1);
									sendCmd(dpItemJo.getDpId(), c);
								}
							});
							System.out.println("middle ------- > sw");
							field_item.addView(child);
						} else {
							// small 是开关
							View child = LayoutInflater.from(CommonControlXActivity.this).inflate(R.layout.common_switch_small, null);

							ImageView icon = (ImageView) child.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(field.getIcon().getUrl(), icon, options, animateFirstListener);
							TextView name = (TextView) child.findViewById(R.id.name);
							name.setText(field_desc);

							boolean temp = false;
							if (dpItemJo.getState() != null) {
								try {
									temp = (Boolean) dpItemJo.getState();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							final TextView state = (TextView) child.findViewById(R.id.state);
							views.put(get_key(dpItemJo.getDpId()), state);
							// The text "开" or "关" is shown; update_view writes the same two texts
							// later.
							state.setText(temp ? "开" : "关");

							child.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									click_operation(dpItemJo, false);

								}
							});
							System.out.println("small ------- > sw");
							field_item.addView(child);
						}
					} else if (dpItemJo.getType().endsWith(FACTOR)) {// 枚举值
						// Big enum: one radio button per option of the command key, each sending
						// its option text as the value when clicked.
						if (bms_type(uiLayout.getWidth(), uiLayout.getHeight(),
								uiLayout.getFields().size()) == 2) {
							// big 是枚举
							View child = LayoutInflater.from(CommonControlXActivity.this).inflate(R.layout.common_enum_big, null);

							ImageView icon = (ImageView) child.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(field.getIcon().getUrl(), icon, options, animateFirstListener);
							TextView name = (TextView) child.findViewById(R.id.name);

							List<String> cmdList = new ArrayList<String>();
							try {
								cmdList = cmdLists.get(dpItemJo.getCmdKey());
							} catch (Exception e) {
								e.printStackTrace();
							}
							name.setText(field_desc);
							// Recorded as the group itself; update_view casts it back to
							// RadioGroup to check the option named by a new state.
							final FlowRadioGroup group = (FlowRadioGroup) child.findViewById(R.id.group);
							views.put(get_key(dpItemJo.getDpId()), group);
							for (int i = 0; i < cmdList.size(); i++) {
								// 增加单选按钮
								RadioButton tb = (RadioButton) LayoutInflater
										.from(CommonControlXActivity.this)
										.inflate(R.layout.commonx_radiobutton,
												null);
								tb.setGravity(Gravity.CENTER_HORIZONTAL);
								tb.setText(cmdList.get(i) + "");

								final String str = cmdList.get(i);
								tb.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										Map<String, Object> c = new HashMap<String, Object>();
										c.put(dpItemJo.getCmdKey(), str);
										sendCmd(dpItemJo.getDpId(), c);
									}
								});
								// Each option button is a fixed 90 by 40 pixels with 15-pixel
								// margins on every side.
								RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
										90, 40);
								int margin = 15;
								lp.setMargins(margin, margin, margin, margin);
								group.addView(tb, lp);
								// The option of a state loaded before the template is checked.
								if (str.equals(dpItemJo.getState() + "")) {
									group.check(tb.getId());
								}
							}

							System.out.println("big ------- > value");
							field_item.addView(child);
						} else if (bms_type(uiLayout.getWidth(),
								uiLayout.getHeight(), uiLayout.getFields()
										.size()) == 1) {
							// middle 是枚举
							View child = LayoutInflater.from(
									CommonControlXActivity.this).inflate(
									R.layout.common_enum_middle, null);

							ImageView icon = (ImageView) child
									.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(
									field.getIcon().getUrl(), icon, options,
									animateFirstListener);
							TextView name = (TextView) child
									.findViewById(R.id.name);
							name.setText(field_desc);
							// Middle enum: shows the state, with the unit after a space when one
							// is set; a tap opens the option dialog through click_operation.
							TextView sw_btn = (TextView) child
									.findViewById(R.id.sw_btn);
							views.put(get_key(dpItemJo.getDpId()), sw_btn);
							String desc;
							if (TextUtils.isEmpty(dpItemJo.getUnit())) {
								desc = dpItemJo.getState() + "";
							} else {
								desc = dpItemJo.getState() + " "
										+ dpItemJo.getUnit();
							}
							sw_btn.setText(desc);
							child.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									click_operation(dpItemJo, false);
								}
							});
							System.out.println("middle ------- > enmu");
							field_item.addView(child);
						} else {
							// small是枚举
							View child = LayoutInflater.from(
									CommonControlXActivity.this).inflate(
									R.layout.common_enum_small, null);

							ImageView icon = (ImageView) child
									.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(
									field.getIcon().getUrl(), icon, options,
									animateFirstListener);
							TextView name = (TextView) child
									.findViewById(R.id.name);
							name.setText(field_desc);
							TextView sw_btn = (TextView) child
									.findViewById(R.id.state);
							// Small enum: same text as the middle variant; it passes null as the
							// choice, which click_operation does not use for factor data points.
							views.put(get_key(dpItemJo.getDpId()), sw_btn);

							String desc;
							if (TextUtils.isEmpty(dpItemJo.getUnit())) {
								desc = dpItemJo.getState() + "";
							} else {
								desc = dpItemJo.getState() + " "
										+ dpItemJo.getUnit();
							}
							sw_btn.setText(desc);
							child.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									click_operation(dpItemJo, null);
								}
							});

							System.out.println("small ------- > enum");
							field_item.addView(child);
						}
					} else if (dpItemJo.getType().endsWith(VALUE)) {// 数值
						System.out.println("value ------- > "
								+ dpItemJo.getState());
						// Big value: a seek bar holding the state as a percentage of the min..max
						// range, with plus and minus buttons that step one percent.
						if (bms_type(uiLayout.getWidth(), uiLayout.getHeight(),
								uiLayout.getFields().size()) == 2) {
							// big 是数值
							View child = LayoutInflater.from(CommonControlXActivity.this).inflate(R.layout.common_spro_big, null);

							ImageView icon = (ImageView) child.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(field.getIcon().getUrl(), icon, options, animateFirstListener);

							TextView name = (TextView) child.findViewById(R.id.name);
							name.setText(field_desc);

							try {
								// Maps the current state onto the 0..100 seek bar. A zero range or a
								// non-numeric state throws, and pro keeps its earlier value.
								int range = dpItemJo.getMax() - dpItemJo.getMin();
								// For min 16, max 30 and state 23 the range is 14, so the bar is
								// set to (23 - 16) * 100 / 14 = 50.
								pro = (Integer.valueOf(dpItemJo.getState()
										.toString()) - dpItemJo.getMin()) * 100 / range;
							} catch (Exception e) {
								e.printStackTrace();
							}

							final TextView value = (TextView) child.findViewById(R.id.value);
							// The raw state is shown when there is one, otherwise the percentage.
							if (dpItemJo.getState() != null) {
								value.setText(dpItemJo.getState().toString());
							} else {
								value.setText(pro + "");
							}

							ImageView add = (ImageView) child.findViewById(R.id.add);
							ImageView sub = (ImageView) child.findViewById(R.id.sub);

							final SeekBar seekbar = (SeekBar) child.findViewById(R.id.seekbar);
							views.put(get_key(dpItemJo.getDpId()), seekbar);

							seekbar.setProgress(pro);
							// Read-only data points keep the label and number but hide every
							// control that could change them.
							if (dpItemJo.isRo()) { // 不可操作
								add.setVisibility(View.INVISIBLE);
								sub.setVisibility(View.INVISIBLE);
								seekbar.setVisibility(View.INVISIBLE);
							}

							add.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Steps from the bar's current position. The new percentage is
									// turned back into a value as range * progress / 100 + min:
									// with min 16, max 30 and progress 51 that is 14 * 51 / 100 =
									// 7, plus 16, so 23. Integer division can map neighbouring
									// percentages to the same value.
									pro = seekbar.getProgress();
									if (pro < 100) {
										pro++;
										value.setText(pro + "");
										seekbar.setProgress(pro);
										int currentProgress = seekbar
												.getProgress();
										int range = dpItemJo.getMax()
												- dpItemJo.getMin();
										int temp = range * currentProgress
												/ 100 + dpItemJo.getMin();

										Map<String, Object> cmd = new HashMap<String, Object>();
										cmd.put(dpItemJo.getCmdKey(), temp);
										sendCmd(dpItemJo.getDpId(), cmd);
									}

								}
							});
							// Same as the plus button, one percent down and never below 0.
							sub.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									pro = seekbar.getProgress();
									if (pro > 0) {
										pro--;
										value.setText(pro + "");
										seekbar.setProgress(pro);
										int currentProgress = seekbar
												.getProgress();
										int range = dpItemJo.getMax()
												- dpItemJo.getMin();
										int temp = range * currentProgress
												/ 100 + dpItemJo.getMin();

										Map<String, Object> cmd = new HashMap<String, Object>();
										cmd.put(dpItemJo.getCmdKey(), temp);
										sendCmd(dpItemJo.getDpId(), cmd);
									}
								}
							});
							// A command is sent only when the user lets go of the bar, never while
							// dragging. onProgressChanged also runs when update_view moves the
							// bar, which updates pro and the number shown but sends nothing.
							seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

								@Override
								public void onStopTrackingTouch(SeekBar arg0) {
									int currentProgress = seekbar.getProgress();
									int range = dpItemJo.getMax()
											- dpItemJo.getMin();
									int temp = range * currentProgress
											/ 100 + dpItemJo.getMin();
									// send instruction
									Map<String, Object> cmd = new HashMap<String, Object>();
									cmd.put(dpItemJo.getCmdKey(), temp);
									sendCmd(dpItemJo.getDpId(), cmd);
								}

								@Override
								public void onStartTrackingTouch(SeekBar arg0) {
								}

								@Override
								public void onProgressChanged(SeekBar arg0,
										int arg1, boolean arg2) {
									pro = arg1;
									value.setText(pro + "");
									seekbar.setProgress(pro);
								}
							});
							// Runs after the text was set from the state above, so the big value
							// control ends up showing the percentage.
							value.setText(pro + "");
							seekbar.setProgress(pro);

							System.out.println("big ------- > value");
							field_item.addView(child);
						} else if (bms_type(uiLayout.getWidth(),
								uiLayout.getHeight(), uiLayout.getFields()
										.size()) == 1) {
							// middle是数值
							View child = LayoutInflater.from(
									CommonControlXActivity.this).inflate(
									R.layout.common_spro_middle, null);

							ImageView icon = (ImageView) child
									.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(
									field.getIcon().getUrl(), icon, options,
									animateFirstListener);
							TextView name = (TextView) child
									.findViewById(R.id.name);
							// Middle value: shows the state with its unit and records that text
							// view for updates.
							TextView amount = (TextView) child
									.findViewById(R.id.amount);
							views.put(get_key(dpItemJo.getDpId()), amount);
							name.setText(field_desc);
							try {
								int range = dpItemJo.getMax()
										- dpItemJo.getMin();
								pro = (Integer.valueOf(dpItemJo.getState()
										.toString()) - dpItemJo.getMin()) * 100 / range;
							} catch (Exception e) {
								e.printStackTrace();
							}
							String value_desc;
							if (TextUtils.isEmpty(dpItemJo.getUnit())) {
								value_desc = new String(dpItemJo.getState() + "");
							} else {
								value_desc = new String(dpItemJo.getState() + " "
										+ dpItemJo.getUnit());
							}
							amount.setText(new String(value_desc));

							child.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// pro is the shared field, read when the tap happens, so the
									// dialog gets whatever value control last set it, not a value
									// fixed when this control was built.
									click_operation(dpItemJo, pro);
								}
							});
							System.out.println("middle ------- > enmu");
							field_item.addView(child);
						} else {
							// small 是数值
							View child = LayoutInflater.from(
									CommonControlXActivity.this).inflate(
									R.layout.common_spro_small, null);

							ImageView icon = (ImageView) child
									.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(
									field.getIcon().getUrl(), icon, options,
									animateFirstListener);
							TextView name = (TextView) child
									.findViewById(R.id.name);
							name.setText(field_desc);
							TextView state = (TextView) child
									.findViewById(R.id.state);
							views.put(get_key(dpItemJo.getDpId()), state);
							String desc;
							if (TextUtils.isEmpty(dpItemJo.getUnit())) {
								desc = dpItemJo.getState() + "";
							} else {
								desc = dpItemJo.getState() + " "
										+ dpItemJo.getUnit();
							}
							state.setText(desc);

							// Small value: the same text as the middle variant, but null is passed
							// as the dialog's choice.
							child.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									click_operation(dpItemJo, null);
								}
							});

							System.out.println("small ------- > enum");
							field_item.addView(child);
						}
					} else if (dpItemJo.getType().endsWith(TRIGGER)) {// 触发
						// Trigger controls only fire: a tap sends the command key with an empty
						// string through click_operation.
						if (bms_type(uiLayout.getWidth(), uiLayout.getHeight(),
								uiLayout.getFields().size()) == 2) {
							// big 是触发
							View child = LayoutInflater.from(
									CommonControlXActivity.this).inflate(
									R.layout.common_trigger_big, null);

							ImageView icon = (ImageView) child
									.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(
									field.getIcon().getUrl(), icon, options,
									animateFirstListener);
							TextView name = (TextView) child
									.findViewById(R.id.name);
							name.setText(field_desc);

							child.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									click_operation(dpItemJo, null);
								}
							});
							System.out.println("big ------- > trigger");
							field_item.addView(child);
						} else if (bms_type(uiLayout.getWidth(),
								uiLayout.getHeight(), uiLayout.getFields()
										.size()) == 1) {
							// middle 是触发
							View child = LayoutInflater.from(
									CommonControlXActivity.this).inflate(
									R.layout.common_trigger_middle, null);

							ImageView icon = (ImageView) child
									.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(
									field.getIcon().getUrl(), icon, options,
									animateFirstListener);
							TextView name = (TextView) child
									.findViewById(R.id.name);
							name.setText(field_desc);

							child.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									click_operation(dpItemJo, null);
								}
							});
							System.out.println("middle ------- > trigger");
							field_item.addView(child);
						} else {
							// small 是触发
							View child = LayoutInflater.from(this).inflate(
									R.layout.common_trigger_small, null);

							ImageView icon = (ImageView) child
									.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(
									field.getIcon().getUrl(), icon, options,
									animateFirstListener);
							TextView name = (TextView) child
									.findViewById(R.id.name);
							name.setText(field_desc);

							// The small trigger records a state text for update_view, but keeps it
							// hidden in every case.
							TextView state = (TextView) child
									.findViewById(R.id.state);
							views.put(get_key(dpItemJo.getDpId()), state);
							if (dpItemJo.getState() != null) {
								state.setText(dpItemJo.getState().toString());
								state.setVisibility(View.INVISIBLE);
							} else {
								state.setVisibility(View.INVISIBLE);
							}

							child.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									click_operation(dpItemJo, null);
								}
							});
							System.out.println("small ------- > trigger");
							field_item.addView(child);
						}
					} else if (dpItemJo.getType().endsWith(STRING)) {// 字符串
						// String controls only show their label; a tap passes that trimmed label
						// as the choice, and click_operation opens the dialog only when the data
						// point has a non-empty state.
						if (bms_type(uiLayout.getWidth(), uiLayout.getHeight(),
								uiLayout.getFields().size()) == 2) {
							// big
							View child = LayoutInflater.from(
									CommonControlXActivity.this).inflate(
									R.layout.common_show_big, null);

							ImageView icon = (ImageView) child
									.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(
									field.getIcon().getUrl(), icon, options, animateFirstListener);
							final TextView name = (TextView) child.findViewById(R.id.name);
							name.setText(field_desc);
							child.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									click_operation(dpItemJo, name.getText()
											.toString().trim());
								}
							});
							System.out.println("big ------- > else");
							field_item.addView(child);
						} else if (bms_type(uiLayout.getWidth(),
								uiLayout.getHeight(), uiLayout.getFields()
										.size()) == 1) {
							// middle
							View child = LayoutInflater.from(
									CommonControlXActivity.this).inflate(
									R.layout.common_show_middle, null);

							ImageView icon = (ImageView) child
									.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(
									field.getIcon().getUrl(), icon, options,
									animateFirstListener);
							final TextView name = (TextView) child
									.findViewById(R.id.name);
							name.setText(field_desc);
							child.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									click_operation(dpItemJo, name.getText()
											.toString().trim());
								}
							});
							System.out.println("middle ------- > else");
							field_item.addView(child);
						} else {
							// small
							View child = LayoutInflater.from(
									CommonControlXActivity.this).inflate(
									R.layout.common_show_small, null);

							ImageView icon = (ImageView) child
									.findViewById(R.id.icon);
							ImageLoader.getInstance().displayImage(
									field.getIcon().getUrl(), icon, options,
									animateFirstListener);
							final TextView name = (TextView) child
									.findViewById(R.id.name);
							name.setText(field_desc);
							child.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									click_operation(dpItemJo, name.getText()
											.toString().trim());
								}
							});
							System.out.println("small ------- > else");
							field_item.addView(child);
						}
					}
					layout_item.addView(field_item);
				}
				// The layout must be added first: RelativeLayout gives it default layout params on
				// addView, and setLayout copies those params, which would be null before.
				ui_item.addView(layout_item);
				setLayout(layout_item, layout_x_point, layout_y_point);
			}

			// Pages are stacked in content in template order.
			content.addView(ui_item);
		}
	}



	/**
	 * Decimal text of the id, so dp 3 gives "3"; send_flags builds the same keys with "" + dpId.
	 */
	private String get_key(int dpId) {
		return new String(dpId + "");
	}

	/**
	 * Linear scan of dpItems; when two items share an id the last one wins, and null means no item
	 * has that id.
	 */
	private DpItemJo selected_dpinfo(int dpId) {
		DpItemJo temp = null;
		for (DpItemJo dp : dpItems) {
			if (dpId == dp.getDpId()) {
				temp = dp;
			}
		}
		return temp;
	}

	/**
	 * Size class of one field. A "%" size is divided by the field count: "100%" wide and "40%"
	 * high with one field gives 100 and 40, big (2); with two fields 50 and 20, small (0); "80%"
	 * and "20%" with one field gives middle (1). A pixel size is turned into a fraction of the
	 * screen instead, so "540" on a 1080-pixel screen with one field gives 0.5. A string that is
	 * not a number throws NumberFormatException.
	 */
	private int bms_type(String width, String height, int size) {
		float wid, hei; // 1 = middle
		if (width.contains("%")) {
			wid = Float.valueOf((width.replace("%", ""))) / size;
		} else {
			wid = Float.valueOf((width)) / get_window_wh(0) / size;
		}

		if (height.contains("%")) {
			hei = Float.valueOf((height.replace("%", ""))) / size;
		} else {
			hei = Float.valueOf((height)) / get_window_wh(1) / size;
		}
		int type;
		if (wid >= 70 && hei >= 30) {
			type = 2; //2 = big
		} else if (wid >= 70 && hei < 30) {
			type = 1;
		} else {
			type = 0;
		}

		return type;
	}

	/**
	 * Places the view by margins from the parent's top-left corner; the new RelativeLayout params
	 * carry no alignment rules, so only the left and top margins decide the position. The copied
	 * width and height keep the view's size.
	 */
	private void setLayout(View view, int x, int y) {
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
				view.getLayoutParams());
		margin.setMargins(x, y, x + margin.width, y + margin.height);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				margin);
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Only "v" gives vertical; any other value, null included, gives horizontal.
	 */
	private int get_Orientation(String orientation) {
		int ori;
		if ("v".equals(orientation)) {
			ori = LinearLayout.VERTICAL;
		} else {
			ori = LinearLayout.HORIZONTAL;
		}
		return ori;
	}

	/**
	 * Turns a template size or position into pixels. With a "%" the number is that share of the
	 * screen width (type 0) or height (type 1): "25%" of a 1920-pixel height gives 480. Otherwise
	 * the number itself is truncated, so "120.7" gives 120.
	 */
	private int get_digit(String digit_str, int type, boolean isPoint) {
		int digit;
		if (digit_str.contains("%")) {
			int temp = get_window_wh(type);
			digit = (int) (Float.valueOf(digit_str.replace("%", "")) * temp / 100);
		} else {
			digit = (int) Float.valueOf(digit_str).floatValue();
		}

		WindowManager manager = this.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);

		return digit;
	}

	/**
	 * Type 0 gives the default display's width in pixels; any other type gives its height.
	 */
	private int get_window_wh(int type) {
		WindowManager manager = this.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);

		int digit;
		if (type == 0) {
			digit = dm.widthPixels;
		} else {
			digit = dm.heightPixels;
		}
		return digit;
	}

	/**
	 * Handles a tap on a control that does not send at once. Read-only data points return at once,
	 * except strings, which only show a dialog. Triggers send an empty string; factor, value and
	 * boolean data points open a MyCommonDialog and send the map's "cmd" entry when it reports a
	 * click. Types are compared with equals here.
	 */
	private void click_operation(final DpItemJo dpItemJo, final Object select) {
		if (dpItemJo.isRo() && !dpItemJo.getType().equals(STRING))  // 不可操作
			return;
		if (dpItemJo.getType().equals(TRIGGER)) {
			Map<String, Object> cmd = new HashMap<String, Object>();
			cmd.put(dpItemJo.getCmdKey(), "");
			sendCmd(dpItemJo.getDpId(), cmd);
		} else if (dpItemJo.getType().equals(FACTOR)) {
			List<String> temp = new ArrayList<String>();
			try {
				temp = cmdLists.get(dpItemJo.getCmdKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The factor dialog gets the option list of the command key, which is null when none
			// was stored. It sends only when the returned map has a "cmd" entry, and stays open
			// otherwise.
			final MyCommonDialog dialog = new MyCommonDialog(this, 4,
					temp);
			dialog.show();
			dialog.canceledOutside();
			dialog.setDialogListener(new OnCLickListener() {

				@Override
				public void onClick(View view, Map<String, Object> map) {
					if (map != null && map.containsKey("cmd")) {
						Map<String, Object> cmd = new HashMap<String, Object>();
						cmd.put(dpItemJo.getCmdKey(), map.get("cmd"));
						sendCmd(dpItemJo.getDpId(), cmd);
						dialog.dismissDialog();
					}
				}
			});
		} else if (dpItemJo.getType().equals(VALUE)) {
			final MyCommonDialog dialogValue = new MyCommonDialog(this, 5,
					dpItemJo, select);
			dialogValue.show();
			dialogValue.canceledOutside();
			dialogValue.setDialogListener(new OnCLickListener() {

				@Override
				public void onClick(View view, Map<String, Object> map) {
					// map.get("cmd") is sent as the value, so the dialog must report a non-null
					// map.
					Map<String, Object> cmd = new HashMap<String, Object>();
					cmd.put(dpItemJo.getCmdKey(), map.get("cmd"));
					sendCmd(dpItemJo.getDpId(), cmd);
					dialogValue.dismissDialog();
				}
			});
		} else if (dpItemJo.getType().equals(BOOLEAN)) {
			final MyCommonDialog dialogValue = new MyCommonDialog(this, 6,
					dpItemJo, select);
			dialogValue.show();
			dialogValue.canceledOutside();
			dialogValue.setDialogListener(new OnCLickListener() {

				@Override
				public void onClick(View view, Map<String, Object> map) {
					Map<String, Object> cmd = new HashMap<String, Object>();
					cmd.put(dpItemJo.getCmdKey(), map.get("cmd"));
					sendCmd(dpItemJo.getDpId(), cmd);
					dialogValue.dismissDialog();
				}
			});
		} else if (dpItemJo.getType().equals(STRING)) {
			// A string data point with no state, or an empty one, opens no dialog.
			if (dpItemJo.getState() == null
					|| TextUtils.isEmpty(dpItemJo.getState().toString())) {
				return;
			}
			final MyCommonDialog dialogValue = new MyCommonDialog(this, 7,
					dpItemJo, select);
			dialogValue.show();
			dialogValue.canceledOutside();
			dialogValue.setDialogListener(new OnCLickListener() {

				// The string dialog only closes; no command is sent for strings.
				@Override
				public void onClick(View view, Map<String, Object> map) {
					dialogValue.dismissDialog();
				}
			});
		}
	}

	/**
	 * Installs the listener through which device data reaches this screen; only onDpDateUpdate and
	 * onChangeDpStateAfterHttpOK act, the other callbacks do nothing.
	 */
	private void initDataChangeListener() {
		notifyListener = new onNotifyDataChangeListener() {
			
			@Override
			public void onNotifyDataChange() {
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onDpDateUpdate(String epId, int dpId,
					Map<String, Object> cmdData) {
				// Only pushed data for this endpoint counts, with ids compared ignoring case; null
				// or empty data is ignored.
				if(cmdData != null && !cmdData.isEmpty() && !TextUtils.isEmpty(epId) && epId.equalsIgnoreCase(mEpId)) {
					Object state = 0;
					
					DpItemJo temp = null;
					for(DpItemJo dpItemJo : dpItems) {
						// Every item with this dp id whose command key is in the data takes the
						// new value, but only the last of them is passed to update_view.
						if(dpItemJo.getDpId() == dpId && !TextUtils.isEmpty(dpItemJo.getCmdKey()) && cmdData.containsKey(dpItemJo.getCmdKey())) {
							state = cmdData.get(dpItemJo.getCmdKey());
							temp = dpItemJo;
							dpItemJo.setState(state);
						}
					}
					if (temp != null) {
						update_view(dpId, temp);
					}
				}
			}
			
			@Override
			public void onDpInfoUpdate(DPInfo dpInfo) {
				// 指令信息更新
			}

			@Override
			public void onDownLoadDpFileDone(HistroyData item, String filePath, String fileName) {
				
			}
			
			/**
			 * 通知数据请求结束监听器
			 */
			@Override
			public void onChangeDpStateAfterHttpOK(String epId, int dpId,
					Map<String, Object> cmdData) {
				// Applies the data sent for a command once the request succeeded. The first item
				// with this dp id takes the value of its command key, which is null when the key
				// is absent, and its control is updated.
				if(epId.equalsIgnoreCase(mEpId)) {
					if(cmdData != null) {  // 改变状态
						Object state = 0;
						for(DpItemJo dpItemJo : dpItems) {
							if(dpItemJo.getDpId() == dpId){
								state = cmdData.get(dpItemJo.getCmdKey());
								dpItemJo.setState(state);
								update_view(dpId, dpItemJo);
								break;
							}
						}
					}
				}
			}
			
			@Override
			public void onAnonymityLinkageUPdate() {
			}

			@Override
			public void onHistroyDpData(String epId, int dpId) {
			}
		};
	}
	/**
	 * Number of last-value responses received; the loading dialog closes once it reaches two less
	 * than the item count. With 5 items that is at the third response; with 1 or 2 items, at the
	 * first.
	 */
	private int count = 0;
	
	/**
	 * 获取指令信息
	 */
	private void getDpData() {
		// 获取当前终端指令列表
		if (client.getDPList(mEpId) != null && client.getDPList(mEpId).size() != 0) { // 如果存在，则显示指令信息界面
			dpInfos = client.getDPList(mEpId);
			parseDpInfos();
		} else {
			showLoadingDialog(); // 显示对话框
			client.queryDPInfoList(mAppId, mEpId, new onDPInfoListRequestListener() {

						@Override
						public void onRequestStart() {
						}

						@Override
						public void onRequestFailed(String code, String msg) {
							toastShow(msg);
							dismissLoadingDialog();
						}

						@Override
						public void onDPInfoListRequestSuccess(DPInfoListResponse resp) {
							dpInfos = resp.getDpInfoList();
							try {
								parseDpInfos();
							} catch (Exception e) {
								e.printStackTrace();
								dismissLoadingDialog();
							}
						}
					});
		}
	}

	/**
	 * 处理指令信息
	 */
	private void parseDpInfos() {
		// 设置指令排序规则
		Collections.sort(dpInfos, new Comparator<DPInfo>() {
			// Ascending order by id, compared without subtraction so large ids cannot overflow.
			@Override
			public int compare(DPInfo lhs, DPInfo rhs) {
				return lhs.getId() < rhs.getId() ? -1 : lhs.getId() == rhs.getId() ? 0 : 1;
			}
		});
		
		
		// Turns each data point into a DpItemJo: id, description and schema, read-only unless the
		// mode is exactly "rw", one command key, and the type of that key's field. Value fields
		// add unit, min, max and step; factor fields store their option list in cmdLists. An item
		// is dropped when its field type is unknown, its key is not in the field map, or its id is
		// negative.
		for (DPInfo info : dpInfos) {
			Log("-------> id: " + info.getId());
			Log("-------> EpId: " + info.getEpId());
			Log("-------> Description: " + info.getDescription());
			Log("-------> Type: " + info.getType());
			Log("-------> Mode: " + info.getMode());
			Log("-------> SchemaStr: " + info.getSchemaStr());
			
			Map<String, BaseField> dpFieldMap = info.getSchema().getDPFieldMap();
			
			DpItemJo dpItemJo = new DpItemJo();
			dpItemJo.setDpId(info.getId());
			dpItemJo.setName(info.getDescription());
			dpItemJo.setDpSchema(info.getSchema());

			if (info.getMode().equals("rw")) {
				dpItemJo.setRo(false);
			} else {
				dpItemJo.setRo(true);
			}

			DPSchema schema = info.getSchema();
			Set<String> set = schema.getDPFieldKeys();
			// Only the key taken last from the set is kept, so a schema with several fields yields
			// one command key, chosen by the set's iteration order.
			for (String cmdKey : set) {
				Log("-------> cmdKey: " + cmdKey);
				dpItemJo.setCmdKey(cmdKey);
			}
			
			if(dpFieldMap.containsKey(dpItemJo.getCmdKey())) {
				System.out.println("test ------- > "+dpFieldMap.get(dpItemJo.getCmdKey()));
				String fieldType = dpFieldMap.get(dpItemJo.getCmdKey()).getType();
				if (fieldType.equals(BOOLEAN)) {
					dpItemJo.setType(BOOLEAN);
				} else if (fieldType.equals(VALUE)) {
					dpItemJo.setType(VALUE);
					ValueField valueField = (ValueField)dpFieldMap.get(dpItemJo.getCmdKey());
					
					String unit = valueField.getUnit();
					if (!TextUtils.isEmpty(unit)) {
						dpItemJo.setUnit(unit);
					}
					dpItemJo.setMin(valueField.getMin());
					dpItemJo.setMax(valueField.getMax());
					dpItemJo.setStep(valueField.getStep());
				} else if (fieldType.equals(FACTOR)) {
					dpItemJo.setType(FACTOR);
					FactorField factorField = (FactorField)dpFieldMap.get(dpItemJo.getCmdKey());
					cmdList = factorField.getCmdList();
					cmdLists.put(dpItemJo.getCmdKey(), cmdList);
				} else if (fieldType.equals(TRIGGER)) {
					dpItemJo.setType(TRIGGER);
				} else if (fieldType.equals(STRING)){
					dpItemJo.setType(STRING);
				} else {
					// Skips the item, so dpItems never holds a data point without one of the five
					// types.
					continue;
				}
				
				// Only ids of 0 or more are kept.
				if (dpItemJo.getDpId() > -1) {// 排除空数据
					dpItems.add(dpItemJo);
				}
			}
		}
		// One last-value request per item. read_ui is called without waiting for them, so states
		// and template arrive in either order: a state that comes first is already in the item
		// when display_view reads it, and a later one reaches the control through update_view.
		if (dpItems.size() != 0) {// 显示指令状态
			for (final DpItemJo dij : dpItems) {
				client.queryDPLastData(mAppId, mEpId, dij.getDpId(), new onDPLastDataRequestListener() {

					@Override
					public void onRequestStart() {
					}
					
					@Override
					public void onRequestFailed(String code, String msg) {
						toastShow(msg);
						dismissLoadingDialog();
					}
					
					@SuppressWarnings("unchecked")
					@Override
					public void onDPLastDataRequestSuccess(DPLastDataResponse resp) {
						Map<String, Object> rd = (Map<String, Object>) resp.getRespData();
						// A response is applied only when its dp id matches the item's and it has
						// data. Otherwise the state becomes a placeholder text, which boolean and
						// number conversions later fail on and print.
						if(dij.getDpId() == resp.getDpId() && rd != null) {
							Log(dij.getCmdKey());
							Log(rd.get(dij.getCmdKey()));
							dij.setState(rd.get(dij.getCmdKey()));
						} else {
							dij.setState("暂无数据");
						}
						update_view(dij.getDpId(), dij);
						count++;
						if(count >= dpItems.size()-2){
							dismissLoadingDialog();
						}
					}
				});
			}
			// Requests the template only when at least one data point is usable.
			read_ui();
		} else {
			// With no usable data point no template is requested and the screen stays empty.
			dismissLoadingDialog();
		}
	}
	
	 /**
	  * Returns a new ARGB_8888 bitmap of the same size with rounded corners of roundPixels. A
	  * rounded rectangle is drawn first, then the image is drawn with SRC_IN, so only pixels
	  * inside the rectangle are kept. ALL returns the whole result; LEFT and TOP cut roundPixels
	  * off the right or the bottom edge, so the corners on that side lose their rounding.
	  */
	 public static Bitmap getRoundCornerImage(Bitmap bitmap,int roundPixels, HalfType half){
		 int width = bitmap.getWidth();
		 int height = bitmap.getHeight();
		 
		 Bitmap roundConcerImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(roundConcerImage);
		 
		 Paint paint = new Paint();
		 Rect rect = new Rect(0, 0, width, height);
		 RectF rectF = new RectF(rect);
		 paint.setAntiAlias(true);
		 
		 canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);
		 
		 paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		 // A null source rect draws the whole image into rect; the sizes are equal, so it is not
		 // scaled.
		 canvas.drawBitmap(bitmap, null, rect, paint);
		 
		 switch(half){
		 case LEFT:
			roundConcerImage = Bitmap.createBitmap(roundConcerImage, 0, 0, width-roundPixels, height);
			break;
		 case RIGHT:
			roundConcerImage = Bitmap.createBitmap(roundConcerImage, width-roundPixels, 0, width-roundPixels, height);
			break;
		 case TOP:
			roundConcerImage = Bitmap.createBitmap(roundConcerImage, 0, 0, width, height-roundPixels);
			break;
		 case BOTTOM:
			roundConcerImage = Bitmap.createBitmap(roundConcerImage, 0, height-roundPixels, width, height-roundPixels);
			 break;
		 default:
			 break;
		 }
		 
		 return roundConcerImage;
	 }

	/**
	 * Shows a data point's stored state in its control. For each template layout with this dp id
	 * the size class is worked out again to know which control display_view recorded, and that
	 * control is cast back and updated. Any lookup, cast or conversion failure is printed and the
	 * control is left as it was. String data points and big or middle triggers have nothing to
	 * update.
	 */
	protected void update_view(int dpId,  DpItemJo dpItemJo) {
		if(commonUis != null) {
			for (CommonUi commonUi : commonUis) {
				for (UiLayout uiLayout : commonUi.getLayout()) {
					if(dpId == uiLayout.getDpId()){
						int type = bms_type(uiLayout.getWidth(),uiLayout.getHeight(), uiLayout.getFields().size());
						if (dpItemJo.getType().endsWith(BOOLEAN)) {// 布尔值
							switch(type){
							case 0:
								try {
									TextView sw_btn = (TextView) views.get(get_key(dpId));
									// A state that is not a Boolean, such as the placeholder text,
									// fails the cast here and leaves the old text.
									sw_btn.setText(((Boolean)dpItemJo.getState()) ? "开" : "关");
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 1:
								try {
									ToggleButton sw_btn = (ToggleButton) views.get(get_key(dpId));
									boolean state = (Boolean)dpItemJo.getState();
									// Only a different state fires the toggle listener: clearing the
									// flag then tells it to ignore the change this update causes.
									if (sw_btn.isChecked() != state) {
										send_flags.put(""+dpId, false);
										sw_btn.setChecked(state);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 2:
								try {
									ToggleButton sw_btn = (ToggleButton) views.get(get_key(dpId));
									boolean state = (Boolean)dpItemJo.getState();
									if (sw_btn.isChecked() != state) {
										send_flags.put(""+dpId, false);
										sw_btn.setChecked(state);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						} else if (dpItemJo.getType().endsWith(FACTOR)) {// 枚举值
							switch(type){
							case 0:
								try {
									TextView sw_btn = (TextView) views.get(get_key(dpId));
									String desc;
									if (TextUtils.isEmpty(dpItemJo.getUnit())) {
										desc = dpItemJo.getState() + "";
									} else {
										desc = dpItemJo.getState() + " "
												+ dpItemJo.getUnit();
									}
									sw_btn.setText(desc);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 1:
								try {
									TextView sw_btn = (TextView) views.get(get_key(dpId));
									String desc;
									if (TextUtils.isEmpty(dpItemJo.getUnit())) {
										desc = dpItemJo.getState() + "";
									} else {
										desc = dpItemJo.getState() + " "
												+ dpItemJo.getUnit();
									}
									sw_btn.setText(desc);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 2:
								try {
									// Checks the option named by the state (none if no option is).
									RadioGroup group = (RadioGroup) views.get(get_key(dpId));
									// When no option's text equals the state, check(-1) clears the
									// selection.
									int checked = -1;
									for (int i = 0; i < group.getChildCount(); i++) {
										if (((RadioButton) group.getChildAt(i)).getText().toString().equals(dpItemJo.getState() + "")) {
											checked = group.getChildAt(i).getId();
										}
									}
									group.check(checked);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						} else if (dpItemJo.getType().endsWith(VALUE)) {// 数值
							switch(type){
							case 0:
								try {
									TextView sw_btn = (TextView) views.get(get_key(dpId));
									String desc;
									if (TextUtils.isEmpty(dpItemJo.getUnit())) {
										desc = dpItemJo.getState() + "";
									} else {
										desc = dpItemJo.getState() + " "
												+ dpItemJo.getUnit();
									}
									sw_btn.setText(desc);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 1:
								try {
									TextView sw_btn = (TextView) views.get(get_key(dpId));
									String desc;
									if (TextUtils.isEmpty(dpItemJo.getUnit())) {
										desc = dpItemJo.getState() + "";
									} else {
										desc = dpItemJo.getState() + " "
												+ dpItemJo.getUnit();
									}
									sw_btn.setText(desc);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							case 2:
								try {
									// Maps the state onto the bar as display_view does.
									SeekBar seekbar = (SeekBar) views.get(get_key(dpId));
									int range = dpItemJo.getMax() - dpItemJo.getMin();
									// Moving the bar also runs its onProgressChanged, which
									// updates pro and the number shown; no command is sent, since
									// sending happens only when a drag ends.
									seekbar.setProgress((Integer.valueOf(dpItemJo.getState()
											.toString()) - dpItemJo.getMin()) * 100 / range);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						} else if (dpItemJo.getType().endsWith(TRIGGER)) {// 触发
							switch(type){
							case 0:
								try {
									TextView sw_btn = (TextView) views.get(get_key(dpId));
									String desc;
									if (TextUtils.isEmpty(dpItemJo.getUnit())) {
										desc = dpItemJo.getState() + "";
									} else {
										desc = dpItemJo.getState() + " "
												+ dpItemJo.getUnit();
									}
									sw_btn.setText(desc);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Which part of the rounded image getRoundCornerImage returns: the whole image for ALL, a
	 * cropped side for the others.
	 */
	public enum HalfType{
		LEFT, RIGHT, TOP, BOTTOM, ALL;
	}
}
