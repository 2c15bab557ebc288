/*
 * Shows the appliance types stored in the infrared scan database as a grid and starts brand
 * selection for the tapped type. onCreate wires the views and listeners and attaches the adapter.
 * It then loads the types, first copying the database into place if it is absent; a failed copy
 * cancels and closes the screen. The adapter and the click listener share the type list, so a grid
 * position maps straight to a type string. RESULT_OK from brand selection is passed back to this
 * screen's caller, and onDestroy closes the scan database.
 */
package com.bridatec.vaneye2.ir;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.widget.IRRightIconTitleBar;

import java.util.ArrayList;
import java.util.List;

public class IRTypeSelectActivity extends BaseIrControlActivity {

	private IRRightIconTitleBar mTitleBar;

	private GridView mGridView;

	private MyAdapter adapter;

	private List<String> mIRTypeList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_type_select);
		initView();
		// onClick only sets the title and listeners, so it must follow initView, which looks up
		// the views it uses.
		onClick();

		// The adapter must exist before intIrTypeData, which calls notifyDataSetChanged on it. The
		// grid starts empty and is refreshed once the types load.
		adapter = new MyAdapter();
		mGridView.setAdapter(adapter);

		intIrTypeData();
	}
	private void initView() {
		mGridView = (GridView) findViewById(R.id.ir_gridView);
		mTitleBar = (IRRightIconTitleBar) findViewById(R.id.ir_title);
	}

	private void intIrTypeData() {
		if (!isIrScanDbExist()) {
			// 拷贝数据库
			if (!copyScanDatabase()) {
				toastShow("拷贝红外数据库出错！");
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}

		// 打开红外扫描操作
		IrScanDBAccessorFactory
				.openIrScanDB(IRTypeSelectActivity.this);
		// 获取电器类型信息
		IrScanDBAccessor irDBAccessor = IrScanDBAccessorFactory
				.getBridaTecIrScanDBAccessor();
		if (irDBAccessor != null) {
			IrScanAccessor scanAccessor = irDBAccessor.getIrScanAccessor();
			mIRTypeList = scanAccessor.queryAllTypes();

			// Assigning a new list is enough, because the adapter reads mIRTypeList on every call.
			// If the accessor is null, the grid stays empty.
			adapter.notifyDataSetChanged();
		} 

	}

	private void onClick() {
		mTitleBar.setTitleMessage("主机遥控器");
		mTitleBar.setActionViewGone();

		mTitleBar
				.setOnBackLinistener(new IRRightIconTitleBar.RightIconTitleBarBackListener() {
					@Override
					public void onBack() {
						setResult(RESULT_CANCELED);
						finish();
					}
				});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 传递所选电器的类别
				Intent intent = new Intent(IRTypeSelectActivity.this,
						IRBrandSelectActivity.class);
				intent.putExtra("app_id", mAppId);
				intent.putExtra("ep_id", mEpId);
				intent.putExtra("elec-type",
						mIRTypeList.get(position));
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent, 1);
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		LayoutInflater inflater;
		public MyAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return mIRTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mIRTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.ir_type_select_item, null);
				holder.icon = ((ImageView) convertView
						.findViewById(R.id.ir_icon));
				holder.name = ((TextView) convertView
						.findViewById(R.id.ir_name));
				holder.rootView = (RelativeLayout) convertView
						.findViewById(R.id.ir_type_select_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Backgrounds cycle every three items. Position 4 gives 4 % 3 = 1 and the middle
			// drawable; position 6 gives 0 and the left one.
			if(position%3 == 0){
				holder.rootView.setBackgroundResource(R.drawable.ir_type_select_bg_left);
			}else{
				if(position%3 == 1){
					holder.rootView.setBackgroundResource(R.drawable.ir_type_select_bg_mid);
				}else{
					if(position%3 == 2){
						holder.rootView.setBackgroundResource(R.drawable.ir_type_select_bg_right);
					}
				}
			}
			holder.name.setText(mIRTypeList.get(position));
			setIcon(position, holder.icon);
			return convertView;
		}

		/**
		 * Picks the icon by exact match on the type string.
		 */
		private void setIcon(int position, ImageView imageView) {
			String type = mIRTypeList.get(position);
			
			if("电视".equals(type)){
				imageView.setImageResource(R.drawable.ir_tv);
			}else{
				if("机顶盒".equals(type)){
					imageView.setImageResource(R.drawable.ir_jidinghe);
				}else{
					if("空调".equals(type)){
						imageView.setImageResource(R.drawable.ir_kongtiao);
					}else{
						if("电子相框".equals(type)){
							imageView.setImageResource(R.drawable.ir_xiangkuang);
						}else{
							if("高清播放机".equals(type)){
								imageView.setImageResource(R.drawable.ir_bofangji);
							}else{
								if("电扇".equals(type)){
									imageView.setImageResource(R.drawable.ir_dianshan);
								}else{
									// 未知类型使用默认图标
									imageView.setImageResource(R.drawable.ir_tv);
								}
							}
						}
					}
				}
			}
		}

		class ViewHolder {
			public RelativeLayout rootView;
			public ImageView icon;
			public TextView name;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Success from brand selection is forwarded so this screen closes along with the chain.
		// Any other result keeps the grid open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		IrScanDBAccessorFactory.closeIrScanDB();
		super.onDestroy();
	}
	
	
}
