/*
 * Groups the fixed thresholds of the configuration protocol as compile-time constants in the
 * nested Threshold class; times are in milliseconds. Nothing here is instantiated or changes at
 * run time.
 */
package com.seltalin.omnicfgprivatelib.contants;

/**
 * Fixed timing and size limits of the configuration protocol (the same values as
 * omnicfglib's DefaultThreshold).
 */
public class Constants {

    public static class Threshold {
        /** Most characters of command data carried by one SSID */
        public static final int CMD_DATA_LENGTH = 18;
        /** Resends of apply before Bonjour discovery takes over */
        public static final int APPLY_RETRY_COUNT = 2;
        /** Least time between two scans, ms */
        public static final int PROBE_MIN_INTERVAL_TIME = 1000;
        /** How long a probe is resent before discovery starts, ms */
        public static final int PROBE_DEVICE_PERIOD = 2000;
        /** Length of one Bonjour discovery period, ms */
        public static final int SERVICE_DISCOVER_PERIOD = 1000;
        /** How long a device may stay silent before it counts as not responding, ms */
        public static final int WAIT_DEVICE_RESPONSE = 120 * 1000;
        /** How long one-key configuration searches for devices, ms */
        public static final int SEARCH_LEAVE_SNIFFER_DEVICE_TIME = 20000;
        /** Pause between two rounds of the smart-config sender, ms */
        private static final int HYBRID_DELAY_TIME = 100;

        /**
         * The hybrid delay is private and can be read only through this getter, in ms.
         */
        public static int getHybridDelayTime() {
            return HYBRID_DELAY_TIME;
        }
    }
}
