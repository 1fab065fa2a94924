/*
 * Java handle on a native identity and account service: every method forwards swigCPtr to its own
 * native routine and returns the native result, covering directory searches, session invites,
 * account, context and user fields, and environment URLs. Nothing is cached on the Java side, so
 * each getter asks the native object again. Enum values cross as ints: UrlType goes out through
 * swigValue and EventType comes back through swigToEnum. The native object is freed by delete or
 * finalize only when this handle owns it.
 */
package com.lorlevik.daltonplayer.atomSDK;

public class ChalkIAMService {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  /**
   * The overload without max_results calls a separate native entry, so no limit is sent from Java.
   */
  public String queryUsersFromCompanyDirectory( String query ) {
    return AtomSDKJNI.ChalkIAMService_queryUsersFromCompanyDirectory__SWIG_1( swigCPtr,  this, query );
  }

  public boolean sendConnectCodeSessionInvite( String conf_id, String email_address, StringVector others ) {
    // others is passed as its native pointer; a null StringVector becomes 0 through getCPtr.
    return AtomSDKJNI.ChalkIAMService_sendConnectCodeSessionInvite__SWIG_1( swigCPtr,  this, conf_id, email_address, StringVector.getCPtr( others ), others );
  }

  public String queryUsersFromCompanyDirectory( String query, int max_results ) {
    return AtomSDKJNI.ChalkIAMService_queryUsersFromCompanyDirectory__SWIG_0( swigCPtr,  this, query, max_results );
  }

  /**
   * Sends enforce_sso_validation explicitly; the shorter overload omits it from the native call.
   */
  public boolean sendConnectCodeSessionInvite( String conf_id, String email_address, StringVector others, boolean enforce_sso_validation ) {
    return AtomSDKJNI.ChalkIAMService_sendConnectCodeSessionInvite__SWIG_0( swigCPtr,  this, conf_id, email_address, StringVector.getCPtr( others ), others, enforce_sso_validation );
  }

