package kr.co.alrarix.taskit;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;

import kr.co.alrarix.taskit.contant.TaskitConstant;
import kr.co.alrarix.taskit.utils.StoreVersionChecker;

/**
 * Serves the store and in-house pages on this machine, where the build's settings point the check.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreVersionTest {

    private static final String PACKAGE = "kr.co.alrarix.taskit";

    private static HttpServer server;
    /**
     * Volatile because the server's threads read these pages while the test thread replaces them.
     */
    private static volatile String storePage;
    private static volatile String inhousePage;
    /** The server answers once this is open, or after 3 s. */
    private static volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * Set once any answer was sent after the 3 s wait ran out instead of after the gate opened.
     */
    private static volatile boolean answeredBeforeGateOpened;

    @BeforeClass
    public static void serve() throws IOException {
        // The port comes from the app's own URL constant, so the check connects to this server.
        int port = URI.create(TaskitConstant.APPSTORE_VERSIONCHECK_URL).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Each request reads the current field, so a page changed between checks is what the next
        // check gets.
        server.createContext("/store", exchange -> answer(exchange, storePage));
        server.createContext("/inhouse", exchange -> answer(exchange, inhousePage));
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void newerStoreVersionShowsTheOverlayWhoseButtonsOpenTheStoreOrCloseIt() throws Exception {
        storePage = page("2.0");
        TaskitApp app = TaskitHost.launch().get();
        awaitCheck(app);

        app.findViewById(R.id.updateConfirmButton).performClick();
        // Confirm opens the store page for the package through a market: URI.
        assertEquals(Uri.parse("market://details?id=" + PACKAGE), shadowOf(app).getNextStartedActivity().getData());

        app.findViewById(R.id.updateCancelButton).performClick();
        // Cancel takes the overlay off the screen, so its buttons can no longer be found.
        assertNull(app.findViewById(R.id.updateCancelButton));
    }

    @Test
    public void storeVersionNotNewerShowsNoneAndAResumeChecksAgainOffTheMainThread() throws Exception {
        storePage = page("1.9");
        ActivityController<TaskitApp> controller = TaskitHost.launch();
        TaskitApp app = controller.get();
        awaitCheck(app);
        assertNull(app.findViewById(R.id.updateConfirmButton));

        // A version that isn't a number also shows nothing.
        storePage = page("Varies with device");
        controller.pause().resume();
        awaitCheck(app);
        assertNull(app.findViewById(R.id.updateConfirmButton));

        storePage = page("1.11");
        // The closed gate holds the server's answer; resume must return and let countDown run
        // while the answer is still held. If the check ran on the main thread, the answer would
        // only go out after the 3 s timeout and set the flag.
        gate = new CountDownLatch(1);
        controller.pause().resume();
        gate.countDown();
        awaitCheck(app);
        assertFalse(answeredBeforeGateOpened);
        assertNotNull(app.findViewById(R.id.updateConfirmButton));

        // A recreated activity's resume checks for it alone, not for the one it replaced.
        Thread replacedCheck = check(app);
        controller.recreate();
        awaitCheck(controller.get());
        assertSame(replacedCheck, check(app));
    }

    @Test
    public void checkerReadsTheInHouseAndShortPagesAndAPageWithoutVersionGivesNull() {
        inhousePage = page("3.1");
        // With false, the version is read from the in-house page.
        assertEquals("3.1", StoreVersionChecker.getStoreVersion(PACKAGE, false));
        storePage = page("2.0");
        assertEquals("2.0", StoreVersionChecker.getStoreVersionFast(PACKAGE));

        storePage = "<html><body>No version here</body></html>";
        assertNull(StoreVersionChecker.getStoreVersionFast(PACKAGE));
        // With true, while the store page has no version, the in-house value 3.1 is what comes
        // back.
        assertEquals("3.1", StoreVersionChecker.getStoreVersion(PACKAGE, true));
    }

    private static String page(String version) {
        // Spaces surround the version, and the tests expect it back without them.
        return "<html><body><div class=\"content\" itemprop=\"softwareVersion\"> " + version + " </div></body></html>";
    }

    private static void answer(HttpExchange exchange, String page) throws IOException {
        try {
            // await returns false when the 3 s run out; OR-ing keeps the flag set once any answer
            // was late.
            answeredBeforeGateOpened |= !gate.await(3, SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still sends the page.
            Thread.currentThread().interrupt();
        }
        byte[] body = page.getBytes(UTF_8);
        // The body length is given up front, so the client knows where the response ends.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Waits for TaskitApp's version check thread, then lets the main thread show its result. */
    private static void awaitCheck(TaskitApp app) throws Exception {
        check(app).join();
        shadowOf(getMainLooper()).idle();
    }

    private static Thread check(TaskitApp app) throws Exception {
        // backgroundThread is private, so it is read by reflection.
        Field check = TaskitApp.class.getDeclaredField("backgroundThread");
        check.setAccessible(true);
        return (Thread) check.get(app);
    }
}
