/*
 * Draws a horizontal temperature ruler of 31 ticks, indexes 0 to 30, labelled from tempStrings at
 * ticks 0, 10, 20 and 30, and lets the user pick a tick by tapping the ruler or dragging the
 * highlighted marker. The field temp holds the selected tick index (-1 for none) and nowtemp the
 * temperature it stands for; setNowTemp maps a temperature to a tick, and releasing a touch maps
 * the tick back, snaps it and reports it through UpdateDywUI.onUpData. Sizes are scaled from a 720
 * by 1280 design layout to the real screen. Mode 2 offers four fixed stops, mode 5 ignores
 * touches, and the water flag caps the range.
 */
package com.bridatec.vaneye2.dywaterheater.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.bridatec.vaneye2.R;

@SuppressLint("ClickableViewAccessibility")
public class DYWTemperatureView extends View{
	/**
	 * Highest tick index; onDraw loops from 0 to it inclusive, so 31 ticks are drawn.
	 */
	int alllines=30;
	Paint paint;
	Paint txtPaint;
	int[] tempStrings;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Screen x of tick 0; ticks are index pixels apart and lineE is the y of the ruler's bottom
	 * edge.
	 */
	int lineX;
	int lineE;
	int index;
	int lineH;
	Bitmap longbmp;
	Bitmap normalbmp;
	Bitmap shortbmp;
	/**
	 * tempX is only updated when the selected tick is drawn, and isTouch hit-tests against it.
	 */
	int temp=-1;
	int touchX;
	int tempX;
	boolean istouch=false;
	boolean istouchother=false;
	boolean iswater=false;
	UpdateDywUI dywUI;
	int nowtemp;
	int oldtemp;
	/**
	 * 1 by default; 2 switches to four fixed stops and 5 disables touch selection.
	 */
	int modeindex=1;
	boolean isopen=false;
	boolean isonline=false;
	public DYWTemperatureView(Context context) {
		super(context);
		init();
	}
	
