/*
 * A labelled tile for one air cleaner function, with three looks: active, greyed and plain power.
 * Each public method first writes the texts through show and then sets the colours, so the same
 * tile can switch between looks as the device state changes. show maps the function index to its
 * name, and the mode or gear index to the lower line.
 */
package com.bridatec.vaneye2.aircleaner.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

/**
 * One function button of the air cleaner screen: its name and its state. The function is 0 power,
 * 1 mode (index 0 auto, 1 manual, 2 sleep), 2 fan speed (gear index 0 to 4 for speeds 1 to 5),
 * 3 UV and 4 anion; an index of -1 means the function has none.
 */
public class AirCleanerFunDescView extends LinearLayout {
	private static final String[] FUNCTIONS = {"电源", "模式", "风速", "紫外线", "负离子"};
	private static final String[] MODES = {"自动", "手动", "睡眠"};

	private TextView name;
	private TextView desc;
	private LinearLayout view;

	public AirCleanerFunDescView(Context context) {
		this(context, null);
	}

	public AirCleanerFunDescView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.air_cleaner_fun_desc, this, true);
		name = (TextView) findViewById(R.id.name);
		desc = (TextView) findViewById(R.id.desc);
		// name, desc and view come from the layout inflated into this LinearLayout, so that layout
		// must contain all three ids.
		view = (LinearLayout) findViewById(R.id.view);
	}

	/** The function is active: highlighted, with its current mode or gear. */
	public void on_line(int fun, int mode, int gears) {
		show(fun, mode, gears);
		name.setTextColor(Color.WHITE);
		desc.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.parseColor("#14c9c0"));
	}

	/** The function is off or cannot be used (device offline or powered off): greyed. */
	public void off_line(int fun, int mode, int gears) {
		show(fun, mode, gears);
		name.setTextColor(Color.parseColor("#999999"));
		desc.setTextColor(Color.parseColor("#999999"));
		view.setBackgroundColor(Color.parseColor("#efefef"));
	}

	/** The power button of a device that is online and switched off: usable, not highlighted. */
	public void power_normal() {
		// Mode and gear of -1 leave the lower line empty, so only the name is shown.
		show(0, -1, -1);
		name.setTextColor(Color.parseColor("#0085ba"));
		desc.setTextColor(Color.parseColor("#0085ba"));
		view.setBackgroundColor(Color.WHITE);
	}

	private void show(int fun, int mode, int gears) {
		// An index outside FUNCTIONS leaves the name empty instead of throwing.
		name.setText(fun >= 0 && fun < FUNCTIONS.length ? FUNCTIONS[fun] : "");
		// A valid mode takes priority over gears: fun 1, mode 2, gears 3 shows the third entry of
		// MODES. A mode out of range, such as 3, falls through to the gear test.
		if (mode >= 0 && mode < MODES.length) {
			desc.setText(MODES[mode]);
		} else if (gears >= 0) {
			// Gears are zero-based, so gear 2 shows "3档".
			desc.setText((gears + 1) + "档");
		} else {
			desc.setText("");
		}
	}
}
