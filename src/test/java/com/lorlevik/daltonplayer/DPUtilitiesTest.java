package com.lorlevik.daltonplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorlevik.daltonplayer.atomSDK.CancellationToken;
import com.lorlevik.daltonplayer.atomSDK.CompletableStringMapFuture;
import com.lorlevik.daltonplayer.atomSDK.HttpHeaderProvider;
import com.lorlevik.daltonplayer.atomSDK.StringMap;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import java9.util.concurrent.CompletableFuture;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DPUtilitiesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Map<String, Headers> requests = new ConcurrentHashMap<>();
    private HttpsServer server;
    private HandshakeCertificates client;
    private String base;

    @Before
    public void recordContext() {
        DPUtilities.recordApplicationContext(app);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private File jpeg(int width, int height, String orientation) throws IOException {
        File file = new File(app.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return file;
    }

    /** The allowed https domain, as the allow-list in DPUtilities' class file names it. */
    private static String allowedDomain() throws IOException {
        try (InputStream in = DPUtilities.class.getResourceAsStream("DPUtilities.class")) {
            String constants = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            Matcher entry = Pattern.compile("\u0001\u0000(.)(\\.[a-z0-9-]+\\.[a-z]+)").matcher(constants);
            while (entry.find()) {
                if (entry.group(1).charAt(0) == entry.group(2).length()) {
                    return entry.group(2).substring(1);
                }
            }
        }
        throw new AssertionError("no allowed domain");
    }

    /** An https server on this machine under a host name of the allowed domain (the hosts file surefire names). */
    private void startServer() throws Exception {
        String host = "img." + allowedDomain();
        Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")), ("127.0.0.1 " + host + "\n").getBytes(StandardCharsets.UTF_8));
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(host).build();
        client = new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext()));
        base = "https://" + host + ":" + server.getAddress().getPort();
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.put(exchange.getRequestMethod() + " " + path, exchange.getRequestHeaders());
        if (path.equals("/moved.jpg")) {
            exchange.getResponseHeaders().add("Location", base + "/photo.jpg");
            exchange.sendResponseHeaders(302, -1);
        } else if (path.equals("/photo.jpg")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (OutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(Files.readAllBytes(jpeg(300, 100, "1").toPath()));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.getResponseHeaders().add("Last-Modified", "Thu, 01 Jan 2015 00:00:00 GMT");
            exchange.sendResponseHeaders(200, exchange.getRequestMethod().equals("HEAD") ? -1 : zipped.size());
            exchange.getResponseBody().write(exchange.getRequestMethod().equals("HEAD") ? new byte[0] : zipped.toByteArray());
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private URLConnectionConsumer trusting() {
        return connection -> ((HttpsURLConnection) connection).setSSLSocketFactory(client.sslSocketFactory());
    }

    @Test
    public void loadsFileBitmapsReorientedAndDownSampled() throws Exception {
        Uri photo = Uri.fromFile(jpeg(400, 200, "6"));
        Bitmap sampled = DPUtilities.getBitmap(app, photo, 50, 100, true, null, null, null);
        assertEquals(50, sampled.getWidth());
        assertEquals(100, sampled.getHeight());
        DPUtilities.BitmapInfo info = DPUtilities.getBitmapInfo(sampled);
        assertEquals(200, info.originalWidth);
        assertEquals(400, info.originalHeight);
        assertEquals(4, info.inSampleSize);
        Bitmap whole = DPUtilities.getBitmap(app, photo, Integer.MAX_VALUE, Integer.MAX_VALUE, false, null, null, null);
        assertEquals(400, whole.getWidth());
    }

    @Test
    public void fetchesBytesTextAndStreamsWithSizeHintsAndCancellation() throws Exception {
        File file = new File(app.getCacheDir(), "note.txt");
        Files.write(file.toPath(), "héllo".getBytes(StandardCharsets.UTF_8));
        Uri uri = Uri.fromFile(file);
        assertEquals("héllo", DPUtilities.getAsUtf8String(app, uri, null, null, null));
        assertEquals(6, DPUtilities.getAsByteArray(app, uri, null, null, null).length);
        long[] length = new long[1];
        try (InputStream in = DPUtilities.getInputStream(app, uri, null, null, null, length)) {
            assertEquals(6, length[0]);
        }
        byte[] data = {1, 2, 3, 4};
        assertArrayEquals(data, DPUtilities.readAsByteArray("short hint", new ByteArrayInputStream(data), 2, null));
        assertArrayEquals(data, DPUtilities.readAsByteArray("no hint", new ByteArrayInputStream(data), -1, null));
        CancellationToken cancelled = CancellationToken.newInstance();
        cancelled.cancel();
        assertThrows(CancellationException.class, () -> DPUtilities.getAsByteArray(app, uri, null, cancelled, null));
        assertThrows(IOException.class, () -> DPUtilities.getAsByteArray(app, Uri.fromFile(new File(app.getFilesDir(), "x")), null, null, null));
        Files.write(new File(app.getFilesDir(), "note.txt").toPath(), "user".getBytes(StandardCharsets.UTF_8));
        assertEquals("user", DPUtilities.getAsUtf8String(app, Uri.parse("app-user:///note.txt"), null, null, null));
    }

    @Test
    public void httpsFollowsRedirectsUnzipsAddsHopHeadersAndReportsErrors() throws Exception {
        startServer();
        HttpHeaderProvider.Intf hopHeaders = url -> {
            StringMap headers = new StringMap();
            headers.put("X-Hop", url.substring(url.lastIndexOf('/')));
            return CompletableStringMapFuture.completedFuture(headers);
        };
        Bitmap bitmap = DPUtilities.getBitmap(app, Uri.parse(base + "/moved.jpg"), 100, 50, false, hopHeaders, null, trusting());
        assertEquals(150, bitmap.getWidth());
        assertEquals(new Date(1420070400000L).getTime(), DPUtilities.getBitmapInfo(bitmap).lastModified);
        assertEquals("/moved.jpg", requests.get("GET /moved.jpg").getFirst("X-Hop"));
        assertEquals("/photo.jpg", requests.get("GET /photo.jpg").getFirst("X-Hop"));
        assertEquals("gzip", requests.get("GET /photo.jpg").getFirst("Accept-Encoding"));

        HttpResponseException missing = assertThrows(HttpResponseException.class, () -> DPUtilities.getAsByteArray(app, Uri.parse(base + "/missing"), null, null, trusting()));
        assertEquals(404, DPUtilities.getHttpErrorCode(missing));
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        DPUtilities.doHeadRequest(Uri.parse(base + "/photo.jpg"), Runnable::run, null).get();
        assertTrue(requests.containsKey("HEAD /photo.jpg"));

        assertFalse(DPUtilities.isUrlAllowed(new URL(base.replace("https", "http") + "/photo.jpg")));
        assertFalse(DPUtilities.isUrlAllowed(new URL("https://img" + allowedDomain() + "/photo.jpg")));
        assertFalse(DPUtilities.isUrlAllowed(new URL(base + "/photo.jpg?size=2")));
    }

    @Test
    public void offlineModeFollowsConnectivityAndAcceptsStaleCache() throws Exception {
        List<Boolean> connected = new ArrayList<>();
        DPUtilities.addNetworkOfflineListener(connected::add);
        DPUtilities.enableOfflineModeManagement(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DPUtilities.isOfflineMode());
        assertEquals(false, connected.get(connected.size() - 1));
        startServer();
        DPUtilities.getAsByteArray(app, Uri.parse(base + "/photo.jpg"), null, null, trusting());
        DPUtilities.setOfflineMode(false);
        assertEquals("max-stale=2592000", requests.get("GET /photo.jpg").getFirst("Cache-Control"));
    }

    @Test
    public void userAgentCarriesTheAddOn() {
        String plain = DPUtilities.getUserAgent();
        DPUtilities.setUserAgentAddOn("Client/2.0");
        assertEquals(plain + " Client/2.0", DPUtilities.getUserAgent());
    }

    @Test
    public void bitmapAndByteHelpers() throws Exception {
        Bitmap rgb = DPUtilities.convertRGB888BufferToBitmap(ByteBuffer.wrap(new byte[] {(byte) 255, 0, 0, 1, 2, 3}), 2, 1);
        assertEquals(Color.rgb(1, 2, 3), rgb.getPixel(1, 0));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DPUtilities.getSha1(ByteBuffer.wrap("abc".getBytes(StandardCharsets.UTF_8))));
        assertEquals(7, DPUtilities.newTransparentPlaceholderDrawable(7, 3).getIntrinsicWidth());
        assertEquals("1970-01-01T00:00:00.000Z", DPUtilities.getISO8601DateFormat().format(new Date(0)));
        assertEquals("io-1", DPUtilities.getNamedThreadFactory("io").newThread(() -> { }).getName());
        assertEquals(1, DPUtilities.calculateInSampleSize(100, 100, 100, 100));
        File tree = new File(app.getCacheDir(), "tree/a/b");
        assertTrue(tree.mkdirs() && new File(tree, "c").createNewFile());
        DPUtilities.deleteFile(new File(app.getCacheDir(), "tree"));
        assertFalse(new File(app.getCacheDir(), "tree").exists());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void uiHelpers() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View progress = new View(activity);
        CompletableFuture<Void> load = new CompletableFuture<>();
        DPUtilities.showProgressView(activity, progress, load);
        assertEquals(View.VISIBLE, progress.getVisibility());
        load.complete(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, progress.getVisibility());
        DPUtilities.enterImmersiveMode(activity);
        assertEquals(5894, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertTrue(DPUtilities.isUsingTabletUI(activity));
        Fragment parent = new ParentFragment();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        Fragment child = new Fragment();
        parent.getChildFragmentManager().beginTransaction().add(child, "child").commitNow();
        assertEquals(parent, DPUtilities.getFragmentOfType(child, ParentFragment.class));
        assertNull(DPUtilities.getFragmentOfType(child, Activity.class));
    }

    public static class ParentFragment extends Fragment {
    }

    @Test
    public void loadsOnlyAllowedClasses() {
        assertEquals(MapUtils.class, DPUtilities.loadClass(MapUtils.class.getName(), Object.class));
        assertNull(DPUtilities.loadClass(View.class.getName(), Object.class));
        assertNull(DPUtilities.loadClass(MapUtils.class.getName(), Runnable.class));
        StringBuilder built = DPUtilities.instantiate(StringBuilder.class, new Class<?>[] {String.class}, "x");
        assertEquals("x", built.toString());
    }
}
