/*
 * Lets the user pick condition devices for a linkage. init asks the presenter for the device list;
 * query_ep_result merges any selections passed in for editing and binds the list; each row tap
 * opens the data-point screen for that device. The data points chosen there come back through
 * onActivityResult and are attached to the device at click_position, so that field ties each
 * outgoing request to its reply. Confirm returns only devices that are both selected and have at
 * least one data point, with result code 1.
 */
package com.bridatec.vaneye2.strategy.commom.linkage.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.strategy.commom.linkage.adapters.SelectConditionEpAdapter;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageConditionEp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.CommonLinkageDp;
import com.bridatec.vaneye2.strategy.commom.linkage.model.EpToDpParam;
import com.bridatec.vaneye2.strategy.commom.linkage.presenter.CommonLinkageSelectConditionEpPresenter;
import com.bridatec.vaneye2.strategy.commom.linkage.util.CommonLinkageConstant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择条件设备
 * 
 */
public class CommonLinkageSelectConditionEpActivity extends BaseActivity
		implements View.OnClickListener, ICommonLinkageSelectConditionEpView {

	/**
	 * Filled by ViewUtils.inject in onCreate and null until then, so add_listener must run after
	 * the injection.
	 */
	@ViewInject(R.id.strategy_conditions_back)
	View strategy_conditions_back;

	@ViewInject(R.id.strategy_conditions_confirm)
	TextView strategy_conditions_confirm;

	@ViewInject(R.id.strategy_conditions_listview)
	ListView strategy_conditions_listview;

	/**
	 * 设备列表数据
	 */
	private List<CommonLinkageConditionEp> ep_datas;

	/**
	 * Created only in display_eps; the notifyDataSetChanged calls in select_item_result rely on it
	 * already being set.
	 */
	private SelectConditionEpAdapter adapter;

	private CommonLinkageSelectConditionEpPresenter presenter;

	/**
	 * Index of the row whose data-point screen was last opened; onActivityResult writes the reply
	 * to this row.
	 */
	int click_position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.strategy_conditions);
		ViewUtils.inject(this);

		// init starts the query before the listeners are attached; the device list arrives later
		// in query_ep_result.
		init();
		add_listener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 carries the data-point reply, and requestCode is not checked. A missing or
		// empty list leaves the device's earlier data points unchanged.
		if (resultCode == 2 && data != null) {
			List<CommonLinkageDp> commonLinkageDps = (List<CommonLinkageDp>) data
					.getSerializableExtra("dp_to_ep_result");
			if (commonLinkageDps != null && commonLinkageDps.size() > 0) {
				this.ep_datas.get(click_position)
						.setCommonLinkageDps(commonLinkageDps);
			}
		}
	}

	private void add_listener() {
		strategy_conditions_confirm.setOnClickListener(this);
		strategy_conditions_back.setOnClickListener(this);
		strategy_conditions_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						select_item_result(arg2, false);
					}
				});
	}

	private void init() {

		presenter = new CommonLinkageSelectConditionEpPresenter(this);

		showLoadingDialog();
		presenter.query_ep();

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.strategy_conditions_back:
			finish();
			break;

		case R.id.strategy_conditions_confirm:
			List<CommonLinkageConditionEp> ep_select_result = new ArrayList<CommonLinkageConditionEp>();
			// A device is kept only if it is selected and has at least one data point, e.g. three
			// selected devices, one of them without data points, give two results.
			for (CommonLinkageConditionEp ep : ep_datas) {
				if (ep.isSelected()) {
					if (ep.getCommonLinkageDps().size() > 0) {
						ep_select_result.add(ep);
					}
				}
			}
			// When nothing qualifies, warn and stay on the screen without setting a result.
			if (ep_select_result.size() < 1) {
				toastShow("请至少选择一个设备或者您选择的设备没有选择执行动作");
				break;
			}

			/**
			 * 返回值
			 */
			Intent intent = getIntent();
			// The launching intent is reused to carry the result, so its original extras, such as
			// linkage_to_ep_param, are returned along with the new list.
			Bundle bundle = new Bundle();
			bundle.putSerializable("ep_to_linkage_result",
					(Serializable) ep_select_result);
			intent.putExtras(bundle);
			this.setResult(1, intent); // 返回页面携带返回值
			finish();

			break;
		}
	}

	@Override
	public void query_ep_result(List<CommonLinkageConditionEp> ep_datas) {
		dismissLoadingDialog();
		this.ep_datas = ep_datas;

		// 用于编辑的情况
		List<CommonLinkageConditionEp> param = (List<CommonLinkageConditionEp>) this
				.getIntent().getSerializableExtra("linkage_to_ep_param");
		// Edit mode: for each earlier device, find the fetched device with the same ep id, mark it
		// selected, and copy its data points only when it has some; earlier ids missing from the
		// fresh list are dropped.
		if (param != null && param.size() > 0) {

			for (CommonLinkageConditionEp in : param) {

				for (CommonLinkageConditionEp out : this.ep_datas) {

					if (in.getEpSummaryWithAppId().mSummary.getEpId()
							.equals(out.getEpSummaryWithAppId().mSummary
									.getEpId())) {

						out.setSelected(true);

						if (in.getCommonLinkageDps() != null
								&& in.getCommonLinkageDps().size() > 0) {
							out.setCommonLinkageDps(in.getCommonLinkageDps());
						}

					}

				}

			}

		}

		// display_eps posts to the UI thread, so this callback may arrive on a background thread.
		display_eps();
	}

	private void display_eps() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adapter = new SelectConditionEpAdapter(ep_datas,
						CommonLinkageSelectConditionEpActivity.this,
						new SelectConditionEpAdapter.Callback() {

							@Override
							public void callback(int position,
									boolean isCheckbox) {
								select_item_result(position, isCheckbox);
							}
						});
				strategy_conditions_listview.setAdapter(adapter);
			}
		});
	}

	/**
	 * A checkbox tap only toggles selection. A row tap never deselects: it selects the row if
	 * needed, remembers it, and opens the data-point screen with the app id, ep id, type, current
	 * data points and display name.
	 */
	public void select_item_result(int position, boolean isCheckbox) {
		CommonLinkageConditionEp ep_data = ep_datas.get(position);
		boolean isSelected = ep_data.isSelected();

		if (isCheckbox) {

			ep_data.setSelected(!isSelected);
			adapter.notifyDataSetChanged();

		} else {

			if (!isSelected) {
				ep_data.setSelected(true);
				adapter.notifyDataSetChanged();
			}

			click_position = position;

			Intent intent = new Intent(
					CommonLinkageSelectConditionEpActivity.this,
					CommonLinkageSelectConditionDpActivity.class);

			Bundle bundle = new Bundle();

			EpToDpParam ep_to_dp_param = new EpToDpParam();
			ep_to_dp_param.setAppid(ep_data.getEpSummaryWithAppId().mAppId);
			ep_to_dp_param.setEp_id(ep_data.getEpSummaryWithAppId().mSummary
					.getEpId());
			ep_to_dp_param.setEp_type(ep_data.getEpSummaryWithAppId().mSummary
					.getEpType());
			ep_to_dp_param.setSelectDps(ep_data.getCommonLinkageDps());

			String alias = ep_data.getEpSummaryWithAppId().mSummary
					.getEpStatus().getAlias();
			// Fall back to the ep id when the alias is empty or null; testing against "" first
			// keeps a null alias from throwing.
			if ("".equals(alias) || alias == null) {
				alias = ep_data.getEpSummaryWithAppId().mSummary.getEpId();
			}

			ep_to_dp_param.setEp_name(alias);
			bundle.putSerializable("ep_to_dp_param", ep_to_dp_param);

			intent.putExtras(bundle);

			// onActivityResult handles the reply, using click_position to find the row.
			startActivityForResult(intent, CommonLinkageConstant.SELECT_CONDITION_DP);
		}
	}

}
