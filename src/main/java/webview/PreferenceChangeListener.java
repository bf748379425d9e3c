package webview;

import android.content.SharedPreferences;

/**
 * Listener for shared preference changes; it ignores all changes.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Callback method when changing settings.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
