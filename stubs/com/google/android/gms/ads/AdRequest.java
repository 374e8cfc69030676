// Stand-in for the Google Mobile Ads SDK's AdRequest (no registry here serves the SDK): an empty
// request, built the way the tabs build it.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
