/*
 * Plays an H.264 stream full screen. onCreate hides the title and status bar, passes the screen
 * size to GraphicsView, and hands the intent's data string, a screen wake lock and the view to
 * H264DecoderThread, along with uiHandler. A message with what 3 makes the page close two seconds
 * later, and onDestroy stops the decoder.
 */
package com.bridatec.vaneye2.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.widget.GraphicsView;

public class CameraH264PlayerActivity extends Activity {

	private GraphicsView graphicsView;

	private PowerManager.WakeLock wl;

	private H264DecoderThread h264Thread;

	/**
	 * Sent only by UiHandler to itself, after the 2-second delay that follows message 3.
	 */
	private static final int PLAYER_VIEW_FINISH = 1;

	private final Handler uiHandler = new UiHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 设置全屏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.h264_player_view);

		graphicsView = (GraphicsView) findViewById(R.id.graphics_view);

		Intent intent = getIntent();
		String p2p = intent.getDataString();

		wl = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "h264Thread");

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		/** 设置传递屏幕宽度 */
		graphicsView.setScreenWidth(dm.widthPixels);

		/** 设置传递屏幕高度 */
		graphicsView.setScreenHeight(dm.heightPixels);

		h264Thread = new H264DecoderThread(wl, graphicsView);
		h264Thread.startAvcDec(null, p2p, uiHandler);
	}

	@Override
	protected void onDestroy() {
		if (h264Thread != null) {
			h264Thread.stopAvcDec();
		}

		super.onDestroy();
	}

	private class UiHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/**
			 * 3 解码显示结束，延时关闭页面
			 */
			case 3:
				Log.v("CameraH264PlayerActivity", "h264 decode and view finish!");
				this.sendEmptyMessageDelayed(PLAYER_VIEW_FINISH, 2000);
				break;
				/** 1 关闭页面*/
			case PLAYER_VIEW_FINISH:
				// isFinishing stops the delayed message from finishing a page that is already
				// closing, such as one the user left during those 2 seconds.
				if (CameraH264PlayerActivity.this != null
						&& !CameraH264PlayerActivity.this.isFinishing()) {
					CameraH264PlayerActivity.this.finish();
				}
				break;
			}
		}
		
	}
}
