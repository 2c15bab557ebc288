/*
 * Carries the state of a strategy being created or edited: its name, conditions and time
 * condition, the summary list, the view-side lists of conditions and action devices, the selected
 * action set, the actions and a per-key command map, plus a push flag. Every collection starts
 * empty rather than null, but getters hand out the live objects and setters store the given
 * reference, so callers sharing one instance see each other's changes. toString lists every field
 * except timeCondition.
 */
package com.bridatec.vaneye2.strategy;

import com.bridatec.usersdk.domain.linkage.LinkageCondition;
import com.bridatec.usersdk.domain.linkage.LinkageSummaryMode;
import com.bridatec.usersdk.domain.mode.ModeAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonStrategyCreateParam {
	//条件列表
	private List<LinkageCondition> listConditions = new ArrayList<LinkageCondition>();
	
	//计划名称
	private String linkageName = "";
	
	//条件+动作 摘要模式列表
	private List<LinkageSummaryMode> linkageSummaryModelist = new ArrayList<LinkageSummaryMode>();
	
	//时间计划
	private TimeBean timeBean = new TimeBean(); 
	
	
	//当前 编辑模式 下选中 需要显示的条件列表
	private List<Map<String, String>> listConditionForView = new ArrayList<Map<String, String>>();
	
	
	//当前 编辑模式 下动作 需要显示的设备列表
	private List<ModeEP> actionEpListForView = new ArrayList<ModeEP>();
	
	//当前编辑模式下选中的动作设备集合
	private Set<String> SelectedActionEpSet = new HashSet<String>();
	
	//当前编辑模式 下计划动作列表
	private List<ModeAction> modeActionList = new ArrayList<ModeAction>();
	
	
	/**
	 * Maps a String key to a list of string-to-object maps; like the other collections it starts
	 * empty, and the getter returns it for direct editing.
	 */
	private Map<String, List<Map<String, Object>>> actionCmdsMap = new HashMap<String, List<Map<String, Object>>>();
	
	/**
	 * False until setNeedPush is called, since a boolean field defaults to false.
	 */
	private boolean needPush;
	


	public LinkageCondition getTimeCondition() {
		return timeCondition;
	}

	public void setTimeCondition(LinkageCondition timeCondition) {
		this.timeCondition = timeCondition;
	}

	/**
	 * Unlike the collections it starts null, so getTimeCondition returns null until a condition is
	 * set.
	 */
	private LinkageCondition timeCondition;


	public boolean isNeedPush() {
		return needPush;
	}

	public void setNeedPush(boolean needPush) {
		this.needPush = needPush;
	}

	public List<LinkageCondition> getListConditions() {
		return listConditions;
	}

	/**
	 * The passed list replaces the default one; passing null here makes getListConditions return
	 * null.
	 */
	public void setListConditions(List<LinkageCondition> listConditions) {
		this.listConditions = listConditions;
	}

	public String getLinkageName() {
		return linkageName;
	}

	public void setLinkageName(String linkageName) {
		this.linkageName = linkageName;
	}

	public List<LinkageSummaryMode> getLinkageSummaryModelist() {
		return linkageSummaryModelist;
	}

	public void setLinkageSummaryModelist(
			List<LinkageSummaryMode> linkageSummaryModelist) {
		this.linkageSummaryModelist = linkageSummaryModelist;
	}

	public TimeBean getTimeBean() {
		return timeBean;
	}

	public void setTimeBean(TimeBean timeBean) {
		this.timeBean = timeBean;
	}

	public List<Map<String, String>> getListConditionForView() {
		return listConditionForView;
	}

	public void setListConditionForView(
			List<Map<String, String>> listConditionForView) {
		this.listConditionForView = listConditionForView;
	}

	public List<ModeEP> getActionEpListForView() {
		return actionEpListForView;
	}

	public void setActionEpListForView(List<ModeEP> actionEpListForView) {
		this.actionEpListForView = actionEpListForView;
	}

	/**
	 * The field name starts with a capital letter, so the setter's parameter name differs from it
	 * and no this. qualifier is needed.
	 */
	public Set<String> getSelectedActionEpSet() {
		return SelectedActionEpSet;
	}

	public void setSelectedActionEpSet(Set<String> selectedActionEpSet) {
		SelectedActionEpSet = selectedActionEpSet;
	}

	public List<ModeAction> getModeActionList() {
		return modeActionList;
	}

	public void setModeActionList(List<ModeAction> modeActionList) {
		this.modeActionList = modeActionList;
	}

	public Map<String, List<Map<String, Object>>> getActionCmdsMap() {
		return actionCmdsMap;
	}

	public void setActionCmdsMap(
			Map<String, List<Map<String, Object>>> actionCmdsMap) {
		this.actionCmdsMap = actionCmdsMap;
	}
	
	/**
	 * Each collection is printed through its own toString, so the text grows with the number of
	 * entries.
	 */
	@Override
	public String toString() {
		return "CommonStrategyCreateParam [listConditions=" + listConditions
				+ ", linkageName=" + linkageName
				+ ", linkageSummaryModelist=" + linkageSummaryModelist
				+ ", timeBean=" + timeBean + ", listConditionForView="
				+ listConditionForView + ", actionEpListForView="
				+ actionEpListForView + ", SelectedActionEpSet="
				+ SelectedActionEpSet + ", modeActionList=" + modeActionList
				+ ", actionCmdsMap=" + actionCmdsMap + ", needPush=" + needPush
				+ "]";
	}
	

}
