/*
 * Lists the user's linkages from the cloud, hiding those whose desc starts with "anonymity", and
 * lets each row open, switch or delete its linkage. The list is reread on every onResume, so
 * changes made on the create screen show on return, and again after a delete or a failed switch.
 * Every server call goes through a user SDK request built with getToken(); replies come back in
 * listener callbacks, and the list is refilled only inside runOnUiThread.
 */
package com.bridatec.vaneye2.strategy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.usersdk.domain.BaseProperty;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageProperty;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.request.LinkagePropertyModifyRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's linkages (智能策略): each can be opened for change, switched on or off and deleted;
 * "add" starts a new one. The quick linkages that device screens keep for themselves
 * ("anonymity" ones) are not listed.
 */
public class IntelligentStrategy extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private View emptyView;
	/**
	 * Filtered copy the adapter shows; cleared before each refill, so rows never duplicate.
	 */
	private final List<LinkageSummary> linkages = new ArrayList<LinkageSummary>();
	/**
	 * The adapter reads linkages directly, so notifyDataSetChanged must follow every change to the
	 * list.
	 */
	private final StrategyAdapter adapter = new StrategyAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligent_strategy);
		listView = (ListView) findViewById(R.id.listView);
		emptyView = findViewById(R.id.empty_layout);
		listView.setAdapter(adapter);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each return to the front picks up linkages added or changed in
		// CommonStrategyCreateActivity.
		readLinkages();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add:
			openLinkage(0);
			break;
		default:
			break;
		}
	}

	/** ruleId 0 creates a new linkage, any other id changes that one. */
	private void openLinkage(int ruleId) {
		Intent intent = new Intent(this, CommonStrategyCreateActivity.class);
		intent.putExtra("ruleId", ruleId);
		startActivity(intent);
	}

	private void readLinkages() {
		new LinkageListRequest(getToken(), new LinkageListRequest.onLinkageListRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String errorCode, String errorInfo) {
				toastShow(errorInfo);
			}

			@Override
			public void onRequestException(ApiException e) {
				toastShow(e.getErrorCode());
			}

			@Override
			public void onLinkageListSuccess(final List<LinkageSummary> linkageList) {
				// Rebuilt on the UI thread because the adapter and the empty view may only be
				// touched there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						linkages.clear();
						for (LinkageSummary summary : linkageList) {
							// A null desc counts as a user linkage and is kept; only descs
							// starting with "anonymity" are dropped.
							if (summary.getDesc() == null || !summary.getDesc().startsWith("anonymity")) {
								linkages.add(summary);
							}
						}
						adapter.notifyDataSetChanged();
						emptyView.setVisibility(linkages.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
			}
		}).build();
	}

	private void switchLinkage(final LinkageSummary summary, boolean enable) {
		// Changes the listed summary in place first, so a redraw of the row keeps the toggle where
		// the user put it.
		if (summary.getProperty() == null) {
			summary.setProperty(new BaseProperty());
		}
		summary.getProperty().setEnable(enable);
		List<LinkageProperty> properties = new ArrayList<LinkageProperty>();
		LinkageProperty property = new LinkageProperty();
		property.setProperty(summary.getProperty());
		// The request takes the rule id as a string inside a list of properties; here the list
		// carries one.
		property.setRule_id(String.valueOf(summary.getRule_id()));
		properties.add(property);
		new LinkagePropertyModifyRequest(getToken(), properties, new LinkagePropertyModifyRequest.onLinkagePropertyModifyRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String errorCode, String errorInfo) {
				toastShow(errorInfo);
				// On failure the list is reread, so the toggle snaps back to the server's state.
				readLinkages();
			}

			@Override
			public void onRequestException(ApiException e) {
				toastShow(e.getErrorCode());
				readLinkages();
			}

			@Override
			public void onLinkagePropertyModifySuccess() {
			}
		}).build();
	}

	private void deleteLinkage(final LinkageSummary summary) {
		List<LinkageId> ids = new ArrayList<LinkageId>();
		ids.add(new LinkageId(summary.getRule_id()));
		new LinkageListDeleteRequest(getToken(), ids, new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailed(String code, String description) {
				toastShow(description);
			}

			@Override
			public void onRequestException(ApiException apiException) {
				toastShow(apiException.getErrorCode());
			}

			@Override
			public void onLinkageListDeleteSuccess() {
				// Removes the rule from the local LinkageUserconfig store too, then rereads the
				// list.
				LinkageUserconfig.getInstance().removeLinkage(summary.getRule_id());
				readLinkages();
			}
		}).build();
	}

	private class StrategyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return linkages.size();
		}

		@Override
		public Object getItem(int position) {
			return linkages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, not rule ids; rows take the rule id from their summary.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(IntelligentStrategy.this).inflate(R.layout.intelligent_strategy_item, parent, false);
			}
			final LinkageSummary summary = linkages.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(summary.getDesc());
			ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			// A linkage without a property shows as off.
			if (summary.getProperty() != null && summary.getProperty().isEnable()) {
				toggle.setToggleOn();
			} else {
				toggle.setToggleOff();
			}
			// Listeners are set anew on every bind because convertView is recycled; each captures
			// this row's summary, so a reused view never acts on the linkage it showed before.
			toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
				@Override
				public void onToggle(boolean on) {
					switchLinkage(summary, on);
				}
			});
			convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteLinkage(summary);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLinkage(summary.getRule_id());
				}
			});
			return convertView;
		}
	}
}
