// Stand-in for the mediation SDK's base adapter (the host that loads this adapter): it keeps the
// provider name, the load-while-show state and the debug flag, posts to the main looper, and
// declares the ad calls that the host makes.
package com.ironsource.mediationsdk;

import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses pass the provider name to the constructor and implement every abstract ad call; this
 * base only returns that name, reports the fixed debug flag, leaves mLWSSupportState null for
 * subclasses to set, and posts runnables to the main looper through a new Handler per call.
 */
public abstract class AbstractAdapter {
    // The host turns adapter debug logs on; this stand-in leaves them off.
    private static boolean adaptersDebugEnabled = false;
    private final String providerName;
    protected LoadWhileShowSupportState mLWSSupportState;

    public AbstractAdapter(String providerName) {
        this.providerName = providerName;
    }

    protected boolean isAdaptersDebugEnabled() {
        return adaptersDebugEnabled;
    }

    public String getProviderName() {
        return providerName;
    }

    protected void postOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public abstract String getVersion();

    public abstract String getCoreSDKVersion();

    protected abstract void setConsent(boolean consent);

    protected abstract void setMetaData(String key, List<String> values);

    public abstract void initRewardedVideoWithCallback(String appKey, String userId, JSONObject config, RewardedVideoSmashListener listener);

    public abstract void initAndLoadRewardedVideo(String appKey, String userId, JSONObject config, JSONObject adData, RewardedVideoSmashListener listener);

    public abstract void loadRewardedVideo(JSONObject config, JSONObject adData, RewardedVideoSmashListener listener);

    public abstract void loadRewardedVideoForBidding(JSONObject config, JSONObject adData, String serverData, RewardedVideoSmashListener listener);

    public abstract boolean isRewardedVideoAvailable(JSONObject config);

    public abstract void showRewardedVideo(JSONObject config, RewardedVideoSmashListener listener);

    public abstract Map<String, Object> getRewardedVideoBiddingData(JSONObject config, JSONObject adData);

    public abstract void initInterstitial(String appKey, String userId, JSONObject config, InterstitialSmashListener listener);

    public abstract void initInterstitialForBidding(String appKey, String userId, JSONObject config, InterstitialSmashListener listener);

    public abstract void loadInterstitial(JSONObject config, JSONObject adData, InterstitialSmashListener listener);

    public abstract void loadInterstitialForBidding(JSONObject config, JSONObject adData, String serverData, InterstitialSmashListener listener);

    public abstract void showInterstitial(JSONObject config, InterstitialSmashListener listener);

    public abstract boolean isInterstitialReady(JSONObject config);

    public abstract Map<String, Object> getInterstitialBiddingData(JSONObject config, JSONObject adData);

    public abstract void initBanners(String appKey, String userId, JSONObject config, BannerSmashListener listener);

    public abstract void initBannerForBidding(String appKey, String userId, JSONObject config, BannerSmashListener listener);

    public abstract void loadBanner(JSONObject config, JSONObject adData, IronSourceBannerLayout banner, BannerSmashListener listener);

    public abstract void loadBannerForBidding(JSONObject config, JSONObject adData, String serverData, IronSourceBannerLayout banner, BannerSmashListener listener);

    public abstract void destroyBanner(JSONObject config);

    public abstract Map<String, Object> getBannerBiddingData(JSONObject config, JSONObject adData);

    public abstract void releaseMemory(IronSource.AD_UNIT adUnit, JSONObject config);
}
