/*
 * Starts a call by gathering launch settings into a string map and opening DaltonPlayerActivity
 * for a result with that map, a bundle URI, window flags and a loading color. The settings come
 * from Native, shared preferences and singleton modules. startCall builds the map and posts
 * startPlayer to the UI thread, which launches the player and then calls onPlayerLaunched. When
 * the player returns under request code 12345, onActivityResult tells Native the call ended,
 * copies fields of the player's JSON shutdown state into extras and native settings, and brings
 * the startup screen forward by its action. Meanwhile the activity stays bound to
 * ExternalEventService from onCreate to onDestroy, so session_joined events reach analytics.
 */
package com.vuforia.Chalk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.ExternalEventService;
import com.lorlevik.daltonplayer.atoms.sessionLobby.SessionLobbyAtom;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members used here but not declared, such as arCoreSupportChecker, mSharedPreferences,
 * getAppName, getBrandingInfo and onPlayerLaunched, come from ChalkBaseActivity; startCall
 * overrides one of its methods.
 */
public class ReactStartupActivity extends ChalkBaseActivity {

    /**
     * bound is true only between onServiceConnected and onServiceDisconnected. onDestroy unbinds
     * whether or not it is.
     */
    private transient ExternalEventService service = null;
    private transient boolean bound = false;

    /**
     * The same instance is passed to bindService in onCreate and to unbindService in onDestroy, so
     * the unbind matches the bind.
     */
    private transient ServiceConnection serviceConnection = new ServiceConnection() {
        // Records the joined session both as an analytics event and as the session_id property.
        private static void handleSessionJoined(String sessionId) {
            ChalkAnalytics.logEvent("session_joined id:" + sessionId);
            ChalkAnalytics.setProperty("session_id", sessionId);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // The cast holds only if the service's binder is an
            // ExternalEventService.ServiceBinder; any other binder throws ClassCastException here.
            service = ((ExternalEventService.ServiceBinder) binder).getService();
            bound = true;

            // Listeners are keyed by external event name; the session_joined payload is taken as
            // the session id. They are registered on every connection, so a reconnect registers
            // them again.
            Map<String, ExternalEventService.Listener> eventListeners = new HashMap<>();
            eventListeners.put("session_joined", (ExternalEventService.Listener) sessionId -> handleSessionJoined(sessionId));
            service.registerExternalEvents(eventListeners);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; the service reference is kept.
            bound = false;
        }
    };

    /**
     * A serverRole of "Demo" gives LOCAL_USER and any other value gives NOT_DETERMINED_YET;
     * serverRole must not be null or equals throws.
     */
    private String resolveUserRole(final String clientRole, final String serverRole) {
        if (serverRole.equals("Demo")) {
            return "LOCAL_USER";
        }
        return "NOT_DETERMINED_YET";
    }

    private void startPlayer(final String userRole, final String expBundleUrl,
                             final Map<String, String> launchEnvParams, final int loadingBackgroundColor) {
        // Uri.parse does not check the URL, so a bad string fails only later, in the player.
        // onPlayerLaunched runs once the start request is made, not when the player is shown,
        // because Android starts activities asynchronously.
        launchPlayer(userRole, Uri.parse(expBundleUrl), launchEnvParams, loadingBackgroundColor);
        onPlayerLaunched();
    }

