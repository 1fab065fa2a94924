/*
 * Tests the atom SDK's Java side. They cover the typed completable futures and their bridge to
 * java9's CompletableFuture, cancellation tokens, the map, vector and value wrappers, and the
 * services that RuntimeServices builds from an Android context and an environment map. services()
 * builds a fresh RuntimeServices for every test, so no service state is shared. Pub-sub and
 * shared-state callbacks run on other threads, so their output is gathered in blocking queues read
 * with timeouts. logged() searches Robolectric's captured log for effects that return nothing else
 * to check.
 */
package com.lorlevik.daltonplayer.atomSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet.EmailInviteUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionException;

@RunWith(RobolectricTestRunner.class)
public class AtomSDKTest {
    private static RuntimeServices services(Map<String, String> environment) {
        // Each call builds new services on the Robolectric application with the given environment.
        return new RuntimeServices(RuntimeEnvironment.getApplication(), environment, null);
    }

    private static boolean logged(String text) {
        // Matches a substring of any captured message, whatever its tag or level.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void futuresOfEachTypeBridgeBothWaysAndRunContinuationsInOrder() throws Exception {
        CompletableStringFuture text = CompletableStringFuture.incompleteFuture();
        // Bridged while still incomplete, the Java future still receives the value given later.
        CompletableFuture<String> javaText = text.toCompletableFuture();
        List<String> calls = new ArrayList<>();
        text.onCompletionNoResult((result, ex) -> calls.add("completion " + result));
        text.onSuccessNoResult(result -> calls.add("success " + result));
        // Handlers registered before completion run in registration order when succeed is called.
        assertTrue(text.succeed("x"));
        // A second completion is refused: fail returns false and the value stays "x".
        assertFalse(text.fail(new IOException()));
        // A handler added after completion runs at once, which is why "late x" follows the other
        // two.
        text.onCompletionNoResult((result, ex) -> calls.add("late " + result));
        assertEquals(List.of("completion x", "success x", "late x"), calls);
        assertEquals("x", javaText.get());

        CompletableFuture<StringMap> javaMap = new CompletableFuture<>();
        // Bridging runs the other way here: a Java future's outcome drives the SDK future.
        CompletableStringMapFuture map = CompletableStringMapFuture.fromCompletableFuture(javaMap);
        List<Throwable> failures = new ArrayList<>();
        map.onFailureNoResult(failures::add);
        javaMap.completeExceptionally(new IOException("offline"));
        assertTrue(map.isFailed());
        // The Java failure reaches the handler wrapped in a CompletionException, with the original
        // IOException as its cause.
        assertTrue(failures.get(0) instanceof CompletionException && failures.get(0).getCause() instanceof IOException);

        assertTrue(CompletableVoidFuture.fromCompletableFuture(CompletableFuture.completedFuture(null)).isCompletedSuccessfully());

        CompletableByteBufferFuture bytes = CompletableByteBufferFuture.incompleteFuture();
        CompletableFuture<?> javaBytes = bytes.toCompletableFuture();
        // A one-element array, so the lambda can record that it ran.
        boolean[] cancelAction = {false};
        bytes.onCancellationNoResult(() -> cancelAction[0] = true);
        assertTrue(bytes.cancel());
        // Cancelling counts as completion, runs the cancellation action, and completes the bridged
        // Java future exceptionally.
        assertTrue(bytes.isCancelled() && bytes.isCompleted() && cancelAction[0] && javaBytes.isCompletedExceptionally());

        ContentsAndLastModified contents = new ContentsAndLastModified();
        // The completed future hands back the very object it was given.
        assertSame(contents, CompletableContentsAndLastModifiedFuture.completedFuture(contents).toCompletableFuture().get());
    }

    @Test
    public void futuresFollowTokensAndChains() {
        CancellationToken token = CancellationToken.newInstance();
        CompletableStringFuture request = CompletableStringFuture.incompleteFuture();
        CompletableStringFuture guarded = request.cancelOnCancellationOf(token);
        CompletableStringFuture chained = request.getSeparateChainedFuture();
        // One token cancel reaches the request, the future guarded by the token, and the chained
        // future.
        token.cancel();
        assertTrue(request.isCancelled() && guarded.isCancelled() && chained.isCancelled());

        CompletableStringFuture other = CompletableStringFuture.incompleteFuture();
        // Cancelling a separate chained future leaves its source incomplete.
        other.getSeparateChainedFuture().cancel();
        assertFalse(other.isCompleted());
        CancellationToken done = CancellationToken.newInstance();
        // The token is cancelled when the future completes in any way, here by succeeding.
        other.onCompletionCancel(done);
        other.succeed("ok");
        assertTrue(done.isCancelled());
    }

