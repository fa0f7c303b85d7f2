// Stand-in for the ad network SDK's init listener (an ad service that can't be had here): a null
// error means init succeeded.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
