package com.tech.bridgebetweencolleges;

public final class BuildConfig {
  /** 是否为调试 */
  public static final boolean DEBUG = true;
}
