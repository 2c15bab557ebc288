/*
 * Keeps two process-wide lists in memory, one of linkage details and one of linkage summaries,
 * behind a lazily created singleton. Both lists are static, so every caller shares the same data.
 * Each list is split into anonymous and custom entries by whether the description contains
 * "anonymity_linkage", and the two filters together return every entry exactly once. Single
 * entries are upserted by rule id, whole lists are swapped in by reference, and removeLinkage
 * deletes one rule id from both lists.
 */
package com.bridatec.vaneye2.content;

import com.bridatec.usersdk.domain.linkage.LinkageDetail;
import com.bridatec.usersdk.domain.linkage.LinkageSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc :<br>
 * 内存中存储自定义和匿名联动配置项</br>
 */
public class LinkageUserconfig {
    /**
     * Created on the first getInstance call; the instance holds no state of its own and only gives
     * access to the static lists.
     */
    private static LinkageUserconfig mObj;

    /**
     * Replaced as a whole by setAllLinkageUserConfigList, so a reference obtained earlier from
     * getAllLinkageUserConfigList may no longer be the stored list.
     */
    private static List<LinkageDetail> mLinkageUserConfigList = new ArrayList<>();// 全部联动项
    private static List<LinkageSummary> linkageSummaryList = new ArrayList<>();// 联动摘要列表

    public static LinkageUserconfig getInstance() {
        if (null == mObj) {
            mObj = new LinkageUserconfig();
        }
        return mObj;
    }

    private LinkageUserconfig() {
    }

    /**
     * 取出所有联动配置项
     *
     * @return
     */
    public List<LinkageDetail> getAllLinkageUserConfigList() {
        // Returns the live list, not a copy, so any change the caller makes changes the stored
        // data.
        return mLinkageUserConfigList;
    }

    /**
     * Desc :
     * <p>
     * 获取匿名联动配置项列表
     * </p>
     *
     * @return
     */
    public List<LinkageDetail> getAnonymityLinkageUserConfigList() {
        // Builds a new list on each call. Every entry's linkage and its description must be
        // non-null, because contains is called on them.
        List<LinkageDetail> anonymityLinkageUserConfigList = new ArrayList<LinkageDetail>();
        for (LinkageDetail config : mLinkageUserConfigList) {
            if (config.getLinkage().getDesc().contains("anonymity_linkage")) {
                anonymityLinkageUserConfigList.add(config);
            }
        }
        return anonymityLinkageUserConfigList;
    }

    /**
     * Desc :
     * <p>
     * 获取自定义联动配置项列表
     * </p>
     *
     * @return
     */
    public List<LinkageDetail> getCustomLinkageUserConfigList() {
        List<LinkageDetail> customLinkageUserConfigList = new ArrayList<LinkageDetail>();
        for (LinkageDetail config : mLinkageUserConfigList) {
            // This is the same test negated, so this filter and the anonymous filter split the
            // list with no overlap.
            if (!config.getLinkage().getDesc().contains("anonymity_linkage")) {
                customLinkageUserConfigList.add(config);
            }
        }
        return customLinkageUserConfigList;
    }

    /**
     * 根据LinkageDetail对象，更新Config列表对象 规则：1、无配置项，新增配置项 2、有新配置项，更新配置项 3、无新配置项，移除旧配置项
     *
     * @param linkageDetail
     */
    public void setLinkageUserConfig(LinkageDetail linkageDetail) {
        boolean has = false;
        LinkageDetail oldConfig = null;
        // Matches by rule id and stops at the first hit. Example: with [A(rule 1), B(rule 2)],
        // passing C with rule 1 removes A and appends C, giving [B, C], so an updated entry moves
        // to the end.
        for (LinkageDetail config : mLinkageUserConfigList) {
            if (config.getRule_id() == linkageDetail.getRule_id()) {
                has = true;
                oldConfig = config;
                break;
            }
        }
        if (has)
            mLinkageUserConfigList.remove(oldConfig);
        // Runs whether or not a match was found, so an unknown rule id is appended as a new entry.
        mLinkageUserConfigList.add(linkageDetail);
    }

