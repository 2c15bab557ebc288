/*
 * Shows a full-screen popup where the user drags a seek bar to pick an integer between min and
 * max, and it keeps a text label updated with the value and its unit. The seek bar itself runs
 * from 0 to max minus min, so min is added back whenever a value is shown or reported. A unit
 * containing "0.1" is shown with that prefix removed and the number divided by ten, while the
 * value reported to the listener stays the raw integer. The listener gets one value when a drag
 * ends, and an onDismiss call when the close view or the outer layout is tapped.
 */
package com.bridatec.vaneye2.mode;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

import java.text.NumberFormat;

public class ModeCommonValuePopWindow extends PopupWindow implements
		SeekBar.OnSeekBarChangeListener {
	private SeekBar seekBar;
	private TextView seek_progress_txt;
	private onCommonValuePopWindowListener listener;
	private String unit;
	private int min;
	private int max;
	private int progress;
	private NumberFormat format;
	private boolean hasDot = false;

	public ModeCommonValuePopWindow(Context context, int max, int min,
			int progress, String unit,
			onCommonValuePopWindowListener listener) {
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.mode_dp_value_popwindow, null);
		this.max = max;
		this.min = min;
		this.progress = progress;
		this.listener = listener;
		//单位含“0.1”时去掉该前缀，显示值除以10
		if(unit.contains("0.1")){
			this.unit = unit.replace("0.1", "");
			hasDot = true;
		}else{
			this.unit = unit;
		}
		format = NumberFormat.getPercentInstance();
		format.setMinimumFractionDigits(0);
		initView(view);
		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的背景并使其可点击
		ColorDrawable dw = new ColorDrawable(1711276032); 
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		this.setTouchable(true); 
		this.setOutsideTouchable(true); 
	}

	/**
	 * Looks up the label and seek bar and sets them to the starting value, then wires both close
	 * targets to dismiss the window and notify the listener.
	 */
	private void initView(View view) {
		seek_progress_txt = (TextView) view
				.findViewById(R.id.seek_progress_txt);
		if(hasDot){
			// The starting label uses the absolute progress passed in, while later updates rebuild
			// it from the bar offset plus min; both give the same text for the same value.
			seek_progress_txt.setText(progress/10f + " " + unit);
		}else{
			seek_progress_txt.setText(progress + " " + unit);
		}
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		// Shifts the range to start at zero, e.g. min 16, max 30 and progress 20 give a bar
		// maximum of 14 at position 4; SeekBar clamps a progress outside min..max to the bar's
		// ends.
		seekBar.setMax(max - min);
		seekBar.setProgress(progress - min);
		seekBar.setOnSeekBarChangeListener(this);
		view.findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if(listener!=null)listener.onDismiss();
			}
		});
		view.findViewById(R.id.mode_pop_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if(listener!=null)listener.onDismiss();
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Stores the bar offset, not the absolute value.
		this.progress = progress;
		if(hasDot){
			seek_progress_txt.setText((min + progress)/10f + " " + unit);
		}else{
			seek_progress_txt.setText((min + progress) + " " + unit);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Reports only when the drag ends, so the listener gets one value per drag rather than one
		// per step; an offset of 4 with min 16 is reported as 20.
		if(listener!=null)listener.onProgressChanged(seekBar.getProgress() + min);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	public interface onCommonValuePopWindowListener {
		void onProgressChanged(int progress);

		void onDismiss();
	}

}
