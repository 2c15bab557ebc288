/*
 * Caches endpoints per app: an ordered endpoint id list for each app id, and EPInfo objects keyed
 * by endpoint id alone, so there is one map entry per endpoint id across all apps. It owns a
 * DPManager, forwards data point calls to it, and cleanByAppId carries the removal into it.
 * epListChange, epStatusChange and epInfoChange create missing endpoints as needed and otherwise
 * merge fields into the stored EPInfo. Mutators are synchronized on the instance; getters are not.
 */
package com.bridatec.datasdk.cache;

import android.text.TextUtils;

import com.bridatec.datasdk.api.domain.EPSummary;
import com.bridatec.datasdk.bean.EPInfo;
import com.bridatec.datasdk.bean.EPStatus;
import com.bridatec.datasdk.bean.datapoint.DPInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class EPManager {
	private HashMap<String, EPInfo> mEpInfoMap = null;
	/**
	 * App id to its endpoint ids in insertion order; an app counts as known once it has an entry
	 * here.
	 */
	private HashMap<String, List<String>> mEpIdListMap = null;
	private DPManager mDpManager = null;

	/**
	 * vanelink service  : endpoint manager
	 */
	protected EPManager() {
		mEpInfoMap = new HashMap<String, EPInfo>();
		mEpIdListMap = new HashMap<String, List<String>>();
		mDpManager = new DPManager();

	}



	/**
	 * Counts cached endpoints across all apps, not per app.
	 */
	public int getEPSize() {

		return mEpInfoMap.size();
	}

	public EPInfo getEPInfo(String epId) {
		return mEpInfoMap.get(epId);
	}

	/**
	 * Always returns a new list, empty for an unknown app, following the app's list order.
	 */
	public List<EPInfo> getEPList(String appId) {

		List<EPInfo> epInfoList = new ArrayList<EPInfo>();

		Set<String> epIdSet = mEpIdListMap.keySet();

		if (epIdSet.contains(appId)) {
			List<String> epIdList = mEpIdListMap.get(appId);

			for (String epId : epIdList) {
				EPInfo ep = mEpInfoMap.get(epId);
				epInfoList.add(ep);
			}

			return epInfoList;
		}

		return epInfoList;
	}

	/**
	 * Null when the app has no list or the endpoint is not cached; the endpoint is not checked
	 * against that app's own list.
	 */
	public EPStatus getEPStatus(String appId, String epId) {
		Set<String> epIdSet = mEpIdListMap.keySet();

		if (epIdSet.contains(appId)) {
			EPInfo ep = mEpInfoMap.get(epId);

			if (ep != null) {
				return ep.getEpStatus();
			}
		}

		return null;
	}

	public DPInfo getDPInfo(String epId, int dpId) {
		return mDpManager.getDPInfo(epId, dpId);
	}

	public List<DPInfo> getDPList(String epId) {
		return mDpManager.getDPList(epId);
	}

	public int[] getDPidList(String epId) {
		return mDpManager.getDPIds(epId);
	}

	/**
	 * Stores ep only when its id is not yet listed for appId, so a repeat call keeps the first
	 * EPInfo; the first endpoint of a new app also creates the app's list.
	 */
	synchronized public void addEP(String appId, EPInfo ep) {
		Set<String> epIdSet = mEpIdListMap.keySet();
		if (epIdSet.contains(appId) == false) {
			List<String> epIdList = new LinkedList<String>();
			mEpInfoMap.put(ep.getEpId(), ep);
			epIdList.add(ep.getEpId());
			mEpIdListMap.put(appId, epIdList);

		} else if (epIdSet.contains(appId)) {
			List<String> epIdList = mEpIdListMap.get(appId);

			if (!epIdList.contains(ep.getEpId())) {
				mEpInfoMap.put(ep.getEpId(), ep);
				epIdList.add(ep.getEpId());
			}
		}
	}

	/**
	 * Acts only for a known app; the endpoint's data points in DPManager are left in place.
	 */
	synchronized public void removeEP(String appId, String epId) {
		Set<String> epIdSet = mEpIdListMap.keySet();
		List<String> epIdList = mEpIdListMap.get(appId);

		if (epIdSet.contains(appId)) {
			mEpInfoMap.remove(epId);
			epIdList.remove(epId);

		}
	}

	/**
	 * Merges summaries into the cache: endpoints missing from epInfoList are kept, never removed.
	 * For a new app the list is built from the summaries alone, in their order.
	 */
	public synchronized void epListChange(String appId, List<EPSummary> epInfoList) {
		EPInfo epInfo = null;
		EPSummary epSum = null;

		Set<String> epIdSet = mEpIdListMap.keySet();

		if (epIdSet.contains(appId)) {
			List<String> epIdList = mEpIdListMap.get(appId);

			for (int i = 0; i < epInfoList.size(); i++) {
				epSum = epInfoList.get(i);
				epInfo = mEpInfoMap.get(epSum.getEpId());

				// A summary whose id is not listed for the app, or has no cached EPInfo, gets a
				// new EPInfo appended; otherwise status, id and type are overwritten in place.
				if (!epIdList.contains(epSum.getEpId()) || epInfo == null) {
					epInfo = new EPInfo();
					epInfo.setEpId(epSum.getEpId());
					epInfo.setEpType(epSum.getEpType());
					epInfo.setEpStatus(epSum.getEpStatus());
					mEpInfoMap.put(epSum.getEpId(), epInfo);

					epIdList.add(epSum.getEpId());

				} else {
					epInfo.setEpStatus(epSum.getEpStatus());
					epInfo.setEpId(epSum.getEpId());
					epInfo.setEpType(epSum.getEpType());
				}
			}

		} else {
			List<String> epIdList = new LinkedList<String>();

			for (int i = 0; i < epInfoList.size(); i++) {
                epSum = epInfoList.get(i);

                epInfo = new EPInfo();
                epInfo.setAppId(appId);
                epInfo.setEpId(epSum.getEpId());
                epInfo.setEpType(epSum.getEpType());
                epInfo.setEpStatus(epSum.getEpStatus());
                mEpInfoMap.put(epSum.getEpId(), epInfo);

                epIdList.add(epSum.getEpId());

            }

			mEpIdListMap.put(appId, epIdList);
		}
	}

	 public synchronized void epStatusChange(final String appId,final String epId,final EPStatus status){
	        // Does nothing when status is null or either id is null or empty, since
	        // TextUtils.isEmpty covers both.
	        if (!(status==null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(epId))) {
	            Set<String> epIdSet = mEpIdListMap.keySet();

	            EPInfo epInfo = mEpInfoMap.get(epId);

	            // Registers a bare EPInfo holding only the two ids through addEP before setting
	            // the status; calling the synchronized addEP here works because the instance lock
	            // is reentrant.
	            if (!epIdSet.contains(appId) || epInfo == null) {
	                epInfo = new EPInfo();
	                epInfo.setAppId(appId);
	                epInfo.setEpId(epId);
	                addEP(appId, epInfo);

	            }

	            epInfo.setEpStatus(status);

	        }
	    }

	 /**
	  * Copies vendor, model, versions and description from poEp but not its status or type, so a
	  * status set by epStatusChange survives.
	  */
	 public synchronized void epInfoChange(final String appId,final EPInfo poEp){
	      if (!(poEp==null || TextUtils.isEmpty(appId))) {
	          String epId = poEp.getEpId();

	          Set<String> epIdSet = mEpIdListMap.keySet();
	          
	          EPInfo epInfo = mEpInfoMap.get(epId);

	          // Same creation path as epStatusChange: a missing endpoint is registered through
	          // addEP before the fields are copied.
	          if (!epIdSet.contains(appId) || epInfo == null) {
	              epInfo = new EPInfo();
	              epInfo.setAppId(appId);
	              epInfo.setEpId(epId);
	              addEP(appId, epInfo);

	          }
	          
	          
	          epInfo.setVendor(poEp.getVendor());
	          epInfo.setModel(poEp.getModel());
	          epInfo.setSwVersion(poEp.getSwVersion());
	          epInfo.setHwVersion(poEp.getHwVersion());
	          epInfo.setDesc(poEp.getDesc());
	      }
	     
	    }

	/**
	 * For each listed endpoint, removes its data points from DPManager and then its EPInfo, and
	 * finally the app's list; an unknown app changes nothing.
	 */
	synchronized public void cleanByAppId(String appId) {
		Set<String> epIdSet = mEpIdListMap.keySet();

		if (epIdSet.contains(appId)) {
			List<String> epIdList = mEpIdListMap.get(appId);

			for (String epId : epIdList) {
				mDpManager.cleanByEpId(epId);
				mEpInfoMap.remove(epId);
			}
			mEpIdListMap.remove(appId);

		}
	}

	/**
	 * Data points are keyed by endpoint id only, so no app id is involved.
	 */
	public synchronized void dpInfoChange(final String epId, final DPInfo dp) {
		mDpManager.dpInfoChange(epId, dp);
	}

	/**
	 * Replaces the endpoint's whole dp id list; stored DPInfo entries are not touched.
	 */
	public synchronized void dpIdListChange(final String epId, final int[] dpIdList) {
		mDpManager.dpIdListChange(epId, dpIdList);
	}
}
