// Stand-in for Google Mobile Ads: no served version of the ads library can be had here,
// and ad services are not rebuilt. Shows no ads.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
