/*
 * A context wrapper that applies the given theme resource over its base. The test uses it to give
 * a layout the device default theme.
 */
package theme;

import android.content.Context;
import android.view.ContextThemeWrapper;

public final class ThemedContext extends ContextThemeWrapper {
    public ThemedContext(Context base, int themeResId) {
        super(base, themeResId);
    }
}
