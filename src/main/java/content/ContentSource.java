/*
 * Holds the InputContentInfo of one keyboard commit. ServiceHolder creates one for each commit,
 * and the getters return the content URI and its MIME description.
 */
package content;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * Content committed by a keyboard.
 */
public final class ContentSource {
    public final InputContentInfo info;

    public ContentSource(InputContentInfo info) {
        this.info = info;
    }

    public Uri getContentUri() {
        return info.getContentUri();
    }

    public ClipDescription getDescription() {
        return info.getDescription();
    }
}
