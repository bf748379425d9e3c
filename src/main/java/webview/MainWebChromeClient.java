/*
 * Handles the WebView's browser-level events for MainActivity. These are file choosers, camera and
 * microphone permission requests, full-screen custom views and the default video poster. Pending
 * chooser and permission requests are parked in ChooserState's static fields, so whatever handles
 * the permission results can finish them later. The full-screen view is shown by adding it on top
 * of the window's decor view and hidden by removing it. The UI visibility and orientation saved on
 * show are restored on hide.
 */
package webview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import check.PermissionChecker;
import com.syvetro.syvetro.MainActivity;
import com.syvetro.syvetro.R;
import activity.PermissionRequester;
import chooser.ChooserState;

public final class MainWebChromeClient extends WebChromeClient {
    public final MainActivity activity;
    /**
     * Both values are saved just before the full-screen view is shown and put back by
     * onHideCustomView.
     */
    public int savedUiVisibility;
    public int savedOrientation;
    public View customView;
    public CustomViewCallback customViewCallback;

    public MainWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(WebView view, int progress) {
    }

    /**
     * Returning true marks every console message as handled.
     */
    public final boolean onConsoleMessage(ConsoleMessage cm) {
        return true;
    }

    /**
     * Decoded from the app resource on every call. There is no poster while the activity is null.
     */
    public final Bitmap getDefaultVideoPoster() {
        Context context = this.activity;
        if (context == null) {
            return null;
        } else {
            Context c = context.getApplicationContext();
            return BitmapFactory.decodeResource(c.getResources(), R.drawable.video_poster);
        }
    }

    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                           FileChooserParams fileChooserParams) {

        // Stored first, so a permission-result path can still reach the callback if permissions
        // have to be requested.
        ChooserState.fileCallback = filePathCallback;
        ChooserState.fileChooserParams = fileChooserParams;

        int countTargets = 0;
        if (PermissionChecker.checkPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            ++countTargets;
        }

        if (PermissionChecker.checkPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            ++countTargets;
        }

        if (PermissionChecker.checkPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            ++countTargets;
        }

        // The chooser opens right away only if all three permissions are already granted. The
        // parked state is then cleared, since nothing is left to resume.
        if (countTargets == 3) {
            activity.openFileChooser(filePathCallback, fileChooserParams);
            ChooserState.fileCallback = null;
            ChooserState.fileChooserParams = null;
        } else {
            // Request code 3. The callback stays in ChooserState until the result is handled.
            // Returning true keeps the WebView waiting for that callback.
            PermissionRequester.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"}, 3);
        }

        return true;
    }

    public final void onPermissionRequest(PermissionRequest request) {
        ChooserState.permissionRequest = request;
        // grantedCount restarts at 0 for every new request.
        ChooserState.grantedCount = 0;
        String[] resources = request.getResources();
        // granted right away only when no system permission had to be requested
        boolean allGranted = true;
        // Each missing system permission is requested on its own with code 1. If both camera and
        // microphone are missing, two requests go out. Resources other than these two never block
        // the grant.
        for (String resource : resources) {
            switch (resource) {
                case "android.webkit.resource.VIDEO_CAPTURE":
                    if (PermissionChecker.checkPermission(this.activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 1);
                        allGranted = false;
                    }
                    break;
                case "android.webkit.resource.AUDIO_CAPTURE":
                    if (PermissionChecker.checkPermission(this.activity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 1);
                        allGranted = false;
                    }
                    break;
            }
        }

        if (allGranted) {
            ChooserState.permissionRequest = null;
            ChooserState.grantedCount = 0;

            // Every resource the page asked for is granted as is.
            request.grant(request.getResources());
        }
    }

    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // If a view is already shown, the new one is not added. The current one is hidden instead.
        if (this.customView != null) {
            this.onHideCustomView();
        } else {
            this.customView = view;
            this.savedUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            this.savedOrientation = activity.getRequestedOrientation();
            this.customViewCallback = callback;
            // Added at full size over the whole decor view, which must be a FrameLayout.
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * Must only run while a custom view is shown, because it calls customViewCallback directly.
     */
    public final void onHideCustomView() {
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(this.customView);
        this.customView = null;
        activity.getWindow().getDecorView().setSystemUiVisibility(this.savedUiVisibility);
        activity.setRequestedOrientation(this.savedOrientation);
        this.customViewCallback.onCustomViewHidden();
        this.customViewCallback = null;
    }
}
