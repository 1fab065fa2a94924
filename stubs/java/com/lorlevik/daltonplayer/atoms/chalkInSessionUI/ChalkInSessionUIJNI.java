/*
 * Every method here runs in Java: each struct is an object kept in Handles, each list is kept
 * through NativeVector, and the getters and setters read and write plain Java fields. A
 * SWIG-generated JNI class instead declares these methods native and leaves the work to the
 * wrapped C++ library.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import com.lorlevik.daltonplayer.atomSDK.Handles;
import com.lorlevik.daltonplayer.atomSDK.NativeStruct;
import com.lorlevik.daltonplayer.atomSDK.NativeVector;

import java.util.Locale;

/**
 * Stand-in for the in-session UI's JNI class, whose native library can't be had here: the User
 * contact struct with its email and phone records, and the two record vectors, in pure Java on
 * the engine stand-in's address table.
 */
public final class ChalkInSessionUIJNI {
  private ChalkInSessionUIJNI() {
  }

  /** The fields of User: a contact with the records added to it. */
  private static final class Contact extends NativeStruct {
    String chalkUuid = "";
    String companyName = "";
    String familyName = "";
    String givenName = "";
    String jobTitle = "";
    String middleName = "";
    String organizationMetadata = "";
    String rawContactId = "";
    int inviteStatus;
    int lastInvited;
    boolean hasThumbnail;
    final long emails = NativeVector.create(false);
    final long phones = NativeVector.create(false);
  }

  /** The fields of User.EmailRecord and User.PhoneRecord. */
  private static final class Record extends NativeStruct {
    String chalkUuid = "";
    String address = "";
    String label = "";
    int accurateAsOf;
  }

  private static Contact user(long p) { return Handles.get(p); }
  private static Record record(long p) { return Handles.get(p); }

  // User

  public static long new_User__SWIG_0(String uuid) { final Contact contact = new Contact(); contact.chalkUuid = uuid; return Handles.put(contact); }
  public static long new_User__SWIG_1() { return Handles.put(new Contact()); }
  public static void delete_User(long p) { Handles.free(p); }
  public static String User_getChalkUuid(long p, User self) { return user(p).chalkUuid; }
  public static void User_setChalkUuid(long p, User self, String value) { user(p).chalkUuid = value; }
  public static String User_getCompanyName(long p, User self) { return user(p).companyName; }
  public static void User_setCompanyName(long p, User self, String value) { user(p).companyName = value; }
  public static String User_getFamilyName(long p, User self) { return user(p).familyName; }
  public static void User_setFamilyName(long p, User self, String value) { user(p).familyName = value; }
  public static String User_getGivenName(long p, User self) { return user(p).givenName; }
  public static void User_setGivenName(long p, User self, String value) { user(p).givenName = value; }
  public static String User_getJobTitle(long p, User self) { return user(p).jobTitle; }
  public static void User_setJobTitle(long p, User self, String value) { user(p).jobTitle = value; }
  public static String User_getMiddleName(long p, User self) { return user(p).middleName; }
  public static void User_setMiddleName(long p, User self, String value) { user(p).middleName = value; }
  public static String User_getOrganizationMetadata(long p, User self) { return user(p).organizationMetadata; }
  public static void User_setOrganizationMetadata(long p, User self, String value) { user(p).organizationMetadata = value; }
  public static String User_getRawContactId(long p, User self) { return user(p).rawContactId; }
  public static void User_setRawContactId(long p, User self, String value) { user(p).rawContactId = value; }
  public static String User_getLastInitial(long p, User self) { return user(p).familyName.isEmpty() ? "" : user(p).familyName.substring(0, 1).toUpperCase(Locale.getDefault()); }
  public static int User_getInviteStatus(long p, User self) { return user(p).inviteStatus; }
  public static void User_setInviteStatus__SWIG_0(long p, User self, int status) { user(p).inviteStatus = status; }
  public static void User_setInviteStatus__SWIG_1(long p, User self, String status) { user(p).inviteStatus = InviteStatus.valueOf(status.toUpperCase(Locale.ROOT)).swigValue(); }
  public static int User_getLastInvited(long p, User self) { return user(p).lastInvited; }
  public static void User_setLastInvited(long p, User self, int value) { user(p).lastInvited = value; }
  public static boolean User_hasThumbnail(long p, User self) { return user(p).hasThumbnail; }
  public static void User_setHasThumbnail(long p, User self, boolean value) { user(p).hasThumbnail = value; }
  public static void User_addEmailAddress(long p, User self, long r, User.EmailRecord record) { NativeVector.add(user(p).emails, r); }
  public static void User_addPhoneNumber(long p, User self, long r, User.PhoneRecord record) { NativeVector.add(user(p).phones, r); }

  // User.EmailRecord

  public static long new_User_EmailRecord() { return Handles.put(new Record()); }
  public static void delete_User_EmailRecord(long p) { Handles.free(p); }
  public static String User_EmailRecord_chalk_uuid_get(long p, User.EmailRecord self) { return record(p).chalkUuid; }
  public static void User_EmailRecord_chalk_uuid_set(long p, User.EmailRecord self, String value) { record(p).chalkUuid = value; }
  public static String User_EmailRecord_email_address_get(long p, User.EmailRecord self) { return record(p).address; }
  public static void User_EmailRecord_email_address_set(long p, User.EmailRecord self, String value) { record(p).address = value; }
  public static String User_EmailRecord_label_get(long p, User.EmailRecord self) { return record(p).label; }
  public static void User_EmailRecord_label_set(long p, User.EmailRecord self, String value) { record(p).label = value; }
  public static int User_EmailRecord_chalk_uuid_info_accurate_as_of_get(long p, User.EmailRecord self) { return record(p).accurateAsOf; }
  public static void User_EmailRecord_chalk_uuid_info_accurate_as_of_set(long p, User.EmailRecord self, int value) { record(p).accurateAsOf = value; }
  // User.PhoneRecord

