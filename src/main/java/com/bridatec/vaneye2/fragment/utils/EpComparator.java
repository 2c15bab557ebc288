package com.bridatec.vaneye2.fragment.utils;

import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.CommEpCtrl;

import java.util.Comparator;

/**
 * Orders endpoints by the index of their type in the type list; types later in the list come first,
 * unknown types count as index 0.
 */
public class EpComparator implements Comparator<CommEpCtrl> {


    /**
     * Positions in this list set the order: a type found at a higher index sorts earlier. A type
     * absent from the list gets index 0, tying with the first entry.
     */
    private int[] eptypes = {

            10040000,
            10180002,
            10180000,
            100900005,
            10090003,
            10000002,
            100000036,
            111100018,
            111100013,
            111100015,
            111100022,
            111100027,
            101100001,
            111200001,
            110300001,
            12,
            10
    };
    // Type order used when running as the KL app
    private int[] eptypeskl = {
            100700007,
            10070001,
            10070000,
            1006,
            100700014,
            100700003,
            110200012,
            110200001,

            10040000,
            10180002,
            10180000,


            100900005,
            10090003,


            10000002,

            111100018,
            111100013,
            111100015,
            111100022,
            111100027,
            101100001,
            111200001,
            12,
            10
    };

    /**
     * Returns -1 when lhs has the larger position, so the sort is descending by position. Both
     * endpoints must have a non-null summary.
     */
    @Override
    public int compare(CommEpCtrl lhs, CommEpCtrl rhs) {
        int result = -1;
        int eptype_left = lhs.getSummary().getEpType();
        int eptype_right = rhs.getSummary().getEpType();
        int position_left = get_position_by_eptype(eptype_left);
        int position_right = get_position_by_eptype(eptype_right);

        if (position_left - position_right > 0) {
            result = -1;
        } else if (position_left - position_right == 0) {
            result = 0;
        } else if (position_left - position_right < 0) {
            result = 1;
        }

        return result;
    }


    /**
     * Scans the whole list and keeps the last match, so a repeated type takes its later index.
     * Which list is used depends on VaneyeApp.AppName matching app_KL.
     */
    private int get_position_by_eptype(int ep_type) {
        int position = 0;
        if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
            for (int i = 0; i < eptypeskl.length; i++) {
                if (ep_type == eptypeskl[i]) {
                    position = i;
                }
            }
            return position;
        }

        for (int i = 0; i < eptypes.length; i++) {
            if (ep_type == eptypes[i]) {
                position = i;
            }
        }
        return position;
    }
}
