/*
 * Adapts a lambda to the String success callback: call forwards each value unchanged to the
 * wrapped Intf, and the wrapper holds no native state of its own.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Director of a native callback that receives the value of a String future that succeeded. fromIntf wraps a lambda; the engine keeps
 * the Java object itself, so makeNative hands back the same object and there is no native copy to free.
 */
public class StringConsumer {
  public interface Intf { void call(String result); }

  private final Intf impl;

  private StringConsumer(Intf impl) {
    this.impl = impl;
  }

  public void call(String result) {
    impl.call(result);
  }

  public static StringConsumer fromIntf(Intf impl) {
    return new StringConsumer(impl);
  }

  public static StringConsumer makeNative(StringConsumer callback) {
    return callback;
  }

  /**
   * Returns 0 for every argument, null included, because this object has no native address.
   */
  public static long getCPtr(StringConsumer callback) {
    return 0;
  }

  public void delete() {
  }
}
