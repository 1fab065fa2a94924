/*
 * Keeps the address of a native initializer list of shared-state locations so binding code can
 * pass it back to native calls; Java never frees it.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * An opaque native pointer that Java only passes on.
 */
public class SWIGTYPE_p_std__initializer_listT_AtomSDK__SharedStateLocation_t {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__initializer_listT_AtomSDK__SharedStateLocation_t(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__initializer_listT_AtomSDK__SharedStateLocation_t() {
    // A wrapper made this way holds address 0.
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__initializer_listT_AtomSDK__SharedStateLocation_t obj) {
    // Returns 0 for a null wrapper, otherwise the stored address.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
