/*
 * Shows a screen-sized window onto a larger off-screen hue gradient and reports the colour under
 * the window's centre as the user drags. onMeasure sizes the gradient to twice the screen width
 * and three times the screen height, and sets up the source and destination rectangles. getGradual
 * builds that bitmap lazily on first use. Drags move the source rectangle at half the finger
 * speed, clamping it horizontally and wrapping it vertically, and getCenterColor samples the pixel
 * at the window's centre. The listener hears onColorBeginChanged on touch down and onColorChanged
 * only on touch up.
 */
package com.bridatec.vaneye2.light.colouredlamp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 颜色选择器
 */
@SuppressLint("DrawAllocation")
public class ColorPickerView extends View{

	private Context mContext;
	private int mWidth, mHeight;
	private Paint mBitmapPaint;
	
	//记录选中颜色的变量
    private int mCallBackColor = 0;
	
	private DisplayMetrics displayMetrics;
	
	/**
	 * mSrcRect is the screen-sized window into the gradient bitmap that drags move; mDestRect is
	 * where that window is drawn, which is the whole view.
	 */
	private Rect mSrcRect, mDestRect;
	
	//记录滑动开始时，屏幕的位置
	private int mDownX, mDownY;
	//允许滑动的最小y位置以及最大y位置
	private int mStartHeight, mStopHeight;
	//用于存储渐变颜色bitmap对象
	private Bitmap mGradualChangeBitmap;
	
	private OnColorChangedListener mChangedListener;
	
	/**
	 * 回調函数接口监听器
	 */
	public interface OnColorChangedListener {

	    /**
	     * 开始滑动的时候调用
	     */
	    public void onColorBeginChanged();

	    /**
	     *当颜色变更的时候调用
	     * @param color
	     */
		public void onColorChanged(int color);
	}
	
	public void setOnColorChangedListenner(OnColorChangedListener l){
		mChangedListener = l;
	}

	public ColorPickerView(Context context) {		
		this(context, null);
	}

