/*
 * Connects a mediation SDK's rewarded video, interstitial and banner ad units to the InMobi SDK.
 * Each init entry point reads a numeric placement ID and an account ID from the config JSON and
 * stores the caller's listener under that placement ID. If the shared static init state already
 * holds a result, the listener gets an answer at once; otherwise a one-time SDK init is posted to
 * the UI thread. The network-init callbacks then replay init results, or start pending loads, for
 * every stored listener. Loads build a fresh InMobi ad object per placement on the UI thread and
 * store it in a per-type map, which show and readiness checks then read. Consent, age-restriction
 * and do-not-sell values live in static fields so they can be set before init and are shared by
 * all instances.
 */
package com.ironsource.adapters.inmobi;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.AdapterUtils;
import com.ironsource.mediationsdk.INetworkInitCallbackListener;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IntegrationData;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.LoadWhileShowSupportState;
import com.ironsource.mediationsdk.logger.IronLog;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.metadata.MetaData;
import com.ironsource.mediationsdk.metadata.MetaDataUtils;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter instances come only from startAdapter, because the constructor is private. All instances
 * share the static init state, privacy values and waiting-listener set, while each instance keeps
 * its own ad and listener maps.
 */
public class InMobiAdapter extends AbstractAdapter implements INetworkInitCallbackListener {
    static public int BN_FAILED_TO_RELOAD_ERROR_CODE = 103;

    /**
     * Callers in this class treat SUCCESS and ERROR as final answers and reply at once. They treat
     * NONE and IN_PROGRESS as still pending and route to initSdk.
     */
    public enum InitState {
        INIT_STATE_NONE,
        INIT_STATE_IN_PROGRESS,
        INIT_STATE_SUCCESS,
        INIT_STATE_ERROR,
    }
    /**
     * initSdk flips this with compareAndSet, so only the first caller that reaches it starts
     * InMobiSdk.init. Later callers only register as waiting listeners.
     */
    private static AtomicBoolean initStarted = new AtomicBoolean(false);

    /**
     * Public and static, so every adapter instance and the init callbacks see one shared value. It
     * is read and written without locking.
     */
    public static InitState mInitState = InitState.INIT_STATE_NONE;
    /**
     * Holds "true" or "false" once setConsent has run, and stays null before that.
     * createConsentJson adds it to the consent JSON only when non-empty.
     */
    private static String gdprConsent = null;
    /**
     * Holds an age-restriction choice made before init succeeded, so onNetworkInitCallbackSuccess
     * can apply it afterwards. It stays null if no such choice was cached.
     */
    private static Boolean ageRestricted = null;
    /**
     * While null, no do_not_sell entry is added to the extras. Otherwise it becomes "1" or "0" in
     * createExtras.
     */
    private static Boolean doNotSell = null;
    /**
     * Adapters waiting for the single SDK init result. initSdk adds an instance only while the
     * state is NONE or IN_PROGRESS, and a HashSet keeps a repeated instance once.
     */
    public static HashSet<INetworkInitCallbackListener> initCallbackListeners = new HashSet<INetworkInitCallbackListener>();

    //Keys
    private final String accountIdKey = "accountId";
    /**
     * Key name looked up with optString in every dataConfig, so a missing key yields an empty
     * string that then fails validation.
     */
    private final String placementIdKey = "placementId";

    /**
     * Rewarded ads use InMobi's interstitial type. Each load puts a new object under its placement
     * ID and replaces any earlier one.
     */
    private ConcurrentHashMap<String, InMobiInterstitial> rewardedInterstitials = new ConcurrentHashMap<>();
    /**
     * Keyed by placement ID. Filled by both rewarded init paths so the network-init callbacks can
     * reach every rewarded caller.
     */
    private ConcurrentHashMap<String, RewardedVideoSmashListener> rewardedVideoListeners = new ConcurrentHashMap<>();

    /**
     * Interstitial ads by placement ID, replaced on each load and read by isInterstitialReady and
     * showInterstitial.
     */
    private ConcurrentHashMap<String, InMobiInterstitial> interstitials = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, InterstitialSmashListener> interstitialListeners = new ConcurrentHashMap<>();

    /**
     * Banner views by placement ID. Entries are removed by destroyBanner and cleared by
     * releaseMemory.
     */
    private ConcurrentHashMap<String, InMobiBanner> banners = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, BannerSmashListener> bannerListeners = new ConcurrentHashMap<>();

