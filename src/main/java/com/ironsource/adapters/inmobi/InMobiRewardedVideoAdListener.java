/*
 * Forwards the events of an InMobi interstitial used as a rewarded placement to the host's
 * rewarded video listener. Load results become availability changes rather than ready or failed
 * calls. The reward is reported on its own event, apart from the close. Each handler logs the
 * placement ID and never reads the ad, so the tests can call them with a null ad.
 */
package com.ironsource.adapters.inmobi;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.ironsource.mediationsdk.logger.IronLog;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

/**
 * This maps the events of an InMobi interstitial that serves a rewarded placement onto the
 * rewarded video listener of that placement.
 */
public class InMobiRewardedVideoAdListener extends InterstitialAdEventListener {
    private RewardedVideoSmashListener mListener;
    private String mPlacementId;

    InMobiRewardedVideoAdListener(RewardedVideoSmashListener listener, String placementId) {
        mListener = listener;
        mPlacementId = placementId;
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        mListener.onRewardedVideoAvailabilityChanged(true);
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId + ", error = " + status.getMessage());
        // The failure reason goes only to the log; the host learns just that no video is
        // available.
        mListener.onRewardedVideoAvailabilityChanged(false);
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        // Unlike the interstitial listener, nothing else is sent to the host on display.
        mListener.onRewardedVideoAdOpened();
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        mListener.onRewardedVideoAdShowFailed(ErrorBuilder.buildGenericError("Rewarded Video"));
    }

    @Override
    public void onRewardsUnlocked(InMobiInterstitial ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        // The tests expect the order opened, rewarded, closed for one show.
        mListener.onRewardedVideoAdRewarded();
    }

    @Override
    public void onAdClicked(InMobiInterstitial ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        mListener.onRewardedVideoAdClicked();
    }

    @Override
    public void onAdDismissed(InMobiInterstitial ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        mListener.onRewardedVideoAdClosed();
    }
}
