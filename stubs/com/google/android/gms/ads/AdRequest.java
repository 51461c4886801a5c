// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads; an ad service is not rebuilt): an
// empty request, built by AdRequest.Builder.
package com.google.android.gms.ads;

public final class AdRequest {
    // The error code a load without an ad reports (no fill).
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
