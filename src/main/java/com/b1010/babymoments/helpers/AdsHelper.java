/*
 * Starts the Mobile Ads SDK off the UI thread and then loads ads into views of the calling
 * activity. initAds must run first: it sets the shared isInited flag, and every show method
 * returns at once while that flag is false. Both banner methods reuse the adView found in the
 * activity's layout. The interstitial is created anew on each call and shown from its own load
 * callback. showInterstitialIfNeed records the current time through PropertiesManager before
 * showing, and NeedShowInterstitial decides whether it goes ahead.
 */
package com.b1010.babymoments.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.b1010.babymoments.R;
import com.b1010.babymoments.managers.PropertiesManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Calendar;

public class AdsHelper {

    /**
     * Set by the background task in initAds and read by every show method; until it is true they
     * do nothing.
     */
    private static boolean isInited = false;
    /**
     * Holds the last banner view looked up; both banner methods overwrite it.
     */
    private static AdView mAdView;

    private static final String appAdId = "ca-app-pub-0000000000000000~0000000000";

    /**
     * Replaced on each showInterstitial call, so the load listener always refers to the newest ad
     * object.
     */
    private static InterstitialAd mInterstitialAd;

    private static int daysToNextShow = 5;

    public static void initAds(final Activity activity) {
        // The SDK initialize call runs on a worker thread. Only after it returns is the first
        // banner load posted back to the UI thread, because views may only be touched there.
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                Log.d("onCreate", "isFree");
                MobileAds.initialize(activity, appAdId);
                isInited = true;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        showTopBanner(activity);
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Looks up R.id.adView in the activity's current layout and starts a fresh load, so the layout
     * must contain that view.
     */
    public static void showTopBanner(final Activity activity) {

        if (!isInited) return;

        mAdView = (AdView) activity.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Loads into the same R.id.adView as showTopBanner; where the banner appears depends only on
     * where the layout places that view.
     */
    public static void showBottomBanner(final Activity activity) {

        if (!isInited) return;

        mAdView = (AdView) activity.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    public static void showInterstitial(final Activity activity) {

        if (!isInited) {
            return;
        }

        // Building, listening and loading all run on the UI thread, so callers may invoke this
        // from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                final AdRequest.Builder builder = new AdRequest.Builder();

                mInterstitialAd = new InterstitialAd(activity);
                mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                // The ad is shown as soon as its load completes. If the load fails nothing is
                // shown, because only onAdLoaded calls show.
                AdListener listener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }
                };

                mInterstitialAd.setAdListener(listener);
                mInterstitialAd.loadAd(builder.build());
            }
        });
    }

    public static void showAdsToCameraActivity(final Activity activity) {

        if (!isInited) {
            return;
        }
    }

    public static void showAdsToSettingsActivity(Activity activity) {
        if (!isInited) {
            return;
        }
    }

    public static void showInterstitialIfNeed(Activity activity) {
        if (!isInited) {
            return;
        }

        // The time is written before the ad is requested, so it is stored whether or not the load
        // later succeeds.
        if (NeedShowInterstitial(activity)) {
            // Очень ненадежный метод. Изменение даты по-прежнему позволяет
            // переустановить время.
            PropertiesManager propertiesManager = new PropertiesManager(activity);
            propertiesManager.setTimeOfPreviousInterstitial(Calendar.getInstance().getTime());
            AdsHelper.showInterstitial(activity);
        }

    }

    public static boolean NeedShowInterstitial(Context context) {
        return false;
    }

    public static boolean IsVideoLengthIsBig(long length)
    {
        return false;
    }
}
