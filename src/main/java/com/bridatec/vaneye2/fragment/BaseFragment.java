/*
 * Gives fragments a shared base for service access, UI feedback and an anonymity alert rule flow.
 * On attach it binds to VaneyeService and fills the protected service field once connected, and it
 * unbinds on detach. Toast, progress and loading dialog helpers post their work to the UI thread.
 * The anonymity flow first creates a mode with one alert; if that succeeds, it creates a linkage
 * that fires the mode on a single data point and records the new rule id in the LinkageData
 * singleton. Deletion sends the recorded ids and then clears those records; failures, exceptions
 * and final successes call mAnonymityCreateOrDeleteListener, so a subclass sets it before starting
 * either flow.
 */
package com.bridatec.vaneye2.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeData;
import com.bridatec.usersdk.domain.linkage.LinkageConditionArgsTypeSelf;
import com.bridatec.usersdk.domain.linkage.LinkageConditionElement;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.Mode;
import com.bridatec.usersdk.domain.mode.ModeAlert;
import com.bridatec.usersdk.exception.ApiException;
import com.bridatec.usersdk.request.LinkageCreateRequest;
import com.bridatec.usersdk.request.LinkageListDeleteRequest;
import com.bridatec.usersdk.request.ModeCreateRequest;
import com.bridatec.vaneye2.content.LinkageData;
import com.bridatec.vaneye2.content.LinkageUserconfig;
import com.bridatec.vaneye2.service.VaneyeService;
import com.bridatec.vaneye2.sp.AccountSP;
import com.bridatec.vaneye2.widget.MyLoadingDialog;
import com.bridatec.vaneye2.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment {

    /**
     * Null until onServiceConnected runs, because binding is asynchronous, and null again after a
     * disconnect, so subclasses check it before use.
     */
    protected VaneyeService service;
    /**
     * Only read or replaced inside runnables posted to the UI thread, so the dialog is never
     * touched from a request callback thread.
     */
    private MyProgressDialog progressDialog = null;

    protected onMenuItemClickListener itemClickListener;
    protected onAnonymityCreateOrDeleteListener mAnonymityCreateOrDeleteListener;

    private MyLoadingDialog loadingDialog;

    /**
     * Shared by bindService and unbindService; the same instance must be used for both calls so
     * the unbind matches the bind.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // The cast holds only because VaneyeService returns a VaneyeSerBinder from its bind
            // call; any other binder type would throw ClassCastException here.
            VaneyeService.VaneyeSerBinder binder = (VaneyeService.VaneyeSerBinder) serviceBinder;
            service = binder.getVaneService();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Intent intent = new Intent(activity, VaneyeService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running, so the fragment never
        // needs to start it separately.
        activity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors the bind in onAttach, so each attach and detach pair holds the binding for
        // exactly the fragment's attached lifetime.
        getActivity().unbindService(conn);
    }

    /**
     * 显示toast信息
     */
    public void showToast(final String msg) {
        // Returns silently when the fragment is detached or its activity is closing, so a late
        // callback cannot show a toast on a dead window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void showProgressWithTimeout(final String content, final int timeOut, final boolean cancelable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any existing dialog is dismissed first, so at most one progress dialog is on
                // screen and its timeout restarts with each call.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = new MyProgressDialog(getActivity());
                progressDialog.setCancelable(cancelable);
                progressDialog.showWithTimeout(content, timeOut);
            }
        });
    }

    protected void dismissProgressDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    protected void setProgressDialogCurrentProgress(final String progressText) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if no progress dialog is showing, for example after the timeout or
                // dismissProgressDialog has already cleared it.
                if (progressDialog != null) {
                    progressDialog.setCurrentProgress(progressText);
                }
            }
        });
    }

    /**
     * Called once when an anonymity create or delete flow ends, whether it succeeded or failed, so
     * the subclass can refresh its state.
     */
    protected interface onAnonymityCreateOrDeleteListener {
        void onAnonymityChangeComplete();
    }

    /**
     * 创建匿名提醒模式，成功后再创建对应的联动规则
     *
     * @param method        条件方法，如 LT、GT、EQ
     */
    protected void createAnonymityAlertModeLinkage(final String appId, final String epId, final int dpId, String alertMsg,
                                                   final Map<String, Object> dataMap, final String method, final String conditionDesc) {
        List<ModeAlert> alerts = new ArrayList<ModeAlert>();
        // A single alert carries the caller's message; the mode holds only this alert.
        final ModeAlert alert = new ModeAlert(2, alertMsg);
        alerts.add(alert);

        final Mode mode = new Mode("anonymity_mode", null, null, alerts);

        new ModeCreateRequest()
                .setUserToken(getToken())
                .setMode(mode)
                .setOnModeCreateRequestListener(new ModeCreateRequest.onModeCreateRequestListener() {

                    @Override
                    public void onRequestStart() {
                        System.out.println("ModeCreateRequest start ++++++++++++");
                    }

                    @Override
                    public void onRequestFailed(String exMsg, String userMsg) {
                        // A failed mode creation ends the flow here, so no linkage is created and
                        // the listener still hears that the change is over.
                        mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
                    }

                    @Override
                    public void onRequestException(ApiException e) {
                        mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
                    }

                    @Override
                    public void onModeCreateSuccess(int modeId) {
                        // Only a successful mode creation goes on to the second request, passing
                        // the server's new modeId into the linkage's mode list.
                        createAnonymityLinkage(appId, epId, dpId, modeId, dataMap, method, conditionDesc);
                    }
                })
                .build();
    }

    private void createAnonymityLinkage(final String appId, final String epId, final int dpId, final int modeId,
                                        final Map<String, Object> dataMap, String method, String conditionDesc) {
        List<LinkageCondition> conditionList = new ArrayList<LinkageCondition>();
        LinkageConditionArgsTypeData data = new LinkageConditionArgsTypeData(dataMap);
        LinkageConditionElement element = new LinkageConditionElement(appId, epId, dpId);
        LinkageConditionArgsTypeSelf self = new LinkageConditionArgsTypeSelf(element);
        List<Object> ConditionArgs = new ArrayList<Object>();
        ConditionArgs.add(self);
        ConditionArgs.add(data);
        // The condition's argument list holds the watched element (app, endpoint, data point)
        // first and the comparison data second; the method string decides how they are compared.
        LinkageCondition condition = new LinkageCondition(method, conditionDesc, ConditionArgs);
        conditionList.add(condition);

        LinkageSummaryMode mode1 = new LinkageSummaryMode(modeId, null);
        List<LinkageSummaryMode> modes = new ArrayList<LinkageSummaryMode>();
        modes.add(mode1);

        final Linkage linkage = new Linkage();
        // The description doubles as the record key: epId "e1" and dpId 3 give
        // "anonymity_linkage:e1:3", the same string used in LinkageData maps and matched again on
        // delete.
        linkage.setDesc("anonymity_linkage:" + epId + ":" + dpId);
        linkage.setCondition(conditionList);
        linkage.setModes(modes);
        linkage.setTrigger_mode("LT");

        new LinkageCreateRequest()
                .setUserToken(getToken())
                .setLinkage(linkage)
                .setOnLinkageCreateRequestListener(new LinkageCreateRequest.onLinkageCreateRequestListener() {
                    @Override
                    public void onRequestStart() {
                        System.out.println("LinkageCreateRequest start ++++++++++++");
                    }

                    @Override
                    public void onLinkageCreateSuccess(int linkageId) {
                        // The listener is told before the local records are updated, so it runs
                        // before LinkageData holds the new id.
                        mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
                        System.out.println("LinkageCreateRequest Success ++++++++++++");
                        // The id list is cleared first, so after success it holds only entries for
                        // this linkage's key, each mapped to the new linkageId.
                        LinkageData.getInstance().getLinkageIdList().clear();
                        Map<String, Integer> map = new HashMap<String, Integer>();
                        map.put("anonymity_linkage:" + epId + ":" + dpId, linkageId);
                        LinkageData.getInstance().getLinkageIdList().add(map);

                        LinkageSummaryMode mode = new LinkageSummaryMode(modeId, null);
                        List<LinkageSummaryMode> modes = new ArrayList<LinkageSummaryMode>();
                        modes.add(mode);
                        LinkageSummary linkage = new LinkageSummary();
                        linkage.setModes(modes);
                        List<LinkageSummary> listModeInfo = new ArrayList<LinkageSummary>();
                        listModeInfo.add(linkage);
                        // Replaces the whole cached linkage list with one summary that carries
                        // only the mode id, not the condition or description.
                        LinkageData.getInstance().setLinkageList(listModeInfo);

                        //记录新建联动的linkageid
                        LinkageId id = new LinkageId();
                        // Recording the rule id in getIdlist is what lets
                        // deleteAnonymityAlertModeLinkage find and delete this linkage later.
                        id.setRule_id(linkageId);
                        LinkageData.getInstance().getIdlist().add(id);
                        Map<String, Integer> mapId = new HashMap<String, Integer>();
                        mapId.put("anonymity_linkage:" + epId + ":" + dpId, linkageId);
                        LinkageData.getInstance().getLinkageIdList().add(mapId);
                    }

                    @Override
                    public void onRequestFailed(String exMsg, String userMsg) {
                        mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
                    }

                    @Override
                    public void onRequestException(ApiException e) {
                        mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
                    }
                })
                .build();
    }


    /**
     * 删除已记录的匿名联动规则
     */
    protected void deleteAnonymityAlertModeLinkage(final List<LinkageId> linkageIdList, final int[] dpIds, final String epId) {
        Log.d("getIdlist ", LinkageData.getInstance().getIdlist().size() + "");
        // The ids sent for deletion come from LinkageData.getIdlist(), not from the linkageIdList
        // argument, so only linkages recorded by a previous successful create are deleted.
        new LinkageListDeleteRequest(getToken(), LinkageData.getInstance().getIdlist(),
                new LinkageListDeleteRequest.onLinkageListDeleteRequestListener() {

                    @Override
                    public void onRequestStart() {
                        Log.d("log d", "onRequestStart");
                    }

                    @Override
                    public void onRequestFailed(String exMsg, String userMsg) {
                        Log.d("log d", "onRequestFailed " + userMsg);
                        mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
                    }

                    @Override
                    public void onRequestException(ApiException e) {
                        mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
                        Log.d("log d", "log d onRequestException");
                    }

                    @Override
                    public void onLinkageListDeleteSuccess() {
                        mAnonymityCreateOrDeleteListener.onAnonymityChangeComplete();
                        Log.d("log d", "log d");

                        Iterator<LinkageId> itLL = LinkageData.getInstance().getIdlist().iterator();
                        while (itLL.hasNext()) {
                            LinkageId linageId = itLL.next();
                            // Each deleted rule id is also dropped from LinkageUserconfig so the
                            // local configuration no longer lists it.
                            LinkageUserconfig.getInstance().removeLinkage(linageId.getRule_id());
                        }

                        deleteAnonymityMode(linkageIdList);

                        List<Map<String, Integer>> list = LinkageData.getInstance().getLinkageIdList();
                        Iterator<Map<String, Integer>> itMap = list.iterator();
                        // Removes every key map that matches any of the given data points: for
                        // epId "e1" and dpIds {3, 5}, maps keyed "anonymity_linkage:e1:3" or
                        // "anonymity_linkage:e1:5" are removed.
                        while (itMap.hasNext()) {
                            Map<String, Integer> map = itMap.next();
                            for (int j = 0; j < dpIds.length; j++) {
                                if (map.containsKey("anonymity_linkage:" + epId + ":" + dpIds[j])) {
                                    itMap.remove();
                                }
                            }
                        }
                        // Both LinkageData lists are then reset to null, so the recorded ids are
                        // no longer available to a later delete.
                        LinkageData.getInstance().setIdlist(null);
                        LinkageData.getInstance().setLinkageIdList(null);
                    }
                }).build();
    }

    private void deleteAnonymityMode(List<LinkageId> linkageIdList) {
    }

    /**
     * Read from AccountSP on each call rather than cached, so every request carries the token
     * currently saved for the account.
     */
    public String getToken() {
        AccountSP sp = AccountSP.getInstance(getActivity());
        return sp.getToken();
    }

    /**
     * Lets a list fragment report its edit state to the host: whether editing is on, how many
     * items are selected, and whether all items were selected or cleared.
     */
    public static interface onMenuItemClickListener {
        /**
         * @param edit       true编辑状态；false编辑结束
         * @param count      选中的个数
         * @param selectedAll 全选还是全取消
         */
        void onMenuItemClick(boolean edit, int count, boolean selectedAll);
    }

    /**
     * Tracks the loading dialog; it is set and cleared only inside the UI-thread runnables of
     * showLoadingDialog and dismissLoadingDialog.
     */
    protected boolean isDialogShowing = false;

    protected void showLoadingDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A call while a loading dialog is already showing does nothing, so repeated calls
                // leave one dialog that a single dismiss closes; a stale dialog that is not
                // showing is dismissed and replaced.
                if(loadingDialog == null || !loadingDialog.isShowing()) {
                    if (loadingDialog != null) {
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

    protected void dismissLoadingDialog(){
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    try {
                        // Sleeping here blocks the UI thread for 300 ms before the dialog closes,
                        // so even a very quick operation keeps the dialog on screen briefly.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    isDialogShowing = false;
                }
            }
        });

    }
}
