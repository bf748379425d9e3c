/*
 * Shows the site at homeUrl in one full-screen InputWebView and sets up the Android side around
 * it: a network callback, the notification permission, a background-data prompt, a repeating
 * alarm, a persisted job and a service start. Static fields expose the latest activity, its
 * started state and its WebView to other classes. Uploads from the page go through
 * openFileChooser, which launches a chooser, and onActivityResult hands the picked or captured URI
 * to the saved callback. onRequestPermissionsResult resumes web permission requests and deferred
 * file choosers held in ChooserState's static fields.
 */
package com.syvetro.syvetro;

import app.task.AlertDialogBuilder;

import webconfig.WebSettingsHelper;

import webview.BackgroundDataClickListener;
import webview.NetworkReloadCallback;
import webview.MainWebChromeClient;
import webview.MainWebViewClient;
import webview.InputWebView;

import app.webview.DialogParams;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.Toast;

import chooser.ChooserState;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import activity.PermissionRequester;

import check.PermissionChecker;

public class MainActivity extends Activity {
    /**
     * Assigned in onCreate to the activity being created.
     */
    public static MainActivity instance = null;
    /**
     * True from onStart until onStop or onDestroy.
     */
    public static boolean isVisible = false;
    /**
     * Replaced by a new InputWebView in every onCreate.
     */
    public static InputWebView webView = null;

    /**
     * Created in onCreate. A cached pool starts threads on demand and reuses idle ones.
     */
    public ExecutorService executor;
    public NetworkReloadCallback networkCallback;
    /**
     * The file: URI string from createImageFile. onActivityResult returns it when the camera
     * result carries no data URI.
     */
    public String filePath;
    public ConnectivityManager connectivityManager = null;
    /**
     * The WebView upload callback still waiting for an answer. openFileChooser answers an older
     * one with null before replacing it, and onActivityResult clears it after answering.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public int restartCount = 0;
    public boolean pendingLoad = false;

    // The system property homeUrl, when set, points the app at another chat site.
    public final static String homeUrl = System.getProperty("homeUrl", "https://" + "app-host.example" + "/");

    /**
     * The same string as homeUrl, so overriding the property moves both.
     */
    public final static String baseUrl = homeUrl;//домен приложения

    /**
     * Bare host names, without scheme or path.
     */
    public final static String[] allowedHosts = {
            "passport.yandex.ru",
            "id.yandex.ru",
    };

    /**
     * Both paths are built on homeUrl. The default homeUrl ends in a slash, so no separator is
     * added here.
     */
    public final static String fileTestUrl = homeUrl + "system/file_test.php";
    public final static String notifyUrl = homeUrl + "system/app_notify2.php";

    /**
     * Builds a name but creates no file. The name is img_ plus the local time as yyyyMMdd_HHmmss
     * plus .jpg, inside the public Pictures directory, which is created if missing. Two calls
     * within the same second give the same path.
     */
    public static String createImageFile() throws IOException {
        String imageFileName = "img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists())
            storageDir.mkdirs();
        return "file:" + storageDir.getAbsolutePath() + "/" + imageFileName + ".jpg"; //image file name
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is opened from a notification carrying the pushnotification extra, all
        // of this app's shown notifications are cleared. onNewIntent does the same when the
        // running activity is reused.
        if (getIntent().hasExtra("pushnotification")) ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        setContentView(R.layout.activity_main);
        instance = this;

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        networkCallback = new NetworkReloadCallback(this);
        // An empty NetworkRequest matches any network. onDestroy removes this callback, so each
        // create and destroy pair registers and unregisters it once.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);

        // scheduleBackgroundJob reads this same "xData" file.
        getSharedPreferences("xData", Context.MODE_PRIVATE);

        executor = Executors.newCachedThreadPool();

        FrameLayout rootLayout = findViewById(R.id.activity_main_screen);
        // Added with MATCH_PARENT in both directions, so it fills activity_main_screen.
        webView = new InputWebView(this, this);
        rootLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // instance and webView were both assigned just above, so the view starts GONE.
        if ((instance != null) && (webView != null)) {
            webView.setVisibility(View.GONE);
        }

        // From Android N, the dialog shows only when the active network is metered and background
        // data is restricted for this app. The message asks whether to open settings and whitelist
        // the app so chat messages arrive promptly.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (connectivityManager.isActiveNetworkMetered()) && (connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)) {
            // предложить внести приложение в белый список фоновых данных
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            DialogParams params = builder.params;
            params.message = "Приложение не может оперативно получать оповещения о новых сообщениях чата. Открыть настройки и внести приложение в белый список, чтобы оперативно получать сообщения из чата?";
            BackgroundDataClickListener listener = new BackgroundDataClickListener(this);
            Context paramsContext = params.context;
            params.positiveButtonText = paramsContext.getText(android.R.string.yes);
            params.positiveButtonListener = listener;
            // Yes runs BackgroundDataClickListener. No gets its label here but no listener.
            params.negativeButtonText = paramsContext.getText(android.R.string.no);
            builder.create().show();
        }

