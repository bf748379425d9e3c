/*
 * Runs one of several deferred actions chosen by taskType, each casting target and argument to the
 * types that case expects. The actions are: delivering a typeface to a font callback, forwarding a
 * value to an activity delegate, posting picked content as a multipart upload, reading a value
 * from the page in the main WebView, storing a token, unregistering lifecycle callbacks, and
 * stopping an activity through a reflected method. Cases 3 and 2 work as a pair. A case-3 task
 * passes itself to a NickValueCallback. A case-2 task later reads that callback's host task, whose
 * argument must be a ServiceHolder and whose target a FontHolder holding a ContentSource.
 */
package app.task;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import com.syvetro.syvetro.MainActivity;

import core.FontHolder;
import content.ContentSource;
import ui.FontCallback;
import compat.ActivityRecreator;
import compat.LifecycleCallbacks;
import app.webview.ActivityDelegate;
import task.ServiceHolder;
import webview.NickValueCallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public final class CallbackTask implements Runnable {
    /**
     * Meaning depends on taskType: the value handed to the target, such as a Typeface, a token or
     * the activity record to stop.
     */
    public final Object argument;
    /**
     * Receiver of the action; its runtime type must match the cast used by the case selected by
     * taskType, or run() throws ClassCastException.
     */
    public final Object target;
    /**
     * Selects the case in run(); any value other than 0 to 5 takes the reflective stop path.
     */
    public final int taskType;

    public CallbackTask(Object target, int taskType, Object argument) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Same fields as the other constructor, taking the argument first.
     */
    public CallbackTask(Object argument, Object target, int taskType, boolean reversed) {
        this.taskType = taskType;
        this.argument = argument;
        this.target = target;
    }

    public final void run() {
        switch (this.taskType) {
            case 0:
                // The callback is read from the holder when the task runs, not when it is built,
                // so a null stored there by then drops the typeface.
                FontCallback callback = (FontCallback) ((FontHolder) target).value;
                if (callback != null) {
                    callback.onFontLoaded((Typeface) argument);
                }
                break;
            case 1:
                ((ActivityDelegate) target).accept(argument);
                break;
            case 2:
                // Uploads the selected content as a multipart form to the given URL.
                CallbackTask callbackTask = ((NickValueCallback) argument).host;
                // The context and content come from the host task that case 3 registered, not from
                // this task's own fields; here target holds only the upload URL.
                Context context = ((ServiceHolder) callbackTask.argument).target.activity;
                Uri fileUri = ((ContentSource) ((FontHolder) callbackTask.target).value).getContentUri();
                String mime = ((ContentSource) ((FontHolder) callbackTask.target).value).getDescription().getMimeType(0);
                // A random UUID serves as the multipart boundary, so it is very unlikely to occur
                // inside the uploaded bytes.
                String boundary = UUID.randomUUID().toString();
                CookieManager cookieManager = CookieManager.getInstance();
                String url = (String) target;
                // The WebView's cookies for the URL are sent along, so the upload shares the web
                // page's session.
                String cookie = cookieManager.getCookie(url);
                String random;
                String ext;
                HttpURLConnection httpUrlConnection = null;
                try {
                    httpUrlConnection = (HttpURLConnection) (new URL(url)).openConnection();
                    httpUrlConnection.setRequestMethod("POST");
                    httpUrlConnection.setDoOutput(true);
                    httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                    if (cookie != null) {
                        httpUrlConnection.setRequestProperty("Cookie", cookie);
                    }
                    httpUrlConnection.setReadTimeout(15000);
                    httpUrlConnection.setConnectTimeout(15000);

                    DataOutputStream dataOutputStream = new DataOutputStream(httpUrlConnection.getOutputStream());
                    // Each part opens with "--" plus the boundary, matching the boundary declared
                    // in the Content-Type header.
                    dataOutputStream.writeBytes("--" + boundary + "\r\n");

                    // The file name is 32 hex characters from a UUID plus the extension mapped
                    // from the MIME type, for example "image/png" gives ".png"; an unknown type
                    // maps to null and yields ".null".
                    random = UUID.randomUUID().toString().replace("-", "");
                    ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + (random + "." + ext) + "\"\r\n");
                    // The empty line after the part headers marks the start of the raw file bytes.
                    dataOutputStream.writeBytes("Content-Type: " + mime + "\r\n\r\n");

                    ContentResolver resolver = context.getContentResolver();
                    InputStream stream = resolver.openInputStream(fileUri);
                    // When the resolver returns no stream, no body, closing boundary or response
                    // read happens; only the finally block disconnects.
                    if (stream != null) {
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
                        byte[] buffer = new byte[8192];
                        int size;
                        // Copies in 8192-byte chunks until read returns -1 at end of stream.
                        while ((size = bufferedInputStream.read(buffer)) != -1) {
                            dataOutputStream.write(buffer, 0, size);
                        }
                        bufferedInputStream.close();

                        // CRLF ends the file data, and the boundary followed by "--" closes the
                        // whole multipart body.
                        dataOutputStream.writeBytes("\r\n");
                        dataOutputStream.writeBytes("--" + boundary + "--\r\n");

                        dataOutputStream.flush();

                        // Reading the response code completes the request. A non-200 code is only
                        // logged. HttpURLConnection then throws from getInputStream for error
                        // statuses, which lands in the catch below.
                        int respCode = httpUrlConnection.getResponseCode();
                        if (respCode != HttpURLConnection.HTTP_OK) {
                            // The log tag is the current stack frame's text, reusing the ext
                            // variable.
                            ext = new Throwable().getStackTrace()[0].toString();
                            Log.e(ext, "HttpPostFile: some error: respCode:" + respCode);
                        }

                        InputStreamReader inputStream = new InputStreamReader(httpUrlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(inputStream);
                        String line;
                        // The response body is read to the end and discarded.
                        while ((line = reader.readLine()) != null) {
                        }
                        reader.close();
                        inputStream.close();
                        httpUrlConnection.disconnect();
                        dataOutputStream.close();
                    }
                } catch (Exception e) {
                    // Failures are logged and not rethrown, so the keyboard is still hidden
                    // afterwards.
                    random = new Throwable().getStackTrace()[0].toString();
                    Log.e(random, e.toString());
                } finally {
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                }
                // Hides the soft keyboard from whichever view has focus in the main activity; with
                // no focused view nothing happens.
                InputMethodManager im = (InputMethodManager) MainActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = MainActivity.instance.getCurrentFocus();
                if (focus != null) {
                    im.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                break;
            case 3:
                // The script uses jQuery to read the value attribute of the #recvoice element and
                // returns it as a JSON string under "nick". The result goes to a callback built
                // around this task.
                MainActivity.webView.evaluateJavascript("(function() { var ob = {}; ob.nick = $('#recvoice').attr('value'); return JSON.stringify(ob); })();",
                        new NickValueCallback(this));
                break;
            case 4:
                ((LifecycleCallbacks) target).token = argument;
                break;
            case 5:
                ((Application) target).unregisterActivityLifecycleCallbacks((LifecycleCallbacks) argument);
                break;
            default:
                // Stops the activity through the ActivityThread method found by reflection.
                try {
                    if (ActivityRecreator.performStopActivity3ParamsMethod != null) {
                        // The three-argument form is used when it was found, passing a reason
                        // string. Otherwise the two-argument form is called with target as
                        // receiver and argument as the first parameter.
                        ActivityRecreator.performStopActivity3ParamsMethod.invoke(target, argument, false, "AppCompat recreation");
                    } else {
                        ActivityRecreator.performStopActivity2ParamsMethod.invoke(target, argument, false);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; any other runtime exception is dropped without logging.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable error) {
                    // Reflection failures and other throwables are logged rather than propagated.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", error);
                }
                break;
        }
    }
}
