// Replacement of the app's SOAP server: account, profile, interest, matchup, friend request and invitation operations.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ChaxterServer.Req;
import server.ChaxterServer.Rows;
import server.Store.Account;
import server.Store.FriendRequest;
import server.Store.Interest;

class AccountOps {

    static void register(ChaxterServer s) {
        s.text("GetBaseURL", r -> r.server.getBaseUrl());
        s.text("SignUp", AccountOps::signUp);
        s.text("SignIn", AccountOps::signIn);
        s.text("SignInWithFacebook", AccountOps::signInWithFacebook);
        s.text("ForgotPassword", AccountOps::forgotPassword);
        s.text("SignOut", AccountOps::signOut);
        s.text("DeleteAccount", AccountOps::deleteAccount);
        s.text("ReactivateAccount", AccountOps::reactivateAccount);
        s.table("GetProfile", AccountOps::getProfile);
        s.upload("UploadImage", AccountOps::uploadImage);
        s.table("GetAllActiveInterests", AccountOps::getAllActiveInterests);
        s.text("UpdateUserInterests", AccountOps::updateUserInterests);
        s.table("GetAllUserInterests", AccountOps::getAllUserInterests);
        s.table("GetChaxtersBasedOnInterestsAndNearBy", AccountOps::getChaxtersBasedOnInterestsAndNearBy);
        s.text("SendFriendRequest", AccountOps::sendFriendRequest);
        s.text("AcceptRejectFriendRequests", AccountOps::acceptRejectFriendRequests);
        s.table("GetInviteEmailContents1", AccountOps::getInviteEmailContents1);
    }

    static Object signUp(Req r) {
        Store s = r.store();
        String email = r.p("EmailAddress").trim();
        if (email.isEmpty()) {
            return "false|1288";
        }
        Account old = s.byEmail(email);
        if (old != null) {
            return old.deleted ? "false|1440|This account was deleted|" + old.id : "false|1244";
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "false|1302";
        }
        if (r.p("Password").length() < 6) {
            return "false|1293";
        }
        Account a = s.newAccount(email, r.p("Password"));
        a.facebookId = r.p("FacebookIdentifier").trim();
        a.facebookName = r.p("FacebookUsername").trim();
        a.p.put("FirstName", r.p("Firstname").trim());
        a.p.put("LastName", r.p("Lastname").trim());
        a.p.put("Gender", String.valueOf(Boolean.parseBoolean(r.p("Gender").trim())));
        // The app sends MM-dd-yyyy; rows carry it as a .NET date and as typed.
        Matcher d = Pattern.compile("(\\d\\d)-(\\d\\d)-(\\d{4})").matcher(r.p("Birthdate").trim());
        if (d.matches()) {
            a.p.put("Birthdate", d.group(3) + "-" + d.group(1) + "-" + d.group(2) + "T00:00:00");
            a.p.put("DisplayBirthDate", d.group());
        }
        return "true|" + a.id;
    }

    static Object signIn(Req r) {
        Account a = r.store().byEmail(r.p("UserName"));
        if (a == null) {
            return "false|1412";
        }
        if (a.deleted) {
            return "false|1439";
        }
        return a.password.equals(r.p("Password")) ? session(r.store(), a) : "false|1395";
    }

    static Object signInWithFacebook(Req r) {
        Account a = r.store().byFacebook(r.p("FacebookID").trim());
        if (a == null) {
            return "false|1412";
        }
        return a.deleted ? "false|1439" : session(r.store(), a);
    }

    /** true|UserID|Token|0 while interests were never set, else 1. */
    private static String session(Store s, Account a) {
        return "true|" + a.id + "|" + s.signIn(a) + "|" + (a.interestsSet ? "1" : "0");
    }

    static Object forgotPassword(Req r) {
        Account a = r.store().byEmail(r.p("Email"));
        return a != null && !a.deleted ? "true|1281" : "false|1284";
    }

    static Object signOut(Req r) {
        Account a = r.me();
        r.store().sessions.remove(r.pwd);
        if (!r.store().sessions.containsValue(a.id)) {
            a.p.put("OnlineStatus", "1");
        }
        return "true|0";
    }

    static Object deleteAccount(Req r) {
        Account a = r.me("UserID");
        a.deleted = true;
        a.p.put("AccountStatus", "0");
        r.store().signOut(a);
        return "true|1438";
    }

    /** Answers true|UserID|message or false|code|message: the app shows field 2. */
    static Object reactivateAccount(Req r) {
        Account a = r.store().account(r.p("UserID"));
        if (a == null) {
            return "false|1412|Account not found";
        }
        if (!a.deleted) {
            return "false|" + a.id + "|Your account is already active";
        }
        a.deleted = false;
        a.p.put("AccountStatus", "1");
        if (!r.p("NewPassword").isEmpty()) {
            a.password = r.p("NewPassword");
        }
        if (!r.p("FacebookIdentifier").trim().isEmpty()) {
            a.facebookId = r.p("FacebookIdentifier").trim();
            a.facebookName = r.p("FacebookUsername").trim();
        }
        return "true|" + a.id + "|Your account has been reactivated, please sign in";
    }

