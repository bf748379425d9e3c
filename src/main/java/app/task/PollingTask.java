/*
 * Runs one of several deferred jobs chosen by taskType, with target cast to the type that job
 * needs. One job advances a fling scroll by one frame and reposts itself until the fling ends. Two
 * jobs poll a message endpoint: one loops with a one-minute sleep while XIntentService runs, and
 * one polls once for XJobService. When a newer message is found, the polling jobs post a
 * notification and persist the newest id. They share static state on those services: isRunning,
 * pollUrl and lastMsgId. They also read MainActivity.isVisible and skip polling while the activity
 * is on screen. The remaining jobs dispatch delayed process lifecycle events, advance an animated
 * drawable, refresh a view's drawable state, or open a toolbar's overflow menu.
 */
package app.task;

import core.FontHolder;
import core.ViewPostHelper;

import scroll.FlingController;
import scroll.FlingScroller;
import scroll.ScrollHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.syvetro.syvetro.MainActivity;
import com.syvetro.syvetro.R;
import com.syvetro.syvetro.XIntentService;
import com.syvetro.syvetro.XJobService;

import drawable.AnimatedDrawable;

import ui.MenuPresenter;
import ui.TintedDrawableView;

import compat.NotificationAction;
import compat.NotificationBuilder;

import webview.ChatMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class PollingTask implements Runnable {
    /**
     * Selects the job in run(); any value other than 0 to 6 falls to the toolbar overflow case.
     */
    public final int taskType;
    /**
     * Object the job acts on; its runtime type must match the cast used by the chosen case.
     */
    public final Object target;

    public PollingTask(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
    }

    /**
     * Builds a type-0 task around the holder.
     */
    public PollingTask(FontHolder holder, int mode) {
        this.taskType = 0;
        this.target = holder;
    }

    public void run() {
        switch (this.taskType) {
            case 0:
                Object holderValue = ((FontHolder) target).value;
                break;
            case 1:
                FlingController controller = (FlingController) target;
                // Does nothing once the controller is no longer animating, which ends the repost
                // chain.
                if (controller.animating) {
                    FlingScroller scroller = controller.scroller;
                    // On the first frame after a reset, the start and last-frame times are set to
                    // now and any stop time is cleared (-1). This makes the first elapsed interval
                    // near zero, so the list does not jump.
                    if (controller.needsReset) {
                        controller.needsReset = false;

                        scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.deltaTime = scroller.startTime;
                        scroller.stopTime = -1L;
                        scroller.stopValue = 0.5F;
                    }

                    // Keeps going while no stop is set or the clock is still within
                    // rampDownDuration after stopTime, and shouldAnimate() allows it. For example,
                    // with stopTime 1000 and rampDownDuration 500, frames continue until 1500.
                    if ((scroller.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.stopTime + scroller.rampDownDuration) && controller.shouldAnimate()) {
                        // Sends one ACTION_CANCEL to the target view so any touch sequence in
                        // progress there is ended before programmatic scrolling; the event is
                        // recycled after use.
                        if (controller.needsCancel) {
                            controller.needsCancel = false;
                            long eventTime = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                            controller.target.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }

                        // A deltaTime of zero means the start time was never recorded, so no
                        // interval can be measured.
                        if (scroller.deltaTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }

                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        float progress = scroller.getValueAt(currentTime);
                        long elapsed = currentTime - scroller.deltaTime;
                        // deltaTime is advanced to now so the next frame measures only its own
                        // interval.
                        scroller.deltaTime = currentTime;

                        // The factor 4p - 4p² is 0 at p = 0 and p = 1 and peaks at 1 when p = 0.5.
                        // For example, elapsed 16, p 0.5 and velocity 10 give delta = (int)(16 ×
                        // 1.0 × 10) = 160.
                        int delta = (int) (elapsed * (progress * 4.0F + -4.0F * progress * progress) * scroller.velocity);
                        ScrollHelper.scrollListBy(controller.listView, delta);

                        // Reposts this same task for the next animation frame, so scrolling
                        // continues frame by frame until the else branch clears animating.
                        ViewPostHelper.postOnAnimation(controller.target, this);
                    } else {
                        controller.animating = false;
                    }
                }
                break;
            case 2:
                // Blocks in a loop with network calls and a one-minute sleep until isRunning is
                // cleared, so it must run on a worker thread. The flag is checked only between
                // passes, so stopping can take up to a minute plus request time.
                while (XIntentService.isRunning) {
                    XIntentService service = (XIntentService) target;

                    // With no connected active network the request is skipped, but the loop still
                    // sleeps before checking again.
                    NetworkInfo networkInfo = service.connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        // Polling is skipped while the main activity is visible, since the web
                        // page is then on screen.
                        if (!MainActivity.isVisible) {
                            // The last seen id is sent as the query, for example lastMsgId 42
                            // gives pollUrl followed by "?id=42".
                            String url = XIntentService.pollUrl + "?id=" + Long.toString(XIntentService.lastMsgId);
                            String response = null;
                            HttpURLConnection connection = null;
                            try {
                                connection = (HttpURLConnection) (new URL(url)).openConnection();
                                connection.setRequestMethod("GET");

                                CookieManager cookieManager = CookieManager.getInstance();
                                // Reuses the WebView's cookie for this URL so the poll is made in
                                // the same web session.
                                String cookie = cookieManager.getCookie(url);
                                if (cookie != null) {
                                    connection.setRequestProperty("Cookie", cookie);
                                }

                                connection.setReadTimeout(15000);
                                connection.setConnectTimeout(15000);
                                connection.connect();
                                InputStreamReader inputReader = new InputStreamReader(connection.getInputStream());
                                BufferedReader reader = new BufferedReader(inputReader);
                                StringBuilder builder = new StringBuilder();

                                String line;
                                // Lines are joined without separators, which suits a single JSON
                                // object.
                                for (; (line = reader.readLine()) != null; ) {
                                    builder.append(line);
                                }

                                reader.close();
                                inputReader.close();
                                response = builder.toString();
                            } catch (Exception e) {
                            } finally {
                                if (connection != null) {
                                    connection.disconnect();
                                }
                            }

                            // A request that failed leaves response null, and an empty body is
                            // also skipped, so nothing is parsed on either.
                            if (response != null && response.length() != 0) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // Only a response with logsres equal to 1 carries a message. A
                                    // missing field makes getInt or getString throw, and the outer
                                    // catch drops that response.
                                    if (json.getInt("logsres") == 1) {
                                        long messageId = json.getLong("logsid");
                                        String text = json.getString("logsmsg");
                                        String sender = json.getString("logshunt");
                                        String senderAvatar = json.getString("logshuntava");
                                        // Ids not greater than the last handled one are ignored,
                                        // so the same message is never notified twice from this
                                        // loop.
                                        if (messageId > XIntentService.lastMsgId) {
                                            // The service's single message object is overwritten
                                            // in place rather than a new one being created.
                                            ChatMessage message = service.lastMessage;
                                            message.id = messageId;
                                            message.text = text;
                                            message.sender = sender;
                                            Bitmap avatar = XIntentService.loadBitmap(senderAvatar);
                                            // No notification is shown and lastMsgId is not
                                            // advanced when the avatar fails to load. The same
                                            // message is then tried again on the next pass.
                                            if (avatar != null) {
                                                Intent openIntent = new Intent(service.getApplicationContext(), MainActivity.class);
                                                openIntent.putExtra("pushnotification", "yes");
                                                // CLEAR_TOP with SINGLE_TOP brings an existing
                                                // MainActivity forward instead of stacking a new
                                                // copy, and the extra marks the launch as coming
                                                // from a notification.
                                                openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                // On Android 12 (API 31) and later a mutability flag
                                                // is required, so FLAG_IMMUTABLE is added there; the
                                                // intent is one-shot on every version.
                                                PendingIntent openPending = PendingIntent.getActivity(service, 0, openIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
                                                // The delete action sends a "deletenotification"
                                                // extra back to this same service.
                                                Intent deleteIntent = new Intent(service, XIntentService.class);
                                                deleteIntent.putExtra("deletenotification", "yes");
                                                PendingIntent deletePending = PendingIntent.getService(service, 0, deleteIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
                                                NotificationBuilder notificationBuilder = new NotificationBuilder(service);
                                                Notification notification = notificationBuilder.notification;
                                                notification.icon = R.mipmap.ic_notify;
                                                notificationBuilder.contentTitle = NotificationBuilder.limitText(message.sender);
                                                notificationBuilder.contentText = NotificationBuilder.limitText(message.text);
                                                notificationBuilder.priority = Notification.PRIORITY_HIGH;
                                                String label = service.getString(R.string.action_delete);
                                                // Delete is added before Open, which sets the order
                                                // of the action buttons.
                                                notificationBuilder.actions.add(new NotificationAction(R.mipmap.ic_delete, label, deletePending));
                                                label = service.getString(R.string.action_open);
                                                notificationBuilder.actions.add(new NotificationAction(R.mipmap.ic_open, label, openPending));
                                                notificationBuilder.contentIntent = openPending;
                                                notification.defaults = Notification.DEFAULT_ALL;
                                                // AUTO_CANCEL removes the notification when it is
                                                // tapped.
                                                notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                                                notificationBuilder.setLargeIcon(avatar);
                                                notificationBuilder.category = "msg";
                                                Notification built = notificationBuilder.build();
                                                NotificationManager manager = (NotificationManager) service.getSystemService("notification");
                                                // The message id is the tag and 1 the id. Each
                                                // message therefore gets its own notification, and a
                                                // repeat of the same id would replace it.
                                                String tag = String.valueOf(message.id);
                                                manager.notify(tag, 1, built);
                                                long lastId = message.id;
                                                // The static id is updated at once for the next poll
                                                // and persisted under "lastMsgId".
                                                // SharedPreferences.apply writes to disk
                                                // asynchronously.
                                                XIntentService.lastMsgId = lastId;
                                                SharedPreferences.Editor editor = service.preferences.edit();
                                                editor.putLong("lastMsgId", lastId);
                                                editor.apply();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    try {
                        // One pass per minute; an interrupt only cuts the current sleep short.
                        Thread.sleep(60000L);
                    } catch (Exception e) {
                    }
                }
                break;
            case 3:
                // One poll per run() with no loop or sleep. It runs only while the job service is
                // running and enabled and the main activity is hidden; scheduling repeats is left
                // to the caller.
                if (XJobService.isRunning && XJobService.isEnabled && !MainActivity.isVisible) {
                    XJobService service = (XJobService) target;
                    // Same request as the looping poll, but built from XJobService's own pollUrl
                    // and lastMsgId.
                    String url = XJobService.pollUrl + "?id=" + Long.toString(XJobService.lastMsgId);
                    String response = null;
                    HttpURLConnection connection = null;

                    try {
                        URL requestUrl = new URL(url);
                        connection = (HttpURLConnection) requestUrl.openConnection();
                        connection.setRequestMethod("GET");
                        CookieManager cookieManager = CookieManager.getInstance();
                        String cookie = cookieManager.getCookie(url);
                        if (cookie != null) {
                            connection.setRequestProperty("Cookie", cookie);
                        }

                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        connection.connect();
                        InputStreamReader inputReader = new InputStreamReader(connection.getInputStream());
                        BufferedReader reader = new BufferedReader(inputReader);
                        StringBuilder builder = new StringBuilder();

                        String line;
                        for (; (line = reader.readLine()) != null; ) {
                            builder.append(line);
                        }

                        reader.close();
                        inputReader.close();
                        response = builder.toString();
                    } catch (Exception e) {
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }

                    // Parsing and notification follow the looping poll, using XJobService's
                    // statics and intents.
                    if (response != null && response.length() != 0) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("logsres") == 1) {
                                long messageId = json.getLong("logsid");
                                String text = json.getString("logsmsg");
                                String sender = json.getString("logshunt");
                                String senderAvatar = json.getString("logshuntava");
                                // Older or repeated ids are ignored here too, against
                                // XJobService's own last id.
                                if (messageId > XJobService.lastMsgId) {
                                    ChatMessage message = service.lastMessage;
                                    message.id = messageId;
                                    message.text = text;
                                    message.sender = sender;
                                    Bitmap avatar = XJobService.loadBitmap(senderAvatar);
                                    // A failed avatar load skips this message without advancing
                                    // the id, so a later run retries it.
                                    if (avatar != null) {
                                        Intent openIntent = new Intent(service.getApplicationContext(), MainActivity.class);
                                        openIntent.putExtra("pushnotification", "yes");
                                        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        PendingIntent openPending = PendingIntent.getActivity(service, 0, openIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
                                        // The delete action targets the job service class, with
                                        // the same "deletenotification" extra.
                                        Intent deleteIntent = new Intent(service, XJobService.class);
                                        deleteIntent.putExtra("deletenotification", "yes");
                                        PendingIntent deletePending = PendingIntent.getService(service, 0, deleteIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
                                        NotificationBuilder notificationBuilder = new NotificationBuilder(service);
                                        Notification notification = notificationBuilder.notification;
                                        notification.icon = R.mipmap.ic_notify;
                                        notificationBuilder.contentTitle = NotificationBuilder.limitText(message.sender);
                                        notificationBuilder.contentText = NotificationBuilder.limitText(message.text);
                                        notificationBuilder.priority = Notification.PRIORITY_HIGH;
                                        String label = service.getString(R.string.action_delete);
                                        notificationBuilder.actions.add(new NotificationAction(R.mipmap.ic_delete, label, deletePending));
                                        label = service.getString(R.string.action_open);
                                        notificationBuilder.actions.add(new NotificationAction(R.mipmap.ic_open, label, openPending));
                                        notificationBuilder.contentIntent = openPending;
                                        notification.defaults = Notification.DEFAULT_ALL;
                                        notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                                        notificationBuilder.setLargeIcon(avatar);
                                        notificationBuilder.category = "msg";
                                        Notification built = notificationBuilder.build();
                                        NotificationManager manager = (NotificationManager) service.getSystemService("notification");
                                        String tag = String.valueOf(message.id);
                                        manager.notify(tag, 1, built);
                                        long lastId = message.id;
                                        // Advances and persists the job service's id, which is
                                        // separate from the intent service's copy.
                                        XJobService.lastMsgId = lastId;
                                        SharedPreferences.Editor editor = service.preferences.edit();
                                        editor.putLong("lastMsgId", lastId);
                                        editor.apply();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            case 4:
                // Dispatches the delayed process-wide pause and stop events.
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
                // ON_PAUSE is sent only when no activity is still resumed; mPauseSent records that
                // it went out.
                if (owner.mResumedCounter == 0) {
                    owner.mPauseSent = true;
                    owner.mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }

                if (owner.mStartedCounter == 0) {
                    // ON_STOP needs both zero started activities and an earlier pause. This keeps
                    // ON_STOP from ever being sent before ON_PAUSE.
                    if (owner.mPauseSent) {
                        owner.mRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                        owner.mStopSent = true;
                    }
                }
                break;
            case 5:
                AnimatedDrawable drawable = (AnimatedDrawable) target;
                // Advances the drawable's animation, then invalidateSelf requests a redraw so the
                // new frame is drawn.
                drawable.animate(true);
                drawable.invalidateSelf();
                break;
            case 6:
                TintedDrawableView view = (TintedDrawableView) target;
                // The reference to the posted refresh is cleared before the state is recomputed.
                view.pendingRunnable = null;
                view.drawableStateChanged();
                break;
            default:
                Toolbar toolbar = (Toolbar) target;
                ActionMenuView menuView = toolbar.mMenuView;
                // The overflow menu opens only when the toolbar has a menu view and that view has
                // a presenter; otherwise nothing happens.
                if (menuView != null) {
                    MenuPresenter presenter = menuView.mPresenter;
                    if (presenter != null) {
                        presenter.showOverflowMenu();
                    }
                }
                break;
        }
    }
}
