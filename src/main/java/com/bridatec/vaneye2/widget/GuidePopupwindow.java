/*
 * Shows a full-screen guide overlay once per guide type. The constructor first checks in DefaultSP
 * whether the type was already shown and, if so, returns without setting content or showing
 * anything. Otherwise it inflates the guide layout, stores "init" as that type's flag, sets the
 * type's background image, makes a tap anywhere on the root dismiss it, and shows it centred over
 * parentView. isInited and createGuideView must map each type number to the same stored flag. Type
 * 8 has no flag, so it shows every time, and unlisted types show the layout with no guide image.
 */
package com.bridatec.vaneye2.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.sp.DefaultSP;

public class GuidePopupwindow extends PopupWindow implements PopupWindow.OnDismissListener {
	private Context context;
	/**
	 * 0 until the constructor stores the requested type; onDismiss reads it.
	 */
	private int guideType = 0;

	public GuidePopupwindow(Context context, int pGuideType, View parentView) {
		// An early return leaves the popup without content and skips showAtLocation, so an
		// already-shown guide puts nothing on screen.
		if (isInited(pGuideType)) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.guide_popwindow, null);

		this.context = context;
		this.guideType = pGuideType;
		createGuideView(view, this.guideType);
		setGuideViewClick(view, this.guideType);

		this.setContentView(view);
		// Full-parent size with a transparent ColorDrawable makes the overlay cover the parent
		// window, while the root background image supplies what is seen.
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Returns true when the stored flag for the type is non-empty. Type 8, 0 and any unlisted
	 * number leave value as "" and return false. Example: type 3 reads getGuideRightDeviceAdd;
	 * after one display it holds "init", whose length 4 is above 0, so inited is true.
	 */
	private boolean isInited(int pGuideType) {
		boolean inited = false;
		String value = "";
		switch (pGuideType) {
		case 1:// guide_home_add_vanehouse
			value = DefaultSP.getInstance(context).getGuideHomeAdd();
			break;
		case 2:// guide_left_user
			value = DefaultSP.getInstance(context).getGuideLeftUser();
			break;
		case 3:// guide_right_device_add
			value = DefaultSP.getInstance(context).getGuideRightDeviceAdd();
			break;
		case 4:// guide_home_device_detail
			value = DefaultSP.getInstance(context).getGuideHomeDeviceDetail();
			break;
		case 5:// guide_mode_delete
			value = DefaultSP.getInstance(context).getGuideModeDelete();
			break;
		case 6:// guide_strategy_add
			value = DefaultSP.getInstance(context).getGuideStrategyAdd();
			break;
		case 7:// jialimei_guide
			value = DefaultSP.getInstance(context).getGuideJialimei();
			break;
		case 9:// guide_camera_01
			value = DefaultSP.getInstance(context).getGuideCamera01();
			break;
		case 10: // camera line configuration guide
			value = DefaultSP.getInstance(context).getGuideCameraLineConfig();
			break;
		}

		// Only the length is tested, so any non-empty stored string counts as already shown.
		if (value.length() > 0) {
			inited = true;
		}

		return inited;
	}

	/**
	 * Each case writes the flag before setting the image, so the guide counts as shown even if
	 * loading the image fails. An OutOfMemoryError from setBackgroundResource is caught and
	 * ignored, leaving the overlay shown and clickable but without its picture.
	 */
	private void createGuideView(View view, int pGuideType) {
		String init = "init";

		switch (pGuideType) {
		case 1:// guide_home_add_vanehouse
			try {
				DefaultSP.getInstance(context).putGuideHomeAdd(init);
				view.findViewById(R.id.rootView).setBackgroundResource(R.drawable.vane_main_interface_guide1);
			} catch (OutOfMemoryError e) {

			}
			break;
		case 2:// guide_left_user
			try {
				DefaultSP.getInstance(context).putGuideLeftUser(init);
				view.findViewById(R.id.rootView).setBackgroundResource(R.drawable.vane_main_interface_guide2);
			} catch (OutOfMemoryError e) {

			}
			break;
		case 3:// guide_right_device_add
			try {
				DefaultSP.getInstance(context).putGuideRightDeviceAdd(init);
				view.findViewById(R.id.rootView).setBackgroundResource(R.drawable.vane_main_interface_guide3);
			} catch (OutOfMemoryError e) {

			}
			break;
		case 4:// guide_home_device_detail
			try {
				DefaultSP.getInstance(context).putGuideHomeDeviceDetail(init);
				view.findViewById(R.id.rootView).setBackgroundResource(R.drawable.vane_main_interface_guide4);
			} catch (OutOfMemoryError e) {

			}
			break;
		case 5:// guide_mode_delete
			try {
				DefaultSP.getInstance(context).putGuideModeDelete(init);
				view.findViewById(R.id.rootView).setBackgroundResource(R.drawable.vane_main_interface_guide5);
			} catch (OutOfMemoryError e) {

			}
			break;
		case 6:// guide_strategy_add
			try {
				DefaultSP.getInstance(context).putGuideStrategyAdd(init);
				view.findViewById(R.id.rootView).setBackgroundResource(R.drawable.vane_main_interface_guide6);
			} catch (OutOfMemoryError e) {

			}
			break;
		case 7:// jialimei_guide
			try {
				DefaultSP.getInstance(context).putGuideJialimei(init);
				view.findViewById(R.id.rootView).setBackgroundResource(R.drawable.jialimei_guide);
			} catch (OutOfMemoryError e) {

			}
			break;
		// Reuses the type 7 image but writes no flag, and isInited has no case 8, so this guide
		// appears on every call.
		case 8:// shown every time, not stored
			try {
				view.findViewById(R.id.rootView).setBackgroundResource(R.drawable.jialimei_guide);
			} catch (OutOfMemoryError e) {

			}
			break;
		case 9:// guide_camera_01
			try {
				DefaultSP.getInstance(context).putGuideCamera01(init);
				view.findViewById(R.id.rootView).setBackgroundResource(R.drawable.wsdk_camera_guide1);
			} catch (OutOfMemoryError e) {

			}
			break;
		case 10:// camera line configuration guide
			try {
				DefaultSP.getInstance(context).putGuideCameraLineConfig(init);
				view.findViewById(R.id.rootView).setBackgroundResource(R.drawable.camera_config_line_setting_guide);
			} catch (OutOfMemoryError e) {

			}
			break;
		}
	}

	protected void setGuideViewClick(View view, int guideType) {
		// The listener covers the whole root view, so any tap on the overlay closes it.
		view.findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onDismiss() {
		// Only type 1 writes "off" to the guide-on setting; other types leave it unchanged.
		if (guideType == 1) {
			DefaultSP.getInstance(context).putGuideOn("off");
		}
	}

}
