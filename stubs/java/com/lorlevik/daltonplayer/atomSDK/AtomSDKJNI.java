/*
 * SWIG's generated JNI class only declares these members as native methods implemented by a loaded
 * library; here each has a Java body, so every long is a key into Handles, a delete_ call frees
 * only that key, and the trailing wrapper arguments are read just where a callback must run.
 */
package com.lorlevik.daltonplayer.atomSDK;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the engine SDK's JNI class, whose native library can't be had here: the members
 * that the atomSDK proxies call, in pure Java on the shared address table (Handles). Proxies pass
 * the address and the wrapper; the stand-in works on what the address holds, and on the Java
 * object itself for callbacks.
 */
public final class AtomSDKJNI {
  private AtomSDKJNI() {
  }

  private static NativeFuture future(long p) { return Handles.get(p); }
  private static NativeToken token(long p) { return p == 0 ? null : Handles.get(p); }
  private static Engine engine(long p) { return Handles.get(p); }

  // Action and ActionExecutor

  public static void Action_call(long p, Action self) { ((Runnable) Handles.get(p)).run(); }
  public static void delete_Action(long p) { Handles.free(p); }
  public static void ActionExecutor_execute(long p, ActionExecutor self, long a, Action action) { ((java.util.concurrent.Executor) Handles.get(p)).execute(action::call); }
  public static void delete_ActionExecutor(long p) { Handles.free(p); }

  // CancellationToken

  public static long CancellationToken_newInstance() { return Handles.put(new NativeToken()); }
  public static void CancellationToken_cancel(long p, CancellationToken self) { token(p).cancel(); }
  public static boolean CancellationToken_isCancelled(long p, CancellationToken self) { return token(p).isCancelled(); }
  public static boolean CancellationToken_check(long p, CancellationToken self) { return p == 0 || token(p).check(); }
  public static long CancellationToken_addCallback(long p, CancellationToken self, long a, Action action) { return Handles.put(token(p).addCallback(action::call)); }
  public static void CancellationToken_onCancellationCancel(long p, CancellationToken self, long o, CancellationToken other) { final NativeToken target = token(o); token(p).addCallback(target::cancel); }
  public static void delete_CancellationToken(long p) { Handles.free(p); }

  // CompletableStringFuture

  public static long CompletableStringFuture_incompleteFuture() { return Handles.put(new NativeFuture()); }
  public static long CompletableStringFuture_completedFuture(String v) { return Handles.put(NativeFuture.completed(v)); }
  public static long CompletableStringFuture_failedFuture(Throwable t) { return Handles.put(NativeFuture.failed(t)); }
  public static boolean CompletableStringFuture_succeed(long p, CompletableStringFuture self, String v) { return future(p).succeed(v); }
  public static boolean CompletableStringFuture_fail(long p, CompletableStringFuture self, Throwable t) { return future(p).fail(t); }
  public static boolean CompletableStringFuture_cancel(long p, CompletableStringFuture self) { return future(p).cancel(); }
  public static boolean CompletableStringFuture_isCompleted(long p, CompletableStringFuture self) { return future(p).isDone(); }
  public static boolean CompletableStringFuture_isFailed(long p, CompletableStringFuture self) { return future(p).isFailed(); }
  public static boolean CompletableStringFuture_isCancelled(long p, CompletableStringFuture self) { return future(p).isCancelled(); }
  public static boolean CompletableStringFuture_isCompletedSuccessfully(long p, CompletableStringFuture self) { return future(p).isSucceeded(); }
  public static long CompletableStringFuture_getSeparateChainedFuture(long p, CompletableStringFuture self) { return Handles.put(future(p).separateChained()); }
  public static long CompletableStringFuture_cancelOnCancellationOf(long p, CompletableStringFuture self, long t, CancellationToken token) { return Handles.put(future(p).cancelOnCancellationOf(token(t))); }
  public static long CompletableStringFuture_onCompletionCancel(long p, CompletableStringFuture self, long t, CancellationToken token) { return Handles.put(future(p).onCompletionCancel(token(t))); }
  public static void CompletableStringFuture_onCancellationNoResult(long p, CompletableStringFuture self, long a, Action action) { future(p).onCompletion((v, f) -> { if (future(p).isCancelled()) action.call(); }); }
  public static void CompletableStringFuture_onCompletionNoResult(long p, CompletableStringFuture self, long c, StringContinuation continuation) { future(p).onCompletion((v, f) -> continuation.call((String) v, f)); }
  public static void CompletableStringFuture_onFailureNoResult(long p, CompletableStringFuture self, long c, ExceptionConsumer consumer) { future(p).onCompletion((v, f) -> { if (f != null) consumer.call(f); }); }
  public static void CompletableStringFuture_onSuccessNoResult(long p, CompletableStringFuture self, long c, StringConsumer consumer) { future(p).onCompletion((v, f) -> { if (f == null) consumer.call((String) v); }); }
  public static void delete_CompletableStringFuture(long p) { Handles.free(p); }

  // CompletableStringMapFuture

