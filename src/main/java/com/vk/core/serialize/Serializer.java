/*
 * Wraps a Parcel so objects can write and read their fields one after another, and reads must
 * follow the same order and types as the writes. StreamParcelableAdapter routes Android's
 * writeToParcel into writeToParcel(Serializer), and Creator routes createFromParcel into
 * createFromSerializer. Each class therefore writes one pair of methods that serves both plain
 * Parcel use and nested Serializer use.
 */
package com.vk.core.serialize;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes and reads objects in order over a Parcel; StreamParcelable objects are written through it.
 */
public final class Serializer {

    private final Parcel parcel;

    private Serializer(Parcel parcel) {
        this.parcel = parcel;
    }

    public static Serializer of(Parcel parcel) {
        return new Serializer(parcel);
    }

    public void writeInt(int value) {
        parcel.writeInt(value);
    }

    public int readInt() {
        return parcel.readInt();
    }

    public void writeLong(long value) {
        parcel.writeLong(value);
    }

    public long readLong() {
        return parcel.readLong();
    }

    public void writeString(String value) {
        parcel.writeString(value);
    }

    public String readString() {
        return parcel.readString();
    }

    public void writeList(List<?> list) {
        parcel.writeList(list);
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> readList(ClassLoader loader) {
        return parcel.readArrayList(loader);
    }

    public void writeParcelableList(List<? extends Parcelable> list) {
        writeList(list);
    }

    /**
     * Delegates to readList, so the items come back as the Parcel stored them, cast unchecked to
     * T.
     */
    public <T extends Parcelable> ArrayList<T> readParcelableList(ClassLoader loader) {
        return readList(loader);
    }

    /**
     * The size goes first, with -1 for a null list, so readStreamParcelableList can tell null from
     * empty, e.g. an empty list writes 0 and reads back empty.
     */
    public void writeStreamParcelableList(List<? extends StreamParcelable> list) {
        if (list == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(list.size());
        for (StreamParcelable item : list) {
            item.writeToParcel(this);
        }
    }

    public <T> ArrayList<T> readStreamParcelableList(Creator<T> creator) {
        int size = parcel.readInt();
        // Any negative size reads back as null.
        if (size < 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Each item reads its own fields from the same stream, in the order they were written.
            list.add(creator.createFromSerializer(this));
        }
        return list;
    }

    public interface StreamParcelable extends Parcelable {
        void writeToParcel(Serializer s);
    }

    public abstract static class StreamParcelableAdapter implements StreamParcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Wraps the destination Parcel so the object's Serializer-based write serves Android
            // parcelling too.
            writeToParcel(Serializer.of(dest));
        }
    }

    public interface Creator<T> extends Parcelable.Creator<T> {
        T createFromSerializer(Serializer s);

        @Override
        default T createFromParcel(Parcel source) {
            return createFromSerializer(Serializer.of(source));
        }
    }
}
