/*
 * Holds the vendor id and name constants and a list of supported vendor ids. The list is built
 * from the app's package name. isHaveVid and getListVendorId stay empty until initSupportVendor
 * has run.
 */
package com.seltalin.omnicfglib.contants;

import java.util.ArrayList;

public class VendorId {

    public static final int VENDOR_ID_DEFAULT = 0x0001;
    public static final int VENDOR_ID_VANE = 0xFFFF;

    public static final String LOGIN_NAME_DEFAULT = "admin";
    public static final String LOGIN_NAME_VANE = "vane";

    public static final String VANDOR_NAME_DEFAULT = "omnicfg";
    public static final String VANDOR_NAME_VANE = "vane";

    private static ArrayList<Integer> listVendorId = new ArrayList<>();

    public static boolean isHaveVid(int vid) {
        return listVendorId.contains(vid);
    }

    public static ArrayList<Integer> getListVendorId() {
        return listVendorId;
    }

    public static void initSupportVendor(String packageName) {

        // For a package name such as "a.b.omnicfg.app" the split gives four parts, and temp[2] is
        // "omnicfg".
        String[] temp = packageName.split("\\.");

        // A package name with fewer than three dot-separated parts leaves the list unchanged.
        if (temp.length > 2) {

            String vendorName = temp[2];

            switch (vendorName) {

                case VANDOR_NAME_DEFAULT:
                    // Only this branch clears the list first. The default branch appends to
                    // whatever is already there, so calling it twice adds each id twice.
                    listVendorId.clear();
                    listVendorId.add(VENDOR_ID_DEFAULT);
                    listVendorId.add(VENDOR_ID_VANE);
                    break;

                case VANDOR_NAME_VANE:
                    // A package whose third part matches VANDOR_NAME_VANE leaves the list as it
                    // was, empty if nothing was added before.
                    break;

                default:
                    listVendorId.add(VENDOR_ID_DEFAULT);
                    listVendorId.add(VENDOR_ID_VANE);
                    break;
            }
        }
    }
}
