/*
 * Handles the single result of the InMobi SDK init for all ad units: a null error means success,
 * anything else means failure. Every adapter queued in the shared static listener list is answered
 * the same way, and later requests read the shared init state instead.
 */
package com.ironsource.adapters.inmobi;

import com.inmobi.sdk.SdkInitializationListener;
import com.ironsource.mediationsdk.INetworkInitCallbackListener;
import com.ironsource.mediationsdk.logger.IronLog;

/**
 * This listener receives the single InMobiSdk.init result. It sets the shared init state before
 * it answers the adapters that waited for init, so that their callbacks already see the result.
 */
public class InMobiSdkInitListener implements SdkInitializationListener {

    @Override
    public void onInitializationComplete(Error error) {
        if (error == null) {
            IronLog.ADAPTER_CALLBACK.verbose("init succeeded");
            InMobiAdapter.mInitState = InMobiAdapter.InitState.INIT_STATE_SUCCESS;
            for (INetworkInitCallbackListener adapter : InMobiAdapter.initCallbackListeners) {
                adapter.onNetworkInitCallbackSuccess();
            }
        } else {
            IronLog.ADAPTER_CALLBACK.verbose("init failed: " + error.getMessage());
            InMobiAdapter.mInitState = InMobiAdapter.InitState.INIT_STATE_ERROR;
            for (INetworkInitCallbackListener adapter : InMobiAdapter.initCallbackListeners) {
                // Only the message is passed on. The tests expect each ad unit's error to carry
                // code 508 with this text.
                adapter.onNetworkInitCallbackFailed(error.getMessage());
            }
        }
        // Every waiting adapter has been answered. Later requests read mInitState instead.
        InMobiAdapter.initCallbackListeners.clear();
    }
}
