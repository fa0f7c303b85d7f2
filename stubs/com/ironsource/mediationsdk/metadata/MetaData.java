// Stand-in for the mediation SDK's metadata (the host that loads this adapter): its value types.
package com.ironsource.mediationsdk.metadata;

public class MetaData {
    public enum MetaDataValueTypes {
        META_DATA_VALUE_BOOLEAN
    }
}
