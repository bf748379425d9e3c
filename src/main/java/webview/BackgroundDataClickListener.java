/*
 * Opens the system settings screen for this app's background data restrictions when any button of
 * the dialog is pressed. The dialog and which arguments are ignored.
 */
package webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.syvetro.syvetro.MainActivity;

/**
 * Переводит пользователя в настройки ограничений фоновых данных приложения.
 * <p>
 * Transfers user to Background data settings of the application.
 */
public final class BackgroundDataClickListener implements DialogInterface.OnClickListener {
    /**
     * Activity whose package settings are opened.
     */
    public final MainActivity activity;

    /**
     * Stores the activity.
     *
     * @param activity application activity
     */
    public BackgroundDataClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the background data settings of this package.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent;
        // The "package:" URI points the settings screen at this app's own package.
        intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
