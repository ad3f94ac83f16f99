package server;

import java.util.List;

/** The account state the tests read from the server replacement. */
public final class AccountState {

    private AccountState() {
    }

    /** The ID of the pending friend request from one user to another, or null. */
    public static String request(ChaxterServer s, String from, String to) {
        Store.FriendRequest q = s.store.pending(from, to);
        return q == null ? null : q.id;
    }

    public static boolean friends(ChaxterServer s, String a, String b) {
        return s.store.areFriends(a, b);
    }

    public static List<String> interests(ChaxterServer s, String userId) {
        return s.store.account(userId).interests;
    }
}
