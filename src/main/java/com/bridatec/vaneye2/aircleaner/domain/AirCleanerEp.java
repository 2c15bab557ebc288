package com.bridatec.vaneye2.aircleaner.domain;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**
 * 空气净化器
 * 
 */
public class AirCleanerEp extends CommEpCtrl {
	
}
