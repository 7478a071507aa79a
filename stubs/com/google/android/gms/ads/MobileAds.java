// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves:
// an ad service is not rebuilt. Initialising does nothing and no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
