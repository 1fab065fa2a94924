/*
 * Mirrors the native invitation states by position: each constant's native value is its ordinal.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

/**
 * Where a contact's invitation stands.
 */
public enum InviteStatus {
  NOT_INVITED,
  INVITED,
  ACCEPTED;

  public final int swigValue() {
    return ordinal();
  }

  /**
   * Scans values() for a matching ordinal, so 1 gives INVITED; anything outside 0 to 2 throws
   * IllegalArgumentException.
   */
  public static InviteStatus swigToEnum(int swigValue) {
    for (InviteStatus status : values()) {
      if (status.ordinal() == swigValue) {
        return status;
      }
    }
    throw new IllegalArgumentException("No enum " + InviteStatus.class + " with value " + swigValue);
  }
}
