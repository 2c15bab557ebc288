package com.bridatec.vaneye2.funheaterpt.domain;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**
 * 取暖器插座
 */
public class FunHeaterPTChaZuoEp extends CommEpCtrl {

}
