// Stand-in for the mediation SDK's rewarded video listener (the host that loads this adapter).
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface RewardedVideoSmashListener {
    void onRewardedVideoInitSuccess();

    void onRewardedVideoInitFailed(IronSourceError error);

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdOpened();

    void onRewardedVideoAdShowFailed(IronSourceError error);

    void onRewardedVideoAdRewarded();

    void onRewardedVideoAdClicked();

    void onRewardedVideoAdClosed();
}
