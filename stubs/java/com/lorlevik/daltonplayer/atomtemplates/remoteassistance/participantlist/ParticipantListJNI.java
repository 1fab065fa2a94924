/*
 * Each method runs in Java, while a SWIG-generated JNI class declares these methods native and
 * calls into the wrapped C++ library. The atom's calls are answered from the engine's Session, and
 * its structs and lists are kept in Handles and NativeVector.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import com.lorlevik.daltonplayer.atomSDK.Engine;
import com.lorlevik.daltonplayer.atomSDK.Handles;
import com.lorlevik.daltonplayer.atomSDK.NativeVector;
import com.lorlevik.daltonplayer.atomSDK.RuntimeServices;
import com.lorlevik.daltonplayer.atomSDK.Session;

import java.util.List;

/**
 * Stand-in for the participant list's JNI class, whose native library can't be had here: the
 * atom's view of the engine's session, and the ClientInfo, ClientMuteStatus and WaitingRoomStatus
 * structs and their vectors, in pure Java on the engine stand-in's address table.
 */
public final class ParticipantListJNI {
  private ParticipantListJNI() {
  }

  private static Session session(long p) { return ((Engine) Handles.get(p)).session(); }
  private static Session.Client client(long p) { return Handles.get(p); }
  private static Session.WaitingRoom room(long p) { return Handles.get(p); }

  private static long vector(List<? extends Object> items) {
    final long vector = NativeVector.create(false);
    for (Object item : items) {
      final long element = Handles.put(item);
      NativeVector.add(vector, element);
      Handles.free(element);
    }
    return vector;
  }

  // AtomWithParticipantList

  public static long new_AtomWithParticipantList(long services, RuntimeServices runtimeServices) { return Handles.put(Handles.get(services)); }
  public static void delete_AtomWithParticipantList(long p) { Handles.free(p); }
  public static boolean AtomWithParticipantList_isActive(long p, AtomWithParticipantList self) { return session(p).isActive(); }
  public static String AtomWithParticipantList_getQCC(long p, AtomWithParticipantList self) { return session(p).connectCode; }
  public static String AtomWithParticipantList_getQCCJoinLinkURL(long p, AtomWithParticipantList self) { return ((Engine) Handles.get(p)).environment().getOrDefault("chalk_qcc_join_link_url", "") + session(p).connectCode; }
  public static boolean AtomWithParticipantList_isAnonymousUser(long p, AtomWithParticipantList self) { return ((Engine) Handles.get(p)).environment().getOrDefault("chalk_account_id", "").isEmpty(); }
  public static boolean AtomWithParticipantList_isHost(long p, AtomWithParticipantList self) { return session(p).local().host; }
  public static long AtomWithParticipantList_getAdmittedParticipantInfo(long p, AtomWithParticipantList self) { return vector(session(p).admitted()); }
  public static long AtomWithParticipantList_getWaitingParticipantInfo(long p, AtomWithParticipantList self) { return vector(session(p).waiting()); }
  public static long AtomWithParticipantList_getWaitingRoomStatus(long p, AtomWithParticipantList self) { return Handles.put(session(p).waitingRoom()); }
  public static void AtomWithParticipantList_admitParticipantFromWaitingRoom(long p, AtomWithParticipantList self, int clientId) { session(p).admit(clientId); }
  public static void AtomWithParticipantList_declineParticipantFromWaitingRoom(long p, AtomWithParticipantList self, int clientId) { session(p).decline(clientId); }
  public static void AtomWithParticipantList_setWaitingRoomEnabled(long p, AtomWithParticipantList self, boolean enabled) { session(p).setWaitingRoomEnabled(enabled); }
  /**
   * The text here is fixed and ignores the handle. In a SWIG JNI class this method is native, and
   * the message comes from the C++ library.
   */
  public static String AtomWithParticipantList_getRemoveParticipantDialogMessage(long p, AtomWithParticipantList self) { return "They will leave the session, and can come back only with the connect code."; }

  // ClientInfo, ClientMuteStatus, WaitingRoomStatus

  public static long new_AtomWithParticipantList_ClientInfo() { return Handles.put(new Session.Client()); }
  public static void delete_AtomWithParticipantList_ClientInfo(long p) { Handles.free(p); }
  public static int AtomWithParticipantList_ClientInfo_client_id_get(long p, AtomWithParticipantList.ClientInfo self) { return client(p).clientId; }
  public static void AtomWithParticipantList_ClientInfo_client_id_set(long p, AtomWithParticipantList.ClientInfo self, int value) { client(p).clientId = value; }
  public static String AtomWithParticipantList_ClientInfo_display_name_get(long p, AtomWithParticipantList.ClientInfo self) { return client(p).displayName; }
  public static String AtomWithParticipantList_ClientInfo_client_role_get(long p, AtomWithParticipantList.ClientInfo self) { return client(p).role; }
  public static boolean AtomWithParticipantList_ClientInfo_role_is_locked_get(long p, AtomWithParticipantList.ClientInfo self) { return client(p).roleLocked; }
  public static String AtomWithParticipantList_ClientInfo_local_unsupported_reason_get(long p, AtomWithParticipantList.ClientInfo self) { return client(p).unsupportedReason; }
  public static boolean AtomWithParticipantList_ClientInfo_client_is_muted_get(long p, AtomWithParticipantList.ClientInfo self) { return client(p).muted; }
  public static boolean AtomWithParticipantList_ClientInfo_is_host_get(long p, AtomWithParticipantList.ClientInfo self) { return client(p).host; }
  public static void delete_AtomWithParticipantList_ClientMuteStatus(long p) { Handles.free(p); }
  public static boolean AtomWithParticipantList_WaitingRoomStatus_is_waiting_room_enabled_get(long p, AtomWithParticipantList.WaitingRoomStatus self) { return room(p).enabled; }
  public static boolean AtomWithParticipantList_WaitingRoomStatus_allow_admission_get(long p, AtomWithParticipantList.WaitingRoomStatus self) { return room(p).allowAdmission; }
  public static String AtomWithParticipantList_WaitingRoomStatus_admission_failure_dialog_title_get(long p, AtomWithParticipantList.WaitingRoomStatus self) { return room(p).failureTitle; }
  public static String AtomWithParticipantList_WaitingRoomStatus_admission_failure_dialog_description_get(long p, AtomWithParticipantList.WaitingRoomStatus self) { return room(p).failureDescription; }
  public static void delete_AtomWithParticipantList_WaitingRoomStatus(long p) { Handles.free(p); }

