/*
 * The window side that panel views call back into. It takes key events, closes a panel and finds a
 * panel by feature id.
 */
package app.webview;

import android.content.Context;
import android.view.KeyEvent;

/**
 * The window that owns the panels.
 */
public abstract class WindowHost {
    public Context context;

    public abstract boolean dispatchKeyEvent(KeyEvent keyEvent);

    public abstract void closePanel(PanelState panelState, boolean doCallback);

    public abstract PanelState getPanelState(int featureId);
}