  protected ChalkIAMService( long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr( ChalkIAMService obj ) {
    return ( obj == null ) ? 0 : obj.swigCPtr;
  }

  /**
   * A second delete, or a finalize after delete, finds swigCPtr at 0 and returns without touching
   * native memory.
   */
  public synchronized void delete() {
    if( swigCPtr != 0 ) {
      if( swigCMemOwn ) {
        swigCMemOwn = false;
        AtomSDKJNI.delete_ChalkIAMService( swigCPtr );
      }
      swigCPtr = 0;
    }
  }

  public EventType eventTypeFromInt( int et ) {
    // The native int is mapped with EventType.swigToEnum, which throws IllegalArgumentException
    // for any value other than 0, 1 or 2.
    return EventType.swigToEnum( AtomSDKJNI.ChalkIAMService_eventTypeFromInt( swigCPtr,  this, et ) );
  }

  protected void finalize() {
    delete();
  }

  public String getChalkAccountId() {
    return AtomSDKJNI.ChalkIAMService_getChalkAccountId( swigCPtr,  this );
  }

  public String getChalkAuthToken() {
    return AtomSDKJNI.ChalkIAMService_getChalkAuthToken( swigCPtr,  this );
  }

  public String getChalkCloudEnvironment() {
    return AtomSDKJNI.ChalkIAMService_getChalkCloudEnvironment( swigCPtr,  this );
  }

  public String getChalkContextId() {
    return AtomSDKJNI.ChalkIAMService_getChalkContextId( swigCPtr,  this );
  }

  public String getChalkCustomCloudEnvironmentURL() {
    return AtomSDKJNI.ChalkIAMService_getChalkCustomCloudEnvironmentURL( swigCPtr,  this );
  }

  public String getChalkPreferredRoutes() {
    return AtomSDKJNI.ChalkIAMService_getChalkPreferredRoutes( swigCPtr,  this );
  }

  public String getEventPublisherId() {
    return AtomSDKJNI.ChalkIAMService_getEventPublisherId( swigCPtr,  this );
  }

  public String getOtherUserDisplayName() {
    return AtomSDKJNI.ChalkIAMService_getOtherUserDisplayName( swigCPtr,  this );
  }

  public String getOtherUserFirstName() {
    return AtomSDKJNI.ChalkIAMService_getOtherUserFirstName( swigCPtr,  this );
  }

  public String getOtherUserInitials() {
    return AtomSDKJNI.ChalkIAMService_getOtherUserInitials( swigCPtr,  this );
  }

  public String getOtherUserLastName() {
    return AtomSDKJNI.ChalkIAMService_getOtherUserLastName( swigCPtr,  this );
  }

  public String getQCCJoinLinkURL() {
    return AtomSDKJNI.ChalkIAMService_getQCCJoinLinkURL( swigCPtr,  this );
  }

  public String getUrlForEnvironment( UrlType type ) {
    // type must not be null, since swigValue is called on it before the native call.
    return AtomSDKJNI.ChalkIAMService_getUrlForEnvironment( swigCPtr,  this, type.swigValue() );
  }

  public String getUserAnnotationModePreference() {
    return AtomSDKJNI.ChalkIAMService_getUserAnnotationModePreference( swigCPtr,  this );
  }

  public String getUserDisplayName() {
    return AtomSDKJNI.ChalkIAMService_getUserDisplayName( swigCPtr,  this );
  }

  public String getUserFirstName() {
    return AtomSDKJNI.ChalkIAMService_getUserFirstName( swigCPtr,  this );
  }

  public String getUserId() {
    return AtomSDKJNI.ChalkIAMService_getUserId( swigCPtr,  this );
  }

  public String getUserLastInitial() {
    return AtomSDKJNI.ChalkIAMService_getUserLastInitial( swigCPtr,  this );
  }

  /**
   * Decides whether delete frees the native object; setting false leaves that object alive after
   * delete.
   */
  protected void swigSetCMemOwn( boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
  }

  public enum EventType {
    /**
     * INVALID takes 0 explicitly and sets next to 1, so OTHER_USER_INFO_UPDATED gets 1 and
     * INVALID_MAX gets 2.
     */
    INVALID( 0 ),
    OTHER_USER_INFO_UPDATED(  ),
    INVALID_MAX(  );

    @SuppressWarnings("unused")
    private static class SwigNext {
      private static int next = 0;
    }

    public final int swigValue() {
      return swigValue;
    }

    public static EventType swigToEnum( int swigValue ) {
      EventType[] swigValues = EventType.class.getEnumConstants();
      // Values equal their indexes here, so 0, 1 and 2 return from the direct lookup, and the loop
      // only runs before throwing for any other value.
      if( swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue )
        return swigValues[swigValue];
      for( EventType swigEnum : swigValues )
        if( swigEnum.swigValue == swigValue )
          return swigEnum;
      throw new IllegalArgumentException( "No enum " + EventType.class + " with value " + swigValue );
    }

    @SuppressWarnings("unused")
    private EventType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private EventType( int swigValue ) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private EventType( EventType swigEnum ) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;
  }

  public enum UrlType {
    /**
     * No constant passes a value, so the no-argument constructor numbers them 0, 1 and 2 in
     * declaration order; that number is what swigValue sends to native code.
     */
    PORTAL_API,
    OTC,
    SMART_PROXY;

    @SuppressWarnings("unused")
    private static class SwigNext {
      private static int next = 0;
    }

    public final int swigValue() {
      return swigValue;
    }

    public static UrlType swigToEnum( int swigValue ) {
      UrlType[] swigValues = UrlType.class.getEnumConstants();
      if( swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue )
        return swigValues[swigValue];
      for( UrlType swigEnum : swigValues )
        if( swigEnum.swigValue == swigValue )
          return swigEnum;
      throw new IllegalArgumentException( "No enum " + UrlType.class + " with value " + swigValue );
    }

    @SuppressWarnings("unused")
    private UrlType() {
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private UrlType( int swigValue ) {
      this.swigValue = swigValue;
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private UrlType( UrlType swigEnum ) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;
  }

}
