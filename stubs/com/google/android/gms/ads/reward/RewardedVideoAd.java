/*
 * Stand-in for the Google Mobile Ads SDK, which serves ads from Google's servers: the rewarded
 * video ad. No ad server is reached and no video is played. A load is ready at once (reported
 * on the main looper); show() reports the video opened and started, and the video then runs
 * until a test ends it with finishVideo(watched): watched to the end it reports completed,
 * rewarded and closed; otherwise only closed. Nothing else ends it.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded = false;
    private boolean showing = false;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            showing = true;
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }
        }
    }

    /**
     * The test's hook: ends the video that show() started, watched to the end (rewarded) or
     * closed early (not rewarded).
     */
    public void finishVideo(boolean watched) {
        if (!showing) {
            throw new IllegalStateException("No rewarded video is showing");
        }
        showing = false;
        if (listener != null) {
            if (watched) {
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem());
            }
            listener.onRewardedVideoAdClosed();
        }
    }
}
