/*
 * Drives MainActivity under Robolectric to check its start-up wiring, how the page client shows
 * and hides views and reloads, link routing, back navigation and the background-data dialog. Each
 * test builds a new activity and then reaches the WebView through the static MainActivity.webView,
 * so it sees the view of whichever activity was created last. Main-looper time only moves when a
 * test calls idle or idleFor, so delayed reloads fire exactly when the test allows them.
 */
package com.syvetro.syvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import webview.InputWebView;
import webview.MainWebChromeClient;
import webview.MainWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup runs the whole start-up lifecycle; clearing started activities drops intents launched
     * during start-up, so later checks see only what the test itself causes. Started services are
     * not cleared, which the first test relies on.
     */
    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void opensHomePageHiddenAndSetsUpPolling() {
        MainActivity activity = open();
        InputWebView webView = MainActivity.webView;
        ShadowWebView shadowWebView = shadowOf(webView);
        // The WebView must sit directly in the activity_main_screen container.
        assertSame(activity.findViewById(R.id.activity_main_screen), webView.getParent());
        // The page stays hidden until the client reports that a page started loading.
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(System.getProperty("homeUrl"), shadowWebView.getLastLoadedUrl());
        // notifyUrl is homeUrl plus a relative path, so homeUrl is expected to end with a slash.
        assertEquals(MainActivity.homeUrl + "system/app_notify2.php", MainActivity.notifyUrl);
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getUserAgentString().startsWith("androidchatapp "));
        assertFalse(settings.getSafeBrowsingEnabled());
        assertTrue(shadowWebView.getWebViewClient() instanceof MainWebViewClient);
        assertTrue(shadowWebView.getWebChromeClient() instanceof MainWebChromeClient);

        Context app = RuntimeEnvironment.getApplication();
        // Only the first scheduled alarm is checked: 16 * 60 * 1000 = 960000 ms, a repeat every 16
        // minutes.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0);
        assertEquals(16 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(XBroadcastReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(XJobService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
        // This service start survives open because open clears only started activities.
        assertEquals(XIntentService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    }

    @Test
    public void pageStartShowsPageAndErrorShowsOfflineLayoutUntilReload() {
        MainActivity activity = open();
        InputWebView webView = MainActivity.webView;
        MainWebViewClient client = (MainWebViewClient) shadowOf(webView).getWebViewClient();
        View offline = activity.findViewById(R.id.mylayout);

        client.onPageStarted(webView, MainActivity.homeUrl, null);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, offline.getVisibility());

        // With restartCount at 1, the test expects an error to schedule a reload 10 seconds later.
        activity.restartCount = 1;
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP.
        client.onReceivedError(webView, -2, "offline", MainActivity.homeUrl);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, offline.getVisibility());
        // After 9 seconds there is still no reload; one more second crosses the 10-second mark and
        // exactly one reload runs.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertFalse(activity.pendingLoad);

        // A network that becomes available reloads a page that failed while none was up.
        activity.restartCount = 0;
        client.onReceivedError(webView, -2, "offline", MainActivity.homeUrl);
        // A null Network is passed; the test expects the callback to reload anyway.
        activity.networkCallback.onAvailable(null);
        // The count is cumulative, so 2 means this callback added one reload to the earlier one.
        assertEquals(2, shadowOf(webView).getReloadInvocations());
        assertFalse(activity.pendingLoad);
    }

    @Test
    public void foreignLinksOpenInAnotherAppAndOwnHostsStay() {
        MainActivity activity = open();
        InputWebView webView = MainActivity.webView;
        MainWebViewClient client = (MainWebViewClient) shadowOf(webView).getWebViewClient();

        // Returning true means the WebView does not load the URL itself; an ACTION_VIEW intent
        // carrying it is started instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://other.example/page", intent.getDataString());

        // The app's own home URL and the two listed hosts return false and stay inside the
        // WebView.
        for (String url : new String[]{MainActivity.homeUrl + "room", "https://m.portal.example/", "https://id.yandex.ru/auth"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(webView, url));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link that no installed app can open is dropped instead of crashing the app.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent;
        // the client still returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/page"));
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        MainActivity activity = open();
        ShadowWebView webView = shadowOf(MainActivity.webView);
        // The shadow flag stands for history; with it set, back calls goBack and the activity
        // stays open.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restrictedBackgroundDataDialogOpensSettingsOnYesOnly() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The status must be set before open, because the dialog is shown during start-up.
        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        MainActivity activity = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Приложение не может"));

        // Idling the looper runs the posted click handling; the negative button only dismisses the
        // dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The dialog is shown again because the negative click dismissed it; the positive button
        // then opens the settings screen for this package.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:com.syvetro.syvetro"), intent.getData());
    }
}
