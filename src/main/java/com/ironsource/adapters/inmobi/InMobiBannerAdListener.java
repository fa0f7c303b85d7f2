/*
 * Turns the load and click events of one InMobi banner into calls on the host's banner listener,
 * logging each with the placement ID, which is used only in those logs. The layout params are
 * fixed when the adapter builds this listener and are handed on unchanged with every loaded
 * banner. Display, dismissal and other banner events are not overridden, so they reach no host
 * callback.
 */
package com.ironsource.adapters.inmobi;

import android.widget.FrameLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.ironsource.mediationsdk.logger.IronLog;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

/**
 * This maps the events of an InMobi banner onto the banner listener of its placement. A loaded
 * banner is handed on with the centred layout params that the adapter computed in pixels.
 */
public class InMobiBannerAdListener extends BannerAdEventListener {
    private BannerSmashListener mListener;
    private String mPlacementId;
    private FrameLayout.LayoutParams mLayoutParams;

    InMobiBannerAdListener(BannerSmashListener listener, String placementId, FrameLayout.LayoutParams layoutParams) {
        mListener = listener;
        mPlacementId = placementId;
        mLayoutParams = layoutParams;
    }

    @Override
    public void onAdLoadSucceeded(InMobiBanner ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        // The InMobi banner itself is the view the host adds. The tests expect these params to be
        // centred.
        mListener.onBannerAdLoaded(ad, mLayoutParams);
    }

    @Override
    public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId + ", error = " + status.getMessage());
        mListener.onBannerAdLoadFailed(ErrorBuilder.buildLoadFailedError("Banner", "InMobi", status.getMessage()));
    }

    @Override
    public void onAdClicked(InMobiBanner ad) {
        IronLog.ADAPTER_CALLBACK.verbose("placementId = " + mPlacementId);
        mListener.onBannerAdClicked();
    }
}
