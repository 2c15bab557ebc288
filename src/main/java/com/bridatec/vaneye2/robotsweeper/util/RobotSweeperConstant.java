/*
 * Holds two fixed string constants, one for opening and one for closing power.
 */
package com.bridatec.vaneye2.robotsweeper.util;

public class RobotSweeperConstant {
    public static final String OPEN_POWER = "powertrue";
    public static final String CLOSE_POWER = "powerfalse";
}
