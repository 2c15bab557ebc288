package com.bridatec.vaneye2.camera.wsdk;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**
 * 网络摄像机（WSDK）设备；联动与情景里它的动作只有拍照与录像。
 */
public class WSDKCameraEp extends CommEpCtrl {

}
