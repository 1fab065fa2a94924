/*
 * Wraps a native participant-list object through ParticipantListJNI: the constructor allocates it,
 * and each query or action passes the native pointer and this wrapper down. List and status
 * queries return new wrappers that own their native copies. initializeParticipantListView must run
 * before setParticipantListVisibility, and shutdown undoes its subscription and view. delete, or
 * finalize, frees the native object once.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import com.lorlevik.daltonplayer.atomSDK.ConnectionService;
import com.lorlevik.daltonplayer.atomSDK.Float4;
import com.lorlevik.daltonplayer.atomSDK.PubSubEventReceiverCallback;
import com.lorlevik.daltonplayer.atomSDK.RuntimeServices;

/**
 * The engine's view of the session's participants: who is admitted and who waits, the host, the
 * connect code, and the host's waiting-room actions. Once its list view is initialized, it feeds
 * the ParticipantInSessionListViewController from each change in the session.
 */
public class AtomWithParticipantList {
  /**
   * Native address of the object, 0 after delete.
   */
  private transient long swigCPtr;
  /**
   * True while this wrapper must free the native object; cleared before freeing, so the free
   * happens once.
   */
  protected transient boolean swigCMemOwn;
  private final RuntimeServices mRuntimeServices;
  /**
   * Null until initializeParticipantListView runs; shutdown checks it to know whether there is
   * anything to undo.
   */
  private ParticipantInSessionListViewController mListViewController;
  /**
   * Id returned by the pub-sub service, kept so shutdown can unsubscribe.
   */
  private long mSubscription;

  public AtomWithParticipantList(RuntimeServices runtimeServices) {
    // Allocates the native object, which this wrapper owns from here on.
    swigCPtr = ParticipantListJNI.new_AtomWithParticipantList(RuntimeServices.getCPtr(runtimeServices), runtimeServices);
    swigCMemOwn = true;
    mRuntimeServices = runtimeServices;
  }