  public static long CompletableStringMapFuture_incompleteFuture() { return Handles.put(new NativeFuture()); }
  public static long CompletableStringMapFuture_completedFuture(long v, StringMap map) { return Handles.put(NativeFuture.completed(new StringMap(map))); }
  public static long CompletableStringMapFuture_failedFuture(Throwable t) { return Handles.put(NativeFuture.failed(t)); }
  public static boolean CompletableStringMapFuture_succeed(long p, CompletableStringMapFuture self, long v, StringMap map) { return future(p).succeed(new StringMap(map)); }
  public static boolean CompletableStringMapFuture_fail(long p, CompletableStringMapFuture self, Throwable t) { return future(p).fail(t); }
  public static boolean CompletableStringMapFuture_cancel(long p, CompletableStringMapFuture self) { return future(p).cancel(); }
  public static boolean CompletableStringMapFuture_isCompleted(long p, CompletableStringMapFuture self) { return future(p).isDone(); }
  public static boolean CompletableStringMapFuture_isFailed(long p, CompletableStringMapFuture self) { return future(p).isFailed(); }
  public static boolean CompletableStringMapFuture_isCancelled(long p, CompletableStringMapFuture self) { return future(p).isCancelled(); }
  public static boolean CompletableStringMapFuture_isCompletedSuccessfully(long p, CompletableStringMapFuture self) { return future(p).isSucceeded(); }
  public static long CompletableStringMapFuture_getSeparateChainedFuture(long p, CompletableStringMapFuture self) { return Handles.put(future(p).separateChained()); }
  public static long CompletableStringMapFuture_cancelOnCancellationOf(long p, CompletableStringMapFuture self, long t, CancellationToken token) { return Handles.put(future(p).cancelOnCancellationOf(token(t))); }
  public static long CompletableStringMapFuture_onCompletionCancel(long p, CompletableStringMapFuture self, long t, CancellationToken token) { return Handles.put(future(p).onCompletionCancel(token(t))); }
  public static void CompletableStringMapFuture_onCancellationNoResult(long p, CompletableStringMapFuture self, long a, Action action) { future(p).onCompletion((v, f) -> { if (future(p).isCancelled()) action.call(); }); }
  public static void CompletableStringMapFuture_onCompletionNoResult(long p, CompletableStringMapFuture self, long c, StringMapContinuation continuation) { future(p).onCompletion((v, f) -> continuation.call((StringMap) v, f)); }
  public static void CompletableStringMapFuture_onFailureNoResult(long p, CompletableStringMapFuture self, long c, ExceptionConsumer consumer) { future(p).onCompletion((v, f) -> { if (f != null) consumer.call(f); }); }
  public static void CompletableStringMapFuture_onSuccessNoResult(long p, CompletableStringMapFuture self, long c, StringMapConsumer consumer) { future(p).onCompletion((v, f) -> { if (f == null) consumer.call((StringMap) v); }); }
  public static void delete_CompletableStringMapFuture(long p) { Handles.free(p); }

  // CompletableVoidFuture

  public static long CompletableVoidFuture_incompleteFuture() { return Handles.put(new NativeFuture()); }
  public static long CompletableVoidFuture_completedFuture(long v) { return Handles.put(NativeFuture.completed(null)); }
  public static long CompletableVoidFuture_failedFuture(Throwable t) { return Handles.put(NativeFuture.failed(t)); }
  public static boolean CompletableVoidFuture_succeed(long p, CompletableVoidFuture self, long v) { return future(p).succeed(null); }
  public static boolean CompletableVoidFuture_fail(long p, CompletableVoidFuture self, Throwable t) { return future(p).fail(t); }
  public static boolean CompletableVoidFuture_cancel(long p, CompletableVoidFuture self) { return future(p).cancel(); }
  public static boolean CompletableVoidFuture_isCompleted(long p, CompletableVoidFuture self) { return future(p).isDone(); }
  public static boolean CompletableVoidFuture_isFailed(long p, CompletableVoidFuture self) { return future(p).isFailed(); }
  public static boolean CompletableVoidFuture_isCancelled(long p, CompletableVoidFuture self) { return future(p).isCancelled(); }
  public static boolean CompletableVoidFuture_isCompletedSuccessfully(long p, CompletableVoidFuture self) { return future(p).isSucceeded(); }
  public static long CompletableVoidFuture_getSeparateChainedFuture(long p, CompletableVoidFuture self) { return Handles.put(future(p).separateChained()); }
  public static long CompletableVoidFuture_cancelOnCancellationOf(long p, CompletableVoidFuture self, long t, CancellationToken token) { return Handles.put(future(p).cancelOnCancellationOf(token(t))); }
  public static long CompletableVoidFuture_onCompletionCancel(long p, CompletableVoidFuture self, long t, CancellationToken token) { return Handles.put(future(p).onCompletionCancel(token(t))); }
  public static void CompletableVoidFuture_onCancellationNoResult(long p, CompletableVoidFuture self, long a, Action action) { future(p).onCompletion((v, f) -> { if (future(p).isCancelled()) action.call(); }); }
  public static void CompletableVoidFuture_onCompletionNoResult(long p, CompletableVoidFuture self, long c, VoidContinuation continuation) { future(p).onCompletion((v, f) -> continuation.call(null, f)); }
  public static void CompletableVoidFuture_onFailureNoResult(long p, CompletableVoidFuture self, long c, ExceptionConsumer consumer) { future(p).onCompletion((v, f) -> { if (f != null) consumer.call(f); }); }
  public static void CompletableVoidFuture_onSuccessNoResult(long p, CompletableVoidFuture self, long c, VoidConsumer consumer) { future(p).onCompletion((v, f) -> { if (f == null) consumer.call(null); }); }
  public static void delete_CompletableVoidFuture(long p) { Handles.free(p); }

  // CompletableByteBufferFuture

