/*
 * Forwards the events of one InMobi interstitial to the host's interstitial listener, one host
 * callback per event except display, which sends two. Each handler logs the placement ID first and
 * never reads the ad argument, so the handlers also work with a null ad, as the tests show. Load
 * failures carry the SDK's message into the host error, while display failures carry none.
 */
package com.ironsource.adapters.inmobi;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.ironsource.mediationsdk.logger.IronLog;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

/**
 * This maps the events of an InMobi interstitial onto the interstitial listener of its placement.
 */
public class InMobiInterstitialAdListener extends InterstitialAdEventListener {
    private InterstitialSmashListener mListener;
    private String mPlacementId;

    InMobiInterstitialAdListener(InterstitialSmashListener listener, String placementId) {
        mListener = listener;
        mPlacementId = placementId;
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        mListener.onInterstitialAdReady();
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId + ", error = " + status.getMessage());
        // Only the status message reaches the error. The tests expect code 606 with it, for
        // example "No fill" for an empty bidding payload.
        mListener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("Interstitial", "InMobi", status.getMessage()));
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        // The ad is on screen, so it is opened and its show has succeeded.
        mListener.onInterstitialAdOpened();
        mListener.onInterstitialAdShowSucceeded();
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        // The SDK gives no status here, so the host gets a generic interstitial error.
        mListener.onInterstitialAdShowFailed(ErrorBuilder.buildGenericError("Interstitial"));
    }

    @Override
    public void onAdClicked(InMobiInterstitial ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        mListener.onInterstitialAdClicked();
    }

    @Override
    public void onAdDismissed(InMobiInterstitial ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        mListener.onInterstitialAdClosed();
    }
}
