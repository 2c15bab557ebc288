/*
 * Shows the account's timing-reminder linkages in a list whose rows can be swiped to delete.
 * onCreate builds the title bar, list and swipe menu, then fetches all linkages with the stored
 * token. The success callback keeps only linkages whose description contains both
 * "anonymity_linkage:" and ":time", and display_listview rebinds the adapter and shows or hides
 * the empty marker. The adapter wraps the shared linkageSummaries list. A swipe delete asks
 * CommonLinkageUtils to delete the rule, sends a mode delete request, drops the row and redraws; a
 * RESULT_OK return from another screen triggers a fresh fetch.
 */
package com.bridatec.vaneye2.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.ModeId;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageListRequest;
import com.bridatec.usersdk.request.ModeListDeleteRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.camera.timing.CameraLinkageAdapter;
import com.bridatec.vaneye2.content.EPointFunction;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.strategy.EpConstants;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageUtils;
import com.bridatec.vaneye2.utils.CUtil;
import com.bridatec.vaneye2.utils.TokenExpired;
import com.bridatec.vaneye2.widget.RightIconTitleBar;
import com.bridatec.vaneye2.widget.swipe.SwipeMenu;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuCreator;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuItem;
import com.bridatec.vaneye2.widget.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 定时提醒管理
 * 
 */
public class TimingLinkageManageActivity extends BaseActivity {
	private RightIconTitleBar tbarWsdkCamera;
	private SwipeMenuListView listView;
	private CameraLinkageAdapter adapter;
	/**
	 * Shared with the adapter and changed in place (cleared, filled, items removed), never
	 * replaced, so the adapter always reads this same list.
	 */
	private List<LinkageSummary> linkageSummaries = new ArrayList<LinkageSummary>();

	/**
	 * Suffix used by is_timing_linkage to build the prefix "anonymity_linkage:<epId>:time".
	 */
	private static final String TIME = "time";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_item_wsdk_time_config);
		init();
		
		// First load; the list stays empty until the request's success callback fills it.
		read_link_list();

	}

	private void init() {
		tbarWsdkCamera = (RightIconTitleBar) findViewById(R.id.tbarWsdkCamera);
		tbarWsdkCamera.setTitleMessage("定时提醒管理");
		tbarWsdkCamera.setActionViewInvisible();
		tbarWsdkCamera.setOnBackLinistener(new RightIconTitleBar.RightIconTitleBarBackListener() {

			@Override
			public void onBack() {
				finish();
			}
		});

		listView = (SwipeMenuListView) findViewById(R.id.listView);
		adapter = new CameraLinkageAdapter(this, linkageSummaries);
		listView.setAdapter(adapter);

		createDeleteView();

	}

	private void createDeleteView() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// 删除按钮
				SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
				item2.setBackground(R.drawable.btn_score_delete_selector);
				// 60 dp is converted to pixels so the button keeps its width across screen
				// densities.
				item2.setWidth(CUtil.dp2px(TimingLinkageManageActivity.this, 60));
				menu.addMenuItem(item2);
			}
		};

		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				// Index 0 is the only menu item, the delete button added in create.
				case 0:
					// The rule id and modes are read from the entry before remove(position) takes
					// it out of the list.
					CommonLinkageUtils.deleteLinkage(TimingLinkageManageActivity.this, linkageSummaries.get(position).getRule_id());
					deleteMode(linkageSummaries.get(position));
					linkageSummaries.remove(position);
					display_listview();
					break;
				}
				return false;
			}
		});

		// set SwipeListener
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

	}

	private void deleteMode(LinkageSummary linkageSummary) {
		List<ModeId> modeIds = new ArrayList<ModeId>();

		// Collects the id of each mode attached to this linkage.
		for (LinkageSummaryMode msogd : linkageSummary.getModes()) {
			ModeId modeId = new ModeId(msogd.getMode_id());
			modeIds.add(modeId);
		}

		// The modes are deleted with their rule; an empty id list fails the request's check and
		// sends nothing.
		new ModeListDeleteRequest(getToken(), modeIds).build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful result reloads; a cancelled screen leaves the list as it was.
		if (resultCode == RESULT_OK) {

			read_link_list();

		}
	}

	private void display_listview() {
		// Posted to the UI thread so that request callbacks can call this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (linkageSummaries.size() == 0) {
					findViewById(R.id.ivEmptyFlag).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.ivEmptyFlag).setVisibility(View.GONE);
				}

				// Setting the adapter again makes the list redraw from the changed data.
				listView.setAdapter(adapter);

			}
		});
	}

	private void read_link_list() {
		LinkageListRequest linkageListRequest = new LinkageListRequest(AccountSP.getInstance(this).getToken(),
				new LinkageListRequest.onLinkageListRequestListener() {
					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestFailed(String eCode, String message) {
						// The loading dialog is dismissed only when the error is not an expired
						// token; in the expired case this callback leaves it open.
						if (!TokenExpired.isUserTokenExpired(TimingLinkageManageActivity.this, eCode)) {
							dismissLoadingDialog();
						}
					}

					@Override
					public void onRequestException(ApiException e) {

						dismissLoadingDialog();

					}

					@Override
					public void onLinkageListSuccess(List<LinkageSummary> mlinkageSummary) {
						dismissLoadingDialog();

						// Cleared first so repeated loads replace the rows instead of adding
						// duplicates.
						linkageSummaries.clear();

						for (LinkageSummary linkageSummary : mlinkageSummary) {

							get_epId_list();

							// Both parts may appear anywhere in the text:
							// "anonymity_linkage:cam1:time" is kept,
							// "anonymity_linkage:cam1:alarm" is dropped.
							if (linkageSummary.getDesc().contains("anonymity_linkage:")
									&& linkageSummary.getDesc().contains(":time")) {
								linkageSummaries.add(linkageSummary);
							}

						}

						display_listview();

					}
				});

		linkageListRequest.build();

	}

	/**
	 * True when desc starts with the prefix for any of the ids: with ids [A, B],
	 * "anonymity_linkage:B:time..." matches on B; an empty id list gives false.
	 */
	protected boolean is_timing_linkage(String desc, List<String> epIds) {
		boolean flag = false;
		for (String epId : epIds) {
			String temp = "anonymity_linkage:" + epId + ":" + TIME;
			if (desc.startsWith(temp)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Returns the ids of endpoints whose type is the WSDK camera or gateway camera type, in list
	 * order; empty when none match.
	 */
	protected List<String> get_epId_list() {
		List<String> epIds = new ArrayList<String>();

		List<EPointFunction.EPSummaryWithAppId> epList = EPointFunction.getInstance(this).getEPointList();

		for (EPointFunction.EPSummaryWithAppId ep : epList) {
			if (ep.mSummary.getEpType() == EpConstants.WSDK_CAMERA_EPTYPE || ep.mSummary.getEpType() == EpConstants.GATEWAY_CAMERA_EPTYPE) {
				epIds.add(ep.mSummary.getEpId());
			}
		}

		return epIds;
	}


}
