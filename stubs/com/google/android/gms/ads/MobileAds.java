/*
 * Stand-in for the Google Mobile Ads SDK, which serves ads from Google's servers: the SDK's
 * entry point. It keeps the one rewarded video ad of the process.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    /**
     * Nothing to set up: no ad server is reached.
     */
    public static void initialize(Context context, String applicationCode) {
    }

    /**
     * The same instance on every call, as in the SDK, so a test can reach the ad the app loaded.
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
