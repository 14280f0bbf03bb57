// Stand-in for the Flurry SDK: targeting given to an ad; it only holds its values.
package com.flurry.android.ads;

import java.util.HashMap;
import java.util.Map;

public class FlurryAdTargeting {

    private boolean enableTestAds;
    private Map<String, String> userCookies = new HashMap<String, String>();

    public void setEnableTestAds(boolean enableTestAds) {
        this.enableTestAds = enableTestAds;
    }

    public void setUserCookies(Map<String, String> userCookies) {
        this.userCookies = new HashMap<String, String>(userCookies);
    }
}