  public static long CompletableByteBufferFuture_incompleteFuture() { return Handles.put(new NativeFuture()); }
  public static long CompletableByteBufferFuture_completedFuture(long v, ByteBuffer buffer) { return Handles.put(NativeFuture.completed(buffer)); }
  public static long CompletableByteBufferFuture_failedFuture(Throwable t) { return Handles.put(NativeFuture.failed(t)); }
  public static boolean CompletableByteBufferFuture_succeed(long p, CompletableByteBufferFuture self, long v, ByteBuffer buffer) { return future(p).succeed(buffer); }
  public static boolean CompletableByteBufferFuture_fail(long p, CompletableByteBufferFuture self, Throwable t) { return future(p).fail(t); }
  public static boolean CompletableByteBufferFuture_cancel(long p, CompletableByteBufferFuture self) { return future(p).cancel(); }
  public static boolean CompletableByteBufferFuture_isCompleted(long p, CompletableByteBufferFuture self) { return future(p).isDone(); }
  public static boolean CompletableByteBufferFuture_isFailed(long p, CompletableByteBufferFuture self) { return future(p).isFailed(); }
  public static boolean CompletableByteBufferFuture_isCancelled(long p, CompletableByteBufferFuture self) { return future(p).isCancelled(); }
  public static boolean CompletableByteBufferFuture_isCompletedSuccessfully(long p, CompletableByteBufferFuture self) { return future(p).isSucceeded(); }
  public static long CompletableByteBufferFuture_getSeparateChainedFuture(long p, CompletableByteBufferFuture self) { return Handles.put(future(p).separateChained()); }
  public static long CompletableByteBufferFuture_cancelOnCancellationOf(long p, CompletableByteBufferFuture self, long t, CancellationToken token) { return Handles.put(future(p).cancelOnCancellationOf(token(t))); }
  public static long CompletableByteBufferFuture_onCompletionCancel(long p, CompletableByteBufferFuture self, long t, CancellationToken token) { return Handles.put(future(p).onCompletionCancel(token(t))); }
  public static void CompletableByteBufferFuture_onCancellationNoResult(long p, CompletableByteBufferFuture self, long a, Action action) { future(p).onCompletion((v, f) -> { if (future(p).isCancelled()) action.call(); }); }
  public static void CompletableByteBufferFuture_onCompletionNoResult(long p, CompletableByteBufferFuture self, long c, ByteBufferContinuation continuation) { future(p).onCompletion((v, f) -> continuation.call((ByteBuffer) v, f)); }
  public static void CompletableByteBufferFuture_onFailureNoResult(long p, CompletableByteBufferFuture self, long c, ExceptionConsumer consumer) { future(p).onCompletion((v, f) -> { if (f != null) consumer.call(f); }); }
  public static void CompletableByteBufferFuture_onSuccessNoResult(long p, CompletableByteBufferFuture self, long c, ByteBufferConsumer consumer) { future(p).onCompletion((v, f) -> { if (f == null) consumer.call((ByteBuffer) v); }); }
  public static void delete_CompletableByteBufferFuture(long p) { Handles.free(p); }

  // CompletableContentsAndLastModifiedFuture

  public static long CompletableContentsAndLastModifiedFuture_incompleteFuture() { return Handles.put(new NativeFuture()); }
  public static long CompletableContentsAndLastModifiedFuture_completedFuture(long v, ContentsAndLastModified contents) { return Handles.put(NativeFuture.completed(contents)); }
  public static long CompletableContentsAndLastModifiedFuture_failedFuture(Throwable t) { return Handles.put(NativeFuture.failed(t)); }
  public static boolean CompletableContentsAndLastModifiedFuture_succeed(long p, CompletableContentsAndLastModifiedFuture self, long v, ContentsAndLastModified contents) { return future(p).succeed(contents); }
  public static boolean CompletableContentsAndLastModifiedFuture_fail(long p, CompletableContentsAndLastModifiedFuture self, Throwable t) { return future(p).fail(t); }
  public static boolean CompletableContentsAndLastModifiedFuture_cancel(long p, CompletableContentsAndLastModifiedFuture self) { return future(p).cancel(); }
  public static boolean CompletableContentsAndLastModifiedFuture_isCompleted(long p, CompletableContentsAndLastModifiedFuture self) { return future(p).isDone(); }
  public static boolean CompletableContentsAndLastModifiedFuture_isFailed(long p, CompletableContentsAndLastModifiedFuture self) { return future(p).isFailed(); }
  public static boolean CompletableContentsAndLastModifiedFuture_isCancelled(long p, CompletableContentsAndLastModifiedFuture self) { return future(p).isCancelled(); }
  public static boolean CompletableContentsAndLastModifiedFuture_isCompletedSuccessfully(long p, CompletableContentsAndLastModifiedFuture self) { return future(p).isSucceeded(); }
  public static long CompletableContentsAndLastModifiedFuture_getSeparateChainedFuture(long p, CompletableContentsAndLastModifiedFuture self) { return Handles.put(future(p).separateChained()); }
  public static long CompletableContentsAndLastModifiedFuture_cancelOnCancellationOf(long p, CompletableContentsAndLastModifiedFuture self, long t, CancellationToken token) { return Handles.put(future(p).cancelOnCancellationOf(token(t))); }
  public static long CompletableContentsAndLastModifiedFuture_onCompletionCancel(long p, CompletableContentsAndLastModifiedFuture self, long t, CancellationToken token) { return Handles.put(future(p).onCompletionCancel(token(t))); }
  public static void CompletableContentsAndLastModifiedFuture_onCancellationNoResult(long p, CompletableContentsAndLastModifiedFuture self, long a, Action action) { future(p).onCompletion((v, f) -> { if (future(p).isCancelled()) action.call(); }); }
  public static void CompletableContentsAndLastModifiedFuture_onCompletionNoResult(long p, CompletableContentsAndLastModifiedFuture self, long c, ContentsAndLastModifiedContinuation continuation) { future(p).onCompletion((v, f) -> continuation.call((ContentsAndLastModified) v, f)); }
  public static void CompletableContentsAndLastModifiedFuture_onFailureNoResult(long p, CompletableContentsAndLastModifiedFuture self, long c, ExceptionConsumer consumer) { future(p).onCompletion((v, f) -> { if (f != null) consumer.call(f); }); }
  public static void CompletableContentsAndLastModifiedFuture_onSuccessNoResult(long p, CompletableContentsAndLastModifiedFuture self, long c, ContentsAndLastModifiedConsumer consumer) { future(p).onCompletion((v, f) -> { if (f == null) consumer.call((ContentsAndLastModified) v); }); }
  public static void delete_CompletableContentsAndLastModifiedFuture(long p) { Handles.free(p); }

  // StringMap: an ordered map; an iterator is a position in it (a key, or the end)

  private static final class MapPosition {
    final TreeMap<String, String> map;
    final String key;

    MapPosition(TreeMap<String, String> map, String key) {
      this.map = map;
      this.key = key;
    }
  }

  private static TreeMap<String, String> map(long p) { return Handles.get(p); }
  private static MapPosition position(long p) { return Handles.get(p); }
  private static long position(TreeMap<String, String> map, String key) { return Handles.put(new MapPosition(map, key)); }

