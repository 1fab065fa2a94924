package com.lorlevik.daltonplayer.atomSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a native std::vector, shared by every *JNI stand-in. Elements are either values
 * (NativeStruct: stored and replaced as copies, read in place through an alias address, handed
 * back as owned copies when removed or replaced) or shared (shared_ptr: every address shares the
 * element, and null is allowed). Indexes out of range throw IndexOutOfBoundsException.
 */
public final class NativeVector {
    private final ArrayList<Object> items = new ArrayList<>();
    private final boolean shared;
    private long capacity;

    private NativeVector(boolean shared) {
        this.shared = shared;
    }

    public static long create(boolean shared) {
        return Handles.put(new NativeVector(shared));
    }

    public static long copyOf(long other) {
        final NativeVector source = get(other);
        final NativeVector copy = new NativeVector(source.shared);
        for (Object item : source.items()) {
            copy.items.add(source.copy(item));
        }
        return Handles.put(copy);
    }

    public static long filled(boolean shared, int count, long value) {
        final long address = create(shared);
        for (int i = 0; i < count; i++) {
            add(address, value);
        }
        return address;
    }

    public static NativeVector get(long address) {
        return Handles.get(address);
    }

    /** The elements themselves, for the stand-ins that read a vector they are handed. */
    public synchronized List<Object> items() {
        return new ArrayList<>(items);
    }

    private Object copy(Object item) {
        return (shared || item == null) ? item : ((NativeStruct) item).copy();
    }

    private Object element(long address) {
        return (shared && address == 0) ? null : copy(Handles.get(address));
    }

    public static void add(long self, long value) {
        final NativeVector vector = get(self);
        final Object element = vector.element(value);
        synchronized (vector) {
            vector.items.add(element);
        }
    }

    public static void add(long self, int index, long value) {
        final NativeVector vector = get(self);
        final Object element = vector.element(value);
        synchronized (vector) {
            vector.items.add(index, element);
        }
    }

    public static long get(long self, int index) {
        final NativeVector vector = get(self);
        final Object item;
        synchronized (vector) {
            item = vector.items.get(index);
        }
        return vector.shared ? Handles.put(item) : Handles.alias(item);
    }

    public static long remove(long self, int index) {
        final NativeVector vector = get(self);
        synchronized (vector) {
            return Handles.put(vector.items.remove(index));
        }
    }

    public static long set(long self, int index, long value) {
        final NativeVector vector = get(self);
        final Object element = vector.element(value);
        synchronized (vector) {
            return Handles.put(vector.items.set(index, element));
        }
    }

    public static void removeRange(long self, int from, int to) {
        final NativeVector vector = get(self);
        synchronized (vector) {
            if (from < 0 || to > vector.items.size() || from > to) {
                throw new IndexOutOfBoundsException("vector index out of range");
            }
            vector.items.subList(from, to).clear();
        }
    }

    public static int size(long self) {
        final NativeVector vector = get(self);
        synchronized (vector) {
            return vector.items.size();
        }
    }

    public static void clear(long self) {
        final NativeVector vector = get(self);
        synchronized (vector) {
            vector.items.clear();
        }
    }

    public static long capacity(long self) {
        final NativeVector vector = get(self);
        synchronized (vector) {
            return Math.max(vector.capacity, vector.items.size());
        }
    }

    public static void reserve(long self, long count) {
        final NativeVector vector = get(self);
        synchronized (vector) {
            // Only records the larger count for capacity() to report and allocates nothing, unlike
            // std::vector::reserve, which allocates room for at least that many elements and
            // throws length_error past max_size. Without a reserve, capacity() here always equals
            // size(); in a real vector, growth from adding elements can leave the capacity larger
            // than the size.
            vector.capacity = Math.max(vector.capacity, count);
        }
    }
}
