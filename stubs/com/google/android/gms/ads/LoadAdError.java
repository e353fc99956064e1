// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads): why an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The library's code for "no ad to show". */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
