/*
 * Lists the user's custom linkages as checkable rows for the mode being edited. It pre-checks
 * those already in the mode and copies their stored enable flags. The mode's rules come from the
 * cached detail, or from onModeDetailChange after a query. The linkage list is fetched with
 * LinkageListRequest, passed to LinkageUserconfig, and its custom subset is read back. Checkboxes
 * edit SelectedLinkageSet and toggles write the enable flag straight into each LinkageSummary, so
 * getModeLinkageList returns the selected summaries with their current flags.
 */
package com.bridatec.vaneye2.mode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.mode.ModeLinkage;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.content.UserFunction;
import com.bridatec.vaneye2.fragment.BaseCenterFragment;
import com.bridatec.vaneye2.utils.TokenExpired;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModeModifyStrategyFragment extends BaseCenterFragment implements UserFunction.OnUserFunctionListener{

	private LinkageUserconfig linkageUserconfig = LinkageUserconfig.getInstance();
	
	private ListView mListView;
	private MyAdapter mMyAdapter;
	
	//查询出用户所有的联动, 默认是没有被选中的
	private List<LinkageSummary> allCustomLinkageList = new ArrayList<LinkageSummary>();
	//该modeId下已经存在的联动
	private List<ModeLinkage> modeLinkageList = new ArrayList<ModeLinkage>();
	//记录已经选中的linkage
	private Set<Integer> SelectedLinkageSet = new HashSet<Integer>();
	
	private UserFunction.UserMode modeDetail;
	
	/**
	 * Taken from the arguments and used to ignore detail callbacks for other modes.
	 */
	private int modeId = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mode_create_strategy_fragment, null);
		
		// Arguments must be set before the view is created; createBottomView always sets them.
		modeId = getArguments().getInt("modeId");
		// Without a cached detail the list still loads now with no pre-checked rows, and
		// onModeDetailChange reloads it once the rules arrive.
		modeDetail = UserFunction.getInstance(getActivity()).getUserModeByModeId(modeId);
		if (modeDetail != null) {
			modeLinkageList = modeDetail.getMode().getRules();
		} else {
			UserFunction.getInstance(getActivity()).queryUserModeByModeId(modeId);
		}
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Callbacks are received only between attach and detach.
		UserFunction.getInstance(getActivity()).registOnUserFunctionListener(this);
	}

	@Override
	public void onDetach() {
		UserFunction.getInstance(getActivity()).unregistOnUserFunctionListener(this);
		super.onDetach();
	}

	
	private void initView(View view){
		mListView = (ListView) view.findViewById(R.id.mode_create_strategy_listview);
		mMyAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(mMyAdapter);
		
		initLinkageList();
	}
	
	private void initLinkageList() {
		LinkageListRequest linkageListRequest = new LinkageListRequest(getToken(), new LinkageListRequest.onLinkageListRequestListener() {
			
			@Override
			public void onRequestStart() {
			}
			
			@Override
			public void onRequestFailed(String code, String description) {
				if(getActivity() == null || getActivity().isFinishing()) return;
				// An expired token is handled by TokenExpired, and no toast is shown.
				if(TokenExpired.isUserTokenExpired(getActivity(), code)){
					return;
				}
				showToast(description + "(" + code + ")");
			}
			
			@Override
			public void onRequestException(ApiException exception) {
				showToast(exception.getMsg() + "(" + exception.getErrorCode() + ")");
			}

			@Override
			public void onLinkageListSuccess(List<LinkageSummary> result) {
				if(getActivity() == null || getActivity().isFinishing()) return;
				// The full list is stored first, because the custom subset is read back from
				// LinkageUserconfig.
				linkageUserconfig.setAllLinkageSummaryList(result);
			
				final List<LinkageSummary> customLinkageList = linkageUserconfig.getCustomLinkageSummaryUserConfigList();
				
				// The list callback may come off the UI thread, so the adapter data update and
				// refresh are posted to it.
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The selection is rebuilt on every load, so only rules present in
						// modeLinkageList start checked. Example: mode rules {3, 7} and custom ids
						// 3 and 5 give {3}, and summary 3 takes rule 3's enable flag.
						SelectedLinkageSet.clear();
						allCustomLinkageList = customLinkageList;
						//标记该模式中已经存在的联动
						if (modeLinkageList != null) {
							for (LinkageSummary linkageSummary : allCustomLinkageList) {
								for (ModeLinkage modeLinkage : modeLinkageList) {
									if (modeLinkage.getRule_id() == linkageSummary.getRule_id()) {
										//当前编辑模式中选中已经存在的联动
										SelectedLinkageSet.add(modeLinkage.getRule_id());
										//更新其保存的状态
										linkageSummary.getProperty().setEnable(modeLinkage.getProperty().isEnable());
										// Stops at the first rule whose id matches.
										break;
									}
								}
							}
						}
						mMyAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		linkageListRequest.build();
	}

	class MyAdapter extends BaseAdapter{
		LayoutInflater inflater;
		public MyAdapter(Context context){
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
		public View getView(int pos, View arg1, ViewGroup arg2) {
			// Each call inflates a new row and ignores the recycled view.
			final ViewHolder holder = new ViewHolder();
			final LinkageSummary linkageSummary = allCustomLinkageList.get(pos);
			View view =inflater.inflate(R.layout.mode_create_strategy_item, null);
			
			holder.check = (CheckBox) view.findViewById(R.id.mode_linkage_checked);
			holder.name = (TextView) view.findViewById(R.id.mode_strategy_name);
			holder.name.setText(linkageSummary.getDesc());
			//判断是否已经被选中
			if (SelectedLinkageSet.contains(linkageSummary.getRule_id())) {
				holder.check.setChecked(true);
			} else {
				holder.check.setChecked(false);
			}
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					//判断是否选中
					if (isChecked) {
						SelectedLinkageSet.add(linkageSummary.getRule_id());
					} else {
						if (SelectedLinkageSet.contains(linkageSummary.getRule_id())){
							SelectedLinkageSet.remove(linkageSummary.getRule_id());
						}
					}
				}
			});
			
			holder.property = (ToggleButton) view.findViewById(R.id.mode_strategy_sw);
			holder.property.setChecked(linkageSummary.getProperty().isEnable());
			holder.property.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The toggle has already flipped on click; its new state is written into the
					// summary held in allCustomLinkageList, which the hosting screen reads on
					// confirm.
					if(holder.property.isChecked()){
						linkageSummary.getProperty().setEnable(true);
						holder.property.setChecked(true);
					}
					else{
						linkageSummary.getProperty().setEnable(false);
						holder.property.setChecked(false);	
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

	/**
	 * Keeps list order and filters by rule id; it returns an empty list until the linkage request
	 * has succeeded.
	 */
	public List<LinkageSummary> getModeLinkageList() {
		List<LinkageSummary> selectedModeLinkageList = new ArrayList<LinkageSummary>();
		for (LinkageSummary linkageSummary : allCustomLinkageList) {
			if (SelectedLinkageSet.contains(linkageSummary.getRule_id())) {
				selectedModeLinkageList.add(linkageSummary);
			}
		}
		return selectedModeLinkageList;
	}
	
	@Override
	public void onAddAccessIdListener(int ret, String access_id) {
		
	}

	@Override
	public void onRemoveAccessIdListener(int ret, String access_id) {
	
	}

	@Override
	public void onModifyAccessIdListener(int ret, String access_id) {
		
	}

	@Override
	public void onAddModeListener(int ret, int mode_id) {
	}

	@Override
	public void onRemoveModeListener(int ret, int mode_id) {

	}

	@Override
	public void onModifyModeListener(int ret, int mode_id) {
		
	}

	@Override
	public void onAddLinkageListener(int ret, int linkage_id) {
		
	}

	@Override
	public void onRemoveLinkageListener(int ret, int linkage_id) {
		
	}
	
	@Override
	public void onModifyLinkageListener(int ret, int linkage_id) {
		
	}

	@Override
	public void onModesChange(int ret) {
	
	}

	@Override
	public void onModeDetailChange(int ret, int modeId) {
		// This reacts only to a detail change for the edited mode id, and only to ret 0.
		if(getActivity() == null || getActivity().isFinishing()) return;
		if(modeId != this.modeId) return;
		if(ret ==0){
			// Takes the new rules and runs the request again so the pre-checked rows match the
			// mode.
			modeDetail = UserFunction.getInstance(getActivity()).getUserModeByModeId(modeId);
			modeLinkageList = modeDetail.getMode().getRules();
			initLinkageList();
		}
	}

	@Override
	public void onLinkagesChange(int ret) {
		
	}

	@Override
	public void onLinkageDetailChange(int ret, int linkageId) {
		
	}

	@Override
	public void onAccessIdChange(int ret) {
		
	}
	
}
