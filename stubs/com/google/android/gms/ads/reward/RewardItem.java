/*
 * Stand-in for the Google Mobile Ads SDK, which serves ads from Google's servers: the reward a
 * watched rewarded video grants.
 */
package com.google.android.gms.ads.reward;

public class RewardItem {

    RewardItem() {
    }
}
