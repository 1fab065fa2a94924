/*
 * Exposes a native string-to-string map as a java.util.Map. get, put and remove call the native
 * find and compare its iterator with end() to tell a hit from a miss. They then read, update or
 * erase through that iterator. entrySet walks from begin to end and builds a fresh HashSet whose
 * entries each keep their own iterator.
 */
package com.lorlevik.daltonplayer.atomSDK;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StringMap extends AbstractMap<String, String> {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public StringMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_StringMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The set is a new snapshot, so adding to it or removing from it leaves the map unchanged.
   * setValue on an entry, however, writes through its iterator into the map. The anonymous entries
   * do not override equals or hashCode, so the HashSet tells them apart by identity only.
   */
  public Set<Entry<String, String>> entrySet() {
    Set<Entry<String, String>> ret = new HashSet<Entry<String, String>>();
    Iterator current = begin();
    Iterator end = end();
    while (current.isNot(end)) {
      // An anonymous class cannot declare a constructor, so init stores the iterator and returns
      // the entry.
      Entry<String, String> e = new Entry<String, String>() 
      {
        public String getKey() { return iterator.getKey(); }
        public String getValue() { return iterator.getValue(); }
        public String setValue(String val) { 
          String ret = iterator.getValue();
          iterator.setValue(val);
          return ret;
        }
        private Entry<String, String> init(Iterator iter) {
          iterator = iter;
          return this;
        }
        private Iterator iterator;
      }
      .init(current);      
      ret.add(e);
      // Each step creates a new Iterator wrapper, and the entry keeps the earlier one, so later
      // steps do not move the entry.
      current = current.getNextUnchecked();
    }
    return ret;
  }

  /**
   * A non-String key, including null, returns null without a native call. A key that find misses
   * also returns null.
   */
  public String get(Object key) {
    if (! (key instanceof String)) return null;
    Iterator iter = find((String)key);
    if (iter.isNot(end())) {
      return iter.getValue();
    }
    return null;
  }

  /**
   * Returns the old value when the key exists, otherwise inserts and returns null. For a map
   * holding a=1, put("a","2") returns "1" and put("b","3") returns null.
   */
  public String put(String key, String value) {
    Iterator iter = find(key);
    if (iter.isNot(end())) {
      String old = iter.getValue();
      iter.setValue(value);
      return old;
    } else {
      // Reached only after find missed, so the insert skips any check for an existing key.
      putUnchecked(key, value);
      return null;
    }
  }

  /**
   * The value is read before removeUnchecked erases the entry through the iterator from find, so
   * the old value can be returned.
   */
  public String remove(Object key) {
    if (! (key instanceof String)) return null;
    Iterator iter = find((String)key);
    if (iter.isNot(end())) {
      String old = iter.getValue();
      removeUnchecked(iter);
      return old;
    } else
      return null;
  }

  public StringMap(StringMap other) {
    this(com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.new_StringMap__SWIG_1(com.lorlevik.daltonplayer.atomSDK.StringMap.getCPtr(other), other), true);
  }

  public int size() {
    return sizeImpl();
  }

  /**
   * Answered by one native call, instead of the entrySet scan AbstractMap would make.
   */
  public boolean containsKey(Object key) {
    if (! (key instanceof String)) return false;
    return containsImpl((String)key);
  }

  public StringMap() {
    this(com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.new_StringMap__SWIG_0(), true);
  }

  public boolean isEmpty() {
    return com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_isEmpty(swigCPtr, this);
  }

  public void clear() {
    com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_clear(swigCPtr, this);
  }

  private int sizeImpl() {
    return com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(String key) {
    return com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_containsImpl(swigCPtr, this, key);
  }

  private Iterator begin() {
    return new Iterator(com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    return new Iterator(com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_end(swigCPtr, this), true);
  }

  private Iterator find(String key) {
    return new Iterator(com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_find(swigCPtr, this, key), true);
  }

  private void putUnchecked(String key, String val) {
    com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_putUnchecked(swigCPtr, this, key, val);
  }

  private void removeUnchecked(Iterator it) {
    com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_removeUnchecked(swigCPtr, this, com.lorlevik.daltonplayer.atomSDK.StringMap.Iterator.getCPtr(it), it);
  }

  protected static class Iterator {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected Iterator(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(Iterator obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.delete_StringMap_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    private String getKey() {
      return com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_Iterator_getKey(swigCPtr, this);
    }

    private String getValue() {
      return com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_Iterator_getValue(swigCPtr, this);
    }

    private void setValue(String value) {
      com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_Iterator_setValue(swigCPtr, this, value);
    }

    /**
     * Returns a new wrapper and leaves this one where it was. It makes no end check, so callers
     * test isNot(end) first, as entrySet does.
     */
    private Iterator getNextUnchecked() {
      return new Iterator(com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_Iterator_getNextUnchecked(swigCPtr, this), true);
    }

    private boolean isNot(Iterator other) {
      return com.lorlevik.daltonplayer.atomSDK.AtomSDKJNI.StringMap_Iterator_isNot(swigCPtr, this, com.lorlevik.daltonplayer.atomSDK.StringMap.Iterator.getCPtr(other), other);
    }

  }

}
