package com.bridatec.vaneye2.activity;

/**
 * The login screen of the KL build (VaneyeApp.AppName equal to VaneyeApp.app_KL).
 */
public class LogingKLActivity extends LogingActivity {
}