        // From Android 13, notifications need a runtime grant. Request code 112 sends the answer
        // to its own branch in onRequestPermissionsResult, and any exception from the request is
        // swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionChecker.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                try {
                    PermissionRequester.requestPermissions(MainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 112);
                } catch (Exception e) {
                }
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Puts "androidchatapp " in front of the default user agent and keeps the original string
        // after it.
        webView.getSettings().setUserAgentString("androidchatapp " + webView.getSettings().getUserAgentString());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WebSettingsHelper.configure(webView.getSettings());

        // Compatibility mode leaves the WebView to decide, by resource type, whether insecure
        // content may load in a secure page.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // The check is strictly greater than Lollipop, so Lollipop itself keeps the default
        // third-party cookie setting.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new MainWebChromeClient(this));

        // Loading starts only after every setting and both clients are in place, so the first page
        // already uses them.
        webView.loadUrl(homeUrl);

        // периодический запуск приёмника каждые 16 минут
        Context context = getApplicationContext();
        Intent alarmIntent = new Intent(context.getApplicationContext(), XBroadcastReciever.class);
        // FLAG_CANCEL_CURRENT drops an earlier matching pending intent, request code 0, before
        // making a new one. From Android S a mutability flag is required, hence FLAG_IMMUTABLE.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, alarmIntent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        if (alarmManager != null) {
            // The first alarm fires at the current time, then every 16 * 60 * 1000 = 960000 ms.
            // RTC_WAKEUP wakes the device, and each onCreate sets the schedule again.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 16 * 60 * 1000, alarmPendingIntent);
        }

        // The job is scheduled first, then XIntentService is started.
        MainActivity.scheduleBackgroundJob(getApplicationContext());
        startService(new Intent(this, XIntentService.class));
    }

    /**
     * Schedules job 1 for XJobService when the app has no pending job, and resets its jobs when
     * the stored BUILD_TIME differs from the constant here. For example, on the first run the key
     * is absent, so the constant is stored, there is nothing to cancel, and job 1 is scheduled.
     * Later calls, including those from XBroadcastReciever, find the marker and a pending job, and
     * change nothing.
     */
    public static void scheduleBackgroundJob(Context context) {

        SharedPreferences settings = context.getSharedPreferences("xData", Context.MODE_PRIVATE);
        JobScheduler jobs = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (settings != null) {
            if ((!settings.contains("BUILD_TIME")) || (!settings.getString("BUILD_TIME", "-").equalsIgnoreCase("1738683736388"))) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("BUILD_TIME", "1738683736388");
                // apply writes to disk in the background, but the in-memory value changes at once,
                // so later calls in this process already see the new marker.
                editor.apply();
                List<JobInfo> allPendingJobs = null;
                try {
                    allPendingJobs = jobs.getAllPendingJobs();
                } catch (Exception exc) {
                }
                // A changed marker cancels every pending job of this app, so the check below
                // schedules a fresh job 1.
                if ((allPendingJobs != null) && (allPendingJobs.size() > 0))
                    jobs.cancelAll();
            }
            List<JobInfo> allPendingJobs = null;
            try {
                allPendingJobs = jobs.getAllPendingJobs();
            } catch (Exception exc) {
            }
            // If getAllPendingJobs throws, the list stays null and counts as empty, so a job is
            // scheduled.
            if ((allPendingJobs == null) || (allPendingJobs.size() == 0)) {
                ComponentName componentName = new ComponentName(context.getPackageName(), XJobService.class.getName());
                // The job needs any network, survives reboots because it is persisted, and has
                // zero initial backoff.
                JobInfo jobInfo = new JobInfo.Builder(1, componentName)
                        .setBackoffCriteria(0, 0)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .build();
                jobs.schedule(jobInfo);
            }
        }
    }

    /**
     * Back first walks the WebView's history. Only when there is none does the default back run,
     * which finishes the activity.
     */
    @Override
    public final void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes the callback registered in onCreate, pairing each registration with one removal.
        connectivityManager.unregisterNetworkCallback(networkCallback);
        isVisible = false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Writes the in-memory cookies to storage so they outlive the process if it is killed
        // after pausing.
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onStart() {
        super.onStart();
        isVisible = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("pushnotification")) ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 answers a web permission request. Each granted result increments grantedCount,
        // and when it equals the number of resources asked for, the request is granted with all of
        // them. The first denial denies the whole request and resets the count to 0. For example,
        // two resources with results [granted, granted] move the count from 0 to 2 and grant.
        if (requestCode == 1) {
            if (ChooserState.permissionRequest != null) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        ChooserState.permissionRequest.deny();
                        ChooserState.permissionRequest = null;
                        ChooserState.grantedCount = 0;
                        break;
                    } else {
                        if (++ChooserState.grantedCount == ChooserState.permissionRequest.getResources().length) {
                            PermissionRequest request = ChooserState.permissionRequest;
                            request.grant(request.getResources());
                            ChooserState.permissionRequest = null;
                        }
                    }
                }
            }
        } else if (requestCode == 3) {
            // Code 3 reopens a file chooser deferred until this answer, whatever the grant
            // results. The saved callback and params are then cleared so it runs only once.
            if ((webView != null) && (ChooserState.fileCallback != null) && (ChooserState.fileChooserParams != null)) {
                openFileChooser(ChooserState.fileCallback, ChooserState.fileChooserParams);
                ChooserState.fileCallback = null;
                ChooserState.fileChooserParams = null;
            }
        } else if (requestCode == 112) {
            if (grantResults.length > 0) {
            }
        }
    }

    public final void openFileChooser(final ValueCallback<Uri[]> callback, final WebChromeClient.FileChooserParams fileChooserParams) {

        // A WebView upload callback expects one answer, so a still-waiting one gets null before
        // being replaced.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            this.filePath = createImageFile();
        } catch (IOException ex) {
            Toast.makeText(getApplicationContext(), "Image file creation failed. " + ex.toString(), Toast.LENGTH_LONG).show();
        }

        // Without a path the camera capture is left out, because it would have nowhere to write.
        if (this.filePath != null)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(this.filePath));
        else
            takePictureIntent = null;

        Intent soundRecIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        Intent photoGalleryIntent = new Intent(Intent.ACTION_PICK);
        photoGalleryIntent.setType("image/*, video/mp4");

        String audio_types[] = {"audio/mpeg", "audio/aac",};
        Intent audioFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        audioFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        audioFileIntent.setType("audio/mpeg, audio/aac");
        audioFileIntent.putExtra(Intent.EXTRA_MIME_TYPES, audio_types);

        // Built from the page's own file input, with its accept types passed on as
        // EXTRA_MIME_TYPES.
        Intent fileSelectionIntent = fileChooserParams.createIntent();
        fileSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.getAcceptTypes());

        Intent[] intentArray;
        // The order is camera, the page's picker, sound recorder, then video. Without a camera
        // path the first entry is dropped.
        if (takePictureIntent != null)
            intentArray = new Intent[] { takePictureIntent, fileSelectionIntent, soundRecIntent, takeVideoIntent };
        else
            intentArray = new Intent[] { fileSelectionIntent, soundRecIntent, takeVideoIntent };

        // The gallery pick is the chooser's main intent and the array adds extra entries. Request
        // code 1 routes the result to onActivityResult.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, photoGalleryIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, 1);

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the chooser's request 1 is handled. Cancel or failure passes null to the callback,
        // and the callback is cleared afterwards.
        if (requestCode == 1) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && 1 == requestCode) {
                if (null == filePathCallback) {
                    return;
                }
                // No data URI means a camera capture written to filePath, so that path is
                // returned. Otherwise the returned data string becomes the single result.
                if (intent == null || intent.getData() == null) {
                    if (filePath != null) {
                        results = new Uri[] { Uri.parse(filePath) };
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) results = new Uri[] { Uri.parse(dataString) };
                }
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(results);
            }
            filePathCallback = null;
        }
    }

}
