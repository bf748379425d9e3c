/*
 * Writes data into a Parcel as a run of sections, each starting with a two-int header that holds
 * the section's size and key. startSection first writes a 0 as the size placeholder. When the next
 * section starts, it goes back and overwrites that placeholder with the real size. containsKey
 * reads the headers forward from a cursor it keeps between calls, and it moves the parcel's data
 * position as it goes. nest makes a child writer at the current data position. The child shares
 * this writer's reader, writer and type caches.
 */
package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import collection.CacheMap;

/**
 * Writes data into the underlying {@code Parcel} in separate sections based on the non-negative section keys.
 *
 * The section keys do not have to be organized in any particular order.  Section keys do not have to be sequential.
 * However, bear in mind that seeking to a section key requires a search for that key using a sequential scan through
 * all of the previous sections in the {@code Parcel}.
 */
public final class ParcelSectionWriter extends ParcelWriterBase {
    public final Parcel parcel;
    public final int dataStart;
    public final int dataEnd;
    public final String indent;

    /**
     * Maps each started key to the offset of its header, so startSection can go back and fill in
     * the size. A repeated key overwrites its earlier offset.
     */
    public final SparseIntArray sectionOffsets;

    /**
     * Scan cursor for containsKey. After a scan it sits on the next unread header, or on dataEnd.
     */
    public int position;
    /**
     * The open section's key, or -1 while no section has been started. At -1 there is no size to
     * fill in.
     */
    public int sectionKey;
    /**
     * Key from the header read most recently by containsKey. It starts at -1, so the first search
     * for a non-negative key reads a header.
     */
    public int nextSectionKey;

    /**
     * Writes parcelable data into the specified {@code Parcel} starting at the current
     * data position.
     *
     * ParcelSectionWriter should be the only thing touching the {@code Parcel} while it
     * is in use.
     *
     * @see Parcel#dataPosition()
     *
     * @param parcel The {@code Parcel} that holds the parcelable data.
     */
    public ParcelSectionWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new CacheMap(), new CacheMap(), new CacheMap());
    }

    /**
     * Helper constructor.
     */
    public ParcelSectionWriter(Parcel parcel, int dataPosition, int dataEnd, String indent,
                               CacheMap readers, CacheMap writers, CacheMap types) {
        super(readers, writers, types);
        this.parcel = parcel;
        dataStart = dataPosition;
        this.dataEnd = dataEnd;
        position = dataPosition;
        this.indent = indent;

        sectionOffsets = new SparseIntArray();
        sectionKey = -1;
        nextSectionKey = -1;
    }

    /**
     * Writes all subsequent data into a nested section of the current one.
     *
     * @return The {@code ParcelSectionWriter} for the nested section.
     */
    @Override
    public ParcelSectionWriter nest() {
        Parcel p = parcel;
        final int pos = p.dataPosition();
        // If containsKey has never moved the cursor, the child is bounded by this writer's end.
        // Otherwise it is bounded by the cursor, which is the start of the header after the last
        // one read.
        int end = position == dataStart ? dataEnd : position;
        final String ind = indent + "  ";
        CacheMap r = readers;
        CacheMap t = types;
        CacheMap w = writers;
        return new ParcelSectionWriter(p, pos, end, ind, r, w, t);
    }

    /**
     * @param sectionKey The section key to look for.
     *
     * @return True if the specified section key is present in the {@code Parcel}; false otherwise.
     */
    @Override
    public boolean containsKey(int sectionKey) {
        // Headers at 100 (size 20, key 5) and 120 (size 0, key 7), with dataEnd 140.
        // containsKey(7) reads key 5 and moves to 120. It then reads key 7 and jumps to 140,
        // leaves the loop and returns true.
        while (position < dataEnd) {
            if (nextSectionKey == sectionKey) {
                return true;
            }
            else if (nextSectionKey > sectionKey) {
                return false;
            }

            Parcel p = parcel;
            p.setDataPosition(position);
            int sectionSize = p.readInt();
            nextSectionKey = p.readInt();
            // The last section's size is never written; its 0 means it runs to the end.
            position = sectionSize == 0 ? dataEnd : position + sectionSize;
        }

        return nextSectionKey == sectionKey;
    }

    /**
     * Starts a new data section in this {@code Parcel} with the specified key.
     *
     * Once a new section has started, all subsequent calls to write the {@code Parcel} will
     * affect the data in that section.  In order to begin new section, simply call
     * {@link #startSection(int)} again with the new key.
     *
     * @param sectionKey The new section key.
     */
    @Override
    public void startSection(int sectionKey) {
        int prevKey = this.sectionKey;
        SparseIntArray offsets = sectionOffsets;
        Parcel p = parcel;
        // Size counts from the start of the header. A section starting at 100 whose data ends at
        // 120 gets size 20. The position is then put back at 120, so writing continues after that
        // data.
        if (prevKey >= 0) {
            int prevStart = offsets.get(prevKey);
            int size = p.dataPosition() - prevStart;
            p.setDataPosition(prevStart);
            p.writeInt(size);
            p.setDataPosition(prevStart + size);
        }

        this.sectionKey = sectionKey;
        offsets.put(sectionKey, p.dataPosition());
        // 0 is the size placeholder. It stays 0 if no later section starts.
        p.writeInt(0);
        p.writeInt(sectionKey);
    }
}
