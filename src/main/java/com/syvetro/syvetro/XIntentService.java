/*
 * Hosts the chat poller in an IntentService. onCreate sets the static running flag, opens the
 * "xData" preferences and restores the last seen message id before any intent is handled, and
 * onDestroy clears the flag. Each queued intent runs one PollingTask on the single worker thread,
 * so later intents wait until that run returns. Image loading and notification deletion are handed
 * to XJobService's static helpers.
 */
package com.syvetro.syvetro;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import app.task.PollingTask;

import webview.ChatMessage;

/**
 * Polls the chat site once a minute on its worker thread (PollingTask case 2) until destroyed.
 */
public class XIntentService extends IntentService {
    /**
     * Set in onCreate and cleared in onDestroy, so it is true while an instance of this service
     * exists.
     */
    public static boolean isRunning = false;
    public static String pollUrl = MainActivity.notifyUrl;
    public static long lastMsgId = 0;

    public SharedPreferences preferences;
    public ChatMessage lastMessage = new ChatMessage();
    public ConnectivityManager connectivityManager;

    public XIntentService() {
        super("XIntentService");
    }

    public static Bitmap loadBitmap(String url) {
        return XJobService.loadBitmap(url);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        preferences = getSharedPreferences("xData", 0);
        // Reads 0 when no id has been saved yet.
        lastMsgId = preferences.getLong("lastMsgId", 0);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Handled here, since the polling loop holds the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        XJobService.handleDelete(this, intent);
        // super.onStartCommand still queues the intent, so a delete intent also reaches
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new PollingTask(2, this).run();
    }
}
