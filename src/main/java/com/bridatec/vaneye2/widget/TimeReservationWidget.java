/*
 * Combines two cycle wheels, one for hours and one for minutes, into a single time picker view.
 * Only the two-argument constructor, which Android uses when inflating from XML, inflates the
 * layout, configures both wheels and attaches listeners that forward each selection to the
 * registered TimeReservationSelectedListener. Callers can preset the wheels through
 * setHourSelection and setMinuteSelection, which reset out-of-range values to 0.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.aircleaner.util.ConstructTimeConditionUtil;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView;
import com.bridatec.vaneye2.aircleaner.widget.CycleWheelView.WheelItemSelectedListener;

public class TimeReservationWidget extends LinearLayout {

	private CycleWheelView hour;
	private CycleWheelView minute;
	/**
	 * May be null; both wheel callbacks check it before forwarding, so selections made before a
	 * listener is set are only printed.
	 */
	TimeReservationSelectedListener timeReservationSelectedListener;

	public TimeReservationWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimeReservationWidget(Context context) {
		super(context);
	}

	public TimeReservationWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as root attaches the layout's children to this LinearLayout, so
		// findViewById on v searches this widget's own hierarchy.
		View v = inflater.inflate(R.layout.time_reservation_widget, this);
		hour = (CycleWheelView) v.findViewById(R.id.hour);
		minute = (CycleWheelView) v.findViewById(R.id.minute);
		ConstructTimeConditionUtil.init_CycleWheelView(hour, 0);
		ConstructTimeConditionUtil.init_CycleWheelView(minute, 1);
		hour.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("hour-----" + label);
				if (timeReservationSelectedListener != null)
					timeReservationSelectedListener.hourSelected(position, label);
			}
		});
		ConstructTimeConditionUtil.init_CycleWheelView(minute, 1);
		minute.setOnWheelItemSelectedListener(new WheelItemSelectedListener() {

			@Override
			public void onItemSelected(int position, String label) {
				System.out.println("minute-----" + label);
				if (timeReservationSelectedListener != null)
					timeReservationSelectedListener.minuteSelected(position, label);
			}
		});
	}

	/**
	 * @return the timeReservationSelectedListener
	 */
	public TimeReservationSelectedListener getTimeReservationSelectedListener() {
		return timeReservationSelectedListener;
	}

	/**
	 * @param timeReservationSelectedListener
	 *            the timeReservationSelectedListener to set
	 */
	public void setTimeReservationSelectedListener(TimeReservationSelectedListener timeReservationSelectedListener) {
		this.timeReservationSelectedListener = timeReservationSelectedListener;
	}

	/**
	 * Each method receives the wheel position and its label string; hours and minutes report
	 * through separate methods.
	 */
	public interface TimeReservationSelectedListener {
		void hourSelected(int position, String label);

		void minuteSelected(int position, String label);
	}

	/**
	 * hour: 00 - 24
	 * 
	 * @param hour
	 */
	public void setHourSelection(Integer hour) {
		// A null Integer throws NullPointerException on unboxing. Values outside 0..24 become 0,
		// so 25 selects position 0 while 24 is used as the wheel position unchanged.
		if (hour < 0 | hour > 24)
			hour = 0;
		this.hour.setSelection(hour);

	}

	/**
	 * minute:00 - 60
	 * 
	 * @param minute
	 */
	public void setMinuteSelection(Integer minute) {
		// Same rule as for hours with the range 0..60: both -5 and 61 become 0.
		if (minute < 0 | minute > 60)
			minute = 0;
		this.minute.setSelection(minute);
	}
}
