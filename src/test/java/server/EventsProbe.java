package server;

/** Test access to server state no screen shows. */
public final class EventsProbe {
    private EventsProbe() {
    }

    public static void befriend(ChaxterServer s, String a, String b) {
        s.store.befriend(a, b);
    }

    /** The featured-event ad logs, each "event user kind". */
    public static java.util.List<String> logs(ChaxterServer s) {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (String[] g : s.events.logs)
            l.add(g[0] + " " + g[1] + " " + g[2]);
        return l;
    }
}
