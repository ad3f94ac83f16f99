// Replacement of the app's SOAP server: the operations of chat sessions and messages.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import server.ChaxterServer.Req;
import server.ChaxterServer.Rows;
import server.Store.Account;

class ChatOps {
    /** Message times as the app reads them (UTC, 12-hour with AM/PM); the milliseconds make every time a distinct cursor. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss.SSS a", Locale.US)
            .withZone(ZoneOffset.UTC);
    /** Messages per history page. */
    static final int PAGE = 20;

    static class Member {
        boolean left, push = true;
    }

    static class Session {
        final String id, initiator;
        /** When it started, epoch milliseconds. */
        final long t = System.currentTimeMillis();
        boolean closed, locked;
        /** User id -> membership, in the order they joined. */
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<Msg> msgs = new ArrayList<>();

        Session(String id, String initiator) {
            this.id = id;
            this.initiator = initiator;
        }
    }

    static class Msg {
        final String id, user, text, attach;
        /** Epoch milliseconds, strictly increasing over all messages. */
        final long t;
        boolean deleted;
        /** The ids of the users who like it. */
        final Set<String> likes = new HashSet<>();

        Msg(String id, String user, String text, String attach, long t) {
            this.id = id;
            this.user = user;
            this.text = text;
            this.attach = attach;
            this.t = t;
        }
    }

    final List<Session> sessions = new ArrayList<>();
    private long lastTime;

    ChatOps(ChaxterServer s) {
        s.text("CreateChatSession", this::create);
        s.table("GetAllChatSessions", this::all);
        s.table("GetChatSessionByID", this::byId);
        s.table("GetChatSettings", this::settings);
        s.text("GetChatSessionNameByChatSessionID", this::title);
        s.text("ReceiveChatMessageJson", this::newer);
        s.text("ReceiveChatMessageNewJson", this::older);
        s.text("SendChatMessageGCM", this::send);
        s.upload("UploadChatAttachments1GCM", this::upload);
        s.text("DeleteChatMessage", this::delete);
        s.text("ChatMessageLikeDislike", this::like);
        s.table("GetMyFriendsForInviteToChat", this::friends);
        s.text("AddFriendToChatSession", this::addFriend);
        s.text("UpdateChatParticipant", this::leave);
        s.text("UpdateChatSession", this::close);
        s.text("UpdateChatLockConversation", this::lock);
        s.text("UpdateChatPushNotification", this::push);
        s.text("UpdateProfileOnlineStatus", this::online);
        s.profile.counts.put("TotalUpdatedChatSession", (me, r) -> (int) sessions.stream().filter(c -> !c.closed && active(c, me.id)
                && visible(c).stream().anyMatch(m -> !m.user.equals(me.id) && since(m.t, r.p("LastCheckDateChat").trim()))).count());
    }

    /** Whether the message time is in a later second than the last look at the chats (UTC; "" = never). */
    static boolean since(long t, String last) {
        return last.isEmpty() || t / 1000 > LocalDateTime.parse(last).toEpochSecond(ZoneOffset.UTC);
    }

    Session session(Req r) {
        for (Session c : sessions) {
            if (c.id.equals(r.p("ChatSessionID").trim())) {
                return c;
            }
        }
        return null;
    }

    /** My membership of the request's session, or null. */
    Member member(Req r, Account me) {
        Session c = session(r);
        return c == null ? null : c.members.get(me.id);
    }

    static String name(Account a) {
        return (a.p.get("FirstName") + " " + a.p.get("LastName")).trim();
    }

    static boolean active(Session c, String id) {
        Member m = c.members.get(id);
        return m != null && !m.left;
    }

    /** The members still in the chat, but me. */
    static List<Account> others(Store s, Session c, String me) {
        List<Account> l = new ArrayList<>();
        c.members.forEach((id, m) -> {
            if (!m.left && !id.equals(me)) {
                l.add(s.account(id));
            }
        });
        return l;
    }

    static String names(List<Account> l) {
        StringBuilder sb = new StringBuilder();
        for (Account a : l) {
            sb.append(sb.length() > 0 ? ", " : "").append(name(a));
        }
        return sb.toString();
    }

    Msg add(Session c, String id, String user, String text, String attach) {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        Msg m = new Msg(id, user, text, attach, lastTime);
        c.msgs.add(m);
        return m;
    }

