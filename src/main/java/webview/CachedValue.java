package webview;

public final class CachedValue {
    public long timestamp;
    public String name;
    public String value;
}