    @Test
    public void tokensCancelOnceRunTheirCallbacksAndPassCancellationOn() {
        CancellationToken token = CancellationToken.newInstance();
        CancellationToken other = CancellationToken.newInstance();
        CompletableFuture<Void> request = new CompletableFuture<>();
        List<String> calls = new ArrayList<>();
        // check passes for a null token and for a token that is not cancelled.
        assertTrue(CancellationToken.check(null) && CancellationToken.check(token));
        token.addCallback(() -> calls.add("kept"));
        // Calling the handle that addCallback returns unregisters that callback, so it never runs.
        token.addCallback(() -> calls.add("unregistered")).call();
        token.onCancellationCancel(other);
        token.onCancellationCancel(request);
        token.cancel();
        // The second cancel does nothing, so "kept" is recorded only once.
        token.cancel();
        // A callback added after cancellation runs immediately.
        token.addCallback(() -> calls.add("late"));
        assertEquals(List.of("kept", "late"), calls);
        // Cancellation passes on both to another token and to a plain CompletableFuture.
        assertTrue(other.isCancelled() && request.isCancelled());
        // Once the token is cancelled, check throws CancellationException instead of returning.
        assertThrows(CancellationException.class, () -> CancellationToken.check(token));
    }

    @Test
    public void mapsVectorsAndValues() {
        StringMap map = new StringMap();
        map.put("b", "2");
        map.put("a", "1");
        // The copy is taken before the edits below and keeps the old values.
        StringMap copy = new StringMap(map);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // setValue through the entry set writes into the map itself.
            entry.setValue(entry.getValue() + "!");
        }
        assertEquals(Map.of("a", "1!", "b", "2!"), new HashMap<>(map));
        assertEquals("1", copy.get("a"));
        // remove returns the removed value, which includes the appended "!".
        assertEquals("2!", map.remove("b"));
        assertFalse(map.containsKey("b"));
        assertNull(map.get("b"));

        // A StringVector compares equal to a plain List with the same elements.
        assertEquals(List.of("x", "y"), new StringVector(new String[] {"x", "y"}));
        // Two elements, both set from the given vertex.
        AnnotationInputVertexVector vertices = new AnnotationInputVertexVector(2, new AnnotationInputVertex());
        vertices.remove(0);
        assertEquals(1, vertices.size());
        // After the removal only index 0 is valid.
        assertThrows(IndexOutOfBoundsException.class, () -> vertices.get(1));
        OpaqueNodePlaceholderVector nodes = new OpaqueNodePlaceholderVector();
        // Null is accepted as an element.
        nodes.add(null);
        assertNull(nodes.get(0));
        // Inserting at index 2 into a one-element vector is out of range; only indexes 0 to size
        // are accepted.
        assertThrows(IndexOutOfBoundsException.class, () -> nodes.add(2, null));

