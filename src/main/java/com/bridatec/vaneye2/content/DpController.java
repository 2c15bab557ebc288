/*
 * Holds one endpoint type string with its list of DpItem entries, each keeping the dpid and the
 * error name, code, condition and tip as raw strings, in the form DpControlXml fills them.
 */
package com.bridatec.vaneye2.content;

import java.util.List;

public class DpController {
	
	private String epType;
	private List<DpItem> dpcontent;
	
	public String getEpType() {
		return epType;
	}
	public void setEpType(String epType) {
		this.epType = epType;
	}
	public List<DpItem> getDpcontent() {
		return dpcontent;
	}
	public void setDpcontent(List<DpItem> dpcontent) {
		this.dpcontent = dpcontent;
	}
	
	public static class DpItem {
		/**
		 * Fields are public as well as reachable through accessors, and values stay text, so dpid
		 * "3" is never parsed as a number.
		 */
		public String dpid;
		public String errorname;
		public String errorcode;
		public String errorcondition;
		public String errortip;
		
		public String getDpid() {
			return dpid;
		}
		public void setDpid(String dpid) {
			this.dpid = dpid;
		}
		public String getErrorname() {
			return errorname;
		}
		public void setErrorname(String errorname) {
			this.errorname = errorname;
		}
		public String getErrorcode() {
			return errorcode;
		}
		public void setErrorcode(String errorcode) {
			this.errorcode = errorcode;
		}
		public String getErrorcondition() {
			return errorcondition;
		}
		public void setErrorcondition(String errorcondition) {
			this.errorcondition = errorcondition;
		}
		public String getErrortip() {
			return errortip;
		}
		public void setErrortip(String errortip) {
			this.errortip = errortip;
		}
		@Override
		public String toString() {
			// An item with only dpid "3" prints as DpItem [dpid=3, errorname=null, errorcode=null,
			// errorcondition=null, errortip=null].
			return "DpItem [dpid=" + dpid + ", errorname=" + errorname
					+ ", errorcode=" + errorcode + ", errorcondition="
					+ errorcondition + ", errortip=" + errortip + "]";
		}
	}
}
