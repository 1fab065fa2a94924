/*
 * Adapts a lambda to the StringMap success callback: call forwards each map unchanged to the
 * wrapped Intf, and the wrapper itself holds no native state.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Director of a native callback that receives the value of a StringMap future that succeeded. fromIntf wraps a lambda; the engine keeps
 * the Java object itself, so makeNative hands back the same object and there is no native copy to free.
 */
public class StringMapConsumer {
  public interface Intf { void call(StringMap result); }

  private final Intf impl;

  private StringMapConsumer(Intf impl) {
    this.impl = impl;
  }

  public void call(StringMap result) {
    impl.call(result);
  }

  public static StringMapConsumer fromIntf(Intf impl) {
    return new StringMapConsumer(impl);
  }

  public static StringMapConsumer makeNative(StringMapConsumer callback) {
    return callback;
  }

  /**
   * Returns 0 for every argument, null included, since there is no native address behind this
   * object.
   */
  public static long getCPtr(StringMapConsumer callback) {
    return 0;
  }

  public void delete() {
  }
}
