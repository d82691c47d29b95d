/*
 * Exposes the app's custom push-message permission name as a constant.
 */
package com.alvatix.taotumall;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE="com.alvatix.taotumall.permission.JPUSH_MESSAGE";
  }
}
