/*
 * Hosts the React Native side of the app. onCreate initialises the native layer with the files
 * directory, opens the preferences, and registers ChalkReactPackage's modules on a new React
 * context. Resume, pause and destroy are then forwarded to that context. Permission results go to
 * ReactPermissionModule's instance, which also gets an event whenever the computed ARCore install
 * state changes. That state is recomputed on each call from the AR camera feature, the presence of
 * the ARCore package, and whether this activity opened the store page. Subclasses supply
 * startCall.
 */
package com.vuforia.Chalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's activities that host the React Native app: it sets up the React context with
 * the app's native modules and drives its lifecycle, hands permission results to the permission
 * module, keeps the app's preferences, and tells the ARCore state from what Android reports: the
 * AR camera feature, and the ARCore package installed and enabled.
 */
public abstract class ChalkBaseActivity extends Activity {
    public enum ARCoreSupportState { UNKNOWN, SUPPORTED, UNSUPPORTED }

    public enum ARCoreInstallState { UNKNOWN, REQUIRE_UPDATE, INSTALL_REQUESTED, INSTALLED }

    public enum ARCoreEnabledState { UNKNOWN, ENABLED, DISABLED }

    private static final String AR_CORE_PACKAGE_NAME = "com.google.ar.core";

    /**
     * The app's preferences, which the JS app writes: the user's "uuid", "unobfuscatedAccountId",
     * "anonymous" and "annotationModePreference".
     */
    public static final class Preferences {
        private final SharedPreferences preferences;

        Preferences(Context context) {
            // The file is looked up by name, so every activity instance reads and writes the same
            // private preferences.
            preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        }

        public String getString(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        public boolean getBoolean(String key) {
            // A missing key reads as false.
            return preferences.getBoolean(key, false);
        }
    }

    /** Whether this device supports ARCore, which devices with the AR camera feature do. */
    public final class ARCoreSupportChecker {
        public ARCoreSupportState getSupportState() {
            return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AR)
                    ? ARCoreSupportState.SUPPORTED : ARCoreSupportState.UNSUPPORTED;
        }
    }

    protected Preferences mSharedPreferences;
    protected final ARCoreSupportChecker arCoreSupportChecker = new ARCoreSupportChecker();
    private ReactApplicationContext reactContext;
    /**
     * Set once the store page is opened and never cleared here; it turns a missing package from
     * REQUIRE_UPDATE into INSTALL_REQUESTED.
     */
    private boolean installRequested;
    /**
     * The last state reported to JS. It starts as UNKNOWN, so the first check on a supported
     * device always differs and sends an event, while an unsupported device stays UNKNOWN and
     * never sends one.
     */
    private ARCoreInstallState lastInstallState = ARCoreInstallState.UNKNOWN;

    public abstract void startCall(String userRole, String roomType, String inviteeInfo, String joinConnectCodeString);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Native.initialize(getFilesDir().getPath());
        mSharedPreferences = new Preferences(this);
        reactContext = new ReactApplicationContext(this);
        // The context must be set up here, because onResume, onPause and onDestroy use
        // reactContext without a null check.
        reactContext.registerNativeModules(new ChalkReactPackage().createNativeModules(reactContext));
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactContext.onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactContext.onHostPause();
    }

    @Override
    protected void onDestroy() {
        // The React context is told of destruction before the activity's own onDestroy runs, the
        // reverse of onResume and onPause, where super goes first.
        reactContext.onHostDestroy();
        super.onDestroy();
    }

    /** The React context that the JS app runs in. */
    public ReactContext getReactContext() {
        return reactContext;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The superclass handles the result first, then the same arguments go to the permission
        // module's instance, which must exist by the time a result arrives.
        ReactPermissionModule.getInstance().handleRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Once resumed, for instance back from the store after an ARCore install, the install state
     * is read again and JS is told when it changed.
     */
    public void setResumed(boolean resumed) {
        if (resumed) {
            updateARCoreInstallState();
        }
    }

    private void updateARCoreInstallState() {
        final ARCoreInstallState installState = getARCoreInstallState();
        // Only changes are sent. Resuming twice with ARCore still installed computes INSTALLED
        // both times and sends one event.
        if (installState != lastInstallState) {
            lastInstallState = installState;
            ReactPermissionModule.getInstance().sendARCoreInstallStatusUpdateEvent();
        }
    }

    private ApplicationInfo getARCoreApplicationInfo() {
        try {
            return getPackageManager().getApplicationInfo(AR_CORE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is not treated as an error: null means not installed, and both
            // getARCoreInstallState and checkARCoreEnabled read it that way.
            return null;
        }
    }

    public ARCoreSupportState getARCoreSupportState() {
        return arCoreSupportChecker.getSupportState();
    }

    public ARCoreInstallState getARCoreInstallState() {
        // Without the AR camera feature the result is UNKNOWN, whatever is installed. With the
        // feature and the package found, it is INSTALLED. With the feature, no package and the
        // store not yet opened, it is REQUIRE_UPDATE, which becomes INSTALL_REQUESTED after
        // updateOrInstallARCore.
        if (getARCoreSupportState() != ARCoreSupportState.SUPPORTED) {
            return ARCoreInstallState.UNKNOWN;
        }
        if (getARCoreApplicationInfo() != null) {
            return ARCoreInstallState.INSTALLED;
        }
        return installRequested ? ARCoreInstallState.INSTALL_REQUESTED : ARCoreInstallState.REQUIRE_UPDATE;
    }

    public boolean checkARCoreEnabled() {
        final ApplicationInfo arCore = getARCoreApplicationInfo();
        // An installed but disabled package gives false; this check does not look at the AR camera
        // feature.
        return arCore != null && arCore.enabled;
    }

    /** Opens ARCore's page in the app store, to install or update it. */
    public void updateOrInstallARCore() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AR_CORE_PACKAGE_NAME)));
        // The flag is set after the store activity is started, and the state is then recomputed.
        // On a supported device still missing the package, JS is therefore told of
        // INSTALL_REQUESTED right away.
        installRequested = true;
        updateARCoreInstallState();
    }

    public boolean isAnnotationModePreferenceSet() {
        // A missing key and a stored empty value both count as not set.
        return !mSharedPreferences.getString("annotationModePreference", "").isEmpty();
    }

    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /** The app's branding for the session, as JSON. */
    public String getBrandingInfo() {
        try {
            // An app labelled "Field Help" gives {"brand_name":"Field Help"}.
            return new JSONObject().put("brand_name", getAppName()).toString();
        } catch (JSONException e) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /** A new call's player has started: the last session's summary images are cleared. */
    public void onPlayerLaunched() {
        ReactSessionSummaryModule.getInstance().createAndClearSessionSummaryDirectory();
    }
}
