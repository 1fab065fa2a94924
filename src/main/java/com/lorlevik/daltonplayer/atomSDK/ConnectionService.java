/*
 * Handle on the engine's session connection. Every method forwards to AtomSDKJNI with the native
 * pointer, so state such as mute, video, flashlight and draw mode lives on the native side and
 * each getter reads it again. Membership starts with createSession or joinSession and ends with
 * leaveSession. Images go through four steps: sendStillFrameImage shares them, the index getters
 * read them, selectImage picks one to annotate, and sendAnnotation or redoAnnotation ends the
 * annotation.
 */
package com.lorlevik.daltonplayer.atomSDK;

/**
 * The engine's connection to the session: creating or joining it, this client's video,
 * microphone and flashlight, the still frames shared in it, and the host's actions on the others.
 * Changes are published on the PubSubService by kSessionPublisher.
 */
public class ConnectionService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public final static String kSessionPublisher = "session";
  /**
   * Event ids published under kSessionPublisher on the PubSubService. Subscribers match on these
   * numbers, so their values must stay fixed.
   */
  public final static int kParticipantsChangedEvent = 1;
  public final static int kConnectionChangedEvent = 2;
  /** Its payload is the shared image's index. */
  public final static int kImageSharedEvent = 3;
  public final static int kAnnotationChangedEvent = 4;

  protected ConnectionService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConnectionService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void createSession() {
    AtomSDKJNI.ConnectionService_createSession(swigCPtr, this);
  }

  /**
   * Joins the session that connectCode names, instead of creating a new one.
   */
  public void joinSession(String connectCode) {
    AtomSDKJNI.ConnectionService_joinSession(swigCPtr, this, connectCode);
  }

  /**
   * The player calls this from both endSession and onDestroy.
   */
  public void leaveSession() {
    AtomSDKJNI.ConnectionService_leaveSession(swigCPtr, this);
  }

  public String getSessionId() {
    return AtomSDKJNI.ConnectionService_getSessionId(swigCPtr, this);
  }

  public String getConnectCode() {
    return AtomSDKJNI.ConnectionService_getConnectCode(swigCPtr, this);
  }

  public boolean isConnectionBroken() {
    return AtomSDKJNI.ConnectionService_isConnectionBroken(swigCPtr, this);
  }

  public boolean isEvaluationTimeUp() {
    return AtomSDKJNI.ConnectionService_isEvaluationTimeUp(swigCPtr, this);
  }

  public void enableVideo(boolean enable) {
    AtomSDKJNI.ConnectionService_enableVideo(swigCPtr, this, enable);
  }

  public boolean isVideoEnabled() {
    return AtomSDKJNI.ConnectionService_isVideoEnabled(swigCPtr, this);
  }

  public void setMuted(boolean muted) {
    AtomSDKJNI.ConnectionService_setMuted(swigCPtr, this, muted);
  }

  public boolean isMuted() {
    return AtomSDKJNI.ConnectionService_isMuted(swigCPtr, this);
  }

  /** Switches the flashlight and tells everyone in the session. */
  public void setFlashlightOn(boolean on) {
    AtomSDKJNI.ConnectionService_setFlashlightOn(swigCPtr, this, on);
  }

  public boolean isFlashlightOn() {
    return AtomSDKJNI.ConnectionService_isFlashlightOn(swigCPtr, this);
  }

  public boolean isLowBandwidthMode() {
    return AtomSDKJNI.ConnectionService_isLowBandwidthMode(swigCPtr, this);
  }

  /** Shares an image, packed RGB, in the session. */
  public void sendStillFrameImage(byte[] rgb888, int width, int height, ImageAssetType type) {
    AtomSDKJNI.ConnectionService_sendStillFrameImage(swigCPtr, this, rgb888, width, height, type.swigValue());
  }

  /**
   * The index carried by kImageSharedEvent is the one the image getters and selectImage take.
   */
  public int getSharedImageCount() {
    return AtomSDKJNI.ConnectionService_getSharedImageCount(swigCPtr, this);
  }

  /** The shared image at the index, packed RGB. */
  public java.nio.ByteBuffer getSharedImage(int index) {
    // Pixel data comes back in a java.nio.ByteBuffer. Use the width and height getters for the
    // same index to interpret it.
    return AtomSDKJNI.ConnectionService_getSharedImage(swigCPtr, this, index);
  }

  public int getSharedImageWidth(int index) {
    return AtomSDKJNI.ConnectionService_getSharedImageWidth(swigCPtr, this, index);
  }

  public int getSharedImageHeight(int index) {
    return AtomSDKJNI.ConnectionService_getSharedImageHeight(swigCPtr, this, index);
  }

  /** Starts annotating the shared image at the index, or stops with -1. */
  public void selectImage(int index) {
    AtomSDKJNI.ConnectionService_selectImage(swigCPtr, this, index);
  }

  public boolean isDrawMode() {
    return AtomSDKJNI.ConnectionService_isDrawMode(swigCPtr, this);
  }

  /** Shares the annotated image, and ends annotating. */
  public void sendAnnotation() {
    AtomSDKJNI.ConnectionService_sendAnnotation(swigCPtr, this);
  }

  /** Drops the annotation, and ends annotating. */
  public void redoAnnotation() {
    AtomSDKJNI.ConnectionService_redoAnnotation(swigCPtr, this);
  }

  public boolean isWaitingRoomSupported() {
    return AtomSDKJNI.ConnectionService_isWaitingRoomSupported(swigCPtr, this);
  }

  public int getMaxRoomParticipants() {
    return AtomSDKJNI.ConnectionService_getMaxRoomParticipants(swigCPtr, this);
  }

  /**
   * The host actions all take the same participant clientId.
   */
  public void muteParticipant(int clientId) {
    AtomSDKJNI.ConnectionService_muteParticipant(swigCPtr, this, clientId);
  }

  public void muteAllParticipants() {
    AtomSDKJNI.ConnectionService_muteAllParticipants(swigCPtr, this);
  }

  /** Makes the participant the local user, who is on site with the camera. */
  public void assignLocalUser(int clientId) {
    AtomSDKJNI.ConnectionService_assignLocalUser(swigCPtr, this, clientId);
  }

  public void removeParticipantFromSession(int clientId) {
    AtomSDKJNI.ConnectionService_removeParticipantFromSession(swigCPtr, this, clientId);
  }

  /**
   * Frees the native handle once when owned. Afterwards swigCPtr is 0 and further calls do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_ConnectionService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
