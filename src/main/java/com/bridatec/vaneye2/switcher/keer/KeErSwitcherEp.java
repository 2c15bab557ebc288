package com.bridatec.vaneye2.switcher.keer;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**柯儿品牌*/
public class KeErSwitcherEp extends CommEpCtrl {

}
