// Stand-in for the mediation SDK's logger (the host that loads this adapter): each tag writes to
// the Android log.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public enum IronLog {
    ADAPTER_API,
    ADAPTER_CALLBACK,
    INTERNAL;

    public void verbose() {
        verbose("");
    }

    public void verbose(String message) {
        // Logs the message only, where the real logger adds the calling method.
        Log.v(name(), message);
    }

    public void error(String message) {
        Log.e(name(), message);
    }
}
