// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads): no adapter states.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
