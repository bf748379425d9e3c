package webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.syvetro.syvetro.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainWebChromeClientTest {
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    MainActivity activity;
    ShadowActivity shadowActivity;
    ShadowApplication application;
    MainWebChromeClient client;
    final List<Uri[]> received = new ArrayList<>();
    final ValueCallback<Uri[]> callback = received::add;

    final WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    };

    /** A page's request for resources; records its answer. */
    static final class PageRequest extends PermissionRequest {
        final String[] resources;
        String[] granted;
        boolean denied;
        PageRequest(String... resources) { this.resources = resources; }
        public Uri getOrigin() { return Uri.parse(MainActivity.homeUrl); }
        public String[] getResources() { return resources; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    @Before
    public void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
        shadowActivity.clearNextStartedActivities();
        application = shadowOf(activity.getApplication());
        client = (MainWebChromeClient) shadowOf(MainActivity.webView).getWebChromeClient();
    }

    @Test
    public void fileChooserAsksForPermissionsThenOpensOnce() {
        client.onShowFileChooser(MainActivity.webView, callback, params);
        assertEquals(3, shadowActivity.getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowActivity.getLastRequestedPermission().requestedPermissions);

        // The host answers the request at once; the saved chooser request is then opened.
        ShadowActivity.IntentForResult chooser = shadowActivity.getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Object[] offered = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        String[] actions = new String[offered.length];
        for (int i = 0; i < offered.length; i++) actions[i] = ((Intent) offered[i]).getAction();
        assertArrayEquals(new String[]{MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_GET_CONTENT,
                MediaStore.Audio.Media.RECORD_SOUND_ACTION, MediaStore.ACTION_VIDEO_CAPTURE}, actions);

        shadowActivity.clearNextStartedActivities();
        activity.onRequestPermissionsResult(3, STORAGE, GRANTED);
        assertNull(shadowActivity.getNextStartedActivityForResult());
    }

    @Test
    public void chooserResultReachesThePage() {
        application.grantPermissions(STORAGE);
        final List<Uri[]> earlier = new ArrayList<>();
        client.onShowFileChooser(MainActivity.webView, earlier::add, params);
        assertNotNull(shadowActivity.getNextStartedActivityForResult());
        client.onShowFileChooser(MainActivity.webView, callback, params);
        assertEquals(1, earlier.size());
        assertNull(earlier.get(0));

        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/1")}, received.get(0));

        client.onShowFileChooser(MainActivity.webView, callback, params);
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.parse(activity.filePath)}, received.get(1));
        assertTrue(activity.filePath.startsWith("file:"));

        client.onShowFileChooser(MainActivity.webView, callback, params);
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(received.get(2));
        assertEquals(3, received.size());
    }

    @Test
    public void pageGetsCameraAndMicrophoneOnlyWhenAllAreGranted() {
        String[] both = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        application.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PageRequest atOnce = new PageRequest(both);
        client.onPermissionRequest(atOnce);
        assertArrayEquals(both, atOnce.granted);

        application.denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        PageRequest asked = new PageRequest(both);
        client.onPermissionRequest(asked);
        assertEquals(1, shadowActivity.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(asked.granted);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(both, asked.granted);

        PageRequest refused = new PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        client.onPermissionRequest(refused);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.denied);
        assertNull(refused.granted);
    }

    @Test
    public void fullscreenVideoCoversTheWindowAndRestoresIt() {
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        int before = decor.getSystemUiVisibility();
        View video = new View(activity);
        final boolean[] hidden = {false};
        client.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() { hidden[0] = true; }
        });
        assertSame(decor, video.getParent());
        assertEquals(3846, decor.getSystemUiVisibility());

        client.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(before, decor.getSystemUiVisibility());
        assertTrue(hidden[0]);
        assertNotNull(client.getDefaultVideoPoster());
    }
}
