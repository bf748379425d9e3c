/*
 * Receives a loaded typeface. CallbackTask case 0 calls it when its holder contains one.
 */
package ui;

import android.graphics.Typeface;

public interface FontCallback {
    void onFontLoaded(Typeface typeface);
}
