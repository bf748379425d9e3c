/*
 * Sends a runtime permission request through the activity only on API 23 and later, where
 * Activity.requestPermissions exists.
 */
package activity;

import android.app.Activity;
import android.os.Build;

public final class PermissionRequester {
    /**
     * Asks the system for the permissions. The answer arrives in the activity's
     * onRequestPermissionsResult with the same request code. Before API 23 permissions are granted
     * at install, and there is nothing to ask.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 nothing is sent, so no onRequestPermissionsResult call follows and callers
        // must not wait for one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
