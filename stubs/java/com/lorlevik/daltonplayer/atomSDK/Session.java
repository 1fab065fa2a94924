package com.lorlevik.daltonplayer.atomSDK;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the session server and this client's connection to a session, which can't be had
 * here. The server keeps each session by its connect code: who is admitted and who waits, their
 * mute states and the host, the waiting room, and the images shared. This client creates or joins
 * a session, switches its video, microphone and flashlight, sends still frames, and as host mutes,
 * removes, admits and declines. Other people, and the images they share, arrive only through the
 * announce entries, what the server would announce. Each change is published to the engines in the
 * session ("session" events).
 */
public final class Session {
    private static final String LOG_TAG = "Session";
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final AtomicInteger lastClientId = new AtomicInteger();
    private static final Random random = new Random();

    /** A participant: the fields of AtomWithParticipantList.ClientInfo. */
    public static final class Client extends NativeStruct {
        public int clientId;
        public String displayName = "";
        public String role = "";
        public String unsupportedReason = "";
        public boolean roleLocked;
        public boolean muted;
        public boolean host;
    }

    /** The fields of AtomWithParticipantList.ClientMuteStatus. */
    public static final class MuteStatus extends NativeStruct {
        public int clientId;
        public boolean muted;
    }

    /** The fields of AtomWithParticipantList.WaitingRoomStatus. */
    public static final class WaitingRoom extends NativeStruct {
        public boolean enabled;
        public boolean allowAdmission;
        public String failureTitle = "";
        public String failureDescription = "";
    }

    /** The events a session publishes, with publisher "session". */
    public static final int PARTICIPANTS_CHANGED = 1;
    public static final int CONNECTION_CHANGED = 2;
    public static final int IMAGE_SHARED = 3;
    public static final int ANNOTATION_CHANGED = 4;

    public final String sessionId;
    public final String connectCode;
    public final int maxParticipants;
    private final List<Client> admitted = new ArrayList<>();
    private final List<Client> waiting = new ArrayList<>();
    private final List<Engine> engines = new ArrayList<>();
    private final List<ByteBuffer> images = new ArrayList<>();
    private final List<int[]> imageSizes = new ArrayList<>();
    private boolean waitingRoomEnabled;
    private boolean videoEnabled = true;
    private boolean flashlightOn;
    private boolean lowBandwidth;
    private int selectedImage = -1;
    private boolean drawMode;
    private Client local;

    private Session(String connectCode, int maxParticipants) {
        this.sessionId = java.util.UUID.randomUUID().toString();
        this.connectCode = connectCode;
        this.maxParticipants = maxParticipants;
    }

    private static Client client(String displayName, String role) {
        final Client client = new Client();
        client.clientId = lastClientId.incrementAndGet();
        client.displayName = displayName;
        client.role = role;
        return client;
    }

    /** Opens a new session under a fresh nine-digit code, with this client as its host. */
    static Session create(Engine engine, String displayName, String role, boolean muted, int maxParticipants) {
        String code;
        do {
            code = String.valueOf(100000000 + random.nextInt(900000000));
        } while (sessions.containsKey(code));
        final Session session = new Session(code, maxParticipants);
        sessions.put(code, session);
        session.enter(engine, displayName, role, muted);
        return session;
    }

    /** Joins the session under the code; the first to arrive opens it and hosts it. */
    static Session join(Engine engine, String connectCode, String displayName, String role, boolean muted, int maxParticipants) {
        final Session session = sessions.computeIfAbsent(connectCode, code -> new Session(code, maxParticipants));
        session.enter(engine, displayName, role, muted);
        return session;
    }

    private synchronized void enter(Engine engine, String displayName, String role, boolean muted) {
        local = client(displayName, role);
        local.muted = muted;
        local.host = admitted.isEmpty();
        admitted.add(local);
        engines.add(engine);
        publish(PARTICIPANTS_CHANGED, 0);
    }

    /** What the server announces when someone else arrives: they wait while the waiting room is on. */
    public static void announceParticipant(String connectCode, String displayName) {
        final Session session = sessions.get(connectCode);
        if (session == null) {
            throw new IllegalArgumentException("No session with code " + connectCode);
        }
        synchronized (session) {
            (session.waitingRoomEnabled ? session.waiting : session.admitted).add(client(displayName, "REMOTE_USER"));
            session.publish(PARTICIPANTS_CHANGED, 0);
        }
    }

    /** What the server announces when this client's link gets too slow for video, or recovers. */
    public static void announceLowBandwidth(String connectCode, boolean lowBandwidth) {
        final Session session = sessions.get(connectCode);
        synchronized (session) {
            session.lowBandwidth = lowBandwidth;
            session.publish(CONNECTION_CHANGED, 0);
        }
    }

    /** What the server announces when someone else in the session shares an image, as packed RGB. */
    public static void announceImage(String connectCode, byte[] rgb, int width, int height) {
        sessions.get(connectCode).shareImage(rgb, width, height);
    }

    /** Whether the trial is over; the server holds no trial clock, so it is. */
    public static boolean isEvaluationTimeUp() {
        return true;
    }

    private void publish(int event, long payload) {
        final Engine.Event published = new Engine.Event();
        published.publisher = "session";
        published.event = event;
        published.payloadUint = payload;
        for (Engine engine : engines) {
            engine.publish(published);
        }
    }

    private static List<Client> copies(List<Client> clients) {
        final List<Client> copies = new ArrayList<>();
        for (Client client : clients) {
            copies.add((Client) client.copy());
        }
        return copies;
    }

