package com.fenrotix.chaxter;

import static org.junit.Assert.assertTrue;

import com.fenrotix.chaxter.framework.User;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.ChaxterServer;

/** The server replacement for the tests, started once; the app reaches it through chaxter.weburl. */
public final class TestServer {
    public static final ChaxterServer server = ChaxterServer.start(0);

    static {
        // localhost here, 127.0.0.1 in the server's own GetBaseURL answer, so setURL can be seen
        System.setProperty("chaxter.weburl", "http://localhost:" + server.getPort() + "/nativesrv");
    }

    private TestServer() {
    }

    /** Forgets the signed-in user that the app keeps in static fields. */
    public static void reset() {
        User.USERID = "";
        User.TOKENID = "";
        User.setInstance(null);
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