	public DYWTemperatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public DYWTemperatureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		getScreen();
		paint=new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.color_cFFFFFFFF));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(getWidth2px(6));
		txtPaint=new Paint();
		txtPaint.setStyle(Paint.Style.STROKE);
		txtPaint.setAntiAlias(true);
		txtPaint.setColor(getResources().getColor(R.color.color_cFFFFFFFF));
		txtPaint.setTextSize(getWidth2px(25));
		longbmp = BitmapFactory.decodeResource(getResources(), R.drawable.dyw_temp_long_img);
		normalbmp = BitmapFactory.decodeResource(getResources(), R.drawable.dyw_temp_normal_img);
		shortbmp = BitmapFactory.decodeResource(getResources(), R.drawable.dyw_temp_short_img);
		lineH=longbmp.getHeight();
		lineE=getHeight2px(200);
		index=getWidth2px(20);
		// Centers a 600-unit ruler of 30 gaps of 20 units; on a 1080-pixel-wide screen index is 30
		// and lineX is 540 - 450 = 90.
		lineX=screenWidth/2-getWidth2px(600)/2;
		tempStrings=new int[]{35,45,55,65};
	}
	
	private void getScreen(){
	    DisplayMetrics dm = getResources().getDisplayMetrics();
	    screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;
	}
	
	/**
	 * Scales a design width by screenWidth/720 with integer truncation, e.g. 25 on a 1080-wide
	 * screen gives 37.
	 */
	private int getWidth2px(int px){
	    return screenWidth*px/720;
	}
	
	private int getHeight2px(int px){
	    return screenHeight*px/1280;
	}
	
	public void setUpdateDywUI(UpdateDywUI dywUI){
		this.dywUI=dywUI;
	}
	
	/**
	 * Needs at least four values, since onDraw reads indexes 0 to 3; index 0 is also the base for
	 * mapping ticks to temperatures outside mode 2.
	 */
	public void setTempRange(int[] temps){
		this.tempStrings=temps;
		postInvalidate();
	}
	
	/**
	 * Outside mode 2 the tick is the offset from the first label, e.g. 50 with labels starting at
	 * 35 gives tick 15; in mode 2 only 39, 41, 43 and 45 map to a tick and others give -1.
	 * setWaterMode must come first, because it does not recompute temp.
	 */
	public void setNowTemp(int nowtemp){
		this.nowtemp=nowtemp;
		this.oldtemp=nowtemp;
		if(modeindex==2){
			this.temp=getMode2Temp(nowtemp);
		}else{
			this.temp= nowtemp-tempStrings[0];
		}
		postInvalidate();
	}
	/**
	 * 设置开关状态，关闭时清除选中刻度
	 * @param isopen
	 */
	public void setWaterOpenOrClose(boolean isopen){
		this.isopen=isopen;
		// Opening does not restore a tick; the next setNowTemp does.
		if(isopen==false){
			temp=-1;
			postInvalidate();
		}
	}
	
	public void setonLine(boolean isonline){
		this.isonline=isonline;
	}
	
	public void setHasWater(boolean haswater){
		this.iswater=haswater;
	}
	
	public void setWaterMode(int modeindex){
		this.modeindex=modeindex;
	}
	
	private int getMode2Temp(int nowtemp){
		int t=-1;
		switch (nowtemp) {
		case 39:
			t=0;
			break;
		case 41:
			t=10;
			break;
		case 43:
			t=20;
			break;
		case 45:
			t=30;
			break;
		}
		return t;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(int i=0;i<=alllines;i++){
			// Major ticks use the long marker and carry a label drawn one tick to the left and 18
			// height units above the tick top; ticks 5, 15 and 25 are mid-length in the second
			// color, the rest short.
			if(i==0||i==10||i==20||i==30){
				lineH=longbmp.getHeight();
				if(temp==i){
					// The selected tick is drawn as a bitmap shifted 3 width units left instead of
					// as a line.
					tempX=lineX+index*i-getWidth2px(3);
					canvas.drawBitmap(longbmp, tempX, lineE-lineH, null);
				}else{
					paint.setColor(getResources().getColor(R.color.color_cFFFFFFFF));
					canvas.drawLine(lineX+index*i, lineE-lineH, lineX+index*i, lineE, paint);
				}
				if(i==0){
					canvas.drawText(tempStrings[0]+"℃", lineX+index*(i-1), lineE-lineH-getHeight2px(18), txtPaint);
				}else if(i==10){
					canvas.drawText(tempStrings[1]+"℃", lineX+index*(i-1), lineE-lineH-getHeight2px(18), txtPaint);
				}else if(i==20){
					canvas.drawText(tempStrings[2]+"℃", lineX+index*(i-1), lineE-lineH-getHeight2px(18), txtPaint);
				}else if(i==30){
					canvas.drawText(tempStrings[3]+"℃", lineX+index*(i-1), lineE-lineH-getHeight2px(18), txtPaint);
				}
			}else if(i==5 || i==15 || i==25){
				lineH=normalbmp.getHeight();
				if(temp==i){
					tempX=lineX+index*i-getWidth2px(3);
					canvas.drawBitmap(normalbmp, tempX, lineE-lineH, null);
				}else{
					paint.setColor(getResources().getColor(R.color.color_c50FFFFFF));
					canvas.drawLine(lineX+index*i, lineE-lineH, lineX+index*i, lineE, paint);
				}
			}else{
				lineH=shortbmp.getHeight();
				if(temp==i){
					tempX=lineX+index*i-getWidth2px(3);
					canvas.drawBitmap(shortbmp, tempX, lineE-lineH, null);
				}else{
					paint.setColor(getResources().getColor(R.color.color_c50FFFFFF));
					canvas.drawLine(lineX+index*i, lineE-lineH, lineX+index*i, lineE, paint);
				}
			}
		}
	}
    
	private boolean isTouch(int x,int y){
		// The hit box reaches 30 pixels around the marker bitmap and spans the ruler band from 30
		// above its top to 30 below the baseline.
		if(tempX-30<=x && x<=tempX+longbmp.getWidth()+30 && getHeight2px(200)-longbmp.getHeight()-30<=y && y<=getHeight2px(200)+30){
			return true;
		}
		return false;
	}
	
	private void isTouchOther(int x,int y){
		if(lineX-10<=x && x<=lineX+index*30+10 && getHeight2px(200)-longbmp.getHeight()-30<=y && y<=getHeight2px(200)+30){
			// Integer division picks a tick from the offset, e.g. with index 30, x = lineX + 95
			// gives tick 3; the result is then clamped to 0..30.
			temp=(x-lineX)/index;
			if(temp<=0){
				temp=0;
			}else if(temp>=30){
				temp=30;
			}
			istouchother=true;
			// With water flagged and the current temperature below 50, ticks past 13 are capped at
			// 13, and this branch skips the redraw.
			if(iswater && nowtemp<50 && temp>13){
				temp=13;
			}else{
				postInvalidate();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(isonline==false){
				Toast.makeText(getContext(), "抱歉，设备离线", Toast.LENGTH_SHORT).show();
			}else{
				// A press either grabs the marker for dragging or, anywhere on the ruler, jumps
				// the selection; both can happen on the same press.
				if(isopen && modeindex!=5){
					int x=(int) event.getX();
					int y=(int) event.getY();
					istouch=isTouch(x, y);
					if(istouch){
						touchX=x;
					}
					isTouchOther(x, y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(istouch || istouchother){
				istouch=false;
				istouchother=false;
				if(modeindex==2){
					// Mode 2 snaps to the nearest of four stops, e.g. tick 12 falls in 6..15 and
					// becomes tick 10, 41 degrees.
					if(temp>=0 && temp<=5){
						temp=0;
						nowtemp=39;
					}else if(temp>5 && temp<=15){
						temp=10;
						nowtemp=41;
					}else if(temp>15 && temp<=25){
						temp=20;
						nowtemp=43;
					}else if(temp>25 && temp<=30){
						temp=30;
						nowtemp=45;
					}
					postInvalidate();
				}else{
					oldtemp=nowtemp;
					// One degree per tick up to 48; above that the value rounds to 50, 55, 60 or
					// 65 and the tick to 15, 20, 25 or 30. With labels from 35, tick 18 gives 53,
					// which snaps to 55 at tick 20.
					nowtemp=(tempStrings[0]+temp);
					if(nowtemp>62){
						nowtemp=65;
						temp=30;
						postInvalidate();
					}else if(nowtemp>57){
						nowtemp=60;
						temp=25;
						postInvalidate();
					}else if(nowtemp>52){
						nowtemp=55;
						temp=20;
						postInvalidate();
					}else if(nowtemp>48){
						nowtemp=50;
						temp=15;
						postInvalidate();
					}
				}
				// With water flagged and a previous value of at least 48, a value no lower than it
				// is forced to 48 and not reported; otherwise the listener is called, so
				// setUpdateDywUI must be called before any release.
				if(iswater && oldtemp>=48 && nowtemp>=oldtemp){
					oldtemp=48;
					nowtemp=48;
				}else{
					dywUI.onUpData("温度", nowtemp);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(istouch){
				int mx=(int) event.getX();
				// Each drag of more than 30 pixels from the last step point moves one tick and
				// resets that point, clamped to 0..30.
				if(mx-touchX>30){
					temp=temp+1;
					touchX=mx;
					if(temp>30){
						temp=30;
					}
				}else if(mx-touchX<-30){
					temp=temp-1;
					touchX=mx;
					if(temp<0){
						temp=0;
					}
				}
				if(iswater && nowtemp<50 && temp>13){
					temp=13;
				}else{
					postInvalidate();
				}
			}
			break;
		default:
			break;
		}
		// Returning true for every event keeps the rest of each gesture coming to this view.
		return true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is fixed at 210 design units, leaving 10 units below the 200-unit baseline.
		setMeasuredDimension(widthMeasureSpec, getHeight2px(210));
	}
	
}
