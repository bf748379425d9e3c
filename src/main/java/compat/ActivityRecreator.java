/*
 * Looks up two overloads of the hidden ActivityThread.performStopActivity once, when the class is
 * initialized, and keeps each one as a Method or null. find catches every Throwable (a missing
 * class or method, or refused access), so callers must null-check each field and use the overload
 * that exists.
 */
package compat;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * ActivityThread's performStopActivity variants, found by reflection; null where absent.
 */
public final class ActivityRecreator {
    public static final Method performStopActivity3ParamsMethod = find(IBinder.class, boolean.class, String.class);
    public static final Method performStopActivity2ParamsMethod = find(IBinder.class, boolean.class);

    private static Method find(Class<?>... parameterTypes) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            return null;
        }
    }
}
