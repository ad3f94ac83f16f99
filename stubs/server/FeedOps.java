// Replacement of the app's SOAP server: the operations of the news feed: posts, comments, applause, stickers.
package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.ChaxterServer.Req;
import server.ChaxterServer.Rows;
import server.Store.Account;

class FeedOps {

    /** Posts in the order they were made; the other parts read them from here. */
    final List<Post> posts = new ArrayList<>();
    /** "user post" for each post a user hid. */
    final Set<String> hidden = new HashSet<>();
    /** "user author" when a user blocked an author's posts (BlockUnblockBulletinUser). */
    final Set<String> authorBlocks = new HashSet<>();
    /** Sticker groups (name -> the sticker XML of that group), read from stickers.csv: id,group,name. */
    final Map<String, StringBuilder> stickers = new LinkedHashMap<>();
    private final Store store;

    static class Post {
        final String id, owner, created = LocalDateTime.now().withNano(0).toString();
        /** Uploadtype: "" text, "2" video, "3" image, "4" sticker, "5" meme (Message holds the Meme JSON). */
        String type = "", message = "", file = "", interests = "", friends = "";
        boolean pub = true;
        final Set<String> applauds = new LinkedHashSet<>(), followers = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();

        Post(String id, String owner) {
            this.id = id;
            this.owner = owner;
            followers.add(owner);
        }
    }

    static class Comment {
        final String id, owner, created = LocalDateTime.now().withNano(0).toString();
        /** Uploadtype: "" text, "3" image, "4" sticker, "5" meme (text holds the Meme JSON). */
        String type = "", text = "", file = "";
        final Set<String> applauds = new LinkedHashSet<>();
        final Post post;

        Comment(String id, String owner, Post post) {
            this.id = id;
            this.owner = owner;
            this.post = post;
        }
    }