  // ClientInfoList

  public static long new_ClientInfoList__SWIG_0() { return NativeVector.create(false); }
  public static long new_ClientInfoList__SWIG_1(long other, ClientInfoList o) { return NativeVector.copyOf(other); }
  public static long new_ClientInfoList__SWIG_2(int count, long value, AtomWithParticipantList.ClientInfo v) { return NativeVector.filled(false, count, value); }
  public static long ClientInfoList_capacity(long p, ClientInfoList self) { return NativeVector.capacity(p); }
  public static void ClientInfoList_reserve(long p, ClientInfoList self, long n) { NativeVector.reserve(p, n); }
  public static boolean ClientInfoList_isEmpty(long p, ClientInfoList self) { return NativeVector.size(p) == 0; }
  public static void ClientInfoList_clear(long p, ClientInfoList self) { NativeVector.clear(p); }
  public static int ClientInfoList_doSize(long p, ClientInfoList self) { return NativeVector.size(p); }
  public static void ClientInfoList_doAdd__SWIG_0(long p, ClientInfoList self, long x, AtomWithParticipantList.ClientInfo e) { NativeVector.add(p, x); }
  public static void ClientInfoList_doAdd__SWIG_1(long p, ClientInfoList self, int index, long x, AtomWithParticipantList.ClientInfo e) { NativeVector.add(p, index, x); }
  public static long ClientInfoList_doGet(long p, ClientInfoList self, int index) { return NativeVector.get(p, index); }
  public static long ClientInfoList_doRemove(long p, ClientInfoList self, int index) { return NativeVector.remove(p, index); }
  public static long ClientInfoList_doSet(long p, ClientInfoList self, int index, long x, AtomWithParticipantList.ClientInfo e) { return NativeVector.set(p, index, x); }
  public static void ClientInfoList_doRemoveRange(long p, ClientInfoList self, int from, int to) { NativeVector.removeRange(p, from, to); }
  public static void delete_ClientInfoList(long p) { Handles.free(p); }
  // ClientMuteStatusList

  public static long new_ClientMuteStatusList__SWIG_0() { return NativeVector.create(false); }
  public static long new_ClientMuteStatusList__SWIG_1(long other, ClientMuteStatusList o) { return NativeVector.copyOf(other); }
  public static long new_ClientMuteStatusList__SWIG_2(int count, long value, AtomWithParticipantList.ClientMuteStatus v) { return NativeVector.filled(false, count, value); }
  public static long ClientMuteStatusList_capacity(long p, ClientMuteStatusList self) { return NativeVector.capacity(p); }
  public static void ClientMuteStatusList_reserve(long p, ClientMuteStatusList self, long n) { NativeVector.reserve(p, n); }
  public static boolean ClientMuteStatusList_isEmpty(long p, ClientMuteStatusList self) { return NativeVector.size(p) == 0; }
  public static void ClientMuteStatusList_clear(long p, ClientMuteStatusList self) { NativeVector.clear(p); }
  public static int ClientMuteStatusList_doSize(long p, ClientMuteStatusList self) { return NativeVector.size(p); }
  public static void ClientMuteStatusList_doAdd__SWIG_0(long p, ClientMuteStatusList self, long x, AtomWithParticipantList.ClientMuteStatus e) { NativeVector.add(p, x); }
  public static void ClientMuteStatusList_doAdd__SWIG_1(long p, ClientMuteStatusList self, int index, long x, AtomWithParticipantList.ClientMuteStatus e) { NativeVector.add(p, index, x); }
  public static long ClientMuteStatusList_doGet(long p, ClientMuteStatusList self, int index) { return NativeVector.get(p, index); }
  public static long ClientMuteStatusList_doRemove(long p, ClientMuteStatusList self, int index) { return NativeVector.remove(p, index); }
  public static long ClientMuteStatusList_doSet(long p, ClientMuteStatusList self, int index, long x, AtomWithParticipantList.ClientMuteStatus e) { return NativeVector.set(p, index, x); }
  public static void ClientMuteStatusList_doRemoveRange(long p, ClientMuteStatusList self, int from, int to) { NativeVector.removeRange(p, from, to); }
  public static void delete_ClientMuteStatusList(long p) { Handles.free(p); }
}