  public static long new_StringMap__SWIG_0() { return Handles.put(new TreeMap<String, String>()); }
  public static long new_StringMap__SWIG_1(long p, StringMap other) { return Handles.put(new TreeMap<>(map(p))); }
  public static boolean StringMap_isEmpty(long p, StringMap self) { synchronized (map(p)) { return map(p).isEmpty(); } }
  public static void StringMap_clear(long p, StringMap self) { synchronized (map(p)) { map(p).clear(); } }
  public static int StringMap_sizeImpl(long p, StringMap self) { synchronized (map(p)) { return map(p).size(); } }
  public static boolean StringMap_containsImpl(long p, StringMap self, String key) { synchronized (map(p)) { return map(p).containsKey(key); } }
  public static long StringMap_begin(long p, StringMap self) { synchronized (map(p)) { return position(map(p), map(p).isEmpty() ? null : map(p).firstKey()); } }
  public static long StringMap_end(long p, StringMap self) { return position(map(p), null); }
  public static long StringMap_find(long p, StringMap self, String key) { synchronized (map(p)) { return position(map(p), map(p).containsKey(key) ? key : null); } }
  public static void StringMap_putUnchecked(long p, StringMap self, String key, String value) { synchronized (map(p)) { map(p).put(key, value.toString()); } }
  public static void StringMap_removeUnchecked(long p, StringMap self, long i, StringMap.Iterator it) { synchronized (map(p)) { map(p).remove(position(i).key); } }
  public static void delete_StringMap(long p) { Handles.free(p); }
  public static String StringMap_Iterator_getKey(long p, StringMap.Iterator self) { return position(p).key; }
  public static String StringMap_Iterator_getValue(long p, StringMap.Iterator self) { final MapPosition at = position(p); synchronized (at.map) { return at.map.get(at.key); } }
  public static void StringMap_Iterator_setValue(long p, StringMap.Iterator self, String value) { final MapPosition at = position(p); synchronized (at.map) { at.map.put(at.key, value.toString()); } }
  public static long StringMap_Iterator_getNextUnchecked(long p, StringMap.Iterator self) { final MapPosition at = position(p); synchronized (at.map) { return position(at.map, at.map.higherKey(at.key)); } }
  public static boolean StringMap_Iterator_isNot(long p, StringMap.Iterator self, long o, StringMap.Iterator other) { return position(p).map != position(o).map || !java.util.Objects.equals(position(p).key, position(o).key); }
  public static void delete_StringMap_Iterator(long p) { Handles.free(p); }

  // StringVector, StringSet, UintSet

  private static List<String> strings(long p) { return Handles.get(p); }

  public static long new_StringVector() { return Handles.put(java.util.Collections.synchronizedList(new ArrayList<String>())); }
  public static void StringVector_doAdd(long p, StringVector self, String value) { strings(p).add(value.toString()); }
  public static String StringVector_doGet(long p, StringVector self, int index) { return strings(p).get(index); }
  public static int StringVector_doSize(long p, StringVector self) { return strings(p).size(); }
  public static void delete_StringVector(long p) { Handles.free(p); }
  public static long new_StringSet() { return Handles.put(java.util.Collections.synchronizedSet(new HashSet<String>())); }
  public static void StringSet_add(long p, StringSet self, String value) { ((Set<String>) Handles.get(p)).add(value.toString()); }
  public static void delete_StringSet(long p) { Handles.free(p); }
  public static long new_UintSet() { return Handles.put(java.util.Collections.synchronizedSet(new HashSet<Long>())); }
  public static void UintSet_add(long p, UintSet self, long value) { ((Set<Long>) Handles.get(p)).add(value); }
  public static void delete_UintSet(long p) { Handles.free(p); }

  // AnnotationInputVertexVector: a vector of value elements

  public static long new_AnnotationInputVertexVector__SWIG_0() { return NativeVector.create(false); }
  public static long new_AnnotationInputVertexVector__SWIG_1(long other, AnnotationInputVertexVector o) { return NativeVector.copyOf(other); }
  public static long new_AnnotationInputVertexVector__SWIG_2(int count, long value, AnnotationInputVertex v) { return NativeVector.filled(false, count, value); }
  public static long AnnotationInputVertexVector_capacity(long p, AnnotationInputVertexVector self) { return NativeVector.capacity(p); }
  public static void AnnotationInputVertexVector_reserve(long p, AnnotationInputVertexVector self, long n) { NativeVector.reserve(p, n); }
  public static boolean AnnotationInputVertexVector_isEmpty(long p, AnnotationInputVertexVector self) { return NativeVector.size(p) == 0; }
  public static void AnnotationInputVertexVector_clear(long p, AnnotationInputVertexVector self) { NativeVector.clear(p); }
  public static int AnnotationInputVertexVector_doSize(long p, AnnotationInputVertexVector self) { return NativeVector.size(p); }
  public static void AnnotationInputVertexVector_doAdd__SWIG_0(long p, AnnotationInputVertexVector self, long x, AnnotationInputVertex e) { NativeVector.add(p, x); }
  public static void AnnotationInputVertexVector_doAdd__SWIG_1(long p, AnnotationInputVertexVector self, int index, long x, AnnotationInputVertex e) { NativeVector.add(p, index, x); }
  public static long AnnotationInputVertexVector_doGet(long p, AnnotationInputVertexVector self, int index) { return NativeVector.get(p, index); }
  public static long AnnotationInputVertexVector_doRemove(long p, AnnotationInputVertexVector self, int index) { return NativeVector.remove(p, index); }
  public static long AnnotationInputVertexVector_doSet(long p, AnnotationInputVertexVector self, int index, long x, AnnotationInputVertex e) { return NativeVector.set(p, index, x); }
  public static void AnnotationInputVertexVector_doRemoveRange(long p, AnnotationInputVertexVector self, int from, int to) { NativeVector.removeRange(p, from, to); }
  public static void delete_AnnotationInputVertexVector(long p) { Handles.free(p); }

