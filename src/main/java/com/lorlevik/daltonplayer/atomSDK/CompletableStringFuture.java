/*
 * Wraps a native future of String, keeping the native address and an ownership flag, and passes
 * this handle to every JNI call. Unlike the object-valued futures, completedFuture and succeed
 * hand the String to AtomSDKJNI directly, with no native pointer. Factories and chaining methods
 * give null for a zero pointer and an owning wrapper otherwise. Listener registration goes through
 * the on*NoResult methods, thenApply through onCompletionNoResult, and the two java9
 * CompletableFuture bridges through thenApply, linking both sides in both directions. delete or
 * finalize frees the native object at most once.
 */
package com.lorlevik.daltonplayer.atomSDK;

import java9.util.function.Function;

import java9.util.concurrent.CompletableFuture;

/**
 * <p>Native future holding a {@link String}.</p>
 * 
 * <p>It can be bridged to a {@link CompletableFuture} with {@link CompletableStringFuture#toCompletableFuture()} and created from one with {@link CompletableStringFuture#fromCompletableFuture(CompletableFuture)}.<p>
 **/
public final class CompletableStringFuture {
  /**
   * Native future address; delete sets it to zero.
   */
  private transient long swigCPtr;
  /**
   * Ownership flag that delete consults and clears, so the native free runs at most once.
   */
  protected transient boolean swigCMemOwn;

