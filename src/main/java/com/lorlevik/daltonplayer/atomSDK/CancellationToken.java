/*
 * Handle on a native cancellation token that can be created, cancelled, queried and given
 * callbacks. Callbacks pass through Action: the interface form is converted to an Action, handed
 * to the native side, and the Action returned is converted back. onCancellationCancel also links
 * the token to a CompletableFuture, whose completion then calls the Action that the registration
 * returned.
 */
package com.lorlevik.daltonplayer.atomSDK;

import java.lang.ref.WeakReference;

import java9.util.concurrent.CompletableFuture;

public final class CancellationToken {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Action.Intf addCallback( Action.Intf callback ) {
    return Action.toIntf(this.addCallback(Action.fromIntf(callback)));
  }

  public void onCancellationCancel( CancellationToken ct ) {
    AtomSDKJNI.CancellationToken_onCancellationCancel( swigCPtr,  this, CancellationToken.getCPtr(ct), ct );
  }

  public Action addCallback( com.lorlevik.daltonplayer.atomSDK.Action callback ) {
    // makeNative may return callback itself or a new proxy; only a new proxy is deleted in the
    // finally block, after the native call, even if that call throws.
    Action callbackProxy = Action.makeNative(callback);
    // The Action returned from native is owned by the new wrapper.
    try {  return new Action( AtomSDKJNI.CancellationToken_addCallback( swigCPtr,  this, Action.getCPtr(callbackProxy), callbackProxy ), true );
    } finally { if (callbackProxy != callback) callbackProxy.delete(); }
  }

  public void onCancellationCancel( CompletableFuture requestFuture ) {
  // The future is held weakly so the registered callback does not keep it alive.
  final WeakReference<CompletableFuture> futureRef = new WeakReference<CompletableFuture>(requestFuture);
  // On cancellation the callback cancels the future with interruption allowed, and does nothing if
  // the future has already been collected.
  final Action.Intf cancellationAction = this.addCallback(() -> { final CompletableFuture future = futureRef.get();
                                                                  if (future != null)
                                                                    future.cancel(true); });
  // cancellationAction is the value that addCallback returned. The lambda given to whenComplete ignores
  // result and ex.
  requestFuture.whenComplete((result,ex) -> cancellationAction.call());
  }

  public static boolean check( CancellationToken that ) {
    // Static so that a null token can be checked; null is passed as pointer 0.
    return AtomSDKJNI.CancellationToken_check( getCPtr(that), that );
  }

  public static long getCPtr( CancellationToken obj ) {
    return ( obj == null ) ? 0 : obj.swigCPtr;
  }

  public static CancellationToken newInstance() {
    long cPtr = AtomSDKJNI.CancellationToken_newInstance();
    return ( cPtr == 0 ) ? null : new CancellationToken( cPtr, true);
  }

  public CancellationToken( long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public void cancel() {
    AtomSDKJNI.CancellationToken_cancel( swigCPtr,  this );
  }

  public synchronized void delete() {
    if( swigCPtr != 0 ) {
      if( swigCMemOwn ) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_CancellationToken( swigCPtr );
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public boolean isCancelled() {
    return AtomSDKJNI.CancellationToken_isCancelled( swigCPtr,  this );
  }

}
