/*
 * Shows the FaultScore list passed in the "faultes" intent extra, sorted by score, highest first.
 * ScoreAdapter renders each item and handles its suggestion button. A count of pending items is
 * shown above the list. A missing or empty list shows a no-data view instead. Of the bound click
 * ids, only the back button has an effect.
 */
package com.bridatec.vaneye2.score;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.ImageLoadBaseActivity;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.utils.FaultScore;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScoreListActivity extends ImageLoadBaseActivity {
	@ViewInject(R.id.score_listview)
	PullToRefreshListView score_listview;

	private ScoreAdapter adapter;
	private List<CommEpCtrl> devices;
	private List<FaultScore> faultes;
	@ViewInject(R.id.tvNodata)
	TextView tvNodata;
	@ViewInject(R.id.llNodata)
	LinearLayout llNodata;
	@ViewInject(R.id.ivNodata)
	ImageView ivNodata;
	@ViewInject(R.id.num)
	TextView num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_list);
		// Injection must follow setContentView so that the annotated views exist to be bound.
		ViewUtils.inject(this);
		faultes = (List<FaultScore>) getIntent().getSerializableExtra("faultes");
		if (faultes != null) {
			// highest score first
			Collections.sort(faultes, new Comparator<FaultScore>() {
				public int compare(FaultScore arg0, FaultScore arg1) {
					int a1 = Integer.valueOf(arg0.getScore());
					int a2 = Integer.valueOf(arg1.getScore());
					return a1 < a2 ? 1 : a1 > a2 ? -1 : 0;
				}
			});
		}
		// Null and empty both reach the no-data view, and the adapter is never created in that
		// case.
		if (faultes == null || faultes.size() == 0) {
			showNoDataView();
		} else {
			// The count reflects the sorted list passed to the adapter. For example, 3 items show
			// "3项待优化".
			num.setText(faultes.size() + "项待优化");
			adapter = new ScoreAdapter(this, faultes);
			score_listview.setAdapter(adapter);
			listViewItemClick();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void listViewItemClick() {
		score_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * Four ids are bound here, but only back is handled. The rest fall to the default branch and
	 * do nothing.
	 */
	@OnClick({ R.id.back, R.id.num, R.id.score_listview, R.id.rl_forscore })
	private void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}

	}
 
	/**
	 * Hides the list and shows the placeholder image and text in its place.
	 */
	public void showNoDataView() {
		score_listview.setVisibility(View.INVISIBLE);
		llNodata.setVisibility(View.VISIBLE);
		tvNodata.setText("暂无数据");
		ivNodata.setImageResource(R.drawable.common_no_data);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
