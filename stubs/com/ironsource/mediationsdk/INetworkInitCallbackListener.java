// Stand-in for the mediation SDK's network init callback (the host that loads this adapter).
package com.ironsource.mediationsdk;

public interface INetworkInitCallbackListener {
    void onNetworkInitCallbackSuccess();

    void onNetworkInitCallbackFailed(String errorMessage);
}
