package com.lorlevik.daltonplayer.atomSDK;

/**
 * Stand-in for a native struct: public fields, copied by value when a vector stores it.
 */
public class NativeStruct implements Cloneable {
    public NativeStruct copy() {
        try {
            return (NativeStruct) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
