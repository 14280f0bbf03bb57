// Stand-in for the Fyber SDK: rewarded action reports are kept in memory (nothing is sent); a report without an app id is dropped.
package com.fyber.reporters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RewardedActionReporter {

    private static final List<String> reportedActionIds = new ArrayList<String>();

    private final String appId;
    private final String actionId;

    private RewardedActionReporter(String appId, String actionId) {
        this.appId = appId;
        this.actionId = actionId;
    }

    public static RewardedActionReporter create(String appId, String actionId) {
        return new RewardedActionReporter(appId, actionId);
    }

    public void report(Context context) {
        if (appId != null && !appId.isEmpty()) {
            reportedActionIds.add(actionId);
        }
    }

    public static List<String> getReportedActionIds() {
        return new ArrayList<String>(reportedActionIds);
    }

    public static void reset() {
        reportedActionIds.clear();
    }
}
