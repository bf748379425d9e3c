package trace;

public final class TraceConfig {
    public static int level = 0;
}
