package com.bridatec.vaneye2.midea.rangehood;

import com.bridatec.vaneye2.activity.BaseSetActivity;

/**
 * Range hood settings: the common endpoint settings screen (rename, returns "ep-name" under
 * result code 2).
 */
public class RangeHoodSetActivity extends BaseSetActivity {
}
