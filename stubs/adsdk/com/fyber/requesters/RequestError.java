// Stand-in for the Fyber SDK: a request that could not be made, such as one made with no network connection.
package com.fyber.requesters;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class RequestError {

    private final String description;

    public RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** The error of a request made while the device has no connection, or null when it has one. */
    static RequestError whenOffline(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected() ? null : new RequestError("connection error");
    }
}
