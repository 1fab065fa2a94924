/*
 * Wraps a native future whose value is a StringMap, held as the address in swigCPtr, and forwards
 * completion, state queries and callback registration to AtomSDKJNI. Factory and chaining methods
 * wrap each non-zero native result in a new owning wrapper and map 0 to null. Callback overloads
 * turn lambdas into native-callable objects before registering them. fromCompletableFuture and
 * toCompletableFuture link this future with a java9 CompletableFuture in both directions, so an
 * outcome set on either side reaches the other. delete frees the native object at most once, and
 * finalize calls it as a fallback.
 */
package com.lorlevik.daltonplayer.atomSDK;

import java9.util.function.Function;

import java9.util.concurrent.CompletableFuture;

public final class CompletableStringMapFuture {
  /**
   * True when this wrapper must free the native object; delete clears it before freeing, so a
   * second delete frees nothing.
   */
  protected transient boolean swigCMemOwn;
  /**
   * Native object address; 0 after delete or when a native call produced no object.
   */
  private transient long swigCPtr;
  
  public CompletableStringMapFuture(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Maps null to 0 so JNI calls can take an absent future as a null native pointer.
   */
  public static long getCPtr(CompletableStringMapFuture obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so a finalizer thread and an explicit caller cannot both free the same native
   * object; any native call made after delete passes address 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_CompletableStringMapFuture(swigCPtr);
      }
      // Cleared even when the wrapper never owned the object, so it stops referring to memory it
      // does not manage.
      swigCPtr = 0;
    }
  }
  
  /**
   * The Intf overloads adapt a lambda with fromIntf and hand it to the class-typed overload
   * further down, which does the native registration.
   */
  public void onCancellationNoResult(Action.Intf action) {
    this.onCancellationNoResult(Action.fromIntf(action));
  }
  
  public void onCompletionNoResult(StringMapContinuation.Intf func) {
    this.onCompletionNoResult(StringMapContinuation.fromIntf(func));
  }
  
  public void onFailureNoResult(ExceptionConsumer.Intf action) {
    this.onFailureNoResult(ExceptionConsumer.fromIntf(action));
  }
  
  public void onSuccessNoResult(StringMapConsumer.Intf action) {
    this.onSuccessNoResult(StringMapConsumer.fromIntf(action));
  }
  
  public static CompletableStringMapFuture completedFuture(StringMap result) {
    // The Java object goes along with its pointer so it stays reachable during the native call.
    long cPtr = AtomSDKJNI.CompletableStringMapFuture_completedFuture(StringMap.getCPtr(result), result);
    // true makes the new wrapper the owner, so its delete or finalize frees the native future.
    return (cPtr == 0) ? null : new CompletableStringMapFuture(cPtr, true);
  }
  
  public static CompletableStringMapFuture failedFuture(Throwable ex) {
    long cPtr = AtomSDKJNI.CompletableStringMapFuture_failedFuture(ex);
    return (cPtr == 0) ? null : new CompletableStringMapFuture(cPtr, true);
  }
  
  /**
   * f's outcome is pushed into the native future through succeed or fail, and the native outcome
   * is pushed back into f. The echo stops because f.complete does nothing once f is done: if f
   * completes first, result.succeed fires, result then completes, and the resulting f.complete
   * returns false. A failure of f skips thenApply and reaches exceptionally, whose argument
   * follows CompletableFuture rules for dependent stages, usually a CompletionException wrapping
   * f's cause.
   */
  public static CompletableStringMapFuture fromCompletableFuture(CompletableFuture<StringMap> f) {
    CompletableStringMapFuture result = CompletableStringMapFuture.incompleteFuture();
    
    f
    	.thenApply(result::succeed)
    	.exceptionally(result::fail);
    
    result
    	.thenApply(f::complete)
    	.exceptionally(f::completeExceptionally);
    
    return result;
  }
  
  public static CompletableStringMapFuture incompleteFuture() {
    long cPtr = AtomSDKJNI.CompletableStringMapFuture_incompleteFuture();
    return (cPtr == 0) ? null : new CompletableStringMapFuture(cPtr, true);
  }
  
  public boolean cancel() {
    return AtomSDKJNI.CompletableStringMapFuture_cancel(swigCPtr, this);
  }
  
  public CompletableStringMapFuture cancelOnCancellationOf(CancellationToken token) {
    long cPtr = AtomSDKJNI.CompletableStringMapFuture_cancelOnCancellationOf(swigCPtr, this, CancellationToken.getCPtr(token), token);
    // Same ownership rule as the factories: a new owning wrapper, or null when the native call
    // returns 0.
    return (cPtr == 0) ? null : new CompletableStringMapFuture(cPtr, true);
  }
  
  public boolean fail(Throwable ex) {
    return AtomSDKJNI.CompletableStringMapFuture_fail(swigCPtr, this, ex);
  }
  
  public CompletableStringMapFuture getSeparateChainedFuture() {
    long cPtr = AtomSDKJNI.CompletableStringMapFuture_getSeparateChainedFuture(swigCPtr, this);
    return (cPtr == 0) ? null : new CompletableStringMapFuture(cPtr, true);
  }
  
  public boolean isCancelled() {
    return AtomSDKJNI.CompletableStringMapFuture_isCancelled(swigCPtr, this);
  }
  
  public boolean isCompleted() {
    return AtomSDKJNI.CompletableStringMapFuture_isCompleted(swigCPtr, this);
  }
  
  public boolean isCompletedSuccessfully() {
    return AtomSDKJNI.CompletableStringMapFuture_isCompletedSuccessfully(swigCPtr, this);
  }
  
  public boolean isFailed() {
    return AtomSDKJNI.CompletableStringMapFuture_isFailed(swigCPtr, this);
  }
  
  public CompletableStringMapFuture onCompletionCancel(CancellationToken token) {
    long cPtr = AtomSDKJNI.CompletableStringMapFuture_onCompletionCancel(swigCPtr, this, CancellationToken.getCPtr(token), token);
    return (cPtr == 0) ? null : new CompletableStringMapFuture(cPtr, true);
  }
  
  public boolean succeed(StringMap result) {
    return AtomSDKJNI.CompletableStringMapFuture_succeed(swigCPtr, this, StringMap.getCPtr(result), result);
  }
  
  /**
   * makeNative may return the argument itself or a converted copy; only a copy is deleted, and
   * finally frees it even when the native call throws, leaving the caller's object to the caller.
   */
  public void onSuccessNoResult(StringMapConsumer action) {
    StringMapConsumer action_nat = StringMapConsumer.makeNative(action);
    try {
      AtomSDKJNI.CompletableStringMapFuture_onSuccessNoResult(swigCPtr, this, StringMapConsumer.getCPtr(action_nat), action_nat);
    } finally {
      if (action_nat != action) action_nat.delete();
    }
  }
  
  public void onCompletionNoResult(StringMapContinuation func) {
    StringMapContinuation func_nat = StringMapContinuation.makeNative(func);
    try {
      AtomSDKJNI.CompletableStringMapFuture_onCompletionNoResult(swigCPtr, this, StringMapContinuation.getCPtr(func_nat), func_nat);
    } finally {
      if (func_nat != func) func_nat.delete();
    }
  }
  
  public void onCancellationNoResult(Action action) {
    Action action_nat = Action.makeNative(action);
    try {
      AtomSDKJNI.CompletableStringMapFuture_onCancellationNoResult(swigCPtr, this, Action.getCPtr(action_nat), action_nat);
    } finally {
      if (action_nat != action) action_nat.delete();
    }
  }
  
  public void onFailureNoResult(ExceptionConsumer action) {
    ExceptionConsumer action_nat = ExceptionConsumer.makeNative(action);
    try {
      AtomSDKJNI.CompletableStringMapFuture_onFailureNoResult(swigCPtr, this, ExceptionConsumer.getCPtr(action_nat), action_nat);
    } finally {
      if (action_nat != action) action_nat.delete();
    }
  }
  
  
  /**
   * Adapts the native completion callback to CompletableFuture. If ex is set, it goes to result.completeExceptionally. Otherwise
   * func's value goes to result.complete. A Throwable thrown by func also goes to result.completeExceptionally, so it never
   * escapes into the native callback.
   */
  public <U> CompletableFuture<U> thenApply(Function<StringMap, U> func)
  {
    CompletableFuture<U> result = new CompletableFuture<U>();
    StringMapContinuation.Intf cont = (r, ex) -> {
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
    // Goes through the Intf overload, so cont passes through fromIntf and then makeNative before
    // registration.
    onCompletionNoResult(cont);
    return result;
  }
  
  
  /**
   * The native outcome flows into result through thenApply; in the other direction, completing the
   * returned future from Java calls succeed or fail on this native future. For example,
   * result.complete(map) by a caller calls this.succeed(map); if the native side finished first,
   * the same step calls succeed on an already completed native future.
   */
  public CompletableFuture<StringMap> toCompletableFuture()
  {
    CompletableFuture<StringMap> result = new CompletableFuture<StringMap>();
    
    thenApply(result::complete)
    	.exceptionally(result::completeExceptionally);
    
    result
    	.thenApply(this::succeed)
    	.exceptionally(this::fail);
    
    return result;
  }
  
  

}
