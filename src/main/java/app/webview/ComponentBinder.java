/*
 * Registers a broadcast receiver whose intent filter comes from a subclass, and caches menu item
 * wrappers. The two untyped fields change role by caller. register and unregister read host as a
 * WindowHost whose context does the registering, and receiver as the ActionReceiver. wrapMenuItem
 * reads host as a WrapperMap cache, creating it when null, and receiver as the Context for new
 * wrappers. register always calls unregister first, so at most one receiver from this binder stays
 * registered.
 */
package app.webview;

import android.content.Context;
import android.content.IntentFilter;
import android.view.MenuItem;

import collection.WrapperMap;
import menu.ActionMenuItemWrapper;
import menuitem.WrappableMenuItem;

public abstract class ComponentBinder {
    public Object host;
    public Object receiver;

    public ComponentBinder(Context context) {
        this.receiver = context;
    }

    public ComponentBinder(WindowHost windowHost) {
        this.host = windowHost;
    }

    public abstract IntentFilter createIntentFilter();

    public abstract int getRegisterMode();

    public abstract void onRelease();

    /**
     * Android throws IllegalArgumentException when the receiver is not registered; that is
     * swallowed, and the field is cleared either way so the next register builds a fresh receiver.
     */
    public void unregister() {
        ActionReceiver actionReceiver = (ActionReceiver) this.receiver;
        if (actionReceiver != null) {
            try {
                ((WindowHost) this.host).context.unregisterReceiver(actionReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            this.receiver = null;
        }
    }

    /**
     * Items that are not WrappableMenuItem pass through untouched. Others get one wrapper each,
     * built on the first request and returned from the map on every later call for the same item.
     */
    public MenuItem wrapMenuItem(MenuItem menuItem) {
        if (!(menuItem instanceof WrappableMenuItem)) {
            return menuItem;
        }
        WrappableMenuItem wrappableItem = (WrappableMenuItem) menuItem;
        WrapperMap<MenuItem, MenuItem> wrapperMap = (WrapperMap) this.host;
        if (wrapperMap == null) {
            wrapperMap = new WrapperMap<>();
            this.host = wrapperMap;
        }
        MenuItem menuItemWrapper = wrapperMap.getOrDefault(wrappableItem, null);
        if (menuItemWrapper == null) {
            menuItemWrapper = new ActionMenuItemWrapper((Context) this.receiver, wrappableItem);
            ((WrapperMap) this.host).put(wrappableItem, menuItemWrapper);
        }
        return menuItemWrapper;
    }

    /**
     * An empty filter stops after unregistering, leaving nothing registered. Otherwise the
     * receiver is created lazily and registered with that filter.
     */
    public void register() {
        unregister();
        IntentFilter filter = createIntentFilter();
        if (filter.countActions() == 0) {
            return;
        }
        if (this.receiver == null) {
            this.receiver = new ActionReceiver(this);
        }
        ((WindowHost) this.host).context.registerReceiver((ActionReceiver) this.receiver, filter);
    }
}
