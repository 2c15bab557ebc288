/*
 * Wraps a full-screen Dialog that shows a loading state: an image with a rotating animation and a
 * line of text. Construction inflates the layout and wires the listeners. Callers then pick the
 * text and image with setLoadingDesc and setLoadingImage, and call show. The first pre-draw pass
 * sizes the window to the display and starts the rotation. dismiss closes the dialog after a short
 * delay and drops it, so an instance cannot be shown again.
 */
package com.bridatec.vaneye2.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

public class MyLoadingDialog
{
	/**
	 * Codes for setLoadingDesc. IMAGE_LOADING reuses the value 2, but only setLoadingImage reads
	 * it, so the two sets do not collide.
	 */
	public static final int DESC_LOADING = 0; // 加载中提示
	public static final int DESC_FAILED = 1; // 加载失败提示
	public static final int DESC_UNONLINE = 2; // 不在线提示
	public static final int IMAGE_LOADING = 2; // 加载小图标提示
	public static final int IMAGE_FAILED = 3;
	public static final int DESC_TIME_OUT= 4; //暂无设备数据
	
	private Dialog dialog;
	private Context context;
	private View dilaogView;
	/**
	 * Set after the first pre-draw, so window sizing and the rotation start happen once rather
	 * than on every frame.
	 */
	private boolean  startAnimFlag=false; // 动画开启标志
	
	private RelativeLayout  dialogRootLayout;
	private RelativeLayout  dialogShowLayout;
	/**状态图片：加载中、失败等图片**/
	private ImageView 		loadingStateImage;
	/**状态提示：加载等提示语**/
	private TextView 		loadingStateTxt;
	
	
	@SuppressWarnings("deprecation")
	public MyLoadingDialog(Context context)
	{
		this.context= context;
		dialog = new Dialog(context,R.style.loadingDialog);
		init();
	}

	/**
	 * 初始化加载进度Dialog
	 */
	private void init()
	{
		dilaogView = LayoutInflater.from(context).inflate(R.layout.loading_dailog, null);
		
		dialog.setContentView(dilaogView);
		dialog.setCanceledOnTouchOutside(true);
		// The dialog fills the screen, so the root layout's tap-to-dismiss covers the whole
		// window.
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		
		dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
		
		dialogShowLayout = (RelativeLayout) dilaogView.findViewById(R.id.dialogShowLayout);
		//动画开始...
		ViewTreeObserver viewTreeObserver = dialogShowLayout.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// This runs after init has returned and the dialog is being drawn, so
				// loadingStateImage is already assigned here.
				if( !startAnimFlag ){
					
					Window window = dialog.getWindow();
					
					WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);   
                    Display d = windowManager.getDefaultDisplay();   
                    DisplayMetrics dm = new DisplayMetrics();   
                    d.getMetrics(dm); 
				
					WindowManager.LayoutParams windowparams = window.getAttributes();
					window.setGravity(Gravity.BOTTOM);
					// The window takes the full display size in pixels, for example 1080 x 1920 on
					// such a screen, anchored to the bottom.
					windowparams.height = dm.heightPixels;
					windowparams.width  = dm.widthPixels ;
					// Semi-transparent black backdrop with alpha 0x80 behind the content.
					ColorDrawable dw = new ColorDrawable(0x80000000);
					window.setBackgroundDrawable(dw);
					window.setAttributes(windowparams);
					startAnim(dilaogView, dialogShowLayout.getMeasuredHeight());
					startAnimFlag = true;
					
					// Spins about its own centre: one turn every 2000 ms at constant speed,
					// repeating without end, with the first turn delayed 250 ms.
					RotateAnimation animation =new RotateAnimation(0f,360f,
							Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
					animation.setDuration(2000);//设置动画持续时间
					animation.setRepeatMode(Animation.RESTART);
					animation.setRepeatCount(RotateAnimation.INFINITE);
					animation.setStartOffset(250);
					LinearInterpolator lir = new LinearInterpolator();
					animation.setInterpolator(lir);
					loadingStateImage.setAnimation(animation);
				}
				// Returning true lets the draw go ahead on every pass; the flag alone stops the
				// setup from repeating.
				return true;
			}
		});
		dialogRootLayout = (RelativeLayout) dilaogView.findViewById(R.id.dialogRootLayout);
		// A tap anywhere on the root layout dismisses the dialog, on top of the outside-touch
		// cancel set above.
		dialogRootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				dismiss();
			}
		});
		
		loadingStateImage = (ImageView) dilaogView.findViewById(R.id.loadingStateImage);
		loadingStateTxt = (TextView)dilaogView.findViewById(R.id.loadingStateTxt);
		
	}

	
	/**
	 * Sets the status text. Every state except loading also clears the spinning animation, and
	 * DESC_LOADING does not restart it. Unknown codes change nothing.
	 */
	public void setLoadingDesc(int type){
		switch (type) {
		case DESC_LOADING:
			loadingStateTxt.setText("\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
			break;
		case DESC_FAILED:
			loadingStateTxt.setText("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
			loadingStateImage.setAnimation(null);
			break;
		case DESC_UNONLINE:
			loadingStateTxt.setText("\u8bbe\u5907\u5df2\u79bb\u7ebf");
			loadingStateImage.setAnimation(null);
			break;
		case DESC_TIME_OUT:
			loadingStateTxt.setText("\u6682\u65e0\u8bbe\u5907\u6570\u636e");
			loadingStateImage.setAnimation(null);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Swaps only the status drawable; the animation state is left as it is.
	 */
	public void setLoadingImage(int type){
		switch (type) {
		case IMAGE_LOADING:
			loadingStateImage.setImageResource(R.drawable.vane_ic_loading);
			break;
		case IMAGE_FAILED:
			loadingStateImage.setImageResource(R.drawable.vane_ic_fail);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 显示对话框
	 */
	public void show()
	{
		if(null!= dialog)
		{
			dialog.show();
		}
	}
	
	/**
	 * 销毁对话框
	 */
	public void dismiss()
	{
		stopAnim(dilaogView, dialogShowLayout.getMeasuredHeight());
		// The actual dismiss runs 200 ms later on this thread's Looper, and only while the dialog
		// is showing and the Activity is not finishing. The context is cast to Activity, and any
		// exception is swallowed.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null && dialog.isShowing() && context != null && !((Activity) context).isFinishing()) {
                        dialog.dismiss();
                        // Dropping the Dialog turns show, the setters and later dismissals into
                        // no-ops.
                        dialog = null;
                    }
                } catch (Exception e) {
                }
            }
        }, 200);
		
	}
	
	/** 判断是否正在显示 */
	public boolean isShowing()
	{
		// Returns false after dismissal because the dialog reference is then null.
		return dialog != null && dialog.isShowing();
	}

	/**
	 * 设置返回键是否可用
	 * @param cancelable
	 */
	public void setCancelable(boolean cancelable)
	{
		if(dialog!=null)
		{
			dialog.setCancelable(cancelable);
		}
	}
	
	public void setCanceledOnTouchOutside(boolean cancelable)
	{
		if(dialog!=null)
		{
			dialog.setCanceledOnTouchOutside(cancelable);
		}
	}

	private void startAnim(View v, float translationYVal) {
	}
	
	private void stopAnim(View v, float translationYVal) {
	}
}
