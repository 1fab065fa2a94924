/*
 * Wraps a native future of ByteBuffer behind a Java handle: swigCPtr addresses the native object,
 * and swigCMemOwn says whether this handle must free it in delete. The static factories and the
 * chained-future methods turn a zero pointer from AtomSDKJNI into null, and otherwise return an
 * owning wrapper. Callbacks are registered through the on*NoResult methods. thenApply is built on
 * onCompletionNoResult, and toCompletableFuture and fromCompletableFuture are built on thenApply
 * to link a native future and a java9 CompletableFuture in both directions. delete, called
 * directly or from finalize, should follow the last native call, because later calls pass a zero
 * pointer.
 */
package com.lorlevik.daltonplayer.atomSDK;

import java9.util.function.Function;

import java9.util.concurrent.CompletableFuture;

/**
 * <p>Native future holding a {@link ByteBuffer}.</p>
 * 
 * <p>It can be bridged to a {@link CompletableFuture} with {@link CompletableByteBufferFuture#toCompletableFuture()} and created from one with {@link CompletableByteBufferFuture#fromCompletableFuture(CompletableFuture)}.<p>
 **/
public final class CompletableByteBufferFuture {
  /**
   * Address of the native future; zero once delete has run.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native object; it is cleared before the native delete so
   * the free happens at most once.
   */
  protected transient boolean swigCMemOwn;

  /**
   * The factories in this class pass true; passing false leaves the native object to be freed by
   * its other holder.
   */
  public CompletableByteBufferFuture(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CompletableByteBufferFuture obj) {
    // A null wrapper is reported as pointer zero, the same value a deleted wrapper holds.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static CompletableByteBufferFuture completedFuture(ByteBuffer result) {
    long cPtr = AtomSDKJNI.CompletableByteBufferFuture_completedFuture(ByteBuffer.getCPtr(result), result);
    // A zero pointer from native code yields null rather than a wrapper, so callers must check the
    // result.
    return (cPtr == 0) ? null : new CompletableByteBufferFuture(cPtr, true);
  }

  public static CompletableByteBufferFuture failedFuture(Throwable throwable) {
    long cPtr = AtomSDKJNI.CompletableByteBufferFuture_failedFuture(throwable);
    return (cPtr == 0) ? null : new CompletableByteBufferFuture(cPtr, true);
  }

  public static CompletableByteBufferFuture incompleteFuture() {
    long cPtr = AtomSDKJNI.CompletableByteBufferFuture_incompleteFuture();
    return (cPtr == 0) ? null : new CompletableByteBufferFuture(cPtr, true);
  }

  /**
   * Creates an empty native future and chains it to the given Java future, so that whichever side
   * completes first sets the other.
   */
  public static CompletableByteBufferFuture fromCompletableFuture(final CompletableFuture completableFuture) {
    final CompletableByteBufferFuture resultFuture = incompleteFuture();
    completableFuture.thenApply(result -> resultFuture.succeed((ByteBuffer) result)).exceptionally(throwable -> resultFuture.fail((Throwable) throwable));
    // Trace: if completableFuture completes with buffer b, the line above calls
    // resultFuture.succeed(b); this line's native continuation then calls
    // completableFuture.complete(b), which returns false and changes nothing. Failures take the
    // same route through fail and completeExceptionally, and the throwable that reaches
    // exceptionally may be a CompletionException wrapping the original.
    resultFuture.thenApply(result -> completableFuture.complete(result)).exceptionally(throwable -> completableFuture.completeExceptionally((Throwable) throwable));
    return resultFuture;
  }

  public CompletableFuture toCompletableFuture() {
    final CompletableFuture resultFuture = new CompletableFuture();
    // thenApply copies the native result into resultFuture; a native failure makes mappedFuture
    // fail instead, and the next line forwards that failure.
    CompletableFuture mappedFuture = thenApply(result -> resultFuture.complete(result));
    mappedFuture.exceptionally(throwable -> resultFuture.completeExceptionally((Throwable) throwable));
    // Reverse link: if the returned Java future is completed first, its value or error is pushed
    // into this native future.
    resultFuture.thenApply(result -> succeed((ByteBuffer) result)).exceptionally(throwable -> fail((Throwable) throwable));
    return resultFuture;
  }

