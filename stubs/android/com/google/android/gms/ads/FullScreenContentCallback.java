// Stand-in for Google Mobile Ads: no served version of the ads library can be had here,
// and ad services are not rebuilt. Shows no ads.
package com.google.android.gms.ads;

/** Callbacks for a full-screen ad; the app overrides the ones it needs. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
