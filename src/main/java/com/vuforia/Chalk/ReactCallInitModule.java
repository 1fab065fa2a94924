/*
 * Exposes startCall to JS. It records the mute choice and a fresh transaction UUID, tells Native
 * whether a session is being created, and hands the call to the current ChalkBaseActivity. Other
 * code reads the stored values later through getInstance. createInstance replaces that instance
 * each time the package builds its modules.
 */
package com.vuforia.Chalk;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.UUID;

/**
 * React Native module "CallInitNative": JS starts a call through it, and it keeps that call's
 * options for the launch.
 */
public class ReactCallInitModule extends ReactContextBaseJavaModule {
    /**
     * The instance from the latest createInstance; getInstance returns null until the first one.
     */
    private static ReactCallInitModule sReactCallInitModule;

    private boolean initialMuteStatus;
    /**
     * Empty until the first startCall; each call replaces it, so it only identifies the latest
     * create or join.
     */
    private String createJoinSessionTransactionUUID = "";

    private ReactCallInitModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static synchronized ReactCallInitModule createInstance(ReactApplicationContext reactContext) {
        sReactCallInitModule = new ReactCallInitModule(reactContext);
        return sReactCallInitModule;
    }

    public static ReactCallInitModule getInstance() {
        return sReactCallInitModule;
    }

    @Override
    public String getName() {
        return "CallInitNative";
    }

    /**
     * Starts a call on the current activity: a new session when there is no connect code, or the
     * session that the code names.
     */
    @ReactMethod
    public void startCall(String userRole, String roomType, String inviteeInfo, String joinConnectCode, boolean muted) {
        // The mute flag and UUID are stored before the activity starts the call, so the getters
        // return them while it does. The current activity must be a ChalkBaseActivity for the cast
        // below.
        initialMuteStatus = muted;
        createJoinSessionTransactionUUID = UUID.randomUUID().toString();
        // A null or empty connect code means a new session is being created (true); any non-empty
        // code means joining (false).
        Native.setCreatingSession(joinConnectCode == null || joinConnectCode.isEmpty());
        ((ChalkBaseActivity) getCurrentActivity()).startCall(userRole, roomType, inviteeInfo, joinConnectCode);
    }

    /** Still-frame annotation instead of live AR. */
    public void setSFAMode(boolean sfaMode) {
        // Not annotated @ReactMethod, so JS cannot call this; only Java callers can.
        Native.setSFAModeSelected(sfaMode);
    }

    public boolean getInitialMuteStatus() {
        return initialMuteStatus;
    }

    public String getCreateJoinSessionTransactionUUID() {
        return createJoinSessionTransactionUUID;
    }
}
