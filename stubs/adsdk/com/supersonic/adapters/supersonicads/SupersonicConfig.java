// Stand-in for the Supersonic SDK: the shared configuration; nothing in the stand-in reads its values.
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {

    private static final SupersonicConfig config = new SupersonicConfig();

    public static SupersonicConfig getConfigObj() {
        return config;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
    }

    public void setLanguage(String language) {
    }

    public void setPrivateKey(String privateKey) {
    }

    public void setMaxVideoLength(int maxVideoLength) {
    }
}
