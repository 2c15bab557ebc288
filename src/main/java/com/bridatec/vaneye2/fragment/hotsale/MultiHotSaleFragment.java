/*
 * Shows the endpoint devices as a grid with at least nine cells, filling any cells beyond the
 * device count with add-device placeholders. flashEPGridView rebuilds listForView from
 * EPointFunction's current list and notifies MyAdapter. MyAdapter binds each entry either as a
 * placeholder or as a device cell with a name, an icon and an online state, and tapping a device
 * opens MultiToHotsaleDetailActivity with that device's ids. The grid is rebuilt when the view is
 * created, again 500 ms later through mHandler, on every resume and on each onEPointChange
 * callback. The loading-dialog methods do all dialog work on the UI thread and share the
 * loadingDialog field.
 */
package com.bridatec.vaneye2.fragment.hotsale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatec.datasdk.bean.DeviceStatus;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.content.GatewayFunction;
import com.bridatec.vaneye2.content.ScanerFunction;
import com.bridatec.vaneye2.fragment.BaseCenterFragment;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.widget.MyGridView;
import com.bridatec.vaneye2.widget.MyLoadingDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class MultiHotSaleFragment extends BaseCenterFragment implements
		EPointFunction.OnEPointFunctionListener,
		ScanerFunction.OnScanerFunctionListener {

	private View rootView;
	private MyGridView mGridView;
	/**
	 * Backing list shared by flashEPGridView and MyAdapter; entries whose appId equals AddFlag are
	 * placeholders with no summary, so code that reads getSummary must check for the flag first.
	 */
	private List<CommEpCtrl> listForView = new ArrayList<CommEpCtrl>();
	private MyAdapter mAdapter;
	private ScanerFunction scanerFunction = null;
	/**
	 * Sentinel appId that marks placeholder cells; getView compares against it with equals.
	 */
	private final String AddFlag = "addFlag";

	/**
	 * Every message, whatever its what value, triggers a full grid rebuild; onCreateView posts one
	 * with a 500 ms delay, so a second rebuild runs half a second after the first.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			flashEPGridView();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement onMenuItemClickListener, or this cast throws
		// ClassCastException during attach.
		itemClickListener = (BaseFragment.onMenuItemClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.multi_home, container, false);

		initView(rootView);
		onClick(rootView);

		// mAdapter must exist before the first flashEPGridView call below, which calls
		// notifyDataSetChanged on it, and initView above must already have assigned mGridView.
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);

		flashEPGridView();
		mHandler.sendEmptyMessageDelayed(0, 500);

		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();

		flashEPGridView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void flashEPGridView() {

		// The list is rebuilt from scratch on each call, so entries never pile up across
		// refreshes.
		listForView.clear();

		// EP设备
		List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction
				.getInstance(getActivity()).getEPointList();
		for (EPointFunction.EPSummaryWithAppId ep : epList) {
			CommEpCtrl epCtrl = new CommEpCtrl();
			epCtrl.setAppId(ep.mAppId);
			epCtrl.setSummary(ep.mSummary);

			listForView.add(epCtrl);
		}
		// 不足9个时用添加按钮补齐
		if (epList.size() < 9) {
			// Example: with 4 devices, 9 - 4 = 5 placeholders are appended for 9 cells in total;
			// with 9 or more devices no placeholder is added and the grid holds one cell per
			// device.
			for (int i = 0; i < (9 - epList.size()); i++) {
				CommEpCtrl epCtrl = new CommEpCtrl();
				epCtrl.setAppId(AddFlag);
				listForView.add(epCtrl);
			}
		}

		listForView.size();

		mAdapter.notifyDataSetChanged();
	}

	private void initView(View v) {
		mGridView = (MyGridView) v.findViewById(R.id.gridView);
		mGridView.setFocusable(false);

	}

	private void onClick(View v) {
		// The left header button hands control to the host activity's menu listener; the null
		// check covers the case where onAttach has not set it.
		v.findViewById(R.id.slid_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null)
							itemClickListener.onMenuItemClick(true, 0, true);
					}
				});

		v.findViewById(R.id.slid_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The right header button and every placeholder cell lead to the same
						// add-device screen.
						CUtil.toAddDeviceView(getActivity());
					}
				});
	}

	/**
	 * Adapter over listForView; a position is used directly as the list index and also as the item
	 * id.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyAdapter() {
			this.inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listForView.size();
		}

		@Override
		public Object getItem(int position) {
			return listForView.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Child views are looked up once per inflated cell and cached in a ViewHolder tag, so
			// rebinding a recycled view skips findViewById.
			if (null == convertView) {
				convertView = inflater.inflate(
						R.layout.multi_home_gridview_item, null);

				ViewHolder holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.ep_name);
				holder.config = (ImageView) convertView
						.findViewById(R.id.ep_settings);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.ep_icon);
				holder.unlineFlag = (ImageView) convertView
						.findViewById(R.id.unlineFlag);
				holder.epAdd = (ImageView) convertView.findViewById(R.id.epAdd);

				holder.power = (ImageView) convertView.findViewById(R.id.power);
				holder.state = (ImageView) convertView.findViewById(R.id.state);

				convertView.setTag(holder);

			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			// A recycled view may have shown either kind of cell before, so each branch resets the
			// visibilities and click listeners it relies on.
			if (listForView.get(position).getAppId().equals(AddFlag)) {
				holder.epAdd.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.GONE);

				holder.state.setVisibility(View.GONE);
				holder.power.setVisibility(View.GONE);
				holder.unlineFlag.setVisibility(View.GONE);
				holder.name.setText("");
				// Removes any device-opening listener left on a recycled view, so only the add
				// icon reacts to taps.
				convertView.setOnClickListener(null);

				holder.epAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CUtil.toAddDeviceView(getActivity());
					}
				});

			} else {

				holder.epAdd.setVisibility(View.GONE);
				holder.iconView.setVisibility(View.VISIBLE);

				String alias = listForView.get(position).getSummary()
						.getEpStatus().getAlias();
				// The name falls back to the endpoint id when the alias is empty.
				if (TextUtils.isEmpty(alias)) {
					alias = listForView.get(position).getSummary().getEpId();
				}
				// The name finally shown is the last eight characters of any alias longer than
				// seven, because the second check overwrites the first: for an 18-character alias
				// the first branch sets the last 16 characters, then the second replaces them with
				// the last 8.
				if (alias.length() > 15) {
					holder.name.setText(alias.substring(alias.length() - 16,
							alias.length()));
				}
				if ((alias != null) && (alias.length() > 7)) {
					holder.name.setText(alias.substring(alias.length() - 8,
							alias.length()));
				} else {
					holder.name.setText(alias);
				}

				int iconResId = VaneyeApp.getDeviceBlackIconResource120(listForView
						.get(position).getSummary().getEpType());
				int iconResId_unline = VaneyeApp
						.getDeviceBlackIconResource120_unline(listForView
								.get(position).getSummary().getEpType());
				DeviceStatus status = GatewayFunction.getInstance(null)
						.getStatus(listForView.get(position).getAppId());
				// A device counts as online only when its own status is online and the gateway
				// status for its appId exists and is online; an online endpoint whose gateway has
				// no recorded status gets the offline icon and flag.
				final boolean isOnline = listForView.get(position).getSummary()
						.getEpStatus().isOnline()
						&& status != null
						&& status.isOnline();
				if (isOnline) {
					holder.iconView.setImageResource(iconResId);
					holder.unlineFlag.setVisibility(View.GONE);
				} else {
					holder.iconView.setImageResource(iconResId_unline);
					holder.unlineFlag.setVisibility(View.VISIBLE);
				}

				// The listener reads listForView when it is clicked, so it opens whatever entry
				// sits at this position then, while ep_online is the value captured when the cell
				// was bound.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommEpCtrl epItem = listForView.get(position);
						Intent intent = new Intent(getActivity(),
								MultiToHotsaleDetailActivity.class);
						intent.putExtra("FROM_MULTI", true);
						intent.putExtra("gw_id", "");
						intent.putExtra("app_id",
								epItem.getAppId());
						intent.putExtra("ep_id", epItem
								.getSummary().getEpId());
						intent.putExtra("ep_type", epItem
								.getSummary().getEpType());
						intent.putExtra("ep_online", isOnline);
						startActivity(intent);
					}
				});

				holder.config.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

			}

			return convertView;
		}

		/**
		 * Cached child views of one grid cell, created once per inflated view.
		 */
		class ViewHolder {
			public TextView name;
			public ImageView config;
			public ImageView iconView;
			public ImageView unlineFlag;
			public ImageView epAdd;
			public ImageView power;
			public ImageView state;
		}

	}

	@Override
	public void onEPointChange(String appId) {
		// Any endpoint change, for any appId, rebuilds the whole grid and closes the loading
		// dialog if one is open.
		flashEPGridView();

		dismissLoadingDialog();

		Log.d("", "onEPointChange flashEPGridView");
	}

	@Override
	public void onScanerWifiChange() {

	}

	@Override
	public void onScanerBroadcastChange() {

	}

	@Override
	public void onEPointDetailChange(int requestType, String epId) {

	}

	/**
	 * Only touched inside runOnUiThread runnables below, so every read and write of it happens on
	 * the UI thread.
	 */
	private MyLoadingDialog loadingDialog;
	/**
	 * True between the dialog's creation in showLoadingDialog and its dismissal in
	 * dismissLoadingDialog.
	 */
	protected boolean isDialogShowing = false;

	@Override
	protected void showLoadingDialog() {
		// No dialog is created for a detached fragment or a finishing activity.
		if (getActivity() == null || getActivity().isFinishing())
			return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new dialog is built only when none is showing; a non-showing old instance is
				// dismissed and dropped first, and a call made while one is visible leaves it
				// untouched.
				if (loadingDialog == null || !loadingDialog.isShowing()) {
					if (null != loadingDialog) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					loadingDialog = new MyLoadingDialog(getActivity());
					loadingDialog.show();
					isDialogShowing = true;
				}
			}
		});
	}

	@Override
	protected void dismissLoadingDialog() {
		// Needs the fragment to be attached, since getActivity() is used to reach the UI thread;
		// onEPointChange calls this after every refresh.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
					isDialogShowing = false;
				}
			}
		});
	}

	/**
	 * Both setters forward the type unchanged to the current dialog on the UI thread and do
	 * nothing when no dialog exists.
	 */
	protected void setLoadingDesc(final int type) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.setLoadingDesc(type);
				}
			}
		});
	}

	protected void setLoadingImage(final int type) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.setLoadingImage(type);
				}
			}
		});
	}
}