  public CompletableStringFuture(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null maps to zero, the same value a deleted wrapper carries.
   */
  public static long getCPtr(CompletableStringFuture obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static CompletableStringFuture completedFuture(String result) {
    // The String goes to native code as is; a zero pointer back becomes null.
    long cPtr = AtomSDKJNI.CompletableStringFuture_completedFuture(result);
    return (cPtr == 0) ? null : new CompletableStringFuture(cPtr, true);
  }

  public static CompletableStringFuture failedFuture(Throwable throwable) {
    long cPtr = AtomSDKJNI.CompletableStringFuture_failedFuture(throwable);
    return (cPtr == 0) ? null : new CompletableStringFuture(cPtr, true);
  }

  public static CompletableStringFuture incompleteFuture() {
    long cPtr = AtomSDKJNI.CompletableStringFuture_incompleteFuture();
    return (cPtr == 0) ? null : new CompletableStringFuture(cPtr, true);
  }

  /**
   * An incomplete native future is created and linked to the Java future so that either one
   * completing sets the other.
   */
  public static CompletableStringFuture fromCompletableFuture(final CompletableFuture completableFuture) {
    final CompletableStringFuture resultFuture = incompleteFuture();
    completableFuture.thenApply(result -> resultFuture.succeed((String) result)).exceptionally(throwable -> resultFuture.fail((Throwable) throwable));
    // Trace: if completableFuture completes with "x", the line above calls
    // resultFuture.succeed("x"); this continuation then calls completableFuture.complete("x"),
    // which returns false because it is already done. Errors flow through fail and
    // completeExceptionally, possibly wrapped in a CompletionException.
    resultFuture.thenApply(result -> completableFuture.complete(result)).exceptionally(throwable -> completableFuture.completeExceptionally((Throwable) throwable));
    return resultFuture;
  }

  /**
   * The declared type is CompletableFuture of String, but the future built inside is raw.
   */
  public CompletableFuture<String> toCompletableFuture() {
    final CompletableFuture resultFuture = new CompletableFuture();
    // Native success completes resultFuture; native failure fails mappedFuture, and the next line
    // forwards that error.
    CompletableFuture mappedFuture = thenApply(result -> resultFuture.complete(result));
    mappedFuture.exceptionally(throwable -> resultFuture.completeExceptionally((Throwable) throwable));
    // If the returned future is completed first, its value or error flows back into this native
    // future.
    resultFuture.thenApply(result -> succeed((String) result)).exceptionally(throwable -> fail((Throwable) throwable));
    return resultFuture;
  }

  /**
   * A single completion continuation chooses between failing resultFuture, for a non-null
   * throwable or an exception from mapper, and completing it with mapper's result.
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
    try {
      // The finally block below also runs if this call throws, so a temporary wrapper made by
      // makeNative is always released.
      AtomSDKJNI.CompletableStringFuture_onCancellationNoResult(swigCPtr, this, Action.getCPtr(nativeAction), nativeAction);
    } finally {
      if (nativeAction != action) {
        nativeAction.delete();
      }
    }
  }

  public void onCompletionNoResult(StringContinuation continuation) {
    StringContinuation nativeContinuation = StringContinuation.makeNative(continuation);
    try {
      AtomSDKJNI.CompletableStringFuture_onCompletionNoResult(swigCPtr, this, StringContinuation.getCPtr(nativeContinuation), nativeContinuation);
    } finally {
      if (nativeContinuation != continuation) {
        nativeContinuation.delete();
      }
    }
  }

  public void onFailureNoResult(ExceptionConsumer consumer) {
    ExceptionConsumer nativeConsumer = ExceptionConsumer.makeNative(consumer);
    try {
      AtomSDKJNI.CompletableStringFuture_onFailureNoResult(swigCPtr, this, ExceptionConsumer.getCPtr(nativeConsumer), nativeConsumer);
    } finally {
      if (nativeConsumer != consumer) {
        nativeConsumer.delete();
      }
    }
  }

  public void onSuccessNoResult(StringConsumer consumer) {
    StringConsumer nativeConsumer = StringConsumer.makeNative(consumer);
    try {
      AtomSDKJNI.CompletableStringFuture_onSuccessNoResult(swigCPtr, this, StringConsumer.getCPtr(nativeConsumer), nativeConsumer);
    } finally {
      if (nativeConsumer != consumer) {
        nativeConsumer.delete();
      }
    }
  }

  public boolean succeed(String result) {
    return AtomSDKJNI.CompletableStringFuture_succeed(swigCPtr, this, result);
  }

  public boolean fail(Throwable throwable) {
    return AtomSDKJNI.CompletableStringFuture_fail(swigCPtr, this, throwable);
  }

  public boolean cancel() {
    return AtomSDKJNI.CompletableStringFuture_cancel(swigCPtr, this);
  }

  public boolean isCompleted() {
    return AtomSDKJNI.CompletableStringFuture_isCompleted(swigCPtr, this);
  }

  public boolean isFailed() {
    return AtomSDKJNI.CompletableStringFuture_isFailed(swigCPtr, this);
  }

  public boolean isCancelled() {
    return AtomSDKJNI.CompletableStringFuture_isCancelled(swigCPtr, this);
  }

  public boolean isCompletedSuccessfully() {
    return AtomSDKJNI.CompletableStringFuture_isCompletedSuccessfully(swigCPtr, this);
  }

  public CompletableStringFuture getSeparateChainedFuture() {
    long cPtr = AtomSDKJNI.CompletableStringFuture_getSeparateChainedFuture(swigCPtr, this);
    // Zero gives null; otherwise the result is a separately owned wrapper.
    return (cPtr == 0) ? null : new CompletableStringFuture(cPtr, true);
  }

  public CompletableStringFuture cancelOnCancellationOf(CancellationToken cancellationToken) {
    long cPtr = AtomSDKJNI.CompletableStringFuture_cancelOnCancellationOf(swigCPtr, this, CancellationToken.getCPtr(cancellationToken), cancellationToken);
    return (cPtr == 0) ? null : new CompletableStringFuture(cPtr, true);
  }

  public CompletableStringFuture onCompletionCancel(CancellationToken cancellationToken) {
    long cPtr = AtomSDKJNI.CompletableStringFuture_onCompletionCancel(swigCPtr, this, CancellationToken.getCPtr(cancellationToken), cancellationToken);
    return (cPtr == 0) ? null : new CompletableStringFuture(cPtr, true);
  }

  /**
   * Intf overloads wrap the Java callback with fromIntf and reuse the native-typed registration.
   */
  public void onCancellationNoResult(final Action.Intf callback) {
    onCancellationNoResult(Action.fromIntf(callback));
  }

  public void onCompletionNoResult(final StringContinuation.Intf callback) {
    onCompletionNoResult(StringContinuation.fromIntf(callback));
  }

  public void onFailureNoResult(final ExceptionConsumer.Intf callback) {
    onFailureNoResult(ExceptionConsumer.fromIntf(callback));
  }

  public void onSuccessNoResult(final StringConsumer.Intf callback) {
    onSuccessNoResult(StringConsumer.fromIntf(callback));
  }

  /**
   * Ownership is cleared before the native free and the pointer is then zeroed, so a repeat call,
   * including the one from finalize, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_CompletableStringFuture(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    // Frees a still-owned native future when the wrapper is collected.
    delete();
  }

}
