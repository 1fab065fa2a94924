/*
 * Java handle on a native analytics service object: each send overload forwards a category, an
 * action and optionally dimensions, a metric name and a description to its own native entry point,
 * together with the stored native pointer. The handle frees the native object only when it was
 * built with cMemoryOwn true; delete frees it at most once and clears the pointer, and finalize
 * calls delete. StandardBlocks maps flag names to the integers exchanged with native code.
 */
package com.lorlevik.daltonplayer.atomSDK;

public class AnalyticsService {
  /**
   * Address of the native object; 0 means none or already released, and getCPtr also yields 0 for
   * a null handle.
   */
  private transient long swigCPtr;
  /**
   * True when this handle must free the native object; delete clears it before the native free, so
   * the free happens at most once.
   */
  private transient boolean swigCMemOwn;

  /**
   * Each send overload calls a separately numbered native entry, so arguments left out here are
   * not sent from Java at all.
   */
  public void send( String category, String action ) {
    AtomSDKJNI.AnalyticsService_send__SWIG_3( swigCPtr,  this, category, action );
  }

  protected AnalyticsService( long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public void send( String category, String action, int dimensions ) {
    AtomSDKJNI.AnalyticsService_send__SWIG_2( swigCPtr,  this, category, action, dimensions );
  }

  protected static long getCPtr( AnalyticsService obj ) {
    return ( obj == null ) ? 0 : obj.swigCPtr;
  }

  public void send( String category, String action, int dimensions, String metricName ) {
    AtomSDKJNI.AnalyticsService_send__SWIG_1( swigCPtr,  this, category, action, dimensions, metricName );
  }

  public void send( String category, String action, int dimensions, String metricName, String description ) {
    AtomSDKJNI.AnalyticsService_send__SWIG_0( swigCPtr,  this, category, action, dimensions, metricName, description );
  }

  /**
   * Synchronized so a direct call and the finalizer cannot both pass the nonzero check and free
   * twice; a second call finds swigCPtr at 0 and does nothing.
   */
  public synchronized void delete() {
    if( swigCPtr != 0 ) {
      if( swigCMemOwn ) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_AnalyticsService( swigCPtr );
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  protected void swigSetCMemOwn( boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
  }

  public enum StandardBlocks {
    STANDARD_BLOCK_NONE( 0 ),
    /**
     * 32767 sets the low 15 bits, so it contains every single-bit value listed here, 1 through
     * 256.
     */
    STANDARD_BLOCK_ALL( 32767 ),
    STANDARD_BLOCK_EVENT( 1 ),
    STANDARD_BLOCK_USER( 2 ),
    STANDARD_BLOCK_SUBJECT( 4 ),
    STANDARD_BLOCK_APPLICATION( 8 ),
    STANDARD_BLOCK_OS( 16 ),
    STANDARD_BLOCK_DEVICE( 32 ),
    STANDARD_BLOCK_LOCATION( 64 ),
    STANDARD_BLOCK_SERVICE( 128 ),
    STANDARD_BLOCK_HTTP( 256 );

    @SuppressWarnings("unused")
    private static class SwigNext {
      private static int next = 0;
    }

    public final int swigValue() {
      return swigValue;
    }

    /**
     * The array index is tried first: for 0, index 0 is STANDARD_BLOCK_NONE with value 0 and is
     * returned; for 1, index 1 holds STANDARD_BLOCK_ALL (32767), so the loop finds
     * STANDARD_BLOCK_EVENT. Unknown values throw IllegalArgumentException.
     */
    public static StandardBlocks swigToEnum( int swigValue ) {
      StandardBlocks[] swigValues = StandardBlocks.class.getEnumConstants();
      if( swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue )
        return swigValues[swigValue];
      for( StandardBlocks swigEnum : swigValues )
        if( swigEnum.swigValue == swigValue )
          return swigEnum;
      throw new IllegalArgumentException( "No enum " + StandardBlocks.class + " with value " + swigValue );
    }

    @SuppressWarnings("unused")
    private StandardBlocks() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private StandardBlocks( int swigValue ) {
      // Setting next to value+1 lets a later no-argument constant continue numbering from here;
      // every constant in this enum passes its value.
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private StandardBlocks( StandardBlocks swigEnum ) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;
  }

}
