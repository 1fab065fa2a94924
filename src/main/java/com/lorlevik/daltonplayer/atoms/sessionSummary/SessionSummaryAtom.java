/*
 * Collects the display names of everyone admitted during the session into a set that keeps
 * first-seen order, at construction and on each participants-changed event. At shutdown it records
 * once more and writes each of the connection's shared RGB888 images as a numbered JPEG. It then
 * returns the session id, the names and the saved file paths as JSON.
 */
package com.lorlevik.daltonplayer.atoms.sessionSummary;

import android.graphics.Bitmap;
import android.util.Log;

import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.atomSDK.ConnectionService;
import com.lorlevik.daltonplayer.atomSDK.PubSubEventReceiverCallback;
import com.lorlevik.daltonplayer.atomSDK.RuntimeServices;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.AtomWithParticipantList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The session summary: the session's id, who took part, and the images shared in it, which it
 * saves as JPEG files under files/SessionSummary when the session ends.
 */
public class SessionSummaryAtom implements DaltonPlayerActivity.Atom {
    private static final String LOG_TAG = SessionSummaryAtom.class.getSimpleName();

    private final DaltonPlayerActivity mPlayer;
    private final ConnectionService mConnection;
    private final AtomWithParticipantList mParticipants;
    /**
     * Synchronized because both the event callback and shutdown add to it. The LinkedHashSet drops
     * repeats and keeps join order, and nothing removes a name, so someone who left stays listed.
     */
    private final Set<String> mTookPart = Collections.synchronizedSet(new LinkedHashSet<>());

    public SessionSummaryAtom(DaltonPlayerActivity player, RuntimeServices runtimeServices) {
        mPlayer = player;
        mConnection = runtimeServices.getConnectionService();
        mParticipants = new AtomWithParticipantList(runtimeServices);
        runtimeServices.getPubSubService().subscribeToSpecificEvent(
                PubSubEventReceiverCallback.fromIntf(event -> recordParticipants()),
                ConnectionService.kSessionPublisher, ConnectionService.kParticipantsChangedEvent);
        // Records those already admitted, since the subscription only reports later changes.
        recordParticipants();
    }

    private void recordParticipants() {
        for (AtomWithParticipantList.ClientInfo participant : mParticipants.getAdmittedParticipantInfo()) {
            // Keyed by display name, so two participants with the same name appear once.
            mTookPart.add(participant.getDisplay_name());
        }
    }

    @Override
    public JSONObject shutdown() throws JSONException {
        // Catches any change made since the last event.
        recordParticipants();
        final JSONArray images = new JSONArray();
        final File folder = new File(mPlayer.getFilesDir(), "SessionSummary");
        // The folder check runs before each image, after the count check. With zero shared images
        // no folder is created, and a folder that is neither present nor creatable ends the loop
        // with nothing saved.
        for (int i = 0; i < mConnection.getSharedImageCount() && (folder.isDirectory() || folder.mkdirs()); i++) {
            final Bitmap image = DPUtilities.convertRGB888BufferToBitmap(mConnection.getSharedImage(i),
                    mConnection.getSharedImageWidth(i), mConnection.getSharedImageHeight(i));
            // Numbers start at 1, so index 0 is saved as image-1.jpg; an existing file of that
            // name is overwritten.
            final File file = new File(folder, "image-" + (i + 1) + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // The path is added only after compress has finished without an IOException, so
                // failed images are left out of the JSON.
                images.put(file.getPath());
            } catch (IOException e) {
                Log.e(LOG_TAG, "Unable to save " + file, e);
            }
        }
        return new JSONObject()
                .put("session_id", mConnection.getSessionId())
                .put("participants", new JSONArray(mTookPart))
                .put("images", images);
    }
}