  // OpaqueNodePlaceholderVector: a vector of shared elements

  public static long new_OpaqueNodePlaceholderVector__SWIG_0() { return NativeVector.create(true); }
  public static long new_OpaqueNodePlaceholderVector__SWIG_1(long other, OpaqueNodePlaceholderVector o) { return NativeVector.copyOf(other); }
  public static long new_OpaqueNodePlaceholderVector__SWIG_2(int count, long value, OpaqueNodePlaceholder v) { return NativeVector.filled(true, count, value); }
  public static long OpaqueNodePlaceholderVector_capacity(long p, OpaqueNodePlaceholderVector self) { return NativeVector.capacity(p); }
  public static void OpaqueNodePlaceholderVector_reserve(long p, OpaqueNodePlaceholderVector self, long n) { NativeVector.reserve(p, n); }
  public static boolean OpaqueNodePlaceholderVector_isEmpty(long p, OpaqueNodePlaceholderVector self) { return NativeVector.size(p) == 0; }
  public static void OpaqueNodePlaceholderVector_clear(long p, OpaqueNodePlaceholderVector self) { NativeVector.clear(p); }
  public static int OpaqueNodePlaceholderVector_doSize(long p, OpaqueNodePlaceholderVector self) { return NativeVector.size(p); }
  public static void OpaqueNodePlaceholderVector_doAdd__SWIG_0(long p, OpaqueNodePlaceholderVector self, long x, OpaqueNodePlaceholder e) { NativeVector.add(p, x); }
  public static void OpaqueNodePlaceholderVector_doAdd__SWIG_1(long p, OpaqueNodePlaceholderVector self, int index, long x, OpaqueNodePlaceholder e) { NativeVector.add(p, index, x); }
  public static long OpaqueNodePlaceholderVector_doGet(long p, OpaqueNodePlaceholderVector self, int index) { return NativeVector.get(p, index); }
  public static long OpaqueNodePlaceholderVector_doRemove(long p, OpaqueNodePlaceholderVector self, int index) { return NativeVector.remove(p, index); }
  public static long OpaqueNodePlaceholderVector_doSet(long p, OpaqueNodePlaceholderVector self, int index, long x, OpaqueNodePlaceholder e) { return NativeVector.set(p, index, x); }
  public static void OpaqueNodePlaceholderVector_doRemoveRange(long p, OpaqueNodePlaceholderVector self, int from, int to) { NativeVector.removeRange(p, from, to); }
  public static void delete_OpaqueNodePlaceholderVector(long p) { Handles.free(p); }
  public static long new_AnnotationInputVertex() { return Handles.put(new NativeStruct()); }
  public static void delete_AnnotationInputVertex(long p) { Handles.free(p); }
  public static void delete_OpaqueNodePlaceholder(long p) { Handles.free(p); }
  public static long new_ContentsAndLastModified() { return Handles.put(new NativeStruct()); }
  public static void delete_ContentsAndLastModified(long p) { Handles.free(p); }
  public static void delete_SharedVoidPtr(long p) { Handles.free(p); }
  public static void delete_SharedStateLocation(long p) { Handles.free(p); }

  // Float3, Float4: r g b a are x y z w

  private static float[] floats(long p) { return Handles.get(p); }
  private static boolean equal(long p, long o) { return o != 0 && java.util.Arrays.equals(floats(p), floats(o)); }

  public static long new_Float3__SWIG_0(float x, float y, float z) { return Handles.put(new float[] {x, y, z}); }
  public static long new_Float3__SWIG_1() { return Handles.put(new float[3]); }
  public static float Float3_get(long p, Float3 self, int i) { return floats(p)[i]; }
  public static float Float3_x(long p, Float3 self) { return floats(p)[0]; }
  public static float Float3_y(long p, Float3 self) { return floats(p)[1]; }
  public static float Float3_z(long p, Float3 self) { return floats(p)[2]; }
  public static boolean Float3_equals(long p, Float3 self, long o, Float3 other) { return equal(p, o); }
  public static void delete_Float3(long p) { Handles.free(p); }
  public static long new_Float4__SWIG_0(float x, float y, float z, float w) { return Handles.put(new float[] {x, y, z, w}); }
  public static long new_Float4__SWIG_1() { return Handles.put(new float[4]); }
  public static float Float4_get(long p, Float4 self, int i) { return floats(p)[i]; }
  public static float Float4_x(long p, Float4 self) { return floats(p)[0]; }
  public static float Float4_y(long p, Float4 self) { return floats(p)[1]; }
  public static float Float4_z(long p, Float4 self) { return floats(p)[2]; }
  public static float Float4_w(long p, Float4 self) { return floats(p)[3]; }
  public static float Float4_r(long p, Float4 self) { return floats(p)[0]; }
  public static float Float4_g(long p, Float4 self) { return floats(p)[1]; }
  public static float Float4_b(long p, Float4 self) { return floats(p)[2]; }
  public static float Float4_a(long p, Float4 self) { return floats(p)[3]; }
  public static boolean Float4_equals(long p, Float4 self, long o, Float4 other) { return equal(p, o); }
  public static void delete_Float4(long p) { Handles.free(p); }

  // ByteBuffer

  public static long ByteBuffer_newByteBuffer__SWIG_0(String data) { return Handles.put(java.nio.ByteBuffer.wrap(data.getBytes(StandardCharsets.UTF_8))); }
  public static long ByteBuffer_newByteBuffer__SWIG_1(int size) { return Handles.put(java.nio.ByteBuffer.allocate(size)); }
  public static java.nio.ByteBuffer ByteBuffer_getData(long p, ByteBuffer self) { return ((java.nio.ByteBuffer) Handles.get(p)).duplicate(); }
  public static void delete_ByteBuffer(long p) { Handles.free(p); }

  // RuntimeServices and its services, which all live in one Engine

