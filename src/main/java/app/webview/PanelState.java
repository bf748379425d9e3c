/*
 * Mutable record of one panel's state: feature id, layout and look, views, menu, presenter and
 * open, expanded and prepared flags. It has no logic, so callers read and write the fields
 * directly, and every field starts at zero, false or null.
 */
package app.webview;

import android.os.Bundle;
import android.view.View;

import menu.PanelMenu;
import menu.PanelMenuPresenter;
import theme.ThemedContext;

public final class PanelState {
    public View createdPanelView;
    public OutsideTouchFrameLayout decor;
    public boolean isPrepared;
    public PanelMenu menu;
    public PanelMenuPresenter menuPresenter;
    public ThemedContext menuContext;
    public Bundle frozenState = null;
    public int featureId = 0;
    public int background = 0;
    public int windowAnimations = 0;
    public int layoutResId = 0;
    public boolean qwertyMode = false;
    public boolean isExpanded = false;
    public boolean isOpen = false;
    public boolean refreshMenuContent = false;
    public View shownPanelView = null;
}
