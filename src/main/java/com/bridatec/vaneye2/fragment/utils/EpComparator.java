/*
 * Sorts endpoint controls by a fixed ranking of their endpoint types. compare asks
 * get_position_by_eptype for each side's index, and that method picks one of two type tables
 * depending on whether VaneyeApp.AppName equals VaneyeApp.app_KL. The endpoint whose type has the
 * higher index is placed first.
 */
package com.bridatec.vaneye2.fragment.utils;

import com.bridatec.vaneye2.VaneyeApp;
import com.bridatec.vaneye2.content.CommEpCtrl;
import com.bridatec.vaneye2.strategy.EpConstants;

import java.util.Comparator;

/**
 * Orders endpoints by the index of their type in the type list; types later in the list come first,
 * unknown types count as index 0.
 */
public class EpComparator implements Comparator<CommEpCtrl> {


    /**
     * Default ranking table: an endpoint's rank is its index here, so VANE_NET (index 16) outranks
     * GAS_METER (index 13).
     */
    private int[] eptypes = {

            EpConstants.CURTAIN_KE_EPTYPE,
            EpConstants.SHOCK_SENSOR_EPTYPE_V2,
            EpConstants.SHOCK_SENSOR_EPTYPE,
            EpConstants.GATEWAY_CAMERA_EPTYPE,
            EpConstants.WSDK_CAMERA_EPTYPE,
            EpConstants.AIR_CLEANER_EPTYPE,
            EpConstants.JMS_AIR_CLEANER_EPTYPE,
            EpConstants.SLT_Hot_Water_Furance_EPTYPE,
            EpConstants.DY_WaterHeater_EPTYPE,
            EpConstants.MIDEA_RANGE_HOOD,
            EpConstants.DY_GasStove_EPTYPE,
            EpConstants.HW_COALARM_EPTYPE,
            EpConstants.GASALARM,
            EpConstants.GAS_METER,
            EpConstants.KPL_ALARM_HOST,
            EpConstants.VANE_NET_MINI_LQ,
            EpConstants.VANE_NET
    };
    // Type order used when running as the KL app
    private int[] eptypeskl = {
            EpConstants.CHAZUO_PC_EPTYPE,
            EpConstants.CHAZUO_KPL_EPTYPE,
            EpConstants.CHAZUO_ZS2_EPTYPE,
            EpConstants.CHAZUO_ZS1_EPTYPE,
            EpConstants.CHAZUO_VANE_WIFI_EPTYPE,
            EpConstants.CHAZUO_KPL_WIFI_EPTYPE,
            EpConstants.PT_FUN_HEATER,
            EpConstants.FUN_HEATER,

            EpConstants.CURTAIN_KE_EPTYPE,
            EpConstants.SHOCK_SENSOR_EPTYPE_V2,
            EpConstants.SHOCK_SENSOR_EPTYPE,


            EpConstants.GATEWAY_CAMERA_EPTYPE,
            EpConstants.WSDK_CAMERA_EPTYPE,


            EpConstants.AIR_CLEANER_EPTYPE,

            EpConstants.SLT_Hot_Water_Furance_EPTYPE,
            EpConstants.DY_WaterHeater_EPTYPE,
            EpConstants.MIDEA_RANGE_HOOD,
            EpConstants.DY_GasStove_EPTYPE,
            EpConstants.HW_COALARM_EPTYPE,
            EpConstants.GASALARM,
            EpConstants.GAS_METER,
            EpConstants.VANE_NET_MINI_LQ,
            EpConstants.VANE_NET
    };

    @Override
    public int compare(CommEpCtrl lhs, CommEpCtrl rhs) {
        // The -1 start value is always overwritten, because the three branches below cover
        // greater, equal and less.
        int result = -1;
        int eptype_left = lhs.getSummary().getEpType();
        int eptype_right = rhs.getSummary().getEpType();
        int position_left = get_position_by_eptype(eptype_left);
        int position_right = get_position_by_eptype(eptype_right);

        // A higher position gives -1, which puts lhs first: with VANE_NET at 16 and GAS_METER at
        // 13, 16 - 13 > 0 returns -1. Indices are small array offsets, so the subtraction cannot
        // overflow.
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
     * Returns the type's index in the active table, or 0 when the type is absent. An unknown type
     * therefore ties with the table's first entry.
     */
    private int get_position_by_eptype(int ep_type) {
        int position = 0;
        if (VaneyeApp.AppName.equals(VaneyeApp.app_KL)) {
            // The loop does not break, so if a type were listed twice the last matching index
            // would win.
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
