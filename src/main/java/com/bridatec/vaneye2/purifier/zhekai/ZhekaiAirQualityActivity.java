package com.bridatec.vaneye2.purifier.zhekai;

import com.bridatec.vaneye2.purifier.yoau.AirQualityActivity;

/**
 * Zhekai purifier's air quality chart page: the purifiers' shared page, whose layout is the
 * Zhekai one.
 */
public class ZhekaiAirQualityActivity extends AirQualityActivity {
}
