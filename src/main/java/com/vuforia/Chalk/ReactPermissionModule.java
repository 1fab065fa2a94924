/*
 * Bridges React Native to Android permission checks and requests, ARCore state on the current
 * ChalkBaseActivity, and Native message and analytics calls. Each request method stores its
 * promise in promiseTable under its request code while holding promiseLock, and
 * handleRequestPermissionResult later removes that promise under the same lock and resolves it
 * with a status map. A single static instance is set by createInstance and read through
 * getInstance or getActiveInstance. ARCore status events go out through EventEmitTask together
 * with one of two static condition variables that JS opens or closes through setHomeListenersReady
 * and setAppMenuListenersReady.
 */
package com.vuforia.Chalk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ConditionVariable;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Hashtable;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

public class ReactPermissionModule extends ReactContextBaseJavaModule {
    /**
     * Key of the single entry in every status map this module resolves; its value is a
     * PermissionStatus int.
     */
    public static final String PERMISSION_STATUS = "PERMISSION_STATUS";
    /**
     * Passed with each AppMenu ARCore event; it is open only after JS calls
     * setAppMenuListenersReady(true).
     */
    private static final ConditionVariable sAppMenuListenerReady = new ConditionVariable();
    /**
     * The request codes are both the promiseTable keys and the switch cases in
     * getpermissionStatus, so each must stay distinct.
     */
    protected static final int PERMISSION_NOTIFICATION = 0;
    protected static final int PERMISSION_MICROPHONE = 1;
    protected static final int PERMISSION_CAMERA = 2;
    /**
     * Passed with each Home ARCore event; it is open only after JS calls
     * setHomeListenersReady(true).
     */
    private static final ConditionVariable sHomeListenersReady = new ConditionVariable();
    private static final String AR_CORE_PACKAGE_NAME = "com.google.ar.core";
    /**
     * Holds the most recently created module; every createInstance call overwrites it.
     */
    private static ReactPermissionModule sReactPermissionModuleInstance;
    private transient ReactContext applicationContext;
    /**
     * Refers only to the most recently started message task; each new message call replaces the
     * reference.
     */
    private transient AsyncTask<Void, Void, Void> mMessageRequestTask = null;
    /**
     * Holds at most one pending promise per request code, because a second put for the same code
     * returns and rejects the first.
     */
    private transient Hashtable<Integer, Promise> promiseTable = new Hashtable<>(5);
    // This lock must be held when reading or writing the contents of promiseTable.
    transient ReentrantLock promiseLock = new ReentrantLock();

