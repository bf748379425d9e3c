/*
 * A mutable staging object for a notification. Callers set the public fields, plus the icon,
 * defaults and flags on the embedded notification, and then call build() once. build creates the
 * "messages" channel on API 26 and later, copies every field into a Notification.Builder, adds the
 * actions in list order and merges the staged flags into the result. limitText is a separate step:
 * build uses the texts exactly as they were set.
 */
package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a notification's parts. The icon, flags and defaults are set on notification directly;
 * build() returns a platform Notification carrying all of them.
 */
public final class NotificationBuilder {
    /** Longest text kept. */
    public static final int MAX_TEXT_LENGTH = 5 * 1024;
    /** Channel the notifications are posted on from API 26. */
    public static final String CHANNEL_ID = "messages";

    public final Context context;
    /**
     * build reads only its icon, defaults and flags from it and returns a new Notification object.
     */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    /**
     * Used only below API 26. From 26 on, the channel importance decides instead.
     */
    public int priority;
    /**
     * An empty list adds no buttons.
     */
    public List<NotificationAction> actions = new ArrayList<>();
    public PendingIntent contentIntent;
    public String category;
    public Bitmap largeIcon;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    public static CharSequence limitText(CharSequence text) {
        if (text != null && text.length() > MAX_TEXT_LENGTH) {
            // Example: a text of 6,000 characters keeps its first 5,120. Null and shorter texts
            // come back as the same object.
            return text.subSequence(0, MAX_TEXT_LENGTH);
        }
        return text;
    }

    public void setLargeIcon(Bitmap icon) {
        largeIcon = icon;
    }

    public Notification build() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists does not reset an importance the user
            // changed, so the call can repeat on every build without losing that choice.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The small icon comes from notification.icon, so set it before calling build().
        builder.setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(priority)
                .setContentIntent(contentIntent)
                .setCategory(category)
                .setLargeIcon(largeIcon)
                .setDefaults(notification.defaults);
        for (NotificationAction action : actions) {
            builder.addAction(action.icon, action.title, action.intent);
        }
        Notification built = builder.build();
        // The OR keeps the flags the builder set itself and adds the staged ones. For example,
        // FLAG_AUTO_CANCEL set on notification.flags is still set in the result.
        built.flags |= notification.flags;
        return built;
    }
}
