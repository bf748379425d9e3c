/*
 * Creates a WebView whose keyboard connection declares that image content is accepted. Each
 * connection the WebView creates is wrapped through InputConnectionHelper with a ServiceHolder
 * that refers to this view.
 */
package webview;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import com.syvetro.syvetro.MainActivity;

import input.InputConnectionHelper;
import task.ServiceHolder;

public final class InputWebView extends WebView {
    public final MainActivity activity;

    /**
     * The activity is kept for its executor and other members. The context is only passed to the
     * WebView constructor.
     */
    public InputWebView(MainActivity activity, MainActivity context) {
        super(context);
        this.activity = activity;
    }

    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        InputConnectionHelper.setContentMimeTypes(outAttrs, new String[]{"image/*"});
        // The image MIME types are set on outAttrs even when the connection is null. A null
        // connection is returned unwrapped.
        return connection != null ? InputConnectionHelper.wrapConnection(connection, outAttrs, new ServiceHolder(this, connection, 2, false)) : connection;
    }
}