	/**
	 *供layout使用的构造函数
	 * @param context
	 * @param attrs
	 */
	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init(){		
		mBitmapPaint = new Paint();
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {	
		canvas.save();
		// The first draw builds the bitmap if no touch has done so yet, so onMeasure must already
		// have set a non-zero mWidth and mHeight.
		canvas.drawBitmap(getGradual(), mSrcRect, mDestRect , mBitmapPaint);//画出渐变色图
		canvas.restore();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		// The gradient bitmap is twice the screen wide and three screens tall, e.g. a 1080x1920
		// screen gives 2160x5760.
		mHeight = displayMetrics.heightPixels * 3;
		mWidth = displayMetrics.widthPixels * 2;
		
		// These bound the window's top edge during vertical drags: with mHeight 5760 the range is
		// 288 to 3744, so the bottom edge stays at most 3744+1920=5664, inside the bitmap.
		mStartHeight = mHeight / 20;
		mStopHeight = 65 * mHeight / 100;
		
		// The view always measures to the full screen size and ignores the measure specs.
		setMeasuredDimension(displayMetrics.widthPixels, displayMetrics.heightPixels);
		
		//将mDestRect 的绘图位置调整为刚好占满整个View
		int mStartLeft=displayMetrics.widthPixels;
		int mStartTop=mStartHeight;
		
		// Both rectangles are created only once, so a later measure pass keeps the current drag
		// position.
		if(mDestRect == null){
			mDestRect = new Rect(0, 0, mWidth / 2, mHeight / 3);
		}
		
		if(mSrcRect == null){
		    // The window starts one screen width in, on the right half, and mStartHeight down,
		    // e.g. left 1080, top 288, right 2160, bottom 2208.
		    mSrcRect = new Rect(mStartLeft,mStartTop, displayMetrics.widthPixels+mStartLeft, displayMetrics.heightPixels+mStartTop);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:{			
				// Stores the last finger position; each MOVE measures its delta from here.
				mDownX = (int)event.getX();
				mDownY = (int)event.getY();
				
				 if(mChangedListener != null) {
				    mChangedListener.onColorBeginChanged();
				 }
				
				break;
			}
			// The finger delta is halved and applied against the finger's direction, so dragging
			// left by 100 px moves the window right by 50 px. The left edge is clamped to
			// 0..screen width, which keeps the right edge inside the bitmap, which is twice the
			// screen wide.
			case MotionEvent.ACTION_MOVE:{
				//计算当前移动位置后，图片显示的左上角位置
				//移动距离减半
				int leftM = (int)(mSrcRect.left + (mDownX - event.getX()) / 2);
				//左右移动到最左侧/右侧后不再移动
				if(leftM < 0){
					leftM = 0;
				}else if(leftM > displayMetrics.widthPixels){
					leftM = displayMetrics.widthPixels;
				}
				
				// Past either vertical limit the top jumps to the other limit instead of stopping.
				// The two limits are 60% of the bitmap height apart, exactly one six-colour cycle
				// of the vertical stops (one every 10%), so the sampled hue does not jump.
				int topM = (int)(mSrcRect.top + (mDownY - event.getY()) / 2);
				//上下移动到最上侧/下侧后再回到另一侧
				if(topM < mStartHeight){
					topM = mStopHeight;
				}else if(topM > mStopHeight){
					topM = mStartHeight;
				}
				
				//获取当前位置图片二边显示界限坐标并剪切
				mSrcRect.left = leftM;
				mSrcRect.top = topM;
				mSrcRect.right = displayMetrics.widthPixels + leftM;
				mSrcRect.bottom = displayMetrics.heightPixels + topM;
				
				
				
				// Resets the reference point so the next MOVE uses only the new delta.
				mDownX = (int) event.getX();
				mDownY = (int) event.getY();	
				
				// While dragging, only the stored colour changes; the listener is not told until
				// ACTION_UP.
				mCallBackColor = getCenterColor(leftM, topM);
				
				invalidate();
				
				
				break;
			}
			case MotionEvent.ACTION_UP:{			
				// Recomputed from the final rectangle and delivered to the listener.
				mCallBackColor = getCenterColor(mSrcRect.left, mSrcRect.top);
				if( mChangedListener != null)
                    mChangedListener.onColorChanged(mCallBackColor);
				
				break;
			}
		}
		// Returning true for every action keeps the MOVE and UP events of the gesture coming to
		// this view.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// After the bitmap is released here, getGradual rebuilds it on the next draw or touch.
		if(mGradualChangeBitmap != null && !mGradualChangeBitmap.isRecycled())
			mGradualChangeBitmap.recycle();
		mGradualChangeBitmap = null;
		super.onDetachedFromWindow();
	}
	
	/**
	 * 获取实际显示的渐变图被移动后的中间颜色值
	 * @param x
	 * @param y
	 * @return
	 */
	private int getCenterColor(int x, int y){
		// The sample point is the window's centre in bitmap coordinates: left plus half the screen
		// width, |top| plus half the screen height. For example, left 1080 and top 288 on a
		// 1080x1920 screen give (1620, 1248).
		Bitmap temp = getGradual();
		//计算屏幕中心点在原图中x轴的坐标
		int intX = x + displayMetrics.widthPixels/2;
		//计算屏幕中心点在原图中y轴的坐标
		int intY = Math.abs(y) + displayMetrics.heightPixels/2;
		//数组以及bitmap中的坐标是从0开始，因此最大值坐标比最大长度要小1，否则会报数组下标越界异常
		if(intX >= temp.getWidth()){
			intX = temp.getWidth() - 1;
		}
		if(intY >= temp.getHeight()){
			intY = temp.getHeight() - 1;
		}
		return temp.getPixel(intX, intY);
	}

	/**
	 * 绘制渐变图
	 */
	private Bitmap getGradual(){
		// Built once per attach; it needs mWidth and mHeight from onMeasure, because
		// Bitmap.createBitmap throws on a zero size.
		if(mGradualChangeBitmap == null){
			Paint pp = new Paint();
		pp.setStrokeWidth(1);//设置画笔粗细
			
		//创建渐变色bitmap对象
		mGradualChangeBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(mGradualChangeBitmap);//创建绘图canvas,为了获取bitmap对象
		int bWidth = mGradualChangeBitmap.getWidth();//记录宽
		int bHeight = mGradualChangeBitmap.getHeight();//记录高
		float pStart = 0.0f, pStop = 0.1f;//用于记录颜色渐变线性位置
		int pLen = 11;//位置长度
		//颜色渐变数组
		int[] pColors = new int[pLen];

		// The stops are the six-hue cycle followed by its first five hues again, placed by the
		// loop below at 0, 0.1, ..., 1.0 down the bitmap height.
		pColors[0] = Color.MAGENTA;  
		pColors[1] = Color.RED;  
		pColors[2] = Color.YELLOW;  
		pColors[3] = Color.GREEN;  
		pColors[4] = Color.CYAN;  
		pColors[5] = Color.BLUE;
		pColors[6] = Color.MAGENTA;  
		pColors[7] = Color.RED;  
		pColors[8] = Color.YELLOW;  
		pColors[9] = Color.GREEN;  
		pColors[10] = Color.CYAN;  
		
		// 创建渐变色填充样式
		float[] pos = new float[pLen];
		
		//计算各颜色的渐变位置
		for(int i = 0; i < pLen; i++){
			pos[i] = pStart + (pStop - pStart) * i;//位置渐进
		}
		
		// The horizontal lightness ramp runs from white at the left edge to black at 75% of the
		// width, and stays black beyond that.
		int[] mColors = new int[3];
		float[] mPositions = new float[3];
		
		mColors[0] = Color.WHITE;
		mColors[1] = Color.BLACK;
		mColors[2] = Color.BLACK;
		mPositions[0] = 0;
		mPositions[1] = 0.75f;
		mPositions[2] = 1.0f;
		
		//创建线性渐变填充
		Shader pShader = new LinearGradient(bWidth / 2, 0, bWidth / 2, mHeight, pColors, pos,
				Shader.TileMode.REPEAT);
		
		//水平明暗渐变shader
		LinearGradient mGradient = new LinearGradient(0, bHeight / 2, bWidth, bHeight / 2, mColors, mPositions,
				Shader.TileMode.CLAMP);
		
		//最终渐变填充
		ComposeShader mComposeShader = new ComposeShader(pShader, mGradient, PorterDuff.Mode.SCREEN);
		
		// SCREEN blending keeps the hue where the ramp is black and pushes it toward white where
		// the ramp is white, so the left side is pale and the right quarter shows full hues.
		pp.setShader(mComposeShader);
		
		canvas.drawRect(0, 0, bWidth, bHeight, pp);
		}
		return mGradualChangeBitmap;
	}
}
