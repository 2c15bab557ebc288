package com.bridatec.vaneye2.camera;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**
 * 摄像机设备
 */
public class CameraEp extends CommEpCtrl {

}
