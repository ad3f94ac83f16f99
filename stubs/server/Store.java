// Replacement of the app's SOAP server: its state in memory (accounts, sessions, friend requests, invitations) and the interest catalogue.
package server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    public static class Interest {
        final String id, name, fromAge, uptoAge;

        Interest(String id, String name, String fromAge, String uptoAge) {
            this.id = id;
            this.name = name;
            this.fromAge = fromAge;
            this.uptoAge = uptoAge;
        }
    }

    public static class Account {
        final String id;
        String email, password, facebookId = "", facebookName = "";
        boolean deleted, interestsSet;
        /** The last position UpdateMyGPSLocation gave; hasLocation false until then. */
        double lat, lng;
        boolean hasLocation;
        final List<String> interests = new ArrayList<>();
        final List<String> photos = new ArrayList<>();
        /** Profile columns, named as GetProfile answers them. */
        final Map<String, String> p = new LinkedHashMap<>();

        Account(String id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
            p.put("ID", id);
            p.put("Email", email);
            p.put("ImageID", id);
            p.put("AccountStatus", "1");
            p.put("OnlineStatus", "1");
            for (String k : ("FirstName LastName City State Country College JobTitle Company StatusLineText"
                    + " Gender Birthdate DisplayBirthDate").split(" ")) {
                p.put(k, "");
            }
            for (String k : ("IsFirstNameVisible IsLastNameVisible IsCityVisible IsStateVisible IsCountryVisible"
                    + " IsCollegeVisible IsJobTitleVisible IsCompanyVisible IsGenderVisible IsEmailVisible IsAgeVisible"
                    + " IsBirthDateVisible IsShowLocation").split(" ")) {
                p.put(k, "true");
            }
            for (String k : ("ShowScreenNameOnly IsGPSEnable AllowMessagesFromFriendsOnly AllowChatFromFriendsOnly IsEventMuted"
                    + " IsChatMuted IsPrivateMessageMuted IsApplaudMuted IsDashboardUpdateMuted IsNewsFeedUpdateMuted").split(" ")) {
                p.put(k, "false");
            }
        }
    }

    public static class FriendRequest {
        final String id, from, to, message;
        /** Pending, Accepted, Rejected or Cancelled. */
        String status = "Pending";

        FriendRequest(String id, String from, String to, String message) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.message = message;
        }
    }

    public static class Invite {
        final String from, name, phone, email;

        Invite(String from, String name, String phone, String email) {
            this.from = from;
            this.name = name;
            this.phone = phone;
            this.email = email;
        }
    }

    final List<Interest> interests = new ArrayList<>();
    final List<Account> accounts = new ArrayList<>();
    /** Session token -> user id. */
    final Map<String, String> sessions = new HashMap<>();
    final List<FriendRequest> requests = new ArrayList<>();
    /** "a b" for every friendship, both ways. */
    final Set<String> friends = new HashSet<>();
    final List<Invite> invites = new ArrayList<>();
    /** "a b" when a blocked b (BlockUnblockPersonNew). */
    final Set<String> blocks = new HashSet<>();
    /** Notifications the operations cause, newest last: each one's columns as the notification list answers them. */
    final List<Notice> notices = new ArrayList<>();
    private int seq;

    public static class Notice {
        final String to;
        final Map<String, String> cols = new LinkedHashMap<>();

        Notice(String to) {
            this.to = to;
        }
    }

    /** Records a notification for a user: its ID and CreatedDate, then the given (column, value) pairs. */
    Notice notify(String to, Object... pairs) {
        Notice n = new Notice(to);
        n.cols.put("ID", seq());
        n.cols.put("CreatedDate", java.time.LocalDateTime.now().withNano(0).toString());
        for (int i = 0; i < pairs.length; i += 2) {
            n.cols.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
        }
        notices.add(n);
        return n;
    }

    /** Whether either of the two users blocked the other. */
    boolean blockedEither(String a, String b) {
        return blocks.contains(a + " " + b) || blocks.contains(b + " " + a);
    }

    /** Reads the catalogue files from the data folder (interests.csv: id,name,fromAge,uptoAge). */
    Store(Path data) {
        try {
            List<String> lines = Files.readAllLines(data.resolve("interests.csv"));
            for (String line : lines.subList(1, lines.size())) {
                String[] c = line.split(",");
                if (c.length == 4) {
                    interests.add(new Interest(c[0].trim(), c[1].trim(), c[2].trim(), c[3].trim()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A fresh number for ids of requests, photos and the like. */
    String seq() {
        return String.valueOf(++seq);
    }

    Interest interest(String id) {
        for (Interest i : interests) {
            if (i.id.equals(id)) {
                return i;
            }
        }
        return null;
    }

    Account newAccount(String email, String password) {
        Account a = new Account(String.valueOf(accounts.size() + 1), email, password);
        accounts.add(a);
        return a;
    }

    Account account(String id) {
        for (Account a : accounts) {
            if (a.id.equals(id == null ? "" : id.trim())) {
                return a;
            }
        }
        return null;
    }

    Account byEmail(String email) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    Account byFacebook(String facebookId) {
        for (Account a : accounts) {
            if (!facebookId.isEmpty() && a.facebookId.equals(facebookId)) {
                return a;
            }
        }
        return null;
    }

    /** Opens a session and answers its token. */
    String signIn(Account a) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, a.id);
        a.p.put("OnlineStatus", "3");
        return token;
    }

    /** Closes every session of the account. */
    void signOut(Account a) {
        sessions.values().removeIf(a.id::equals);
        a.p.put("OnlineStatus", "1");
    }

    /** The live account of the session (user id + token), or null. */
    Account session(String userId, String token) {
        String id = token == null ? null : sessions.get(token);
        Account a = id != null && id.equals(userId) ? account(id) : null;
        return a == null || a.deleted ? null : a;
    }

    FriendRequest request(String id) {
        for (FriendRequest q : requests) {
            if (q.id.equals(id.trim())) {
                return q;
            }
        }
        return null;
    }

    /** The pending request from one user to another, or null. */
    FriendRequest pending(String from, String to) {
        for (FriendRequest q : requests) {
            if (q.from.equals(from) && q.to.equals(to) && q.status.equals("Pending")) {
                return q;
            }
        }
        return null;
    }

    boolean areFriends(String a, String b) {
        return friends.contains(a + " " + b);
    }

    void befriend(String a, String b) {
        friends.add(a + " " + b);
        friends.add(b + " " + a);
    }
}
