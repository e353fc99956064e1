// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads): banner events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