    /**
     * Marks placement IDs that arrived through initRewardedVideoWithCallback. After init, these
     * get an init callback, while other rewarded placements get an ad load instead.
     */
    private CopyOnWriteArraySet<String> rewardedVideoInitPlacements = new CopyOnWriteArraySet<>();

    /******************************
     * **********Factory**********
     ******************************/

    public static InMobiAdapter startAdapter(String providerName) {
        // Factory used to create adapters; each call returns a new instance with its own ad maps
        // but shared static state.
        return new InMobiAdapter(providerName);
    }

    private InMobiAdapter(String providerName) {
        super(providerName);
        mLWSSupportState = LoadWhileShowSupportState.LOAD_WHILE_SHOW_BY_INSTANCE;
    }

    public static IntegrationData getIntegrationData(Context context) {
        return new IntegrationData("InMobi", "4.3.17");
    }

    public static String getAdapterSDKVersion() {
        // Unlike getCoreSDKVersion, this swallows any exception from InMobiSdk.getVersion and then
        // returns null.
        String inMobiSDKVersion = null;

        try {
            inMobiSDKVersion = InMobiSdk.getVersion();
        } catch (Exception ex) {
            // Nothing to handle here.
        }

        return inMobiSDKVersion;
    }

    @Override
    public String getVersion() {
        return "4.3.17";
    }

    @Override
    public String getCoreSDKVersion() {
        return InMobiSdk.getVersion();
    }

    @Override
    protected void setConsent(boolean consent) {
        // The value is always stored so a later init passes it in the consent JSON. A live update
        // is sent only if init has already succeeded.
        gdprConsent = Boolean.toString(consent);
        if (mInitState == InitState.INIT_STATE_SUCCESS) {
            IronLog.ADAPTER_API.verbose(getProviderName() + " consent = " + consent);
            InMobiSdk.updateGDPRConsent(createConsentJson());
        }
    }

    /**
     * After init success the flag goes straight to the SDK. Before that it is cached in
     * ageRestricted for onNetworkInitCallbackSuccess to apply.
     */
    private void setAgeRestricted(boolean isChildDirected) {
        if (mInitState == InitState.INIT_STATE_SUCCESS) {
            IronLog.ADAPTER_API.verbose("isAgeRestricted = " + isChildDirected);
            InMobiSdk.setIsAgeRestricted(isChildDirected);
        } else {
            ageRestricted = isChildDirected;
        }
    }

    @Override
    protected void setMetaData(String key, List<String> values) {
        // An empty list is ignored, and only the first value of a non-empty list is used.
        if (values.isEmpty()) {
            return;
        }

        String value = values.get(0);

        IronLog.ADAPTER_API.verbose("key = " + key + ", value = " + value);

        //CCPA
        if (MetaDataUtils.isValidCCPAMetaData(key, value)) {
            doNotSell = MetaDataUtils.getMetaDataBooleanValue(value);
            return;
        }

        // The value is normalised to boolean form before matching. Either of the two keys below
        // sets the same age-restriction flag.
        String formattedValue = MetaDataUtils.formatValueForType(value, MetaData.MetaDataValueTypes.META_DATA_VALUE_BOOLEAN);
        if (MetaDataUtils.isValidMetaData(key, "inMobi_AgeRestricted", formattedValue) || MetaDataUtils.isValidMetaData(key, "LevelPlay_Child_Directed", formattedValue)) {
            boolean isAgeRestricted = MetaDataUtils.getMetaDataBooleanValue(formattedValue);
            setAgeRestricted(isAgeRestricted);
        }
    }

    /**
     * Builds the extras map passed to non-bidding loads and to the bidding token request. For
     * example, with doNotSell true the map is
     * {"tp":"c_supersonic","tp-ver":getVersion(),"do_not_sell":"1"}; with doNotSell null the last
     * entry is left out.
     */
    private Map<String, String> createExtras() {
        Map<String, String> extras = new HashMap<>();
        extras.put("tp", "c_supersonic");
        extras.put("tp-ver", getVersion());

        if (doNotSell != null) {
            extras.put("do_not_sell", doNotSell ? "1" : "0");
        }

        return extras;
    }

