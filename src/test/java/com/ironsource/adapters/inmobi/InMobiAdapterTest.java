/*
 * Checks the adapter on Robolectric with Mockito listeners: one SDK init shared by every ad unit,
 * privacy values in bidding tokens, and load, show and destroy of each ad unit. It also covers
 * banner sizing in pixels, bidding loads, and the failure paths for bad configs, failed init and
 * show before load. Work that the adapter posts to the main looper runs only when a test idles it.
 * Tests therefore check callbacks before and after idle to tell immediate answers from posted
 * ones. Because the init state lives in static fields, each test resets them and builds a new
 * adapter.
 */
package com.ironsource.adapters.inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.sdk.InMobiSdk;
import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.AdapterUtils;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IntegrationData;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.InOrder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InMobiAdapterTest {
    /**
     * Init accepts this account in these tests. An empty account fails at once, and
     * "not-an-account" fails in the SDK with code 508.
     */
    private static final String ACCOUNT_ID = "0123456789abcdef0123456789abcdef";
    /**
     * Placements must be all digits: "" and "12a" fail init and load at once.
     */
    private static final String PLACEMENT_ID = "1234";

    /**
     * Valid account and placement, used unless a test needs a bad one.
     */
    private final JSONObject config = config(ACCOUNT_ID, PLACEMENT_ID);
    private InMobiAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // The adapter's init state and privacy values are static and outlive each test.
        InMobiAdapter.mInitState = InMobiAdapter.InitState.INIT_STATE_NONE;
        InMobiAdapter.initCallbackListeners.clear();
        // Reflection also resets the private static fields: initStarted gets a new false flag, and
        // the three privacy values go back to null.
        for (String name : new String[]{"initStarted", "gdprConsent", "ageRestricted", "doNotSell"}) {
            Field field = InMobiAdapter.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("initStarted") ? new AtomicBoolean(false) : null);
        }
        ContextProvider.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        // A fresh adapter is built for each test, after the context is set.
        adapter = InMobiAdapter.startAdapter("InMobi");
    }

    private static JSONObject config(String accountId, String placementId) {
        try {
            return new JSONObject().put("accountId", accountId).put("placementId", placementId);
        } catch (Exception e) {
            // put declares the checked JSONException, so it is wrapped to let this helper run in a
            // field initialiser.
            throw new RuntimeException(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void initSdk() {
        // Any ad unit's init starts the shared SDK init; interstitial is used here with a
        // throwaway listener.
        adapter.initInterstitial("", "", config, mock(InterstitialSmashListener.class));
        idle();
    }

    private static IronSourceError errorWith(int code, String messagePart) {
        // Matches an error with exactly this code whose message contains the text, for example 508
        // and "Invalid account id". Like every argThat, it must sit inside a verify.
        return argThat(error -> error.getErrorCode() == code && error.getErrorMessage().contains(messagePart));
    }

    private JSONObject token() throws Exception {
        // Parses the JSON text of the banner bidding token so its fields can be checked.
        return new JSONObject((String) adapter.getBannerBiddingData(config, null).get("token"));
    }

    @Test
    public void identityReportsOneAdapterVersionAndTheSdkVersion() {
        IntegrationData data = InMobiAdapter.getIntegrationData(RuntimeEnvironment.getApplication());
        assertEquals("InMobi", data.name);
        assertEquals(adapter.getVersion(), data.version);
        // Both version getters report the SDK's own version.
        assertEquals(InMobiSdk.getVersion(), InMobiAdapter.getAdapterSDKVersion());
        assertEquals(InMobiSdk.getVersion(), adapter.getCoreSDKVersion());
    }

    @Test
    public void sdkInitStartsOnceOnTheUiThreadAndLaterRequestsReadTheState() {
        InterstitialSmashListener first = mock(InterstitialSmashListener.class);
        adapter.initInterstitial("", "", config, first);
        // Init is posted to the main looper, so nothing is answered before idle.
        verify(first, never()).onInterstitialInitSuccess();
        idle();
        verify(first).onInterstitialInitSuccess();
        assertEquals(InMobiAdapter.InitState.INIT_STATE_SUCCESS, InMobiAdapter.mInitState);
        assertTrue(InMobiAdapter.initCallbackListeners.isEmpty());

        // Another adapter is answered at once; an invalid account would fail if init ran again.
        BannerSmashListener second = mock(BannerSmashListener.class);
        InMobiAdapter.startAdapter("InMobi2").initBanners("", "", config("bad", PLACEMENT_ID), second);
        verify(second).onBannerInitSuccess();
    }

    @Test
    public void privacyValuesReachInitTokensAndTheSdkAfterInit() throws Exception {
        adapter.setConsent(true);
        adapter.setMetaData("do_not_sell", Collections.singletonList("true"));
        adapter.setMetaData("inMobi_AgeRestricted", Collections.singletonList("true"));
        // An unknown key must be ignored without error.
        adapter.setMetaData("unknown_key", Collections.singletonList("false"));
        initSdk();
        JSONObject token = token();
        assertEquals("true", token.getJSONObject("consent").getString("gdpr_consent_available"));
        // do_not_sell "true" appears as "1" in the token extras, while consent appears as the text
        // "true".
        assertEquals("1", token.getJSONObject("extras").getString("do_not_sell"));
        assertTrue(token.getBoolean("age_restricted"));

        adapter.setConsent(false);
        // Keys match regardless of case, and the child-directed key sets the same age restriction
        // flag.
        adapter.setMetaData("DO_NOT_SELL", Collections.singletonList("false"));
        adapter.setMetaData("LevelPlay_Child_Directed", Collections.singletonList("false"));
        // There is no second init: the token reads the current values, so the changes show at
        // once.
        token = token();
        assertEquals("false", token.getJSONObject("consent").getString("gdpr_consent_available"));
        assertEquals("0", token.getJSONObject("extras").getString("do_not_sell"));
        assertFalse(token.getBoolean("age_restricted"));
    }

    @Test
    public void rewardedVideoInitsLoadsAndShowsOnce() {
        RewardedVideoSmashListener listener = mock(RewardedVideoSmashListener.class);
        // Init with callback answers init success, and a separate load then reports availability
        // true.
        adapter.initRewardedVideoWithCallback("", "", config, listener);
        idle();
        verify(listener).onRewardedVideoInitSuccess();
        adapter.loadRewardedVideo(config, null, listener);
        idle();
        verify(listener).onRewardedVideoAvailabilityChanged(true);
        assertTrue(adapter.isRewardedVideoAvailable(config));

        adapter.showRewardedVideo(config, listener);
        idle();
        InOrder order = inOrder(listener);
        order.verify(listener).onRewardedVideoAdOpened();
        order.verify(listener).onRewardedVideoAdRewarded();
        order.verify(listener).onRewardedVideoAdClosed();
        assertFalse(adapter.isRewardedVideoAvailable(config));

        // The show used up the ad, so this second show fails at once, with no idle needed.
        adapter.showRewardedVideo(config, listener);
        verify(listener).onRewardedVideoAdShowFailed(any());
    }

    @Test
    public void rewardedVideoInitAndLoadReportsAvailabilityOnly() {
        RewardedVideoSmashListener listener = mock(RewardedVideoSmashListener.class);
        // Init and load in one call reports only availability, never init success.
        adapter.initAndLoadRewardedVideo("", "", config, null, listener);
        idle();
        verify(listener).onRewardedVideoAvailabilityChanged(true);
        verify(listener, never()).onRewardedVideoInitSuccess();
    }

    @Test
    public void interstitialLoadsAndShowsOnce() {
        InterstitialSmashListener listener = mock(InterstitialSmashListener.class);
        adapter.initInterstitial("", "", config, listener);
        idle();
        verify(listener).onInterstitialInitSuccess();
        adapter.loadInterstitial(config, null, listener);
        idle();
        verify(listener).onInterstitialAdReady();
        assertTrue(adapter.isInterstitialReady(config));

        adapter.showInterstitial(config, listener);
        idle();
        InOrder order = inOrder(listener);
        order.verify(listener).onInterstitialAdOpened();
        // Display sends opened and then show-succeeded; dismissal then sends closed.
        order.verify(listener).onInterstitialAdShowSucceeded();
        order.verify(listener).onInterstitialAdClosed();

        // Fails at once, like the rewarded video.
        adapter.showInterstitial(config, listener);
        verify(listener).onInterstitialAdShowFailed(any());
    }

    @Test
    public void bannerLoadsCentredInPixelsReportsClicksAndIsDestroyed() {
        BannerSmashListener listener = mock(BannerSmashListener.class);
        adapter.initBanners("", "", config, listener);
        idle();
        verify(listener).onBannerInitSuccess();

        // BANNER is expected at 320 by 50 dp, centred.
        View banner = loadBanner(ISBannerSize.BANNER, listener, 320, 50);
        banner.performClick();
        verify(listener).onBannerAdClicked();
        adapter.destroyBanner(config);
        idle();
        // Still exactly one click is counted, so a destroyed banner forwards no more clicks.
        banner.performClick();
        verify(listener).onBannerAdClicked();

        banner = loadBanner(ISBannerSize.RECTANGLE, listener, 300, 250);
        // Releasing banner memory also destroys the current banner, so its click is not forwarded
        // either.
        adapter.releaseMemory(IronSource.AD_UNIT.BANNER, config);
        idle();
        banner.performClick();
        verify(listener).onBannerAdClicked();
    }

    @Test
    public void bannerSizesMapToDpAndAnUnsupportedSizeFails() {
        BannerSmashListener listener = mock(BannerSmashListener.class);
        // No init is called in this test. LARGE is expected at 320 by 50, and a custom size keeps
        // its own dp values.
        loadBanner(ISBannerSize.LARGE, listener, 320, 50);
        loadBanner(new ISBannerSize("CUSTOM", 250, 60), listener, 250, 60);
        // SMART is 320 by 50 on a normal screen and 728 by 90 once the large-screen qualifier is
        // added.
        loadBanner(ISBannerSize.SMART, listener, 320, 50);
        RuntimeEnvironment.setQualifiers("+large");
        loadBanner(ISBannerSize.SMART, listener, 728, 90);

        // An unsupported size fails without idle.
        adapter.loadBanner(config, null, layout(new ISBannerSize("NATIVE", 0, 0)), listener);
        verify(listener).onBannerAdLoadFailed(any());
    }

    private IronSourceBannerLayout layout(ISBannerSize size) {
        return new IronSourceBannerLayout(RuntimeEnvironment.getApplication(), size);
    }

    /**
     * Loads a banner of the given size, runs the looper and checks the latest loaded callback:
     * params in pixels for the expected dp, centred. Returns the banner view for click tests.
     */
    private View loadBanner(ISBannerSize size, BannerSmashListener listener, int widthDp, int heightDp) {
        adapter.loadBanner(config, null, layout(size), listener);
        idle();
        ArgumentCaptor<View> view = ArgumentCaptor.forClass(View.class);
        ArgumentCaptor<FrameLayout.LayoutParams> params = ArgumentCaptor.forClass(FrameLayout.LayoutParams.class);
        // atLeastOnce is needed because one listener collects several loads; getValue gives the
        // latest captured call.
        verify(listener, atLeastOnce()).onBannerAdLoaded(view.capture(), params.capture());
        // Sizes are compared in pixels, converted from the expected dp by the same helper.
        assertEquals(AdapterUtils.dpToPixels(RuntimeEnvironment.getApplication(), widthDp), params.getValue().width);
        assertEquals(AdapterUtils.dpToPixels(RuntimeEnvironment.getApplication(), heightDp), params.getValue().height);
        assertEquals(Gravity.CENTER, params.getValue().gravity);
        return view.getValue();
    }

    @Test
    public void biddingTokensComeAfterInitAndLoadsUseThePayload() throws Exception {
        // No token exists before the SDK init has succeeded.
        assertNull(adapter.getRewardedVideoBiddingData(config, null));
        InterstitialSmashListener interstitial = mock(InterstitialSmashListener.class);
        BannerSmashListener banner = mock(BannerSmashListener.class);
        RewardedVideoSmashListener rewarded = mock(RewardedVideoSmashListener.class);
        adapter.initInterstitialForBidding("", "", config, interstitial);
        // Two bidding inits before idle share the single SDK init.
        adapter.initBannerForBidding("", "", config, banner);
        idle();
        verify(interstitial).onInterstitialInitSuccess();
        verify(banner).onBannerInitSuccess();

        Map<String, Object> data = adapter.getInterstitialBiddingData(config, null);
        assertEquals(Collections.singleton("token"), data.keySet());
        String token = (String) adapter.getRewardedVideoBiddingData(config, null).get("token");
        // The token's extras carry the value "c_supersonic" under tp.
        assertEquals("c_supersonic", new JSONObject(token).getJSONObject("extras").getString("tp"));

        // One token serves as the payload for all three loads here.
        adapter.loadRewardedVideoForBidding(config, null, token, rewarded);
        adapter.loadInterstitialForBidding(config, null, token, interstitial);
        adapter.loadBannerForBidding(config, null, token, layout(ISBannerSize.BANNER), banner);
        idle();
        verify(rewarded).onRewardedVideoAvailabilityChanged(true);
        verify(interstitial).onInterstitialAdReady();
        verify(banner).onBannerAdLoaded(any(), any());

        // An empty payload gives no fill: rewarded video reports no availability, and the others
        // get an error with code 606.
        adapter.loadRewardedVideoForBidding(config, null, "", rewarded);
        adapter.loadInterstitialForBidding(config, null, "", interstitial);
        adapter.loadBannerForBidding(config, null, "", layout(ISBannerSize.BANNER), banner);
        idle();
        verify(rewarded).onRewardedVideoAvailabilityChanged(false);
        verify(interstitial).onInterstitialAdLoadFailed(errorWith(606, "No fill"));
        verify(banner).onBannerAdLoadFailed(errorWith(606, "No fill"));
    }

    @Test
    public void sdkInitFailureReachesEveryWaitingAdUnitAndLaterRequests() {
        JSONObject badAccount = config("not-an-account", PLACEMENT_ID);
        RewardedVideoSmashListener rewarded = mock(RewardedVideoSmashListener.class);
        RewardedVideoSmashListener initAndLoad = mock(RewardedVideoSmashListener.class);
        InterstitialSmashListener interstitial = mock(InterstitialSmashListener.class);
        BannerSmashListener banner = mock(BannerSmashListener.class);
        adapter.initRewardedVideoWithCallback("", "", badAccount, rewarded);
        // Init and load with another placement also waits on the same SDK init.
        adapter.initAndLoadRewardedVideo("", "", config("not-an-account", "5678"), null, initAndLoad);
        adapter.initInterstitial("", "", badAccount, interstitial);
        adapter.initBanners("", "", badAccount, banner);
        idle();
        assertEquals(InMobiAdapter.InitState.INIT_STATE_ERROR, InMobiAdapter.mInitState);
        // All four queued callers get the failure after one idle, and the three init callbacks
        // carry code 508.
        verify(rewarded).onRewardedVideoInitFailed(errorWith(508, "Invalid account id"));
        verify(initAndLoad).onRewardedVideoAvailabilityChanged(false);
        verify(interstitial).onInterstitialInitFailed(errorWith(508, "Invalid account id"));
        verify(banner).onBannerInitFailed(errorWith(508, "Invalid account id"));
        assertTrue(InMobiAdapter.initCallbackListeners.isEmpty());

        RewardedVideoSmashListener later = mock(RewardedVideoSmashListener.class);
        // Answered at once from the stored error state, without idle, and no bidding token is
        // given.
        adapter.initAndLoadRewardedVideo("", "", config, null, later);
        verify(later).onRewardedVideoAvailabilityChanged(false);
        assertNull(adapter.getBannerBiddingData(config, null));
    }

    @Test
    public void invalidPlacementOrAccountFailsInitAtOnce() {
        // The bad configs are an empty placement, a placement with a letter and an empty account.
        for (JSONObject bad : new JSONObject[]{config(ACCOUNT_ID, ""), config(ACCOUNT_ID, "12a"), config("", PLACEMENT_ID)}) {
            RewardedVideoSmashListener rewarded = mock(RewardedVideoSmashListener.class);
            RewardedVideoSmashListener initAndLoad = mock(RewardedVideoSmashListener.class);
            InterstitialSmashListener interstitial = mock(InterstitialSmashListener.class);
            BannerSmashListener banner = mock(BannerSmashListener.class);
            adapter.initRewardedVideoWithCallback("", "", bad, rewarded);
            adapter.initAndLoadRewardedVideo("", "", bad, null, initAndLoad);
            adapter.initInterstitial("", "", bad, interstitial);
            adapter.initBanners("", "", bad, banner);
            // These failures come without idle, before any SDK init.
            verify(rewarded).onRewardedVideoInitFailed(any());
            verify(initAndLoad).onRewardedVideoAvailabilityChanged(false);
            verify(interstitial).onInterstitialInitFailed(any());
            verify(banner).onBannerInitFailed(any());
        }
        // The state stays NONE, so a bad config never starts the SDK init.
        assertEquals(InMobiAdapter.InitState.INIT_STATE_NONE, InMobiAdapter.mInitState);

        InterstitialSmashListener interstitial = mock(InterstitialSmashListener.class);
        adapter.loadInterstitial(config(ACCOUNT_ID, "12a"), null, interstitial);
        // The interstitial load fails at once; the banner failure needs an idle.
        verify(interstitial).onInterstitialAdLoadFailed(any());
        BannerSmashListener banner = mock(BannerSmashListener.class);
        adapter.loadBanner(config(ACCOUNT_ID, "12a"), null, layout(ISBannerSize.BANNER), banner);
        idle();
        verify(banner).onBannerAdLoadFailed(any());
    }

    @Test
    public void showBeforeReadyFails() {
        // Showing with nothing loaded fails at once for both full-screen ad units.
        RewardedVideoSmashListener rewarded = mock(RewardedVideoSmashListener.class);
        InterstitialSmashListener interstitial = mock(InterstitialSmashListener.class);
        adapter.showRewardedVideo(config, rewarded);
        adapter.showInterstitial(config, interstitial);
        verify(rewarded).onRewardedVideoAdShowFailed(any());
        verify(interstitial).onInterstitialAdShowFailed(any());
    }

    @Test
    public void adEventsWithoutAStandInPathMapOntoTheHostListeners() {
        RewardedVideoSmashListener rewarded = mock(RewardedVideoSmashListener.class);
        // Click and display-failure events are raised directly on the listeners with a null ad,
        // which the listeners never read.
        InMobiRewardedVideoAdListener rewardedEvents = new InMobiRewardedVideoAdListener(rewarded, PLACEMENT_ID);
        rewardedEvents.onAdClicked(null);
        rewardedEvents.onAdDisplayFailed(null);
        verify(rewarded).onRewardedVideoAdClicked();
        verify(rewarded).onRewardedVideoAdShowFailed(any());

        InterstitialSmashListener interstitial = mock(InterstitialSmashListener.class);
        InMobiInterstitialAdListener interstitialEvents = new InMobiInterstitialAdListener(interstitial, PLACEMENT_ID);
        interstitialEvents.onAdClicked(null);
        interstitialEvents.onAdDisplayFailed(null);
        verify(interstitial).onInterstitialAdClicked();
        verify(interstitial).onInterstitialAdShowFailed(any());
    }
}