    /** A cursor after every message so far. */
    String now() {
        return time(Math.max(System.currentTimeMillis(), lastTime + 1));
    }

    static String time(long t) {
        return TIME.format(Instant.ofEpochMilli(t));
    }

    static long time(String dt) {
        return Instant.from(TIME.parse(dt.trim())).toEpochMilli();
    }

    /** The id of the two users' open one-to-one chat, else "0" (rows and profiles give it as LastChatSessionID). */
    String oneToOne(String a, String b) {
        for (Session c : sessions) {
            if (!a.equals(b) && !c.closed && c.members.size() == 2 && active(c, a) && active(c, b)) {
                return c.id;
            }
        }
        return "0";
    }

    /** Answers the open one-to-one chat of the two users, else starts one: true|ID|FirstMessageDateTime (a cursor after its newest message). */
    Object create(Req r) {
        Account me = r.me("InitiatorUserID");
        Account to = r.store().account(r.p("ParticipantUserID"));
        if (to == null || to.deleted || to == me) {
            return "false|1";
        }
        String open = oneToOne(me.id, to.id);
        if (!open.equals("0")) {
            return "true|" + open + "|" + now();
        }
        Session c = new Session(r.store().seq(), me.id);
        c.members.put(me.id, new Member());
        c.members.put(to.id, new Member());
        sessions.add(c);
        return "true|" + c.id + "|" + now();
    }

    /** My open chats, latest activity first: names, the partner's picture and online state, the last message. */
    Object all(Req r) {
        Account me = r.me("UserID");
        List<Session> mine = new ArrayList<>();
        for (Session c : sessions) {
            if (!c.closed && active(c, me.id)) {
                mine.add(c);
            }
        }
        mine.sort((a, b) -> Long.compare(lastTime(b), lastTime(a)));
        Rows rows = new Rows();
        for (Session c : mine) {
            List<Account> others = others(r.store(), c, me.id);
            Account partner = others.isEmpty() ? me : others.get(0);
            List<Msg> msgs = visible(c);
            Msg last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
            long total = c.members.keySet().stream().filter(id -> active(c, id) && !id.equals(c.initiator)).count();
            rows.row("ID", c.id, "ChatParticipants", names(others), "TotalParticipants", total,
                    "OnlineStatus", partner.p.get("OnlineStatus"), "Initiator", c.initiator,
                    "InitiatorName", name(r.store().account(c.initiator)), "ImageID", partner.p.get("ImageID") + ".png",
                    "LastMessageText", last == null ? "" : last.text,
                    "LastMessageType", last == null ? "" : last.attach.equals("0") ? "TEXT" : last.attach.toUpperCase());
        }
        return rows.rows.isEmpty() ? null : rows;
    }

    static long lastTime(Session c) {
        return c.msgs.isEmpty() ? c.t : c.msgs.get(c.msgs.size() - 1).t;
    }