  /**
   * Registers one completion continuation, which receives either a throwable or a result.
   * resultFuture fails on a non-null throwable or when mapper throws; otherwise it completes with
   * mapper's return value.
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
    // The finally block releases the temporary wrapper even if the JNI call throws; a wrapper that
    // makeNative returned unchanged belongs to the caller and is left alive.
    try {
      AtomSDKJNI.CompletableByteBufferFuture_onCancellationNoResult(swigCPtr, this, Action.getCPtr(nativeAction), nativeAction);
    } finally {
      if (nativeAction != action) {
        nativeAction.delete();
      }
    }
  }

  public void onCompletionNoResult(ByteBufferContinuation continuation) {
    ByteBufferContinuation nativeContinuation = ByteBufferContinuation.makeNative(continuation);
    try {
      AtomSDKJNI.CompletableByteBufferFuture_onCompletionNoResult(swigCPtr, this, ByteBufferContinuation.getCPtr(nativeContinuation), nativeContinuation);
    } finally {
      if (nativeContinuation != continuation) {
        nativeContinuation.delete();
      }
    }
  }

  public void onFailureNoResult(ExceptionConsumer consumer) {
    ExceptionConsumer nativeConsumer = ExceptionConsumer.makeNative(consumer);
    try {
      AtomSDKJNI.CompletableByteBufferFuture_onFailureNoResult(swigCPtr, this, ExceptionConsumer.getCPtr(nativeConsumer), nativeConsumer);
    } finally {
      if (nativeConsumer != consumer) {
        nativeConsumer.delete();
      }
    }
  }

  public void onSuccessNoResult(ByteBufferConsumer consumer) {
    ByteBufferConsumer nativeConsumer = ByteBufferConsumer.makeNative(consumer);
    try {
      AtomSDKJNI.CompletableByteBufferFuture_onSuccessNoResult(swigCPtr, this, ByteBufferConsumer.getCPtr(nativeConsumer), nativeConsumer);
    } finally {
      if (nativeConsumer != consumer) {
        nativeConsumer.delete();
      }
    }
  }

  public boolean succeed(ByteBuffer result) {
    return AtomSDKJNI.CompletableByteBufferFuture_succeed(swigCPtr, this, ByteBuffer.getCPtr(result), result);
  }

  public boolean fail(Throwable throwable) {
    return AtomSDKJNI.CompletableByteBufferFuture_fail(swigCPtr, this, throwable);
  }

  public boolean cancel() {
    return AtomSDKJNI.CompletableByteBufferFuture_cancel(swigCPtr, this);
  }

  public boolean isCompleted() {
    return AtomSDKJNI.CompletableByteBufferFuture_isCompleted(swigCPtr, this);
  }

  public boolean isFailed() {
    return AtomSDKJNI.CompletableByteBufferFuture_isFailed(swigCPtr, this);
  }

  public boolean isCancelled() {
    return AtomSDKJNI.CompletableByteBufferFuture_isCancelled(swigCPtr, this);
  }

  public boolean isCompletedSuccessfully() {
    return AtomSDKJNI.CompletableByteBufferFuture_isCompletedSuccessfully(swigCPtr, this);
  }

  public CompletableByteBufferFuture getSeparateChainedFuture() {
    long cPtr = AtomSDKJNI.CompletableByteBufferFuture_getSeparateChainedFuture(swigCPtr, this);
    // A zero pointer yields null; any other pointer yields a new owning wrapper, which needs its
    // own delete or collection.
    return (cPtr == 0) ? null : new CompletableByteBufferFuture(cPtr, true);
  }

  public CompletableByteBufferFuture cancelOnCancellationOf(CancellationToken cancellationToken) {
    long cPtr = AtomSDKJNI.CompletableByteBufferFuture_cancelOnCancellationOf(swigCPtr, this, CancellationToken.getCPtr(cancellationToken), cancellationToken);
    return (cPtr == 0) ? null : new CompletableByteBufferFuture(cPtr, true);
  }

  public CompletableByteBufferFuture onCompletionCancel(CancellationToken cancellationToken) {
    long cPtr = AtomSDKJNI.CompletableByteBufferFuture_onCompletionCancel(swigCPtr, this, CancellationToken.getCPtr(cancellationToken), cancellationToken);
    return (cPtr == 0) ? null : new CompletableByteBufferFuture(cPtr, true);
  }

  /**
   * Each Intf overload adapts a plain Java callback with fromIntf, then uses the same
   * register-and-release path as the native-typed overload.
   */
  public void onCancellationNoResult(final Action.Intf callback) {
    onCancellationNoResult(Action.fromIntf(callback));
  }

  public void onCompletionNoResult(final ByteBufferContinuation.Intf callback) {
    onCompletionNoResult(ByteBufferContinuation.fromIntf(callback));
  }

  public void onFailureNoResult(final ExceptionConsumer.Intf callback) {
    onFailureNoResult(ExceptionConsumer.fromIntf(callback));
  }

  public void onSuccessNoResult(final ByteBufferConsumer.Intf callback) {
    onSuccessNoResult(ByteBufferConsumer.fromIntf(callback));
  }

  /**
   * synchronized so that delete and finalize see one consistent pointer. Example: a first call
   * with pointer p and ownership true clears ownership, frees p and zeroes the pointer; a second
   * call finds zero and returns. A non-owning wrapper only zeroes its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_CompletableByteBufferFuture(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    // Frees the native future when the wrapper is collected without an explicit delete; because
    // delete checks for zero, this does nothing after an earlier delete.
    delete();
  }

}
