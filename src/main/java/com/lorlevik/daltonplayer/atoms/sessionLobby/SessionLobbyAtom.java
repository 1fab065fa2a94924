package com.lorlevik.daltonplayer.atoms.sessionLobby;

/**
 * The session lobby atom.
 */
public class SessionLobbyAtom {
    /** The key of the connect code, in the environment parameters and the lobby's state. */
    public static String getKConnectCode() {
        return "chalk_connect_code";
    }

    /** The key of the environment parameter that says whether to create the session ("true"). */
    public static String getKCreateQCCSession() {
        return "chalk_create_qcc_session";
    }
}
