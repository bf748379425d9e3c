/*
 * Counts available networks in the activity's restartCount and reloads the WebView when
 * connectivity returns after a main-page load failure.
 */
package webview;

import android.net.ConnectivityManager;
import android.net.Network;

import com.syvetro.syvetro.MainActivity;

public final class NetworkReloadCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkReloadCallback(MainActivity activity) {
        this.activity = activity;
    }

    public final void onAvailable(Network network) {
        super.onAvailable(network);
        // Only the move from 0 to 1 networks reloads, and only while pendingLoad is set. The
        // reload is posted to the UI thread through StartupTask mode 0, and the flag is then
        // cleared.
        if (activity.restartCount++ == 0) {
            if (activity.pendingLoad && activity.restartCount == 1) {
                if (MainActivity.instance != null) {
                    MainActivity.instance.runOnUiThread(new StartupTask(0));
                }

                activity.pendingLoad = false;
            }
        }

    }

    public final void onLost(Network network) {
        super.onLost(network);
        this.activity.restartCount--;
    }
}
