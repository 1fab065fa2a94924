/*
 * Wraps a user record that lives outside the Java heap and is reached through a long handle. Every
 * getter and setter forwards to a static ChalkInSessionUIJNI call that receives that handle and
 * the wrapper itself. The nested EmailRecord and PhoneRecord classes follow the same pattern and
 * are handed to User through addEmailAddress and addPhoneNumber, which pass each record's handle
 * along with the record. Each wrapper keeps a flag saying whether it must free its underlying
 * object. delete, called directly or from finalize, frees that object at most once and then zeroes
 * the handle.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

public class User {
  /**
   * Handle of the underlying object; 0 means there is none, either never set or cleared by delete.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper is responsible for freeing the underlying object; both public
   * constructors set it, while the protected one takes it from the caller.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Wraps an existing handle; with cMemoryOwn false, delete only clears the handle and frees
   * nothing.
   */
  protected User(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Reads the handle for a native call; a null wrapper yields 0 instead of throwing a
   * NullPointerException.
   */
  protected static long getCPtr(User obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection free the underlying object if delete was never called; because delete
   * does nothing once the handle is 0, an earlier explicit delete makes this a no-op.
   */
  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that two threads, or a thread and the finalizer, cannot both pass the checks
   * and free the object twice. Example: the first call on an owned handle frees it and sets the
   * handle to 0, and a second call sees 0 and returns.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing the flag before the free call means that, even if that call throws, no later
        // delete tries to free the same object again.
        swigCMemOwn = false;
        ChalkInSessionUIJNI.delete_User(swigCPtr);
      }
      // Zeroed whether or not this wrapper owned the object, so a borrowed handle is dropped as
      // well.
      swigCPtr = 0;
    }
  }

  public void addEmailAddress(EmailRecord record) {
    // Passes the record's handle, which is 0 for a null record, together with the record object
    // itself.
    ChalkInSessionUIJNI.User_addEmailAddress(swigCPtr, this, EmailRecord.getCPtr(record), record);
  }

  public void addPhoneNumber(PhoneRecord record) {
    ChalkInSessionUIJNI.User_addPhoneNumber(swigCPtr, this, PhoneRecord.getCPtr(record), record);
  }

  public String getChalkUuid() {
    return ChalkInSessionUIJNI.User_getChalkUuid(swigCPtr, this);
  }

  public String getCompanyName() {
    return ChalkInSessionUIJNI.User_getCompanyName(swigCPtr, this);
  }

  public String getFamilyName() {
    return ChalkInSessionUIJNI.User_getFamilyName(swigCPtr, this);
  }

  public String getGivenName() {
    return ChalkInSessionUIJNI.User_getGivenName(swigCPtr, this);
  }

  public InviteStatus getInviteStatus() {
    // The native side returns an int, which InviteStatus.swigToEnum turns back into an enum
    // constant.
    return InviteStatus.swigToEnum(ChalkInSessionUIJNI.User_getInviteStatus(swigCPtr, this));
  }

  public String getJobTitle() {
    return ChalkInSessionUIJNI.User_getJobTitle(swigCPtr, this);
  }

  public String getLastInitial() {
    return ChalkInSessionUIJNI.User_getLastInitial(swigCPtr, this);
  }

  public int getLastInvited() {
    return ChalkInSessionUIJNI.User_getLastInvited(swigCPtr, this);
  }

  public String getMiddleName() {
    return ChalkInSessionUIJNI.User_getMiddleName(swigCPtr, this);
  }

  public String getOrganizationMetadata() {
    return ChalkInSessionUIJNI.User_getOrganizationMetadata(swigCPtr, this);
  }

  public String getRawContactId() {
    return ChalkInSessionUIJNI.User_getRawContactId(swigCPtr, this);
  }

  public boolean hasThumbnail() {
    return ChalkInSessionUIJNI.User_hasThumbnail(swigCPtr, this);
  }

  public void setChalkUuid(String uuid) {
    ChalkInSessionUIJNI.User_setChalkUuid(swigCPtr, this, uuid);
  }

  public void setCompanyName(String companyName) {
    ChalkInSessionUIJNI.User_setCompanyName(swigCPtr, this, companyName);
  }

  public void setFamilyName(String familyName) {
    ChalkInSessionUIJNI.User_setFamilyName(swigCPtr, this, familyName);
  }

  public void setGivenName(String givenName) {
    ChalkInSessionUIJNI.User_setGivenName(swigCPtr, this, givenName);
  }

  public void setHasThumbnail(boolean hasThumbnail) {
    ChalkInSessionUIJNI.User_setHasThumbnail(swigCPtr, this, hasThumbnail);
  }

  /**
   * Sends the enum's swigValue, so a null status throws NullPointerException in Java before any
   * native call; the String overload below goes to a separate native entry point.
   */
  public void setInviteStatus(InviteStatus status) {
    ChalkInSessionUIJNI.User_setInviteStatus__SWIG_0(swigCPtr, this, status.swigValue());
  }

  public void setInviteStatus(String status) {
    ChalkInSessionUIJNI.User_setInviteStatus__SWIG_1(swigCPtr, this, status);
  }

  public void setJobTitle(String jobTitle) {
    ChalkInSessionUIJNI.User_setJobTitle(swigCPtr, this, jobTitle);
  }

  public void setLastInvited(int lastInvited) {
    ChalkInSessionUIJNI.User_setLastInvited(swigCPtr, this, lastInvited);
  }

  public void setMiddleName(String middleName) {
    ChalkInSessionUIJNI.User_setMiddleName(swigCPtr, this, middleName);
  }

  public void setOrganizationMetadata(String organizationMetadata) {
    ChalkInSessionUIJNI.User_setOrganizationMetadata(swigCPtr, this, organizationMetadata);
  }

  public void setRawContactId(String rawContactId) {
    ChalkInSessionUIJNI.User_setRawContactId(swigCPtr, this, rawContactId);
  }

  /**
   * Creates a new underlying user from uuid and owns it; the no-argument constructor below does
   * the same through a different native constructor.
   */
  public User(String uuid) {
    this(ChalkInSessionUIJNI.new_User__SWIG_0(uuid), true);
  }

  public User() {
    this(ChalkInSessionUIJNI.new_User__SWIG_1(), true);
  }

  /**
   * Email entry with address, label, chalk_uuid and an int chalk_uuid_info_accurate_as_of field,
   * handled with the same handle and ownership rules as User.
   */
  public static class EmailRecord {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected EmailRecord(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(EmailRecord obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
      delete();
    }

    /**
     * Same at-most-once free as User.delete, using the email record's own native delete.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          ChalkInSessionUIJNI.delete_User_EmailRecord(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public String getChalk_uuid() {
      return ChalkInSessionUIJNI.User_EmailRecord_chalk_uuid_get(swigCPtr, this);
    }

    public int getChalk_uuid_info_accurate_as_of() {
      return ChalkInSessionUIJNI.User_EmailRecord_chalk_uuid_info_accurate_as_of_get(swigCPtr, this);
    }

    public String getEmail_address() {
      return ChalkInSessionUIJNI.User_EmailRecord_email_address_get(swigCPtr, this);
    }

    public String getLabel() {
      return ChalkInSessionUIJNI.User_EmailRecord_label_get(swigCPtr, this);
    }

    public void setChalk_uuid(String chalk_uuid) {
      ChalkInSessionUIJNI.User_EmailRecord_chalk_uuid_set(swigCPtr, this, chalk_uuid);
    }

    public void setChalk_uuid_info_accurate_as_of(int chalk_uuid_info_accurate_as_of) {
      ChalkInSessionUIJNI.User_EmailRecord_chalk_uuid_info_accurate_as_of_set(swigCPtr, this, chalk_uuid_info_accurate_as_of);
    }

    public void setEmail_address(String email_address) {
      ChalkInSessionUIJNI.User_EmailRecord_email_address_set(swigCPtr, this, email_address);
    }

    public void setLabel(String label) {
      ChalkInSessionUIJNI.User_EmailRecord_label_set(swigCPtr, this, label);
    }

    /**
     * Owns a fresh record; addEmailAddress does not change this flag, so this wrapper's delete
     * still frees its own object afterwards.
     */
    public EmailRecord() {
      this(ChalkInSessionUIJNI.new_User_EmailRecord(), true);
    }

  }

  /**
   * Phone counterpart of EmailRecord, with phone_number in place of email_address and the same
   * handle and ownership handling.
   */
  public static class PhoneRecord {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected PhoneRecord(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(PhoneRecord obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    @Override
    protected void finalize() {
      delete();
    }

    /**
     * Frees the phone record at most once, in the same order of steps as User.delete.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          ChalkInSessionUIJNI.delete_User_PhoneRecord(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public String getChalk_uuid() {
      return ChalkInSessionUIJNI.User_PhoneRecord_chalk_uuid_get(swigCPtr, this);
    }

    public int getChalk_uuid_info_accurate_as_of() {
      return ChalkInSessionUIJNI.User_PhoneRecord_chalk_uuid_info_accurate_as_of_get(swigCPtr, this);
    }

    public String getLabel() {
      return ChalkInSessionUIJNI.User_PhoneRecord_label_get(swigCPtr, this);
    }

    public String getPhone_number() {
      return ChalkInSessionUIJNI.User_PhoneRecord_phone_number_get(swigCPtr, this);
    }

    public void setChalk_uuid(String chalk_uuid) {
      ChalkInSessionUIJNI.User_PhoneRecord_chalk_uuid_set(swigCPtr, this, chalk_uuid);
    }

    public void setChalk_uuid_info_accurate_as_of(int chalk_uuid_info_accurate_as_of) {
      ChalkInSessionUIJNI.User_PhoneRecord_chalk_uuid_info_accurate_as_of_set(swigCPtr, this, chalk_uuid_info_accurate_as_of);
    }

    public void setLabel(String label) {
      ChalkInSessionUIJNI.User_PhoneRecord_label_set(swigCPtr, this, label);
    }

    public void setPhone_number(String phone_number) {
      ChalkInSessionUIJNI.User_PhoneRecord_phone_number_set(swigCPtr, this, phone_number);
    }

    /**
     * Owns a fresh record; addPhoneNumber leaves this ownership flag unchanged.
     */
    public PhoneRecord() {
      this(ChalkInSessionUIJNI.new_User_PhoneRecord(), true);
    }

  }

}
