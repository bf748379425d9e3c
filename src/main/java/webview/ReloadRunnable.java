/*
 * Posted by MainWebViewClient 10 seconds after a main-page error. It reloads the shared WebView
 * and clears pendingLoad, whatever the mode.
 */
package webview;

import com.syvetro.syvetro.MainActivity;

/**
 * Reloads the main WebView and clears the pending load flag.
 */
public final class ReloadRunnable implements Runnable {
    /**
     * Caller variant.
     */
    public final int mode;

    public final MainWebViewClient client;

    /**
     * Stores the client and the caller variant.
     */
    public ReloadRunnable(MainWebViewClient client, int mode) {
        this.mode = mode;
        this.client = client;
    }

    /**
     * Reloads the page.
     */
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity.webView.reload();
                // Clearing the flag lets the next main-page error schedule another retry.
                this.client.activity.pendingLoad = false;
                break;
            default:
                MainActivity.webView.reload();
                this.client.activity.pendingLoad = false;
                break;
        }
    }
}
