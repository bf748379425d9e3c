/*
 * Checks the path from a keyboard's image commit to an upload. The WebView advertises image MIME
 * types, the wrapped InputConnection reads the image through the content resolver and asks the
 * page for its nick through evaluated JavaScript, and the nick callback picks the upload URL. The
 * first test lets the upload reach LocalSite and checks the multipart body. The second records
 * submitted tasks instead of running them, to check which target each callback value chooses.
 */
package webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import app.task.CallbackTask;
import com.syvetro.syvetro.LocalSite;
import com.syvetro.syvetro.MainActivity;
import core.FontHolder;
import input.InputConnectionHelper;
import task.ServiceHolder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class KeyboardImageUploadTest {

    @Test
    public void keyboardImageIsUploadedToTheChatForTheNick() throws Exception {
        LocalSite site = new LocalSite();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            InputWebView webView = MainActivity.webView;
            EditorInfo editorInfo = new EditorInfo();
            webView.onCreateInputConnection(editorInfo);
            assertArrayEquals(new String[]{"image/*"}, editorInfo.contentMimeTypes);

            Uri image = Uri.parse("content://keyboard/image/1");
            // The shadow resolver serves these bytes for the URI, so the upload body is
            // predictable.
            shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream("IMAGE-BYTES".getBytes("UTF-8")));
            InputConnection connection = InputConnectionHelper.wrapConnection(new BaseInputConnection(webView, false), editorInfo,
                    new ServiceHolder(webView, null, 2, false));
            assertTrue(connection.commitContent(new InputContentInfo(image, new ClipDescription("image", new String[]{"image/png"})), 0, null));

            ShadowWebView shadowWebView = shadowOf(webView);
            assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("$('#recvoice').attr('value')"));
            // The value has the form evaluateJavascript delivers: a JSON string literal whose
            // content is itself the JSON object {"nick":"bob"}.
            shadowWebView.getLastEvaluatedJavascriptCallback().onReceiveValue("\"{\\\"nick\\\":\\\"bob\\\"}\"");

            // The split limit of 2 keeps the body whole even though it contains line breaks.
            String[] request = site.nextRequest().split("\n", 2);
            assertEquals("/system/file_test.php?target=bob", request[0]);
            // The boundary is 36 hex-and-hyphen characters, the filename is 32 hex characters plus
            // .png, the content type comes from the ClipDescription, and the image bytes appear
            // unchanged.
            assertTrue(request[1], request[1].matches("(?s)--[-0-9a-f]{36}\r\nContent-Disposition: form-data; name=\"file\"; filename=\"[0-9a-f]{32}\\.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\nIMAGE-BYTES\r\n--[-0-9a-f]{36}--\r\n"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            site.server.stop(0);
        }
    }

    @Test
    public void nickNamesTheUploadTargetUnlessNoneOrMissing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<Runnable> submitted = new ArrayList<>();
        // submit only records the task and returns null, so nothing hits the network and the
        // caller must not use the Future.
        activity.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
            public Future<?> submit(Runnable task) {
                submitted.add(task);
                return null;
            }
        };
        CallbackTask host = new CallbackTask(new FontHolder(), 3, new ServiceHolder(MainActivity.webView, null, 2, false));
        // Only a real nick adds ?target=; the nick "none", an object without a nick, JSON null and
        // malformed text all fall back to the bare fileTestUrl.
        String[][] cases = {
                {"\"{\\\"nick\\\":\\\"bob\\\"}\"", MainActivity.fileTestUrl + "?target=bob"},
                {"\"{\\\"nick\\\":\\\"none\\\"}\"", MainActivity.fileTestUrl},
                {"\"{}\"", MainActivity.fileTestUrl},
                {"null", MainActivity.fileTestUrl},
                {"\"{nick\"", MainActivity.fileTestUrl},
        };
        for (String[] c : cases) {
            new NickValueCallback(host).onReceiveValue(c[0]);
            // Each callback value must submit a new task; the last one recorded is the upload from
            // this call.
            CallbackTask upload = (CallbackTask) submitted.get(submitted.size() - 1);
            assertEquals(c[0], c[1], upload.target);
            assertEquals(2, upload.taskType);
        }
        // A Java null submits nothing, so the count stays at the number of cases.
        new NickValueCallback(host).onReceiveValue(null);
        assertEquals(cases.length, submitted.size());
    }
}
