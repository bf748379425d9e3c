/*
 * A generic HashMap subclass that adds nothing and only gives the map type its own name.
 */
package collection;

import java.util.HashMap;

public final class WrapperMap<K, V> extends HashMap<K, V> {
}