    static Object getProfile(Req r) {
        Account me = r.me();
        Account u = r.store().account(r.p("UserID"));
        if (u == null) {
            return null;
        }
        Store s = r.store();
        Map<String, Object> row = new LinkedHashMap<>(u.p);
        boolean friend = s.areFriends(me.id, u.id);
        row.put("CheckProfileUserStatus", friend ? "Friend" : s.pending(me.id, u.id) != null ? "Requested" : "");
        row.put("IsFriend", friend ? "1" : "0");
        r.server.profile.viewerCols(me, u, row);
        row.put("IsBlockBulletinFromThisUser", "0");
        row.put("LastChatSessionID", r.server.chat.oneToOne(me.id, u.id));
        int points = r.server.profile.points(u);
        row.put("GamePoints", String.valueOf(points));
        row.put("GameLevelImage", r.server.profile.levelImage(points));
        return new Rows().row("Table", row);
    }

    /** FileUpload.asmx/UploadImage: the profile picture (IsEditProfile 0) or a new gallery photo (1). */
    static Object uploadImage(Req r) throws Exception {
        Account a = r.me("UserID");
        byte[] image = r.file("Image");
        if (image == null) {
            return "false|" + a.id + "|3";
        }
        boolean gallery = "1".equals(r.p("IsEditProfile"));
        String name = gallery ? a.id + "_" + r.store().seq() : a.id;
        r.server.save("users/" + name + ".png", image);
        if (gallery) {
            a.photos.add(name);
        } else {
            a.p.put("ImageID", name);
        }
        return "true|" + a.id + "|1324|" + name;
    }

    static void interestRow(Rows rows, Interest i) {
        rows.row("ID", i.id, "Name", i.name, "FromAge", i.fromAge, "UptoAge", i.uptoAge);
    }

    static Object getAllActiveInterests(Req r) {
        r.me("UserID");
        Rows rows = new Rows();
        for (Interest i : r.store().interests) {
            if (i.name.toLowerCase().contains(r.p("SearchText").trim().toLowerCase())) {
                interestRow(rows, i);
            }
        }
        return rows.rows.isEmpty() ? null : rows;
    }

    static List<String> ids(String xml) {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("<id>\\s*(\\d+)\\s*</id>").matcher(xml);
        while (m.find()) {
            l.add(m.group(1));
        }
        return l;
    }

    static Object updateUserInterests(Req r) {
        Account a = r.me("UserID");
        a.interests.clear();
        for (String id : ids(r.p("InterestsXML"))) {
            if (r.store().interest(id) != null && !a.interests.contains(id)) {
                a.interests.add(id);
            }
        }
        a.interestsSet = true;
        return "true|0";
    }

    static Object getAllUserInterests(Req r) {
        r.me();
        Account u = r.store().account(r.p("UserID"));
        if (u == null || u.interests.isEmpty()) {
            return null;
        }
        Rows rows = new Rows();
        for (String id : u.interests) {
            interestRow(rows, r.store().interest(id));
        }
        return rows;
    }

