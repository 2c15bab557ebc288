package com.bridatec.vaneye2.music;

import com.bridatec.vaneye2.content.CommEpCtrl;

/**
 * 音乐终端
 */
public class MusicEp extends CommEpCtrl {

}