  public static long new_RuntimeServices__SWIG_0(Context context, Map<String, String> environment, Fragment root) { return Handles.put(new Engine(context, environment, root)); }
  public static long new_RuntimeServices__SWIG_1(long p, RuntimeServices other) { return Handles.put(engine(p)); }
  public static String RuntimeServices_getEnvParameter(long p, RuntimeServices self, String key, String defaultValue) { return engine(p).environment.getOrDefault(key, defaultValue); }
  public static long RuntimeServices_getService(long p, RuntimeServices self, String name) { return Handles.put(engine(p)); }
  public static void delete_RuntimeServices(long p) { Handles.free(p); }
  public static long SystemService_getAsyncThreadExecutor(long p, SystemService self) { return Handles.alias(engine(p).asyncExecutor); }
  public static void delete_SystemService(long p) { Handles.free(p); }
  public static String ConfigurableBrandingService_getBrandName(long p, ConfigurableBrandingService self) { return engine(p).brandName(); }
  public static void delete_ConfigurableBrandingService(long p) { Handles.free(p); }
  public static Object Platform2DUIService_getPlatform2DUIRootComponent(long p, Platform2DUIService self) { return engine(p).platform2DUIRoot; }
  public static void delete_Platform2DUIService(long p) { Handles.free(p); }
  public static String ResourceLoaderService_kAppUserResource_get() { return "app-user"; }
  public static String ResourceLoaderService_kAppBundleResource_get() { return "app-bundle"; }
  public static void delete_ResourceLoaderService(long p) { Handles.free(p); }
  public static long HttpHeaderProvider_call(long p, HttpHeaderProvider self, String url) { return Handles.put(engine(p).requestHeaders(url)); }
  public static void delete_HttpHeaderProvider(long p) { Handles.free(p); }
  public static long ResourceLoaderService_getHttpHeaderProvider(long p, ResourceLoaderService self) { return Handles.put(engine(p)); }

  public static long ResourceLoaderService_createTempFile(long p, ResourceLoaderService self, String prefix, String suffix) {
    final NativeFuture path = new NativeFuture();
    final Engine engine = engine(p);
    engine.asyncExecutor.execute(() -> {
      try {
        path.succeed(engine.createTempFile(prefix, suffix));
      } catch (Throwable t) {
        path.fail(t);
      }
    });
    return Handles.put(path);
  }

  // ChalkIAMService: the signed-in user's identity comes from the environment parameters

  public static String ChalkIAMService_getChalkAccountId(long p, ChalkIAMService self) { return engine(p).env("chalk_account_id"); }
  public static String ChalkIAMService_getChalkAuthToken(long p, ChalkIAMService self) { return engine(p).env("chalk_auth_token"); }
  public static String ChalkIAMService_getChalkCloudEnvironment(long p, ChalkIAMService self) { return engine(p).env("chalk_cloud_environment"); }
  public static String ChalkIAMService_getChalkContextId(long p, ChalkIAMService self) { return engine(p).env("chalk_context_id"); }
  public static String ChalkIAMService_getChalkCustomCloudEnvironmentURL(long p, ChalkIAMService self) { return engine(p).env("chalk_custom_cloud_environment_url"); }
  public static String ChalkIAMService_getChalkPreferredRoutes(long p, ChalkIAMService self) { return engine(p).env("chalk_preferred_routes"); }
  public static String ChalkIAMService_getEventPublisherId(long p, ChalkIAMService self) { return engine(p).env("chalk_user_id"); }
  public static String ChalkIAMService_getOtherUserDisplayName(long p, ChalkIAMService self) { return (engine(p).otherUser(0) + " " + engine(p).otherUser(1)).trim(); }
  public static String ChalkIAMService_getOtherUserFirstName(long p, ChalkIAMService self) { return engine(p).otherUser(0); }
  public static String ChalkIAMService_getOtherUserLastName(long p, ChalkIAMService self) { return engine(p).otherUser(1); }
  public static String ChalkIAMService_getOtherUserInitials(long p, ChalkIAMService self) { return initials(engine(p).otherUser(0), engine(p).otherUser(1)); }
  public static String ChalkIAMService_getQCCJoinLinkURL(long p, ChalkIAMService self) { return engine(p).env("chalk_qcc_join_link_url"); }
  public static String ChalkIAMService_getUserAnnotationModePreference(long p, ChalkIAMService self) { return engine(p).env("chalk_user_annotation_mode_preference"); }
  public static String ChalkIAMService_getUserDisplayName(long p, ChalkIAMService self) { return (engine(p).env("chalk_user_first_name") + " " + engine(p).env("chalk_user_last_name")).trim(); }
  public static String ChalkIAMService_getUserFirstName(long p, ChalkIAMService self) { return engine(p).env("chalk_user_first_name"); }
  public static String ChalkIAMService_getUserLastInitial(long p, ChalkIAMService self) { return initials("", engine(p).env("chalk_user_last_name")); }
  public static String ChalkIAMService_getUserId(long p, ChalkIAMService self) { return engine(p).env("chalk_user_id"); }
  public static String ChalkIAMService_getUrlForEnvironment(long p, ChalkIAMService self, int type) { return engine(p).urlFor(ChalkIAMService.UrlType.swigToEnum(type)); }
  public static int ChalkIAMService_eventTypeFromInt(long p, ChalkIAMService self, int type) { return (type > 0 && type < ChalkIAMService.EventType.INVALID_MAX.swigValue()) ? type : 0; }
  public static String ChalkIAMService_queryUsersFromCompanyDirectory__SWIG_0(long p, ChalkIAMService self, String query, int max) { return engine(p).queryCompanyDirectory(query, max); }
  public static String ChalkIAMService_queryUsersFromCompanyDirectory__SWIG_1(long p, ChalkIAMService self, String query) { return engine(p).queryCompanyDirectory(query, Integer.MAX_VALUE); }
  public static boolean ChalkIAMService_sendConnectCodeSessionInvite__SWIG_0(long p, ChalkIAMService self, String code, String session, long v, StringVector others, boolean sso) { return engine(p).sendInvite(code, session, new ArrayList<>(strings(v))); }
  public static boolean ChalkIAMService_sendConnectCodeSessionInvite__SWIG_1(long p, ChalkIAMService self, String code, String session, long v, StringVector others) { return engine(p).sendInvite(code, session, new ArrayList<>(strings(v))); }
  public static void delete_ChalkIAMService(long p) { Handles.free(p); }

