/*
 * Shows the brands stored for one appliance type as a paged grid of nine per page, and lets the
 * user pick one to continue to model selection. onCreate reads the type, opens the IR scan
 * database and loads that type's brand list, then inflates one grid page per group of nine.
 * showCurrentPagerView copies the current page's slice into mOnePagerBrandList, which every page's
 * adapter reads. A brand tap starts IRModelSelectActivity with request code 1, and a RESULT_OK
 * from it is passed back to this activity's caller before finishing.
 */
package com.bridatec.vaneye2.ir;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.widget.IRRightIconTitleBar;
import com.bridatec.vaneye2.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌选择界面
 */
public class IRBrandSelectActivity extends BaseIrControlActivity implements
		MyViewPager.onPageChangedListener {
	private IRRightIconTitleBar mTitleBar;
	private MyViewPager myViewPager;
	/**
	 * One inflated page_grid_view per page, in page order, so a position in this list is also the
	 * pager's view index.
	 */
	private List<View> mViewPagerViewList = new ArrayList<View>();
	private List<String> mBrandList = new ArrayList<String>();
	/**
	 * Every page's MyAdatper reads this one list, so it holds only the brands of the page
	 * currently shown.
	 */
	private List<String> mOnePagerBrandList = new ArrayList<String>(); //存储1个pager上的brand列表,需要根据pager动态设置
	private LayoutInflater mInflater;
	private String mElecType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_brand_select);
		// The starting intent must carry extras with an "elec-type" string; it drives the title,
		// the database query, the icon and the type label.
		mElecType=getIntent().getExtras().getString("elec-type");
		initView();
	}
	private void initView() {
		// get titleBar
		mTitleBar = (IRRightIconTitleBar) findViewById(R.id.ir_brand_title);
		mTitleBar.setTitleMessage("添加"+mElecType+"遥控器");
		mTitleBar.setActionViewGone();
		mTitleBar.setOnBackLinistener(new IRRightIconTitleBar.RightIconTitleBarBackListener() {
			
			@Override
			public void onBack() {
				IRBrandSelectActivity.this.setResult(RESULT_CANCELED);
				IRBrandSelectActivity.this.finish();
			}
		});
		
		myViewPager=new MyViewPager(IRBrandSelectActivity.this, R.layout.view_pager);
		((LinearLayout)findViewById(R.id.content)).addView(myViewPager);
		
		myViewPager.listener=this;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The database opened here stays open until onDestroy closes it. If no accessor is
		// returned, mBrandList stays empty, so no pages are built and nothing is shown.
		IrScanDBAccessorFactory.openIrScanDB(this);
		IrScanDBAccessor irDBAccessor=IrScanDBAccessorFactory.getBridaTecIrScanDBAccessor();
		if(irDBAccessor!=null){
			IrScanAccessor irScanAccessor=irDBAccessor.getIrScanAccessor();
			mBrandList=irScanAccessor.queryBrandByType(mElecType);
		}
		//icon显示
		ImageView ir_brand_icon=(ImageView)findViewById(R.id.ir_brand_icon);
		// Any type not listed below falls back to the TV icon.
		if("电视".equals(mElecType)){
			ir_brand_icon.setImageResource(R.drawable.ir_tv);
		}else if("机顶盒".equals(mElecType)){
			ir_brand_icon.setImageResource(R.drawable.ir_jidinghe);
		}else if("空调".equals(mElecType)){
			ir_brand_icon.setImageResource(R.drawable.ir_kongtiao);
		}else if("电子相框".equals(mElecType)){
			ir_brand_icon.setImageResource(R.drawable.ir_xiangkuang);
		}else if("高清播放机".equals(mElecType)){
			ir_brand_icon.setImageResource(R.drawable.ir_bofangji);
		}else if("电扇".equals(mElecType)){
			ir_brand_icon.setImageResource(R.drawable.ir_dianshan);
		}else{
			ir_brand_icon.setImageResource(R.drawable.ir_tv);
		}
		
		//类型
		((TextView)findViewById(R.id.ir_brand_name)).setText(mElecType);
		
		((TextView)findViewById(R.id.ir_brand_count)).setText("共有"+mBrandList.size()+"种品牌");
		
		//init paging view list
		double val = (double) mBrandList.size() / (double) displayCount;
		int pageLen = (int) Math.ceil(val);
		for (int i = 1; i <= pageLen; i++) {
			View ly = mInflater.inflate(
					R.layout.page_grid_view, null);
			mViewPagerViewList.add(ly);
		}

		// Hands all pages to the pager, then fills whichever page is current at start. Later pages
		// are filled from onPageChanged.
		myViewPager.updateViews(mViewPagerViewList);
		
		showCurrentPagerView();
	}
	/**
	 * 关闭数据库
	 */
	@Override
	public void onDestroy() {
		IrScanDBAccessorFactory.closeIrScanDB();
		super.onDestroy();
	}
	
	@Override
	public void onPageChanged(int currPageStart) {
		//when page changed,show new pager contents.
		showCurrentPagerView();
	}
	/**
	 * show current view pager content
	 */
	private void showCurrentPagerView() {
		// Cleared first so a page never keeps brands from the page shown before it.
		mOnePagerBrandList.clear();

		// get data
		if (mBrandList.size() > 0) {
			GridView gridView = (GridView) mViewPagerViewList.get(
					myViewPager.getCurrViewIndex()).findViewById(R.id.gridView);

			// Start offset of the page in mBrandList: page index 2 starts at brand 18.
			int index = (myViewPager.getCurrViewIndex()) * displayCount;

			int remainLen;
			// Takes the rest of the list on the last page, else a full page: with 20 brands, page
			// 2 has 20 - 18 = 2 ≤ 9, so 2 brands; page 0 has 20 > 9, so 9.
			if ((mBrandList.size() - index) <= displayCount) {
				remainLen = mBrandList.size() - index;
			} else{
				remainLen = displayCount;
			}

			for (int i = 0; i < remainLen; i++) {
				mOnePagerBrandList.add(mBrandList.get(index));
				index++;
			}

			// Each page's grid gets its own adapter the first time it is shown. Later visits only
			// notify it, since it reads the refreshed shared list.
			MyAdatper myAdapter = (MyAdatper) gridView.getAdapter();
			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();
			} else {
				myAdapter = new MyAdatper();
				gridView.setAdapter(myAdapter);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the model selection started from a brand tap. Success there means a
		// remote was added, so this screen also reports RESULT_OK and closes.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	class MyAdatper extends BaseAdapter {
		MyAdatper() {
		}

		@Override
		public int getCount() {
			return mOnePagerBrandList.size();
		}

		@Override
		public Object getItem(int position) {
			return mOnePagerBrandList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused unless its holder asks for inflation. setHolder always
			// clears that flag, so reuse is the normal path.
			if (convertView == null || ((ViewHolder) convertView.getTag()).needInflate) {
				convertView = mInflater.inflate(R.layout.grid_icon_item, null);
				setHolder(convertView);
			}
			final String brand=mOnePagerBrandList.get(position);
			Log.d("", "brand: "+brand);
			ViewHolder holder=(ViewHolder)convertView.getTag();
			holder.brand_name.setText(brand);
			
			
			//点击品牌进入型号选择
			holder.brand_select_rv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it=new Intent(IRBrandSelectActivity.this,IRModelSelectActivity.class);
					it.putExtra("elec-type", mElecType);
					it.putExtra("elec-brand", brand);
					// mAppId and mEpId are inherited from BaseIrControlActivity and are forwarded
					// unchanged.
					it.putExtra("app_id", mAppId);
					it.putExtra("ep_id", mEpId);
					startActivityForResult(it, 1);
				}
			});
			return convertView;
		}
		
		private void setHolder(View convertView) {
			ViewHolder h = new ViewHolder();
			h.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			h.brand_select_rv=(RelativeLayout) convertView.findViewById(R.id.brand_select_rv);
			h.brand_name=(TextView) convertView.findViewById(R.id.brand_name);
			h.needInflate = false;
			convertView.setTag(h);
		}
	}

	/**
	 * Instance initializers run before onCreate, so this value is set when initView divides by it.
	 */
	private final int displayCount=9; //每页显示数量
	
	/**
	 * Cached child views of one grid cell, stored as the cell's tag by setHolder.
	 */
	class ViewHolder {
		private boolean needInflate;

		public RelativeLayout brand_select_rv;
		public ImageView icon;
		public TextView brand_name;
	}


}
