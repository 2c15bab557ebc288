package com.bridatec.vaneye2.camera.wsdk;

import com.bridatec.vaneye2.camera.CameraConfigActivity;

/**
 * Wi-Fi set-up of the WSDK cameras: the camera Wi-Fi set-up screen, titled by its "TITLE_NAME"
 * extra.
 */
public class CameraConfigWsdkActivity extends CameraConfigActivity {
}