        Float4 color = new Float4(1, 0.5f, 0, 1);
        // g and y both read the second component, which get(1) also reads.
        assertEquals(0.5f, color.g(), 0);
        assertEquals(color.y(), color.get(1), 0);
        // equals compares components, so the default-constructed Float4 differs.
        assertTrue(color.equals(new Float4(1, 0.5f, 0, 1)));
        assertFalse(color.equals(new Float4()));
        assertEquals(3f, new Float3(1, 2, 3).z(), 0);
        java.nio.ByteBuffer data = ByteBuffer.newByteBuffer("abc").getData();
        // The wrapped data decodes as UTF-8 back to the original string.
        assertEquals("abc", StandardCharsets.UTF_8.decode(data).toString());
    }

    @Test
    public void identityDirectoryAndInvites() {
        // Identity and invitee details come from the chalk_* environment keys.
        ChalkIAMService iam = services(Map.of("chalk_user_id", "u1", "chalk_user_first_name", "Ann", "chalk_user_last_name", "Lee",
                "chalk_invitee_info", "bram.okafor@example.com")).getChalkIAMService();
        assertEquals("u1", iam.getUserId());
        // The display name is the first name, a space, and the last name.
        assertEquals("Ann Lee", iam.getUserDisplayName());
        assertEquals("L", iam.getUserLastInitial());
        // The other user's initials are derived from the invitee info.
        assertEquals("BO", iam.getOtherUserInitials());
        // An uppercase query still finds the invitee entry, so directory matching ignores case;
        // the result is JSON that EmailInviteUtilities parses.
        assertEquals("bram.okafor@example.com", EmailInviteUtilities.parseJson(iam.queryUsersFromCompanyDirectory("OKAFOR")).get(0).mEmail);
        // A query that matches nothing gives an empty list instead of an error.
        assertTrue(EmailInviteUtilities.parseJson(iam.queryUsersFromCompanyDirectory("nobody")).isEmpty());
        assertTrue(iam.sendConnectCodeSessionInvite("123456789", "session-1", new StringVector(new String[] {"a@b.com"})));
        // The invite is reported in the log with its session, code and recipient.
        assertTrue(logged("session-1 with code 123456789 sent to a@b.com"));
    }

    @Test
    public void pubSubDeliversToMatchingSubscriptions() throws Exception {
        PubSubService pubSub = services(Map.of()).getPubSubService();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The returned id is what unsubscribe takes later.
        long all = pubSub.subscribeToAllEvents(PubSubEventReceiverCallback.fromIntf(e -> received.add("all " + e.getEvent())));
        StringSet lobby = new StringSet();
        lobby.add("lobby");
        pubSub.subscribeToAllEventsByPublishers(PubSubEventReceiverCallback.fromIntf(e -> received.add("lobby " + e.getEvent())), lobby);
        // Matches only publisher "lobby" with event 2.
        pubSub.subscribeToSpecificEvent(PubSubEventReceiverCallback.fromIntf(e -> received.add("specific " + e.getEvent())), "lobby", 2);
        // One publish from "lobby" with event 2 matches all three subscriptions.
        pubSub.publishEventAsync(new PubSubService.Event("lobby", 0, 2));
        Set<String> first = new HashSet<>();
        // Delivery order across subscriptions is not fixed, so the three messages are gathered
        // into a set.
        for (int i = 0; i < 3; i++) {
            first.add(received.poll(5, TimeUnit.SECONDS));
        }
        assertEquals(Set.of("all 2", "lobby 2", "specific 2"), first);
        pubSub.unsubscribe(all);
        // With the catch-all subscription gone, event 1 from "lobby" matches only the publisher
        // subscription.
        pubSub.publishEventAsync(new PubSubService.Event("lobby", 0, 1));
        // "ui" matches none of the remaining subscriptions, since both are limited to "lobby".
        pubSub.publishEventAsync(new PubSubService.Event("ui", 0, 2));
        assertEquals("lobby 1", received.poll(5, TimeUnit.SECONDS));
        // The short poll confirms that nothing else arrives.
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void sharedStateKeepsValuesAndNotifies() throws Exception {
        SharedStateService state = services(Map.of()).getSharedStateService();
        BlockingQueue<String> seen = new LinkedBlockingQueue<>();
        // The callback reads the state from the delivering thread, so it sees the value after the
        // update.
        state.subscribeToSharedStateChangedEvents(PubSubEventReceiverCallback.fromIntf(e -> seen.add(state.getCurrentState("color"))));
        state.requestUpdateToState("color", "red");
        assertEquals("red", seen.poll(5, TimeUnit.SECONDS));
        // A key that was never set reads as an empty string, not null.
        assertEquals("", state.getCurrentState("size"));
    }

    @Test
    public void analyticsAndRenderer() {
        RuntimeServices services = services(Map.of());
        services.getAnalyticsService().send("call", "ended", 2, "seconds");
        // The event is logged with its category, action, dimension value and metric.
        assertTrue(logged("Analytics call/ended dimensions 2 metric seconds"));

        SceneRenderer renderer = services.getSceneRenderer();
        renderer.start();
        renderer.setRenderSurfaceSize(640, 480);
        // The renderer reports enabled between start and stop, and resizing does not stop it.
        assertTrue(renderer.isEnabled());
        renderer.stop();
        assertFalse(renderer.isEnabled());
    }
}
