package com.bridatec.vaneye2.closestool;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

/**
 * Bottom popup that asks whether the seat's switch should start its self-study. "sure" hands the
 * choice to the caller's OnStudyCallBack; "cancel" only closes the popup.
 */
public class SWSelfStudyAlertPopupWindow extends PopupWindow {

	public interface OnStudyCallBack {
		void onStudy();
	}

	private View mMenuView;

	public SWSelfStudyAlertPopupWindow(Activity context, final OnStudyCallBack callBack) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.sw_self_study_alert, null);
		TextView sure = (TextView) mMenuView.findViewById(R.id.sure);
		TextView cancel = (TextView) mMenuView.findViewById(R.id.cancel);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onStudy();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
