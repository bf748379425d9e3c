/*
 * Turns off Safe Browsing checks for the WebView these settings belong to. Callers must be on API
 * 26 or later.
 */
package webconfig;

import android.webkit.WebSettings;

/**
 * WebSettings options added in API 26.
 */
public final class WebSettingsHelper {
    public static void configure(WebSettings settings) {
        settings.setSafeBrowsingEnabled(false);
    }
}
