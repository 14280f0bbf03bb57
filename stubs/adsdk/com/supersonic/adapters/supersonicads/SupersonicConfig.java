// Stand-in for the Supersonic SDK: the shared configuration; it only holds its values.
package com.supersonic.adapters.supersonicads;

public class SupersonicConfig {

    private static SupersonicConfig config = new SupersonicConfig();

    private boolean clientSideCallbacks;
    private String language;
    private String privateKey;
    private int maxVideoLength;

    public static SupersonicConfig getConfigObj() {
        return config;
    }

    public static void reset() {
        config = new SupersonicConfig();
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setMaxVideoLength(int maxVideoLength) {
        this.maxVideoLength = maxVideoLength;
    }

    public boolean getClientSideCallbacks() {
        return clientSideCallbacks;
    }

    public String getLanguage() {
        return language;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public int getMaxVideoLength() {
        return maxVideoLength;
    }
}
