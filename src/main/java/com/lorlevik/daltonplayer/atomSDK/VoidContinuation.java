/*
 * Adapts a lambda to the Void outcome callback; call forwards both arguments unchanged to the
 * wrapped Intf, and the wrapper holds no native state.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Director of a native callback that receives the outcome of a Void future: null, or its failure. fromIntf wraps a lambda; the engine keeps
 * the Java object itself, so makeNative hands back the same object and there is no native copy to free.
 */
public class VoidContinuation {
  public interface Intf { void call(Void result, Throwable ex); }

  private final Intf impl;

  private VoidContinuation(Intf impl) {
    this.impl = impl;
  }

  /**
   * The result is always null as Void has no instances, so only ex separates success from failure.
   */
  public void call(Void result, Throwable ex) {
    impl.call(result, ex);
  }

  public static VoidContinuation fromIntf(Intf impl) {
    return new VoidContinuation(impl);
  }

  public static VoidContinuation makeNative(VoidContinuation callback) {
    return callback;
  }

  /**
   * Returns 0 for every argument, null included.
   */
  public static long getCPtr(VoidContinuation callback) {
    return 0;
  }

  public void delete() {
  }
}
