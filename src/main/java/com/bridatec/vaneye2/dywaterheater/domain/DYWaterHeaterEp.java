package com.bridatec.vaneye2.dywaterheater.domain;

import com.bridatec.vaneye2.content.CommEpCtrl;

/*
 * 德意燃气热水器
 */
public class DYWaterHeaterEp extends CommEpCtrl{
}
