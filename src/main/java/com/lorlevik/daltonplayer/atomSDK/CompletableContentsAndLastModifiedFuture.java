/*
 * Wraps a native future of ContentsAndLastModified in a Java handle that holds a native address
 * and an ownership flag. Factory and chaining methods ask AtomSDKJNI for native futures and wrap
 * each non-zero pointer as an owning handle. Listeners are attached through the on*NoResult
 * methods, which may convert the callback to a native form and release that conversion afterwards.
 * thenApply sits on onCompletionNoResult, and both bridge methods sit on thenApply, so a native
 * future and a java9 CompletableFuture complete each other in whichever order they finish. The
 * native object is freed by delete or, failing that, by finalize.
 */
package com.lorlevik.daltonplayer.atomSDK;

import java9.util.function.Function;

import java9.util.concurrent.CompletableFuture;

/**
 * <p>Native future holding a {@link ContentsAndLastModified}.</p>
 * 
 * <p>It can be bridged to a {@link CompletableFuture} with {@link CompletableContentsAndLastModifiedFuture#toCompletableFuture()} and created from one with {@link CompletableContentsAndLastModifiedFuture#fromCompletableFuture(CompletableFuture)}.<p>
 **/
public final class CompletableContentsAndLastModifiedFuture {
  /**
   * Native object address; zero after delete, and every JNI call passes it as is.
   */
  private transient long swigCPtr;
  /**
   * Whether delete must free the native object; set from the constructor argument and cleared on
   * the first delete.
   */
  protected transient boolean swigCMemOwn;

