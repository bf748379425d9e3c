/*
 * The abstract base of keyed parcel sections. startSection begins a section under an int key,
 * containsKey looks for one, and nest() returns a writer for sections inside the current one. The
 * constructor stores the maps it is given without copying them.
 */
package parcel;

import collection.CacheMap;

/**
 * Base of the parcel section writers. The three caches are shared with nested writers.
 */
public abstract class ParcelWriterBase {
    public final CacheMap readers;
    public final CacheMap writers;
    public final CacheMap types;

    public ParcelWriterBase(CacheMap readers, CacheMap writers, CacheMap types) {
        this.readers = readers;
        this.writers = writers;
        this.types = types;
    }

    public abstract ParcelWriterBase nest();

    public abstract boolean containsKey(int sectionKey);

    public abstract void startSection(int sectionKey);
}
