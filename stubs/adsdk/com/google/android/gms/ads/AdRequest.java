// Stand-in for the Google Mobile Ads SDK: an ad request with its targeting; the last one built is kept so tests can read it.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private static AdRequest lastBuilt;

    private final List<String> keywords = new ArrayList<String>();
    private boolean childDirected;

    private AdRequest() {
    }

    /** The request most recently built, or null. */
    public static AdRequest getLastRequest() {
        return lastBuilt;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public boolean isChildDirected() {
        return childDirected;
    }

    public static class Builder {

        private final AdRequest request = new AdRequest();

        /**
         * The device id is ignored here; the real SDK serves test ads to it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            request.keywords.add(keyword);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            request.childDirected = childDirected;
            return this;
        }

        public AdRequest build() {
            lastBuilt = request;
            return request;
        }
    }
}
