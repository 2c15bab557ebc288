/*
 * Holds one linkage action as a bean on top of EPSummary: an app id, a name, button states keyed
 * by integer, a command map, a list of command maps and a used flag. getInstance hands out one
 * lazily created static instance, but the constructor stays public, so separate instances can also
 * be made.
 */
package com.bridatec.vaneye2.strategy;

import com.bridatec.datasdk.api.domain.EPSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinkageAction extends EPSummary{
    private static LinkageAction mInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * there is no locking around the null check.
     */
    public static LinkageAction getInstance() {
        if (mInstance == null) {
            mInstance = new LinkageAction();
        }
        return mInstance;
    }

    private String appId;
    private String name;
    private Map<Integer, Boolean> btnState;
    private Map<String, Object> cmd;

    public Map<Integer, Boolean> getBtnState() {
        return btnState;
    }

    public void setBtnState(Map<Integer, Boolean> btnState) {
        this.btnState = btnState;
    }

    public Map<String, Object> getCmd() {
        return cmd;
    }

    public void setCmd(Map<String, Object> cmd) {
        this.cmd = cmd;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private List<Map<String, Object>> cmdList;
    private boolean isUsed = false;

    /**
     * Never returns null: a missing list is replaced by an empty ArrayList on read, even after
     * setCmdList(null), and that list is kept.
     */
    public List<Map<String, Object>> getCmdList() {
        if (cmdList == null) {
            cmdList = new ArrayList<Map<String, Object>>();
        }
        return cmdList;
    }

    public void setCmdList(List<Map<String, Object>> cmdList) {
        this.cmdList = cmdList;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }
}
