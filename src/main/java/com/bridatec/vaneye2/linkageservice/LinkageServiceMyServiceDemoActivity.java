/*
 * Reads a serialized picture list from the intent and shows it in a list through
 * LinkageServiceDemoPicAdapter; the back button finishes the screen.
 */
package com.bridatec.vaneye2.linkageservice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bridatec.usersdk.domain.linkage.LinkageServiceImage;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.activity.BaseActivity;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceDemoPicAdapter;
import com.bridatec.vaneye2.linkageservice.util.LinkageServiceUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bought service's demo pictures, handed in under LinkageServiceUtil.DEMO_PIC.
 */
public class LinkageServiceMyServiceDemoActivity extends BaseActivity {

	@ViewInject(R.id.back)
	ImageView back;
	@ViewInject(R.id.demo_listView)
	ListView demo_listView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkage_service_my_service_demo);
		// Must follow setContentView, because injection looks up the annotated views in the layout
		// that was just set.
		ViewUtils.inject(this);
		// The cast is unchecked, so the extra has to be a serialized List of LinkageServiceImage.
		List<LinkageServiceImage> demoPic = (List<LinkageServiceImage>) getIntent()
				.getSerializableExtra(LinkageServiceUtil.DEMO_PIC);
		// A missing extra gives an empty list, so the adapter never receives null and the list
		// stays blank.
		if (demoPic == null) {
			demoPic = new ArrayList<LinkageServiceImage>();
		}
		// One default icon stands in for loading, a missing address and a failed load; images are
		// cached both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.common_default_icon1)
				.showImageForEmptyUri(R.drawable.common_default_icon1)
				.showImageOnFail(R.drawable.common_default_icon1)
				.cacheInMemory(true).cacheOnDisk(true).build();
		demo_listView.setAdapter(new LinkageServiceDemoPicAdapter(this, demoPic, options));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
