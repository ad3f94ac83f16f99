// Replacement of the app's SOAP server: the operations of profiles, photos, settings and the main tabs.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ChaxterServer.Req;
import server.ChaxterServer.Rows;
import server.Store.Account;

class ProfileOps {

    /** A part's rows for a user's activity feed as the viewer sees them, each with an ISO CreatedDateTime to order by. */
    interface Activity {
        List<Map<String, Object>> rows(Account viewer, Account user);
    }

    /** A badge count of GetAllStatisticsForUser2 for the caller (the request holds the LastCheckDate* params). */
    interface Count {
        int of(Account me, Req r);
    }

    static final String[] MUTES = "IsEventMuted IsChatMuted IsPrivateMessageMuted IsDashboardUpdateMuted IsApplaudMuted IsNewsFeedUpdateMuted".split(" ");

    /** Sources of activity rows: the photo rows here; other parts add theirs (posts, events) in their constructors. */
    final List<Activity> activity = new ArrayList<>();
    /** Badge counts by column; other parts put TotalFriendBulletinPost, TotalEventAttendToday, TotalUpdatedChatSession. */
    final Map<String, Count> counts = new LinkedHashMap<>();
    /** Abuse reports: "Type target reporter" -> comments. */
    final Map<String, String> reports = new HashMap<>();
    /** "me friend" -> the mute flags I set for that friend, "true" when muted. */
    final Map<String, Map<String, String>> mutes = new HashMap<>();
    /** Game levels from gamelevels.csv: the points a level starts from -> its image under Uploads/gamelevel. */
    final TreeMap<Integer, String> levels = new TreeMap<>();
    private final ChaxterServer server;

