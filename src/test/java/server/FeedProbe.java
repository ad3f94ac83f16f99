package server;

import com.fenrotix.chaxter.TestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the feed tests set or read in the server's state directly: places, blocks of people, notifications. */
public final class FeedProbe {
    private static int places;

    private FeedProbe() {
    }

    private static Store store() {
        return TestServer.server.store;
    }

    /** Puts the users together at a place of their own, two degrees of longitude from any other test's. */
    public static void together(String... ids) {
        places++;
        for (String id : ids) {
            Store.Account a = store().account(id);
            a.lat = 0;
            a.lng = -179 + 2 * (places % 179);
            a.hasLocation = true;
        }
    }

    /** Moves the user far from every test's place. */
    public static void away(String id) {
        store().account(id).lat = 45;
    }

    /** a blocks b (BlockUnblockPersonNew). */
    public static void block(String a, String b) {
        store().blocks.add(a + " " + b);
    }

    /** The columns of the notifications recorded for the user, oldest first. */
    public static List<Map<String, String>> notices(String to) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Store.Notice n : store().notices) {
            if (n.to.equals(to)) {
                l.add(n.cols);
            }
        }
        return l;
    }
}
