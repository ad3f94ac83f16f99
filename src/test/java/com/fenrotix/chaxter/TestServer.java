package com.fenrotix.chaxter;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.ChaxterServer;

/** The server replacement for the tests, started once; the app reaches it through chaxter.weburl and chaxter.searchurl. */
public final class TestServer {
    public static ChaxterServer server = ChaxterServer.start(0);

    static {
        // localhost here, 127.0.0.1 in the server's own GetBaseURL answer, so setURL can be seen.
        // Each Robolectric sandbox has its own server; an address given on the command line (the
        // README's start command) is kept.
        String own = "http://localhost:" + server.getPort() + "/nativesrv";
        if (System.getProperty("chaxter.weburl", own).equals(System.getProperty("chaxter.testurl", own))) {
            System.setProperty("chaxter.weburl", own);
            System.setProperty("chaxter.testurl", own);
            System.setProperty("chaxter.searchurl", "http://localhost:" + server.getPort() + "/customsearch/v1");
        }
    }

    private TestServer() {
    }

    private static Object application;

    /**
     * Forgets the signed-in user that the app keeps in static fields. The first call of each test
     * (each has its own application) also puts a server with no state on the same address.
     */
    public static void reset() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            int port = server.getPort();
            server.stop();
            server = ChaxterServer.start(port);
            // the app's one progress dialog outlives the screen of an earlier test
            SAHelper.hideProgreess();
        }
        User.USERID = "";
        User.TOKENID = "";
        User.setInstance(null);
    }

    /**
     * Signs a new user up and in through the app's own calls (password "secret1", male, born 1990)
     * and keeps the session as the app does; answers {user id, token}.
     */
    public static String[] signedIn(String name, String email) {
        reset();
        User u = User.getInstance();
        u.setFirstname(name);
        u.setEmailAddress(email);
        u.setPassword("secret1");
        u.setConfirmPassword("secret1");
        u.setGender(true);
        u.setBirthdate("01-15-1990");
        Context ctx = RuntimeEnvironment.getApplication();
        WebHelper.SignUp(ctx, "Test|signUp");
        String[] r = WebHelper.SignIn(ctx, "Test|signIn").split("\\|");
        User.USERID = r[1];
        User.TOKENID = r[2];
        ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("USERID", r[1])
                .putString("TOKENID", r[2]).putBoolean("isUpdateInterest", true).commit();
        return new String[] { r[1], r[2] };
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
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
