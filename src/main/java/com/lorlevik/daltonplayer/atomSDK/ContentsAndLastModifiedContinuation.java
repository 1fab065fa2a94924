/*
 * Passes a ContentsAndLastModified future's outcome, value or failure, to the wrapped lambda; no
 * native pointer is involved.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Director of a native callback that receives the outcome of a ContentsAndLastModified future: its value, or its failure. fromIntf wraps a lambda; the engine keeps
 * the Java object itself, so makeNative hands back the same object and there is no native copy to free.
 */
public class ContentsAndLastModifiedContinuation {
  public interface Intf { void call(ContentsAndLastModified result, Throwable ex); }

  private final Intf impl;

  private ContentsAndLastModifiedContinuation(Intf impl) {
    this.impl = impl;
  }

  /**
   * Both arguments go to the lambda unchanged, so the lambda tells success from failure.
   */
  public void call(ContentsAndLastModified result, Throwable ex) {
    impl.call(result, ex);
  }

  public static ContentsAndLastModifiedContinuation fromIntf(Intf impl) {
    return new ContentsAndLastModifiedContinuation(impl);
  }

  public static ContentsAndLastModifiedContinuation makeNative(ContentsAndLastModifiedContinuation callback) {
    return callback;
  }

  /**
   * Always 0, because the engine uses the Java object itself.
   */
  public static long getCPtr(ContentsAndLastModifiedContinuation callback) {
    return 0;
  }

  /**
   * There is nothing native to free.
   */
  public void delete() {
  }
}
