// Stand-in for the mediation SDK's ContextProvider (the host that loads this adapter): it keeps
// the application context that the host hands it.
package com.ironsource.environment;

import android.content.Context;

public class ContextProvider {
    private static final ContextProvider instance = new ContextProvider();
    private Context applicationContext;

    public static ContextProvider getInstance() {
        return instance;
    }

    public void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