    public synchronized List<Client> admitted() {
        return copies(admitted);
    }

    public synchronized List<Client> waiting() {
        return copies(waiting);
    }

    public synchronized Client local() {
        return (Client) local.copy();
    }

    public synchronized boolean isActive() {
        return admitted.contains(local);
    }

    public synchronized WaitingRoom waitingRoom() {
        final WaitingRoom room = new WaitingRoom();
        room.enabled = waitingRoomEnabled;
        room.allowAdmission = admitted.size() < maxParticipants;
        if (!room.allowAdmission) {
            room.failureTitle = "The session is full";
            room.failureDescription = "Up to " + maxParticipants + " people can take part in this session.";
        }
        return room;
    }

    private Client find(List<Client> clients, int clientId) {
        for (Client client : clients) {
            if (client.clientId == clientId) {
                return client;
            }
        }
        return null;
    }

    /** The server ignores a host's action from anyone else. */
    private boolean isHost() {
        return local.host;
    }

    public synchronized void setWaitingRoomEnabled(boolean enabled) {
        if (!isHost()) {
            return;
        }
        waitingRoomEnabled = enabled;
        publish(PARTICIPANTS_CHANGED, 0);
    }

    public synchronized void admit(int clientId) {
        final Client client = find(waiting, clientId);
        if (isHost() && client != null && waitingRoom().allowAdmission) {
            waiting.remove(client);
            admitted.add(client);
            publish(PARTICIPANTS_CHANGED, 0);
        }
    }

    public synchronized void decline(int clientId) {
        if (isHost() && waiting.remove(find(waiting, clientId))) {
            publish(PARTICIPANTS_CHANGED, 0);
        }
    }

    public synchronized void mute(int clientId) {
        final Client client = find(admitted, clientId);
        if (isHost() && client != null) {
            client.muted = true;
            publish(clientId == local.clientId ? CONNECTION_CHANGED : PARTICIPANTS_CHANGED, 0);
        }
    }

    public synchronized void muteAll() {
        for (Client client : admitted) {
            client.muted = client.muted || (isHost() && client != local);
        }
        publish(PARTICIPANTS_CHANGED, 0);
    }

    /** The host picks who is on site with the camera: the local user; everyone else is remote. */
    public synchronized void assignLocalUser(int clientId) {
        if (isHost() && find(admitted, clientId) != null) {
            for (Client client : admitted) {
                client.role = client.clientId == clientId ? "LOCAL_USER" : "REMOTE_USER";
            }
            publish(PARTICIPANTS_CHANGED, 0);
        }
    }

    public synchronized void remove(int clientId) {
        final Client client = find(admitted, clientId);
        if (isHost() && client != null && client != local) {
            admitted.remove(client);
            publish(PARTICIPANTS_CHANGED, 0);
        }
    }

    /** An engine leaves once: by ending the session, or by going away. */
    synchronized void leave(Engine engine) {
        if (!engines.remove(engine)) {
            return;
        }
        admitted.remove(local);
        publish(PARTICIPANTS_CHANGED, 0);
        Log.i(LOG_TAG, "Left session " + sessionId);
    }

    // This client's connection

    synchronized boolean isVideoEnabled() {
        return videoEnabled;
    }

    synchronized void enableVideo(boolean enabled) {
        videoEnabled = enabled;
        publish(CONNECTION_CHANGED, 0);
    }

    synchronized boolean isMuted() {
        return local.muted;
    }

    synchronized void setMuted(boolean muted) {
        local.muted = muted;
        publish(CONNECTION_CHANGED, 0);
        publish(PARTICIPANTS_CHANGED, 0);
    }

    synchronized boolean isLowBandwidth() {
        return lowBandwidth;
    }

    synchronized boolean isFlashlightOn() {
        return flashlightOn;
    }

    /** The flashlight's state goes to everyone in the session. */
    synchronized void setFlashlightOn(boolean on) {
        flashlightOn = on;
        publish(CONNECTION_CHANGED, 0);
    }

    /** A still frame sent is an image shared in the session, as packed RGB. */
    synchronized void shareImage(byte[] rgb, int width, int height) {
        images.add(ByteBuffer.wrap(rgb.clone()));
        imageSizes.add(new int[] {width, height});
        publish(IMAGE_SHARED, images.size() - 1);
    }

    /** Picking a shared image starts annotating it; none (-1) stops. */
    synchronized void selectImage(int index) {
        selectedImage = index;
        drawMode = index >= 0;
        publish(ANNOTATION_CHANGED, 0);
    }

    synchronized boolean isDrawMode() {
        return drawMode;
    }

    /** The annotated image is shared as a new image, and annotating ends. */
    synchronized void sendAnnotation() {
        if (drawMode) {
            final byte[] annotated = new byte[images.get(selectedImage).remaining()];
            images.get(selectedImage).duplicate().get(annotated);
            drawMode = false;
            publish(ANNOTATION_CHANGED, 0);
            shareImage(annotated, imageSizes.get(selectedImage)[0], imageSizes.get(selectedImage)[1]);
        }
    }

    /** The annotation is dropped, and annotating ends. */
    synchronized void redoAnnotation() {
        drawMode = false;
        publish(ANNOTATION_CHANGED, 0);
    }

    synchronized int imageCount() {
        return images.size();
    }

    synchronized ByteBuffer image(int index) {
        return images.get(index).duplicate();
    }

    synchronized int[] imageSize(int index) {
        return imageSizes.get(index);
    }
}
