/*
 * Handle on the engine's per-URL header provider. call asks the native side and returns an owned
 * future of a string map, and toIntf adapts the provider to the Java Intf.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * Gives the request headers for a URL, per hop: the engine's own provider (from the resource
 * loader service).
 */
public class HttpHeaderProvider {
  public interface Intf { CompletableStringMapFuture call(String url); }

  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected HttpHeaderProvider(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * The returned future owns its native pointer. Free it with delete or leave it to the finalizer.
   */
  public CompletableStringMapFuture call(String url) {
    return new CompletableStringMapFuture(AtomSDKJNI.HttpHeaderProvider_call(swigCPtr, this, url), true);
  }

  /**
   * No provider gives no Intf, so requests go without extra headers.
   */
  public static Intf toIntf(HttpHeaderProvider provider) {
    // The method reference captures the provider, keeping its native side alive while the Intf is
    // in use.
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
