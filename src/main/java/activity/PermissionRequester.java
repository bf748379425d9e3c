package activity;

import android.app.Activity;
import android.os.Build;

import check.PermissionChecker;

public final class PermissionRequester {
    /**
     * Asks the system for the permissions. The answer arrives in the activity's
     * onRequestPermissionsResult with the same request code. Before API 23 permissions are granted
     * at install, so the current state is delivered at once.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        } else {
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                grantResults[i] = PermissionChecker.checkPermission(activity, permissions[i]);
            }
            activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
