/*
 * Passes a ByteBuffer future's outcome, value or failure, to the wrapped lambda; no native pointer
 * is involved.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Director of a native callback that receives the outcome of a ByteBuffer future: its value, or its failure. fromIntf wraps a lambda; the engine keeps
 * the Java object itself, so makeNative hands back the same object and there is no native copy to free.
 */
public class ByteBufferContinuation {
  public interface Intf { void call(ByteBuffer result, Throwable ex); }

  private final Intf impl;

  private ByteBufferContinuation(Intf impl) {
    this.impl = impl;
  }

  /**
   * Both arguments go to the lambda unchanged, so the lambda tells success from failure.
   */
  public void call(ByteBuffer result, Throwable ex) {
    impl.call(result, ex);
  }

  public static ByteBufferContinuation fromIntf(Intf impl) {
    return new ByteBufferContinuation(impl);
  }

  public static ByteBufferContinuation makeNative(ByteBufferContinuation callback) {
    return callback;
  }

  /**
   * Always 0, because the object has no native counterpart.
   */
  public static long getCPtr(ByteBufferContinuation callback) {
    return 0;
  }

  /**
   * There is nothing native to free.
   */
  public void delete() {
  }
}
