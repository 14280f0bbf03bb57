// Stand-in for the Fyber SDK: an install report; nothing is sent.
package com.fyber.reporters;

import android.content.Context;

public class InstallReporter {

    private InstallReporter() {
    }

    public static InstallReporter create(String appId) {
        return new InstallReporter();
    }

    public void report(Context context) {
    }
}
