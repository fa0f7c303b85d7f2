// Stand-in for the mediation SDK's load-while-show states (the host that loads this adapter).
package com.ironsource.mediationsdk;

public enum LoadWhileShowSupportState {
    LOAD_WHILE_SHOW_BY_INSTANCE
}
