/*
 * Declares the app's custom permission name as a string constant.
 */
package com.fenvatra.meiyan;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.fenvatra.meiyan.permission.JPUSH_MESSAGE";
  }
}
