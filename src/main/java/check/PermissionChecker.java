/*
 * Checks a permission for the running process by passing its own pid and uid to
 * Context.checkPermission.
 */
package check;

import android.content.Context;
import android.os.Process;

public final class PermissionChecker {
    /**
     * Returns PERMISSION_GRANTED when this process holds the permission, else PERMISSION_DENIED.
     */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
