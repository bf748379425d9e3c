/*
 * Static wrappers for android.os.Trace. Each begin needs a matching end on the same thread.
 */
package trace;

import android.os.Trace;

/**
 * System trace sections.
 */
public final class TraceSection {
    public static void begin(String sectionName) {
        Trace.beginSection(sectionName);
    }

    public static void end() {
        Trace.endSection();
    }
}