    private void launchPlayer(final String userRole, final Uri experienceBundleUri,
                              final Map<String, String> launchEnvParams, final int loadingBackgroundColor) {
        Intent i = new Intent();
        i.setClass(this, DaltonPlayerActivity.class);
        i.setData(experienceBundleUri);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra(DaltonPlayerActivity.EXTRA_CLIENT_ROLE, userRole);

        // The copy is a HashMap because putExtra needs a Serializable value; a null map becomes an
        // empty one, so the extra is always present.
        HashMap<String, String> environmentParamsCopy = (launchEnvParams != null)
                ? new HashMap<>(launchEnvParams) : new HashMap<>();
        i.putExtra(DaltonPlayerActivity.EXTRA_ENVIRONMENT_PARAMS, environmentParamsCopy);

        // The four flags are OR-ed into one int so the player screen stays on and can show over
        // the lock screen.
        int windowFlags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        i.putExtra(DaltonPlayerActivity.EXTRA_WINDOW_FLAGS, windowFlags);
        i.putExtra(DaltonPlayerActivity.EXTRA_REQUESTED_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        i.putExtra(DaltonPlayerActivity.EXTRA_LOADING_BACKGROUND_COLOR, loadingBackgroundColor);
        // onActivityResult matches this same request code to recognise the player's return.
        startActivityForResult(i, 12345);
    }

    @Override
    public void startCall(final String userRole, final String roomType, final String inviteeInfo,
                          final String joinConnectCodeString) {
        AppLogger.d("Starting call as " + userRole + " at " + joinConnectCodeString);
        // Clears the cached summary before the call; onActivityResult fills it again from the
        // shutdown state.
        ReactSessionSummaryModule.getInstance().resetReactNativeSessionSummaryCache();

        // Still-frame mode is switched on only when ARCore is supported and the user has no stored
        // annotation-mode preference.
        if (arCoreSupportChecker.getSupportState() == ARCoreSupportState.SUPPORTED && !isAnnotationModePreferenceSet()) {
            ReactCallInitModule.getInstance().setSFAMode(true);
        }

        final String resolvedUserRole = resolveUserRole(userRole, roomType);
        final String experienceBundleUri = getExperienceBundleUrl();

        // The map is filled here and captured by the lambda below, so every entry must be added
        // before the launch is posted.
        final Map<String, String> launchEnvParams = new HashMap<>();
        boolean shouldCreateSession = false;
        if (Native.isCreatingSession()) {
            shouldCreateSession = true;
        }

        boolean useStillFrame = false;
        if (Native.isSFAModeSelected()) {
            useStillFrame = true;
        }

        final boolean initialMuteStatus = ReactCallInitModule.getInstance().getInitialMuteStatus();

        // The add-on must be set before DPUtilities.getUserAgent is read below, so the
        // Global.UserAgent entry includes it.
        DPUtilities.setUserAgentAddOn(Native.getChalkUserAgentString());
        launchEnvParams.put("chalk_user_annotation_mode_preference", useStillFrame ? "STILL_FRAME" : "LIVE_AR");
        launchEnvParams.put("Global.AppName", getAppName());
        launchEnvParams.put("Global.AppVersion", Native.getChalkVersionString());
        launchEnvParams.put("Global.UserAgent", DPUtilities.getUserAgent());
        launchEnvParams.put("Global.DeviceLocation", Native.getCurrentLocation());
        launchEnvParams.put("Global.DeviceInfo", Native.getDeviceInfoJson());

        // The loading background color depends on whether a connect code was given.
        final int actionBarBackgroundColor = (joinConnectCodeString != null && !joinConnectCodeString.isEmpty())
                ? 0xff5a5959 : 0xff3d4647;
        // Example of the color choice above: code "abc" gives 0xff5a5959, while null or "" gives
        // 0xff3d4647.
        launchEnvParams.put(SessionLobbyAtom.getKCreateQCCSession(), shouldCreateSession ? "true" : "false");
        // The connect code may be null; HashMap stores a null value.
        launchEnvParams.put(SessionLobbyAtom.getKConnectCode(), joinConnectCodeString);
        // Uses the stored uuid; when it is empty or missing (default "") the pseudo id for
        // anonymous users is sent.
        launchEnvParams.put("chalk_user_id", mSharedPreferences.getString("uuid", "").isEmpty()
                ? Native.getPseudoUserUuidForAnonUser() : mSharedPreferences.getString("uuid", ""));
        launchEnvParams.put("chalk_account_id", mSharedPreferences.getString("unobfuscatedAccountId", ""));
        launchEnvParams.put("chalk_qcc_join_link_url", Native.getJoinLinkURL());
        launchEnvParams.put("chalk_client_color", Native.getAnnotationColor());
        launchEnvParams.put("chalk_session_room_type", roomType);
        // A dismissed tooltip gives "true", otherwise "false".
        launchEnvParams.put("chalk_undo_tooltip_dismissed", !Native.isUndoAllTooltipDismissed() ? "false" : "true");
        launchEnvParams.put("chalk_configurable_branding_info", getBrandingInfo());
        launchEnvParams.put("chalk_initial_mute_status", initialMuteStatus ? "muted" : "unmuted");
        launchEnvParams.put("chalk_create_join_transaction_uuid", ReactCallInitModule.getInstance().getCreateJoinSessionTransactionUUID());
        launchEnvParams.put("chalk_invitee_info", inviteeInfo);

        Native.saveConnectCodeOnJoiningSession(joinConnectCodeString);

        // The native parameters are added last with putAll, so a key they share with an entry
        // above replaces it; for example a native Global.AppName wins over getAppName().
        Map<String, String> dynamicAppsEnvironmentParams = Native.getNativeEnvParams();
        if (dynamicAppsEnvironmentParams != null) {
            launchEnvParams.putAll(dynamicAppsEnvironmentParams);
        }

        // runOnUiThread runs the launch at once on the main thread and posts it from any other
        // thread, so startCall can be called from either.
        runOnUiThread(() -> startPlayer(resolvedUserRole, experienceBundleUri, launchEnvParams, actionBarBackgroundColor));
    }

    public String getExperienceBundleUrl() {
        String results;
        String defaultBundle = "app-bundle:///vanilla_chalk.json";
        results = Native.getEffectiveDeveloperOptions();

        try {
            JSONObject topObject = new JSONObject(results);
            JSONObject sections = topObject.getJSONObject("sections");
            JSONArray sectionArray = sections.toJSONArray(sections.names());

            for (int i = 0; i < sectionArray.length(); i++) {
                JSONObject section = sectionArray.getJSONObject(i);
                JSONObject options = section.getJSONObject("options");
                JSONArray optionsArray = options.toJSONArray(options.names());

                for (int j = 0; j < optionsArray.length(); j++) {
                    JSONObject feature = optionsArray.getJSONObject(j);

                    // If we found the special option for loading custom experiences, return the experience identifier
                    if (feature.has("load_experience") && feature.getBoolean("value")) {
                        String experienceItem = feature.getString("load_experience");
                        return "app-bundle:///" + experienceItem;
                    }
                }
            }
        } catch (Exception exception) {
            Log.e("Error", "Could not parse malformed JSON string: \"" + results + "\"");
        }

        // Return default bundle if there is no custom experience loading option
        return defaultBundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes get only the super call.
        if (requestCode == 12345) {
            // Runs for every player return, whatever the result code.
            Native.callEnded();

            Intent nextActivityIntent;
            // Addressed by action, not class; FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
            // instance forward instead of adding one.
            nextActivityIntent = new Intent("com.vuforia.Chalk.REACT_STARTUP_ACTIVITY");
            nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            nextActivityIntent.putExtra("lockScreenFlag", 1);
            // Only RESULT_OK reads a shutdown state; other results still log session_ended and
            // start the screen with the base extras.
            if (resultCode == RESULT_OK) {
                final String shutdownState;
                if (data == null) {
                    shutdownState = null;

                    AppLogger.i("Empty shutdown state was returned. This should not happen!");
                } else {
                    shutdownState = data.getStringExtra(DaltonPlayerActivity.RESULT_EXTRA_DALTON_PLAYER_RESULT);
                }

                if (shutdownState != null && !shutdownState.isEmpty()) {
                    AppLogger.d("DaltonPlayer Shutdown State: " + shutdownState);
                    String initialProperties = "No initial property is parsed from shutdown state.";
                    try {
                        // Set before parsing, so the route is kept even if the JSON below fails.
                        boolean isAnonymous = mSharedPreferences.getBoolean("anonymous");
                        if (isAnonymous) {
                            nextActivityIntent.putExtra("initialRoute", "GetStartedScreen");
                        }
                        // Needs root.experience with chalkinsessionui_1, sessionLobby_1 and
                        // sessionsummary_1; getJSONObject throws on a missing key, and extras or
                        // native updates made before that point stay.
                        JSONObject root = new JSONObject(shutdownState);
                        JSONObject chalkSessionUi = root.getJSONObject("experience").getJSONObject("chalkinsessionui_1");
                        JSONObject sessionLobbyJSON = root.getJSONObject("experience").getJSONObject("sessionLobby_1");

                        // getString requires the tooltip, CAMERA_ALLOW and EVAL_TIME_UP keys. Only
                        // a "true" is pushed to Native; "false" leaves the stored state as it is.
                        final boolean undoAllTooltipDismissed = chalkSessionUi.getString("chalk_undo_tooltip_dismissed")
                                .equals("true");
                        if (undoAllTooltipDismissed) {
                            Native.setUndoAllTooltipDismissed(true);
                        }

                        // Any value other than "YES" means camera access is still needed.
                        boolean needsCameraAccess = !chalkSessionUi.getString("CAMERA_ALLOW").equals("YES");
                        boolean evaluationTimeUp = chalkSessionUi.getString("EVAL_TIME_UP").equals("YES");
                        String lastSessionId = chalkSessionUi.optString("SESSION_ID", "");
                        boolean shouldShowSessionRating = chalkSessionUi.optString("SHOULD_SHOW_SESSION_RATING", "NO")
                                .equals("YES");
                        boolean demoSession = chalkSessionUi.optString("DEMO_SESSION", "NO").equals("YES");
                        // Broken if either object reports "YES"; a missing key gives "" and counts
                        // as not broken.
                        boolean connectionBroken = chalkSessionUi.optString("CONNECTION_BROKEN")
                                .equals("YES") || sessionLobbyJSON.optString("CONNECTION_BROKEN").equals("YES");

                        nextActivityIntent.putExtra("evaluationTimeUp", evaluationTimeUp);
                        nextActivityIntent.putExtra("needCameraAccess", needsCameraAccess);
                        nextActivityIntent.putExtra("lastSessionId", lastSessionId);
                        nextActivityIntent.putExtra("shouldShowSessionRating", shouldShowSessionRating);
                        nextActivityIntent.putExtra("demoSession", demoSession);
                        nextActivityIntent.putExtra("connectionBroken", connectionBroken);

                        if (chalkSessionUi.has("chalk_client_color")) {
                            String nativeClientColor = chalkSessionUi.getString("chalk_client_color");

                            if (!nativeClientColor.isEmpty()) {
                                Native.updateAnnotationColor(nativeClientColor);
                            }
                        }

                        String lastConnectCode = sessionLobbyJSON.optString(SessionLobbyAtom.getKConnectCode(), "");
                        // Saved even when empty, which happens when the lobby has no connect code.
                        Native.saveConnectCodeOnExitingSession(lastConnectCode);

                        // Read last, so a missing summary object skips only this step.
                        JSONObject sessionSummaryJSON = root.getJSONObject("experience").getJSONObject("sessionsummary_1");
                        ReactSessionSummaryModule.getInstance().setSessionSummary(sessionSummaryJSON.toString());
                    } catch (JSONException e) {
                        AppLogger.i(initialProperties);
                    }
                }
            }
            ChalkAnalytics.logEvent("session_ended");
            // setIntent makes getIntent return this intent with its extras, since a reordered
            // instance keeps its old intent otherwise.
            setIntent(nextActivityIntent);
            startActivity(nextActivityIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, ExternalEventService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; serviceConnection gets the
        // binder later, asynchronously.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The bind from onCreate holds until it is released, connected or not.
        unbindService(serviceConnection);
    }
}
