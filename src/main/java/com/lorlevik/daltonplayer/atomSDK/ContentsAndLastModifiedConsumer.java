/*
 * Passes a succeeded future's ContentsAndLastModified to the wrapped lambda; no native pointer is
 * involved.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Director of a native callback that receives the value of a ContentsAndLastModified future that succeeded. fromIntf wraps a lambda; the engine keeps
 * the Java object itself, so makeNative hands back the same object and there is no native copy to free.
 */
public class ContentsAndLastModifiedConsumer {
  public interface Intf { void call(ContentsAndLastModified result); }

  private final Intf impl;

  private ContentsAndLastModifiedConsumer(Intf impl) {
    this.impl = impl;
  }

  public void call(ContentsAndLastModified result) {
    impl.call(result);
  }

  public static ContentsAndLastModifiedConsumer fromIntf(Intf impl) {
    return new ContentsAndLastModifiedConsumer(impl);
  }

  public static ContentsAndLastModifiedConsumer makeNative(ContentsAndLastModifiedConsumer callback) {
    return callback;
  }

  /**
   * Always 0, because the engine uses the Java object itself.
   */
  public static long getCPtr(ContentsAndLastModifiedConsumer callback) {
    return 0;
  }

  /**
   * There is nothing native to free.
   */
  public void delete() {
  }
}
