/*
 * An activity that inherits everything from BaseActivity and adds no behaviour.
 */
package com.bridatec.vaneye2.device.mfresh;

import com.bridatec.vaneye2.activity.BaseActivity;

public class MFreshSettingsActivity extends  BaseActivity{

}
