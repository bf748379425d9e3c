/*
 * An untyped HashMap subclass with no members. ParcelWriterBase uses it for its three caches.
 */
package collection;

import java.util.HashMap;

public final class CacheMap extends HashMap<Object, Object> {
}
