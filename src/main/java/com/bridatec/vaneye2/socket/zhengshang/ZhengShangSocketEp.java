package com.bridatec.vaneye2.socket.zhengshang;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**
 * 智能插座端点
 */
public class ZhengShangSocketEp extends CommEpCtrl {
	
}
