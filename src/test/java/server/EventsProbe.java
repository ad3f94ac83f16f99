package server;

/** Test access to server state no screen shows. */
public final class EventsProbe {
    private EventsProbe() {
    }

    /** Puts the user at a position, as UpdateMyGPSLocation (the network part) does. */
    public static void place(ChaxterServer s, String userId, double lat, double lng) {
        Store.Account a = s.store.account(userId);
        a.lat = lat;
        a.lng = lng;
        a.hasLocation = true;
    }

    public static void befriend(ChaxterServer s, String a, String b) {
        s.store.befriend(a, b);
    }
}
