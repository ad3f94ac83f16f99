// Replacement of the app's SOAP server: the operations of people, search and notifications.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import server.ChaxterServer.Req;
import server.ChaxterServer.Rows;
import server.Store.Account;
import server.Store.Notice;

/*
 * Notifications: record them with store.notify(toUserId, "Col", value, ...); ID and CreatedDate come
 * by themselves, a given "ID" replaces the fresh one. The list (ActNotifications, NotificationAdapter)
 * answers them newest first with the columns given; each type needs:
 * - every type: NotificationType, FromUserId (who caused it), ImageID (that user's image, no extension).
 * - "StatusLine" (a friend's new headline): Fullname, StatusLineText.
 * - "admingcm" (a message from the service): FromName, StatusLineText.
 * - "FriendRequest": ID = the request's id (Accept/Decline send it as RequestID), FromName, Message.
 *   Listed while the request is pending only.
 * - "RecommendEvents": ID = the event's id (the row opens ActEventDetail with it), EventImageID, Name,
 *   Location, StartMMDD, EventDateTime, EndMMDD, EventEnd, TotalAttending, Interests
 *   (<ists><ist><id>N</id><name>Name</name></ist>...</ists>, "" for none).
 * - a type ending in "BulletIn" (e.g. "ApplaudBulletIn", "CommentBulletIn"; applaud, comments and the
 *   tagged users act on ID): ID = the post's id, Fullname (who caused it), Message (Meme JSON when
 *   Uploadtype is "5"), Uploadtype ("1" text, "2" video, "3"/"4" image, "5" meme, "" none), Filename,
 *   TotalApplauds and TotalComments (numbers), IsApplaud ("1" when the recipient applauded it),
 *   FriendNames (the tagged names, "" hides the line). notify answers the Notice: its cols may be
 *   updated later (counts).
 */
class NetworkOps {
    /**
     * Search rows of other parts for the caller and the search text: each row a column map with its
     * SearchType ("Event": EventID, CreatedBy and the event row; "Bulletin": the post row with FullName
     * and ImageID). Joined in the constructor, e.g. search.add(s.events::searchRows).
     */
    final List<BiFunction<Req, String, List<Map<String, Object>>>> search = new ArrayList<>();
    /** Texts of other parts whose #hashtags the search suggests (post messages and the like). */
    final List<Function<Store, List<String>>> tagTexts = new ArrayList<>();

    NetworkOps(ChaxterServer s) {
        s.text("UpdateMyGPSLocation", this::updateMyGPSLocation);
        s.text("GetHashTagsForAutocompleteByHashTag", this::getHashTags);
        s.table("GetChaxtersBySearchWord", this::getChaxtersBySearchWord);
        s.table("GetAllNotificationListForUser", this::getAllNotificationListForUser);
        search.add(s.feed::searchRows);
        tagTexts.add(st -> s.feed.posts.stream().map(p -> p.message).collect(Collectors.toList()));
        search.add(s.events::searchRows);
    }

    Object updateMyGPSLocation(Req r) {
        Account me = r.me("UserID");
        try {
            me.lat = Double.parseDouble(r.p("LastKnownLatitude").trim());
            me.lng = Double.parseDouble(r.p("LastKnowLongitude").trim());
        } catch (NumberFormatException e) {
            return "false|1";
        }
        me.hasLocation = true;
        return "true|0";
    }

    /** Miles between two accounts' last positions (great circle). */
    static double miles(Account a, Account b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    /** true|#a,#b: the hashtags in headlines and in the other parts' texts; false when there are none. */
    Object getHashTags(Req r) {
        r.me("UserID");
        List<String> texts = new ArrayList<>();
        for (Account a : r.store().accounts) {
            texts.add(a.p.get("StatusLineText"));
        }
        for (Function<Store, List<String>> f : tagTexts) {
            texts.addAll(f.apply(r.store()));
        }
        Set<String> tags = new LinkedHashSet<>();
        for (String t : texts) {
            Matcher m = Pattern.compile("#\\w+").matcher(t);
            while (m.find()) {
                tags.add(m.group().toLowerCase());
            }
        }
        return tags.isEmpty() ? "false|0" : "true|" + String.join(",", tags);
    }

    private static String flag(Account u, String col) {
        return "true".equals(u.p.get(col)) ? "1" : "0";
    }

    /** People whose name or headline holds the text, then the other parts' rows; one page from row PageIndex. */
    Object getChaxtersBySearchWord(Req r) {
        Account me = r.me("UserID");
        Store s = r.store();
        String text = r.p("SearchText").trim();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Account u : s.accounts) {
            String words = (u.p.get("FirstName") + " " + u.p.get("LastName") + " " + u.p.get("StatusLineText")).toLowerCase();
            if (u == me || u.deleted || !words.contains(text.toLowerCase())) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("SearchType", "Chaxter");
            row.put("ID", u.id);
            row.put("FullName", (u.p.get("FirstName") + " " + u.p.get("LastName")).trim());
            row.put("ScreenName", u.p.get("FirstName"));
            for (String k : "Birthdate City State Country OnlineStatus StatusLineText ImageID".split(" ")) {
                row.put(k, u.p.get(k));
            }
            row.put("LastChatSessionID", r.server.chat.oneToOne(me.id, u.id));
            row.put("Gender", flag(u, "Gender"));
            row.put("IsAgeVisible", flag(u, "IsAgeVisible"));
            row.put("IsShowLocation", flag(u, "IsShowLocation"));
            row.put("IsBlock", s.blockedEither(me.id, u.id) ? "1" : "0");
            found.add(row);
        }
        for (BiFunction<Req, String, List<Map<String, Object>>> f : search) {
            found.addAll(f.apply(r, text));
        }
        return page(r, found);
    }

    /** The rows from the 1-based row PageIndex, PageSize of them; null past the end. */
    static Rows page(Req r, List<? extends Map<String, ?>> all) {
        int first = Math.max(Integer.parseInt(r.p("PageIndex").trim()), 1) - 1;
        if (first >= all.size()) {
            return null;
        }
        Rows rows = new Rows();
        for (Map<String, ?> row : all.subList(first, Math.min(first + Integer.parseInt(r.p("PageSize").trim()), all.size()))) {
            rows.row("Table", row);
        }
        return rows;
    }

    Object getAllNotificationListForUser(Req r) {
        Account me = r.me("UserID");
        Store s = r.store();
        List<Map<String, String>> mine = new ArrayList<>();
        for (int i = s.notices.size() - 1; i >= 0; i--) {
            Notice n = s.notices.get(i);
            boolean request = "FriendRequest".equals(n.cols.get("NotificationType"));
            Store.FriendRequest q = request ? s.request(n.cols.get("ID")) : null;
            if (n.to.equals(me.id) && (!request || q != null && "Pending".equals(q.status))) {
                mine.add(n.cols);
            }
        }
        return page(r, mine);
    }
}
