/*
 * Holds linkage data shared between callers through a lazily created instance: a list of linkage
 * summaries, a list of linkage IDs, a current Linkage object, a numeric link ID and a list of
 * String-to-Integer maps that clearLinkageIdList empties.
 */
package com.bridatec.vaneye2.content;

import com.bridatec.usersdk.domain.linkage.Linkage;
import com.bridatec.usersdk.domain.linkage.LinkageId;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  联动数据
 */
public class LinkageData {
    private static LinkageData linkageData;
    public static LinkageData getInstance() {
    	if (linkageData == null) linkageData = new LinkageData();
    	return linkageData;
	}


	private List<Map<String, Integer>> linkageIdList = new ArrayList<>();
	private int linkId;
    /**
     * mLinkage, linkageList and idlist are static, so their instance setters and getters write and
     * read state shared by every LinkageData object, while linkId and linkageIdList belong to the
     * instance.
     */
    private static Linkage mLinkage;
	// 联动列表
	private static List<LinkageSummary> linkageList;
	private static List<LinkageId> idlist;
	public int getLinkId() {
		return linkId;
	}
	public void setLinkId(int linkId) {
		this.linkId = linkId;
	}
	public List<Map<String, Integer>> getLinkageIdList() {
		if(linkageIdList == null){
			linkageIdList = new ArrayList<>();
		}
		return linkageIdList;
	}
	public void setLinkageIdList(List<Map<String, Integer>> linkageIdList) {
		this.linkageIdList = linkageIdList;
	}
	/**清空中间数据*/
	public void clearLinkageIdList(){
		if(linkageIdList !=null) linkageIdList.clear();
	}
	/**
	 * Unlike getIdlist, this returns null until setLinkageList is called.
	 */
	public List<LinkageSummary> getLinkageList() {
		return linkageList;
	}
	public void setLinkageList(List<LinkageSummary> linkageList) {
		LinkageData.linkageList = linkageList;
	}
	public List<LinkageId> getIdlist() {
		if(idlist==null){
			idlist = new ArrayList<>();
		}
		return idlist;
	}
	public void setIdlist(List<LinkageId> idlist) {
		LinkageData.idlist = idlist;
	}
	public static Linkage getmLinkage() {
		if(mLinkage == null){
			mLinkage = new Linkage();
		}
		return mLinkage;
	}
	public static void setmLinkage(Linkage mLinkage) {
		LinkageData.mLinkage = mLinkage;
	}
	
}