  private static String initials(String first, String last) {
    return ((first.isEmpty() ? "" : first.substring(0, 1)) + (last.isEmpty() ? "" : last.substring(0, 1))).toUpperCase(Locale.ROOT);
  }

  // ExternalEventService: the experience's events reach the app's ExternalEventService by name

  public static void ExternalEventService_onEvent__SWIG_0(long p, ExternalEventService self, int event, String args) { com.lorlevik.daltonplayer.ExternalEventService.onExternalEvent(ExternalEventService.Event.swigToEnum(event).name().toLowerCase(Locale.ROOT), args); }
  public static void ExternalEventService_onEvent__SWIG_1(long p, ExternalEventService self, int event) { ExternalEventService_onEvent__SWIG_0(p, self, event, ""); }
  public static void delete_ExternalEventService(long p) { Handles.free(p); }

  // PubSubService and its Event

  private static Engine.Event event(long p) { return Handles.get(p); }

  private static long newEvent(String publisher, int instance, int type, long payloadUint, Object payload) {
    final Engine.Event event = new Engine.Event();
    event.publisher = publisher;
    event.publisherInstance = instance;
    event.event = type;
    event.payloadUint = payloadUint;
    event.payload = payload;
    return Handles.put(event);
  }

  public static long new_PubSubService_Event__SWIG_0() { return newEvent("", 0, 0, 0, null); }
  public static long new_PubSubService_Event__SWIG_1(String publisher, int instance, int type, long payloadUint, long sp, SharedVoidPtr payload) { return newEvent(publisher, instance, type, payloadUint, sp == 0 ? null : Handles.get(sp)); }
  public static long new_PubSubService_Event__SWIG_2(String publisher, int instance, int type, long payloadUint) { return newEvent(publisher, instance, type, payloadUint, null); }
  public static long new_PubSubService_Event__SWIG_3(String publisher, int instance, int type) { return newEvent(publisher, instance, type, 0, null); }
  public static void PubSubService_Event_publisher_set(long p, PubSubService.Event self, String value) { event(p).publisher = value; }
  public static String PubSubService_Event_publisher_get(long p, PubSubService.Event self) { return event(p).publisher; }
  public static void PubSubService_Event_publisher_instance_set(long p, PubSubService.Event self, int value) { event(p).publisherInstance = value; }
  public static int PubSubService_Event_publisher_instance_get(long p, PubSubService.Event self) { return event(p).publisherInstance; }
  public static void PubSubService_Event_event_set(long p, PubSubService.Event self, int value) { event(p).event = value; }
  public static int PubSubService_Event_event_get(long p, PubSubService.Event self) { return event(p).event; }
  public static void PubSubService_Event_event_payload_uint_set(long p, PubSubService.Event self, long value) { event(p).payloadUint = value; }
  public static long PubSubService_Event_event_payload_uint_get(long p, PubSubService.Event self) { return event(p).payloadUint; }
  public static void PubSubService_Event_setEventPayloadSharedPtr(long p, PubSubService.Event self, long sp, SharedVoidPtr payload) { event(p).payload = sp == 0 ? null : Handles.get(sp); }
  public static long PubSubService_Event_getEventPayloadSharedPtr(long p, PubSubService.Event self) { return Handles.put(event(p).payload); }
  public static void delete_PubSubService_Event(long p) { Handles.free(p); }
  public static void PubSubService_publishEventAsync(long p, PubSubService self, long e, PubSubService.Event event) { engine(p).publish(event(e)); }
  public static long PubSubService_subscribeToAllEvents(long p, PubSubService self, long c, PubSubEventReceiverCallback callback) { return engine(p).subscribe(callback, e -> true); }
  public static long PubSubService_subscribeToAllEventsByPublishers(long p, PubSubService self, long c, PubSubEventReceiverCallback callback, long s, StringSet publishers) { final Set<String> from = new HashSet<>((Set<String>) Handles.get(s)); return engine(p).subscribe(callback, e -> from.contains(e.publisher)); }
  public static long PubSubService_subscribeToSpecificEvent(long p, PubSubService self, long c, PubSubEventReceiverCallback callback, String publisher, int type) { return engine(p).subscribe(callback, e -> e.publisher.equals(publisher) && e.event == type); }
  public static void PubSubService_unsubscribe__SWIG_0(long p, PubSubService self, long id) { engine(p).unsubscribe(id); }
  public static void PubSubService_unsubscribe__SWIG_1(long p, PubSubService self, long s, UintSet ids) { for (Long id : new ArrayList<>((Set<Long>) Handles.get(s))) engine(p).unsubscribe(id); }
  public static void delete_PubSubService(long p) { Handles.free(p); }

  // SharedStateService: a location is the key it names

  public static String SharedStateService_getCurrentState__SWIG_0(long p, SharedStateService self, String key) { return engine(p).sharedState(key); }
  public static String SharedStateService_getCurrentState__SWIG_1(long p, SharedStateService self, long l, SharedStateLocation location) { return engine(p).sharedState(Handles.get(l)); }
  public static void SharedStateService_requestUpdateToState(long p, SharedStateService self, String key, String value) { engine(p).updateSharedState(key, value); }
  public static long SharedStateService_subscribeToSharedStateChangedEvents(long p, SharedStateService self, long c, PubSubEventReceiverCallback callback) { return engine(p).subscribeToSharedState(callback); }
  public static void SharedStateService_unsubscribeFromSharedStateChangedEvents(long p, SharedStateService self, long id) { engine(p).unsubscribe(id); }
  public static boolean SharedStateService_contains(long locations, long l, SharedStateLocation location) { return ((java.util.Collection<?>) Handles.get(locations)).contains(Handles.get(l)); }
  public static int SharedStateService_addObserver__SWIG_0(long p, SharedStateService self, long l, SharedStateLocation location, long callback) { return SharedStateService.kInvalidObserverId; }
  public static int SharedStateService_addObserver__SWIG_2(long p, SharedStateService self, long locations, long callback) { return SharedStateService.kInvalidObserverId; }
  public static int SharedStateService_addObserver__SWIG_3(long p, SharedStateService self, long locations, long callback) { return SharedStateService.kInvalidObserverId; }
  public static boolean SharedStateService_removeObserver(long p, SharedStateService self, int id) { return false; }
  public static void delete_SharedStateService(long p) { Handles.free(p); }