    ProfileOps(ChaxterServer s) throws IOException {
        server = s;
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("chaxter.data", "stubs/server")).resolve("gamelevels.csv"));
        for (String line : lines.subList(1, lines.size())) {
            String[] c = line.split(",");
            if (c.length == 2) {
                levels.put(Integer.parseInt(c[0].trim()), c[1].trim());
                s.save("gamelevel/" + c[1].trim(), ChaxterServer.png(200 + levels.size()));
            }
        }
        s.table("GetAllStatisticsForUser2", this::statistics);
        s.table("GetAllActivityFeedForUser", this::activityFeed);
        s.text("ReportedAbused", this::reportedAbused);
        s.text("BlockUnblockPersonNew", this::blockUnblock);
        s.text("GetAllUserPhotos", this::photos);
        s.text("RemoveUserPhoto", this::removePhoto);
        s.text("MakePhotoAsProfilePicture1", this::makeProfilePicture);
        s.text("UpdateProfile", this::updateProfile);
        s.text("UpdateStatusLine", this::updateStatusLine);
        s.text("ChangePassword", this::changePassword);
        s.text("RemoveFriend", this::removeFriend);
        s.text("UpdateFriendMuteNotifications", this::updateFriendMutes);
        s.table("GetMyFriends", this::myFriends);
        activity.add(this::photoRows);
        counts.put("TotalFriendRequests", (me, r) -> (int) r.store().requests.stream()
                .filter(q -> q.to.equals(me.id) && q.status.equals("Pending")).count());
        counts.put("TotalFriendBulletInEvent", (me, r) -> (int) r.store().notices.stream()
                .filter(n -> n.to.equals(me.id) && unread(n.cols.get("CreatedDate"), r.p("LastCheckDateProfile").trim())).count());
    }

    /** Whether the local time is newer than the last look (the app keeps it in UTC; "" = never). */
    static boolean unread(String created, String since) {
        return since.isEmpty() || LocalDateTime.parse(created).atZone(ZoneId.systemDefault())
                .withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime().isAfter(LocalDateTime.parse(since));
    }

    static String now(ZoneId zone) {
        return DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(LocalDateTime.now(zone).withNano(0));
    }

    static String name(Account a) {
        return (a.p.get("FirstName") + " " + a.p.get("LastName")).trim();
    }

    /** The profile columns that depend on who looks: my mute flags for that friend and whether I blocked them. */
    void viewerCols(Account me, Account u, Map<String, Object> row) {
        Map<String, String> m = mutes.getOrDefault(me.id + " " + u.id, Map.of());
        for (String k : MUTES) {
            row.put(k + "Friend", m.getOrDefault(k, "false"));
        }
        row.put("IsBlocked", server.store.blocks.contains(me.id + " " + u.id) ? "1" : "0");
    }

    /** A user's game points: one per post, comment and event they made. */
    int points(Account u) {
        int n = 0;
        for (FeedOps.Post p : server.feed.posts) {
            n += p.owner.equals(u.id) ? 1 : 0;
            for (FeedOps.Comment c : p.comments) {
                n += c.owner.equals(u.id) ? 1 : 0;
            }
        }
        for (EventOps.Event e : server.events.events) {
            n += e.createdBy.equals(u.id) ? 1 : 0;
            for (EventOps.Comment c : e.comments) {
                n += c.userId.equals(u.id) ? 1 : 0;
            }
        }
        return n;
    }

    /** The image of the highest level the points reach. */
    String levelImage(int points) {
        return levels.floorEntry(points).getValue();
    }

    boolean reported(String type, String target, String by) {
        return reports.containsKey(type + " " + target + " " + by);
    }

    Object statistics(Req r) {
        Account me = r.me("UserID");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("CurrentUTCDateTime", now(ZoneOffset.UTC));
        row.put("CurrentDateTime", now(ZoneId.systemDefault()));
        for (String k : "TotalFriendRequests TotalFriendBulletInEvent TotalFriendBulletinPost TotalEventAttendToday TotalUpdatedChatSession".split(" ")) {
            row.put(k, counts.containsKey(k) ? counts.get(k).of(me, r) : 0);
        }
        return new Rows().row("Table", row);
    }

    /** Every source's rows for the user, newest first, one page from the 1-based row PageIndex. */
    Object activityFeed(Req r) {
        Account me = r.me("UserID");
        Account u = r.store().account(r.p("FriendID"));
        if (u == null) {
            return null;
        }
        List<Map<String, Object>> all = new ArrayList<>();
        for (Activity a : activity) {
            all.addAll(a.rows(me, u));
        }
        all.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("CreatedDateTime"))).reversed());
        int first = Math.max(Integer.parseInt(r.p("PageIndex").trim()), 1) - 1;
        int last = Math.min(first + Integer.parseInt(r.p("PageSize").trim()), all.size());
        if (first >= last) {
            return null;
        }
        Rows rows = new Rows();
        for (Map<String, Object> row : all.subList(first, last)) {
            rows.row("Table", row);
        }
        return rows;
    }

    /** One "userphoto" row per stored photo of the user (gallery and profile picture), dated by its upload. */
    List<Map<String, Object>> photoRows(Account viewer, Account u) {
        List<String> names = new ArrayList<>(u.photos);
        if (!names.contains(u.p.get("ImageID"))) {
            names.add(u.p.get("ImageID"));
        }
        List<Map<String, Object>> l = new ArrayList<>();
        for (String n : names) {
            File f = server.uploads.resolve("users/" + n + ".png").toFile();
            if (f.isFile()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("ID", n);
                row.put("ActivityFeedType", "userphoto");
                row.put("CreatedBy", u.id);
                row.put("CreatedByName", name(u));
                row.put("ImageID", u.p.get("ImageID") + ".png");
                row.put("PhotoName", n + ".png");
                row.put("Filename", "Uploads/users/" + n + ".png");
                row.put("CreatedDateTime", LocalDateTime.ofInstant(Instant.ofEpochMilli(f.lastModified()), ZoneId.systemDefault()).toString());
                l.add(row);
            }
        }
        return l;
    }

    /** Profile: ReportedValue is the user; Bulletin and EVENT: ReportID is the post or event. A repeat updates the comment. */
    Object reportedAbused(Req r) {
        Account me = r.me("UserID");
        String type = r.p("Type").trim();
        String target = type.equals("Profile") ? r.p("ReportedValue").trim() : r.p("ReportID").trim();
        if (target.isEmpty() || type.equals("Profile") && r.store().account(target) == null) {
            return "false|1";
        }
        return reports.put(type + " " + target + " " + me.id, r.p("Comments")) == null ? "true|1436" : "true|1435";
    }

    /** The request carries no flag: blocks when I had not blocked them, else unblocks. */
    Object blockUnblock(Req r) {
        Account me = r.me("UserID");
        Account u = r.store().account(r.p("BlockedUserID"));
        if (u == null || u == me) {
            return "false|1";
        }
        if (!r.store().blocks.remove(me.id + " " + u.id)) {
            r.store().blocks.add(me.id + " " + u.id);
        }
        return "true|0";
    }

    Object photos(Req r) {
        r.me();
        Account u = r.store().account(r.p("UserID"));
        return u == null ? "false|1" : u.photos.isEmpty() ? "true" : "true|" + String.join(",", u.photos);
    }

    Object removePhoto(Req r) {
        return r.me().photos.remove(r.p("ImageName").trim()) ? "true|1495" : "false|1";
    }

    Object makeProfilePicture(Req r) {
        Account me = r.me("UserID");
        String name = r.p("ImageName").trim();
        if (!me.photos.contains(name)) {
            return "false|1";
        }
        me.p.put("ImageID", name);
        return "true|1496|" + me.id + "|" + name;
    }

    Object updateProfile(Req r) {
        Account a = r.me("UserID");
        String[] cols = {"FirstName", "Firstname", "LastName", "Lastname", "City", "City", "State", "State", "Country", "Country",
                "College", "College", "JobTitle", "Jobtitle", "Company", "Company"};
        for (int i = 0; i < cols.length; i += 2) {
            a.p.put(cols[i], r.p(cols[i + 1]).trim());
        }
        String[] flags = {"IsFirstNameVisible", "IsFirstnameVisible", "IsLastNameVisible", "IsLastnameVisible", "IsCityVisible", "IsCityVisible",
                "IsStateVisible", "IsStateVisible", "IsCountryVisible", "IsCountryVisible", "IsCollegeVisible", "IsCollegeVisible",
                "IsJobTitleVisible", "IsJobTitleVisible", "IsCompanyVisible", "IsCompanyVisible", "IsEmailVisible", "IsEmailVisible",
                "IsGPSEnable", "IsGPSEnable", "IsAgeVisible", "IsAgeVisible", "IsGenderVisible", "IsGenderVisible",
                "IsBirthDateVisible", "IsBirthdateVisible", "AllowMessagesFromFriendsOnly", "AllowMessagesFromFriendsOnly",
                "AllowChatFromFriendsOnly", "AllowChatFromFriendsOnly", "IsShowLocation", "IsShowLocation"};
        for (int i = 0; i < flags.length; i += 2) {
            a.p.put(flags[i], String.valueOf("1".equals(r.p(flags[i + 1]).trim())));
        }
        a.p.put("ShowScreenNameOnly", String.valueOf("true".equals(r.p("ShowScreenNameOnly").trim())));
        a.p.put("Gender", String.valueOf("true".equals(r.p("Gender").trim())));
        // MM-dd-yyyy as typed on the form, or yyyy-MM-dd as the profile rows gave it back.
        Matcher d = Pattern.compile("(\\d\\d)-(\\d\\d)-(\\d{4})|(\\d{4})-(\\d\\d)-(\\d\\d)").matcher(r.p("Birthdate").trim());
        if (d.matches()) {
            String y = d.group(1) != null ? d.group(3) : d.group(4), m = d.group(1) != null ? d.group(1) : d.group(5),
                    day = d.group(1) != null ? d.group(2) : d.group(6);
            a.p.put("Birthdate", y + "-" + m + "-" + day + "T00:00:00");
            a.p.put("DisplayBirthDate", m + "-" + day + "-" + y);
        }
        return "true|0";
    }

    /** Sets my headline and tells each of my friends with a StatusLine notification. */
    Object updateStatusLine(Req r) {
        Account me = r.me("UserID");
        String text = r.p("StatusLine").trim();
        if (text.isEmpty()) {
            return "false|1";
        }
        me.p.put("StatusLineText", text);
        for (Account f : r.store().accounts) {
            if (r.store().areFriends(me.id, f.id)) {
                r.store().notify(f.id, "NotificationType", "StatusLine", "UserID", me.id, "FromUserId", me.id, "Fullname", name(me),
                        "ImageID", me.p.get("ImageID"), "StatusLineText", text, "StatusLineTime", now(ZoneId.systemDefault()));
            }
        }
        return "true|1329";
    }

    Object changePassword(Req r) {
        Account me = r.me();
        if (!me.email.equalsIgnoreCase(r.p("Username").trim()) || !me.password.equals(r.p("Oldpassword"))) {
            return "false|1286";
        }
        if (r.p("Newpassword").length() < 6 || !r.p("Newpassword").equals(r.p("ConfirmNewpassword"))) {
            return "false|1293";
        }
        me.password = r.p("Newpassword");
        return "true|1285";
    }

    Object removeFriend(Req r) {
        Account me = r.me("UserID");
        String f = r.p("FriendID").trim();
        if (!r.store().areFriends(me.id, f)) {
            return "false|1";
        }
        r.store().friends.remove(me.id + " " + f);
        r.store().friends.remove(f + " " + me.id);
        return "true|0";
    }

    /** "1" mutes a kind of alert from that friend, "0" lets it through. */
    Object updateFriendMutes(Req r) {
        Account me = r.me("UserID");
        String f = r.p("FriendUserID").trim();
        if (!r.store().areFriends(me.id, f)) {
            return "false|1";
        }
        Map<String, String> m = new HashMap<>();
        for (String k : MUTES) {
            m.put(k, String.valueOf("1".equals(r.p(k).trim())));
        }
        mutes.put(me.id + " " + f, m);
        return "true|0";
    }

    /** The friends of UserID (me or someone else) whose name holds SearchText. */
    Object myFriends(Req r) {
        Account me = r.me();
        Store s = r.store();
        Account u = s.account(r.p("UserID"));
        Rows rows = new Rows();
        for (Account f : s.accounts) {
            if (u != null && !f.deleted && s.areFriends(u.id, f.id)
                    && name(f).toLowerCase().contains(r.p("SearchText").trim().toLowerCase())) {
                Map<String, Object> row = AccountOps.personRow(r, me, f);
                row.put("IsBlock", s.blockedEither(me.id, f.id) ? "1" : "0");
                row.put("MyReportAbuseStatus", reported("Profile", f.id, me.id) ? "1" : "0");
                rows.row("Table", row);
            }
        }
        return rows.rows.isEmpty() ? null : rows;
    }
}
