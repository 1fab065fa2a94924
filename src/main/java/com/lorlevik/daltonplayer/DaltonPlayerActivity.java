/*
 * Plays one experience bundle from start to end. onCreate loads the native library and applies the
 * window extras. It then reads the bundle JSON named by the intent's data URI and checks every
 * atom type, refusing the whole bundle on any failure; otherwise it puts PlayerFragment in the
 * content view. Once that fragment's view exists, createAtoms builds one RuntimeServices from the
 * environment extra and the fragment, and creates each atom with its own copy. endSession gathers
 * every atom's shutdown state into the activity result, leaves the session and finishes; onDestroy
 * leaves the session as well.
 */
package com.lorlevik.daltonplayer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorlevik.daltonplayer.atomSDK.RuntimeServices;
import com.lorlevik.daltonplayer.atomtemplates.environmentaltracking.atomWithEnvironmentalTracking.AtomWithEnvironmentalTracking;
import com.lorlevik.daltonplayer.atoms.chalkInSessionUI.ChalkInSessionUIAtomAndroid;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.ImageAssetBrowserAndroid;
import com.lorlevik.daltonplayer.atoms.sessionLobby.SessionLobbyAtom;
import com.lorlevik.daltonplayer.atoms.sessionSummary.SessionSummaryAtom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player: it plays the experience bundle that its intent's URI names. It loads the engine,
 * shows the 2D UI fragment whose containers hold the atoms' views, creates the atoms the bundle
 * names with the engine's services, and when the session ends hands back each atom's state.
 */
public class DaltonPlayerActivity extends AppCompatActivity {
    /**
     * Extras the launching app sets. Window flags, orientation and color fall back to defaults in
     * onCreate, but createAtoms needs the environment map to be present.
     */
    public static final String EXTRA_CLIENT_ROLE = "com.lorlevik.daltonplayer.CLIENT_ROLE";
    public static final String EXTRA_ENVIRONMENT_PARAMS = "com.lorlevik.daltonplayer.ENVIRONMENT_PARAMS";
    public static final String EXTRA_WINDOW_FLAGS = "com.lorlevik.daltonplayer.WINDOW_FLAGS";
    public static final String EXTRA_REQUESTED_ORIENTATION = "com.lorlevik.daltonplayer.REQUESTED_ORIENTATION";
    public static final String EXTRA_LOADING_BACKGROUND_COLOR = "com.lorlevik.daltonplayer.LOADING_BACKGROUND_COLOR";
    /**
     * Key of the result extra that endSession sets. It is present only when every atom's shutdown
     * returned without a JSONException.
     */
    public static final String RESULT_EXTRA_DALTON_PLAYER_RESULT = "com.lorlevik.daltonplayer.RESULT";

    private static final String LOG_TAG = DaltonPlayerActivity.class.getSimpleName();

    /**
     * An atom of the experience: it brings up its own UI, and when the session ends it tears it
     * down and gives its state.
     */
    public interface Atom {
        /**
         * Returns the JSON that endSession stores under the atom's id. A JSONException here drops
         * the result extra for all atoms.
         */
        JSONObject shutdown() throws JSONException;
    }

    /**
     * Builds an atom from the player and the services copy made for that atom; every atomTypes
     * entry is a constructor reference of this shape.
     */
    private interface AtomFactory {
        Atom create(DaltonPlayerActivity player, RuntimeServices runtimeServices);
    }

    /** The atoms an experience may name, by type. */
    private static final Map<String, AtomFactory> atomTypes = Map.of(
            "sessionLobby", SessionLobbyAtom::new,
            "environmentalTracking", AtomWithEnvironmentalTracking::new,
            "chalkInSessionUI", ChalkInSessionUIAtomAndroid::new,
            "imageAssetBrowser", ImageAssetBrowserAndroid::new,
            "sessionSummary", SessionSummaryAtom::new);

