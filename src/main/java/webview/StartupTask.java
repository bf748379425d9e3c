package webview;

import com.syvetro.syvetro.MainActivity;

import trace.TraceConfig;
import trace.TraceSection;

public final class StartupTask implements Runnable {
    public final int mode;

    public StartupTask(int mode) {
        this.mode = mode;
    }

    public final void run() {
        switch (mode) {
            case 0:
                MainActivity.webView.reload();
                break;
            default:
                try {
                    int level = TraceConfig.level;
                    TraceSection.begin("EmojiCompat.EmojiCompatInitializer.run");
                    boolean configured = androidx.emoji2.text.j_2.j != null;
                    if (configured) {
                        androidx.emoji2.text.j_2 emojiCompat = androidx.emoji2.text.j_2.a();
                        emojiCompat.c();
                    }
                } catch (Throwable e) {
                    int level = TraceConfig.level;
                    TraceSection.end();
                    throw e;
                }
                TraceSection.end();
                break;
        }
    }
}
