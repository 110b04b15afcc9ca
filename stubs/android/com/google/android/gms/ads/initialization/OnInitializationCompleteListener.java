// Stand-in for Google Mobile Ads: no served version of the ads library can be had here,
// and ad services are not rebuilt. Shows no ads.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
