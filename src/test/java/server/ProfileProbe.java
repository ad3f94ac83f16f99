package server;

/** Lets the profile tests read server state that no screen shows. */
public final class ProfileProbe {
    private ProfileProbe() {
    }

    /** The comment of a user's abuse report, or null. */
    public static String report(ChaxterServer s, String type, String target, String by) {
        return s.profile.reports.get(type + " " + target + " " + by);
    }

    /** A profile column of the account. */
    public static String col(ChaxterServer s, String id, String col) {
        return s.store.account(id).p.get(col);
    }

    /** The ids of the account's interests. */
    public static java.util.List<String> interests(ChaxterServer s, String id) {
        return s.store.account(id).interests;
    }
}
