// Stand-in for the mediation SDK's metadata checks (the host that loads this adapter): keys match
// without regard to case, and a boolean value is "true" or "false".
package com.ironsource.mediationsdk.metadata;

public class MetaDataUtils {
    private static final String CCPA_KEY = "do_not_sell";

    public static boolean isValidCCPAMetaData(String key, String value) {
        return CCPA_KEY.equalsIgnoreCase(key) && isBooleanValue(value);
    }

    public static boolean isValidMetaData(String key, String desiredKey, String value) {
        return desiredKey.equalsIgnoreCase(key) && value != null && !value.isEmpty();
    }

    public static boolean getMetaDataBooleanValue(String value) {
        return "true".equalsIgnoreCase(value);
    }

    /**
     * A boolean value comes back as "true" or "false", and anything else as an empty string.
     */
    public static String formatValueForType(String value, MetaData.MetaDataValueTypes type) {
        if (type == MetaData.MetaDataValueTypes.META_DATA_VALUE_BOOLEAN && isBooleanValue(value)) {
            return value.trim().toLowerCase();
        }
        return "";
    }

    private static boolean isBooleanValue(String value) {
        return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false"));
    }
}
