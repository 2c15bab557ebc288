/*
 * Maps a vendor id to a fixed name string and returns that string's bytes.
 */
package com.seltalin.omnicfglib.contants;

import java.util.HashMap;

public class VendorPhase {

    private static final HashMap<Integer, String> VENDOR_PHASE_MAP = new HashMap<>();

    static {
        VENDOR_PHASE_MAP.put(VendorId.VENDOR_ID_DEFAULT, "MONTAGE");
        VENDOR_PHASE_MAP.put(VendorId.VENDOR_ID_VANE, "VANE");
    }

    public static byte[] getVendorPhase(int vendorId) {

        byte[] vendorPhase = null;

        if (VENDOR_PHASE_MAP.containsKey(vendorId)) {
            // Encodes with the platform default charset and returns a new array on each call. An
            // id without an entry yields null.
            vendorPhase = VENDOR_PHASE_MAP.get(vendorId).getBytes();
        }

        return vendorPhase;
    }

}
