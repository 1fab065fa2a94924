/*
 * Each method runs in Java over Handles and NativeVector, while a SWIG-generated JNI class
 * declares these methods native and calls into the wrapped C++ library.
 */
package com.lorlevik.daltonplayer.atoms.chatAtom;

import com.lorlevik.daltonplayer.atomSDK.Handles;
import com.lorlevik.daltonplayer.atomSDK.NativeStruct;
import com.lorlevik.daltonplayer.atomSDK.NativeVector;

/**
 * Stand-in for the chat atom's JNI class, whose native library can't be had here: the Message
 * struct and its vector, in pure Java on the engine stand-in's address table.
 */
public final class _ChatAtomJNI {
  private _ChatAtomJNI() {
  }

  /** The fields of Message. */
  private static final class Text extends NativeStruct {
    String text = "";
  }

  public static long new_Message() { return Handles.put(new Text()); }
  public static void delete_Message(long p) { Handles.free(p); }
  public static String Message_text_get(long p, Message self) { return ((Text) Handles.get(p)).text; }
  public static void Message_text_set(long p, Message self, String value) { ((Text) Handles.get(p)).text = value; }

  // MessageList

  public static long new_MessageList__SWIG_0() { return NativeVector.create(false); }
  public static long new_MessageList__SWIG_1(long other, MessageList o) { return NativeVector.copyOf(other); }
  public static long new_MessageList__SWIG_2(int count, long value, Message v) { return NativeVector.filled(false, count, value); }
  public static long MessageList_capacity(long p, MessageList self) { return NativeVector.capacity(p); }
  public static void MessageList_reserve(long p, MessageList self, long n) { NativeVector.reserve(p, n); }
  public static boolean MessageList_isEmpty(long p, MessageList self) { return NativeVector.size(p) == 0; }
  public static void MessageList_clear(long p, MessageList self) { NativeVector.clear(p); }
  public static int MessageList_doSize(long p, MessageList self) { return NativeVector.size(p); }
  public static void MessageList_doAdd__SWIG_0(long p, MessageList self, long x, Message e) { NativeVector.add(p, x); }
  public static void MessageList_doAdd__SWIG_1(long p, MessageList self, int index, long x, Message e) { NativeVector.add(p, index, x); }
  public static long MessageList_doGet(long p, MessageList self, int index) { return NativeVector.get(p, index); }
  public static long MessageList_doRemove(long p, MessageList self, int index) { return NativeVector.remove(p, index); }
  public static long MessageList_doSet(long p, MessageList self, int index, long x, Message e) { return NativeVector.set(p, index, x); }
  public static void MessageList_doRemoveRange(long p, MessageList self, int from, int to) { NativeVector.removeRange(p, from, to); }
  public static void delete_MessageList(long p) { Handles.free(p); }
}
