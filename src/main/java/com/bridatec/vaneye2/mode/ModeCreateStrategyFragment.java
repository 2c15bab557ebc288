/*
 * Lists the user's custom linkages in the mode-creation screen, each row with a checkbox that
 * includes it in the mode and a toggle for its enabled flag. When the view is created it requests
 * the linkage list with the user token and hands the result to the LinkageUserconfig singleton. It
 * then takes back the custom subset and refreshes the adapter on the UI thread. Checked rule ids
 * are kept in a set that getModeLinkageList matches against the current list. The toggle writes
 * into the LinkageSummary objects themselves, so the activity reads both choices from the same
 * objects when the user confirms.
 */
package com.bridatec.vaneye2.mode;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.fragment.BaseCenterFragment;
import com.bridatec.vaneye2.utils.TokenExpired;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModeCreateStrategyFragment extends BaseCenterFragment {

	private ListView mListView;
	private MyAdapter mMyAdapter;
	/**
	 * Starts empty and is replaced as a whole each time a list request succeeds; the adapter reads
	 * it directly.
	 */
	private List<LinkageSummary> allCustomLinkageList = new ArrayList<LinkageSummary>();
	private LinkageUserconfig linkageUserconfig = LinkageUserconfig.getInstance();
	/**
	 * Holds the rule ids of the checked rows and is never cleared here, so checks persist while
	 * this fragment instance lives.
	 */
	private Set<Integer> SelectedLinkageSet = new HashSet<Integer>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.mode_create_strategy_fragment, null);
		initView(view);
		
		return view;
	}

	private void initView(View view) {
		mListView = (ListView) view.findViewById(R.id.mode_create_strategy_listview);
		mMyAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(mMyAdapter);
		initLinkageList();
	}
	
	private void initLinkageList(){
		// The request runs on every onCreateView, so switching back to this tab fetches the list
		// again.
		new LinkageListRequest(getToken(),new LinkageListRequest.onLinkageListRequestListener() {
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onRequestException(ApiException e) {
				showToast(e.getMsg()+"("+e.getErrorCode()+")");
			}
			
			@Override
			public void onRequestFailed(String api_status_code, String msg) {
				// Failures after the activity has gone are dropped. A status code that
				// TokenExpired handles as an expired token ends the call without a toast.
				if(getActivity()==null || getActivity().isFinishing()) return;
				if(TokenExpired.isUserTokenExpired(getActivity(),api_status_code))return;
				showToast(msg+"("+api_status_code+")");
			}

			@Override
			public void onLinkageListSuccess(List<LinkageSummary> linkageList) {
				// Guards against a response that arrives after the fragment has been detached or
				// its activity is finishing.
				if(getActivity()==null || getActivity().isFinishing()) return;
				linkageUserconfig.setAllLinkageSummaryList(linkageList);
				allCustomLinkageList = linkageUserconfig.getCustomLinkageSummaryUserConfigList();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMyAdapter.notifyDataSetChanged();
					}
				});
				
			}
		}).build();
	}
	
	/**
	 * 模式关联的策略（已勾选的策略）
	 */
	public List<LinkageSummary> getModeLinkageList() {
		
		List<LinkageSummary> SelectedLinkageList = new ArrayList<LinkageSummary>();
		
		// Keeps the list's order and drops ids that are no longer in it; for example, set {3, 7}
		// over ids [7, 5, 3] gives [7, 3].
		for (LinkageSummary linkageSummary : allCustomLinkageList) {
			  if (SelectedLinkageSet.contains(linkageSummary.getRule_id())) {
				  SelectedLinkageList.add(linkageSummary);
			  }
		 }
		
		return SelectedLinkageList;
	}
	
	class MyAdapter extends BaseAdapter{
		
		LayoutInflater inflater;
		
		public MyAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return allCustomLinkageList.size();
		}
		@Override
		public Object getItem(int position) {
			return allCustomLinkageList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// A fresh row is inflated for each call without reusing the old view, and the checkbox
			// is restored from the set, so scrolled rows always match the selection.
			final ViewHolder holder = new ViewHolder();
			
			final LinkageSummary linkageSummary = allCustomLinkageList.get(pos);
			
			view = inflater.inflate(R.layout.mode_create_strategy_item, null);
			
			holder.check = (CheckBox) view.findViewById(R.id.mode_linkage_checked);
			holder.name = (TextView) view.findViewById(R.id.mode_strategy_name);
			holder.name.setText(linkageSummary.getDesc());
			
			holder.check.setChecked(SelectedLinkageSet.contains(linkageSummary.getRule_id()));
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// By the time onClick runs the checkbox has already toggled, so isChecked is
					// the new state.
					if (holder.check.isChecked()) {
						SelectedLinkageSet.add(linkageSummary.getRule_id());
					} else {
						
						if (SelectedLinkageSet.contains(linkageSummary.getRule_id())) {
							SelectedLinkageSet.remove(linkageSummary.getRule_id());
						}
					}
				}
			});
			
			holder.property = (ToggleButton) view.findViewById(R.id.mode_strategy_sw);
			holder.property.setChecked(linkageSummary.getProperty().isEnable());
			// Writes the enable flag straight into the shared summary object, which the activity
			// reads when building each ModeLinkage.
			holder.property.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (holder.property.isChecked()) {
						linkageSummary.getProperty().setEnable(true);
					} else {
						
						linkageSummary.getProperty().setEnable(false);
					}
				}
			});

			return view;
		}
		
	}
	
	class ViewHolder {
		public CheckBox check;
		private TextView name;
		private ToggleButton property;
	}
}
