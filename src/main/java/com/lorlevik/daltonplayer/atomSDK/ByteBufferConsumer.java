/*
 * Passes a succeeded future's ByteBuffer to the wrapped lambda; no native pointer is involved.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Director of a native callback that receives the value of a ByteBuffer future that succeeded. fromIntf wraps a lambda; the engine keeps
 * the Java object itself, so makeNative hands back the same object and there is no native copy to free.
 */
public class ByteBufferConsumer {
  public interface Intf { void call(ByteBuffer result); }

  private final Intf impl;

  private ByteBufferConsumer(Intf impl) {
    this.impl = impl;
  }

  public void call(ByteBuffer result) {
    impl.call(result);
  }

  public static ByteBufferConsumer fromIntf(Intf impl) {
    return new ByteBufferConsumer(impl);
  }

  public static ByteBufferConsumer makeNative(ByteBufferConsumer callback) {
    return callback;
  }

  /**
   * Always 0, because the object has no native counterpart.
   */
  public static long getCPtr(ByteBufferConsumer callback) {
    return 0;
  }

  /**
   * There is nothing native to free.
   */
  public void delete() {
  }
}
