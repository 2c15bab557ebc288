/*
 * A mode tile showing an icon and a name, drawn in a selected or unselected style for mode ids 0
 * to 5. updateView picks the style, and each style sets the colours first, then the mode's text
 * and its '_h' or '_n' drawable.
 */
package com.bridatec.vaneye2.device.mfresh.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class MFreshFunDescView extends LinearLayout {
	private ImageView icon;
	private TextView name;
	private LinearLayout view;

	/**
	 * Does not inflate the layout, so icon, name and view stay null, and any update call on a tile
	 * built this way throws NullPointerException.
	 */
	public MFreshFunDescView(Context context) {
		super(context);
	}

	/**
	 * Inflates mfresh_fun_desc into this layout and caches the three children the update methods
	 * change.
	 */
	public MFreshFunDescView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.mfresh_fun_desc, this, true);
		
		icon = (ImageView) findViewById(R.id.icon);
		name = (TextView) findViewById(R.id.name);
		view = (LinearLayout) findViewById(R.id.view);
	}
	/**
	 * 更新显示模式 0，夜间模式
	 * 			1,阶段1	2,阶段2	3,阶段3	4,快速模式 5,智能模式
	 * @param mode_id
	 * @param isChecked
	 */
	public void updateView(int mode_id,boolean isChecked){
		// true selects the highlighted style and false the plain one; for example, updateView(4,
		// true) shows the fast-mode text with mfresh_mode4_fast_h.
		if(isChecked){
			state_checked(mode_id);
		}else
			state_unchecked(mode_id);
	}

	//0，夜间模式
	//1,阶段1	2,阶段2	3,阶段3	4,快速模式 5,智能模式
	public void state_checked(int mode_id) {
		// Teal background with white text. Ids outside 0 to 5 change only the colours and keep the
		// previous text and icon.
		name.setTextColor(0xffffffff);
		view.setBackgroundColor(Color.parseColor("#14c9c0"));
		switch (mode_id) {
		case 0:
			name.setText(R.string.mfresh_mode_txt0);
			icon.setImageResource(R.drawable.mfresh_mode0_night_h);
			break;
		case 1:
			name.setText(R.string.mfresh_mode_txt1);
			icon.setImageResource(R.drawable.mfresh_mode1_h);
			break;
		case 2:
			name.setText(R.string.mfresh_mode_txt2);
			icon.setImageResource(R.drawable.mfresh_mode2_h);
			break;
		case 3:
			name.setText(R.string.mfresh_mode_txt3);
			icon.setImageResource(R.drawable.mfresh_mode3_h);
			break;
		case 4:
			name.setText(R.string.mfresh_mode_txt4);
			icon.setImageResource(R.drawable.mfresh_mode4_fast_h);
			break;
		case 5:
			name.setText(R.string.mfresh_mode_txt5);
			icon.setImageResource(R.drawable.mfresh_mode5_auto_h);
			break;
		}
	}
	//0，夜间模式
	//1,阶段1	2,阶段2	3,阶段3	4,快速模式 5,智能模式
	public void state_unchecked(int mode_id) {
		// Same id mapping as state_checked, but with a white background, grey text and the
		// unselected drawables.
		name.setTextColor(0xff666666);
		view.setBackgroundColor(Color.parseColor("#ffffff"));
		switch (mode_id) {
		case 0:
			name.setText(R.string.mfresh_mode_txt0);
			icon.setImageResource(R.drawable.mfresh_mode0_night_n);
			break;
		case 1:
			name.setText(R.string.mfresh_mode_txt1);
			icon.setImageResource(R.drawable.mfresh_mode1_n);
			break;
		case 2:
			name.setText(R.string.mfresh_mode_txt2);
			icon.setImageResource(R.drawable.mfresh_mode2_n);
			break;
		case 3:
			name.setText(R.string.mfresh_mode_txt3);
			icon.setImageResource(R.drawable.mfresh_mode3_n);
			break;
		case 4:
			name.setText(R.string.mfresh_mode_txt4);
			icon.setImageResource(R.drawable.mfresh_mode4_fast_n);
			break;
		case 5:
			name.setText(R.string.mfresh_mode_txt5);
			icon.setImageResource(R.drawable.mfresh_mode5_auto_n);
			break;
		}
	}
}
