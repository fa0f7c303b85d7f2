// Stand-in for the ad network SDK's interstitial (an ad service that can't be had here): a load
// fills unless its bidding payload is empty, and a fill can be shown once.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMobiInterstitial {
    private final InterstitialAdEventListener listener;
    private boolean ready = false;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        // There is no ad server to send the extras to.
    }

    public void load() {
        ready = true;
        listener.onAdLoadSucceeded(this);
    }

    public void load(byte[] payload) {
        if (payload.length == 0) {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
            return;
        }
        load();
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        // Fires all three at once, where the real SDK opens a full-screen ad and reports dismissal
        // once the user closes it.
        listener.onAdDisplayed(this);
        listener.onRewardsUnlocked(this);
        listener.onAdDismissed(this);
    }
}
