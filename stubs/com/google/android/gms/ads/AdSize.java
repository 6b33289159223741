// Stand-in for Google's Mobile Ads SDK (not served here): an ad banner's size in dp.
package com.google.android.gms.ads;

public final class AdSize {
  public static final AdSize BANNER = new AdSize(320, 50);

  final int widthDp;
  final int heightDp;

  public AdSize(int widthDp, int heightDp) {
    this.widthDp = widthDp;
    this.heightDp = heightDp;
  }
}
