/*
 * Shows a full-screen, dimmed popup at the bottom of a parent view with two actions: configure a
 * camera or add one. The constructor builds the popup and shows it at once, so each instance
 * displays only once. The window field is cleared on dismissal, and after that the dismiss methods
 * do nothing. Both buttons start an Activity from the given context, which must therefore be an
 * Activity, and then close the popup.
 */
package com.bridatec.vaneye2.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.camera.wsdk.CameraConfigWsdkActivity;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.vhostadd.VHostFengjiCheck_03;

public class MyConfigOrAddCameraDialog
{		
	
	private PopupWindow mPopupWindow = null;
	private Context context;
	private View popupRootView;
	private Button addBtn;
	private Button configBtn;
	/**
	 * Camera endpoint type given by the caller; it decides whether the configure button opens the
	 * camera config screen.
	 */
	private int epType;
	
	public MyConfigOrAddCameraDialog(Context context, View parentView,int epType)
	{
		this.context= context;
		this.epType = epType;
		initDialog(parentView);
	}

	/**
	 * 初始化配置/添加摄像头弹窗
	 * @param parentView
	 */
	private void initDialog(View parentView)
	{
		popupRootView = LayoutInflater.from(context).inflate(R.layout.dialog_config_camera, null);
		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// The field is also cleared here, so a dismissal from any path leaves it null and
				// later dismiss calls skip.
				mPopupWindow = null;
			}
		});
		
		configBtn = (Button) popupRootView.findViewById(R.id.configBtn);
		addBtn = (Button) popupRootView.findViewById(R.id.addBtn);
		
		// 配置摄像头
		configBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Only the three listed camera types open the config screen; any other type falls
				// through and just closes the popup.
				switch (epType)
				{
	                case EpConstants.WSDK_CAMERA_EPTYPE:
	                case EpConstants.WSDK_CAMERA_EPTYPE2:
	                case EpConstants.GATEWAY_CAMERA_EPTYPE:
	                	
	                	//威视达康 摄像头
	                	Intent intent_wsdk = new Intent(context,
						CameraConfigWsdkActivity.class);
	    				intent_wsdk.putExtra("TITLE_NAME", "\u5a01\u89c6\u8fbe\u5eb7\u6444\u50cf\u5934");
	    				((Activity)context).startActivity(intent_wsdk);
	                    break;
				}
				dissDialog();
			}
		});
		// 添加摄像头
		addBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(context,VHostFengjiCheck_03.class);
				intent.putExtra("isCamera", true);
				intent.putExtra("isFirstGuide", false);
				((Activity) context).startActivity(intent);
				dissDialog();
			}
		});
		// Tapping the dimmed background layout closes the popup without starting anything.
		popupRootView.findViewById(R.id.popup_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dissDialog();
			}
		});
		mPopupWindow.setContentView(popupRootView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        
        ColorDrawable dw = new ColorDrawable(0xA0000000);
        mPopupWindow.setBackgroundDrawable(dw);
        
        // The window is not focusable, so key input such as back stays with the underlying
        // Activity; since the popup fills the screen, the user closes it with the buttons or a
        // background tap.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		
	}
	/** 销毁dialog */
	private void dissDialog()
	{
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
	/**
	 * Public close hook; its check repeats the one in dissDialog, so calling it when the popup is
	 * already closed does nothing.
	 */
	public void dismissPopWindowDialog() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			dissDialog();
		}
	}
}
