/*
 * Shows the bill groups that match one status in a list and fetches them again every time the
 * fragment resumes. The status and host activity come from the constructor or, after the system
 * recreates the fragment, from the arguments and getActivity in onActivityCreated. That runs
 * before onResume, so the query always has both. Each request outcome rebuilds the adapter on the
 * UI thread and dismisses the loading dialog, which is shown only for the first query.
 */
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
import com.bridatec.usersdk.domain.linkage.LinkageServiceBillGroup;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageServiceBillsGroupRequest;
import com.bridatec.vaneye2.R;
import com.bridatec.vaneye2.fragment.BaseFragment;
import com.bridatec.vaneye2.linkageservice.adapters.V2LinkageServiceMyBillAdapter;
import com.bridatec.vaneye2.sp.AccountSP;

import java.util.ArrayList;
import java.util.List;

public class LinkageServiceGroupFragment extends BaseFragment {

    @ViewInject(R.id.group_listView)
    ListView group_listView;
    private Activity context;
    private String status;
    private View rootView;
    /**
     * The adapter is given this same list object, so the success callback refills it in place
     * rather than replacing it.
     */
    private List<LinkageServiceBillGroup> bills_group_list = new ArrayList<>();
    private V2LinkageServiceMyBillAdapter myBillAdapter;
    private boolean inited = false;

    public LinkageServiceGroupFragment() {
    }

    /**
     * The arguments mirror the status so that a fragment recreated through the empty constructor
     * can read it back.
     */
    public LinkageServiceGroupFragment(Activity context, String groupStatus) {
        this.context = context;
        this.status = groupStatus;
        Bundle args = new Bundle();
        args.putString("status", groupStatus);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.linkage_service_group_fragment, container, false);
        ViewUtils.inject(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment the system recreated through the no-argument constructor takes its status
        // from the arguments and its activity from the host.
        if (context == null) {
            context = getActivity();
            status = getArguments().getString("status");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on each resume refreshes the list after the user returns from the group
        // detail screen that the adapter opens.
        query_group_list();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 查询分组
     */
    private void query_group_list() {

        String user_token = AccountSP.getInstance(context).getToken();
        // inited keeps later refreshes from showing the dialog again; for example, the second
        // onResume goes straight to the request.
        if (!inited) {
            inited = true;
            showLoadingDialog();
        }
        LinkageServiceBillsGroupRequest request = new LinkageServiceBillsGroupRequest(user_token, status,
                new LinkageServiceBillsGroupRequest.onLinkageServiceBillsGroupRequestListener() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestFailed(String code, String msg) {

                        // On failure the list keeps its previous contents. On the first load it is
                        // empty, which gives the placeholder row; afterwards it holds the last
                        // successful result.
                        initDateView();
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onRequestException(ApiException e) {
                        initDateView();
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onLinkageServiceBillsGroupSuccess(List<LinkageServiceBillGroup> groups) {

                        bills_group_list.clear();
                        bills_group_list.addAll(groups);
                        initDateView();
                        dismissLoadingDialog();

                    }
                });
        request.build();
    }

    /**
     * 填充数据
     */
    private void initDateView() {
        // The request callbacks may arrive off the main thread, and views must only be touched on
        // it. runOnUiThread runs at once when the caller is already there.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new adapter is built every time, so its getCount runs afresh and re-checks
                // connectivity for the placeholder.
                myBillAdapter = new V2LinkageServiceMyBillAdapter(context,
                        bills_group_list, status);
                group_listView.setAdapter(myBillAdapter);
            }
        });

    }//end initDateView
}