    /** The fragment whose view holds the atoms' 2D views: the engine's 2D UI root. */
    public static class PlayerFragment extends Fragment {
        /**
         * Inflates without attaching, since the fragment manager adds the view to
         * android.R.id.content itself.
         */
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dp_dalton_player_fragment, container, false);
        }

        /** The atoms come up once the view is in the window, where their views can be laid out. */
        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            // The call is deferred through the view's message queue on the UI thread. The cast
            // requires the host to be DaltonPlayerActivity, whose onCreate parsed experienceAtoms
            // before adding this fragment.
            view.post(() -> ((DaltonPlayerActivity) requireActivity()).createAtoms(this));
        }
    }

    /**
     * Atoms by bundle id, kept in creation order so endSession shuts them down in that order. A
     * repeated id keeps its first position but holds only the last atom created with it.
     */
    private final Map<String, Atom> atoms = new LinkedHashMap<>();
    /**
     * Set in onCreate only after every entry proved to be an object of a known type, which lets
     * createAtoms use the opt getters and a direct factory lookup.
     */
    private JSONArray experienceAtoms;
    /**
     * Null until createAtoms runs, which is why onDestroy checks it.
     */
    private RuntimeServices runtimeServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The library must be loaded before any engine call, including the RuntimeServices created
        // later.
        LibraryLoader.load();
        DPUtilities.recordApplicationContext(getApplicationContext());
        DPUtilities.enableOfflineModeManagement(getApplicationContext());
        final Intent intent = getIntent();
        getWindow().addFlags(intent.getIntExtra(EXTRA_WINDOW_FLAGS, 0));
        setRequestedOrientation(intent.getIntExtra(EXTRA_REQUESTED_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        getWindow().setBackgroundDrawable(new ColorDrawable(intent.getIntExtra(EXTRA_LOADING_BACKGROUND_COLOR, Color.BLACK)));
        try {
            // Reads the bundle as UTF-8 and takes its top-level atoms array. A missing URI,
            // unreadable data, invalid JSON or a missing array all throw into the catch below.
            experienceAtoms = new JSONObject(DPUtilities.getAsUtf8String(this, intent.getData(), null, null, null)).getJSONArray("atoms");
            // Every type is checked before any atom exists, so a bundle plays whole or not at all.
            // For example, with atoms [{"type":"sessionLobby"},{"type":"x"}] the second entry
            // throws and nothing is created.
            for (int i = 0; i < experienceAtoms.length(); i++) {
                final String type = experienceAtoms.getJSONObject(i).getString("type");
                if (!atomTypes.containsKey(type)) {
                    throw new JSONException("Unknown atom type " + type);
                }
            }
        } catch (Exception e) {
            // Returning before the fragment is added means createAtoms never runs and
            // runtimeServices stays null.
            Log.e(LOG_TAG, "Refused the experience bundle " + intent.getData(), e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PlayerFragment()).commitNow();
    }

    /** Creates the bundle's atoms, in its order, once the 2D UI root has its view. */
    @SuppressWarnings("unchecked")
    private void createAtoms(Fragment platform2DUIRoot) {
        // Copies the extra so that adding the role leaves the intent's map unchanged. Copying a
        // missing, null map throws NullPointerException.
        final HashMap<String, String> environment = new HashMap<>((HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_ENVIRONMENT_PARAMS));
        // The engine joins the session in the client role that the app gives.
        environment.put("Global.ClientRole", getIntent().getStringExtra(EXTRA_CLIENT_ROLE));
        runtimeServices = new RuntimeServices(this, environment, platform2DUIRoot);
        // Atoms are created in array order. A missing id becomes the empty-string key, which is
        // optString's default.
        for (int i = 0; i < experienceAtoms.length(); i++) {
            final JSONObject atom = experienceAtoms.optJSONObject(i);
            atoms.put(atom.optString("id"), atomTypes.get(atom.optString("type")).create(this, new RuntimeServices(runtimeServices)));
        }
    }

    /**
     * Ends the session: each atom's state goes back to the caller as
     * {"experience":{atom id:{...}}}, and this client leaves the session.
     */
    public void endSession() {
        final JSONObject experience = new JSONObject();
        try {
            // The first JSONException stops the loop, and the caller then gets RESULT_OK with no
            // result extra.
            for (Map.Entry<String, Atom> atom : atoms.entrySet()) {
                experience.put(atom.getKey(), atom.getValue().shutdown());
            }
            setResult(RESULT_OK, new Intent().putExtra(RESULT_EXTRA_DALTON_PLAYER_RESULT,
                    new JSONObject().put("experience", experience).toString()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Unable to collect the shutdown state", e);
            setResult(RESULT_OK);
        }
        // Both this call and onDestroy leave the session, so leaveSession runs twice on this path.
        runtimeServices.getConnectionService().leaveSession();
        finish();
    }

    /** Going away without ending the session (Back) leaves it, as the engine going away would. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate refused the bundle, or when the activity went away before createAtoms
        // ran.
        if (runtimeServices != null) {
            runtimeServices.getConnectionService().leaveSession();
        }
    }
}
