package com.zensavik.vcardviewer;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
