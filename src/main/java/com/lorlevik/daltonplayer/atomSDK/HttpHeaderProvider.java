package com.lorlevik.daltonplayer.atomSDK;

/**
 * Gives the request headers for a URL, per hop: the engine's own provider (from the resource
 * loader service), or a Java one made with fromIntf.
 */
public class HttpHeaderProvider {
  public interface Intf { CompletableStringMapFuture call(String url); }

  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  private final Intf impl;

  protected HttpHeaderProvider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    impl = null;
  }

  private HttpHeaderProvider(Intf impl) {
    this.impl = impl;
  }

  public CompletableStringMapFuture call(String url) {
    if (impl != null) {
      return impl.call(url);
    }
    return new CompletableStringMapFuture(AtomSDKJNI.HttpHeaderProvider_call(swigCPtr, this, url), true);
  }

  public static HttpHeaderProvider fromIntf(Intf impl) {
    return new HttpHeaderProvider(impl);
  }

  /**
   * No provider gives no Intf, so requests go without extra headers.
   */
  public static Intf toIntf(HttpHeaderProvider provider) {
    return (provider == null) ? null : provider::call;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_HttpHeaderProvider(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
