/*
 * A BroadcastReceiver that sends every broadcast it gets to the binder's onRelease, whatever the
 * action or extras.
 */
package app.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes each broadcast to the binder's release hook.
 */
public final class ActionReceiver extends BroadcastReceiver {
    /**
     * The same binder for the receiver's whole life.
     */
    public final ComponentBinder binder;

    public ActionReceiver(ComponentBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        binder.onRelease();
    }
}
