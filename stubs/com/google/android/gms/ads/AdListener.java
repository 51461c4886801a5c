// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads; an ad service is not rebuilt): the
// callbacks the app overrides. With no ad service, only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
