package com.vuforia.Chalk;

import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.lorlevik.daltonplayer.atomSDK.Engine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's native core behind JNI, which can't be had here. It keeps the core's state
 * in a JSON file in the app's files folder (session summary, connect codes, annotation colour,
 * tooltip flag, developer options, address book, dismissed messages) and computes what its servers
 * would answer (user status, invite URLs, company directory, users for a uuid, urgent messages)
 * from that state and the stand-ins' data files (company-directory.json, server-messages.json).
 */
public final class Native {
    private static final String LOG_TAG = "Native";
    private static final String INVITED = "INVITED";
    private static final String ACCEPTED = "ACCEPTED";

    private static File stateFile;
    private static JSONObject state = new JSONObject();
    private static final Set<String> remindLater = new HashSet<>();
    private static boolean creatingSession;
    private static boolean sfaModeSelected;

    private Native() {
    }

    /** Opens the core's state in the app's files folder. */
    public static synchronized void initialize(String filesPath) {
        stateFile = new File(filesPath, "app-core.json");
        try {
            state = stateFile.exists() ? new JSONObject(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
        } catch (IOException | JSONException e) {
            Log.e(LOG_TAG, "Unreadable state, starting afresh", e);
            state = new JSONObject();
        }
    }

    private static synchronized String get(String key, String defaultValue) {
        return state.optString(key, defaultValue);
    }

    private static synchronized void put(String key, Object value) {
        try {
            state.put(key, value);
            if (stateFile != null) {
                Files.write(stateFile.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("Cannot save the core's state", e);
        }
    }

    // Session and call

    public static boolean isCreatingSession() {
        return creatingSession;
    }

    public static void setCreatingSession(boolean creating) {
        creatingSession = creating;
    }

    public static boolean isSFAModeSelected() {
        return sfaModeSelected;
    }

    public static void setSFAModeSelected(boolean selected) {
        sfaModeSelected = selected;
    }

    public static String getEffectiveDeveloperOptions() {
        return get("developer_options", "{\"sections\":{}}");
    }

    public static Map<String, String> getNativeEnvParams() {
        final Map<String, String> params = new HashMap<>();
        final JSONObject saved = state.optJSONObject("env_params");
        for (Iterator<String> keys = saved != null ? saved.keys() : new ArrayList<String>().iterator(); keys.hasNext(); ) {
            final String key = keys.next();
            params.put(key, saved.optString(key));
        }
        return params;
    }

    public static void callEnded() {
        Log.i(LOG_TAG, "Call ended");
    }

    public static String getJoinLinkURL() {
        return get("join_link_url", "https://join.example.com/");
    }

    // Connect codes: the code of the last session left is offered for rejoining

    public static void saveConnectCodeOnJoiningSession(String connectCode) {
        put("joining_connect_code", connectCode == null ? "" : connectCode);
    }

    public static void saveConnectCodeOnExitingSession(String connectCode) {
        if (connectCode != null && !connectCode.isEmpty()) {
            put("rejoin_connect_code", connectCode);
        }
    }

    public static String getConnectCodeForRejoin() {
        return get("rejoin_connect_code", "");
    }

    public static void clearConnectCodeForRejoin() {
        put("rejoin_connect_code", "");
    }

    // Identity, app and device

    public static String getChalkVersionString() {
        return "1.0.0";
    }

    public static String getChalkUserAgentString() {
        return "AppCore/" + getChalkVersionString();
    }

    public static String getCurrentLocation() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceInfoJson() {
        try {
            return new JSONObject().put("manufacturer", Build.MANUFACTURER).put("model", Build.MODEL)
                    .put("os_version", Build.VERSION.RELEASE).put("sdk", Build.VERSION.SDK_INT).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized String getPseudoUserUuidForAnonUser() {
        if (get("anonymous_uuid", "").isEmpty()) {
            put("anonymous_uuid", UUID.randomUUID().toString());
        }
        return get("anonymous_uuid", "");
    }

    // In-session UI state

    public static String getAnnotationColor() {
        return get("annotation_color", "");
    }

    public static void updateAnnotationColor(String color) {
        put("annotation_color", color);
    }

    public static boolean isUndoAllTooltipDismissed() {
        return state.optBoolean("undo_tooltip_dismissed");
    }

    public static void setUndoAllTooltipDismissed(boolean dismissed) {
        put("undo_tooltip_dismissed", dismissed);
    }

    // Session summary

    public static String getSessionSummary() {
        return get("session_summary", "");
    }

    public static void setSessionSummary(String summary) {
        put("session_summary", summary);
    }

    public static void resetSessionSummary() {
        put("session_summary", "");
    }

    // Server messages and analytics

    /** The server's urgent messages less those dismissed for good, or until the next start. */
    public static synchronized String getUrgentMessagesAsJSONStr() {
        final JSONArray messages = Engine.data("server-messages.json");
        final Set<String> hidden = new HashSet<>(remindLater);
        final JSONArray dismissed = state.optJSONArray("dismissed_messages");
        for (int i = 0; dismissed != null && i < dismissed.length(); i++) {
            hidden.add(dismissed.optString(i));
        }
        final JSONArray shown = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            if (!hidden.contains(messages.optJSONObject(i).optString("id"))) {
                shown.put(messages.optJSONObject(i));
            }
        }
        return shown.toString();
    }

    public static synchronized void msgDontShowMsgAgain(String id) {
        final JSONArray dismissed = state.optJSONArray("dismissed_messages");
        put("dismissed_messages", (dismissed == null ? new JSONArray() : dismissed).put(id));
    }

    public static synchronized void msgRemindMeLater(String id) {
        remindLater.add(id);
    }

    public static void sendServerMessageActionAnalyticsEvent(String eventName, String id, String actionId, String actionLabel) {
        Log.i(LOG_TAG, "Analytics " + eventName + " message " + id + " action " + actionId + " (" + actionLabel + ")");
    }

    public static void sendARCoreInstallationAnalytics(String support, String install, String enabled, String step, String details) {
        Log.i(LOG_TAG, "Analytics ARCore " + support + " " + install + " " + enabled + " at " + step + ": " + details);
    }

    // The address book: contacts as JSON, their email records carrying the user's uuid

    private static JSONArray addressBook() {
        final JSONArray book = state.optJSONArray("address_book");
        return book == null ? new JSONArray() : book;
    }

    private static JSONObject directoryUser(String key, String value) {
        final JSONArray users = Engine.companyDirectory();
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString(key).equalsIgnoreCase(value)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject json(ChalkContact contact) {
        return new JSONObject(contact.toWritableNativeMap().toHashMap());
    }

    private static WritableNativeMap map(JSONObject json) {
        final WritableNativeMap map = new WritableNativeMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            final String key = keys.next();
            final Object value = json.opt(key);
            if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof JSONArray) {
                final WritableNativeArray array = new WritableNativeArray();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    array.pushMap(map(((JSONArray) value).optJSONObject(i)));
                }
                map.putArray(key, array);
            } else if (value != JSONObject.NULL) {
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }

    private static ArrayList<ChalkContact> contacts(JSONArray json) {
        final ArrayList<ChalkContact> contacts = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            contacts.add(ChalkContact.fromReadableNativeMap(map(json.optJSONObject(i))));
        }
        return contacts;
    }

    private static boolean hasUuid(JSONObject contact, String uuid) {
        final JSONArray emails = contact.optJSONArray("emailAddresses");
        for (int i = 0; emails != null && i < emails.length(); i++) {
            if (uuid.equals(emails.optJSONObject(i).optString("chalk_uuid"))) {
                return true;
            }
        }
        return false;
    }

    /** Adds the contact, replacing the one with the same record id. */
    private static synchronized void save(JSONObject contact) {
        final JSONArray book = new JSONArray();
        for (int i = 0; i < addressBook().length(); i++) {
            if (!addressBook().optJSONObject(i).optString("recordID").equals(contact.optString("recordID"))) {
                book.put(addressBook().optJSONObject(i));
            }
        }
        put("address_book", book.put(contact));
    }

    public static ArrayList<ChalkContact> getChalkAddressBook() {
        return contacts(addressBook());
    }

    public static void insertUserIntoChalkAddressBook(ChalkContact contact) {
        save(json(contact));
    }

    public static synchronized boolean deleteFromChalkAddressBook(String uuid) {
        final JSONArray kept = new JSONArray();
        for (int i = 0; i < addressBook().length(); i++) {
            if (!hasUuid(addressBook().optJSONObject(i), uuid)) {
                kept.put(addressBook().optJSONObject(i));
            }
        }
        final boolean deleted = kept.length() < addressBook().length();
        put("address_book", kept);
        return deleted;
    }

    public static synchronized boolean deleteEmailFromChalkAddressBook(String uuid, String email) {
        for (int i = 0; i < addressBook().length(); i++) {
            final JSONObject contact = addressBook().optJSONObject(i);
            final JSONArray emails = contact.optJSONArray("emailAddresses");
            for (int j = 0; hasUuid(contact, uuid) && j < emails.length(); j++) {
                if (email.equalsIgnoreCase(emails.optJSONObject(j).optString("email"))) {
                    emails.remove(j);
                    if (emails.length() == 0) {
                        return deleteFromChalkAddressBook(uuid);
                    }
                    save(contact);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * What the user server answers for the first email: a directory user is a user of the app with
     * their uuid, anyone else is invited under a uuid made from the address. The contact's emails
     * get their uuids, and it is saved in the address book.
     */
    private static HashMap<Object, Object> userStatus(String inviteId, String[] emails, JSONObject contact) {
        final HashMap<Object, Object> status = new HashMap<>();
        String email = null;
        for (String candidate : emails) {
            email = (email == null && candidate != null && !candidate.isEmpty()) ? candidate : email;
        }
        if (email == null) {
            status.put("fetch_error_code", "NO_EMAIL");
            return status;
        }
        final JSONObject user = directoryUser("email", email);
        final String uuid = user != null ? user.optString("uuid") : UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
        status.put("fetch_error_code", "OK");
        status.put("uuid", uuid);
        status.put("invite_url", getJoinLinkURL() + "invite/" + inviteId);
        status.put("is_chalk_user", String.valueOf(user != null));
        try {
            final JSONArray records = new JSONArray();
            for (String address : emails) {
                if (address != null) {
                    final JSONObject known = directoryUser("email", address);
                    records.put(new JSONObject().put("email", address).put("label", "work")
                            .put("chalk_uuid", known != null ? known.optString("uuid") : address.equalsIgnoreCase(email) ? uuid : ""));
                }
            }
            save(contact.put("emailAddresses", records).put("inviteStatus", user != null ? ACCEPTED : INVITED));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return status;
    }

    public static HashMap<Object, Object> getChalkUserStatusAndInsertIntoAddressBook(String inviteId, String[] emails, ChalkContact contact,
                                                                                     boolean isDirectEntry, HashMap<Object, Object> directName) {
        final JSONObject entry = contact != null ? json(contact) : new JSONObject();
        try {
            if (isDirectEntry) {
                entry.put("recordID", "direct-" + inviteId).put("givenName", directName.get("givenName")).put("familyName", directName.get("familyName"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return userStatus(inviteId, emails, entry);
    }

    public static synchronized HashMap<Object, Object> getChalkUserStatusAndUpdateAddressBook(String inviteId, String[] emails, String recordId) {
        JSONObject entry = null;
        for (int i = 0; i < addressBook().length(); i++) {
            if (addressBook().optJSONObject(i).optString("recordID").equals(recordId)) {
                entry = addressBook().optJSONObject(i);
            }
        }
        try {
            return userStatus(inviteId, emails, entry != null ? entry : new JSONObject().put("recordID", recordId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Invited contacts who have become directory users are marked accepted, with their uuid. */
    public static synchronized boolean updateStatusOfInvitedUsers(String uuid) {
        for (int i = 0; i < addressBook().length(); i++) {
            final JSONObject contact = addressBook().optJSONObject(i);
            final JSONArray emails = contact.optJSONArray("emailAddresses");
            for (int j = 0; INVITED.equals(contact.optString("inviteStatus")) && emails != null && j < emails.length(); j++) {
                final JSONObject user = directoryUser("email", emails.optJSONObject(j).optString("email"));
                if (user != null) {
                    try {
                        emails.optJSONObject(j).put("chalk_uuid", user.optString("uuid"));
                        save(contact.put("inviteStatus", ACCEPTED));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Log.i(LOG_TAG, "Invite statuses updated for " + uuid);
        return true;
    }

    private static ChalkContact directoryContact(JSONObject user) {
        try {
            return ChalkContact.fromReadableNativeMap(map(new JSONObject().put("recordID", user.optString("uuid"))
                    .put("givenName", user.optString("firstName")).put("familyName", user.optString("lastName"))
                    .put("companyName", user.optString("company")).put("jobTitle", user.optString("title")).put("inviteStatus", ACCEPTED)
                    .put("emailAddresses", new JSONArray().put(new JSONObject().put("email", user.optString("email"))
                            .put("label", "work").put("chalk_uuid", user.optString("uuid"))))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized ArrayList<ChalkContact> getUsersForChalkUUID(String uuid) {
        final JSONArray found = new JSONArray();
        for (int i = 0; i < addressBook().length(); i++) {
            if (hasUuid(addressBook().optJSONObject(i), uuid)) {
                found.put(addressBook().optJSONObject(i));
            }
        }
        final ArrayList<ChalkContact> users = contacts(found);
        final JSONObject user = directoryUser("uuid", uuid);
        if (users.isEmpty() && user != null) {
            users.add(directoryContact(user));
        }
        return users;
    }

    /** The directory of the signed-in account; without a token the server refuses. */
    public static ArrayList<ChalkContact> getCompanyDirectory(String accountId, String idToken, String[] errorCodeOut) {
        final ArrayList<ChalkContact> directory = new ArrayList<>();
        if (idToken == null || idToken.isEmpty()) {
            errorCodeOut[0] = "UNAUTHORIZED";
            return directory;
        }
        final JSONArray users = Engine.companyDirectory();
        for (int i = 0; i < users.length(); i++) {
            directory.add(directoryContact(users.optJSONObject(i)));
        }
        errorCodeOut[0] = "OK";
        return directory;
    }
}