    static int age(Account u) {
        try {
            return Period.between(LocalDate.parse(u.p.get("Birthdate").split("T")[0]), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The person columns the friend and matchup lists read. */
    static Map<String, Object> personRow(Req r, Account me, Account u) {
        Store s = r.store();
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ID", u.id);
        row.put("Fullname", (u.p.get("FirstName") + " " + u.p.get("LastName")).trim());
        row.put("ScreenName", u.p.get("FirstName"));
        row.put("GenderName", "true".equals(u.p.get("Gender")) ? "Male" : "Female");
        row.put("UserImageID", u.p.get("ImageID"));
        for (String k : ("City State Country College JobTitle Company AccountStatus OnlineStatus StatusLineText"
                + " ImageID Gender Birthdate IsFirstNameVisible IsLastNameVisible IsCityVisible IsStateVisible"
                + " IsCountryVisible IsCollegeVisible IsJobTitleVisible IsCompanyVisible IsEmailVisible IsGenderVisible"
                + " IsBirthDateVisible IsAgeVisible IsShowLocation AllowMessagesFromFriendsOnly AllowChatFromFriendsOnly").split(" ")) {
            row.put(k, u.p.get(k));
        }
        row.put("IsFriend", s.areFriends(me.id, u.id) ? "1" : "0");
        row.put("IsBlock", s.blockedEither(me.id, u.id) ? "1" : "0");
        row.put("IsShowOnDashboard", "1");
        row.put("IsRemovedProfile", "0");
        row.put("MyReportAbuseStatus", "0");
        row.put("LastChatSessionID", r.server.chat.oneToOne(me.id, u.id));
        row.put("GamePoints", String.valueOf(r.server.profile.points(u)));
        return row;
    }

    /**
     * People sharing the wanted interests (the given ones, else mine; by "Interest" or with interests
     * given), or by "Distance" those with a position within the miles given, nearest first; filtered,
     * one page from the 1-based row PageIndex.
     */
    static Object getChaxtersBasedOnInterestsAndNearBy(Req r) {
        Account me = r.me("UserID");
        Store s = r.store();
        List<String> wanted = ids(r.p("SelectedInterestXML"));
        boolean picked = !wanted.isEmpty(), distance = "Distance".equals(r.p("SearchCriteria").trim());
        if (!picked) {
            wanted = me.interests;
        }
        String name = r.p("SearchText").trim().toLowerCase();
        String gender = r.p("GenderName").trim();
        double from = num(r.p("FromAge"), 0), upto = num(r.p("UptoAge"), Integer.MAX_VALUE);
        double near = num(r.p("FromDistanceInMiles"), 0), far = num(r.p("UptoDistanceInMiles"), Double.MAX_VALUE);
        List<Map<String, Object>> found = new ArrayList<>();
        Map<Object, Double> miles = new IdentityHashMap<>();
        for (Account u : s.accounts) {
            int shared = 0;
            for (String id : u.interests) {
                shared += wanted.contains(id) ? 1 : 0;
            }
            String full = (u.p.get("FirstName") + " " + u.p.get("LastName")).toLowerCase();
            double d = me.hasLocation && u.hasLocation ? NetworkOps.miles(me, u) : -1;
            if (u == me || u.deleted || shared == 0 && ("Interest".equals(r.p("SearchCriteria")) || picked) || !full.contains(name)
                    || !gender.isEmpty() && !("true".equals(u.p.get("Gender")) ? "Male" : "Female").equalsIgnoreCase(gender)
                    || age(u) < from || age(u) > upto || distance && (d < 0 || d < near || d > far)) {
                continue;
            }
            Map<String, Object> row = personRow(r, me, u);
            row.put("TempMatches", String.valueOf(shared));
            row.put("TotalYears", String.valueOf(age(u)));
            miles.put(row, d);
            found.add(row);
        }
        found.sort(distance ? (a, b) -> Double.compare(miles.get(a), miles.get(b))
                : (a, b) -> Integer.parseInt((String) b.get("TempMatches")) - Integer.parseInt((String) a.get("TempMatches")));
        Rows rows = NetworkOps.page(r, found);
        return rows == null ? null : rows.row("Table1", Map.of("RowCount", found.size()));
    }

    /** The number in a filter field; the default when it is empty. */
    private static double num(String v, double dflt) {
        return v.trim().isEmpty() ? dflt : Double.parseDouble(v.trim());
    }

    /** RequestType Friend sends (or, when the other side asked first, accepts); Disconnected cancels mine. */
    static Object sendFriendRequest(Req r) {
        Account me = r.me("FromUserID");
        Store s = r.store();
        Account to = s.account(r.p("ToUserID"));
        if (to == null || to.deleted || to == me) {
            return "false|1";
        }
        FriendRequest mine = s.pending(me.id, to.id);
        if ("Disconnected".equals(r.p("RequestType").trim())) {
            if (mine == null) {
                return "false|1350";
            }
            close(s, mine, "Cancelled");
            return "true|1523";
        }
        if (mine != null || s.areFriends(me.id, to.id)) {
            return "false|1349";
        }
        FriendRequest theirs = s.pending(to.id, me.id);
        if (theirs != null) {
            close(s, theirs, "Accepted");
            s.befriend(me.id, to.id);
            return "true|1352";
        }
        // The request is answered by its notification row's ID (AcceptRejectFriendRequests' RequestID).
        Store.Notice n = s.notify(to.id, "NotificationType", "FriendRequest", "UserID", me.id, "FromUserId", me.id,
                "FromName", me.p.get("FirstName"), "Fullname", me.p.get("FirstName"), "ImageID", me.p.get("ImageID"),
                "Message", r.p("Message"));
        s.requests.add(new FriendRequest(n.cols.get("ID"), me.id, to.id, r.p("Message")));
        return "true|1344";
    }

    static Object acceptRejectFriendRequests(Req r) {
        Account me = r.me("UserID");
        FriendRequest q = r.store().request(r.p("RequestID"));
        if (q == null || !q.to.equals(me.id) || !"Pending".equals(q.status)) {
            return "false|1350";
        }
        boolean accept = "Accepted".equals(r.p("Status").trim());
        close(r.store(), q, accept ? "Accepted" : "Rejected");
        if (accept) {
            r.store().befriend(q.from, q.to);
        }
        return accept ? "true|1352" : "true|1353";
    }

    /** Answers a pending request; its notification goes with it. */
    private static void close(Store s, FriendRequest q, String status) {
        q.status = status;
        s.notices.removeIf(n -> n.cols.get("ID").equals(q.id));
    }

    /** Records the invited contacts and answers the invitation text the app sends them by SMS. */
    static Object getInviteEmailContents1(Req r) {
        Account me = r.me("UserID");
        JsonElement contacts = JsonParser.parseString(r.p("ContactsJson"));
        if (contacts.isJsonArray()) {
            for (JsonElement e : contacts.getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                r.store().invites.add(new Store.Invite(me.id, str(c, "Fullname"), str(c, "PhoneNo"), str(c, "Email")));
            }
        }
        String text = me.p.get("FirstName") + " invites you to Chaxter, the app to meet people who share your interests."
                + " Join at " + r.server.getBaseUrl();
        return new Rows().row("plaintextcontents", text);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
