/*
 * Draws a slide-to-lock switch: a track bitmap with a knob bitmap that is dragged sideways between
 * two end stops. Sizes and positions are scaled from a 720x1280 reference layout to the current
 * display. The knob can only be dragged while unlocked and while isuse is true. If it is let go
 * past a threshold, it snaps to the far end and a child lock request goes out through
 * UpGasStoveUI.onUpData with the opposite lock state. The view never changes islock itself, so the
 * caller must call setlock to update what is drawn, and setUpGasStoveUI must be called before any
 * slide can finish.
 */
package com.bridatec.vaneye2.dygasstove.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.utils.Logger;

@SuppressLint("ClickableViewAccessibility")
public class GasStoveLockView extends View{

	Paint mPaint;
	int screenWidth;
	int screenHeight;
	/**
	 * The x of the ACTION_DOWN that grabbed the knob; the drag offset is the current x minus this
	 * value.
	 */
	int touchX=0;
	/**
	 * The knob's left x in pixels, kept between bgX+5 at the unlocked end and
	 * bgX+bgwidth-lockwidth-5 at the locked end.
	 */
	int moveX=5;
	
	Bitmap lockclosebgbmp,lockopenbgbmp,lockclosebmp,lockopenbmp;
	
	int bgwidth,bgheight;
	int lockwidth,lockheight;
	int bgX,bgY;
	boolean istouch;
	int  stovetype=0;
	
	UpGasStoveUI uStoveUI;
	
	
	/**
	 * When false, the knob does not move, but touches are still consumed.
	 */
	boolean isuse=true;
	
	
	/**
	 * Set when a release passes the threshold, and cleared as soon as the request is reported.
	 */
	boolean isfinsh=false,islock;
	
	
	public GasStoveLockView(Context context) {
		super(context);
		init();
	}
    public GasStoveLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public GasStoveLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
	
    void init()
    {
    	getScreen();
    	
    	mPaint=new Paint();
    	mPaint.setColor(getResources().getColor(R.color.color_cFFFFFFFF));
    	mPaint.setTextSize(getWidth2px(26));
    	mPaint.setAntiAlias(true);
    	
    	lockopenbgbmp=BitmapFactory.decodeResource(getResources(), R.drawable.dy_lock_open_bg);
    	lockclosebgbmp=BitmapFactory.decodeResource(getResources(), R.drawable.dy_lock_close_bg);
    	
    	lockclosebmp=BitmapFactory.decodeResource(getResources(), R.drawable.dy_lock_close_img);
    	lockopenbmp=BitmapFactory.decodeResource(getResources(), R.drawable.dy_lock_open_img);
    	
    	lockopenbgbmp=zoomImg(lockopenbgbmp, getWidth2px(250), getHeight2px(80));
    	lockclosebgbmp=zoomImg(lockclosebgbmp, getWidth2px(250), getHeight2px(80));
    	
    	lockclosebmp=zoomImg(lockclosebmp, getWidth2px(61), getHeight2px(64));
    	lockopenbmp=zoomImg(lockopenbmp, getWidth2px(61), getHeight2px(64));
    	
    	
    	
    	bgwidth=lockopenbgbmp.getWidth();
    	bgheight=lockopenbgbmp.getHeight();
    	
    	lockwidth=lockopenbmp.getWidth();
    	lockheight=lockopenbmp.getHeight();
    	
    	// Centres the track on one quarter of the screen width; on a 720-pixel-wide screen bgwidth
    	// is 250 and bgX is 180-125=55.
    	bgX=screenWidth/4-bgwidth/2;
    	bgY=getHeight2px(96);
    	islock=false;
    	// The knob starts at the unlocked end, matching islock=false.
    	moveX=bgX+5;
    }
    
    
    public void setUpGasStoveUI(UpGasStoveUI uStoveUI,int type)
    {
    	this.uStoveUI=uStoveUI;
    	stovetype=type;
    	
    }
    
    /**
     * Sets the drawn state and snaps the knob to the matching end; postInvalidate lets this be
     * called from a thread other than the UI thread.
     */
    public void setlock(boolean islock)
    {
    	this.islock=islock;
    	if (islock) {
			moveX=bgX+bgwidth-lockwidth-5;
		}else {
			moveX=bgX+5;
		}
    	postInvalidate();
    }
    public void setUse(boolean isuse)
    {
    	this.isuse=isuse;
    	
    }
    
    void  getScreen()
    {
    	DisplayMetrics dm=getResources().getDisplayMetrics();
    	screenWidth=dm.widthPixels;
    	screenHeight=dm.heightPixels;
    }
    
    
    
    /**
     * Scales a length from the 720-wide reference, with integer division; for example, 26 on a
     * 1080-wide screen gives 1080*26/720=39.
     */
    int getWidth2px(int px)
    {
    	
    	return (screenWidth*px)/720;
    }
    
    int getHeight2px(int px)
    {
    	return (screenHeight*px)/1280;
    }
    
