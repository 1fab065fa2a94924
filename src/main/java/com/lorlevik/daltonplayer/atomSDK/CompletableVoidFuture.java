/*
 * Wraps a native future that carries no value, held as the address in swigCPtr, and forwards
 * completion, state queries and callback registration to AtomSDKJNI. Places that would carry a
 * value pass 0 to native, and the Void arguments of completedFuture and succeed go unused. Factory
 * and chaining methods wrap non-zero native results in new owning wrappers and return null for 0.
 * Callbacks registered as lambdas are converted before being handed to native code.
 * fromCompletableFuture and toCompletableFuture tie this future to a java9 CompletableFuture<Void>
 * so success or failure on either side is copied to the other.
 */
package com.lorlevik.daltonplayer.atomSDK;

import java9.util.function.Function;

import java9.util.concurrent.CompletableFuture;

public final class CompletableVoidFuture {
  /**
   * Ownership flag; delete clears it before the native free so the object is released only once.
   */
  protected transient boolean swigCMemOwn;
  /**
   * Native address; 0 means released or never created.
   */
  private transient long swigCPtr;
  
  public CompletableVoidFuture(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(CompletableVoidFuture obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so a finalizer and an explicit call cannot free the native object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_CompletableVoidFuture(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Adapts the lambda form with fromIntf and delegates to the class-typed overload that registers
   * with native code.
   */
  public void onCancellationNoResult(Action.Intf action) {
    this.onCancellationNoResult(Action.fromIntf(action));
  }
  
  public void onCompletionNoResult(VoidContinuation.Intf func) {
    this.onCompletionNoResult(VoidContinuation.fromIntf(func));
  }
  
  public void onFailureNoResult(ExceptionConsumer.Intf action) {
    this.onFailureNoResult(ExceptionConsumer.fromIntf(action));
  }
  
  public void onSuccessNoResult(VoidConsumer.Intf action) {
    this.onSuccessNoResult(VoidConsumer.fromIntf(action));
  }
  
  public static CompletableVoidFuture completedFuture(Void result) {
    // The Void argument is ignored and 0 is sent as the value.
    long cPtr = AtomSDKJNI.CompletableVoidFuture_completedFuture(0);
    // Non-zero address becomes an owning wrapper; 0 becomes null.
    return (cPtr == 0) ? null : new CompletableVoidFuture(cPtr, true);
  }
  
  public static CompletableVoidFuture failedFuture(Throwable ex) {
    long cPtr = AtomSDKJNI.CompletableVoidFuture_failedFuture(ex);
    return (cPtr == 0) ? null : new CompletableVoidFuture(cPtr, true);
  }
  
  /**
   * Completion of f calls result.succeed or result.fail, and completion of result calls f.complete
   * or f.completeExceptionally. Once f is done, these f calls return false and change nothing, so
   * the round trip ends after one pass. f's failure skips thenApply and reaches exceptionally,
   * usually wrapped in a CompletionException by the dependent stage.
   */
  public static CompletableVoidFuture fromCompletableFuture(CompletableFuture<Void> f) {
    CompletableVoidFuture result = CompletableVoidFuture.incompleteFuture();
    
    f
    	.thenApply(result::succeed)
    	.exceptionally(result::fail);
    
    result
    	.thenApply(f::complete)
    	.exceptionally(f::completeExceptionally);
    
    return result;
  }
  
  public static CompletableVoidFuture incompleteFuture() {
    long cPtr = AtomSDKJNI.CompletableVoidFuture_incompleteFuture();
    return (cPtr == 0) ? null : new CompletableVoidFuture(cPtr, true);
  }
  
  public boolean cancel() {
    return AtomSDKJNI.CompletableVoidFuture_cancel(swigCPtr, this);
  }
  
  public CompletableVoidFuture cancelOnCancellationOf(CancellationToken token) {
    long cPtr = AtomSDKJNI.CompletableVoidFuture_cancelOnCancellationOf(swigCPtr, this, CancellationToken.getCPtr(token), token);
    return (cPtr == 0) ? null : new CompletableVoidFuture(cPtr, true);
  }
  
  public boolean fail(Throwable ex) {
    return AtomSDKJNI.CompletableVoidFuture_fail(swigCPtr, this, ex);
  }
  
  public CompletableVoidFuture getSeparateChainedFuture() {
    long cPtr = AtomSDKJNI.CompletableVoidFuture_getSeparateChainedFuture(swigCPtr, this);
    return (cPtr == 0) ? null : new CompletableVoidFuture(cPtr, true);
  }
  
  public boolean isCancelled() {
    return AtomSDKJNI.CompletableVoidFuture_isCancelled(swigCPtr, this);
  }
  
  public boolean isCompleted() {
    return AtomSDKJNI.CompletableVoidFuture_isCompleted(swigCPtr, this);
  }
  
  public boolean isCompletedSuccessfully() {
    return AtomSDKJNI.CompletableVoidFuture_isCompletedSuccessfully(swigCPtr, this);
  }
  
  public boolean isFailed() {
    return AtomSDKJNI.CompletableVoidFuture_isFailed(swigCPtr, this);
  }
  
  public CompletableVoidFuture onCompletionCancel(CancellationToken token) {
    long cPtr = AtomSDKJNI.CompletableVoidFuture_onCompletionCancel(swigCPtr, this, CancellationToken.getCPtr(token), token);
    return (cPtr == 0) ? null : new CompletableVoidFuture(cPtr, true);
  }
  
  public boolean succeed(Void result) {
    // As in completedFuture, the argument is not used and 0 is passed.
    return AtomSDKJNI.CompletableVoidFuture_succeed(swigCPtr, this, 0);
  }
  
  /**
   * A converted copy from makeNative is deleted in finally, even if registration throws. An
   * argument returned unchanged stays with the caller.
   */
  public void onSuccessNoResult(VoidConsumer action) {
    VoidConsumer action_nat = VoidConsumer.makeNative(action);
    try {
      AtomSDKJNI.CompletableVoidFuture_onSuccessNoResult(swigCPtr, this, VoidConsumer.getCPtr(action_nat), action_nat);
    } finally {
      if (action_nat != action) action_nat.delete();
    }
  }
  
  public void onCompletionNoResult(VoidContinuation func) {
    VoidContinuation func_nat = VoidContinuation.makeNative(func);
    try {
      AtomSDKJNI.CompletableVoidFuture_onCompletionNoResult(swigCPtr, this, VoidContinuation.getCPtr(func_nat), func_nat);
    } finally {
      if (func_nat != func) func_nat.delete();
    }
  }
  
  public void onCancellationNoResult(Action action) {
    Action action_nat = Action.makeNative(action);
    try {
      AtomSDKJNI.CompletableVoidFuture_onCancellationNoResult(swigCPtr, this, Action.getCPtr(action_nat), action_nat);
    } finally {
      if (action_nat != action) action_nat.delete();
    }
  }
  
  public void onFailureNoResult(ExceptionConsumer action) {
    ExceptionConsumer action_nat = ExceptionConsumer.makeNative(action);
    try {
      AtomSDKJNI.CompletableVoidFuture_onFailureNoResult(swigCPtr, this, ExceptionConsumer.getCPtr(action_nat), action_nat);
    } finally {
      if (action_nat != action) action_nat.delete();
    }
  }
  
  
  /**
   * Errors and any Throwable from func go to result.completeExceptionally. Otherwise func's value goes to result.complete, so
   * nothing is thrown back into the native callback.
   */
  public <U> CompletableFuture<U> thenApply(Function<Void, U> func)
  {
    CompletableFuture<U> result = new CompletableFuture<U>();
    VoidContinuation.Intf cont = (r, ex) -> {
    if (ex != null)
    	result.completeExceptionally(ex);
    else {
    	try {
    		result.complete(func.apply(r));
    	} catch (Throwable ex2) {
    		result.completeExceptionally(ex2);
    	}
    }
    };
    // Registers through the Intf overload, so the lambda is adapted with fromIntf and then
    // makeNative.
    onCompletionNoResult(cont);
    return result;
  }
  
  
  /**
   * The native completion is copied into result, and result's completion is copied back through
   * succeed or fail. A caller can therefore finish the native future by completing the returned
   * Java future.
   */
  public CompletableFuture<Void> toCompletableFuture()
  {
    CompletableFuture<Void> result = new CompletableFuture<Void>();
    
    thenApply(result::complete)
    	.exceptionally(result::completeExceptionally);
    
    result
    	.thenApply(this::succeed)
    	.exceptionally(this::fail);
    
    return result;
  }
  
  

}
