package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's natively backed array (its native library can't be loaded on a
 * JVM), backed by a Java list.
 */
public class ReadableNativeArray implements ReadableArray {
    protected final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableNativeMap getMap(int index) {
        return (ReadableNativeMap) values.get(index);
    }

    /** The array's contents, maps inside it converted too. */
    public ArrayList<Object> toArrayList() {
        final ArrayList<Object> copy = new ArrayList<>();
        for (Object value : values) {
            copy.add(value instanceof ReadableNativeMap ? ((ReadableNativeMap) value).toHashMap() : value);
        }
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
