package com.lorlevik.daltonplayer.atomSDK;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Stand-in for the native engine's runtime services, which can't be had here: one per running
 * experience, created by the player with the app's environment parameters and its 2D UI fragment.
 * It does the services' work in-process: an async executor, temporary files, request headers,
 * identity from the environment parameters, the company directory from the stand-in's own data
 * file (company-directory.json), invites, publish/subscribe, shared state, analytics (logged) and
 * the renderer's state.
 */
public final class Engine {
    private static final String LOG_TAG = "Engine";

    final Context context;
    final Map<String, String> environment;
    final Fragment platform2DUIRoot;
    final ExecutorService asyncExecutor = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "engine-async");
        thread.setDaemon(true);
        return thread;
    });
    private final ExecutorService deliveryExecutor = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "engine-pubsub");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Long, Subscription> subscriptions = new ConcurrentHashMap<>();
    private final AtomicLong lastSubscriptionId = new AtomicLong();
    private final Map<String, String> sharedState = new ConcurrentHashMap<>();
    private static final List<String> invites = Collections.synchronizedList(new ArrayList<>());
    private volatile Session session;
    private volatile boolean rendering;
    private volatile long renderWidth, renderHeight;

    /** A subscription to published events that pass its filter, or, with no filter, to shared-state changes. */
    private static final class Subscription {
        final PubSubEventReceiverCallback callback;
        final Predicate<Event> filter;

        Subscription(PubSubEventReceiverCallback callback, Predicate<Event> filter) {
            this.callback = callback;
            this.filter = filter;
        }
    }

    /** A published event: the fields of PubSubService.Event. */
    static final class Event extends NativeStruct {
        String publisher;
        int publisherInstance;
        int event;
        long payloadUint;
        Object payload;
    }

    private static final Set<Engine> running = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * What the device's camera tracking reports to the engines running ("limited" while it
     * starts, "tracking" once it is good), kept in their shared state under "tracking_state".
     */
    public static void reportTrackingState(String state) {
        synchronized (running) {
            for (Engine engine : running) {
                engine.updateSharedState("tracking_state", state);
            }
        }
    }

    Engine(Context context, Map<String, String> environment, Fragment platform2DUIRoot) {
        synchronized (running) {
            running.add(this);
        }
        this.context = context;
        this.environment = new HashMap<>(environment);
        this.platform2DUIRoot = platform2DUIRoot;
    }

    public Map<String, String> environment() {
        return environment;
    }

    String env(String key) {
        final String value = environment.get(key);
        return value == null ? "" : value;
    }

    /** The brand that the app's branding info names, else the app's name. */
    String brandName() {
        try {
            return new JSONObject(env("chalk_configurable_branding_info")).optString("brand_name", env("Global.AppName"));
        } catch (JSONException e) {
            return env("Global.AppName");
        }
    }

    /** An address that the app's environment gives for a kind of service. */
    String urlFor(ChalkIAMService.UrlType type) {
        return env("chalk_url_" + type.name().toLowerCase(Locale.ROOT));
    }

    /** The first (0) or last (1) name of the invitee, as the company directory has them. */
    String otherUser(int part) {
        final JSONArray users = companyDirectory();
        for (int i = 0; i < users.length(); i++) {
            final JSONObject user = users.optJSONObject(i);
            if (user.optString("email").equalsIgnoreCase(env("chalk_invitee_info"))) {
                return user.optString(part == 0 ? "firstName" : "lastName");
            }
        }
        return "";
    }

    // Resources

    String createTempFile(String prefix, String suffix) throws IOException {
        return File.createTempFile(prefix, suffix, context.getCacheDir()).getAbsolutePath();
    }

    /** The signed-in user's token goes with each request, when there is one. */
    NativeFuture requestHeaders(String url) {
        final StringMap headers = new StringMap();
        if (!env("chalk_auth_token").isEmpty()) {
            headers.put("Authorization", "Bearer " + env("chalk_auth_token"));
        }
        return NativeFuture.completed(headers);
    }

    // Identity and the company directory

    /** Directory users whose name or email holds the query, as the JSON the invite sheet reads. */
    String queryCompanyDirectory(String query, int maxResults) {
        final JSONArray found = new JSONArray();
        final String needle = query.toLowerCase(Locale.ROOT);
        final JSONArray users = companyDirectory();
        for (int i = 0; i < users.length() && found.length() < maxResults; i++) {
            final JSONObject user = users.optJSONObject(i);
            final String text = (user.optString("firstName") + " " + user.optString("lastName") + " " + user.optString("email")).toLowerCase(Locale.ROOT);
            if (!needle.isEmpty() && text.contains(needle)) {
                found.put(user);
            }
        }
        return found.toString();
    }

    /** The stand-in's company directory, the data a directory server would hold. */
    public static JSONArray companyDirectory() {
        return data("company-directory.json");
    }

    /** One of the stand-ins' data files (stubs/resources), a JSON array of what a server would hold. */
    public static JSONArray data(String name) {
        try (InputStream in = Engine.class.getResourceAsStream("/" + name)) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(name + " missing", e);
        }
    }

    boolean sendInvite(String connectCode, String sessionId, List<Object> emails) {
        for (Object email : emails) {
            invites.add(connectCode + " " + sessionId + " " + email);
            Log.i(LOG_TAG, "Invite to session " + sessionId + " with code " + connectCode + " sent to " + email);
        }
        return !emails.isEmpty();
    }

    /** The invites sent so far, each as "code session email", as a mail server would have them. */
    public static List<String> sentInvites() {
        return new ArrayList<>(invites);
    }

    // Publish/subscribe and shared state

    long subscribe(PubSubEventReceiverCallback callback, Predicate<Event> filter) {
        final long id = lastSubscriptionId.incrementAndGet();
        subscriptions.put(id, new Subscription(callback, filter));
        return id;
    }

    void unsubscribe(long id) {
        subscriptions.remove(id);
    }

    /** Hands the event, on the delivery thread, to each subscription that takes it. */
    private void deliver(Event event, Predicate<Subscription> takes) {
        deliveryExecutor.execute(() -> {
            for (Subscription subscription : subscriptions.values()) {
                if (takes.test(subscription)) {
                    subscription.callback.call(new PubSubService.Event(Handles.alias(event), false));
                }
            }
        });
    }

    void publish(Event event) {
        final Event published = (Event) event.copy();
        deliver(published, subscription -> subscription.filter != null && subscription.filter.test(published));
    }

    String sharedState(String key) {
        final String value = sharedState.get(key);
        return value == null ? "" : value;
    }

    long subscribeToSharedState(PubSubEventReceiverCallback callback) {
        return subscribe(callback, null);
    }

    /** Sets the value, then tells each shared-state subscriber which key changed. */
    void updateSharedState(String key, String value) {
        sharedState.put(key, value);
        final Event changed = new Event();
        changed.publisher = "SharedStateService";
        changed.payload = key;
        deliver(changed, subscription -> subscription.filter == null);
    }

    // The session

    public Session session() {
        final Session current = session;
        if (current == null) {
            throw new IllegalStateException("Not in a session");
        }
        return current;
    }

    private String displayName() {
        final String name = (env("chalk_user_first_name") + " " + env("chalk_user_last_name")).trim();
        return name.isEmpty() ? "Me" : name;
    }

    /** A demo room holds the two people of a demo; others hold five. */
    private int maxParticipants() {
        return "Demo".equals(env("chalk_session_room_type")) ? 2 : 5;
    }

    /** The role that the player hands on; muted when the app starts the call muted. */
    void createSession() {
        session = Session.create(this, displayName(), env("Global.ClientRole"), startsMuted(), maxParticipants());
    }

    void joinSession(String connectCode) {
        session = Session.join(this, connectCode, displayName(), env("Global.ClientRole"), startsMuted(), maxParticipants());
    }

    private boolean startsMuted() {
        return "muted".equals(env("chalk_initial_mute_status"));
    }

    void leaveSession() {
        if (session != null) {
            session.leave(this);
        }
    }

    boolean isConnectionBroken() {
        return session != null && !session.isActive();
    }

    // Analytics and rendering

    void sendAnalytics(String category, String action, int dimensions, String metricName, String description) {
        Log.i(LOG_TAG, "Analytics " + category + "/" + action + " dimensions " + dimensions
                + (metricName == null ? "" : " metric " + metricName) + (description == null ? "" : " " + description));
    }

    void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    boolean isRendering() {
        return rendering;
    }

    void setRenderSurfaceSize(long width, long height) {
        renderWidth = width;
        renderHeight = height;
        Log.d(LOG_TAG, "Render surface " + renderWidth + "x" + renderHeight);
    }
}
