/*
 * Lifecycle callbacks with a public token field. The test shows CallbackTask case 4 setting it.
 */
package compat;

import android.app.Application;

/**
 * Activity lifecycle callbacks carrying a token.
 */
public abstract class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object token;
}
