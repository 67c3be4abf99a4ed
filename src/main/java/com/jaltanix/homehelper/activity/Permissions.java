/*
 * Holds one constant: the permission name tied to the GetuiService for this application id.
 */
package com.jaltanix.homehelper.activity;

public final class Permissions {
  public static final class GetuiPermission {
    public static final String PERMISSION = "getui.permission.GetuiService.com.example.homehelper.activity";
  }
}