    private ReactPermissionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        applicationContext = reactContext;
    }

    /**
     * Replaces the static instance and registers a lifecycle listener on the given context. On
     * resume it marks the current activity as resumed, and the cast requires that activity to be a
     * ChalkBaseActivity.
     */
    public static synchronized ReactPermissionModule createInstance(ReactApplicationContext reactContext) {
        sReactPermissionModuleInstance = new ReactPermissionModule(reactContext);
        reactContext.addLifecycleEventListener(new LifecycleEventListener() {
            public void onHostResume() {
                // Reads the static instance, not the module built here, so after a later
                // createInstance an older context's listener reads the newer module's activity.
                Activity activity = ReactPermissionModule.getActiveInstance().getCurrentActivity();
                // Throws NullPointerException on resume when no activity is attached, instead of
                // silently skipping setResumed.
                Objects.requireNonNull(activity);
                ((ChalkBaseActivity) activity).setResumed(true);
            }

            public void onHostPause() {
            }

            public void onHostDestroy() {
            }
        });
        return sReactPermissionModuleInstance;
    }

    static ReactPermissionModule getActiveInstance() {
        return sReactPermissionModuleInstance;
    }

    public static ReactPermissionModule getInstance() {
        return sReactPermissionModuleInstance;
    }

    /**
     * Converts a request code and its grant results into a PermissionStatus int. Only the first
     * grant result is read, and an empty array (cancelled request) counts as denied. Example: code
     * 1 with {PERMISSION_GRANTED} gives GRANTED, so 1; code 2 with {} gives DENIED, so 2.
     */
    private int getpermissionStatus(int requestCode, int[] grantResults) {
        PermissionStatus result;
        switch (requestCode) {
            case PERMISSION_NOTIFICATION: {
                result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        ? PermissionStatus.GRANTED : PermissionStatus.DENIED;
                break;
            }
            case PERMISSION_MICROPHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.debug("User granted permission for microphone");
                    result = PermissionStatus.GRANTED;
                } else {
                    AppLogger.debug("User denied permission for microphone");
                    result = PermissionStatus.DENIED;
                }
                break;
            }
            case PERMISSION_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.debug("User granted permission for camera");
                    result = PermissionStatus.GRANTED;
                } else {
                    AppLogger.debug("User denied permission for camera");
                    result = PermissionStatus.DENIED;
                }
                break;
            }
            // Unknown codes resolve as DENIED, not UNKNOWN, so JS always receives either 1 or 2.
            default: {
                AppLogger.warn("Unsupported Permission Request Code");
                result = PermissionStatus.DENIED;
            }
        }

        return result.getValue();
    }

    /**
     * Runs the action while holding promiseLock, and the finally block always releases it. An
     * exception from the action is logged and rejects the request's promise, if one is given.
     */
    private void promiseLockAction(Promise promise, Callable<Void> action) {
        promiseLock.lock();
        try {
            action.call();
        } catch (Exception e) {
            AppLogger.error("Exception: " + e);
            if (promise != null) {
                promise.reject(e);
            }
        } finally {
            promiseLock.unlock();
        }
    }

    /**
     * Emits asynchronously on the shared thread pool, so this returns before the event reaches JS;
     * the condition variable travels with the task.
     */
    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params, ConditionVariable bool) {
        new EventEmitTask(reactContext, eventName, params, bool).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @ReactMethod
    public void addListener(String eventName) {
        /* Set up any upstream listeners or background tasks as necessary */
    }

    @ReactMethod
    public void getCameraPermission(Promise promise) {
        AppLogger.info("Check for camera permissions");
        WritableMap response = new WritableNativeMap();

        // Checks only the app's granted state without prompting, so the result is GRANTED (1) or
        // DENIED (2), never UNKNOWN.
        PermissionStatus result = applicationContext.checkCallingOrSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED ?
                PermissionStatus.GRANTED : PermissionStatus.DENIED;
        if (result == PermissionStatus.GRANTED) {
            AppLogger.info("Camera permission granted");
        }
        response.putInt(PERMISSION_STATUS, result.getValue());
        promise.resolve(response);
    }

    @ReactMethod
    public void getMicPermission(Promise promise) {
        AppLogger.info("Check for microphone permissions");
        WritableMap response = new WritableNativeMap();

        PermissionStatus result = applicationContext.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED ?
                PermissionStatus.GRANTED : PermissionStatus.DENIED;
        if (result == PermissionStatus.GRANTED) {
            AppLogger.info("Microphone permission granted");
        }
        response.putInt(PERMISSION_STATUS, result.getValue());
        promise.resolve(response);
    }

    @Override
    public String getName() {
        return "PermissionNative";
    }

    @ReactMethod
    public void getNotificationPermission(Promise promise) {
        AppLogger.info("Check for notification permissions");
        WritableMap response = new WritableNativeMap();

        PermissionStatus result;
        // Below API 33 there is no runtime notification permission, so the app-level
        // notifications-enabled switch is used; from API 33 the POST_NOTIFICATIONS permission of
        // the current activity is checked.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            // API 33 or over these checks are no longer necessary -- API 33 and up should use ActivityCompat.checkSelfPermission
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(applicationContext);
            Boolean isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled();

            result = isNotificationEnabled ? PermissionStatus.GRANTED : PermissionStatus.DENIED;
            if (isNotificationEnabled) {
                AppLogger.info("Notification permission granted");
            }
        } else {
            Activity currentActivity = getCurrentActivity();
            // A missing activity resolves DENIED rather than rejecting, so JS never has to handle
            // an error from this call.
            if (currentActivity == null) {
                AppLogger.error("No activity available while checking permission?!");
                response.putInt(PERMISSION_STATUS, PermissionStatus.DENIED.getValue());
                promise.resolve(response);
                return;
            }

            // Anything other than PERMISSION_DENIED counts as granted.
            result = ContextCompat.checkSelfPermission(currentActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_DENIED ?
                    PermissionStatus.GRANTED : PermissionStatus.DENIED;
        }

        response.putInt(PERMISSION_STATUS, result.getValue());
        promise.resolve(response);
    }

    @ReactMethod
    public void getUrgentMessagesAsJSONStr(Promise promise) {
        // Runs the Native call off the UI thread and resolves the promise directly from the
        // background thread with the returned JSON string.
        mMessageRequestTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                String responseJSONStr = Native.getUrgentMessagesAsJSONStr();
                promise.resolve(responseJSONStr);
                return null;
            }
        };
        mMessageRequestTask.execute();
    }

    /**
     * Takes the permission result for a request code. Under promiseLock it removes that code's
     * promise, so a repeated result for the same code finds nothing and only logs. The null
     * promise means an exception here is logged but rejects nothing.
     */
    public void handleRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        promiseLockAction(null, () -> {
            // Check if the request code corresponds to a promise
            Promise mRequestPermissionPromise = promiseTable.remove(requestCode);
            if (mRequestPermissionPromise == null) {
                AppLogger.warn("Received request code " + requestCode + " that is not tied to a promise");
                return null;
            }
            int permissionStatus = getpermissionStatus(requestCode, grantResults);

            WritableMap response = new WritableNativeMap();
            response.putInt(PERMISSION_STATUS, permissionStatus);
            mRequestPermissionPromise.resolve(response);
            return null;
        });
    }

    @ReactMethod
    public void isARCoreEnabled(Promise promise) {
        // TODO: how do we get a reference to the current activity properly in React Native?
        ChalkBaseActivity activity = (ChalkBaseActivity) getCurrentActivity();
        Boolean enabled;
        if (activity == null) {
            AppLogger.error("Null activity error. ReactStartupActivity.isARCoreEnabled");
            enabled = false;
        } else {
            enabled = activity.checkARCoreEnabled();
        }

        promise.resolve(enabled);
    }

    @ReactMethod
    public void isARCoreInstallRequested(Promise promise) {
        // TODO: how do we get a reference to the current activity properly in React Native?
        ChalkBaseActivity activity = (ChalkBaseActivity) getCurrentActivity();
        Boolean installRequested;
        if (activity == null) {
            AppLogger.error("Null activity error. ReactStartupActivity.isARCoreInstallRequested");
            installRequested = false;
        } else {
            // Only INSTALL_REQUESTED yields true; INSTALLED, REQUIRE_UPDATE and UNKNOWN all yield
            // false.
            installRequested = activity.getARCoreInstallState() == ChalkBaseActivity.ARCoreInstallState.INSTALL_REQUESTED;
        }

        promise.resolve(installRequested);
    }

    @ReactMethod
    public void isARCoreSupported(Promise promise) {
        // TODO: how do we get a reference to the current activity properly in React Native?
        ChalkBaseActivity activity = (ChalkBaseActivity) getCurrentActivity();
        Boolean supported;
        if (activity == null) {
            AppLogger.error("Null activity error. ReactStartupActivity.isARCoreSupported");
            supported = false; // Can't call it supported if we can't even get an activity.
        } else {
            supported = activity.getARCoreSupportState() == ChalkBaseActivity.ARCoreSupportState.SUPPORTED;
        }

        promise.resolve(supported);
    }

    @ReactMethod
    public void msgDontShowMsgAgain(String id) {
        // Fire-and-forget: nothing is reported back to JS, and the task reference replaces any
        // earlier message task.
        mMessageRequestTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Native.msgDontShowMsgAgain(id);
                return null;
            }
        };
        mMessageRequestTask.execute();
    }

    @ReactMethod
    public void msgRemindMeLater(String id) {
        mMessageRequestTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Native.msgRemindMeLater(id);
                return null;
            }
        };
        mMessageRequestTask.execute();
    }

    @ReactMethod
    public void openARCoreSettings() {
        openSettingsForPackage(AR_CORE_PACKAGE_NAME);
    }

    @ReactMethod
    public void openSettings() {
        String packageName = getReactApplicationContext().getPackageName();
        openSettingsForPackage(packageName);
    }

    /**
     * Opens the system app-details screen for the package. NEW_TASK is required because the intent
     * starts from the application context rather than an activity. NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recents list.
     */
    public void openSettingsForPackage(String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
        getReactApplicationContext().startActivity(intent);
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        /* Remove upstream listeners, stop unnecessary background tasks */
    }

    @ReactMethod
    public void requestCameraPermission(Promise promise) {
        // The system request is issued before the promise is stored; promiseLock is held
        // throughout, so a result handled on another thread waits for the put. If
        // requestPermissions throws, the put never runs and promiseLockAction rejects this
        // promise. A second call before the result replaces the first promise and rejects it, and
        // the result then resolves only the second.
        promiseLockAction(promise, () -> {
            AppLogger.info("Request for camera permissions");
            ActivityCompat.requestPermissions(
                    getCurrentActivity(),
                    new String[]{"android.permission.CAMERA"},
                    PERMISSION_CAMERA);
            Promise existingPromise = promiseTable.put(PERMISSION_CAMERA, promise);
            if (existingPromise != null) {
                AppLogger.warn("Duplicate camera permission request was made. Rejecting");
                existingPromise.reject(new Exception("Duplicate camera permission"));
            }
            return null;
        });
    }

    @ReactMethod
    public void requestMicPermission(Promise promise) {
        // Same flow as the camera request, keyed by PERMISSION_MICROPHONE.
        promiseLockAction(promise, () -> {
            AppLogger.info("Request for microphone permissions");
            ActivityCompat.requestPermissions(
                    getCurrentActivity(),
                    new String[]{"android.permission.RECORD_AUDIO"},
                    PERMISSION_MICROPHONE);
            Promise existingPromise = promiseTable.put(PERMISSION_MICROPHONE, promise);
            if (existingPromise != null) {
                AppLogger.warn("Duplicate mic permission request was made. Rejecting");
                existingPromise.reject(new Exception("Duplicate mic permission"));
            }
            return null;
        });
    }

    @ReactMethod
    public void requestNotificationPermission(Promise promise) {
        // Same flow as the camera request, keyed by PERMISSION_NOTIFICATION.
        promiseLockAction(promise, () -> {
            AppLogger.info("Request for notification permissions");
            ActivityCompat.requestPermissions(
                    getCurrentActivity(),
                    new String[]{"android.permission.POST_NOTIFICATIONS"},
                    PERMISSION_NOTIFICATION);
            Promise existingPromise = promiseTable.put(PERMISSION_NOTIFICATION, promise);
            if (existingPromise != null) {
                AppLogger.warn("Duplicate notification permission request was made. Rejecting");
                existingPromise.reject(new Exception("Duplicate notification permission"));
            }
            return null;
        });
    }

    /**
     * Sends the same status change twice, once per screen, each with its own readiness variable,
     * so one screen's readiness does not hold up the other.
     */
    void sendARCoreInstallStatusUpdateEvent() {
        sendEvent(applicationContext, "ARCoreInstallStatusUpdateEvent_Home", null, sHomeListenersReady);
        sendEvent(applicationContext, "ARCoreInstallStatusUpdateEvent_AppMenu", null, sAppMenuListenerReady);
    }

    @ReactMethod
    public void sendARCoreInstallationAnalytics(boolean supported, boolean installed, boolean enabled, String step, String details) {
        // Booleans are mapped to state names, so installed=false is reported as REQUIRE_UPDATE and
        // not as an uninstalled state.
        Native.sendARCoreInstallationAnalytics(
                (supported ? ChalkBaseActivity.ARCoreSupportState.SUPPORTED : ChalkBaseActivity.ARCoreSupportState.UNSUPPORTED).toString(),
                (installed ? ChalkBaseActivity.ARCoreInstallState.INSTALLED : ChalkBaseActivity.ARCoreInstallState.REQUIRE_UPDATE).toString(),
                (enabled ? ChalkBaseActivity.ARCoreEnabledState.ENABLED : ChalkBaseActivity.ARCoreEnabledState.DISABLED).toString(),
                step,
                details);
    }

    @ReactMethod
    public void sendServerMessageActionAnalyticsEvent(String eventName, String id, String actionId, String actionLabel) {
        Native.sendServerMessageActionAnalyticsEvent(eventName, id, actionId, actionLabel);
    }

    @ReactMethod
    public void setAppMenuListenersReady(boolean ready) {
        // open() releases every thread blocked on the variable and keeps it open until close(),
        // after which later waits block again.
        if (ready)
            sAppMenuListenerReady.open();
        else
            sAppMenuListenerReady.close();
    }

    @ReactMethod
    public void setHomeListenersReady(boolean ready) {
        if (ready)
            sHomeListenersReady.open();
        else
            sHomeListenersReady.close();
    }

    /**
     * Resolves true only when support is neither UNKNOWN nor UNSUPPORTED and the install state is
     * REQUIRE_UPDATE; every other path resolves false. Example: SUPPORTED with INSTALLED gives
     * false, and SUPPORTED with REQUIRE_UPDATE gives true.
     */
    @ReactMethod
    public void shouldARCoreBeInstalled(Promise promise) {
        // TODO: how do we get a reference to the current activity properly in React Native?
        ChalkBaseActivity activity = (ChalkBaseActivity) getCurrentActivity();
        if (activity == null) {
            AppLogger.error("Null activity error. ReactStartupActivity.shouldARCoreBeInstalled");
            promise.resolve(false);
            return;
        }

        ChalkBaseActivity.ARCoreSupportState supportState = activity.getARCoreSupportState();

        if (supportState == ChalkBaseActivity.ARCoreSupportState.UNKNOWN) {
            AppLogger.warn("Unable to determine ARCore support status at this time. Skipping install step.");
            promise.resolve(false);
            return;
        }

        if (supportState == ChalkBaseActivity.ARCoreSupportState.UNSUPPORTED) {
            promise.resolve(false);
            return;
        }

        ChalkBaseActivity.ARCoreInstallState installState = activity.getARCoreInstallState();
        switch (installState) {
            case UNKNOWN:
                // The promise is resolved before the analytics call, so JS gets its answer even if
                // reporting is slow.
                AppLogger.wtf("ARCoreInstallState should have been known if ARCoreSupportState state is known! This should not happen!");
                promise.resolve(false);
                Native.sendARCoreInstallationAnalytics(supportState.toString(), installState.toString(), ChalkBaseActivity.ARCoreEnabledState.UNKNOWN.toString(), "Install Check",
                        "ARCoreInstallState is unknown when ARCoreSupportState is known");
                break;
            case REQUIRE_UPDATE:
                promise.resolve(true);
                break;
            case INSTALL_REQUESTED:
            case INSTALLED:
            default:
                promise.resolve(false);
                break;
        }
    }

    /**
     * Hands off to the activity's own install flow; a missing activity is only logged, since this
     * call has no promise to report failure.
     */
    @ReactMethod
    public void updateOrInstallARCore() {
        // TODO: how do we get a reference to the current activity properly in React Native?
        ChalkBaseActivity activity = (ChalkBaseActivity) getCurrentActivity();
        if (activity == null) {
            AppLogger.error("Null activity error. ReactStartupActivity.updateOrInstallARCore");
            return;
        }

        activity.updateOrInstallARCore();
    }

    /**
     * The int values are what JS receives under PERMISSION_STATUS. The code shown only produces
     * GRANTED (1) and DENIED (2).
     */
    enum PermissionStatus {
        UNKNOWN(0),
        GRANTED(1),
        DENIED(2);

        private final int value; // value to store the enum value

        // Constructor to initialize the value
        PermissionStatus(int value) {
            this.value = value;
        }

        // Method to retrieve the value of the enum
        public int getValue() {
            return value;
        }
    }
}