  public static long getCPtr(AtomWithParticipantList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Too light a colour for the white check and brush glyph, which then take their dark form.
   */
  public static boolean colorReceivesAltIndicator(Float4 color) {
    // Weighs red, green and blue by 0.2126, 0.7152 and 0.0722 and compares the sum with 0.6. For
    // example, (1,1,1) scores 1.0 and gets the alternate glyph, pure red scores about 0.21 and
    // does not, and pure green scores about 0.72 and does.
    return 0.2126f * color.r() + 0.7152f * color.g() + 0.0722f * color.b() > 0.6f;
  }

  public boolean isActive() {
    return ParticipantListJNI.AtomWithParticipantList_isActive(swigCPtr, this);
  }

  public String getQCC() {
    return ParticipantListJNI.AtomWithParticipantList_getQCC(swigCPtr, this);
  }

  /**
   * The connect code in groups of three, such as "123 456 789" for the separator " ".
   */
  public String getFormattedQCC(String separator) {
    // Puts the separator after each run of three digits that is followed by another digit, so
    // there is no trailing separator. For example, "12345678" becomes "123 456 78".
    return getQCC().replaceAll("(\\d{3})(?=\\d)", "$1" + separator);
  }

  public String getFormattedQCC() {
    return getFormattedQCC(" ");
  }

  public String getQCCJoinLinkURL() {
    return ParticipantListJNI.AtomWithParticipantList_getQCCJoinLinkURL(swigCPtr, this);
  }

  public boolean isAnonymousUser() {
    return ParticipantListJNI.AtomWithParticipantList_isAnonymousUser(swigCPtr, this);
  }

  public boolean isHost() {
    return ParticipantListJNI.AtomWithParticipantList_isHost(swigCPtr, this);
  }

  public ClientInfoList getAdmittedParticipantInfo() {
    // Each call builds a fresh wrapper with ownership true, so that wrapper is responsible for
    // freeing the native list.
    return new ClientInfoList(ParticipantListJNI.AtomWithParticipantList_getAdmittedParticipantInfo(swigCPtr, this), true);
  }

  public ClientInfoList getWaitingParticipantInfo() {
    return new ClientInfoList(ParticipantListJNI.AtomWithParticipantList_getWaitingParticipantInfo(swigCPtr, this), true);
  }

  public WaitingRoomStatus getWaitingRoomStatus() {
    return new WaitingRoomStatus(ParticipantListJNI.AtomWithParticipantList_getWaitingRoomStatus(swigCPtr, this), true);
  }

  public void admitParticipantFromWaitingRoom(int clientId) {
    ParticipantListJNI.AtomWithParticipantList_admitParticipantFromWaitingRoom(swigCPtr, this, clientId);
  }

  public void declineParticipantFromWaitingRoom(int clientId) {
    ParticipantListJNI.AtomWithParticipantList_declineParticipantFromWaitingRoom(swigCPtr, this, clientId);
  }

  public void setWaitingRoomEnabled(boolean enabled) {
    ParticipantListJNI.AtomWithParticipantList_setWaitingRoomEnabled(swigCPtr, this, enabled);
  }

  public String getRemoveParticipantDialogMessage() {
    return ParticipantListJNI.AtomWithParticipantList_getRemoveParticipantDialogMessage(swigCPtr, this);
  }

  /**
   * Builds the participant list view in the player's modal container, hidden, and keeps it up to
   * date with the session. Call on the UI thread.
   */
  public void initializeParticipantListView() {
    // The controller gets the current waiting-room status when it is built; later statuses arrive
    // through updateParticipantListView.
    mListViewController = new ParticipantInSessionListViewController(this, mRuntimeServices, getWaitingRoomStatus());
    mSubscription = mRuntimeServices.getPubSubService().subscribeToSpecificEvent(
        PubSubEventReceiverCallback.fromIntf(event -> updateParticipantListView()),
        ConnectionService.kSessionPublisher, ConnectionService.kParticipantsChangedEvent);
    // Fills the view now, as the subscription only reports later changes.
    updateParticipantListView();
  }

  private void updateParticipantListView() {
    // Reads the status once, so the toggle and the admission values come from the same snapshot.
    final WaitingRoomStatus status = getWaitingRoomStatus();
    mListViewController.updateClientList(getAdmittedParticipantInfo());
    mListViewController.updateWaitingClients(getWaitingParticipantInfo());
    mListViewController.updateWaitingRoomToggleState(status.getIs_waiting_room_enabled());
    mListViewController.updateAdmissionFailureReason(status.getAllow_admission(),
        status.getAdmission_failure_dialog_title(), status.getAdmission_failure_dialog_description());
  }

  public void setParticipantListVisibility(boolean visible) {
    // Requires initializeParticipantListView to have run, since the controller is created there.
    mListViewController.setVisibility(visible);
  }

  public void shutdown() {
    // Does nothing if the list view was never initialized, so shutdown can be called either way.
    if (mListViewController != null) {
      // Unsubscribes first, so no event update reaches the controller after it is deinitialized.
      mRuntimeServices.getPubSubService().unsubscribe(mSubscription);
      mListViewController.dismissActiveDialog();
      mListViewController.deinitialize();
    }
  }

  public synchronized void delete() {
    // A second call finds the pointer at 0 and does nothing; synchronized so that delete and
    // finalize run one at a time.
    if (swigCPtr != 0) {
      // A wrapper that does not own the object only forgets the pointer.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ParticipantListJNI.delete_AtomWithParticipantList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Frees the native object when the collector reaches a wrapper whose delete was never called.
   */
  protected void finalize() {
    delete();
  }

  /**
   * A participant of the session.
   */
  public static class ClientInfo {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    /**
     * cMemoryOwn decides whether delete frees the native object or only forgets the pointer.
     */
    public ClientInfo(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    public ClientInfo() {
      // Allocates a fresh native ClientInfo owned by this wrapper.
      this(ParticipantListJNI.new_AtomWithParticipantList_ClientInfo(), true);
    }

    public static long getCPtr(ClientInfo obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    public int getClient_id() {
      // Each getter reads the native field at call time; nothing is cached on the Java side.
      return ParticipantListJNI.AtomWithParticipantList_ClientInfo_client_id_get(swigCPtr, this);
    }

    public void setClient_id(int value) {
      ParticipantListJNI.AtomWithParticipantList_ClientInfo_client_id_set(swigCPtr, this, value);
    }

    public String getDisplay_name() {
      return ParticipantListJNI.AtomWithParticipantList_ClientInfo_display_name_get(swigCPtr, this);
    }

    public String getClient_role() {
      return ParticipantListJNI.AtomWithParticipantList_ClientInfo_client_role_get(swigCPtr, this);
    }

    public boolean getRole_is_locked() {
      return ParticipantListJNI.AtomWithParticipantList_ClientInfo_role_is_locked_get(swigCPtr, this);
    }

    public String getLocal_unsupported_reason() {
      return ParticipantListJNI.AtomWithParticipantList_ClientInfo_local_unsupported_reason_get(swigCPtr, this);
    }

    public boolean getClient_is_muted() {
      return ParticipantListJNI.AtomWithParticipantList_ClientInfo_client_is_muted_get(swigCPtr, this);
    }

    public boolean getIs_host() {
      return ParticipantListJNI.AtomWithParticipantList_ClientInfo_is_host_get(swigCPtr, this);
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          ParticipantListJNI.delete_AtomWithParticipantList_ClientInfo(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    protected void finalize() {
      delete();
    }
  }

  /**
   * A participant's microphone state.
   */
  public static class ClientMuteStatus {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    /**
     * Only manages the native object's lifetime; it exposes no fields.
     */
    public ClientMuteStatus(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    public static long getCPtr(ClientMuteStatus obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          ParticipantListJNI.delete_AtomWithParticipantList_ClientMuteStatus(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    protected void finalize() {
      delete();
    }
  }

  /**
   * The waiting room's switch, and whether one more can be admitted (else why not).
   */
  public static class WaitingRoomStatus {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    public WaitingRoomStatus(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    public boolean getIs_waiting_room_enabled() {
      return ParticipantListJNI.AtomWithParticipantList_WaitingRoomStatus_is_waiting_room_enabled_get(swigCPtr, this);
    }

    public boolean getAllow_admission() {
      return ParticipantListJNI.AtomWithParticipantList_WaitingRoomStatus_allow_admission_get(swigCPtr, this);
    }

    public String getAdmission_failure_dialog_title() {
      return ParticipantListJNI.AtomWithParticipantList_WaitingRoomStatus_admission_failure_dialog_title_get(swigCPtr, this);
    }

    public String getAdmission_failure_dialog_description() {
      return ParticipantListJNI.AtomWithParticipantList_WaitingRoomStatus_admission_failure_dialog_description_get(swigCPtr, this);
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          ParticipantListJNI.delete_AtomWithParticipantList_WaitingRoomStatus(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    protected void finalize() {
      delete();
    }
  }
}
