/*
 * Decides which links stay inside the main WebView and hands every other host to an external app.
 * It toggles between the WebView and the offline layout as the home page starts or fails. A
 * main-page failure sets MainActivity's pendingLoad flag, which makes sure only one retry is
 * pending at a time. If some network is counted as up, a ReloadRunnable is posted for 10 seconds
 * later. If not, NetworkReloadCallback reloads once a network appears.
 */
package webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.syvetro.syvetro.MainActivity;
import com.syvetro.syvetro.R;

/**
 * Handles page loading events of the main WebView: shows either the page or the
 * offline layout and opens links to foreign hosts outside of the WebView.
 */
public final class MainWebViewClient extends WebViewClient {
    /**
     * Application instance
     */
    public final MainActivity activity;

    /**
     * Store application instance.
     *
     * @param activity application instance
     */
    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens links to hosts that are not allowed in an external application.
     *
     * @param view the WebView loading the url.
     * @param url  the url being loaded.
     * @return {@code true} if the url was handed to an external application
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null view or URL, or a URL with no host, returns false, so the WebView loads it
        // itself.
        if (view != null && url != null && Uri.parse(url).getHost() != null && Uri.parse(url).getHost().length() != 0) {
            String host = Uri.parse(url).getHost();
            // Hosts under the fixed domain or under the home URL's host always stay in the
            // WebView.
            if (!isHostInDomain(host, "portal.example") && !isHostInDomain(host, Uri.parse(MainActivity.homeUrl).getHost())) {
                boolean allowed = false;

                for (String allow : MainActivity.allowedHosts) {
                    if (isHostInDomain(host, allow)) {
                        allowed = true;
                        break;
                    }
                }

                if (!allowed) {
                    // Returns true even when no app can open the link, so the WebView never loads
                    // a foreign host.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("XWebView", e.toString());
                    }
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }

    }

    /**
     * Tells whether the host is the given domain itself or one of its subdomains.
     */
    private static boolean isHostInDomain(String host, String domain) {
        // With domain ".example.org", both "a.example.org" and "example.org" match. With
        // "example.org", "a.example.org" matches but "badexample.org" does not. The comparison is
        // case-sensitive.
        if (domain.startsWith(".")) {
            return host.endsWith(domain) || host.equals(domain.substring(1));
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Shows the WebView and hides the offline layout when the main page starts loading.
     *
     * @param view    the WebView.
     * @param url     page address
     * @param favicon -
     */
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only an exact, case-insensitive match on the home or base URL switches the layouts.
        if (url.equalsIgnoreCase(MainActivity.homeUrl) || url.equalsIgnoreCase(MainActivity.baseUrl)) {
            if (MainActivity.instance != null && MainActivity.webView != null) {
                MainActivity.webView.setVisibility(View.VISIBLE);
            }

            if (MainActivity.instance != null) {
                RelativeLayout myLayout = MainActivity.instance.findViewById(R.id.mylayout);
                myLayout.setEnabled(false);
                myLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Page load finished; nothing to do.
     *
     * @param view -
     * @param url  -
     */
    public final void onPageFinished(WebView view, String url) {
    }

    /**
     * Page load callback, shows the error interface when it is on the main page, reloads after 10 seconds
     * when a network is available
     *
     * @param view        webView
     * @param errorCode   errorCode
     * @param description description
     * @param failingUrl  failingUrl
     */
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This overload covers both the home and base URLs. restartCount greater than 0 means
        // NetworkReloadCallback has counted an available network.
        if (!activity.pendingLoad && (failingUrl.equalsIgnoreCase(MainActivity.homeUrl) || failingUrl.equalsIgnoreCase(MainActivity.baseUrl))) {

            activity.pendingLoad = true;
            if (activity.restartCount > 0) {
                // The Handler is bound to the calling thread's looper. The reload runs 10000 ms
                // later and clears pendingLoad.
                new Handler().postDelayed(new ReloadRunnable(this, 0), 10000L);
            }

            if (MainActivity.instance != null && MainActivity.webView != null) {
                MainActivity.webView.setVisibility(View.GONE);
            }

            if (MainActivity.instance != null) {
                RelativeLayout myLayout = MainActivity.instance.findViewById(R.id.mylayout);
                myLayout.setEnabled(true);
                myLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Returning true reports the renderer loss as handled.
        return true;
    }

    /**
     * Page load callback, shows the error interface when it is on the main page, reloads after 10 seconds
     * when a network is available
     *
     * @param request request
     * @param error   error
     */
    public final void onReceivedError(WebView view, WebResourceRequest request,
                                      WebResourceError error) {
        // Unlike the older overload, this one reacts only to main-frame errors and only to the
        // home URL, not the base URL.
        if (!activity.pendingLoad && request.isForMainFrame() && MainActivity.homeUrl.equalsIgnoreCase(request.getUrl().toString())) {
            activity.pendingLoad = true;
            if (activity.restartCount > 0) {
                new Handler().postDelayed(new ReloadRunnable(this, 1), 10000L);
            }

            if (MainActivity.instance != null && MainActivity.webView != null) {
                MainActivity.webView.setVisibility(View.GONE);
            }

            if (MainActivity.instance != null) {
                RelativeLayout myLayout = MainActivity.instance.findViewById(R.id.mylayout);
                myLayout.setEnabled(true);
                myLayout.setVisibility(View.VISIBLE);
            }
        }

    }
}