    static List<Msg> visible(Session c) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : c.msgs) {
            if (!m.deleted) {
                l.add(m);
            }
        }
        return l;
    }

    Object byId(Req r) {
        Account me = r.me();
        Session c = session(r);
        return c == null || !c.members.containsKey(me.id) ? null : new Rows().row("ID", c.id, "Initiator", c.initiator);
    }

    Object settings(Req r) {
        Account me = r.me("UserID");
        Member m = member(r, me);
        return m == null ? null : new Rows().row("IsLockConversation", session(r).locked, "IsSendChatPushNotification", m.push);
    }

    /** true|the names of the others in the chat. */
    Object title(Req r) {
        Account me = r.me("UserID");
        return member(r, me) == null ? "false|1" : "true|" + names(others(r.store(), session(r), me.id));
    }

    static JsonObject json(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** The messages as ChatMessage rows (Table) and the cursors (Table1). */
    JsonObject page(Store s, String me, List<Msg> msgs, Map<String, String> cursors) {
        JsonObject o = json("200", "");
        JsonArray t = new JsonArray();
        for (Msg m : msgs) {
            JsonObject row = new JsonObject();
            Account a = s.account(m.user);
            row.addProperty("id", m.id);
            row.addProperty("UserID", m.user);
            row.addProperty("ChatMessage", m.text);
            row.addProperty("Dt", time(m.t));
            row.addProperty("Attach", m.attach);
            row.addProperty("Fullname", name(a));
            row.addProperty("ImageID", a.p.get("ImageID"));
            row.addProperty("IsLiked", m.likes.contains(me));
            t.add(row);
        }
        o.add("Table", t);
        JsonObject c = new JsonObject();
        cursors.forEach(c::addProperty);
        JsonArray t1 = new JsonArray();
        t1.add(c);
        o.add("Table1", t1);
        return o;
    }

    /** The messages from DtTime on ("" = all); a closed chat answers an Action notice instead. */
    Object newer(Req r) {
        Account me = r.me("UserID");
        Member m = member(r, me);
        if (m == null) {
            return json("404", "Chat not found");
        }
        Session c = session(r);
        if (c.closed) {
            JsonObject o = json("200", "");
            JsonObject notice = new JsonObject();
            notice.addProperty("Action", "Close");
            notice.addProperty("Msg", "This chat has been closed.");
            JsonArray t = new JsonArray();
            t.add(notice);
            o.add("Table", t);
            return o;
        }
        String since = r.p("DtTime").trim();
        List<Msg> l = new ArrayList<>();
        for (Msg x : visible(c)) {
            if (!m.left && (since.isEmpty() || x.t >= time(since))) {
                l.add(x);
            }
        }
        return page(r.store(), me.id, l, Map.of("LastMessageDateTime", l.isEmpty() ? since : time(l.get(l.size() - 1).t)));
    }

    /** The page of messages before DtTime ("" = the newest page), oldest first, and whether I left. */
    Object older(Req r) {
        Account me = r.me("UserID");
        Member m = member(r, me);
        if (m == null) {
            return json("404", "Chat not found");
        }
        String before = r.p("DtTime").trim();
        long end = before.isEmpty() ? Long.MAX_VALUE : time(before);
        List<Msg> l = new ArrayList<>();
        for (Msg x : visible(session(r))) {
            if (x.t < end) {
                l.add(x);
            }
        }
        l = l.subList(Math.max(0, l.size() - PAGE), l.size());
        String first = l.isEmpty() ? before.isEmpty() ? now() : before : time(l.get(0).t);
        Map<String, String> cursors = new LinkedHashMap<>();
        cursors.put("FirstMessageDateTime", first);
        cursors.put("LastMessageDateTime", l.isEmpty() ? first : time(l.get(l.size() - 1).t));
        cursors.put("ParticipantsStatus", m.left ? "Left" : "Active");
        return page(r.store(), me.id, l, cursors);
    }

    /** The notice for a chat that takes no more messages from me, or null. */
    static String notice(Session c, Member m) {
        return c.closed ? "This chat has been closed." : m.left ? "You have left this chat." : null;
    }

    /** Text (Uri-encoded) or, with IsSentAttachment, "path|Sticker" / "path|Meme|text" (the meme in a file of its own). */
    Object send(Req r) throws Exception {
        Account me = r.me("UserID");
        Member m = member(r, me);
        if (m == null) {
            return "false|1";
        }
        Session c = session(r);
        if (notice(c, m) != null) {
            return "true|1524|" + notice(c, m);
        }
        String msg = r.p("Message").trim();
        if ("true".equals(r.p("IsSentAttachment").trim())) {
            String[] f = msg.split("\\|");
            boolean meme = f.length > 1 && f[1].equalsIgnoreCase("Meme");
            String id = r.store().seq(), text = f.length > 2 ? f[2] : "";
            String path = meme ? Memes.ownFile(r, f[0], text, "chat/" + id + ".png") : f[0];
            Msg x = add(c, id, me.id, meme && f.length > 2 ? path + "^" + text : path, meme ? "Meme" : "Sticker");
            return "true|" + (meme ? "MEME" : "Sticker") + "|" + time(x.t);
        }
        if (msg.isEmpty()) {
            return "false|1486";
        }
        Msg x = add(c, r.store().seq(), me.id, msg, "0");
        return "true|Text|" + time(x.t) + "|" + c.id + "|" + x.id;
    }

    /**
     * Stores the photo/meme (png; a meme with MemeText drawn on) or the video (mp4, its frame as png) under
     * Uploads/chat and posts it: true|1524|path.
     */
    Object upload(Req r) throws Exception {
        Account me = r.me("UserID");
        Member m = member(r, me);
        if (m == null || notice(session(r), m) != null) {
            return "false|1|" + (m == null ? "Chat not found" : notice(session(r), m));
        }
        List<byte[]> files = r.files.get("Image");
        String type = r.p("Type").trim();
        if (files == null || !type.matches("Image|Meme|Video")) {
            return "false|3|Image not found";
        }
        String id = r.store().seq();
        String path = "chat/" + id + (type.equals("Video") ? ".mp4" : ".png");
        r.server.save(path, type.equals("Meme") ? Memes.draw(files.get(0), r.p("MemeText"), Memes.top(r)) : files.get(0));
        if (type.equals("Video") && files.size() > 1) {
            r.server.save("chat/" + id + ".png", files.get(1));
        }
        path = "Uploads/" + path + (type.equals("Meme") ? "^" + r.p("MemeText") : "");
        add(session(r), id, me.id, path, type);
        return "true|1524|" + path;
    }

    Object delete(Req r) {
        Account me = r.me("UserID");
        Member m = member(r, me);
        if (m != null) {
            for (Msg x : session(r).msgs) {
                if (x.id.equals(r.p("MessageID").trim()) && x.user.equals(me.id)) {
                    x.deleted = true;
                    return "true|0";
                }
            }
        }
        return "false|1";
    }

    /** IsLiked "true" adds my like to the message, "false" takes it back. */
    Object like(Req r) {
        Account me = r.me("UserID");
        if (member(r, me) != null) {
            for (Msg x : session(r).msgs) {
                if (x.id.equals(r.p("ChatMessageID").trim())) {
                    if (Boolean.parseBoolean(r.p("IsLiked").trim())) {
                        x.likes.add(me.id);
                    } else {
                        x.likes.remove(me.id);
                    }
                    return "true|0";
                }
            }
        }
        return "false|1";
    }

    /** My friends who are not in the chat. */
    Object friends(Req r) {
        Account me = r.me("UserID");
        Session c = session(r);
        Rows rows = new Rows();
        for (Account u : r.store().accounts) {
            if (!u.deleted && r.store().areFriends(me.id, u.id) && (c == null || !active(c, u.id))) {
                rows.row("Table", AccountOps.personRow(r, me, u));
            }
        }
        return rows.rows.isEmpty() ? null : rows;
    }

    /** A member adds a friend (only the starter while the chat is locked); a stamp tells the chat. */
    Object addFriend(Req r) {
        Account me = r.me("UserID");
        Member m = member(r, me);
        Account u = r.store().account(r.p("ParticipantUserID"));
        Session c = session(r);
        if (m == null || notice(c, m) != null || c.locked && !c.initiator.equals(me.id) || u == null
                || !r.store().areFriends(me.id, u.id) || active(c, u.id)) {
            return "false|1";
        }
        c.members.computeIfAbsent(u.id, k -> new Member()).left = false;
        add(c, r.store().seq(), me.id, name(me) + " added " + name(u) + " to the chat", "Stamp");
        return "true|0";
    }

    Object leave(Req r) {
        Account me = r.me("ParticipantUserID");
        Member m = member(r, me);
        if (m == null || m.left) {
            return "false|1";
        }
        m.left = true;
        add(session(r), r.store().seq(), me.id, name(me) + " left the chat", "Stamp");
        return "true|1337";
    }

    /** The starter closes the chat for everyone. */
    Object close(Req r) {
        Account me = r.me("UserID");
        Session c = session(r);
        if (c == null || !c.initiator.equals(me.id) || c.closed) {
            return "false|1";
        }
        c.closed = true;
        return "true|1337";
    }

    Object lock(Req r) {
        Account me = r.me("UserID");
        Session c = session(r);
        if (c == null || !c.initiator.equals(me.id)) {
            return "false|1";
        }
        c.locked = "1".equals(r.p("IsLock").trim());
        return "true|1505";
    }

    Object push(Req r) {
        Member m = member(r, r.me("UserID"));
        if (m == null) {
            return "false|1";
        }
        m.push = "1".equals(r.p("IsSendChatPushNotification").trim());
        return "true|1505";
    }

    Object online(Req r) {
        r.me("UserID").p.put("OnlineStatus", "Online".equals(r.p("OnlineStatus").trim()) ? "3" : "1");
        return "true|0";
    }
}
