package com.lorlevik.daltonplayer;

import java9.util.function.BiConsumer;
import java9.util.function.BiFunction;
import java9.util.function.Function;
import java9.util.function.Supplier;

import java.util.Map;

/**
 * Adapters from the functions interfaces to Map's default methods. Each keeps the Map method's
 * exact semantics: a null result from compute, computeIfPresent or merge removes the key.
 */
public final class MapUtils {

    /**
     * Static helpers only, no instances.
     */
    private MapUtils() {}

    // Map utilities

    public static <K, V> V compute(Map<K, V> map, K key, BiFunction<K, V, V> remappingFunction) {
        return map.compute(key, remappingFunction::apply);
    }

    public static <K, V> V computeIfAbsent(Map<K, V> map, K key, Function<K, V> mappingFunction) {
        return map.computeIfAbsent(key, mappingFunction::apply);
    }

    public static <K, V> V computeIfPresent(Map<K, V> map, K key, BiFunction<K, V, V> remappingFunction) {
        return map.computeIfPresent(key, remappingFunction::apply);
    }

    public static <K, V> void forEach(Map<K, V> map, BiConsumer<K, V> action) {
        map.forEach(action::accept);
    }

    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        return map.getOrDefault(key, defaultValue);
    }

    public static <K, V> V merge(Map<K, V> map, K key, V value, BiFunction<V, V, V> remappingFunction) {
        return map.merge(key, value, remappingFunction::apply);
    }

    public static <K, V> V putIfAbsent(Map<K, V> map, K key, V value) {
        return map.putIfAbsent(key, value);
    }

    public static <K, V> boolean remove(Map<K, V> map, K key, V value) {
        return map.remove(key, value);
    }

    public static <K, V> V replace(Map<K, V> map, K key, V value) {
        return map.replace(key, value);
    }

    public static <K, V> boolean replace(Map<K, V> map, K key, V oldValue, V newValue) {
        return map.replace(key, oldValue, newValue);
    }

    public static <K, V> void replaceAll(Map<K, V> map, BiFunction<K, V, V> function) {
        map.replaceAll(function::apply);
    }

    /**
     * Runs the passed-in supplier and returns its result.
     * The passed-in map is not locked.
     *
     * @param map the map the operation works on
     * @param supplier code to run
     * @param <T> return type of method being run
     * @return result of calling the passed-in method
     */
    public static <T> T synchronizeMapOperationAsNeeded(Map<?, ?> map, Supplier<T> supplier) {
        // Takes no lock. Callers needing atomic compound operations must synchronize on their own.
        return supplier.get();
    }
}
