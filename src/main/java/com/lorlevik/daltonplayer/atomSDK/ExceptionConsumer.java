/*
 * Passes a future's failure to the wrapped lambda; no native pointer is involved.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Director of a native callback that receives the failure of a future. fromIntf wraps a lambda; the engine keeps
 * the Java object itself, so makeNative hands back the same object and there is no native copy to free.
 */
public class ExceptionConsumer {
  public interface Intf { void call(Throwable ex); }

  private final Intf impl;

  private ExceptionConsumer(Intf impl) {
    this.impl = impl;
  }

  public void call(Throwable ex) {
    impl.call(ex);
  }

  public static ExceptionConsumer fromIntf(Intf impl) {
    return new ExceptionConsumer(impl);
  }

  public static ExceptionConsumer makeNative(ExceptionConsumer callback) {
    return callback;
  }

  /**
   * Always 0, because the object has no native counterpart.
   */
  public static long getCPtr(ExceptionConsumer callback) {
    return 0;
  }

  /**
   * There is nothing native to free.
   */
  public void delete() {
  }
}
