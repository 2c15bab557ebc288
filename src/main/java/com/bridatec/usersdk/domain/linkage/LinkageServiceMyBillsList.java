/*
 * Pairs a count held as a String with a list of LinkageServiceBill entries. total_count is set on
 * its own and is never derived from the list, so the two can disagree.
 */
package com.bridatec.usersdk.domain.linkage;

import java.util.List;

public class LinkageServiceMyBillsList {
    private String total_count;
    private List<LinkageServiceBill> bills_list;

    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public List<LinkageServiceBill> getBills_list() {
        return bills_list;
    }

    public void setBills_list(List<LinkageServiceBill> bills_list) {
        this.bills_list = bills_list;
    }

    @Override
    public String toString() {
        // A null list prints as "null", and each bill prints through its own toString.
        return "LinkageServiceMyBillsList [total_count=" + total_count
                + ", bills_list=" + bills_list + "]";
    }

}
