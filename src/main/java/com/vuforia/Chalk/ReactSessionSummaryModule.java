/*
 * Bridges the JS session-summary screen to Native storage, file handling and the system share
 * sheet. It passes summary JSON to and from Native, empties or creates the SessionSummary folder
 * under the app files directory, and emits a cache-reset event to JS. For sharing, it turns
 * validated JPEG paths into FileProvider URIs and opens a chooser. A single static instance is set
 * by createInstance.
 */
package com.vuforia.Chalk;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.util.ArrayList;

public class ReactSessionSummaryModule extends ReactContextBaseJavaModule {
    private transient ReactContext mApplicationContext;
    private static  ReactSessionSummaryModule sReactSessionSummaryModule;

    private ReactSessionSummaryModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mApplicationContext = reactContext;
    }

    public static synchronized ReactSessionSummaryModule createInstance(ReactApplicationContext reactContext) {
        sReactSessionSummaryModule = new ReactSessionSummaryModule(reactContext);
        return sReactSessionSummaryModule;
    }

    public static ReactSessionSummaryModule getInstance() {
        return sReactSessionSummaryModule;
    }

    /**
     * Accepts a path only if it contains no "..", lies under files/SessionSummary/ or
     * files/SessionDetails/, and ends in .jpg or .jpeg. Example: "<files>/SessionSummary/a.jpg"
     * passes, while "<files>/SessionSummary/../x.jpg" and "<files>/SessionDetails/a.png" fail. The
     * checks are plain string comparisons, with no filesystem lookup.
     */
    private boolean isValidSessionAssetPath(String path) {
        if (path.contains(".."))
            return false;

        String rootFolderPath = mApplicationContext.getFilesDir().getPath();
        boolean startPathCorrect = path.startsWith(rootFolderPath + "/SessionSummary/") || path.startsWith(rootFolderPath + "/SessionDetails/");
        if (!startPathCorrect)
            return false;

        boolean extensionPathCorrect = path.endsWith(".jpg") || path.endsWith(".jpeg");
        if (!extensionPathCorrect)
            return false;

        return true;
    }

    private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public void addListener(String eventName) {
        /* Set up any upstream listeners or background tasks as necessary */
    }

    /**
     * Leaves the SessionSummary folder present and empty. Only direct entries are deleted, so a
     * non-empty subdirectory fails to delete and is only logged. A failed mkdirs is logged at
     * debug level and not reported to the caller.
     */
    public void createAndClearSessionSummaryDirectory() {
        String filesDirPath = mApplicationContext.getFilesDir().getAbsolutePath();
        File sessionSummaryFolder = new File(filesDirPath + "/SessionSummary");

        if (sessionSummaryFolder.exists()) {
            String[] fileNames = sessionSummaryFolder.list();
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    File currentFile = new File(sessionSummaryFolder, fileName);
                    if (!currentFile.delete())
                        AppLogger.error("Cannot delete file " + fileName);
                }
            }

            AppLogger.debug("Cleared session summary folder " + sessionSummaryFolder.getAbsolutePath());
        } else {
            if (!sessionSummaryFolder.mkdirs())
                AppLogger.debug("Cannot create session summary folder " + sessionSummaryFolder.getAbsolutePath());
        }
    }

    @Override
    public String getName() {
        return "SessionSummaryNative";
    }

    @ReactMethod
    public void getSessionSummary(Promise promise) {
        promise.resolve(Native.getSessionSummary());
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        /* Remove upstream listeners, stop unnecessary background tasks */
    }

    public void resetReactNativeSessionSummaryCache() {
        // A null payload is sent; the event name alone tells JS to drop its cached summary.
        sendEvent(mApplicationContext, "sessionSummaryCacheResetEvent", null);
    }

    @ReactMethod
    public void resetSessionSummary() {
        Native.resetSessionSummary();
    }

    @ReactMethod
    public void setSessionSummary(String newJsonSessionSummaryStr) {
        Native.setSessionSummary(newJsonSessionSummaryStr);
    }

    /**
     * Expects options with a "urls" array of maps, each holding a "path", plus an optional "title"
     * used as the subject.
     */
    @ReactMethod
    public void shareImages(ReadableMap options) {
        // if urls is not defined or encoded in a proper array, return and do nothing.
        ReadableArray urls;
        if (options.hasKey("urls")) {
            urls = options.getArray("urls");
        } else {
            return;
        }

        if (urls == null || urls.size() == 0)
            return;

        String title = options.hasKey("title") ? options.getString("title") : "";
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sharingIntent.setType("image/jpeg");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Lets the receiving app read the content URIs without holding storage access itself.
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ArrayList<Uri> fileUris = new ArrayList<Uri>();
        for (int i = 0; i < urls.size(); ++i) {
            ReadableMap url = urls.getMap(i);
            String filePath = url.getString("path");

            if (filePath == null)
                continue;

            // A single invalid path cancels the whole share, whereas null paths and missing files
            // are only skipped; if every entry is skipped, the chooser still opens with an empty
            // list.
            if (!isValidSessionAssetPath(filePath)) {
                return;
            }

            File file = new File(filePath);
            if (!file.exists()) {
                continue;
            }

            // The authority must match a FileProvider the app declares under its package name plus
            // ".provider"; otherwise getUriForFile throws.
            Uri fileUri = FileProvider.getUriForFile(
                    mApplicationContext,
                    mApplicationContext.getPackageName() + ".provider",
                    file);
            fileUris.add(fileUri);
        }

        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        Intent intent = Intent.createChooser(sharingIntent, "");
        // NEW_TASK is needed because the chooser starts from the application context, not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplicationContext.startActivity(intent);
    }
}
