/*
 * Runs on the UI thread: mode 0 reloads the shared WebView, and any other mode loads EmojiCompat
 * inside a trace section.
 */
package webview;

import com.syvetro.syvetro.MainActivity;

import androidx.emoji2.text.EmojiCompat;

import trace.TraceSection;

public final class StartupTask implements Runnable {
    public final int mode;

    public StartupTask(int mode) {
        this.mode = mode;
    }

    public final void run() {
        switch (mode) {
            case 0:
                // Used by NetworkReloadCallback when a network comes back.
                MainActivity.webView.reload();
                break;
            default:
                try {
                    TraceSection.begin("EmojiCompat.EmojiCompatInitializer.run");
                    // Loads only if EmojiCompat is already configured. The finally block ends the
                    // trace section even if the load throws.
                    if (EmojiCompat.isConfigured()) {
                        EmojiCompat.get().load();
                    }
                } finally {
                    TraceSection.end();
                }
                break;
        }
    }
}
