// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the stand-in never calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
