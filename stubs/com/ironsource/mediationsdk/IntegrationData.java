// Stand-in for the mediation SDK's integration data (the host that loads this adapter).
package com.ironsource.mediationsdk;

public class IntegrationData {
    public final String name;
    public final String version;

    public IntegrationData(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