  public CompletableContentsAndLastModifiedFuture(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Gives zero for null, so a missing wrapper reaches native code as pointer zero.
   */
  public static long getCPtr(CompletableContentsAndLastModifiedFuture obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static CompletableContentsAndLastModifiedFuture completedFuture(ContentsAndLastModified result) {
    // The result is passed both as its native pointer and as the Java object to the JNI call.
    long cPtr = AtomSDKJNI.CompletableContentsAndLastModifiedFuture_completedFuture(ContentsAndLastModified.getCPtr(result), result);
    // A zero pointer gives null, so callers should check for null before use.
    return (cPtr == 0) ? null : new CompletableContentsAndLastModifiedFuture(cPtr, true);
  }

  public static CompletableContentsAndLastModifiedFuture failedFuture(Throwable throwable) {
    long cPtr = AtomSDKJNI.CompletableContentsAndLastModifiedFuture_failedFuture(throwable);
    return (cPtr == 0) ? null : new CompletableContentsAndLastModifiedFuture(cPtr, true);
  }

  public static CompletableContentsAndLastModifiedFuture incompleteFuture() {
    long cPtr = AtomSDKJNI.CompletableContentsAndLastModifiedFuture_incompleteFuture();
    return (cPtr == 0) ? null : new CompletableContentsAndLastModifiedFuture(cPtr, true);
  }

  /**
   * Starts from an incomplete native future and links it to the Java future in both directions.
   */
  public static CompletableContentsAndLastModifiedFuture fromCompletableFuture(final CompletableFuture completableFuture) {
    final CompletableContentsAndLastModifiedFuture resultFuture = incompleteFuture();
    completableFuture.thenApply(result -> resultFuture.succeed((ContentsAndLastModified) result)).exceptionally(throwable -> resultFuture.fail((Throwable) throwable));
    // Example: if the native side completes first with value v, this continuation calls
    // completableFuture.complete(v); the Java future's own continuation then calls
    // resultFuture.succeed(v) on an already completed native future. An error takes the matching
    // fail or completeExceptionally path, and the throwable given to exceptionally may arrive
    // wrapped in a CompletionException.
    resultFuture.thenApply(result -> completableFuture.complete(result)).exceptionally(throwable -> completableFuture.completeExceptionally((Throwable) throwable));
    return resultFuture;
  }

  public CompletableFuture toCompletableFuture() {
    final CompletableFuture resultFuture = new CompletableFuture();
    // Native success completes resultFuture through thenApply; native failure leaves mappedFuture
    // failed, and the next line turns that into resultFuture's failure.
    CompletableFuture mappedFuture = thenApply(result -> resultFuture.complete(result));
    mappedFuture.exceptionally(throwable -> resultFuture.completeExceptionally((Throwable) throwable));
    // Completing the returned Java future first sends its value into succeed or its error into
    // fail on this native future.
    resultFuture.thenApply(result -> succeed((ContentsAndLastModified) result)).exceptionally(throwable -> fail((Throwable) throwable));
    return resultFuture;
  }

  /**
   * Registers a single continuation with onCompletionNoResult. A non-null throwable fails
   * resultFuture; otherwise mapper's output completes it, and an exception thrown by mapper fails
   * it instead of escaping into the callback.
   */
  public <U> CompletableFuture thenApply(final Function mapper) {
    final CompletableFuture resultFuture = new CompletableFuture();
    onCompletionNoResult(
      (result, throwable) -> { if (throwable != null) resultFuture.completeExceptionally(throwable); else { try { resultFuture.complete(mapper.apply(result)); } catch (Throwable t) { resultFuture.completeExceptionally(t); } } }
    );
    return resultFuture;
  }

  // makeNative may create a temporary native wrapper, which is released once the callback is registered
  public void onCancellationNoResult(Action action) {
    Action nativeAction = Action.makeNative(action);
    // finally deletes a wrapper that makeNative created, even if registration throws; the caller's
    // own object is never deleted here.
    try {
      AtomSDKJNI.CompletableContentsAndLastModifiedFuture_onCancellationNoResult(swigCPtr, this, Action.getCPtr(nativeAction), nativeAction);
    } finally {
      if (nativeAction != action) {
        nativeAction.delete();
      }
    }
  }

  public void onCompletionNoResult(ContentsAndLastModifiedContinuation continuation) {
    // Same conversion-and-release scheme as the cancellation listener, here for the continuation
    // type that receives a result and a throwable.
    ContentsAndLastModifiedContinuation nativeContinuation = ContentsAndLastModifiedContinuation.makeNative(continuation);
    try {
      AtomSDKJNI.CompletableContentsAndLastModifiedFuture_onCompletionNoResult(swigCPtr, this, ContentsAndLastModifiedContinuation.getCPtr(nativeContinuation), nativeContinuation);
    } finally {
      if (nativeContinuation != continuation) {
        nativeContinuation.delete();
      }
    }
  }

  public void onFailureNoResult(ExceptionConsumer consumer) {
    ExceptionConsumer nativeConsumer = ExceptionConsumer.makeNative(consumer);
    try {
      AtomSDKJNI.CompletableContentsAndLastModifiedFuture_onFailureNoResult(swigCPtr, this, ExceptionConsumer.getCPtr(nativeConsumer), nativeConsumer);
    } finally {
      if (nativeConsumer != consumer) {
        nativeConsumer.delete();
      }
    }
  }

  public void onSuccessNoResult(ContentsAndLastModifiedConsumer consumer) {
    ContentsAndLastModifiedConsumer nativeConsumer = ContentsAndLastModifiedConsumer.makeNative(consumer);
    try {
      AtomSDKJNI.CompletableContentsAndLastModifiedFuture_onSuccessNoResult(swigCPtr, this, ContentsAndLastModifiedConsumer.getCPtr(nativeConsumer), nativeConsumer);
    } finally {
      if (nativeConsumer != consumer) {
        nativeConsumer.delete();
      }
    }
  }

  public boolean succeed(ContentsAndLastModified result) {
    // Sends the result's native pointer together with the Java object, as the factory does.
    return AtomSDKJNI.CompletableContentsAndLastModifiedFuture_succeed(swigCPtr, this, ContentsAndLastModified.getCPtr(result), result);
  }

  public boolean fail(Throwable throwable) {
    return AtomSDKJNI.CompletableContentsAndLastModifiedFuture_fail(swigCPtr, this, throwable);
  }

  public boolean cancel() {
    return AtomSDKJNI.CompletableContentsAndLastModifiedFuture_cancel(swigCPtr, this);
  }

  public boolean isCompleted() {
    return AtomSDKJNI.CompletableContentsAndLastModifiedFuture_isCompleted(swigCPtr, this);
  }

  public boolean isFailed() {
    return AtomSDKJNI.CompletableContentsAndLastModifiedFuture_isFailed(swigCPtr, this);
  }

  public boolean isCancelled() {
    return AtomSDKJNI.CompletableContentsAndLastModifiedFuture_isCancelled(swigCPtr, this);
  }

  public boolean isCompletedSuccessfully() {
    return AtomSDKJNI.CompletableContentsAndLastModifiedFuture_isCompletedSuccessfully(swigCPtr, this);
  }

  /**
   * A zero pointer gives null; otherwise the result is a new owning wrapper that is freed
   * independently of this one.
   */
  public CompletableContentsAndLastModifiedFuture getSeparateChainedFuture() {
    long cPtr = AtomSDKJNI.CompletableContentsAndLastModifiedFuture_getSeparateChainedFuture(swigCPtr, this);
    return (cPtr == 0) ? null : new CompletableContentsAndLastModifiedFuture(cPtr, true);
  }

  public CompletableContentsAndLastModifiedFuture cancelOnCancellationOf(CancellationToken cancellationToken) {
    // The token is passed both as its native pointer and as the Java object; the returned wrapper
    // follows the same null-or-owning rule.
    long cPtr = AtomSDKJNI.CompletableContentsAndLastModifiedFuture_cancelOnCancellationOf(swigCPtr, this, CancellationToken.getCPtr(cancellationToken), cancellationToken);
    return (cPtr == 0) ? null : new CompletableContentsAndLastModifiedFuture(cPtr, true);
  }

  public CompletableContentsAndLastModifiedFuture onCompletionCancel(CancellationToken cancellationToken) {
    long cPtr = AtomSDKJNI.CompletableContentsAndLastModifiedFuture_onCompletionCancel(swigCPtr, this, CancellationToken.getCPtr(cancellationToken), cancellationToken);
    return (cPtr == 0) ? null : new CompletableContentsAndLastModifiedFuture(cPtr, true);
  }

  /**
   * Each Intf overload converts the Java callback with fromIntf, then delegates to the overload
   * that takes the native type.
   */
  public void onCancellationNoResult(final Action.Intf callback) {
    onCancellationNoResult(Action.fromIntf(callback));
  }

  public void onCompletionNoResult(final ContentsAndLastModifiedContinuation.Intf callback) {
    onCompletionNoResult(ContentsAndLastModifiedContinuation.fromIntf(callback));
  }

  public void onFailureNoResult(final ExceptionConsumer.Intf callback) {
    onFailureNoResult(ExceptionConsumer.fromIntf(callback));
  }

  public void onSuccessNoResult(final ContentsAndLastModifiedConsumer.Intf callback) {
    onSuccessNoResult(ContentsAndLastModifiedConsumer.fromIntf(callback));
  }

  /**
   * Idempotent: ownership is cleared before the native delete, and the pointer is zeroed whether
   * or not the wrapper owned it. Example: pointer p with ownership true is freed once, leaving
   * pointer zero; a later call, including the one from finalize, finds zero and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_CompletableContentsAndLastModifiedFuture(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    // Covers wrappers that were collected without an explicit delete.
    delete();
  }

}
