/*
 * Wraps a native chat message by address; the text lives only on the native side, so getText and
 * setText each cross into native code and no Java copy is kept.
 */
package com.lorlevik.daltonplayer.atoms.chatAtom;

/**
 * A chat message of the session.
 */
public class Message {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Message(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * The new message is owned by this wrapper and freed by delete or finalize.
   */
  public Message() {
    this(_ChatAtomJNI.new_Message(), true);
  }

  protected static long getCPtr(Message obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public String getText() {
    return _ChatAtomJNI.Message_text_get(swigCPtr, this);
  }

  public void setText(String text) {
    _ChatAtomJNI.Message_text_set(swigCPtr, this, text);
  }

  /**
   * Idempotent: the address is cleared after the first call, and a borrowed message is only
   * forgotten.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        _ChatAtomJNI.delete_Message(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }
}
