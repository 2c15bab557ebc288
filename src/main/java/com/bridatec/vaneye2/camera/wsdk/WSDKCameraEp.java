package com.bridatec.vaneye2.camera.wsdk;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**
 * 威视达康摄像机设备
 */
public class WSDKCameraEp extends CommEpCtrl {

}
