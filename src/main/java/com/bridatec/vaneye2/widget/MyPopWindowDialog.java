/*
 * Shows a full-screen timed progress popup at the bottom of a parent view. It holds an
 * elapsed-seconds counter, a description, a percentage and a bar whose width follows the reported
 * progress. The constructor builds the popup, starts a once-per-second Handler loop and shows it;
 * a pre-draw listener starts a slide animation on the first draw. The loop counts from 0 to 30
 * seconds and then closes the popup, as the close button and dismissPopWindowDialog also do.
 * Dismissal sets timeOut to -1 and nulls the window, which stops the loop and makes
 * setCurrentProgress a no-op.
 */
package com.bridatec.vaneye2.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class MyPopWindowDialog
{		
	
	private PopupWindow mPopupWindow = null;
	private Context context;
	private View popupRootView;
	private ImageView seek_progerss;
	private FrameLayout seek_lay ;
	private TextView percent_desc;
	private TextView percent;
	private RelativeLayout popup_layout;
	/**
	 * Bar track width in pixels; it is 330 until the seek layout is measured, then refreshed on
	 * every pre-draw.
	 */
	private int progressmax=330;
	private TextView timeView;
	private final int MAX_TIME=30;
	
	/**
	 * Seconds left in the countdown; -1 means the loop has ended.
	 */
	private int timeOut=30;
	
	private boolean startAnim=false;
	
	
	public MyPopWindowDialog(Context context, View parentView)
	{
		this.context= context;
		
		initDialog(parentView);
	}

	/**
	 * 初始化加载进度弹窗
	 * @param parentView
	 */
	private void initDialog(View parentView)
	{
		startAnim=false;
		popupRootView = LayoutInflater.from(context).inflate(R.layout.timing_progress_dialog, null);
		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// Forces the Handler loop into its stop branch so no more ticks are scheduled.
				timeOut=-1;
				mPopupWindow = null;
			}
		});
		popup_layout= (RelativeLayout) popupRootView.findViewById(R.id.popup_layout);
		timeView=(TextView)popupRootView.findViewById(R.id.wait_time);
		seek_lay=(FrameLayout) popupRootView.findViewById(R.id.seek_lay);
		seek_progerss=(ImageView) popupRootView.findViewById(R.id.seek_progerss);
		percent_desc=(TextView)popupRootView.findViewById(R.id.percent_desc);
		percent=(TextView)popupRootView.findViewById(R.id.percent);
		ViewTreeObserver viewTreeObserver = seek_lay.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				progressmax=seek_lay.getWidth();
				return true;
			}
		});
		popupRootView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				stopAnim(popupRootView, popup_layout.getMeasuredHeight());
				dissDialog();
			}
		});
		mPopupWindow.setContentView(popupRootView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        progressmax=seek_lay.getWidth();
        // Starts the counter. mHandler is a field initialised before the constructor body runs, so
        // it already exists here.
        mHandler.sendMessage(mHandler.obtainMessage());
        ViewTreeObserver rootViewTreeObserver = popup_layout.getViewTreeObserver();
        rootViewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// The slide-in animation starts once, on the first draw, when the layout height is
				// known.
				if(!startAnim)
				{
					startAnim(popupRootView, popup_layout.getMeasuredHeight());
					startAnim=true;
				}
				return true;
			}
		});
        mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		
	}
	private void startAnim(View v, float translationYVal) {
		AnimSlideDown animator = new AnimSlideDown(translationYVal);
		animator.startAnim(v);
	}
	
	private void stopAnim(View v, float translationYVal) {
		AnimSlideDown animator = new AnimSlideDown(translationYVal);
		animator.stopAnim(v);
	}

	/** 销毁dialog */
	private void dissDialog()
	{
		// Closes 200 ms later on the current thread's Looper, and only if the popup is still
		// showing and the Activity is not finishing; exceptions are swallowed.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mPopupWindow != null && mPopupWindow.isShowing() && context != null && !((Activity) context).isFinishing()) {
                    	mPopupWindow.dismiss();
                    	mPopupWindow = null;
                    }
                } catch (Exception e) {
                }
            }
        }, 200);
		
	}
	
	
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Tick trace: timeOut 30 shows 0 s, 29 shows 1 s, and so on until 0 shows 30 s.
			// timeOut then becomes -1, and the next tick a second later slides the popup out and
			// closes it. After an outside dismissal the window is null, so the loop simply stops.
			if(timeOut>-1)
			{
				
				timeView.setText(new StringBuilder(String.valueOf(MAX_TIME-timeOut)).append("\u79d2").toString());
				mHandler.sendMessageDelayed(mHandler.obtainMessage(),1000);
				timeOut--;
			}else if(mPopupWindow != null && mPopupWindow.isShowing())
			{
				stopAnim(popupRootView, popup_layout.getMeasuredHeight());
				dissDialog();
			}
			
		};
	};
	
	private void setSeekLength(int width)
	{
		// Sets the bar width directly, centred vertically with a 10 px left margin, which matches
		// the 10 subtracted from the track in setCurrentProgress.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		params.width=width;
		params.height=FrameLayout.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin=10;
		seek_progerss.setLayoutParams(params);

		
	}
	public void setProgressDesc(String progressDesc)
	{
		percent_desc.setText(progressDesc);
	}
	
	public void setCurrentProgress(int current,int total)
	{
		// Ignored once the popup is closed, and a total of 0 is skipped so no division by zero
		// happens.
		if(null == mPopupWindow || !mPopupWindow.isShowing() || total==0)
		{
			return ;
		}
	
		float floatCurrent=Float.valueOf(current);
		float floatTotal=Float.valueOf(total);
		// Formats the fraction as a percent, for example 1 of 2 gives 50%, with locale-dependent
		// formatting.
		NumberFormat format = NumberFormat.getPercentInstance();
		format.setMinimumFractionDigits(0);
		String numberPercent=format.format(floatCurrent/floatTotal);
		percent.setVisibility(View.VISIBLE);
		percent.setText(" "+numberPercent);
		// Scales the fraction to 0..30 steps, rounded half up, and multiplies by the integer step
		// width. For example, with a 330 px track and 1 of 2: 15 steps x ((330-10)/30 = 10) = 150
		// px.
		BigDecimal bigDecimal=new BigDecimal(MAX_TIME*(floatCurrent/floatTotal)).setScale(0, BigDecimal.ROUND_HALF_UP);
		int width=bigDecimal.intValue()*((progressmax-10)/MAX_TIME);
		setSeekLength(width);
	}

	/**
	 * Public close hook with the slide-out animation; it does nothing when the popup is already
	 * closed.
	 */
	public void dismissPopWindowDialog() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			stopAnim(popupRootView, popup_layout.getMeasuredHeight());
			dissDialog();
		}
	}
}
