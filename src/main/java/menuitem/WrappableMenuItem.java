package menuitem;

import android.view.MenuItem;

/**
 * A menu item that ComponentBinder hands out behind a wrapper.
 */
public interface WrappableMenuItem extends MenuItem {
}
