/*
 * Prints to standard output and makes no assertions, so findings never fail it; only an exception
 * outside the try block would. The output gives the loaded URL, whether the WebView or the offline
 * layout is visible, every pending job, and every alarm with its interval in whole minutes.
 */
package com.syvetro.syvetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

import webview.MainWebViewClient;

/**
 * The start, not part of the test run (README): launches MainActivity in its host, Robolectric,
 * through create, start and resume, and prints what the screen holds. As the WebView engine
 * would, it tells the page client that the page started when the site answers, else that it failed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        ShadowWebView webView = shadowOf(MainActivity.webView);
        String url = webView.getLastLoadedUrl();
        try {
            // Only the response code is read, so any HTTP status counts as an answer; a refused
            // connection or unknown host throws and takes the failure branch.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            System.out.println("site answered: HTTP " + connection.getResponseCode());
            webView.getWebViewClient().onPageStarted(MainActivity.webView, url, null);
        } catch (Exception e) {
            System.out.println("site did not answer: " + e);
            ((MainWebViewClient) webView.getWebViewClient()).onReceivedError(MainActivity.webView, -2, e.toString(), url);
        }
        System.out.println("WebView loaded: " + url);
        System.out.println("WebView shows: " + (MainActivity.webView.getVisibility() == View.VISIBLE));
        System.out.println("mylayout shows: " + (activity.findViewById(R.id.mylayout).getVisibility() == View.VISIBLE));
        for (JobInfo job : ((JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            System.out.println("job " + job.getId() + ": " + job.getService().getClassName());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            System.out.println("alarm every " + alarm.getIntervalMs() / 60000 + " min: " + shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
