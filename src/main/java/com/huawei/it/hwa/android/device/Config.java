/*
 * Process-wide mutable settings: a shared lock, a debug switch and a 30-minute session timeout.
 */
package com.huawei.it.hwa.android.device;

public class Config
{
  public static final Object lock = new Object();
  public static boolean debugOn = false;
  public static long sessionTimeoutMs = 30 * 60 * 1000;
}
