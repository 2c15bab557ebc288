/*
 * Declares a subclass of CommEpCtrl that adds no members of its own.
 */
package com.bridatec.vaneye2.robotsweeper;

import com.bridatec.vaneye2.content.CommEpCtrl;

public class ZYRobotSweeperEp extends CommEpCtrl{
	
}
