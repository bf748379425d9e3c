/*
 * A one-method callback that takes one untyped value. The test shows CallbackTask case 1 passing
 * its argument to it.
 */
package app.webview;

public interface ActivityDelegate {
    void accept(Object value);
}
