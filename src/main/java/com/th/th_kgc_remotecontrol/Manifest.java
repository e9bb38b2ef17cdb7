package com.th.th_kgc_remotecontrol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.th.th_kgc_remotecontrol.permission.JPUSH_MESSAGE";
  }
}
