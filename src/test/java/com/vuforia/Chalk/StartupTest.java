/*
 * Robolectric tests for the React startup activity and its native modules. launch writes a
 * developer-options file before the activity is built and routes the binding of
 * ExternalEventService to a real service. It then sets up the activity and keeps its ReactContext.
 * Tests fetch modules by their registered names and call them as JS would. Results come back
 * through Answer promises, emitted events, started intents and ShadowLog. Answer keeps draining
 * the main looper because many module calls finish there.
 */
package com.vuforia.Chalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.ExternalEventService;
import com.lorlevik.daltonplayer.PlayerTest;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.AtomWithParticipantList;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.ParticipantListTest;
import com.lorlevik.daltonplayer.atoms.sessionLobby.SessionLobbyAtom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private Application app;
    private ActivityController<ReactStartupActivity> controller;
    private ReactStartupActivity activity;
    private ReactContext react;

    /** What JS gets back from a native module: the value resolved, or the rejection. */
    static final class Answer implements Promise {
        final CompletableFuture<Object> result = new CompletableFuture<>();

        @Override
        public void resolve(Object value) {
            result.complete(value);
        }

        @Override
        public void reject(String code, String message) {
            result.complete("rejected " + code + ": " + message);
        }

        @Override
        public void reject(Throwable throwable) {
            result.complete(throwable);
        }

        @SuppressWarnings("unchecked")
        <T> T get() throws Exception {
            for (int i = 0; i < 500 && !result.isDone(); i++) {
                idle();
                Thread.sleep(10);
            }
            return (T) result.get(1, TimeUnit.SECONDS);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Written before the activity is built so startup reads the custom experience switched
        // off; the first test later flips it and reloads it.
        Files.write(new File(app.getFilesDir(), "app-core.json").toPath(), ("{\"developer_options\":{\"sections\":{\"player\":{\"options\":{"
                + "\"custom\":{\"value\":false,\"load_experience\":\"custom.json\"}}}}}}").getBytes(StandardCharsets.UTF_8));
        ExternalEventService service = Robolectric.setupService(ExternalEventService.class);
        // Makes bindService from the app reach the set-up service's binder, which Robolectric
        // would not otherwise deliver.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExternalEventService.class), service.onBind(null));
        controller = Robolectric.buildActivity(ReactStartupActivity.class).setup();
        activity = controller.get();
        idle();
        react = activity.getReactContext();
    }

    @SuppressWarnings("unchecked")
    private <T> T module(String name) {
        return (T) react.getNativeModule(name);
    }

    /**
     * Event names only, in the order they were emitted.
     */
    private List<String> emitted() {
        List<String> names = new ArrayList<>();
        for (Pair<String, Object> event : react.getEmittedEvents()) {
            names.add(event.first);
        }
        return names;
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * The arguments are, in order, role, room type, e-mail, connect code and initial mute. The
     * call starts the player for a result, and that started intent is returned.
     */
    private Intent startCall(String roomType, String connectCode, boolean muted) {
        ReactCallInitModule callInit = module("CallInitNative");
        callInit.startCall("NOT_DETERMINED_YET", roomType, "ada.moreau@example.com", connectCode, muted);
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the last
     * key.
     */
    private static WritableNativeMap map(String... keysAndValues) {
        WritableNativeMap map = new WritableNativeMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void startsACallInThePlayerWithTheBundleRoleAndEnvironment() throws Exception {
        // A stale summary image is created to show that starting a call clears the summary folder
        // and emits the cache-reset event.
        File oldImage = new File(app.getFilesDir(), "SessionSummary/old.jpg");
        assertTrue(oldImage.getParentFile().mkdirs() && oldImage.createNewFile());
        Intent player = startCall("Demo", "314159265", true);
        assertEquals(DaltonPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("app-bundle:///vanilla_chalk.json", player.getDataString());
        assertEquals("LOCAL_USER", player.getStringExtra(DaltonPlayerActivity.EXTRA_CLIENT_ROLE));
        Map<String, String> environment = (Map<String, String>) player.getSerializableExtra(DaltonPlayerActivity.EXTRA_ENVIRONMENT_PARAMS);
        // The connect code is passed through in the environment. The room is not marked as one to
        // create, and muted arrives as the string "muted".
        assertEquals("314159265", environment.get(SessionLobbyAtom.getKConnectCode()));
        assertEquals("false", environment.get(SessionLobbyAtom.getKCreateQCCSession()));
        assertEquals("muted", environment.get("chalk_initial_mute_status"));
        assertEquals(0xff5a5959, player.getIntExtra(DaltonPlayerActivity.EXTRA_LOADING_BACKGROUND_COLOR, 0));
        assertTrue(emitted().contains("sessionSummaryCacheResetEvent"));
        assertFalse(oldImage.exists());
        // A Demo call with a code starts as LOCAL_USER with the mute icon shown; a Scheduled call
        // with an empty code and no mute keeps the undetermined role and hides the icon.
        startsAs(PlayerTest.play(player).get(), "LOCAL_USER", View.VISIBLE);
        startsAs(PlayerTest.play(startCall("Scheduled", "", false)).get(), "NOT_DETERMINED_YET", View.GONE);

        // Turns the custom experience on in the same file and re-initializes Native, so the next
        // call loads custom.json instead of the bundled experience.
        Files.write(new File(app.getFilesDir(), "app-core.json").toPath(), Files.readString(new File(app.getFilesDir(), "app-core.json").toPath())
                .replace("\"value\":false", "\"value\":true").getBytes(StandardCharsets.UTF_8));
        Native.initialize(app.getFilesDir().getPath());
        assertEquals("app-bundle:///custom.json", startCall("Scheduled", "", true).getDataString());
    }

    /** This client in the player: its role, and its mute icon in the lobby's slot and in the in-session participant list. */
    @SuppressWarnings("unchecked")
    private static void startsAs(DaltonPlayerActivity player, String role, int mutedIcon) {
        RecyclerView slots = player.findViewById(R.id.participant_list_view);
        assertEquals(role, ((ListAdapter<AtomWithParticipantList.ClientInfo, ?>) slots.getAdapter()).getCurrentList().get(0).getClient_role());
        assertEquals(mutedIcon, slots.getChildAt(0).findViewById(R.id.participant_muted).getVisibility());
        player.findViewById(R.id.lobby_start_button).performClick();
        player.findViewById(R.id.participants_button).performClick();
        PlayerTest.idle();
        RecyclerView list = ParticipantListTest.shownList(player).findViewById(R.id.participant_list_view);
        assertEquals(mutedIcon, list.getChildAt(0).findViewById(R.id.participant_muted).getVisibility());
    }

    @Test
    public void returnFromACallBringsTheStartupScreenBackWithTheSessionsResults() throws Exception {
        Intent player = startCall("Scheduled", "", true);
        // Shutdown result keyed by atom. Per the assertions, EVAL_TIME_UP and CONNECTION_BROKEN
        // become true extras, and CAMERA_ALLOW YES turns needCameraAccess false. SESSION_ID
        // becomes lastSessionId. The tooltip flag, client color and summary map are stored in
        // Native.
        String shutdown = "{\"experience\":{\"chalkinsessionui_1\":{\"chalk_undo_tooltip_dismissed\":\"true\",\"CAMERA_ALLOW\":\"YES\","
                + "\"EVAL_TIME_UP\":\"YES\",\"SESSION_ID\":\"s-9\",\"chalk_client_color\":\"#ff0000\"},"
                + "\"sessionLobby_1\":{\"" + SessionLobbyAtom.getKConnectCode() + "\":\"987654321\",\"CONNECTION_BROKEN\":\"YES\"},"
                + "\"sessionsummary_1\":{\"session_id\":\"s-9\"}}}";
        shadowOf(activity).receiveResult(player, android.app.Activity.RESULT_OK,
                new Intent().putExtra(DaltonPlayerActivity.RESULT_EXTRA_DALTON_PLAYER_RESULT, shutdown));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.vuforia.Chalk.REACT_STARTUP_ACTIVITY", back.getAction());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(back.getBooleanExtra("evaluationTimeUp", false) && back.getBooleanExtra("connectionBroken", false));
        assertFalse(back.getBooleanExtra("needCameraAccess", true));
        assertEquals("s-9", back.getStringExtra("lastSessionId"));
        assertTrue(Native.isUndoAllTooltipDismissed());
        assertEquals("#ff0000", Native.getAnnotationColor());
        assertEquals("{\"session_id\":\"s-9\"}", Native.getSessionSummary());
        assertTrue(logged("event session_ended"));

        // Even a result with an empty experience brings the startup screen back.
        shadowOf(activity).receiveResult(startCall("Scheduled", "", true), android.app.Activity.RESULT_OK,
                new Intent().putExtra(DaltonPlayerActivity.RESULT_EXTRA_DALTON_PLAYER_RESULT, "{\"experience\":{}}"));
        assertEquals("com.vuforia.Chalk.REACT_STARTUP_ACTIVITY", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void sessionSummaryIsKeptForJsAndItsCacheReset() throws Exception {
        ReactSessionSummaryModule summary = module("SessionSummaryNative");
        // Set then get returns the text. After both resets get resolves to an empty string, and
        // the first emitted event is the cache reset with a null payload.
        summary.setSessionSummary("{\"a\":1}");
        Answer answer = new Answer();
        summary.getSessionSummary(answer);
        assertEquals("{\"a\":1}", answer.get());
        summary.resetSessionSummary();
        summary.resetReactNativeSessionSummaryCache();
        answer = new Answer();
        summary.getSessionSummary(answer);
        assertEquals("", answer.get());
        assertEquals(Pair.create("sessionSummaryCacheResetEvent", null), react.getEmittedEvents().get(0));
    }

    @Test
    public void sharesSessionImagesThroughTheFileProvider() throws Exception {
        File image = new File(app.getFilesDir(), "SessionSummary/shot.jpg");
        assertTrue(image.getParentFile().mkdirs() && image.createNewFile());
        WritableNativeArray urls = new WritableNativeArray();
        urls.pushMap(map("path", image.getPath()));
        // The second path does not exist and is dropped, so only one stream is shared, under the
        // provider's session_summary path.
        urls.pushMap(map("path", new File(app.getFilesDir(), "SessionSummary/gone.jpg").getPath()));
        WritableNativeMap options = map("title", "Session");
        options.putArray("urls", urls);
        ReactSessionSummaryModule summary = module("SessionSummaryNative");
        summary.shareImages(options);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        assertEquals("content://com.lorlevik.daltonplayer.provider/session_summary/shot.jpg", streams.get(0).toString());

        WritableNativeArray outside = new WritableNativeArray();
        // A sibling folder whose name only starts with the summary folder's name is refused, and
        // no chooser is started.
        outside.pushMap(map("path", new File(app.getFilesDir(), "SessionSummaryX/shot.jpg").getPath()));
        WritableNativeMap bad = new WritableNativeMap();
        bad.putArray("urls", outside);
        summary.shareImages(bad);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void checksPermissions() throws Exception {
        // Per the assertions, a granted permission reports status 1 and a denied one reports 2.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ReactPermissionModule permissions = module("PermissionNative");
        Answer camera = new Answer();
        permissions.getCameraPermission(camera);
        assertEquals(1, camera.<ReadableNativeMap>get().getInt(ReactPermissionModule.PERMISSION_STATUS));
        Answer mic = new Answer();
        permissions.getMicPermission(mic);
        assertEquals(2, mic.<ReadableNativeMap>get().getInt(ReactPermissionModule.PERMISSION_STATUS));
    }

    @Test
    public void requestsPermissionsAndResolvesOnTheResult() throws Exception {
        ReactPermissionModule permissions = module("PermissionNative");
        Answer mic = new Answer();
        permissions.requestMicPermission(mic);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The request is answered by hand with request code 1, and only this call settles the
        // pending promise.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, mic.<ReadableNativeMap>get().getInt(ReactPermissionModule.PERMISSION_STATUS));
        // After onHostDestroy there is no activity to ask from, so the request rejects with a
        // Throwable.
        react.onHostDestroy(); // with no activity to ask from, JS hears of the failure
        Answer camera = new Answer();
        permissions.requestCameraPermission(camera);
        assertTrue(camera.get() instanceof Throwable);
    }

    @Test
    public void arCoreStateInstallAndStatusEvents() throws Exception {
        ReactPermissionModule permissions = module("PermissionNative");
        Answer unsupported = new Answer();
        // With no AR camera feature the device is unsupported; once the feature is set and the AR
        // package is absent, it should be installed.
        permissions.isARCoreSupported(unsupported);
        assertEquals(false, unsupported.get());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AR, true);
        Answer install = new Answer();
        permissions.shouldARCoreBeInstalled(install);
        assertEquals(true, install.get());
        permissions.setHomeListenersReady(true);
        permissions.setAppMenuListenersReady(true);
        permissions.updateOrInstallARCore();
        // Updating or installing opens the store page for the AR package.
        assertEquals("market://details?id=com.google.ar.core", shadowOf(activity).getNextStartedActivity().getDataString());
        Answer requested = new Answer();
        permissions.isARCoreInstallRequested(requested);
        assertEquals(true, requested.get());
        // The status events arrive from another thread, so this polls with sleeps rather than
        // looper idling, for up to about five seconds.
        for (int i = 0; i < 500 && emitted().size() < 2; i++) {
            Thread.sleep(10);
        }
        assertTrue(emitted().containsAll(List.of("ARCoreInstallStatusUpdateEvent_Home", "ARCoreInstallStatusUpdateEvent_AppMenu")));
        permissions.sendARCoreInstallationAnalytics(true, false, false, "Install", "store opened");
        // The analytics call writes the three booleans as state words plus the screen and the
        // message.
        assertTrue(logged("ARCore SUPPORTED REQUIRE_UPDATE DISABLED at Install: store opened"));
    }

    @Test
    public void resumingAfterTheInstallTellsJs() throws Exception {
        ReactPermissionModule permissions = module("PermissionNative");
        permissions.setHomeListenersReady(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AR, true);
        PackageInfo arCore = new PackageInfo();
        arCore.packageName = "com.google.ar.core";
        shadowOf(app.getPackageManager()).installPackage(arCore);
        // Pausing then resuming with the AR package now installed reports the new status to the
        // home listeners, which were marked ready above.
        controller.pause().resume();
        for (int i = 0; i < 500 && !emitted().contains("ARCoreInstallStatusUpdateEvent_Home"); i++) {
            Thread.sleep(10);
        }
        assertTrue(emitted().contains("ARCoreInstallStatusUpdateEvent_Home"));
        Answer enabled = new Answer();
        permissions.isARCoreEnabled(enabled);
        assertEquals(true, enabled.get());
    }

    @Test
    public void urgentMessagesHideWhenDismissedOrPutOff() throws Exception {
        ReactPermissionModule permissions = module("PermissionNative");
        Answer all = new Answer();
        permissions.getUrgentMessagesAsJSONStr(all);
        // The fixture holds two urgent messages; one dismissed for good and one put off leave an
        // empty JSON array.
        assertTrue(all.<String>get().contains("maintenance-window") && all.<String>get().contains("new-version"));
        permissions.msgDontShowMsgAgain("maintenance-window");
        permissions.msgRemindMeLater("new-version");
        permissions.sendServerMessageActionAnalyticsEvent("message_action", "new-version", "later", "Later");
        Answer none = new Answer();
        permissions.getUrgentMessagesAsJSONStr(none);
        assertEquals("[]", none.get());
        assertTrue(logged("Analytics message_action message new-version action later (Later)"));
    }

    @Test
    public void opensThisAppsSettings() {
        ReactPermissionModule permissions = module("PermissionNative");
        permissions.openSettings();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Opens this app's details page in system settings, addressed by a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /**
     * Content provider registered under the contacts authority for readsDeviceContacts. It serves
     * three data rows for one raw contact: name, e-mail and organization.
     */
    public static class Contacts extends ContentProvider {
        private static Map<String, Object> row(Object... keysAndValues) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                row.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Reading without READ_CONTACTS throws, and the module answers that with an empty
            // array, as the first call in readsDeviceContacts shows.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            List<Map<String, Object>> rows = List.of(
                    row("raw_contact_id", "7", "mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                            "photo_thumb_uri", "content://thumb/7", "data2", "Ada", "data3", "Moreau"),
                    row("raw_contact_id", "7", "mimetype", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            "data1", "ada@example.com", "data2", ContactsContract.CommonDataKinds.Email.TYPE_WORK),
                    row("raw_contact_id", "7", "mimetype", ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                            "data1", "Example Works", "data4", "Engineer"));
            for (Map<String, Object> row : rows) {
                // Values follow whatever projection the module asks for; a column missing from a
                // row is returned as null.
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void readsDeviceContacts() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ReactContactManagementModule contacts = module("ContactManagementNative");
        Answer answer = new Answer();
        contacts.getDeviceContacts(answer); // without the permission: none
        assertEquals(0, answer.<ReadableNativeArray>get().size());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        answer = new Answer();
        contacts.getDeviceContacts(answer);
        ReadableNativeMap ada = answer.<ReadableNativeArray>get().getMap(0);
        assertEquals("Ada Moreau", ada.getString("displayName"));
        assertEquals("Example Works", ada.getString("companyName"));
        assertEquals("Engineer", ada.getString("jobTitle"));
        assertTrue(ada.getBoolean("hasThumbnail"));
        assertEquals("work", ada.getArray("emailAddresses").getMap(0).getString("label"));
    }

    @Test
    public void keepsTheAddressBook() throws Exception {
        ReactContactManagementModule contacts = module("ContactManagementNative");
        WritableNativeArray emails = new WritableNativeArray();
        emails.pushMap(map("email", "bram.okafor@example.com"));
        Answer status = new Answer();
        // Adding a direct-entry contact by e-mail resolves with its UUID, its user flag and an
        // invite URL that ends with the invite id.
        contacts.getChalkUserStatusAndAddToAddressBookAsync(emails, ReactContactManagementModule.DIRECT_ENTRY_CONTACT,
                map("givenName", "Bram"), "invite-1", status);
        ReadableNativeMap user = status.get();
        assertEquals("0c1f6a52-0002-4d3e-9a51-7d2b1a000002", user.getString("UUID"));
        assertTrue(user.getBoolean("IS_CHALK_USER"));
        assertEquals("https://join.example.com/invite/invite-1", user.getString("INVITE_URL"));

        Answer found = new Answer();
        contacts.getChalkUserWithChalkUuid(user.getString("UUID"), found);
        assertEquals("Bram", found.<ReadableNativeMap>get().getString("givenName"));
        // Looking up by UUID returns the stored given name. Deleting empties the address book and
        // emits updatedContactEvent.
        contacts.updateStatusOfInvitedUsers("me");
        Answer deleted = new Answer();
        contacts.deleteContact(user.getString("UUID"), null, deleted);
        assertEquals(true, deleted.get());
        Answer book = new Answer();
        contacts.getChalkAddressBookContacts(book);
        assertEquals(0, book.<ReadableNativeArray>get().size());
        assertTrue(emitted().contains("updatedContactEvent"));

        WritableNativeArray nobody = new WritableNativeArray();
        // An entry with no e-mail is rejected with FETCH_ERROR and NO_EMAIL.
        nobody.pushMap(new WritableNativeMap());
        Answer refused = new Answer();
        contacts.getChalkUserStatusAndUpdateAddressBookAsync(nobody, "7", "invite-2", refused);
        assertEquals("rejected FETCH_ERROR: NO_EMAIL", refused.get());
    }

    @Test
    public void contactTasksWaitForAnActivity() throws Exception {
        ReactContactManagementModule contacts = module("ContactManagementNative");
        // With the host destroyed, the call must return on its own thread within one second, while
        // the promise stays open until onHostResume gives it an activity.
        react.onHostDestroy();
        Answer book = new Answer();
        Thread js = new Thread(() -> contacts.getChalkAddressBookContacts(book));
        js.start();
        js.join(1000);
        assertFalse(js.isAlive()); // the bridge's thread goes on with its other calls
        assertFalse(book.result.isDone());
        react.onHostResume(activity);
        assertEquals(0, book.<ReadableNativeArray>get().size());
    }

    @Test
    public void readsTheCompanyDirectory() throws Exception {
        ReactContactManagementModule contacts = module("ContactManagementNative");
        Answer directory = new Answer();
        contacts.getCompanyContactDir("account-1", "token-1", directory);
        // A valid account and token yield the four-entry directory; an empty token is rejected
        // with an error message.
        assertEquals(4, directory.<ReadableNativeArray>get().size());
        Answer refused = new Answer();
        contacts.getCompanyContactDir("account-1", "", refused);
        assertEquals("rejected ERROR: accountId or idToken is not valid", refused.get());
    }

    @Test
    public void offersTheLastConnectCodeForRejoining() {
        Native.saveConnectCodeOnExitingSession("987654321");
        ReactContactManagementModule contacts = module("ContactManagementNative");
        Object[] code = new Object[1];
        // The last connect code is handed back through a callback's first argument, and clearing
        // it leaves an empty string.
        contacts.getLastUsedConnectCode(args -> code[0] = args[0]);
        assertEquals("987654321", code[0]);
        contacts.clearLastUsedConnectCode();
        contacts.getLastUsedConnectCode(args -> code[0] = args[0]);
        assertEquals("", code[0]);
    }

    @Test
    public void givesTheLocalTimezone() throws Exception {
        ReactContactManagementModule contacts = module("ContactManagementNative");
        Answer zone = new Answer();
        contacts.getLocalTimezoneID(zone);
        // Resolves with the JVM's default zone id.
        assertEquals(ZoneId.systemDefault().getId(), zone.get());
    }
}
