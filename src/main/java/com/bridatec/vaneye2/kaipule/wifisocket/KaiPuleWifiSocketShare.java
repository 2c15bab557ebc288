/*
 * Shows how much energy a socket endpoint used today, this week or this month, and an estimated
 * cost at the stored unit price. Each period's figure comes from two chained VaneDataSdkClient
 * queries on the endpoint's cumulative data point. The first query is sorted newest-first for the
 * latest reading, the second oldest-first for the earliest, and their difference is cached per
 * period. The radio buttons select the period through timeType, which the asynchronous callbacks
 * read, so the buttons are disabled while a chain runs.
 */
package com.bridatec.vaneye2.kaipule.wifisocket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.datasdk.api.VaneDataSdkClient;
import com.bridatec.datasdk.api.listener.VaneDataSdkListener;
import com.bridatec.datasdk.api.response.DPDataInPeriodTimeResponse;
import com.bridatec.datasdk.bean.datapoint.DPHistroyData;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.kaipule.wifisocket.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.sp.DefaultSP;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KaiPuleWifiSocketShare extends BaseActivity implements
		View.OnClickListener {
	String ep_name = "";
	private VaneDataSdkClient client = VaneDataSdkClient.getInstance();
	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.power_total_txt)
	TextView power_total_txt;
	@ViewInject(R.id.power_total_value)
	TextView power_total_value;
	@ViewInject(R.id.price_total_txt)
	TextView price_total_txt;
	@ViewInject(R.id.price_total_value)
	TextView price_total_value;
	@ViewInject(R.id.power_save_txt)
	TextView power_save_txt;
	@ViewInject(R.id.power_save_value)
	TextView power_save_value;
	@ViewInject(R.id.price_save_txt)
	TextView price_save_txt;
	@ViewInject(R.id.price_save_value)
	TextView price_save_value;

	/**
	 * Always prints two decimals and at least one integer digit, so 3.4 becomes 3.40.
	 */
	DecimalFormat df = new DecimalFormat("######0.00");
	private CommEpCtrl commEpCtrl;

	@ViewInject(R.id.btn_day)
	RadioButton btn_day;
	@ViewInject(R.id.btn_week)
	RadioButton btn_week;
	@ViewInject(R.id.btn_month)
	RadioButton btn_month;
	/**
	 * Per-period usage in kWh; 0 doubles as not fetched yet, so a period whose real usage is zero
	 * is queried again on every click.
	 */
	private double dayValue;
	private double monthValue;
	private double weekValue;
	/**
	 * Selected period: 1 day, 2 week, 3 month; it picks both the cached field and the label that
	 * the query callbacks fill.
	 */
	private int timeType = 1;
	private int dpId = 2; // 默认为普通插座的数据点
	private int epType;

	/**
	 * Starts of the current day, week and month, plus the creation time used as every query's end;
	 * computed once in init, so the windows stay fixed while the screen is open.
	 */
	private Date time_day;
	private Date time_week;
	private Date time_month;
	private Date time_now;

	/**
	 * Readings of the running chain; endValue must survive between the two requests because the
	 * second callback subtracts beginValue from it.
	 */
	private double beginValue, endValue;

	/**
	 * Sort directions for the real_time key; the success callback compares the sort it was called
	 * with against these to tell which step of the chain it is in.
	 */
	private static String upSort = "+";
	private static String downSort = "-";

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.wifi_socket_share);
		// Fields marked with ViewInject are filled by this call, so it must come before initDate,
		// which writes the title.
		ViewUtils.inject(this);
		init();
		// Order matters: init sets the period starts that initDate passes to the first query.
		initDate();
		add_listener();
	}
	
	private void init() {
		time_now = new Date();
		try {
			time_day = ConstructTimeConditionUtil.getNowDayBegin();
			time_week = ConstructTimeConditionUtil.getNowWeekBegin();
			time_month = ConstructTimeConditionUtil.getNowMonthBegin();
		} catch (ParseException e) {
			// On a parse failure the period start fields stay null and are passed to the queries
			// as they are.
			e.printStackTrace();
		}

	}

	private void initDate() {
		commEpCtrl = (CommEpCtrl) getIntent().getSerializableExtra(
				"commepctrl");
		ep_name = commEpCtrl.getSummary().getEpStatus().getAlias();
		title.setText(ep_name);
		epType = commEpCtrl.getSummary().getEpType();
		
		// Chooses which data point holds the cumulative reading; endpoint types not listed keep
		// the default of 2.
		switch (epType) {
			case EpConstants.CHAZUO_KPL_WIFI_EPTYPE :
			case EpConstants.CHAZUO_VANE_WIFI_EPTYPE :
				dpId = 2;
				break;
			case EpConstants.CHAZUO_PC_EPTYPE :
				dpId = 3; // 该类型用3号数据点
				break;
			default :
				break;
		}

		// Opens on the daily figure, matching timeType's starting value of 1.
		query_point_data(time_day, time_now, downSort);
	}

	private void add_listener() {
		back.setOnClickListener(this);
		btn_day.setOnClickListener(this);
		btn_week.setOnClickListener(this);
		btn_month.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = getIntent();
			// Result code 2 with the launching intent, to which no extras are added here.
			setResult(2, intent);
			finish();
			break;
		case R.id.btn_day:
			timeType = 1;
			// A nonzero cached figure is shown at once without a new request.
			if (dayValue  == 0) {
				query_point_data(time_day, time_now, downSort);
			} else {
				updateView("当日", dayValue);
			}
			break;
		case R.id.btn_week:
			timeType = 2;
			if (weekValue == 0) {
				query_point_data(time_week, time_now, downSort);
			} else {
				updateView("本周", weekValue);
			}
			break;
		case R.id.btn_month:
			timeType = 3;
			if (monthValue == 0) {
				query_point_data(time_month, time_now, downSort);
			} else {
				updateView("本月", monthValue);
			}
			break;
		}
	}
	
	/**
	 * Disabling the period buttons keeps timeType fixed while both chained requests are in flight.
	 */
	private void setBtnStatue(boolean statue) {
		btn_day.setClickable(statue);
		btn_week.setClickable(statue);
		btn_month.setClickable(statue);
	}

	/**
	 * 报告更新UI
	 * @param time 时间描述
	 * @param value 度值
	 */
	public void updateView(String time, double value) {
		// Example: value 3.45 with no stored price uses 0.538, giving 3.45 kWh and 3.45 × 0.538 =
		// 1.8561, shown as 1.86.
		double price = DefaultSP.getInstance(KaiPuleWifiSocketShare.this).getPriceKey();
		if (price == 0) {
			price = 0.538;
		}
		// A negative difference, where the newest reading is below the earliest, shows dashes
		// instead of numbers.
		if (value >= 0) {
			power_total_txt.setText(time + "累计电量");
			power_total_value.setText(df.format(value) + " kWh");
			price_total_txt.setText(time + "累计费用（仅供参考）");
			price_total_value.setText(df.format(value * price) + " 元");
		} else {
			power_total_txt.setText(time + "累计电量");
			power_total_value.setText("- -");
			price_total_txt.setText(time + "累计费用（仅供参考）");
			price_total_value.setText("- -");
		}
	}

	protected void query_point_data(final Date start, final Date end, final String mysort) {
		// The buttons are enabled again on failure, on a null or empty list, or once the ascending
		// step has finished.
		setBtnStatue(false);
		String page = "";
		String method = "";
		String methodParam = "";
		JSONObject temp = new JSONObject();
		try {
			// One record per page is enough: with the sort below, the single record is either the
			// newest or the oldest in the window.
			temp.put("currentPage", "1");
			temp.put("pageSize", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		page = temp.toString();
		String fields = "";

		JSONObject temp1 = new JSONObject();
		try {
			temp1.put("real_time", mysort);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String sort = temp1.toString();
		String filter = "";
		
		// Both requests of a chain use the same window, from the period start to time_now; only
		// the sort direction differs.
		client.queryDPDataInPeriodTime(commEpCtrl.getAppId(),
				commEpCtrl.getSummary().getEpId(), dpId, start, end,
				page.toString(), method, methodParam, fields, sort, filter,
				new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
					
					@Override
					public void onRequestStart() {
						
					}

					@Override
					public void onRequestFailed(String errorCode,
							String errorMessage) {
						// A failure redraws whatever the selected period already holds, so 0 or an
						// earlier figure stays visible; the redraw is posted to the UI thread.
						setBtnStatue(true);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch (timeType){
								case 1:
									updateView("当日", dayValue);
									break;
								case 2:
									updateView("本周", weekValue);
									break;
								case 3:
									updateView("本月", monthValue);
									break;
								}
							}
						});
					}

					@Override
					public void onDPDataInPeriodTimeRequestSuccess(
							DPDataInPeriodTimeResponse response) {
							List<DPHistroyData> histroyDatas = response.getDPHistroyDataList();
							// A null list only re-enables the buttons and leaves the display
							// unchanged.
							if (histroyDatas == null) {
								setBtnStatue(true);
							} else if (histroyDatas.size() != 0) {
								try {
									// First step: keep the newest reading and query the same
									// period again in ascending order; the return ends this
									// callback with the buttons still disabled.
									if (mysort.equals(downSort)) { // 查询末端节点值
										// The hps reading is stored in hundredths, so a raw 12345
										// becomes 123.45.
										endValue = Double
												.parseDouble(histroyDatas
														.get(0).getDataMap()
														.get("hps").toString()) / 100.0d;
										switch (timeType) {
										case 1:
											query_point_data(time_day, time_now, upSort);
											break;
										case 2:
											query_point_data(time_week, time_now, upSort);
											break;
										case 3:
											query_point_data(time_month, time_now, upSort);
											break;
										}
										return;
									} else if (mysort.equals(upSort)) { // 查询起始节点值
										setBtnStatue(true);
										beginValue = Double
												.parseDouble(histroyDatas
														.get(0).getDataMap()
														.get("hps").toString()) / 100.0d;
										// Example: newest 12345 and oldest 12000 give 123.45 −
										// 120.00 = 3.45 kWh, cached for the selected period.
										switch (timeType) {
										case 1:
											dayValue = endValue - beginValue;
											updateView("当日", dayValue);
											break;
										case 2:
											weekValue = endValue - beginValue;
											updateView("本周", weekValue);
											break;
										case 3:
											monthValue = endValue - beginValue;
											updateView("本月", monthValue);
											break;
										}
									}
								} catch (Exception e) {
									// A missing hps key or an unparsable value lands here and
									// redraws the period's previous cached figure.
									switch (timeType){
									case 1:
										updateView("当日", dayValue);
										break;
									case 2:
										updateView("本周", weekValue);
										break;
									case 3:
										updateView("本月", monthValue);
										break;
									}
								}
							} else {
								// No records in the window: the period is recorded and shown as
								// zero usage.
								setBtnStatue(true);
								switch (timeType){
								case 1:
									dayValue = 0;
									updateView("当日", dayValue);
									break;
								case 2:
									weekValue = 0;
									updateView("本周", weekValue);
									break;
								case 3:
									monthValue = 0;
									updateView("本月", monthValue);
									break;
								}
							}
					}
				});

	}
	
	/**
	 * 废弃的方法(用梯度算法的方法)
	 * @param start
	 * @param end
	 */
	protected void query_point_data2(final Date start, final Date end) {
		String page = "";
		String method = "gradient";
		JSONObject temp = new JSONObject();
		try {
			temp.put("gradientValue", "99%");
			temp.put("Frequency", "1000");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String methodParam = temp.toString();
		String fields = "";

		JSONObject temp1 = new JSONObject();
		try {
			temp1.put("real_time", "-"); // 倒序
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String sort = temp1.toString();
		String filter = "";
		
		client.queryDPDataInPeriodTime(commEpCtrl.getAppId(),
				commEpCtrl.getSummary().getEpId(), 2, start, end,
				page.toString(), method, methodParam, fields, sort, filter,
				new VaneDataSdkListener.onDPDataInPeriodTimeRequestListener() {
					
					@Override
					public void onRequestStart() {
						
					}

					@Override
					public void onRequestFailed(String errorCode,
							String errorMessage) {
						setBtnStatue(true);
					}

					@Override
					public void onDPDataInPeriodTimeRequestSuccess(
							DPDataInPeriodTimeResponse response) {
						setBtnStatue(true);
						List<DPHistroyData> histroyDatas = response.getDPHistroyDataList();
						if (histroyDatas != null) {
							if (histroyDatas.size() > 1) {
								try {
									double endValue = Double.parseDouble(histroyDatas
											.get(0).getDataMap().get("hps").toString()) / 100.0d;
									double beginValue = Double.parseDouble(histroyDatas
											.get(histroyDatas.size() - 1).getDataMap().get("hps").toString()) / 100.0d;
									switch (timeType) {
									case 1:
										dayValue = endValue - beginValue;
										updateView("当日", dayValue);
										break;
									case 2:
										weekValue = endValue - beginValue;
										updateView("本周", weekValue);
										break;
									case 3:
										monthValue = endValue - beginValue;
										updateView("本月", monthValue);
										break;
									}
								} catch (Exception e) {
									;
								}
							} else {
								switch (timeType){
								case 1:
									dayValue = 0;
									updateView("当日", dayValue);
									break;
								case 2:
									weekValue = 0;
									updateView("本周", weekValue);
									break;
								case 3:
									monthValue = 0;
									updateView("本月", monthValue);
									break;
								}
							}
						}
					}
				});

	}

}
