// Stand-in for the mediation SDK's AdapterUtils (the host that loads this adapter): screen
// arithmetic from the context's resources.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.content.res.Configuration;

public class AdapterUtils {
    public static int dpToPixels(Context context, int dpSize) {
        return Math.round(dpSize * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
