package com.bridatec.vaneye2.funheaterpt.domain;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**
 * 取暖器
 */
public class FunHeaterPTEp extends CommEpCtrl {

}
