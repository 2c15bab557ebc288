/*
 * Lets the user pick a model for an appliance whose type and brand arrive in the launching intent,
 * either from a list read from the infrared scan database or through a scan screen. initView opens
 * the scan database and fills mModeList. The adapter shows that list, and its filter replaces the
 * list as the search text changes. Tapping a model looks up its protocol, saves a new appliance
 * record in the appliance database and opens a done or fail screen. A success result from the scan
 * screen or the done screen is passed back to this activity's caller, and onDestroy closes the
 * scan database.
 */
package com.bridatec.vaneye2.ir;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.widget.IRRightIconTitleBar;
import com.bridatec.vaneye2.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class IRModelSelectActivity extends BaseIrControlActivity {

	private IRRightIconTitleBar mTitleBar;

	private RadioButton mModeSelectBtn;

	private RadioButton mControllerSelectBtn;

	private LinearLayout layout_select;

	private RelativeLayout layout_search;

	private Button btn_ir_scan;

	private EditText searchEdit;

	private ImageView btn_ir_mode_search_cancel;

	private ImageView btn_ir_mode_search1;

	private MyListView mIrModeListView;

	private IrModeListViewAdapter mIrModeListAdapter;

	/**
	 * The list the adapter currently shows. It starts empty, is filled from the database in
	 * initView and is replaced by each filter result, so row positions refer to this list as it
	 * stands.
	 */
	private List<String> mModeList = new ArrayList<String>();

	private String mElecType;

	private String mElecBrand;

	/**
	 * Request codes that onActivityResult tells apart: SCAN_REQ for the scan screen, ADD_REQ for
	 * the done and fail screens.
	 */
	private static final int SCAN_REQ = 1;
	private static final int ADD_REQ = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_mode_select);
		// 获取电器的品牌型号信息
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so the caller must pass a bundle.
		// A missing key only leaves the field null, which string concatenation then turns into
		// "null" in the title and the saved name.
		mElecType = bundle.getString("elec-type");
		mElecBrand = bundle.getString("elec-brand");
		// Both fields must be set before initView, since the title, the model query and every
		// saved record use them.
		initView();
	}

	private void initView() {

		mTitleBar = (IRRightIconTitleBar) findViewById(R.id.ir_model_title);
		mTitleBar.setTitleMessage("添加" + mElecType + "遥控器");
		mTitleBar.setActionViewGone();
		mTitleBar
				.setOnBackLinistener(new IRRightIconTitleBar.RightIconTitleBarBackListener() {
					@Override
					public void onBack() {
						setResult(RESULT_CANCELED);
						finish();
					}
				});

		mModeSelectBtn = (RadioButton) findViewById(R.id.btn_ir_mode);
		mModeSelectBtn.setChecked(true);
		mModeSelectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
		mControllerSelectBtn = (RadioButton) findViewById(R.id.btn_ir_controller);
		mControllerSelectBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});

		layout_select = (LinearLayout) findViewById(R.id.layout_select);
		layout_search = (RelativeLayout) findViewById(R.id.layout_search);
		searchEdit = (EditText) findViewById(R.id.btn_ir_mode_search_edit);
		btn_ir_scan = (Button) findViewById(R.id.btn_ir_scan);
		btn_ir_mode_search1 = (ImageView) findViewById(R.id.btn_ir_mode_search1);
		btn_ir_mode_search1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the selection row and scan button for the search field.
				layout_select.setVisibility(View.GONE);
				btn_ir_scan.setVisibility(View.GONE);
				layout_search.setVisibility(View.VISIBLE);
				
			}
		});

		btn_ir_mode_search_cancel = (ImageView) findViewById(R.id.btn_ir_mode_search_cancel);
		btn_ir_mode_search_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher below, which filters with an empty string,
				// restoring the full list and hiding this button.
				searchEdit.setText("");
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on the whole current text, not just the changed span. Filtering is
				// asynchronous, so the list changes only when publishResults runs.
				mIrModeListAdapter.getFilter().filter(
						searchEdit.getText().toString());
				btn_ir_mode_search_cancel.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged, so this sets the final visibility: the button shown
				// there is hidden again when the field ends up empty.
				if (searchEdit.getText() != null
						&& searchEdit.getText().toString().length() > 0) {
					btn_ir_mode_search_cancel.setVisibility(View.VISIBLE);
				} else {
					btn_ir_mode_search_cancel.setVisibility(View.GONE);
				}
			}
		});
		btn_ir_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IRModelSelectActivity.this,
						ScanIrElecActivity.class);
				// Carries the same type, brand and ids on to the scan screen. Its RESULT_OK also
				// finishes this activity, as handled in onActivityResult.
				intent.putExtra("elec-type", mElecType);
				intent.putExtra("elec-brand",
						mElecBrand);
				intent.putExtra("app_id", mAppId);
				intent.putExtra("ep_id", mEpId);
				startActivityForResult(intent, SCAN_REQ);
			}
		});

		mIrModeListView = (MyListView) findViewById(R.id.modeList);

		// 打开红外扫描操作
		IrScanDBAccessorFactory
				.openIrScanDB(IRModelSelectActivity.this);
		// 获取型号信息
		IrScanDBAccessor irScanDBAccessor = IrScanDBAccessorFactory
				.getBridaTecIrScanDBAccessor();
		// With no accessor the model list stays empty, and only scanning is left.
		if (irScanDBAccessor != null) {
			IrScanAccessor irScanAccessor = irScanDBAccessor
					.getIrScanAccessor();
			mModeList = irScanAccessor.queryModels(mElecType, mElecBrand);
		}

		mIrModeListAdapter = new IrModeListViewAdapter();
		mIrModeListView.setAdapter(mIrModeListAdapter);
		mIrModeListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		IrScanDBAccessorFactory.closeIrScanDB();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both success paths pass RESULT_OK up so the whole selection chain closes. Any other
		// result leaves the user on this screen to pick again.
		if (requestCode == SCAN_REQ && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == ADD_REQ && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	public class IrModeListViewAdapter extends BaseAdapter implements Filterable {

		/**
		 * Created once by getFilter and reused.
		 */
		private MyFilter myFilter;

		/**
		 * Guards the snapshot below, since Filter runs performFiltering on a worker thread.
		 */
		private final Object mLock = new Object();

		/**
		 * Snapshot of the unfiltered models, taken on the first filtering call. Later filters
		 * search this copy, not the already narrowed mModeList.
		 */
		private ArrayList<String> mOriginalValues;

		@Override
		public int getCount() {
			return mModeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mModeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater
						.from(IRModelSelectActivity.this);
				convertView = layoutInflater.inflate(R.layout.ir_model_item,
						null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.ir_model_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reads mModeList, which after filtering is the filtered list, so the row text and its
			// click refer to the same model.
			holder.name.setText(mModeList.get(position));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stays empty if the scan database accessor is unavailable; the record is then
					// saved with an empty protocol.
					String protocol = "";
					// 获取协议信息
					IrScanDBAccessor irScanDBAccessor = IrScanDBAccessorFactory
							.getBridaTecIrScanDBAccessor();
					if (irScanDBAccessor != null) {
						IrScanAccessor irScanAccessor = irScanDBAccessor
								.getIrScanAccessor();
						protocol = irScanAccessor
								.queryProtocolUri(
										mElecType,
										mElecBrand,
										mModeList.get(position));
					}

					IrElectric irElectric = new IrElectric();
					irElectric.setName(mElecBrand + mElecType);
					irElectric.setType(mElecType);
					irElectric.setBrand(mElecBrand);
					irElectric.setModel(mModeList.get(position));
					irElectric.setProtocol(protocol);
					irElectric.setEpid(mEpId);
					// Stays -1 until a save returns; only a positive id counts as success below.
					long elecId = -1;
					IrElecDBAccessorFactory.openIrElecDB(IRModelSelectActivity.this);
					/** 保存电器信息 **/
					IrElecDBAccessor irElecDBAccessor = IrElecDBAccessorFactory
							.getBridaTecIrElecDBAccessor();
					if (irElecDBAccessor != null) {
						ELectricAccessor eLectricAccessor = irElecDBAccessor
								.getELectricAccessor();
						elecId = eLectricAccessor.saveOrModifyElectric(irElectric);
						
						// A positive id opens the done screen, passing the new record's id
						// narrowed to int. Any other value opens the fail screen.
						if (elecId > 0) {

							Intent intent = new Intent(
									IRModelSelectActivity.this,
									IRElecAddDoneActivity.class);
							intent.putExtra("elec-name",
									mElecBrand + mElecType);
							intent.putExtra("app_id", mAppId);
							intent.putExtra("ep_id", mEpId);
							intent.putExtra("elec-type",
									irElectric.getType());
							intent.putExtra("elec-id",
									(int)elecId);
							intent.putExtra("scaner-protocol",
									irElectric.getProtocol());
							startActivityForResult(intent, ADD_REQ);

						} else {
							Intent intent = new Intent(
									IRModelSelectActivity.this,
									IRElecAddFailActivity.class);
							intent.putExtra("elec-name",
									mElecBrand + mElecType);
							startActivityForResult(intent, ADD_REQ);
						}
					}else {
						Intent intent = new Intent(
								IRModelSelectActivity.this,
								IRElecAddFailActivity.class);
						startActivityForResult(intent, ADD_REQ);
					}
					// startActivityForResult only queues the next screen, so the appliance
					// database is closed here, before that screen starts.
					IrElecDBAccessorFactory.closeIrElecDB();

				}
			});
			return convertView;
		}

		@Override
		public Filter getFilter() {
			if (myFilter == null) {
				myFilter = new MyFilter();
			}
			return myFilter;
		}

		class MyFilter extends Filter {

			@Override
			protected Filter.FilterResults performFiltering(CharSequence prefix) {
				// Initiate our results object
				Filter.FilterResults results = new Filter.FilterResults();

				// If the adapter array is empty, check the actual items array
				// and use it
				if (mOriginalValues == null) {
					synchronized (mLock) {
						mOriginalValues = new ArrayList<String>(mModeList);
					}
				}

				// No prefix is sent to filter by so we're going to send back
				// the original array
				if (prefix == null || prefix.length() == 0) {
					// An empty query returns a fresh copy of the full snapshot.
					synchronized (mLock) {
						ArrayList<String> list = new ArrayList<String>(
								mOriginalValues);
						results.values = list;
						results.count = list.size();
					}
				} else {
					// Matching is case-insensitive and anywhere in the name. For example, query
					// "AB" becomes "ab", and model "XAb12" lowercases to "xab12", which contains
					// it, so that model is kept.
					String prefixString = prefix.toString().toLowerCase();
					ArrayList<String> values = mOriginalValues;
					int count = values.size();
					ArrayList<String> newValues = new ArrayList<String>(count);
					for (int i = 0; i < count; i++) {
						String value = values.get(i);
						String lowVal = (value).toLowerCase();
						// Match against the whole, non-splitted value
						if (value.contains(prefixString)
								|| lowVal.contains(prefixString)) {
							newValues.add(value);
						}
					}
					results.values = newValues;
					results.count = newValues.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {

				// The filtered list becomes the adapter's data. With no matches the view is
				// invalidated rather than just refreshed.
				mModeList = (ArrayList<String>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		}

		class ViewHolder {
			public TextView name;
		}
	}
}
