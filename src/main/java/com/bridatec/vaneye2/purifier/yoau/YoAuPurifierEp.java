package com.bridatec.vaneye2.purifier.yoau;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**
 * 油奥空气净化器
 */
public class YoAuPurifierEp extends CommEpCtrl{

}
