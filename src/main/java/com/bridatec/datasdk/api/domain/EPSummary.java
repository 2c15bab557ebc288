/*
 * Groups an EP's integer type, id, status object, info id and a list of DP entries into one
 * serializable object. Each field is set and read on its own through plain accessors, with no
 * validation and no link between fields.
 */
package com.bridatec.datasdk.api.domain;

import com.bridatec.datasdk.bean.EPStatus;

import java.io.Serializable;
import java.util.List;

public class EPSummary implements Serializable {

    public int getEpType() {
        return epType;
    }

    public void setEpType(int epType) {
        this.epType = epType;
    }

    /**
     * A primitive int, so an instance whose setEpType was never called reports 0 rather than null.
     */
    private int epType;
    private String epId;
    private EPStatus epStatus;
    private String ep_info_id;
    /**
     * The setter keeps the caller's list itself, so edits made to that list after the call are
     * visible through getDperrorList.
     */
    private List<DpContentInfo> dperrorList;

    public String getEpId() {
        return epId;
    }

    public void setEpId(String epId) {
        this.epId = epId;
    }
    
    public EPStatus getEpStatus() {
		return epStatus;
	}

	public void setEpStatus(EPStatus epStatus) {
		this.epStatus = epStatus;
	}

	public String getEp_info_id() {
        return ep_info_id;
    }

    public void setEp_info_id(String ep_info_id) {
        this.ep_info_id = ep_info_id;
    }

	public List<DpContentInfo> getDperrorList() {
		return dperrorList;
	}

	public void setDperrorList(List<DpContentInfo> dperrorList) {
		this.dperrorList = dperrorList;
	}

}
