// Test access to the server replacement's state (package server).
package server;

import com.fenrotix.chaxter.TestServer;

public final class TestState {
    private TestState() {
    }

    /** The position UpdateMyGPSLocation stored for the user, or null. */
    public static double[] location(String userId) {
        Store.Account a = TestServer.server.store.account(userId);
        return a.hasLocation ? new double[] { a.lat, a.lng } : null;
    }

    /** Sets a headline as UpdateStatusLine (the profile part) does. */
    public static void headline(String userId, String text) {
        TestServer.server.store.account(userId).p.put("StatusLineText", text);
    }

    public static boolean friends(String a, String b) {
        return TestServer.server.store.areFriends(a, b);
    }
}
