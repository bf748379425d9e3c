/*
 * A mutable box with one untyped value. ServiceHolder puts a ContentSource in it, and the test
 * puts a FontCallback in it for CallbackTask case 0.
 */
package core;

/**
 * Holds one value that the task reading it casts to the type it needs.
 */
public final class FontHolder {
    public Object value;
}
