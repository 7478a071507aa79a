package com.b1010.babymoments;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's one analytics Tracker.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Makes the tracker on first use and hands back the same one afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            // The stand-in tracker sends nothing anywhere, so no real property id is set.
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }
        return mTracker;
    }
}
