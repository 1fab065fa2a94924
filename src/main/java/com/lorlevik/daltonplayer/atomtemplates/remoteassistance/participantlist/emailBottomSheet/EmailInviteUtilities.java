/*
 * Static helpers: isValidEmail checks an address against Android's EMAIL_ADDRESS pattern, and
 * parseJson turns a directory answer into User objects and never returns null.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet;

import android.util.Log;
import android.util.Patterns;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Email checks and the company directory's answer, a JSON array of
 * {"firstName": ..., "lastName": ..., "email": ...} objects, read into users.
 */
public final class EmailInviteUtilities {
    private static final String LOG_TAG = EmailInviteUtilities.class.getSimpleName();

    /**
     * No instances; every member is static.
     */
    private EmailInviteUtilities() {
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * An empty answer (no filter, so no query) gives no users, as does one that is not JSON.
     */
    public static List<EmailInviteViewModel.User> parseJson(String json) {
        final List<EmailInviteViewModel.User> users = new ArrayList<>();
        if (json == null || json.isEmpty()) {
            return users;
        }
        try {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject user = array.getJSONObject(i);
                // Missing names become empty strings through optString, but a missing email, or an
                // entry that is not an object, throws and ends parsing at that entry.
                users.add(new EmailInviteViewModel.User(user.optString("firstName"), user.optString("lastName"), user.getString("email")));
            }
        } catch (JSONException e) {
            // Users parsed before the bad entry stay in the result; for example, a valid first
            // entry and a second one without an email give one user.
            Log.e(LOG_TAG, "Malformed directory answer", e);
        }
        return users;
    }
}