    FeedOps(ChaxterServer s) throws IOException {
        store = s.store;
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("chaxter.data", "stubs/server")).resolve("stickers.csv"));
        for (String line : lines.subList(1, lines.size())) {
            String[] c = line.split(",");
            if (c.length == 3) {
                stickers.computeIfAbsent(c[1].trim(), k -> new StringBuilder())
                        .append("<st><id>").append(c[0].trim()).append("</id><nm>").append(c[2].trim()).append("</nm></st>");
                s.save("stickers/" + c[0].trim() + ".png", ChaxterServer.png(100 + Integer.parseInt(c[0].trim())));
            }
        }
        s.table("GetAllBulletinPost3", this::getAllBulletinPost3);
        s.text("AddEditBulletinPost1", this::addEditBulletinPost);
        s.upload("UploadBulletinAttachments", this::uploadBulletinAttachments);
        s.table("GetBulletinByID", r -> post(r, r.me("UserID")));
        s.table("GetBulletinDetailByID", r -> post(r, r.me()));
        s.text("DeleteBulletinPost", r -> posts.remove(mine(r)) ? "true|0" : "false|1");
        s.text("HideBulletinPost", r -> visible(r) != null && hidden.add(r.me().id + " " + r.p("BulletinID").trim()) ? "true|0" : "false|1");
        s.text("BlockUnblockBulletinUser", this::blockUnblockBulletinUser);
        s.text("ApplaudBulletin", this::applaudBulletin);
        s.table("GetApplaudUsersByBulletinID", r -> {
            Post p = visible(r);
            return p == null ? null : people(r, p.applauds, "Fullname", "ImageID", "UserID");
        });
        s.table("GetAllTaggedFriendsByBulletInID", r -> {
            Post p = visible(r, r.p("BulletInID"));
            return p == null ? null : people(r, tagged(p), "nm", "img", "id");
        });
        s.table("GetAllBulletinComments", this::getAllBulletinComments);
        s.text("PostCommentsOnBulletinPost", this::postCommentsOnBulletinPost);
        s.upload("UploadBulletinCommentAttachments", this::uploadBulletinCommentAttachments);
        s.text("ApplaudBulletinComment", this::applaudBulletinComment);
        s.table("GetApplaudUsersByBulletinCommentID", r -> {
            Comment c = comment(r);
            return c == null ? null : people(r, c.applauds, "Fullname", "ImageID", "UserID");
        });
        s.text("DeleteBulletinPostComment", this::deleteBulletinPostComment);
        s.text("FollowUnfollowBulletinNotifications", this::followUnfollowBulletinNotifications);
        s.table("GetAllStickers", this::getAllStickers);
        s.profile.activity.add(this::activityRows);
        s.profile.counts.put("TotalFriendBulletinPost", (me, r) -> (int) posts.stream().filter(p -> store.areFriends(me.id, p.owner)
                && sees(me, p) && ProfileOps.unread(p.created, r.p("LastCheckDateBulletin").trim())).count());
    }

    /** The user's posts that the viewer sees, newest first, as "bulletin" rows of the activity feed. */
    List<Map<String, Object>> activityRows(Account viewer, Account u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (p.owner.equals(u.id) && sees(viewer, p)) {
                Map<String, Object> m = row(viewer, p);
                m.put("ActivityFeedType", "bulletin");
                m.put("CreatedBy", p.owner);
                m.put("CreatedByName", m.get("Fullname"));
                m.put("ImageID", m.get("imageid"));
                m.put("IsApplaud", m.get("IsApplaudsByMe"));
                l.add(m);
            }
        }
        return l;
    }

    static String name(Account a) {
        return (a.p.get("FirstName") + " " + a.p.get("LastName")).trim();
    }

    /** Whether the user sees the post: not hidden or blocked by either side; private posts for the author and friends only. */
    boolean sees(Account me, Post p) {
        Account a = store.account(p.owner);
        return a != null && !a.deleted && !hidden.contains(me.id + " " + p.id) && !authorBlocks.contains(me.id + " " + p.owner)
                && !store.blockedEither(me.id, p.owner) && (p.pub || p.owner.equals(me.id) || store.areFriends(me.id, p.owner));
    }

    Post visible(Req r) {
        return visible(r, r.p("BulletinID"));
    }

    /** The post with that id if the caller sees it, else null. */
    Post visible(Req r, String id) {
        Account me = r.me();
        for (Post p : posts) {
            if (p.id.equals(id.trim()) && sees(me, p)) {
                return p;
            }
        }
        return null;
    }

    /** The caller's own post named by BulletinID, else null. */
    Post mine(Req r) {
        Post p = visible(r);
        return p != null && p.owner.equals(r.me("UserID").id) ? p : null;
    }

    Comment comment(Req r) {
        for (Post p : posts) {
            for (Comment c : p.comments) {
                if (c.id.equals(r.p("BulletinCommentID").trim()) && sees(r.me(), p)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The ids in the post's friend tags <fr><f><i>id</i></f>...</fr>. */
    static List<String> tagged(Post p) {
        return AccountOps.ids(p.friends.replace("<i>", "<id>").replace("</i>", "</id>"));
    }

    /** The tagged friends as the rows show them: "@A,@B". */
    String friendNames(Post p) {
        StringBuilder sb = new StringBuilder();
        for (String id : tagged(p)) {
            Account f = store.account(id);
            sb.append(sb.length() > 0 ? "," : "").append(f == null ? "" : "@" + name(f));
        }
        return sb.toString();
    }

    /** The bulletin row as the feed, the comment screen and the edit screen read it. */
    Map<String, Object> row(Account me, Post p) {
        Account a = store.account(p.owner);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", p.id);
        m.put("UserID", p.owner);
        m.put("Createdby", p.owner);
        m.put("Fullname", name(a));
        m.put("imageid", a.p.get("ImageID") + ".png");
        m.put("Uploadtype", p.type);
        m.put("Message", p.message);
        m.put("Filename", p.file);
        m.put("Interests", p.interests);
        m.put("Friends", p.friends);
        m.put("FriendNames", friendNames(p));
        m.put("IsPublic", String.valueOf(p.pub));
        m.put("TotalApplauds", p.applauds.size());
        m.put("IsApplaudsByMe", p.applauds.contains(me.id) ? "1" : "0");
        m.put("TotalComments", p.comments.size());
        m.put("IsFollow", p.followers.contains(me.id) ? "1" : "0");
        m.put("CreatedDateTime", p.created);
        return m;
    }

    /** The posts the caller sees whose message holds the text, newest first, as ActSearch reads them. */
    List<Map<String, Object>> searchRows(Req r, String text) {
        Account me = r.me();
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (sees(me, p) && p.message.toLowerCase().contains(text.toLowerCase())) {
                Map<String, Object> m = row(me, p);
                m.put("SearchType", "Bulletin");
                m.put("FullName", m.remove("Fullname"));
                m.put("ImageID", m.remove("imageid"));
                l.add(m);
            }
        }
        return l;
    }

    /** One page of rows from the 1-based row offset PageIndex; null past the end. */
    static Rows page(Req r, List<Map<String, Object>> all) {
        int first = r.p("PageIndex").isEmpty() ? 0 : Math.max(Integer.parseInt(r.p("PageIndex").trim()), 1) - 1;
        int size = r.p("PageSize").isEmpty() ? all.size() : Integer.parseInt(r.p("PageSize").trim());
        if (first >= all.size()) {
            return null;
        }
        Rows rows = new Rows();
        for (Map<String, Object> m : all.subList(first, Math.min(first + size, all.size()))) {
            rows.row("Table", m);
        }
        return rows;
    }

    /** A page of name, image and id rows of the given users, under the column names the caller reads. */
    Rows people(Req r, Iterable<String> ids, String nameCol, String imageCol, String idCol) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String id : ids) {
            Account a = store.account(id);
            if (a != null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put(nameCol, name(a));
                m.put(imageCol, a.p.get("ImageID"));
                m.put(idCol, a.id);
                l.add(m);
            }
        }
        return page(r, l);
    }

    /**
     * Newest first, with the filters from the feed settings: near me keeps my posts and those of authors within
     * 50 miles of my last position (all while I have none); most applauded / commented keep posts that have some,
     * sorted by that count.
     */
    Object getAllBulletinPost3(Req r) {
        Account me = r.me("UserID");
        List<String> interests = AccountOps.ids(r.p("Interests"));
        boolean liked = "1".equals(r.p("IsShowMostLikedPostOnly")), commented = "1".equals(r.p("IsShowMostCommentedPostOnly"));
        List<Post> found = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            Account a = store.account(p.owner);
            boolean near = p.owner.equals(me.id) || !me.hasLocation
                    || a.hasLocation && miles(me.lat, me.lng, a.lat, a.lng) <= 50;
            if (sees(me, p) && (near || !"1".equals(r.p("IsShowNearPeoplePostOnly")))
                    && (!"1".equals(r.p("IsShowFriendPostOnly")) || p.owner.equals(me.id) || store.areFriends(me.id, p.owner))
                    && (interests.isEmpty() || interests.stream().anyMatch(AccountOps.ids(p.interests)::contains))
                    && (!liked || !p.applauds.isEmpty()) && (!commented || !p.comments.isEmpty())) {
                found.add(p);
            }
        }
        found.sort((x, y) -> liked && x.applauds.size() != y.applauds.size() ? y.applauds.size() - x.applauds.size()
                : commented ? y.comments.size() - x.comments.size() : 0);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Post p : found) {
            rows.add(row(me, p));
        }
        return page(r, rows);
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    Object post(Req r, Account me) {
        Post p = visible(r);
        return p == null ? null : new Rows().row("Table", row(me, p));
    }

    static String typeCode(String type) {
        switch (type.trim()) {
            case "Video":
                return "2";
            case "Image":
                return "3";
            case "Sticker":
                return "4";
            case "Meme":
                return "5";
            default:
                return "";
        }
    }

    /** A new post when BulletinID is empty, else my post with that id; fills the fields both requests carry. */
    Post fill(Req r, String message) {
        Account me = r.me("UserID");
        Post p;
        if (r.p("BulletinID").trim().isEmpty()) {
            p = new Post(store.seq(), me.id);
            posts.add(p);
        } else if ((p = mine(r)) == null) {
            return null;
        }
        p.message = message;
        p.pub = "1".equals(r.p("IsPublic"));
        p.interests = r.p("Interests");
        p.friends = r.p("Friends");
        return p;
    }

    /**
     * Text, sticker and sticker-meme posts, and text-only edits of a video post: the file is a path already on the
     * server; a sticker meme with a new sticker gets a file of its own with the caption on it.
     */
    Object addEditBulletinPost(Req r) throws IOException {
        Post p = fill(r, r.p("Message"));
        if (p == null) {
            return "false|1";
        }
        if (!"1".equals(r.p("isVideoEditOnlyText"))) {
            p.type = typeCode(r.p("AttachmentFileType"));
            String file = r.p("AttachmentFileName").trim();
            p.file = p.type.equals("5") && !file.equals(p.file)
                    ? Memes.ownFile(r, file, Memes.caption(p.message), "bulletins/" + p.id + "_" + store.seq() + ".png") : file;
        }
        return "true|" + p.id;
    }

    /**
     * Photo, photo-meme and video posts: stores the file (a video as .mp4 with its frame as .png, a meme as .png with
     * its caption drawn on) under Uploads/bulletins.
     */
    Object uploadBulletinAttachments(Req r) throws IOException {
        List<byte[]> files = r.files.get("Image");
        if (files == null) {
            return "false|" + r.me("UserID").id + "|3";
        }
        Post p = fill(r, r.p("Message"));
        if (p == null) {
            return "false|" + r.un + "|1";
        }
        String name = "bulletins/" + p.id + "_" + store.seq();
        p.type = typeCode(r.p("Type"));
        p.file = "Uploads/" + name + (p.type.equals("2") ? ".mp4" : p.type.equals("5") ? ".png" : ".jpg");
        r.server.save(p.file.substring("Uploads/".length()),
                p.type.equals("5") ? Memes.draw(files.get(0), Memes.caption(p.message), Memes.top(r)) : files.get(0));
        if (p.type.equals("2") && files.size() > 1) {
            r.server.save(name + ".png", files.get(1));
        }
        return "true|" + p.id;
    }

    Object blockUnblockBulletinUser(Req r) {
        Account me = r.me("UserID");
        String author = r.p("BlockedUserID").trim();
        if (store.account(author) == null || author.equals(me.id)) {
            return "false|1";
        }
        if ("1".equals(r.p("IsBlock").trim())) {
            authorBlocks.add(me.id + " " + author);
        } else {
            authorBlocks.remove(me.id + " " + author);
        }
        return "true|0";
    }

    /** Records a notification of what the user did on a post; recount gives it the post's columns. */
    void notify(String to, Account by, String type, Post p) {
        if (!to.equals(by.id)) {
            store.notify(to, "ID", p.id, "NotificationType", type, "Fullname", name(by), "ImageID", by.p.get("ImageID"));
        }
        recount(p);
    }

    /** Puts the post's columns as they are now, as the notification list reads them, in the post's notifications. */
    void recount(Post p) {
        for (Store.Notice n : store.notices) {
            if (n.cols.get("NotificationType").endsWith("BulletIn") && n.cols.get("ID").equals(p.id)) {
                n.cols.putAll(Map.of("Message", p.message, "Uploadtype", p.type, "Filename", p.file, "FriendNames", friendNames(p),
                        "TotalApplauds", "" + p.applauds.size(), "TotalComments", "" + p.comments.size(),
                        "IsApplaud", p.applauds.contains(n.to) ? "1" : "0"));
            }
        }
    }

    Object applaudBulletin(Req r) {
        Account me = r.me("UserID");
        Post p = visible(r);
        if (p == null) {
            return "false|1";
        }
        if (!p.applauds.add(me.id)) {
            p.applauds.remove(me.id);
            recount(p);
            return "true|0";
        }
        notify(p.owner, me, "ApplaudBulletIn", p);
        return "true|1488";
    }

    /** Newest first. */
    Object getAllBulletinComments(Req r) {
        Account me = r.me("UserID");
        Post p = visible(r);
        if (p == null) {
            return null;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = p.comments.size() - 1; i >= 0; i--) {
            Comment c = p.comments.get(i);
            Account a = store.account(c.owner);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", c.id);
            m.put("BulletinID", p.id);
            m.put("UserID", c.owner);
            m.put("Createdby", c.owner);
            m.put("Fullname", name(a));
            m.put("ImageID", a.p.get("ImageID") + ".png");
            m.put("Uploadtype", c.type);
            m.put("Comments", c.text);
            m.put("Filename", c.file);
            m.put("TotalApplauds", c.applauds.size());
            m.put("IsApplaudsByMe", c.applauds.contains(me.id) ? "1" : "0");
            m.put("IsFollow", p.followers.contains(me.id) ? "1" : "0");
            m.put("CreatedDateTime", c.created);
            rows.add(m);
        }
        return page(r, rows);
    }

    /** Adds the comment; the commenter follows the post and its other followers are told. */
    Comment addComment(Req r, Post p, String text, String type) {
        Account me = r.me("UserID");
        Comment c = new Comment(store.seq(), me.id, p);
        c.text = text;
        c.type = typeCode(type);
        p.comments.add(c);
        p.followers.add(me.id);
        for (String f : p.followers) {
            notify(f, me, "CommentBulletIn", p);
        }
        return c;
    }

    /** A sticker meme comment gets a file of its own with the caption on the sticker. */
    Object postCommentsOnBulletinPost(Req r) throws IOException {
        r.me("UserID");
        Post p = visible(r);
        if (p == null) {
            return "false|1";
        }
        if (r.p("Comments").trim().isEmpty() && r.p("AttachmentFileName").trim().isEmpty()) {
            return "false|1486";
        }
        Comment c = addComment(r, p, r.p("Comments"), r.p("AttachmentFileType"));
        c.file = c.type.equals("5") ? Memes.ownFile(r, r.p("AttachmentFileName").trim(), Memes.caption(c.text), "bulletins/c" + c.id + ".png")
                : r.p("AttachmentFileName").trim();
        return "true|1377";
    }

    Object uploadBulletinCommentAttachments(Req r) throws IOException {
        byte[] image = r.file("Image");
        Post p = visible(r);
        if (image == null || p == null) {
            return "false|" + r.me("UserID").id + "|1";
        }
        Comment c = addComment(r, p, r.p("Comment"), r.p("Type"));
        boolean meme = c.type.equals("5");
        c.file = "Uploads/bulletins/c" + c.id + (meme ? ".png" : ".jpg");
        r.server.save(c.file.substring("Uploads/".length()), meme ? Memes.draw(image, Memes.caption(c.text), Memes.top(r)) : image);
        return "true|1377";
    }

    /** true|1488 (applauded) or true|0, then the count and whether I follow the post. */
    Object applaudBulletinComment(Req r) {
        Account me = r.me("UserID");
        Comment c = comment(r);
        if (c == null) {
            return "false|1526";
        }
        boolean on = c.applauds.add(me.id);
        if (!on) {
            c.applauds.remove(me.id);
        } else {
            notify(c.owner, me, "ApplaudCommentBulletIn", c.post);
        }
        return "true|" + (on ? "1488" : "0") + "|" + c.applauds.size() + "|" + (c.post.followers.contains(me.id) ? "1" : "0");
    }

    /** The comment's author or the post's author may delete it. */
    Object deleteBulletinPostComment(Req r) {
        Account me = r.me("UserID");
        Comment c = comment(r);
        if (c == null || !c.owner.equals(me.id) && !c.post.owner.equals(me.id)) {
            return "false|1526";
        }
        c.post.comments.remove(c);
        recount(c.post);
        return "true|1525";
    }

    Object followUnfollowBulletinNotifications(Req r) {
        Account me = r.me("UserID");
        Post p = visible(r);
        if (p == null) {
            return "false|1";
        }
        if ("1".equals(r.p("IsFollow").trim())) {
            p.followers.add(me.id);
            return "true|1521";
        }
        p.followers.remove(me.id);
        return "true|1522";
    }

    /** One row per sticker group: ID, Value (its name), description and its stickers as <st><id/><nm/></st>. */
    Object getAllStickers(Req r) {
        r.me();
        Rows rows = new Rows();
        int i = 0;
        for (Map.Entry<String, StringBuilder> g : stickers.entrySet()) {
            rows.row("ID", ++i, "Value", g.getKey(), "description", g.getKey(), "Stickers", "<sts>" + g.getValue() + "</sts>");
        }
        return rows.rows.isEmpty() ? null : rows;
    }
}
