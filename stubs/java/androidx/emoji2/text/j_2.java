// Stand-in for the emoji2 library's EmojiCompat (served only as an AAR): j is the instance once
// configured, a() returns it, and c() starts its load and records that it did.
package androidx.emoji2.text;

public class j_2 {
    public static volatile j_2 j = null;

    public boolean loadStarted = false;

    public static j_2 a() {
        return j;
    }

    public void c() {
        loadStarted = true;
    }
}
