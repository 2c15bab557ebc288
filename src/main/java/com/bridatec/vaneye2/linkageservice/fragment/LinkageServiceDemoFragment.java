package com.bridatec.vaneye2.linkageservice.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bridatec.usersdk.domain.linkage.LinkageServiceImage;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.linkageservice.adapters.LinkageServiceDetailImageAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * Fragment that lists demo images through LinkageServiceDetailImageAdapter.
 */
public class LinkageServiceDemoFragment extends BaseFragment {

    @ViewInject(R.id.group_listView)
    ListView listView;
    /**
     * Built in onCreateView, so a new adapter is made whenever the view is recreated.
     */
    private LinkageServiceDetailImageAdapter demoPicAdapter;
    private Activity context;

    private List<LinkageServiceImage> demoPic;
    private View rootView;
    private DisplayImageOptions options;

    public LinkageServiceDemoFragment() {
    }

    /**
     * The activity, the images and the options are handed in through the constructor; the images
     * are kept in the arguments too. The options are stored, but the adapter below is not given them.
     */
    public LinkageServiceDemoFragment(Activity context, List<LinkageServiceImage> demoPic, DisplayImageOptions options) {
        this.context = context;
        this.demoPic = demoPic;
        this.options = options;
        Bundle args = new Bundle();
        args.putSerializable("demoPic", (Serializable) demoPic);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment the system recreated through the no-argument constructor takes its images
        // from the arguments and its activity from the host.
        if (context == null) {
            context = getActivity();
            demoPic = (List<LinkageServiceImage>) getArguments().getSerializable("demoPic");
        }

        rootView = inflater.inflate(R.layout.linkage_service_group_fragment, container, false);
        // The view must be injected before listView is used on the next line.
        ViewUtils.inject(this, rootView);

        demoPicAdapter = new LinkageServiceDetailImageAdapter(context, demoPic);
        listView.setAdapter(demoPicAdapter);

        return rootView;
    }


}
