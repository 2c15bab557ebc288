/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.bridatec.vaneye2.gasmeter.util;

public class ThirdDeviceaddUtil {
}
