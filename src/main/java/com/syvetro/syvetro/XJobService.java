/*
 * A scheduled job that runs one poll for each start. onStartJob hands the work to a new thread and
 * returns at once, and that thread calls jobFinished when the PollingTask returns. onCreate
 * restores lastMsgId from the "xData" preferences before any job runs. loadBitmap and handleDelete
 * are static, so XIntentService calls them too.
 */
package com.syvetro.syvetro;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.task.PollingTask;

import webview.ChatMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Job 1: each start polls the chat site once off the main thread and posts a notification for a
 * new message (PollingTask case 3).
 */
public class XJobService extends JobService {
    public static boolean isRunning = false;
    /**
     * Set when a job starts and cleared when the scheduler stops one. A job that finishes on its
     * own leaves it true.
     */
    public static boolean isEnabled = false;
    public static String pollUrl = MainActivity.notifyUrl;
    public static long lastMsgId = 0;

    public SharedPreferences preferences;
    public ChatMessage lastMessage = new ChatMessage();

    /**
     * Downloads and decodes the image. Returns null on any failure.
     */
    public static Bitmap loadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
            // Each phase fails after 15 s without progress, and the catch below then returns null.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            InputStream stream = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, so null also means the bytes
            // were not an image.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The notification's delete action starts the service with "deletenotification".
     */
    public static void handleDelete(Context context, Intent intent) {
        // The intent is null when the system restarts the service without one; the check keeps
        // that case from failing. cancelAll removes every notification this app has posted, not
        // just one.
        if (intent != null && intent.hasExtra("deletenotification"))
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        preferences = getSharedPreferences("xData", 0);
        lastMsgId = preferences.getLong("lastMsgId", 0);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleDelete(this, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        isEnabled = true;
        new Thread(new Runnable() {
            public void run() {
                new PollingTask(3, XJobService.this).run();
                // false reports the work as done and asks for no retry.
                jobFinished(params, false);
            }
        }).start();
        // true tells the scheduler the work goes on in the thread until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        isEnabled = false;
        // false asks the scheduler not to run a stopped job again.
        return false;
    }
}
