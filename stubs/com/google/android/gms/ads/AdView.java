// Stand-in for Google's Mobile Ads SDK (not served here): an empty view that keeps its banner's
// size, so the screen around it lays out as with a real banner. It fetches and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
  private AdSize adSize;

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setAdSize(AdSize adSize) {
    this.adSize = adSize;
    requestLayout();
  }

  public void loadAd(AdRequest request) {
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (adSize == null) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    float density = getResources().getDisplayMetrics().density;
    setMeasuredDimension(Math.round(adSize.widthDp * density), Math.round(adSize.heightDp * density));
  }
}
