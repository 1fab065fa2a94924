/*
 * Passes each event a PubSubService subscription receives to the wrapped lambda; no native pointer
 * is involved.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Director of a native callback that receives each event a subscription receives. fromIntf wraps a lambda; the engine keeps
 * the Java object itself, so makeNative hands back the same object and there is no native copy to free.
 */
public class PubSubEventReceiverCallback {
  public interface Intf { void call(PubSubService.Event event); }

  private final Intf impl;

  private PubSubEventReceiverCallback(Intf impl) {
    this.impl = impl;
  }

  public void call(PubSubService.Event event) {
    impl.call(event);
  }

  public static PubSubEventReceiverCallback fromIntf(Intf impl) {
    return new PubSubEventReceiverCallback(impl);
  }

  /**
   * Returns the same object, because the engine keeps the Java object itself.
   */
  public static PubSubEventReceiverCallback makeNative(PubSubEventReceiverCallback callback) {
    return callback;
  }

  /**
   * Always 0, because the object has no native counterpart.
   */
  public static long getCPtr(PubSubEventReceiverCallback callback) {
    return 0;
  }

  public void delete() {
  }
}
