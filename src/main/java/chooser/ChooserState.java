/*
 * Every field is static, so the pending requests outlive any one activity instance. Only one file
 * chooser callback and one permission request are held at a time, and a new one replaces the old.
 */
package chooser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * The page's pending file chooser and permission requests, shared by the chrome client that saves
 * them and the activity that answers them.
 */
public class ChooserState {
    /**
     * Stays null while no chooser is pending.
     */
    public static ValueCallback<Uri[]> fileCallback = null;
    public static WebChromeClient.FileChooserParams fileChooserParams = null;
    public static PermissionRequest permissionRequest = null;
    public static int grantedCount = 0;

    /**
     * Returns the context's drawable for the resource id.
     */
    public static Drawable loadDrawable(Context context, int resId) {
        // Context.getDrawable resolves the drawable with this context's theme.
        return context.getDrawable(resId);
    }
}
