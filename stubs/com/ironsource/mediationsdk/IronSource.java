// Stand-in for the mediation SDK's IronSource class (the host that loads this adapter): its ad
// units.
package com.ironsource.mediationsdk;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL,
        BANNER
    }
}
