/*
 * A CommEpCtrl subclass that adds nothing beyond a no-argument constructor.
 */
package com.bridatec.vaneye2.switcher.zhengshang;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class ZhengShangSwitcherEp extends CommEpCtrl{

	public ZhengShangSwitcherEp() {
		super();
	}
}
