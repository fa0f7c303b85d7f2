// Stand-in for the mediation SDK's error builder (the host that loads this adapter).
package com.ironsource.mediationsdk.utils;

import com.ironsource.mediationsdk.logger.IronSourceError;

/**
 * Each builder pairs a fixed code with a message built from its arguments, e.g.
 * buildLoadFailedError("timeout") gives 606 and "Load failed: timeout".
 */
public class ErrorBuilder {
    public static final int ERROR_CODE_INIT_FAILED = 508;
    public static final int ERROR_CODE_GENERIC = 510;
    public static final int ERROR_CODE_LOAD_FAILED = 606;
    public static final int ERROR_CODE_UNSUPPORTED_BANNER_SIZE = 616;

    public static IronSourceError buildInitFailedError(String error, String adUnit) {
        return new IronSourceError(ERROR_CODE_INIT_FAILED, adUnit + " init failed: " + error);
    }

    public static IronSourceError buildLoadFailedError(String error) {
        return new IronSourceError(ERROR_CODE_LOAD_FAILED, "Load failed: " + error);
    }

    public static IronSourceError buildLoadFailedError(String adUnit, String providerName, String error) {
        return new IronSourceError(ERROR_CODE_LOAD_FAILED, adUnit + " load failed for " + providerName + ": " + error);
    }

    public static IronSourceError buildGenericError(String error) {
        return new IronSourceError(ERROR_CODE_GENERIC, error);
    }

    public static IronSourceError unsupportedBannerSize(String providerName) {
        return new IronSourceError(ERROR_CODE_UNSUPPORTED_BANNER_SIZE, providerName + " unsupported banner size");
    }
}
