/*
 * Lets the user build a time condition, either a single time point or a start-to-end period, run
 * once or on chosen weekdays, using four hour and minute wheels and three popups anchored at the
 * bottom, and returns it as a LinkageCondition. Wheel listeners and click handling both write into
 * one TimeParamBean, which init takes from the launching intent or creates. This activity is
 * handed to each popup, and onClick handles the popup item ids as well as its own views. On submit
 * the bean gets a date, today's or, for a one-off whose time has passed, tomorrow's, and is turned
 * into the result under "time-condition".
 */
package com.bridatec.vaneye2.strategy;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.aircleaner.adapters.ACSelectDefineRepetitionAdapter.ALSelectDRCallBack;
import com.bridatec.vaneye2.aircleaner.domain.TimeParamBean;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerDefineRepetitionPopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.AirCleanerRepetitionPopupWindow;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView.WheelItemSelectedListener;
import com.bridatec.vaneye2.aircleaner.widget.TimeIntervalPopupWindow;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

public class CommonSelectTimeConditionActivity extends BaseActivity implements
		OnClickListener {

	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.submit)
	TextView submit;
	@ViewInject(R.id.repetition_layout)
	LinearLayout repetition_layout;
	
	@ViewInject(R.id.time_type_layout)
	LinearLayout time_type_layout;
	
	@ViewInject(R.id.repetition_content)
	TextView repetition_content;
	
	@ViewInject(R.id.interval_content)
	TextView interval_content;

	@ViewInject(R.id.bottom_layout)
	RelativeLayout bottom_layout;

	@ViewInject(R.id.hour)
	CycleWheelView hour;

	@ViewInject(R.id.minute)
	CycleWheelView minute;

	@ViewInject(R.id.end_minute)
	CycleWheelView end_minute;
	@ViewInject(R.id.end_minute_layout)
	RelativeLayout end_minute_layout;

	@ViewInject(R.id.center_devide)
	CycleWheelView center_devide;
	@ViewInject(R.id.center_devide_layout)
	RelativeLayout center_devide_layout;

	@ViewInject(R.id.end_hour)
	CycleWheelView end_hour;
	@ViewInject(R.id.end_hour_layout)
    RelativeLayout end_hour_layout;

	/**
	 * Holds every selection until submit: wheel listeners write hours and minutes into it, and
	 * onClick writes the reservation type, interval type, weeks and date.
	 */
	private TimeParamBean timeParamBean;

	AirCleanerRepetitionPopupWindow repetitionPopupWindow;
	AirCleanerDefineRepetitionPopupWindow drRepetitionPopupWindow;
	TimeIntervalPopupWindow intervalPopupWindow;

	/**
	 * Working set of weekdays; the custom-week popup edits a copy of the bean's weeks held here,
	 * and only confirm passes it back to the bean.
	 */
	private Set<Integer> weeks = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_select_time_condition);
		ViewUtils.inject(this);
		title.setText("定时预约");
		init();
		add_listener();
	}

	private void add_listener() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		repetition_layout.setOnClickListener(this);
		time_type_layout.setOnClickListener(this);
	}

	/**
	 * Wheels start at the current time; a passed-in "timeBean" then overrides them, otherwise a
	 * fresh bean is made. Listeners are set before the bean may be created, but they fire later:
	 * the wheels report each setSelection once the screen is built, and each user selection.
	 */
	private void init() {
		timeParamBean = (TimeParamBean) this.getIntent().getSerializableExtra(
				"timeBean");
		// 分隔
		ConstructTimeConditionUtil.init_CycleWheelView(center_devide, 2);

		// "HH:mm" split on ":" gives hour and minute text, e.g. "09:05" becomes "09" and "05",
		// which Integer.valueOf reads as 9 and 5.
		String[] cur_hms = ConstructTimeConditionUtil.get_today_date("HH:mm")
				.split(":");
		// 开始 时分
		ConstructTimeConditionUtil.init_CycleWheelView(hour, 0);
		hour.setSelection(Integer.valueOf(cur_hms[0]));
		hour.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("hour-----" + label);
				// Labels are parsed back to numbers, so a label of "07" stores 7 as the start
				// hour.
				timeParamBean.setStartHour(Integer.valueOf(label));
			}
		});

		ConstructTimeConditionUtil.init_CycleWheelView(end_hour, 0);
		end_hour.setSelection(Integer.valueOf(cur_hms[0]));
		end_hour.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {
			
			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("endhour-----" + label);
				timeParamBean.setEndHour(Integer.valueOf(label));
			}
		});

		ConstructTimeConditionUtil.init_CycleWheelView(minute, 1);
		minute.setSelection(Integer.valueOf(cur_hms[1]));
		minute.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("minute-----" + label);
				timeParamBean.setStartMinute(Integer.valueOf(label));
			}
		});

		ConstructTimeConditionUtil.init_CycleWheelView(end_minute, 1);
		end_minute.setSelection(Integer.valueOf(cur_hms[1]));
		end_minute.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {
					@Override
					public void onItemSelected(int position, String label) {
						System.out.println("minute-----" + label);
						timeParamBean.setEndMinute(Integer.valueOf(label));
					}
		});

		// Restoring a passed-in bean: reservation type 0 shows the one-off label, otherwise the
		// label is built from its weeks; interval type 1 also reveals the divider and the end
		// wheels.
		if (timeParamBean != null) {

			if (timeParamBean.getResevationType() == 0) {
				repetition_content.setText("只执行一次");
			} else {
				repetition_content.setText(ConstructTimeConditionUtil.getWorkdayString(timeParamBean.getWeeks()));
			}
			
			if (timeParamBean.getIntervalType() == 1) {
				interval_content.setText("时间段");
				center_devide_layout.setVisibility(View.VISIBLE);
				end_hour_layout.setVisibility(View.VISIBLE);
				end_minute_layout.setVisibility(View.VISIBLE);
			} 
							
			// These selections replace the current-time positions set above with the saved times.
			hour.setSelection(timeParamBean.getStartHour());
			end_hour.setSelection(timeParamBean.getEndHour());
			minute.setSelection(timeParamBean.getStartMinute());
			end_minute.setSelection(timeParamBean.getEndMinute());

		} else {
			timeParamBean = new TimeParamBean();
		}

	}

	@Override
	public void onClick(View arg0) {
		// One dispatcher for the activity's own views and for the rows and buttons inside the
		// popups.
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.repetition0:
			timeParamBean.setResevationType(0);

			// A one-off condition carries an empty weeks set.
			weeks.clear();
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("只执行一次");
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition1:
			timeParamBean.setResevationType(1);
			weeks.clear();
			// Adds 2, 3, 4, 5 and 6, five values, as the workday set; the label is fixed text
			// rather than built from them.
			for (int i = 2; i < 7; i++) {
				weeks.add(i);
			}
			timeParamBean.setWeeks(weeks);
			repetition_content.setText("工作日");
			dismissRepetitionPouupWidow();
			break;
		case R.id.repetition2:
			//自定义周
			dismissRepetitionPouupWidow();
			// Copying the bean's weeks means toggles in the popup touch only this copy, so cancel
			// leaves the bean's weeks as they were.
			weeks = new HashSet<Integer>(timeParamBean.getWeeks());
			showDRRepetitionPouupWidow();
			
			break;
		case R.id.dr_cancel:
			dismissdrRepetitionPopupWindow();
			break;
		case R.id.dr_confirm:
			dismissdrRepetitionPopupWindow();
			String content = null;
			// An empty selection falls back to a one-off condition; any chosen day makes it
			// repeating, with the label built from the set.
			if (weeks.size() == 0) {
				timeParamBean.setResevationType(0);
				content = "只执行一次";
			} else {
				content = ConstructTimeConditionUtil
						.getWorkdayString(weeks);
				timeParamBean.setResevationType(1);
			}
			repetition_content.setText(content);
			timeParamBean.setWeeks(weeks);
			break;
		case R.id.submit:
			// The date defaults to today; only the two one-off branches below can move it a day
			// ahead, and repeating conditions keep today's date without checking start against
			// end.
			String y_m_d = ConstructTimeConditionUtil.get_today_date("yyyy-MM-dd");
			String[] cts =  ConstructTimeConditionUtil.get_today_date("HH:mm").split(":");
			
			if (timeParamBean.getResevationType() == 0 && timeParamBean.getIntervalType() == 0) {
				// Per the branch notes, a true result means the start time is still ahead of now;
				// for an 08:00 start submitted at 22:30 the else branch dates the condition
				// tomorrow.
				if (ConstructTimeConditionUtil.time_compare(Integer.valueOf(cts[0]), Integer.valueOf(cts[1]), timeParamBean.getStartHour(), timeParamBean.getStartMinute())) {
					//时间未过，不加天数
				} else {
					//时间已过 日期+1天
					try {
						y_m_d = ConstructTimeConditionUtil.get_pre_or_after_date(y_m_d, 1);
					} catch (ParseException e) {
						// On a parse failure the date stays today's.
						e.printStackTrace();
					}
				}
			} 
			else if (timeParamBean.getResevationType() == 0 && timeParamBean.getIntervalType() == 1) {
				//时间段 结束时间要比开始时间大
				if (!ConstructTimeConditionUtil.time_compare( timeParamBean.getStartHour(), timeParamBean.getStartMinute(), timeParamBean.getEndHour(), timeParamBean.getEndMinute() )) {
					toastShow("时间段选择结束时间必须比开始时间大");
					return;
				}
				
				// For a period, the end time rather than the start decides whether today is still
				// usable, so a period already under way keeps today's date.
				if (ConstructTimeConditionUtil.time_compare(Integer.valueOf(cts[0]), Integer.valueOf(cts[1]), timeParamBean.getEndHour(), timeParamBean.getEndMinute())) {
					//时间未过，不加天数
				} else {
					//时间已过 日期+1天
					try {
						y_m_d = ConstructTimeConditionUtil.get_pre_or_after_date(y_m_d, 1);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}

			// Splitting "yyyy-MM-dd" on "-" gives year, month and day; Integer.valueOf drops
			// leading zeros, so "07" becomes 7.
			String[] ymds = y_m_d.split("-");
			timeParamBean.setYear(Integer.valueOf(ymds[0]));
			timeParamBean.setMonth(Integer.valueOf(ymds[1]));
			timeParamBean.setDay(Integer.valueOf(ymds[2]));

			//构造时间条件
			LinkageCondition timeCondition = ConstructTimeConditionUtil.construct_time_condition(this, timeParamBean);

			// The caller reads the condition from the "time-condition" extra of this RESULT_OK
			// intent.
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("time-condition", timeCondition);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			finish();

			break;
		case R.id.repetition_layout:
			showRepetitionPouupWidow();
			break;
		case R.id.time_type_layout:
			showIntervalPopupWindow();
			break;
		// Back to a time point: the end wheels are hidden and all four wheels reset to now, and
		// per init's note these selections reach the bean through the listeners.
		case R.id.interval0://时间点
			timeParamBean.setIntervalType(0);
			interval_content.setText("时间点");
			center_devide_layout.setVisibility(View.GONE);
			end_hour_layout.setVisibility(View.GONE);
			end_minute_layout.setVisibility(View.GONE);
			
			String[] cur_hms = ConstructTimeConditionUtil.get_today_date("HH:mm").split(":");
			setWheelTime(cur_hms);
			
			dismissIntervalPopupWindow();
			break;
		case R.id.interval1://时间段
			timeParamBean.setIntervalType(1);
			interval_content.setText("时间段");
			
			center_devide_layout.setVisibility(View.VISIBLE);
			end_hour_layout.setVisibility(View.VISIBLE);
			end_minute_layout.setVisibility(View.VISIBLE);
			
			// cur_hms was declared in the previous case, since all cases share one scope; here it
			// holds start hour, end hour, start minute and end minute, giving 00:00 to 00:01.
			cur_hms = new String[] {"0","0","0","1"};
			setWheelPeriodTime(cur_hms);
			
			dismissIntervalPopupWindow();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Takes [hour, minute] and puts both the start and end wheels on that same time.
	 */
	private void setWheelTime(String[] cur_hms) {
		hour.setSelection(Integer.valueOf(cur_hms[0]));
		end_hour.setSelection(Integer.valueOf(cur_hms[0]));
		minute.setSelection(Integer.valueOf(cur_hms[1]));
		end_minute.setSelection(Integer.valueOf(cur_hms[1]));
	}
	
	/**
	 * Takes four values in the order start hour, end hour, start minute, end minute, unlike
	 * setWheelTime's two-value array.
	 */
	private void setWheelPeriodTime(String[] cur_hms) {
		hour.setSelection(Integer.valueOf(cur_hms[0]));
		end_hour.setSelection(Integer.valueOf(cur_hms[1]));
		minute.setSelection(Integer.valueOf(cur_hms[2]));
		end_minute.setSelection(Integer.valueOf(cur_hms[3]));
	}
	
	private void showDRRepetitionPouupWidow() {
		weeks = new HashSet<Integer>(timeParamBean.getWeeks());

		// The popup is built on each opening and receives the weeks set that exists at that point. A later
		// reassignment of weeks is not passed to the popup, but the callback writes to whatever
		// set the field then holds.
		if (drRepetitionPopupWindow == null) {
			drRepetitionPopupWindow = new AirCleanerDefineRepetitionPopupWindow(this,
					this, new ALSelectDRCallBack() {

						@Override
						public void callBack(int position, boolean isCheck) {
							if (isCheck) {
								weeks.add(position);
							} else {
								if (weeks.contains(position)) {
									// Set has no remove(int), so position is boxed and removed as
									// an Integer value.
									weeks.remove(position);
								}
							}
						}

					}, weeks);
		}
		// From onClick this is already the UI thread, so runOnUiThread runs the show immediately.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				drRepetitionPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

	}

	/**
	 * Like the other two popups, this one is nulled on dismiss and rebuilt the next time it opens;
	 * the other two are rebuilt with the current label text.
	 */
	private void dismissdrRepetitionPopupWindow() {
		if (drRepetitionPopupWindow != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					drRepetitionPopupWindow.dismiss();
					drRepetitionPopupWindow = null;
				}
			});
		}
	}


	private void showRepetitionPouupWidow() {

		if (repetitionPopupWindow == null) {
			repetitionPopupWindow = new AirCleanerRepetitionPopupWindow(this,
					this, repetition_content.getText().toString().trim());
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				repetitionPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void dismissRepetitionPouupWidow() {
		if (repetitionPopupWindow != null) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					repetitionPopupWindow.dismiss();
					repetitionPopupWindow = null;
				}
			});
		}
	}
	
	private void showIntervalPopupWindow() {
		if (intervalPopupWindow == null) {
			intervalPopupWindow = new TimeIntervalPopupWindow(this,
					this, interval_content.getText().toString().trim());
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				intervalPopupWindow.showAtLocation(bottom_layout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void dismissIntervalPopupWindow() {
		if (intervalPopupWindow != null) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					intervalPopupWindow.dismiss();
					intervalPopupWindow = null;
				}
			});
		}
	}

}
