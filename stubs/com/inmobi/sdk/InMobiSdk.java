// Stand-in for the ad network SDK (an ad service that can't be had here): init accepts an account
// id of 32 hexadecimal characters, and the token carries the signals that a request would send.
package com.inmobi.sdk;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiSdk {
    public enum LogLevel {
        NONE,
        DEBUG
    }

    private static final String VERSION = "10.8.0";
    private static LogLevel logLevel = LogLevel.NONE;
    private static JSONObject consent = new JSONObject();
    private static Boolean ageRestricted = null;

    public static String getVersion() {
        return VERSION;
    }

    public static void setLogLevel(LogLevel level) {
        // Nothing reads the stored level, so nothing logs, unlike the real SDK at DEBUG.
        logLevel = level;
    }

    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        if (accountId == null || !accountId.matches("[0-9a-fA-F]{32}")) {
            listener.onInitializationComplete(new Error("Invalid account id: " + accountId));
            return;
        }
        consent = consentObject;
        listener.onInitializationComplete(null);
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }

    public static void setIsAgeRestricted(boolean isAgeRestricted) {
        ageRestricted = isAgeRestricted;
    }

    public static String getToken(Map<String, String> extras, String keywords) {
        try {
            JSONObject token = new JSONObject();
            token.put("extras", new JSONObject(extras));
            token.put("consent", consent);
            token.put("age_restricted", ageRestricted);
            // This token is readable JSON, where the real SDK's token is opaque.
            return token.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
