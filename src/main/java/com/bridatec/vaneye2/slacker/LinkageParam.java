/*
 * Static, process-wide state with no locking, written and read by several screens. reset clears
 * all three fields and is the only shown way to drop old values.
 */
package com.bridatec.vaneye2.slacker;

import com.bridatec.usersdk.domain.linkage.Linkage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The quick ("slacker") linkages of the device now shown: their rule ids, the mode each one runs,
 * and the linkage whose actions fill the list. Shared by the tap fragments and their select
 * screens.
 */
public class LinkageParam {

	public static List<Integer> linkageIds = new ArrayList<Integer>();

	/** rule id to the id of the mode that the linkage runs */
	public static Map<Integer, Integer> modeIds = new HashMap<Integer, Integer>();

	public static Linkage linkage;

	/**
	 * Skips ids already listed, so saving the same linkage twice adds it once.
	 */
	public static void addLinkageID(int linkageId) {
		if (!linkageIds.contains(linkageId)) {
			linkageIds.add(linkageId);
		}
	}

	public static void reset() {
		linkageIds.clear();
		modeIds.clear();
		linkage = null;
	}
}
