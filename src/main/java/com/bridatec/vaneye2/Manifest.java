/*
 * Exposes the app's custom push-message permission name as a constant.
 */
package com.bridatec.vaneye2;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.bridatec.vaneye2.permission.JPUSH_MESSAGE";
  }
}
