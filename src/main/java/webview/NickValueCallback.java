/*
 * Takes a string result, unquotes it and reads an optional "nick" from the JSON inside. It builds
 * an upload URL from MainActivity.fileTestUrl with that nick as the target. It then submits a new
 * CallbackTask carrying this callback and the URL to the activity's executor.
 */
package webview;

import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;

import com.syvetro.syvetro.MainActivity;

import org.json.JSONObject;

import app.task.CallbackTask;
import task.ServiceHolder;

public final class NickValueCallback implements ValueCallback {
    public final CallbackTask host;

    public NickValueCallback(CallbackTask host) {
        this.host = host;
    }

    public final void onReceiveValue(Object value) {

        String result = (String) value;

        String jsonText;
        String uploadUrl;
        if (result != null) {
            Log.d("XWebView", "s:" + result);
            // Strips one leading and one trailing quote, then unescapes backslash pairs. For
            // example, "{\"nick\":\"abc\"}" wrapped in quotes becomes {"nick":"abc"}.
            jsonText = result.replaceAll("(^\")|(\"$)", "").replaceAll("\\\\(.)", "$1");
            if (jsonText != null) {
                Log.d("XWebView", "str:" + jsonText);
                uploadUrl = MainActivity.fileTestUrl;
                // A null JSON result, a missing or null nick, the value "none", or a parse error
                // all leave the base URL unchanged.
                if (!jsonText.equals("null")) {
                    try {
                        JSONObject json = new JSONObject(jsonText);
                        if (json.has("nick") && !json.isNull("nick")) {
                            String nick = json.getString("nick");
                            if (!nick.equals("none")) {
                                Log.d("XWebView", "nick:" + nick);
                                // The nick is percent-encoded, so "a b" gives "?target=a%20b".
                                uploadUrl = uploadUrl + "?target=" + Uri.encode(nick);
                            }
                        }
                    } catch (Exception err) {
                        Log.e("XWebView", err.toString());
                    }
                }

                // host.argument must be a ServiceHolder. Its target view's activity supplies the
                // executor.
                InputWebView webView = ((ServiceHolder) host.argument).target;
                webView.activity.executor.submit(new CallbackTask(this, uploadUrl, 2, false));
            } else {
                Log.d("XWebView", "str must not be null.");
            }
        } else {
            Log.e("XWebView", "s must not be null.");
        }
    }
}
