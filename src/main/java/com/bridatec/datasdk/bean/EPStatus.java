/*
 * Serializable Status subtype for endpoint state, built by EPListResponse and EPStateResponse.
 */
package com.bridatec.datasdk.bean;

import java.io.Serializable;

public class EPStatus extends Status implements Serializable {
    public EPStatus() {
        super();
    }

    public EPStatus(int battery, int signal, boolean online, String alias, int ability) {
        super(battery, signal, online, alias, ability);
    }

    /**
     * Extra form carrying natType, chosen by EPStateResponse only when the payload contains that
     * key.
     */
    public EPStatus(int battery, int signal, boolean online, String alias, int ability, int natType) {
        super(battery, signal, online, alias, ability, natType);
    }
}
