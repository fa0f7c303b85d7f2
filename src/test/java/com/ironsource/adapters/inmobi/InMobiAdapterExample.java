/*
 * Runs the adapter end to end on Robolectric, acting as the host. For rewarded video, interstitial
 * and banner it inits, waits, and, if init did not fail, loads and then shows or destroys twice:
 * once plainly and once with a bidding token from the adapter. A dynamic proxy prints every host
 * callback, records failed inits and puts loaded banners into the current banner layout. Each call
 * is followed by idling the main looper, since the adapter's posted work and its callbacks run
 * from there.
 */
package com.ironsource.adapters.inmobi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IntegrationData;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * This is the start: it does the host's part for each ad unit and prints every callback. It is
 * not one of the tests and runs only when asked, for example:
 * mvn -q test -Dtest=InMobiAdapterExample -DaccountId=... -DplacementId=... -DbannerSize=SMART
 */
@RunWith(RobolectricTestRunner.class)
public class InMobiAdapterExample {
    /**
     * Holds the simple names of listener interfaces whose init failed, for example
     * "BannerSmashListener". The proxy fills it and run skips that ad unit.
     */
    private final Set<String> failedInits = new HashSet<>();
    /**
     * Holds the layout from the latest bannerLayout() call. Loaded banners are added to it, and it
     * is emptied after each destroy.
     */
    private IronSourceBannerLayout bannerLayout;

    @Test
    public void run() throws Exception {
        // System properties override these defaults, so the same run can use any account and
        // placement.
        String accountId = System.getProperty("accountId", "0123456789abcdef0123456789abcdef");
        String placementId = System.getProperty("placementId", "1234567890");
        JSONObject config = new JSONObject().put("accountId", accountId).put("placementId", placementId);

        // The application context is set before the adapter starts, as the tests also do.
        ContextProvider.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
        InMobiAdapter adapter = InMobiAdapter.startAdapter("InMobi");
        IntegrationData integrationData = InMobiAdapter.getIntegrationData(RuntimeEnvironment.getApplication());
        System.out.println("adapter " + integrationData.name + " " + adapter.getVersion()
                + ", integration version " + integrationData.version + ", SDK " + adapter.getCoreSDKVersion());

        // Privacy values are set before any init and parsed from property strings. The tests show
        // they reach the SDK and bidding tokens.
        adapter.setConsent(Boolean.parseBoolean(System.getProperty("consent", "true")));
        adapter.setMetaData("do_not_sell", Collections.singletonList(System.getProperty("doNotSell", "false")));
        adapter.setMetaData("inMobi_AgeRestricted", Collections.singletonList(System.getProperty("ageRestricted", "false")));

        RewardedVideoSmashListener rewardedVideo = listener(RewardedVideoSmashListener.class);
        adapter.initRewardedVideoWithCallback("", "", config, rewardedVideo);
        // Init completes on the main looper, so without this idle the failed-init check below
        // would run before any init callback.
        idle();
        if (!failedInits.contains("RewardedVideoSmashListener")) {
            adapter.loadRewardedVideo(config, null, rewardedVideo);
            idle();
            adapter.showRewardedVideo(config, rewardedVideo);
            idle();
            // The bidding data is fetched only after init has succeeded; the tests show it is null
            // before that.
            adapter.loadRewardedVideoForBidding(config, null, token(adapter.getRewardedVideoBiddingData(config, null)), rewardedVideo);
            idle();
            adapter.showRewardedVideo(config, rewardedVideo);
            idle();
        }

        InterstitialSmashListener interstitial = listener(InterstitialSmashListener.class);
        adapter.initInterstitial("", "", config, interstitial);
        idle();
        if (!failedInits.contains("InterstitialSmashListener")) {
            adapter.loadInterstitial(config, null, interstitial);
            idle();
            adapter.showInterstitial(config, interstitial);
            idle();
            adapter.loadInterstitialForBidding(config, null, token(adapter.getInterstitialBiddingData(config, null)), interstitial);
            idle();
            adapter.showInterstitial(config, interstitial);
            idle();
        }

        BannerSmashListener banner = listener(BannerSmashListener.class);
        adapter.initBanners("", "", config, banner);
        idle();
        if (!failedInits.contains("BannerSmashListener")) {
            adapter.loadBanner(config, null, bannerLayout(), banner);
            idle();
            // Destroying between the two loads leaves at most one banner view in the layout.
            destroyBanner(adapter, config);
            adapter.loadBannerForBidding(config, null, token(adapter.getBannerBiddingData(config, null)), bannerLayout(), banner);
            idle();
            destroyBanner(adapter, config);
        }
    }

    private void destroyBanner(InMobiAdapter adapter, JSONObject config) {
        adapter.destroyBanner(config);
        idle();
        // The proxy added the banner view, so it is removed here as the host would.
        bannerLayout.removeAllViews();
        System.out.println("banner destroyed, banner layout emptied");
    }

    private IronSourceBannerLayout bannerLayout() {
        String size = System.getProperty("bannerSize", "BANNER");
        ISBannerSize bannerSize;
        // A size such as "320x50" becomes a CUSTOM size of 320 by 50. Any other text, such as
        // "SMART", is taken as a named size with zero width and height.
        if (size.contains("x")) {
            String[] widthAndHeight = size.split("x");
            bannerSize = new ISBannerSize("CUSTOM", Integer.parseInt(widthAndHeight[0]), Integer.parseInt(widthAndHeight[1]));
        } else {
            bannerSize = new ISBannerSize(size, 0, 0);
        }
        bannerLayout = new IronSourceBannerLayout(RuntimeEnvironment.getApplication(), bannerSize);
        return bannerLayout;
    }

    private static String token(Map<String, Object> biddingData) {
        String token = (String) biddingData.get("token");
        System.out.println("bidding token: " + token);
        return token;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This prints each callback of a host listener. A loaded banner is added to its layout, as the
     * host does, and a failed init stops that ad unit.
     */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods answer by identity, and toString gives the interface's simple
                // name, so the proxy can be compared and printed.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            String details = args == null ? "" : Arrays.toString(args);
            // Matches onRewardedVideoInitFailed, onInterstitialInitFailed and onBannerInitFailed.
            if (method.getName().endsWith("InitFailed")) {
                failedInits.add(type.getSimpleName());
            }
            if (method.getName().equals("onBannerAdLoaded")) {
                // The second argument holds the params the banner listener was given; the first is
                // the banner view.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) args[1];
                bannerLayout.addView((View) args[0], params);
                details = "[" + params.width + "x" + params.height + " px, added to the banner layout: " + bannerLayout.getChildCount() + " view]";
            }
            System.out.println(type.getSimpleName() + "." + method.getName() + details);
            // Null is returned for every call, which suits listener methods declared void.
            return null;
        }));
    }
}