    /**
     * 设置全部联动配置项
     *
     * @param linkageList
     */
    public void setAllLinkageUserConfigList(List<LinkageDetail> linkageList) {
        // Stores the given list itself. Later upserts and removals modify the caller's list, and
        // passing null would make every other detail method throw.
        mLinkageUserConfigList = linkageList;
    }

    // /////////////////摘要列表/////////////////////////

    /**
     * 取出所有联动摘要配置项
     *
     * @return
     */
    public List<LinkageSummary> getAllLinkageSummaryUserConfigList() {
        return linkageSummaryList;
    }

    /**
     * Desc :
     * <p>
     * 获取匿名联动摘要配置项列表
     * </p>
     *
     * @return
     */
    public List<LinkageSummary> getAnonymityLinkageSummaryUserConfigList() {
        List<LinkageSummary> anonymityLinkageUserConfigList = new ArrayList<LinkageSummary>();
        for (LinkageSummary config : linkageSummaryList) {
            if (config.getDesc().contains("anonymity_linkage")) {
                anonymityLinkageUserConfigList.add(config);
            }
        }
        return anonymityLinkageUserConfigList;
    }

    /**
     * Desc :
     * <p>
     * 获取自定义联动摘要配置项列表
     * </p>
     *
     * @return
     */
    public List<LinkageSummary> getCustomLinkageSummaryUserConfigList() {
        List<LinkageSummary> customLinkageUserConfigList = new ArrayList<LinkageSummary>();
        for (LinkageSummary config : linkageSummaryList) {
            if (!config.getDesc().contains("anonymity_linkage")) {
                customLinkageUserConfigList.add(config);
            }
        }
        return customLinkageUserConfigList;
    }

    /**
     * 根据LinkageDetail对象，更新Config列表对象 规则：1、无配置项，新增配置项 2、有新配置项，更新配置项 3、无新配置项，移除旧配置项
     *
     * @param linkageDetail
     */
    public void setLinkageSummaryUserConfig(LinkageSummary linkageDetail) {
        boolean has = false;
        LinkageSummary oldConfig = null;
        // Uses the same replace-or-append logic as setLinkageUserConfig, applied to the summary
        // list, so an updated summary also moves to the end.
        for (LinkageSummary config : linkageSummaryList) {
            if (config.getRule_id() == linkageDetail.getRule_id()) {
                has = true;
                oldConfig = config;
                break;
            }
        }
        if (has)
            linkageSummaryList.remove(oldConfig);
        linkageSummaryList.add(linkageDetail);
    }

    /**
     * 设置全部联动摘要配置项
     *
     * @param linkageSumList
     */
    public void setAllLinkageSummaryList(List<LinkageSummary> linkageSumList) {
        // Kept by reference, like the detail list, so the caller's list is the one later changed.
        linkageSummaryList = linkageSumList;
    }

    // /////////////////移除联动/////////////////////////
    /**
     * 根据id移除摘要列表和配置列表的联动数据
     *
     * @param linkageId
     */
    public void removeLinkage(int linkageId) {
        // 移除摘要中存在的联动项
        LinkageSummary oldSummaryConfig = null;
        // Only the first summary with this id is removed; if setAllLinkageSummaryList stored
        // duplicates, the later ones remain.
        for (LinkageSummary config : linkageSummaryList) {
            if (config.getRule_id() == linkageId) {
                oldSummaryConfig = config;
                break;
            }
        }
        if (oldSummaryConfig != null)
            linkageSummaryList.remove(oldSummaryConfig);
        // 移除内存中存在的配置项
        LinkageDetail oldConfig = null;
        // The detail list is handled on its own, so an id present in only one of the two lists is
        // still removed from that list.
        for (LinkageDetail config : mLinkageUserConfigList) {
            if (config.getRule_id() == linkageId) {
                oldConfig = config;
                break;
            }
        }
        if (oldConfig != null)
            mLinkageUserConfigList.remove(oldConfig);
    }


}
