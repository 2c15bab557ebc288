/*
 * A full-screen popup for setting a strategy condition: a seek bar picks a value between min and
 * max, and three radio buttons pick the comparison "<", "=" or ">". The constructor stores and
 * scales the range, then initView fills the text, sets up the bar and checks the button named by
 * method. Choices go out through the listener: the symbol on each check change, the value only
 * when a drag ends. Shown and reported values are min plus the bar offset, adjusted by the unit
 * and by special cases for eptype 110500001 with dpid 1 or 4.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.utils.CUtil;

public class StrategyCommonValuePopWindow  extends PopupWindow implements
SeekBar.OnSeekBarChangeListener {
	/**
	 * Range bounds after scaling; the seek bar runs from 0 to max - min and its offset is added
	 * back to min.
	 */
	private int max;
	private int min;
	/**
	 * Holds the caller's starting value until the bar moves, then the bar offset stored by
	 * onProgressChanged.
	 */
	private int progress;
	/**
	 * Scale factor: bounds are multiplied by it and shown values divided by it; 1 means no
	 * scaling.
	 */
	private int myUnit=1;
	private onCommonValuePopWindowListener listener;
	private SeekBar seekBar;
	private TextView seek_progress_txt;
	private String unit;
	private String method;
	
	/**
	 * Set when the unit string contains "0.1"; shown values are then divided by 10 with integer
	 * division.
	 */
	private boolean hasDot=false;
	private int eptype;
	private int dpid;
	
	@SuppressWarnings("deprecation")
	public StrategyCommonValuePopWindow(Context context,int max,int min,int myUnit,int progress,String unit,String method,int eptype,int dpid,onCommonValuePopWindowListener listener) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mode_dp_value_popwindow, null);
		this.dpid=dpid;
		this.eptype=eptype;
		this.myUnit=myUnit;
		// Example: max 30 and min 16 with myUnit 10 give a range of 160 to 300.
		this.max=max*myUnit;
		this.min=min*myUnit;
        // For this eptype and dpid the range is divided by 10 so each bar step stands for 10: max
        // 1000 and min 100 with myUnit 1 become 100 and 10, and onStopTrackingTouch multiplies
        // back.
        if(110500001==eptype&&dpid==4){
			this.max/=10;
			this.min/=10;
		}
        this.progress=progress;
        this.listener=listener;
        // The "0.1" marker is removed from the shown unit, leaving only the text around it.
        if(unit.contains("0.1")){
        	this.unit=unit.replace("0.1", "");
        	hasDot=true;
        }else{
        	this.unit=unit;
        }
        this.method=method;
		initView(view);
		setContentView(view);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		ColorDrawable dw = new ColorDrawable(0x66000000);
		setBackgroundDrawable(dw);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
	}
	@SuppressWarnings("deprecation")
	public StrategyCommonValuePopWindow(Context context,int max,int min,int progress,String unit,String method,onCommonValuePopWindowListener listener) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mode_dp_value_popwindow, null);
		this.max=max;
		this.min=min;
        this.progress=progress;
        this.listener=listener;
        if(unit.contains("0.1")){
        	this.unit=unit.replace("0.1", "");
        	hasDot=true;
        }else{
        	this.unit=unit;
        }
        this.method=method;
		initView(view);
		setContentView(view);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		ColorDrawable dw = new ColorDrawable(0x66000000);
		setBackgroundDrawable(dw);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
	}

	private void initView(View view) {
		seek_progress_txt=(TextView)view.findViewById(R.id.seek_progress_txt);
		if(hasDot){
			// Integer division: a starting value of 255 shows as 25 followed by the unit.
			seek_progress_txt.setText((progress/10)+unit);
		}else if(myUnit!=1){
			if(110500001==eptype&&dpid==1){
				seek_progress_txt.setText(CUtil.getFormatFloat(1, progress*1.0/myUnit)+" "+unit);

			}else{
			// Example: progress 25 with myUnit 10 shows 2.5 and the unit.
			seek_progress_txt.setText(progress*1.0/myUnit+" "+unit);
			}
		}else{
		seek_progress_txt.setText(progress + " " + unit);
		}
		
		view.findViewById(R.id.strategr_condition).setVisibility(View.VISIBLE);
		seekBar=(SeekBar)view.findViewById(R.id.seekBar);
		if(110500001==eptype&&dpid==4){
			seekBar.setMax(max-min);
		    // progress is still unscaled here, so it is divided by 10 to fit the reduced range:
		    // 500 with min 10 puts the bar at 40.
		    seekBar.setProgress((progress/10)-min);
		}else{
			if(110500001==eptype&&dpid==1){
				// Replaces the scaled max for this case before the bar range is set; the field
				// keeps 6200 from then on.
				max=6200;
			}
		    seekBar.setMax(max-min);
		    seekBar.setProgress(progress-min);
		}
		// The bar listener is attached after the initial setProgress, so setup does not call
		// onProgressChanged.
		seekBar.setOnSeekBarChangeListener(this);
		view.findViewById(R.id.pop_close).setOnClickListener(
		new View.OnClickListener() {
			public void onClick(View v) {
					dismiss();
							
				
			}
		});
		 view.findViewById(R.id.mode_pop_layout).setOnClickListener(
				 new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					   dismiss();
					}
				});
		 RadioButton rSmall=(RadioButton)view.findViewById(R.id.strategy_xiaoyu);
		 RadioButton rMid=(RadioButton)view.findViewById(R.id.strategy_dengyu);
		 RadioButton rBig=(RadioButton)view.findViewById(R.id.strategy_dayu);
		 
		
		 rSmall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							
							 // Each of the three handlers reports whichever button is checked when
							 // it runs, testing "<", "=" and ">" in that order; nothing is
							 // reported if none is checked.
							 if(rSmall.isChecked()){
								 listener.onRadioChecked("<");
							 }else if(rMid.isChecked()){
								 listener.onRadioChecked("=");
							 }else if(rBig.isChecked()){
								 listener.onRadioChecked(">");
							 }
							
						}
					});
		 rMid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 @Override
			 public void onCheckedChanged(CompoundButton buttonView,
			 boolean isChecked) {
			 
			 if(rSmall.isChecked()){
			 listener.onRadioChecked("<");
			 }else if(rMid.isChecked()){
			 listener.onRadioChecked("=");
			 }else if(rBig.isChecked()){
			 listener.onRadioChecked(">");
			 }
			 
			 }
			 });
		 rBig.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 @Override
			 public void onCheckedChanged(CompoundButton buttonView,
			 boolean isChecked) {
			 
			 if(rSmall.isChecked()){
			 listener.onRadioChecked("<");
			 }else if(rMid.isChecked()){
			 listener.onRadioChecked("=");
			 }else if(rBig.isChecked()){
			 listener.onRadioChecked(">");
			 }
			 
			 }
			 });
		 // The handlers are already attached, so checking the starting button also reports method
		 // to the listener during construction; a method matching none leaves every button
		 // unchecked.
		 if(method.equals("<")){
			 rSmall.setChecked(true);
		 }else if(method.equals("=")){
			 rMid.setChecked(true);
		 }else if(method.equals(">")){
			 rBig.setChecked(true);
		 }
	}
	
	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Here progress is the bar offset from 0 to max - min, not the shown value.
		this.progress=progress;
		if(hasDot){
			// The hasDot test comes before the myUnit and dpid 4 cases and takes precedence.
			seek_progress_txt.setText(((min+progress)/10)+" "+unit);
		}else if(myUnit!=1){
			if(110500001==eptype&&dpid==1){
				seek_progress_txt.setText(CUtil.getFormatFloat(1, (min+progress)*1.0/myUnit)+" "+unit);

			}else{
			seek_progress_txt.setText((min+progress)*1.0/myUnit+" "+unit);
			}
		}else if(110500001==eptype&&dpid==4){
			// Offset 4 with min 10 shows 140, the same value onStopTrackingTouch will report.
			seek_progress_txt.setText((min+progress)*10+ " "+unit);
		}else{
		seek_progress_txt.setText((min+progress)+" "+unit);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// Reports only when a touch ends, using the last stored progress; dragging to offset 4
		// with min 10 sends 140.
		if(110500001==eptype&&dpid==4){
			listener.onProgressChanged((min+progress)*10);
		}else{
		// Sent still scaled by myUnit: with myUnit 10 and min 160, offset 25 sends 185 while the
		// text shows 18.5.
		listener.onProgressChanged(progress+min);
		}
	}
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}
	
	/**
	 * onRadioChecked gets "<", "=" or ">"; onProgressChanged gets min plus the bar offset, times
	 * 10 for eptype 110500001 with dpid 4.
	 */
	public interface onCommonValuePopWindowListener{
		public void onRadioChecked(String method);
		public void onProgressChanged(int value);

	}
	
}
