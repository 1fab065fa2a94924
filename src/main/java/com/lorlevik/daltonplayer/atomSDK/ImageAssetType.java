/*
 * Purposes of images sent into the session, passed to the engine as numbers.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * What an image sent into the session is for.
 */
public enum ImageAssetType {
  STILL_FRAME_ANNOTATIONS;

  /**
   * The engine receives the declaration position, so STILL_FRAME_ANNOTATIONS is 0, and reordering
   * the constants changes what it receives.
   */
  public final int swigValue() {
    return ordinal();
  }
}
