/*
 * Caches data point metadata per endpoint in two maps: an ordered dp id list per endpoint id, and
 * DPInfo objects under combined keys. Lookups check the id list first, so a stored DPInfo is
 * reachable only while its id is listed for that endpoint. dpIdListChange replaces an endpoint's
 * id list without touching stored DPInfo, dpInfoChange adds or merges a single entry, and
 * cleanByEpId drops both. Mutators are synchronized on the instance; readers are not.
 */
package com.bridatec.datasdk.cache;

import com.bridatec.datasdk.bean.datapoint.DPInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Keeps each endpoint's ordered dp id list plus DPInfo keyed by epId, ":" and dpId, e.g.
 * "ep1" and 23 give "ep1:23". The dpId after the last ":" keeps distinct pairs apart.
 */
public class DPManager {
	private HashMap<String, DPInfo> mDpInfoMap = null;
	private HashMap<String, List<Integer>> mDpIdListMap = null;

	/**
	 * Vane service :datapoint manager constructor
	 */
	protected DPManager() {
		mDpInfoMap = new HashMap<String, DPInfo>();
		mDpIdListMap = new HashMap<String, List<Integer>>();
	}

	/** The key of an endpoint's data point in mDpInfoMap: epId, ":" and dpId. */
	private static String key(String epId, int dpId) {
		return epId + ":" + dpId;
	}

	/**
	 * Copies the ids in list order; returns null for an endpoint with no list, but a zero-length
	 * array for one whose list was set empty.
	 */
	public int[] getDPIds(String epId) {
		List<Integer> dpIdList = mDpIdListMap.get(epId);
		int[] dpidArray = null;
		if (dpIdList != null) {
			dpidArray = new int[dpIdList.size()];

			for (int i = 0; i < dpIdList.size(); i++) {
				dpidArray[i] = dpIdList.get(i).intValue();
			}
			return dpidArray;
		}

		return dpidArray;
	}

	/**
	 * Returns null when the endpoint is unknown or dpId is not in its list, even if a DPInfo is
	 * still stored under the key, for example after dpIdListChange dropped that id.
	 */
	public DPInfo getDPInfo(String epId, final int dpId) {
		Set<String> epIdSet = mDpIdListMap.keySet();

		if (epIdSet.contains(epId)) {

			List<Integer> dpIdList = mDpIdListMap.get(epId);

			if (dpIdList.contains(Integer.valueOf(dpId))) {

				return mDpInfoMap.get(key(epId, dpId));
			}
		}

		return null;
	}

	/**
	 * Always returns a new list, empty for an unknown endpoint; it holds null for ids listed by
	 * dpIdListChange whose DPInfo was never stored.
	 */
	public List<DPInfo> getDPList(String epId) {
		Set<String> epIdSet = mDpIdListMap.keySet();
		List<DPInfo> dpinfoList = new ArrayList<DPInfo>();

		if (epIdSet.contains(epId)) {

			List<Integer> dpIdList = mDpIdListMap.get(epId);

			for (final int dpid : dpIdList) {
				DPInfo dpInfo = mDpInfoMap.get(key(epId, dpid));
				dpinfoList.add(dpInfo);
			}
		}

		return dpinfoList;
	}

	public synchronized void dpIdListChange(final String epId,
			final int[] dpIdArray) {
		Set<String> epIdSet = mDpIdListMap.keySet();
		List<Integer> dpIdList = mDpIdListMap.get(epId);

		// A new list is made only when none exists or the old one is empty; otherwise the existing
		// list object is cleared and refilled in place.
		if (epIdSet.contains(epId) == false || dpIdList == null
				|| dpIdList.size() == 0) {
			dpIdList = new LinkedList<Integer>();
		}
		// DPInfo entries for ids left out of the new array stay in mDpInfoMap but are no longer
		// reachable through getDPInfo or getDPList.
		dpIdList.clear();

		for (int i = 0; i < dpIdArray.length; i++) {
			dpIdList.add(dpIdArray[i]);
		}
		mDpIdListMap.put(epId, dpIdList);
	}

	public synchronized void dpInfoChange(final String epId, final DPInfo dp) {
		Set<String> epIdSet = mDpIdListMap.keySet();

		if (epIdSet.contains(epId)) {

			List<Integer> dpIdList = mDpIdListMap.get(epId);

			// Known id: fields are copied onto the stored DPInfo so holders of that object see the
			// update; a missing entry is created first.
			if (dpIdList.contains(Integer.valueOf(dp.getId()))) {

				DPInfo dpInfo = mDpInfoMap.get(key(epId, dp.getId()));

				if (dpInfo == null) {
					dpInfo = new DPInfo();
					mDpInfoMap.put(key(epId, dp.getId()), dpInfo);
				}

				dpInfo.setDescription(dp.getDescription());
				dpInfo.setMode(dp.getMode());
				dpInfo.setSchema(dp.getSchema());
				dpInfo.setType(dp.getType());
				dpInfo.setEpId(dp.getEpId());
				dpInfo.setId(dp.getId());
				dpInfo.setSchemaStr(dp.getSchemaStr());

			} else {
				// New id goes at the end of the list, and the caller's DPInfo object itself is
				// stored.
				dpIdList.add(Integer.valueOf(dp.getId()));
				mDpInfoMap.put(key(epId, dp.getId()), dp);
			}

		} else {
			// First data point for an unknown endpoint creates its id list.
			List<Integer> dpIdList = new LinkedList<Integer>();
			mDpIdListMap.put(epId, dpIdList);
			dpIdList.add(Integer.valueOf(dp.getId()));
			mDpInfoMap.put(key(epId, dp.getId()), dp);
		}
	}

	public synchronized void cleanByEpId(String epId) {
		Set<String> epIdSet = mDpIdListMap.keySet();
		if (epIdSet.contains(epId)) {
			List<Integer> dpIdList = mDpIdListMap.get(epId);

			// Removes the DPInfo of each listed id, then the list; entries whose ids were no
			// longer listed are not found here and remain.
			for (final int dpId : dpIdList) {
				if (mDpInfoMap.containsKey(key(epId, dpId))) {
					mDpInfoMap.remove(key(epId, dpId));
				}
			}
			mDpIdListMap.remove(epId);
		}
	}
}