  // AnalyticsService and SceneRenderer

  public static void AnalyticsService_send__SWIG_0(long p, AnalyticsService self, String category, String action, int dimensions, String metric, String description) { engine(p).sendAnalytics(category, action, dimensions, metric, description); }
  public static void AnalyticsService_send__SWIG_1(long p, AnalyticsService self, String category, String action, int dimensions, String metric) { engine(p).sendAnalytics(category, action, dimensions, metric, null); }
  public static void AnalyticsService_send__SWIG_2(long p, AnalyticsService self, String category, String action, int dimensions) { engine(p).sendAnalytics(category, action, dimensions, null, null); }
  public static void AnalyticsService_send__SWIG_3(long p, AnalyticsService self, String category, String action) { engine(p).sendAnalytics(category, action, AnalyticsService.StandardBlocks.STANDARD_BLOCK_ALL.swigValue(), null, null); }
  public static void delete_AnalyticsService(long p) { Handles.free(p); }
  public static boolean SceneRenderer_isEnabled(long p, SceneRenderer self) { return engine(p).isRendering(); }
  public static void SceneRenderer_start(long p, SceneRenderer self) { engine(p).setRendering(true); }
  public static void SceneRenderer_stop(long p, SceneRenderer self) { engine(p).setRendering(false); }
  public static void SceneRenderer_setRenderSurfaceSize__SWIG_0(long p, SceneRenderer self, long width, long height, long viewport) { engine(p).setRenderSurfaceSize(width, height); }
  public static void SceneRenderer_setRenderSurfaceSize__SWIG_1(long p, SceneRenderer self, long width, long height) { engine(p).setRenderSurfaceSize(width, height); }
  public static void delete_SceneRenderer(long p) { Handles.free(p); }

  // ConnectionService: this client in the engine's session

  private static Session session(long p) { return engine(p).session(); }

  public static void ConnectionService_createSession(long p, ConnectionService self) { engine(p).createSession(); }
  public static void ConnectionService_joinSession(long p, ConnectionService self, String code) { engine(p).joinSession(code); }
  public static void ConnectionService_leaveSession(long p, ConnectionService self) { engine(p).leaveSession(); }
  public static String ConnectionService_getSessionId(long p, ConnectionService self) { return session(p).sessionId; }
  public static String ConnectionService_getConnectCode(long p, ConnectionService self) { return session(p).connectCode; }
  public static boolean ConnectionService_isConnectionBroken(long p, ConnectionService self) { return engine(p).isConnectionBroken(); }
  public static boolean ConnectionService_isEvaluationTimeUp(long p, ConnectionService self) { return Session.isEvaluationTimeUp(); }
  public static void ConnectionService_enableVideo(long p, ConnectionService self, boolean enable) { session(p).enableVideo(enable); }
  public static boolean ConnectionService_isVideoEnabled(long p, ConnectionService self) { return session(p).isVideoEnabled(); }
  public static void ConnectionService_setMuted(long p, ConnectionService self, boolean muted) { session(p).setMuted(muted); }
  public static boolean ConnectionService_isMuted(long p, ConnectionService self) { return session(p).isMuted(); }
  public static void ConnectionService_setFlashlightOn(long p, ConnectionService self, boolean on) { session(p).setFlashlightOn(on); }
  public static boolean ConnectionService_isFlashlightOn(long p, ConnectionService self) { return session(p).isFlashlightOn(); }
  public static boolean ConnectionService_isLowBandwidthMode(long p, ConnectionService self) { return session(p).isLowBandwidth(); }
  public static void ConnectionService_sendStillFrameImage(long p, ConnectionService self, byte[] rgb, int width, int height, int type) { session(p).shareImage(rgb, width, height); }
  public static int ConnectionService_getSharedImageCount(long p, ConnectionService self) { return session(p).imageCount(); }
  public static java.nio.ByteBuffer ConnectionService_getSharedImage(long p, ConnectionService self, int index) { return session(p).image(index); }
  public static int ConnectionService_getSharedImageWidth(long p, ConnectionService self, int index) { return session(p).imageSize(index)[0]; }
  public static int ConnectionService_getSharedImageHeight(long p, ConnectionService self, int index) { return session(p).imageSize(index)[1]; }
  public static boolean ConnectionService_isWaitingRoomSupported(long p, ConnectionService self) { return true; }
  public static int ConnectionService_getMaxRoomParticipants(long p, ConnectionService self) { return session(p).maxParticipants; }
  public static void ConnectionService_muteParticipant(long p, ConnectionService self, int clientId) { session(p).mute(clientId); }
  public static void ConnectionService_muteAllParticipants(long p, ConnectionService self) { session(p).muteAll(); }
  public static void ConnectionService_removeParticipantFromSession(long p, ConnectionService self, int clientId) { session(p).remove(clientId); }
  public static void ConnectionService_assignLocalUser(long p, ConnectionService self, int clientId) { session(p).assignLocalUser(clientId); }
  public static void ConnectionService_selectImage(long p, ConnectionService self, int index) { session(p).selectImage(index); }
  public static boolean ConnectionService_isDrawMode(long p, ConnectionService self) { return session(p).isDrawMode(); }
  public static void ConnectionService_sendAnnotation(long p, ConnectionService self) { session(p).sendAnnotation(); }
  public static void ConnectionService_redoAnnotation(long p, ConnectionService self) { session(p).redoAnnotation(); }
  public static void delete_ConnectionService(long p) { Handles.free(p); }
}
