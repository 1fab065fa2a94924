/*
 * Adapts a lambda to the StringMap outcome callback: call passes the map and the failure unchanged
 * to the wrapped Intf, and the wrapper holds no native state of its own.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Director of a native callback that receives the outcome of a StringMap future: its value, or its failure. fromIntf wraps a lambda; the engine keeps
 * the Java object itself, so makeNative hands back the same object and there is no native copy to free.
 */
public class StringMapContinuation {
  public interface Intf { void call(StringMap result, Throwable ex); }

  private final Intf impl;

  private StringMapContinuation(Intf impl) {
    this.impl = impl;
  }

  /**
   * Both arguments arrive as given; the Intf alone decides how to tell a value from a failure.
   */
  public void call(StringMap result, Throwable ex) {
    impl.call(result, ex);
  }

  public static StringMapContinuation fromIntf(Intf impl) {
    return new StringMapContinuation(impl);
  }

  public static StringMapContinuation makeNative(StringMapContinuation callback) {
    return callback;
  }

  /**
   * Returns 0 for every argument, null included, since there is no native address behind this
   * object.
   */
  public static long getCPtr(StringMapContinuation callback) {
    return 0;
  }

  public void delete() {
  }
}
