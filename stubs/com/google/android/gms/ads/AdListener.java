// Stand-in for the Google Mobile Ads SDK's AdListener: the tabs override onAdLoaded().
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
