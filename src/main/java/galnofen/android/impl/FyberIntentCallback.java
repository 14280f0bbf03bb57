/*
 * Receives a Fyber request's outcome: failure, or the Intent ready to launch.
 */
package galnofen.android.impl;

import android.content.Intent;

public interface FyberIntentCallback {

    public void onFyberRequestFailed(FyberTakeoverRequest fyberRequest);

    public void onFyberRequestReady(FyberTakeoverRequest fyberRequest, Intent intent);

}
