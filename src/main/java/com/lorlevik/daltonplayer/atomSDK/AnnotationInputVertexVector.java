/*
 * Presents a native vector of annotation input vertices as a random-access java.util.List. Public
 * List methods bump modCount for structural changes and delegate to private do* methods, each of
 * which passes swigCPtr to a native routine. Elements cross the boundary as pointers taken from
 * AnnotationInputVertex.getCPtr. get wraps its element without ownership, while remove and set
 * wrap their results as owned objects. The vector's native memory is freed by delete or finalize
 * only when this handle owns it.
 */
package com.lorlevik.daltonplayer.atomSDK;

import java.util.AbstractList;
import java.util.RandomAccess;

public class AnnotationInputVertexVector 
  extends AbstractList<AnnotationInputVertex> 
  implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public AnnotationInputVertexVector() {
    this(AtomSDKJNI.new_AnnotationInputVertexVector__SWIG_0(), true);
  }

  public void add(int index, AnnotationInputVertex element) {
    // Incrementing modCount lets iterators inherited from AbstractList fail fast if the list
    // changes structurally while they run.
    ++modCount;
    doAdd(index, element);
  }

  public AnnotationInputVertex get( int index ) {
    return doGet(index);
  }

  public AnnotationInputVertex remove( int index ) {
    ++modCount;
    return doRemove(index);
  }

  public AnnotationInputVertex set( int index, AnnotationInputVertex element ) {
    return doSet(index, element);
  }

  public AnnotationInputVertexVector( int count, AnnotationInputVertex value ) {
    this(AtomSDKJNI.new_AnnotationInputVertexVector__SWIG_2(count, AnnotationInputVertex.getCPtr(value), value), true);
  }

  private void doAdd( com.lorlevik.daltonplayer.atomSDK.AnnotationInputVertex x ) {
    AtomSDKJNI.AnnotationInputVertexVector_doAdd__SWIG_0( swigCPtr,  this, AnnotationInputVertex.getCPtr(x), x );
  }

  protected AnnotationInputVertexVector( long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Always returns true, as the Collection contract requires once the element is added.
   */
  public boolean add( AnnotationInputVertex o ) {
    ++modCount;
    this.doAdd( o );
    return true;
  }

  /**
   * Copies through add one element at a time, so modCount grows once per element.
   */
  public AnnotationInputVertexVector(final Iterable<AnnotationInputVertex> it) {
    this();
    for (final AnnotationInputVertex o : it)
      this.add(o);
  }

  private void doAdd( int index, com.lorlevik.daltonplayer.atomSDK.AnnotationInputVertex x ) {
    AtomSDKJNI.AnnotationInputVertexVector_doAdd__SWIG_1( swigCPtr,  this, index, AnnotationInputVertex.getCPtr(x), x );
  }

  private AnnotationInputVertex doGet( int index ) {
    // Wrapped without ownership, so delete or finalize on the returned object never frees native
    // memory.
    return new AnnotationInputVertex( AtomSDKJNI.AnnotationInputVertexVector_doGet( swigCPtr,  this, index ), false );
  }

  public AnnotationInputVertexVector(final AnnotationInputVertex[] a) {
    this();
    // Requests capacity for a.length elements before the adds; an empty array reserves 0.
    this.reserve(a.length);
    for (final AnnotationInputVertex o : a)
      this.add(o);
  }

  private AnnotationInputVertex doRemove( int index ) {
    // Wrapped as owned, so the returned element's delete or finalize frees the native object it
    // points to.
    return new AnnotationInputVertex( AtomSDKJNI.AnnotationInputVertexVector_doRemove( swigCPtr,  this, index ), true );
  }

  public AnnotationInputVertexVector( AnnotationInputVertexVector other ) {
    // A null other is passed to the native copy routine as pointer 0 through getCPtr.
    this(AtomSDKJNI.new_AnnotationInputVertexVector__SWIG_1( AnnotationInputVertexVector.getCPtr( other ), other ), true);
  }

  protected static long getCPtr( AnnotationInputVertexVector obj ) {
    return ( obj == null ) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns a long, while size returns an int.
   */
  public long capacity() {
    return AtomSDKJNI.AnnotationInputVertexVector_capacity( swigCPtr,  this );
  }

  public void clear() {
    AtomSDKJNI.AnnotationInputVertexVector_clear( swigCPtr,  this );
  }

  public synchronized void delete() {
    if( swigCPtr != 0 ) {
      if( swigCMemOwn ) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_AnnotationInputVertexVector( swigCPtr );
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  private int doSize() {
    return AtomSDKJNI.AnnotationInputVertexVector_doSize( swigCPtr,  this );
  }

  public boolean isEmpty() {
    return AtomSDKJNI.AnnotationInputVertexVector_isEmpty( swigCPtr,  this );
  }

  protected void removeRange(int fromIndex, int toIndex) {
    ++modCount;
    doRemoveRange(fromIndex, toIndex);
  }

  public void reserve( long n ) {
    AtomSDKJNI.AnnotationInputVertexVector_reserve( swigCPtr,  this, n );
  }

  public int size() {
    return doSize();
  }

  private AnnotationInputVertex doSet( int index, com.lorlevik.daltonplayer.atomSDK.AnnotationInputVertex val ) {
    return new AnnotationInputVertex( AtomSDKJNI.AnnotationInputVertexVector_doSet( swigCPtr,  this, index, AnnotationInputVertex.getCPtr(val), val ), true );
  }

  private void doRemoveRange( int fromIndex, int toIndex ) {
    AtomSDKJNI.AnnotationInputVertexVector_doRemoveRange( swigCPtr,  this, fromIndex, toIndex );
  }

}
