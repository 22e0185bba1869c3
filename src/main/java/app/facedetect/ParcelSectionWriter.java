/*
 * Writes and walks a parcel as a run of sections, each led by an int size and an int key.
 * writeHeader records where each header starts and fills in the previous section's size only once
 * the next header is written. skipToField hops from header to header using those sizes.
 * createChild opens a nested writer that starts at the parcel's current position and shares this
 * writer's three caches.
 */
package app.facedetect;

import camerax.pigeon.MessageBuilder;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.f_2;

public final class ParcelSectionWriter extends FragmentUtils {

    public final int limit;

    public final Parcel parcel;
    public int position;

    public final int start;

    public final String indent;

    /**
     * Maps each key to its header's parcel offset; a repeated key overwrites the earlier offset.
     */
    public final SparseIntArray positions = new SparseIntArray();
    public int currentKey = -1;
    public int currentField = -1;

    public ParcelSectionWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new f_2(0), new f_2(0), new f_2(0));
    }

    public ParcelSectionWriter(Parcel parcel, int start, int limit, String indent, f_2 readCache, f_2 writeCache, f_2 parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.parcel = parcel;
        this.start = start;
        this.limit = limit;
        this.position = start;
        this.indent = indent;
    }

    @Override
    public final ParcelSectionWriter createChild() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int end = this.position;
        // If no section has been walked yet, the child is bounded by the parent's limit instead.
        if (end == this.start) {
            end = this.limit;
        }
        return new ParcelSectionWriter(parcel, dataPosition, end, MessageBuilder.concat(new StringBuilder(), this.indent, "  "), this.readCache, this.writeCache, this.parcelizerCache);
    }

    // Walks the length-prefixed sections until the wanted field is reached or passed
    @Override
    public final boolean skipToField(int desiredField) {
        while (this.position < this.limit) {
            int currentField = this.currentField;
            if (currentField == desiredField) {
                return true;
            }
            // Field numbers are compared as text, so with desired 9 a current field of 10 does not
            // stop the walk, since "10" sorts before "9"; the starting -1 also sorts first.
            if (String.valueOf(currentField).compareTo(String.valueOf(desiredField)) > 0) {
                return false;
            }
            int step = this.position;
            Parcel parcel = this.parcel;
            parcel.setDataPosition(step);
            step = parcel.readInt();
            this.currentField = parcel.readInt();
            // The stored size covers the 8-byte header, so adding it to the header's offset lands
            // on the next header.
            this.position += step;
        }
        int currentField2 = this.currentField;
        return currentField2 == desiredField;
    }

    @Override
    public final void writeHeader(int key) {
        int index = this.currentKey;
        if (index >= 0) {
            // Back-fill the size of the previous section
            SparseIntArray positions = this.positions;
            int headerPos = positions.get(index);
            int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(headerPos);
            // For a header at offset 100 with data ending at 140, 40 is written over the
            // placeholder zero.
            this.parcel.writeInt(dataPosition - headerPos);
            this.parcel.setDataPosition(dataPosition);
        }
        this.currentKey = key;
        index = this.parcel.dataPosition();
        this.positions.put(key, index);
        this.parcel.writeInt(0);
        this.parcel.writeInt(key);
    }
}
