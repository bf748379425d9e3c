/*
 * Immutable holder for one ActivityDelegate, fixed when constructed.
 */
package app.webview;

public final class DelegateHolder {
    public final ActivityDelegate delegate;

    public DelegateHolder(ActivityDelegate activityDelegate) {
        this.delegate = activityDelegate;
    }
}
