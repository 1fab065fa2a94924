package com.lorlevik.daltonplayer.atomSDK;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native engine's memory: the one table of native addresses that every *JNI
 * stand-in shares. An address is a long key to a Java object, 0 is null, and keys are never reused.
 * Freeing an address only drops the key, so state that other addresses or callbacks still reach
 * lives on, as it would behind a C++ shared_ptr. Finalizers free addresses on their own thread.
 */
public final class Handles {
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final Map<Object, Long> aliases = new IdentityHashMap<>();
    private static final AtomicLong lastAddress = new AtomicLong();

    private Handles() {
    }

    /** A new owned address of the object; null gives 0. */
    public static long put(Object object) {
        if (object == null) {
            return 0;
        }
        final long address = lastAddress.incrementAndGet();
        objects.put(address, object);
        return address;
    }

    /**
     * The address of an object that lives inside another, such as a vector's element: its
     * wrappers never free it, so each object keeps one such address.
     */
    public static synchronized long alias(Object object) {
        return aliases.computeIfAbsent(object, Handles::put);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(long address) {
        final Object object = objects.get(address);
        if (object == null) {
            throw new NullPointerException("Attempt to dereference null or freed native address " + address);
        }
        return (T) object;
    }

    public static void free(long address) {
        objects.remove(address);
    }
}