  public static long new_User_PhoneRecord() { return Handles.put(new Record()); }
  public static void delete_User_PhoneRecord(long p) { Handles.free(p); }
  public static String User_PhoneRecord_chalk_uuid_get(long p, User.PhoneRecord self) { return record(p).chalkUuid; }
  public static void User_PhoneRecord_chalk_uuid_set(long p, User.PhoneRecord self, String value) { record(p).chalkUuid = value; }
  public static String User_PhoneRecord_phone_number_get(long p, User.PhoneRecord self) { return record(p).address; }
  public static void User_PhoneRecord_phone_number_set(long p, User.PhoneRecord self, String value) { record(p).address = value; }
  public static String User_PhoneRecord_label_get(long p, User.PhoneRecord self) { return record(p).label; }
  public static void User_PhoneRecord_label_set(long p, User.PhoneRecord self, String value) { record(p).label = value; }
  public static int User_PhoneRecord_chalk_uuid_info_accurate_as_of_get(long p, User.PhoneRecord self) { return record(p).accurateAsOf; }
  public static void User_PhoneRecord_chalk_uuid_info_accurate_as_of_set(long p, User.PhoneRecord self, int value) { record(p).accurateAsOf = value; }
  // EmailRecordList

  public static long new_EmailRecordList__SWIG_0() { return NativeVector.create(false); }
  public static long new_EmailRecordList__SWIG_1(long other, EmailRecordList o) { return NativeVector.copyOf(other); }
  public static long new_EmailRecordList__SWIG_2(int count, long value, User.EmailRecord v) { return NativeVector.filled(false, count, value); }
  public static long EmailRecordList_capacity(long p, EmailRecordList self) { return NativeVector.capacity(p); }
  public static void EmailRecordList_reserve(long p, EmailRecordList self, long n) { NativeVector.reserve(p, n); }
  public static boolean EmailRecordList_isEmpty(long p, EmailRecordList self) { return NativeVector.size(p) == 0; }
  public static void EmailRecordList_clear(long p, EmailRecordList self) { NativeVector.clear(p); }
  public static int EmailRecordList_doSize(long p, EmailRecordList self) { return NativeVector.size(p); }
  public static void EmailRecordList_doAdd__SWIG_0(long p, EmailRecordList self, long x, User.EmailRecord e) { NativeVector.add(p, x); }
  public static void EmailRecordList_doAdd__SWIG_1(long p, EmailRecordList self, int index, long x, User.EmailRecord e) { NativeVector.add(p, index, x); }
  public static long EmailRecordList_doGet(long p, EmailRecordList self, int index) { return NativeVector.get(p, index); }
  public static long EmailRecordList_doRemove(long p, EmailRecordList self, int index) { return NativeVector.remove(p, index); }
  public static long EmailRecordList_doSet(long p, EmailRecordList self, int index, long x, User.EmailRecord e) { return NativeVector.set(p, index, x); }
  public static void EmailRecordList_doRemoveRange(long p, EmailRecordList self, int from, int to) { NativeVector.removeRange(p, from, to); }
  public static void delete_EmailRecordList(long p) { Handles.free(p); }
  // PhoneRecordList

  public static long new_PhoneRecordList__SWIG_0() { return NativeVector.create(false); }
  public static long new_PhoneRecordList__SWIG_1(long other, PhoneRecordList o) { return NativeVector.copyOf(other); }
  public static long new_PhoneRecordList__SWIG_2(int count, long value, User.PhoneRecord v) { return NativeVector.filled(false, count, value); }
  public static long PhoneRecordList_capacity(long p, PhoneRecordList self) { return NativeVector.capacity(p); }
  public static void PhoneRecordList_reserve(long p, PhoneRecordList self, long n) { NativeVector.reserve(p, n); }
  public static boolean PhoneRecordList_isEmpty(long p, PhoneRecordList self) { return NativeVector.size(p) == 0; }
  public static void PhoneRecordList_clear(long p, PhoneRecordList self) { NativeVector.clear(p); }
  public static int PhoneRecordList_doSize(long p, PhoneRecordList self) { return NativeVector.size(p); }
  public static void PhoneRecordList_doAdd__SWIG_0(long p, PhoneRecordList self, long x, User.PhoneRecord e) { NativeVector.add(p, x); }
  public static void PhoneRecordList_doAdd__SWIG_1(long p, PhoneRecordList self, int index, long x, User.PhoneRecord e) { NativeVector.add(p, index, x); }
  public static long PhoneRecordList_doGet(long p, PhoneRecordList self, int index) { return NativeVector.get(p, index); }
  public static long PhoneRecordList_doRemove(long p, PhoneRecordList self, int index) { return NativeVector.remove(p, index); }
  public static long PhoneRecordList_doSet(long p, PhoneRecordList self, int index, long x, User.PhoneRecord e) { return NativeVector.set(p, index, x); }
  public static void PhoneRecordList_doRemoveRange(long p, PhoneRecordList self, int from, int to) { NativeVector.removeRange(p, from, to); }
  public static void delete_PhoneRecordList(long p) { Handles.free(p); }
}
