/*
 * Adapts a lambda to the String outcome callback: call passes the value and the failure unchanged
 * to the wrapped Intf, and the wrapper holds no native state.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Director of a native callback that receives the outcome of a String future: its value, or its failure. fromIntf wraps a lambda; the engine keeps
 * the Java object itself, so makeNative hands back the same object and there is no native copy to free.
 */
public class StringContinuation {
  public interface Intf { void call(String result, Throwable ex); }

  private final Intf impl;

  private StringContinuation(Intf impl) {
    this.impl = impl;
  }

  /**
   * Both arguments arrive as given; the Intf alone decides how to tell a value from a failure.
   */
  public void call(String result, Throwable ex) {
    impl.call(result, ex);
  }

  public static StringContinuation fromIntf(Intf impl) {
    return new StringContinuation(impl);
  }

  public static StringContinuation makeNative(StringContinuation callback) {
    return callback;
  }

  /**
   * Returns 0 for every argument, null included, because this object has no native address.
   */
  public static long getCPtr(StringContinuation callback) {
    return 0;
  }

  public void delete() {
  }
}
