/*
 * Adapts a lambda to the Void success callback; call forwards unchanged to the wrapped Intf, and
 * the result can only be null, since Void has no instances.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Director of a native callback that receives the success of a Void future. fromIntf wraps a lambda; the engine keeps
 * the Java object itself, so makeNative hands back the same object and there is no native copy to free.
 */
public class VoidConsumer {
  public interface Intf { void call(Void result); }

  private final Intf impl;

  private VoidConsumer(Intf impl) {
    this.impl = impl;
  }

  public void call(Void result) {
    impl.call(result);
  }

  public static VoidConsumer fromIntf(Intf impl) {
    return new VoidConsumer(impl);
  }

  public static VoidConsumer makeNative(VoidConsumer callback) {
    return callback;
  }

  /**
   * Returns 0 for every argument, null included, since there is no native address behind this
   * object.
   */
  public static long getCPtr(VoidConsumer callback) {
    return 0;
  }

  public void delete() {
  }
}