    /******************************
     * *******init SDK**********
     ******************************/
    private void initSdk(Context context, String accountId, JSONObject dataConfig) {
        // The adapter registers before the start check, so even an instance that does not start
        // init is listed to hear the result. Once the state is SUCCESS or ERROR the adapter is not
        // added.
        if ((mInitState == InitState.INIT_STATE_NONE) || (mInitState == InitState.INIT_STATE_IN_PROGRESS)) {
            initCallbackListeners.add(this);
        }

        // Only the first caller gets past here. It sets IN_PROGRESS and starts the SDK, and
        // dataConfig is not used in this method.
        if (initStarted.compareAndSet(false, true)) {
            IronLog.ADAPTER_API.verbose("account_id = " + accountId);
            mInitState = InitState.INIT_STATE_IN_PROGRESS;

            // The SDK's log level follows the adapter debug flag, and is set before init so init
            // itself is logged accordingly.
            InMobiSdk.setLogLevel(isAdaptersDebugEnabled() ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.NONE);
            // The consent JSON is built at this moment, so consent given through setConsent before
            // this call is passed to the SDK at init.
            InMobiSdk.init(context, accountId, createConsentJson(), new InMobiSdkInitListener());
        }
    }

    /******************************
     * *******RewardedVideo*******
     ******************************/
    @Override
    public void initRewardedVideoWithCallback(final String appKey, final String userId, final JSONObject dataConfig, RewardedVideoSmashListener listener) {
        // optString returns an empty string for a missing key, which fails the checks below.
        final String placementId = dataConfig.optString(placementIdKey);
        final String accountId = dataConfig.optString(accountIdKey);
        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " failed: null listener");
            return;
        }

        // The placement ID must parse as a long, because loads later call Long.parseLong on it.
        if (!isValidPlacementId(placementId)) {
            IronLog.INTERNAL.error("placementId is empty");
            listener.onRewardedVideoInitFailed(ErrorBuilder.buildInitFailedError("Missing placementId", "Rewarded Video"));
            return;
        }

        if (TextUtils.isEmpty(accountId)) {
            listener.onRewardedVideoInitFailed(
                    ErrorBuilder.buildInitFailedError("empty accountId for placementID - " + placementId, "Rewarded Video"));
            return;
        }

        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        // The listener is stored before the state branch, so a pending init can still reach it
        // through onNetworkInitCallbackSuccess or onNetworkInitCallbackFailed.
        rewardedVideoListeners.put(placementId, listener);
        // This marks the placement as init-only, so a later successful init sends
        // onRewardedVideoInitSuccess rather than starting a load.
        rewardedVideoInitPlacements.add(placementId);

        if (mInitState == InitState.INIT_STATE_SUCCESS) {
            IronLog.ADAPTER_API.verbose("initRewardedVideo: " + getProviderName() + " init rv " + placementId);
            listener.onRewardedVideoInitSuccess();
        } else if (mInitState == InitState.INIT_STATE_ERROR) {
            IronLog.ADAPTER_API.verbose("initRewardedVideo - onRewardedVideoInitFailed");
            listener.onRewardedVideoInitFailed(
                    ErrorBuilder.buildInitFailedError("InMobi Sdk failed to initiate", "Rewarded Video"));
        } else {
            // The state is NONE or IN_PROGRESS here. initSdk runs on the UI thread, registers this
            // adapter, and starts the SDK only if no init has started yet.
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    initSdk(ContextProvider.getInstance().getApplicationContext(), accountId, dataConfig);
                }
            });
        }
    }

    @Override
    public void initAndLoadRewardedVideo(final String appKey, final String userId, final JSONObject dataConfig, JSONObject adData, RewardedVideoSmashListener listener) {
        final String placementId = dataConfig.optString(placementIdKey);
        final String accountId = dataConfig.optString(accountIdKey);
        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " failed: null listener");
            return;
        }

        if (!isValidPlacementId(placementId)) {
            IronLog.INTERNAL.error("placementId is empty");
            listener.onRewardedVideoAvailabilityChanged(false);
            return;
        }

        if (TextUtils.isEmpty(accountId)) {
            IronLog.INTERNAL.error(getProviderName() + " failed: empty account ID <" + placementId + ">");
            listener.onRewardedVideoAvailabilityChanged(false);
            return;
        }

        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        rewardedVideoListeners.put(placementId, listener);

        if (mInitState == InitState.INIT_STATE_SUCCESS) {
            IronLog.ADAPTER_API.verbose("initRewardedVideo: " + getProviderName() + " load rv " + placementId);
            // When init is already done, the ad loads at once without bidding server data.
            loadRewardedVideoAd(placementId, null, listener);
        } else if (mInitState == InitState.INIT_STATE_ERROR) {
            IronLog.ADAPTER_API.verbose("initRewardedVideo - onRewardedVideoAvailabilityChanged(false)");
            listener.onRewardedVideoAvailabilityChanged(false);
        } else {
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    initSdk(ContextProvider.getInstance().getApplicationContext(), accountId, dataConfig);
                }
            });
        }
    }

    @Override
    public void loadRewardedVideo(final JSONObject dataConfig, JSONObject adData, final RewardedVideoSmashListener listener) {
        final String placementId = dataConfig.optString(placementIdKey);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        // No placement checks are done here; loadRewardedVideoAd parses the placement ID inside
        // its UI-thread task.
        loadRewardedVideoAd(placementId, null, listener);
    }

    @Override
    public void loadRewardedVideoForBidding(final JSONObject dataConfig, JSONObject adData, final String serverData, final RewardedVideoSmashListener listener) {
        final String placementId = dataConfig.optString(placementIdKey);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        // The bidding variant forwards the server payload, which switches loadRewardedVideoAd to
        // the byte-array load.
        loadRewardedVideoAd(placementId, serverData, listener);
    }

    /**
     * On the UI thread this creates a new rewarded ad for the placement, stores it under that ID,
     * and loads it. With null serverData it sets the extras and does a plain load; otherwise it
     * loads the UTF-8 bytes of serverData with no extras. Ad events go to a listener wrapper built
     * from the smash listener and the placement ID.
     */
    private void loadRewardedVideoAd(final String placementId, final String serverData, final RewardedVideoSmashListener listener) {
        IronLog.ADAPTER_API.verbose("loadRewardedVideo with placement id: " + placementId);
        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                IronLog.ADAPTER_API.verbose("create InMobi ad with placementId: " + placementId);

                long pid = Long.parseLong(placementId);
                InMobiRewardedVideoAdListener rewardedVideoAdListener = new InMobiRewardedVideoAdListener(listener, placementId);
                InMobiInterstitial rewardedInterstitial = new InMobiInterstitial(ContextProvider.getInstance().getApplicationContext(), pid, rewardedVideoAdListener);
                // The ad is stored before loading, so isRewardedVideoAvailable and
                // showRewardedVideo find the newest object for this placement.
                rewardedInterstitials.put(placementId, rewardedInterstitial);

                IronLog.ADAPTER_API.verbose("loadRewardedVideo InMobi ad with placementId: " + placementId);
                if (serverData == null) {
                    rewardedInterstitial.setExtras(createExtras());
                    rewardedInterstitial.load();
                } else {
                    try {
                        rewardedInterstitial.load(serverData.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException ex) {
                        if (listener != null) {
                            listener.onRewardedVideoAvailabilityChanged(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isRewardedVideoAvailable(JSONObject dataConfig) {
        String placementId = dataConfig.optString(placementIdKey);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        InMobiInterstitial rewardedInterstitial = rewardedInterstitials.get(placementId);
        // This is false until a load has stored an ad for the placement, and stays false while
        // InMobi reports that ad as not ready.
        return rewardedInterstitial != null && rewardedInterstitial.isReady();
    }

    @Override
    public void showRewardedVideo(final JSONObject dataConfig, RewardedVideoSmashListener listener) {
        final String placementId = dataConfig.optString(placementIdKey);
        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " failed: null listener <" + placementId + ">");
            return;
        }
        // The ad is read before the readiness check, and the check reads the same map entry, so a
        // passing check means this reference was non-null when read.
        final InMobiInterstitial ad = rewardedInterstitials.get(placementId);
        if (!isRewardedVideoAvailable(dataConfig)) {
            IronLog.INTERNAL.error(getProviderName() + " failed: InMobi ad isn't ready <" + placementId + ">");
            listener.onRewardedVideoAdShowFailed(ErrorBuilder.buildGenericError("Rewarded Video"));
            return;
        }
        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                IronLog.ADAPTER_API.verbose("show InMobi ad with placementId: " + placementId);
                // The show runs on the UI thread, and show results reach the smash listener
                // through the listener wrapper attached at load.
                ad.show();
            }
        });
    }

    @Override
    public Map<String, Object> getRewardedVideoBiddingData(JSONObject dataConfig, JSONObject adData) {
        // Rewarded video, interstitial and banner all return the same token built by
        // fetchBiddingToken.
        return fetchBiddingToken();
    }

    /******************************
     * *******interstitial******
     ******************************/
    @Override
    public void initInterstitial(String appKey, String userId, JSONObject dataConfig, InterstitialSmashListener interstitialSmashListener) {
        IronLog.ADAPTER_API.verbose();
        // The regular and bidding interstitial init paths both lead to initInterstitialListener.
        initInterstitialListener(dataConfig, interstitialSmashListener);
    }

    @Override
    public void initInterstitialForBidding(String appKey, String userId, JSONObject dataConfig, InterstitialSmashListener interstitialSmashListener) {
        IronLog.ADAPTER_API.verbose();
        initInterstitialListener(dataConfig, interstitialSmashListener);
    }

    @Override
    public void loadInterstitial(JSONObject dataConfig, JSONObject adData, InterstitialSmashListener listener) {
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + dataConfig.optString(placementIdKey) + ">");
        // A null serverData selects the plain load with extras in loadInterstitialAd.
        loadInterstitialAd(dataConfig, listener, null);
    }

    @Override
    public void loadInterstitialForBidding(JSONObject dataConfig, JSONObject adData, String serverData, InterstitialSmashListener listener) {
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + dataConfig.optString(placementIdKey) + ">");
        loadInterstitialAd(dataConfig, listener, serverData);
    }

    @Override
    public void showInterstitial(JSONObject dataConfig, InterstitialSmashListener listener) {
        final String placementId = dataConfig.optString(placementIdKey);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " failed: null listener");
            return;
        }
        // The ad is fetched before the readiness check; isInterstitialReady reads the same map
        // entry for this placement.
        final InMobiInterstitial inMobiInterstitial = interstitials.get(placementId);
        if (!isInterstitialReady(dataConfig)) {
            IronLog.INTERNAL.error(getProviderName() + " failed: inMobiInterstitial isn't ready <" + placementId + ">");
            listener.onInterstitialAdShowFailed(ErrorBuilder.buildGenericError("Interstitial"));
            return;
        }
        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                IronLog.ADAPTER_API.verbose(getProviderName() + "showInterstitial InMobi ad <" + placementId + ">");
                inMobiInterstitial.show();
            }
        });
    }

    @Override
    public boolean isInterstitialReady(JSONObject dataConfig) {
        final String placementId = dataConfig.optString(placementIdKey);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        InMobiInterstitial inMobiInterstitial = interstitials.get(placementId);
        // A placement with no stored ad yet, or with an ad InMobi reports as not ready, returns
        // false.
        return inMobiInterstitial != null && inMobiInterstitial.isReady();
    }

    @Override
    public Map<String, Object> getInterstitialBiddingData(JSONObject dataConfig, JSONObject adData) {
        return fetchBiddingToken();
    }

    /******************************
     * **********Banner************
     ******************************/
    @Override
    public void initBanners(String appKey, String userId, JSONObject dataConfig, BannerSmashListener listener) {
        IronLog.ADAPTER_API.verbose();
        initBannerListener(dataConfig, listener);
    }

    @Override
    public void initBannerForBidding(String appKey, String userId, JSONObject dataConfig, BannerSmashListener listener) {
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + dataConfig.optString(placementIdKey) + ">");
        initBannerListener(dataConfig, listener);
    }

    @Override
    public void destroyBanner(JSONObject dataConfig) {
        final String placementId = dataConfig.optString(placementIdKey);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        // The destroy runs on the UI thread. If no banner is stored for the placement this does
        // nothing, and the banner's listener stays in bannerListeners.
        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                InMobiBanner adView = banners.get(placementId);
                if (adView != null) {
                    IronLog.ADAPTER_API.verbose(getProviderName() + " < destroyBanner InMobi ad, with placementId - " + placementId + ">");
                    adView.destroy();
                    banners.remove(placementId);
                }
            }
        });
    }

    @Override
    public void loadBanner(JSONObject dataConfig, JSONObject adData, IronSourceBannerLayout banner, BannerSmashListener listener) {
        IronLog.ADAPTER_API.verbose();
        // Passes null server data, so loadBannerAd does a plain load with extras.
        loadBannerAd(banner, dataConfig, listener, null);
    }

    @Override
    public void loadBannerForBidding(JSONObject dataConfig, JSONObject adData, String serverData, IronSourceBannerLayout banner, BannerSmashListener listener) {
        IronLog.ADAPTER_API.verbose();
        loadBannerAd(banner, dataConfig, listener, serverData);
    }

    @Override
    public Map<String, Object> getBannerBiddingData(JSONObject dataConfig, JSONObject adData) {
        // The banner token comes from the same shared token logic as the other ad units.
        return fetchBiddingToken();
    }

    @Override
    public void onNetworkInitCallbackSuccess() {
        // set age restrict per init if needed
        if (ageRestricted != null) {
            setAgeRestricted(ageRestricted);
        }

        // invoke RV callback
        for (String placementId : rewardedVideoListeners.keySet()) {
            RewardedVideoSmashListener listener = rewardedVideoListeners.get(placementId);
            if (rewardedVideoInitPlacements.contains(placementId)) {
                listener.onRewardedVideoInitSuccess();
            } else {
                loadRewardedVideoAd(placementId, null, listener);
            }
        }

        // invoke Interstitial callback
        for (InterstitialSmashListener listener : interstitialListeners.values()) {
            listener.onInterstitialInitSuccess();
        }

        // invoke Banner callback
        for (BannerSmashListener listener : bannerListeners.values()) {
            listener.onBannerInitSuccess();
        }
    }

    @Override
    public void onNetworkInitCallbackFailed(String errorMessage) {
        String errMsg = "init failed:" + errorMessage;

        // invoke RV callback
        for (String placementId : rewardedVideoListeners.keySet()) {
            RewardedVideoSmashListener listener = rewardedVideoListeners.get(placementId);
            if (rewardedVideoInitPlacements.contains(placementId)) {
                listener.onRewardedVideoInitFailed(ErrorBuilder.buildInitFailedError(errorMessage, "Rewarded Video"));
            } else {
                listener.onRewardedVideoAvailabilityChanged(false);
            }
        }

        // invoke Interstitial callback
        for (InterstitialSmashListener listener : interstitialListeners.values()) {
            listener.onInterstitialInitFailed(new IronSourceError(508, errMsg));
        }

        // invoke Banner callback
        for (BannerSmashListener listener : bannerListeners.values()) {
            listener.onBannerInitFailed(new IronSourceError(508, errMsg));
        }
    }

    @Override
    public void releaseMemory(IronSource.AD_UNIT adUnit, JSONObject config) {
        IronLog.INTERNAL.verbose("adUnit = " + adUnit);

        if (adUnit == IronSource.AD_UNIT.BANNER) {
            // On the UI thread, every stored banner is destroyed, then both banner maps are
            // emptied, so later banner calls start with no stored views or listeners.
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    for (InMobiBanner inMobiBanner : banners.values()) {
                        if (inMobiBanner != null) {
                            inMobiBanner.destroy();
                        }
                    }
                    banners.clear();
                    bannerListeners.clear();
                }
            });
        }
    }

    /**
     * This follows the interstitial init flow. It validates, stores the listener under the
     * placement ID, then answers from the init state or posts initSdk when init is still pending.
     */
    private void initBannerListener(final JSONObject dataConfig, final BannerSmashListener listener) {
        final String placementId = dataConfig.optString(placementIdKey);
        final String accountId = dataConfig.optString(accountIdKey);
        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " listener == null");
            return;
        }

        if (!isValidPlacementId(placementId)) {
            IronLog.INTERNAL.error("placementId is empty");
            listener.onBannerInitFailed(ErrorBuilder.buildInitFailedError("Missing placementId", "Banner"));
            return;
        }

        if (TextUtils.isEmpty(accountId)) {
            IronLog.INTERNAL.error(getProviderName() + " failed: invalid account ID <" + placementId + ">");
            listener.onBannerInitFailed(ErrorBuilder.buildInitFailedError("Empty account ID", "Banner"));
            return;
        }

        // The listener is stored before the state branch, so a pending init can reach it later
        // through the network-init callbacks.
        bannerListeners.put(placementId, listener);

        if (mInitState == InitState.INIT_STATE_SUCCESS) {
            IronLog.ADAPTER_API.verbose("initBanners: succeeded with placementId - " + placementId);
            listener.onBannerInitSuccess();
        } else if (mInitState == InitState.INIT_STATE_ERROR) {
            IronLog.ADAPTER_API.verbose("initBanners: failed with placementId - " + placementId);
            listener.onBannerInitFailed(ErrorBuilder.buildInitFailedError("Init Failed", "Banner"));
        } else {
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    initSdk(ContextProvider.getInstance().getApplicationContext(), accountId, dataConfig);
                }
            });
        }
    }

    /**
     * The banner size is checked before the UI-thread task starts. The placement ID is only parsed
     * inside the task, where the outer catch turns a parse error or any other exception into
     * onBannerAdLoadFailed.
     */
    private void loadBannerAd(final IronSourceBannerLayout banner, final JSONObject dataConfig, final BannerSmashListener listener, final String serverData) {
        final String placementId = dataConfig.optString(placementIdKey);
        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " listener == null");
            return;
        }

        if (banner == null) {
            IronLog.INTERNAL.error(getProviderName() + " banner == null");
            listener.onBannerAdLoadFailed(ErrorBuilder.buildLoadFailedError("Banner"));
            return;
        }

        // This maps the requested banner size to dp dimensions. The large-screen flag matters only
        // for SMART; a null result means the size is unsupported.
        final DpSize dpSize = toDpSize(
                banner.getSize(),
                AdapterUtils.isLargeScreen(ContextProvider.getInstance().getApplicationContext()));
        if (dpSize == null) {
            IronLog.INTERNAL.error(getProviderName() + " dpSize == null");
            listener.onBannerAdLoadFailed(ErrorBuilder.unsupportedBannerSize("InMobi"));
            return;
        }

        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context ctx = ContextProvider.getInstance().getApplicationContext();

                    // The layout parameters are in pixels, while setBannerSize below takes the dp
                    // values directly.
                    int width = AdapterUtils.dpToPixels(ctx, dpSize.getWidth());
                    int height = AdapterUtils.dpToPixels(ctx, dpSize.getHeight());

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                    layoutParams.gravity = Gravity.CENTER;

                    long pid = Long.parseLong(placementId);
                    final InMobiBanner inMobiBanner = new InMobiBanner(ctx, pid);
                    // The centered layout parameters go to the listener wrapper along with the
                    // smash listener and placement ID.
                    inMobiBanner.setListener(new InMobiBannerAdListener(listener, placementId, layoutParams));
                    inMobiBanner.setBannerSize(dpSize.getWidth(), dpSize.getHeight());
                    // The banner is stored before loading, so destroyBanner and releaseMemory can
                    // reach it even while a load is in flight.
                    banners.put(placementId, inMobiBanner);

                    IronLog.ADAPTER_API.verbose("loadBanner InMobi ad");
                    // With null serverData the banner gets extras and a plain load; otherwise it
                    // loads the UTF-8 bytes of the bidding payload.
                    if (serverData == null) {
                        inMobiBanner.setExtras(createExtras());
                        inMobiBanner.load();
                    } else {
                        try {
                            inMobiBanner.load(serverData.getBytes("UTF-8"));
                        } catch (UnsupportedEncodingException ex) {
                            IronSourceError ironSourceError = ErrorBuilder.buildLoadFailedError("Banner", getProviderName(), "Couldn't parse server data for placementId = " +placementId);
                            listener.onBannerAdLoadFailed(ironSourceError);
                        }
                    }
                } catch (Exception e) {
                    IronSourceError ironSourceError = ErrorBuilder.buildLoadFailedError("InMobiAdapter loadBanner exception " + e.getMessage());
                    listener.onBannerAdLoadFailed(ironSourceError);
                }
            }
        });
    }

    /**
     * This validates the listener, the placement ID and the account ID in that order, and each
     * failure returns early. A null listener is only logged, since there is nothing to notify.
     */
    private void initInterstitialListener(final JSONObject dataConfig, InterstitialSmashListener listener) {
        final String placementId = dataConfig.optString(placementIdKey);
        final String accountId = dataConfig.optString(accountIdKey);
        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " failed: null listener");
            return;
        }

        if (!isValidPlacementId(placementId)) {
            IronLog.INTERNAL.error("placementId is empty");
            listener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError("Missing placementId", "Interstitial"));
            return;
        }

        if (TextUtils.isEmpty(accountId)) {
            IronLog.INTERNAL.error(getProviderName() + " failed: empty account ID <" + placementId + ">");
            listener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError(" Empty account ID", "Interstitial"));
            return;
        }

        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        // The listener is stored before the state branch so that a pending init can notify it
        // later.
        interstitialListeners.put(placementId, listener);

        if (mInitState == InitState.INIT_STATE_SUCCESS) {
            IronLog.ADAPTER_API.verbose(getProviderName() + "onInterstitialInitSuccess with placementId:" + placementId);
            listener.onInterstitialInitSuccess();
        } else if (mInitState == InitState.INIT_STATE_ERROR) {
            IronLog.ADAPTER_API.verbose(getProviderName() + "onInterstitialInitFailed with placementId:" + placementId);
            listener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError("Init Failed", "Interstitial"));
        } else {
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    initSdk(ContextProvider.getInstance().getApplicationContext(), accountId, dataConfig);
                }
            });
        }
    }

    /**
     * Unlike the rewarded load, this rejects a non-numeric placement ID before posting to the UI
     * thread.
     */
    private void loadInterstitialAd(final JSONObject dataConfig, final InterstitialSmashListener listener, final String serverData) {
        final String placementId = dataConfig.optString(placementIdKey);
        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " failed: null listener <" + placementId + ">");
            return;
        }

        if (!isValidPlacementId(placementId)) {
            IronLog.INTERNAL.error(getProviderName() + " failed: invalid placement ID <" + placementId + ">");
            listener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("Interstitial"));
            return;
        }

        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                IronLog.ADAPTER_API.verbose(getProviderName() + " create InMobi ad with placement:<" + placementId + ">");

                long pid = Long.parseLong(placementId);
                InMobiInterstitialAdListener interstitialAdListener = new InMobiInterstitialAdListener(listener, placementId);
                // A new ad object is made on every load and replaces the stored one, so
                // showInterstitial always uses the latest load.
                InMobiInterstitial inMobiInterstitial =
                        new InMobiInterstitial(ContextProvider.getInstance().getApplicationContext(), pid, interstitialAdListener);
                interstitials.put(placementId, inMobiInterstitial);

                IronLog.ADAPTER_API.verbose(getProviderName() + "loadInterstitial InMobi ad with placement:<" + placementId + ">");
                if (serverData == null) {
                    inMobiInterstitial.setExtras(createExtras());
                    inMobiInterstitial.load();
                } else {
                    try {
                        inMobiInterstitial.load(serverData.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException ex) {
                        IronSourceError ironSourceError = ErrorBuilder.buildLoadFailedError("Interstitial", getProviderName(), "Couldn't parse server data for placementId = " +placementId);
                        listener.onInterstitialAdLoadFailed(ironSourceError);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the string parses as a long. For example, "12345" passes, while "",
     * "abc", null and "9223372036854775808" (past Long.MAX_VALUE) fail.
     */
    private boolean isValidPlacementId(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns an empty JSON object until setConsent runs. After setConsent(true) it returns
     * {"gdpr_consent_available":"true"}, with the value as a string.
     */
    private JSONObject createConsentJson() {
        JSONObject consentObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(gdprConsent)) {
                consentObject.put("gdpr_consent_available", gdprConsent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return consentObject;
    }

    /**
     * This switches on the size description. BANNER and LARGE both give 320x50, RECTANGLE gives
     * 300x250, SMART gives 728x90 on large screens and 320x50 otherwise, and CUSTOM passes the
     * given width and height through. Any other description returns null, which loadBannerAd
     * reports as an unsupported size.
     */
    private DpSize toDpSize(ISBannerSize size, boolean isTablet) {
        switch (size.getDescription()) {
            case "BANNER":
                return new DpSize(320, 50);
            case "LARGE":
                return new DpSize(320, 50);
            case "RECTANGLE":
                return new DpSize(300, 250);
            case "SMART":
                if (isTablet) {
                    return new DpSize(728, 90);
                } else {
                    return new DpSize(320, 50);
                }
            case "CUSTOM":
                return new DpSize(size.getWidth(), size.getHeight());
            default:
                return null;
        }
    }

    /**
     * Holds a width and height in dp; both fields are set only by the constructor.
     */
    private class DpSize {
        private int width;
        private int height;

        private DpSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        int getWidth() {
            return width;
        }

        int getHeight() {
            return height;
        }
    }

    /**
     * Returns null until init has succeeded. After that it requests a token with the current
     * extras, turns an empty or null token into "", and returns it under the "token" key.
     */
    private Map<String, Object> fetchBiddingToken() {
        if (mInitState != InitState.INIT_STATE_SUCCESS) {
            IronLog.INTERNAL.verbose("returning null as token since init did not finish");
            return null;
        }
        String token = InMobiSdk.getToken(createExtras(), "");
        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        IronLog.ADAPTER_API.verbose("token = " + token);
        Map<String, Object> tokenData = new HashMap<>();
        tokenData.put("token", token);
        return tokenData;
    }

}
