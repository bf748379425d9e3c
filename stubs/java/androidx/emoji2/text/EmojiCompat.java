// Stand-in for the emoji2 library's EmojiCompat (served only as an AAR): sInstance is the instance
// once configured, get() returns it, and load() starts its load and records that it did.
package androidx.emoji2.text;

public class EmojiCompat {
    public static volatile EmojiCompat sInstance = null;

    public boolean loadStarted = false;

    public static boolean isConfigured() {
        return sInstance != null;
    }

    public static EmojiCompat get() {
        return sInstance;
    }

    public void load() {
        loadStarted = true;
    }
}
