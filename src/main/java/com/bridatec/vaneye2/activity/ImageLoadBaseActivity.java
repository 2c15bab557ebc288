/*
 * Base activity that gives subclasses shared Universal Image Loader display options, a listener
 * that hides the loading dialog once an image appears, a broadcast that closes every open instance
 * at once, and pull-to-refresh labels with refresh-interval timing. The receiver is registered in
 * onCreate and unregistered in onDestroy, so subclasses must call through to both super methods.
 */
package com.bridatec.vaneye2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.linkageservice.util.AnimateFirstDisplayListener;

public class ImageLoadBaseActivity extends BaseActivity{
	
	public ImageLoadingListener animateFirstListener;
	
	public DisplayImageOptions options;
	public String INIENT_FINISH = "INIENT_FINISH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empty or failed URIs show the default icon, images are cached in memory and on disk,
		// EXIF rotation is applied, and corners are rounded with radius 20.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.common_default_icon2) //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.common_default_icon2)       //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)       //设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)        //设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new RoundedBitmapDisplayer(20))  //设置成圆角图片
		.build();//创建DisplayImageOptions对象
		
		animateFirstListener = new AnimateFirstDisplayListener(new AnimateFirstDisplayListener.OnLoadingCompleteCallBack() {
			@Override
			public void onLoadComplete() {
				// 图片加载完成,隐藏进度提示框
				dismissLoadingDialog();
			}
		});
		initFinishReceiver();
	}
	
	
	/**
	 * Every live instance registers this receiver, so one INIENT_FINISH broadcast finishes all of
	 * them, the sender included.
	 */
	public BroadcastReceiver mFinishReceiver	 = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(INIENT_FINISH.equals(intent.getAction()))
			{
				Log("收到ImageLoadBaseActivity 关闭页面");
				finish();
			}	
		}
	};
	public void initFinishReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(INIENT_FINISH);
		registerReceiver(mFinishReceiver, filter);
	}
	/**
	 * Finishing directly as well as broadcasting closes this screen even if the broadcast is
	 * delivered late.
	 */
	public void sendExitBroadcast()
	{
		Intent intent = new Intent();
		intent.setAction(INIENT_FINISH);
		sendBroadcast(intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with the registration in onCreate; leaving it out would leak
		// the receiver past the activity.
		unregisterReceiver(mFinishReceiver);
	}
	
	/**
	 * 记录本次刷新的时间
	 */
	public long refreshTime = 0;
	public void setRefreshTime()
	{
		refreshTime = System.currentTimeMillis();
		
	}
	/**
	 * 获得距离上次刷新的时间
	 */
	public long refreshInterval()
	{
		// If setRefreshTime was never called, refreshTime is 0 and the result is the full current
		// epoch time, so a first check always looks long overdue.
		return System.currentTimeMillis() - refreshTime;
	}
	
	public int TIMEOUT = 10*1000;//列表刷新延时时间
	public int TIME_DELAYED = 500;//数据延时刷新
	
	public void setPullToRefreshLable(PullToRefreshListView mPullRefreshListView)
	{
		   //设置下拉刷新提示文字  
	      ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);  
	      startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示  
	      startLabels.setRefreshingLabel("正在刷新中...");// 刷新时  
	      startLabels.setReleaseLabel("释放即可刷新");// 下来达到一定距离时，显示的提示  
	      
	      //设置上拉加载更多提示文字
	      ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);  
	      endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示  
	      endLabels.setRefreshingLabel("拼命加载中...");// 加载时  
	      endLabels.setReleaseLabel("释放即可加载更多");// 上拉达到一定距离时，显示的提示
	      
	}
}