    /**
     * Builds a new bitmap of exactly newWidth by newHeight, using separate x and y scale factors
     * and filtering.
     */
    public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight)   
    {  
        // 获得图片的宽高  
        int width = bm.getWidth();  
        int height = bm.getHeight();  
        // 计算缩放比例  
        float scaleWidth = ((float) newWidth) / width;  
        float scaleHeight = ((float) newHeight) / height;  
        // 取得想要缩放的matrix参数  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth, scaleHeight);  
        // 得到新的图片  
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,  
                true);  
        return newbm;  
    } 
    
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if (islock) {
    		canvas.drawBitmap(lockclosebgbmp, bgX, bgY,null);
    		canvas.drawText("已锁定", bgX+getWidth2px(40), getHeight2px(50)+bgY, mPaint);
    		// Centres the knob vertically inside the track.
    		canvas.drawBitmap(lockclosebmp, moveX, bgheight/2-lockheight/2+bgY,null);
		}else {
    		canvas.drawBitmap(lockopenbgbmp, bgX, bgY,null);
			// The hint text starts after the knob's width so the knob at the unlocked end does not
			// cover it.
			canvas.drawText("滑动锁定", bgX+lockwidth+getWidth2px(33), getHeight2px(50)+bgY, mPaint);
			canvas.drawBitmap(lockopenbmp, moveX, bgheight/2-lockheight/2+bgY,null);
		}
    	
    	
    	
	}
    
    
    
    /**
     * Hit-tests the knob's resting spot for the current state, not moveX, over the full height of
     * the track.
     */
    boolean istouchLock(int touchx,int touchy)
    {
    	
    	if (islock) {
			if ((touchx>=(bgX+bgwidth-lockwidth-5) && touchx<=(bgX+bgwidth-5))&&(touchy>=bgY && touchy<=bgheight+bgY)) {
				return true;
			}else
			{
				return false;
			}
		}else {
			if ((touchx>=(bgX+5) && touchx<=(bgX+lockwidth+5))&&(touchy>=bgY && touchy<=bgheight+bgY)) {
				return true;
			}else
			{
				return false;
			}
		}
    	
    	
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	Logger.info("燃气灶",new StringBuilder(String.valueOf(event.getAction())).append("==event===").toString());
    	// While locked, touches go to the default handling, so the switch returns to unlocked only
    	// through setlock.
    	if (islock) {
    		return super.onTouchEvent(event);
		}
       
    	switch (event.getAction()) {
    	 case MotionEvent.ACTION_DOWN:{
         	int tx=(int)(event.getX());
         	int ty=(int)(event.getY());
         	istouch=istouchLock(tx, ty);
         	if (istouch&&isuse) {
         		touchX=tx;
    		}
         	
         }  
           break;
         case MotionEvent.ACTION_MOVE:
         {
        	 if (istouch&&isuse) {
        		 int mx=(int)(event.getX());
        		 if (islock) {
        			 // The knob follows the finger's offset from its resting end; for example,
        			 // with bgX 55, a down at 70 and a move to 120 give moveX=55+5+50=110.
        			 moveX=bgX+bgwidth-lockwidth-5+mx-touchX;
        		 }else {
					moveX=bgX+5+mx-touchX;
				}
        		 
        		 
        		 // The two clamps keep the knob inside the track whatever the finger does.
        		 if (moveX<bgX+5) {
					moveX=bgX+5;
				}
        		 
        		 if (moveX>bgX+bgwidth-lockwidth-5) {
					moveX=bgX+bgwidth-lockwidth-5;
				}
        		 postInvalidate();
			}
         }
           break;
         case MotionEvent.ACTION_UP:
         {
        	 if (istouch&&isuse) {
					if (islock) {
						// From locked, letting go at or left of 60% of the track width counts as
						// unlocking.
						if (moveX<=bgX+bgwidth*0.6) {
							isfinsh=true;
							moveX=bgX+5;
						}else {
							isfinsh=false;
							moveX=bgX+bgwidth-lockwidth-5;
						}
					}else {
						// From unlocked, letting go at or past 30% of the track counts as locking;
						// with bgX 55 and bgwidth 250 the threshold is x 130.
						if (moveX>=bgX+bgwidth*0.3) {
							isfinsh=true;
							moveX=bgX+bgwidth-lockwidth-5;
						}else {
							isfinsh=false;
							moveX=bgX+5;
						}
					}
					postInvalidate();
					
					if (isfinsh) {
					isfinsh=false;
					// Sends the requested new state; islock stays as it is until the caller calls
					// setlock.
					uStoveUI.onUpData("童锁", stovetype,!islock);
					}
					
				}
           
         }
           break;

         // A cancelled gesture snaps and reports the same way as a release, but without checking
         // istouch or isuse.
         case MotionEvent.ACTION_CANCEL:
         {
        	 if (islock) {
					if (moveX<=bgX+bgwidth*0.6) {
						isfinsh=true;
						moveX=bgX+5;
					}else {
						isfinsh=false;
						moveX=bgX+bgwidth-lockwidth-5;
					}
				}else {
					if (moveX>=bgX+bgwidth*0.3) {
						isfinsh=true;
						moveX=bgX+bgwidth-lockwidth-5;
					}else {
						isfinsh=false;
						moveX=bgX+5;
					}
				}
        	 	postInvalidate();
				
        	 	if (isfinsh) {
				isfinsh=false;
				uStoveUI.onUpData("童锁", stovetype,!islock);
				}
           
         }
           break;
       }
       // Consuming every event while unlocked is what makes the MOVE and UP events keep arriving
       // after DOWN.
       return true;
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	 // The height is fixed at 240 reference pixels, for example 480 on a screen 2560 pixels
    	 // high.
    	 setMeasuredDimension(widthMeasureSpec, getHeight2px(240));
    }
}
