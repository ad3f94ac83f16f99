// Replacement of the app's SOAP server: the operations of events: lists, map, featured events, details, comments.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import server.ChaxterServer.Req;
import server.ChaxterServer.Rows;
import server.Store.Account;

class EventOps {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd-yyyy"),
            TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US), MMDD = DateTimeFormatter.ofPattern("MM/dd"),
            LONG = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US);
    /** The section headers, in the order the lists show them. */
    static final List<String> GROUPS = List.of("Today", "Tomorrow", "Later");

    static class Event {
        final String id;
        /** The creator's user id; "" for the server's own featured events. */
        final String createdBy;
        /** Name and Description as the app sends them (Uri-encoded); EventType "1" public, "2" private; AllowedGender "0" female, "1" male, "2" both. */
        String name, location, description, type = "1", gender = "2", ageFrom = "18", ageUpto = "100", imageId;
        LocalDateTime start, end;
        /** No end time was given: the event lasts 24 hours. */
        boolean noEnd;
        double lat, lng;
        final List<String> interests = new ArrayList<>();
        boolean featured;
        String color, adType, adUrl, adPhoto;
        final Set<String> going = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        /** When it was posted, to place it in its creator's activity feed. */
        final String created = LocalDateTime.now().toString();

        Event(String id, String createdBy) {
            this.id = id;
            this.createdBy = createdBy;
        }
    }

    static class Comment {
        final String userId, text;
        final LocalDateTime at = LocalDateTime.now().withNano(0);

        Comment(String userId, String text) {
            this.userId = userId;
            this.text = text;
        }
    }

    /** Every live event, the featured ones from featured_events.csv first; search and the activity feed read them too. */
    final List<Event> events = new ArrayList<>();
    /** Featured-event ad logs: event id, user id, "Click" or "View", latitude, longitude. */
    final List<String[]> logs = new ArrayList<>();
    private int nextId;

    EventOps(ChaxterServer s) {
        s.table("GetAllEvents", this::allEvents);
        s.table("SearchEvents1", this::search);
        s.table("GetTopOneFeatureEvents", this::topOne);
        s.table("GetAllFeaturedEvents", this::featured);
        s.table("ViewEventDetails", this::view);
        s.text("GoingNotGoingEvent", this::going);
        s.table("GetEventAttendees", this::attendees);
        s.text("RecommendEvent", this::recommend);
        s.text("FeatureEventLogs", this::log);
        s.text("DeleteEvent", this::delete);
        s.text("GetEventCommentsNew", this::comments);
        s.text("PostCommentOnEvents", this::comment);
        s.upload("UploadEventPhoto", this::upload);
        s.profile.activity.add((viewer, u) -> activity(s.store, viewer, u));
        s.profile.counts.put("TotalEventAttendToday", this::attendToday);
        // featured_events.csv: days from today,start,end,name,location,latitude,longitude,interest ids,color,ad type,ad url,description
        try {
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("chaxter.data", "stubs/server")).resolve("featured_events.csv"));
            for (String line : lines.subList(1, lines.size())) {
                String[] c = line.split(",", 12);
                Event e = new Event(String.valueOf(++nextId), "");
                LocalDate d = LocalDate.now().plusDays(Integer.parseInt(c[0]));
                e.start = LocalDateTime.of(d, LocalTime.parse(c[1], TIME));
                e.end = LocalDateTime.of(d, LocalTime.parse(c[2], TIME));
                e.name = c[3];
                e.location = c[4];
                e.lat = Double.parseDouble(c[5]);
                e.lng = Double.parseDouble(c[6]);
                e.interests.addAll(Arrays.asList(c[7].split(" ")));
                e.featured = true;
                e.color = c[8];
                e.adType = c[9];
                e.adUrl = c[10];
                e.description = c[11];
                e.imageId = e.id;
                e.adPhoto = "ad" + e.id;
                s.save("events/" + e.imageId + ".png", ChaxterServer.png(nextId));
                s.save("events/" + e.adPhoto + ".png", ChaxterServer.png(nextId + 50));
                events.add(e);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String name(Account a) {
        String n = (a.p.get("FirstName") + " " + a.p.get("LastName")).trim();
        return n.isEmpty() ? a.email : n;
    }

    /** A device date (MM-dd-yyyy), else today. */
    static LocalDate day(String s) {
        try {
            return LocalDate.parse(s.trim(), DAY);
        } catch (DateTimeParseException e) {
            return LocalDate.now();
        }
    }

    static double num(String s, double otherwise) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String group(Event e, LocalDate today) {
        LocalDate d = e.start.toLocalDate();
        return !d.isAfter(today) ? "Today" : d.equals(today.plusDays(1)) ? "Tomorrow" : "Later";
    }

    static double miles(Account a, Event e) {
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(e.lat);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(e.lng - a.lng) / 2), 2);
        return 7917.5 * Math.asin(Math.sqrt(h));
    }

    /** Whether the user may see the event: the creator always; others when public or a friend's, not blocked, of the gender and age asked for. */
    static boolean visible(Store s, Account me, Event e) {
        if (e.createdBy.equals(me.id)) {
            return true;
        }
        int age = AccountOps.age(me);
        return !s.blockedEither(me.id, e.createdBy) && (e.type.equals("1") || s.areFriends(me.id, e.createdBy))
                && (e.gender.equals("2") || e.gender.equals("true".equals(me.p.get("Gender")) ? "1" : "0"))
                && (age == 0 || age >= num(e.ageFrom, 0) && age <= num(e.ageUpto, 999));
    }

    /** The event the EventID names, if the caller may see it. */
    Event event(Req r, Account me) {
        for (Event e : events) {
            if (e.id.equals(r.p("EventID").trim())) {
                return visible(r.store(), me, e) ? e : null;
            }
        }
        return null;
    }

    /** The event row as the lists, the map and the detail screen read it. */
    Map<String, Object> row(Store s, Event e, Account me, LocalDate today) {
        Map<String, Object> row = new LinkedHashMap<>();
        StringBuilder ist = new StringBuilder();
        for (String id : e.interests) {
            ist.append("<ist><id>").append(id).append("</id><name>").append(s.interest(id).name).append("</name></ist>");
        }
        row.put("EventID", e.id);
        row.put("IsTwentyFourHourDifference", e.noEnd ? "1" : "0");
        row.put("Createdby", e.createdBy);
        row.put("StartMMDD", MMDD.format(e.start));
        row.put("EndMMDD", MMDD.format(e.end));
        row.put("Name", e.name);
        row.put("Location", e.location);
        row.put("Longitude", String.valueOf(e.lng));
        row.put("Latitude", String.valueOf(e.lat));
        row.put("TimeStampForEvent", LONG.format(e.start));
        row.put("EventDateTime", TIME.format(e.start));
        row.put("EventEnd", TIME.format(e.end));
        row.put("EventStart", DAY.format(e.start));
        row.put("Description", e.description);
        row.put("EventType", e.type);
        row.put("Interests", ist.length() == 0 ? "" : "<ists>" + ist + "</ists>");
        row.put("BackgroundColor", e.color);
        row.put("AdURL", e.adUrl);
        row.put("AdPhoto", e.adPhoto);
        row.put("AdType", e.adType);
        row.put("AgeFrom", e.ageFrom);
        row.put("AgeUpto", e.ageUpto);
        row.put("EventImageID", e.imageId);
        row.put("AllowedGender", e.gender);
        row.put("CreatedByName", e.featured ? "Chaxter" : name(s.account(e.createdBy)));
        row.put("IsFeatureEvent", e.featured ? "1" : "0");
        row.put("TotalAttending", String.valueOf(e.going.size()));
        row.put("Comments", String.valueOf(e.comments.size()));
        row.put("IsGoing", e.going.contains(me.id) ? "1" : "0");
        row.put("EventGroups", group(e, today));
        return row;
    }

    Rows rows(Store s, List<Event> list, Account me, LocalDate today) {
        Rows rows = new Rows();
        for (Event e : list) {
            rows.row("Table", row(s, e, me, today));
        }
        return list.isEmpty() ? null : rows;
    }

    /** One page from the 1-based row PageIndex. */
    static <T> List<T> slice(Req r, List<T> l) {
        int first = Math.min(Math.max(Integer.parseInt(r.p("PageIndex").trim()), 1) - 1, l.size());
        return l.subList(first, Math.min(first + Integer.parseInt(r.p("PageSize").trim()), l.size()));
    }

    /** The events not over before the day that pass the test, soonest first. */
    List<Event> upcoming(LocalDate day, Predicate<Event> test) {
        List<Event> l = new ArrayList<>();
        for (Event e : events) {
            if (!e.end.toLocalDate().isBefore(day) && test.test(e)) {
                l.add(e);
            }
        }
        l.sort(Comparator.comparing(e -> e.start));
        return l;
    }

    /** The search filter: from the FromDate (else today) on, within the miles of my position, of the interests, less the featured events already shown; by day, then nearest. */
    List<Event> matching(Req r, Account me, LocalDate today, boolean featuredOnly) {
        Store s = r.store();
        LocalDate from = r.p("FromDate").trim().isEmpty() ? today : day(r.p("FromDate"));
        List<String> wanted = AccountOps.ids(r.p("Interest"));
        List<String> shown = Arrays.asList(r.p("FeatureEventIDs").split(","));
        double min = num(r.p("FromDistance"), 0), max = num(r.p("UptoDistance"), Double.MAX_VALUE);
        List<Event> l = upcoming(from, e -> (e.featured || !featuredOnly) && !shown.contains(e.id) && visible(s, me, e)
                && (wanted.isEmpty() || !Collections.disjoint(wanted, e.interests))
                && (!me.hasLocation || miles(me, e) >= min && miles(me, e) <= max));
        l.sort(Comparator.comparingInt((Event e) -> GROUPS.indexOf(group(e, today)))
                .thenComparingDouble(e -> me.hasLocation ? miles(me, e) : 0));
        return l;
    }

    /** A page of events, then a row whose message the list shows unless it is "1". */
    Object search(Req r) {
        Account me = r.me("UserID");
        LocalDate today = day(r.p("CurrentDate"));
        List<Event> found = matching(r, me, today, false);
        Rows rows = rows(r.store(), slice(r, found), me, today);
        if (rows == null && Integer.parseInt(r.p("PageIndex").trim()) > 1) {
            return null;
        }
        String message = found.isEmpty() ? "No events match your filter."
                : !me.hasLocation ? "Your location is not known yet, so events are not filtered by distance." : "1";
        return (rows == null ? new Rows() : rows).row("Table1", Map.of("message", message));
    }

    Object topOne(Req r) {
        Account me = r.me("UserID");
        LocalDate today = day(r.p("CurrentDate"));
        List<Event> found = matching(r, me, today, true);
        return rows(r.store(), found.subList(0, Math.min(1, found.size())), me, today);
    }

    Object featured(Req r) {
        Account me = r.me("UserID");
        LocalDate today = day(r.p("CurrentDate"));
        return rows(r.store(), slice(r, upcoming(today, e -> e.featured)), me, today);
    }

    /** MYEVENTS: mine; FRIENDEVENTS: my friends' that I may see. */
    Object allEvents(Req r) {
        Account me = r.me("UserID");
        Store s = r.store();
        LocalDate today = day(r.p("CurrentDate"));
        boolean mine = r.p("Filter").trim().equals("MYEVENTS");
        return rows(s, slice(r, upcoming(today, e -> mine ? e.createdBy.equals(me.id)
                : s.areFriends(me.id, e.createdBy) && visible(s, me, e))), me, today);
    }

    Object view(Req r) {
        Account me = r.me();
        Event e = event(r, me);
        return e == null ? null : rows(r.store(), List.of(e), me, LocalDate.now());
    }

    Object going(Req r) {
        Account me = r.me("UserID");
        Event e = event(r, me);
        if (e == null) {
            return "false|1";
        }
        if (r.p("IsGoing").trim().equals("1")) {
            e.going.add(me.id);
        } else {
            e.going.remove(me.id);
        }
        return "true|0";
    }

    Object attendees(Req r) {
        Account me = r.me("UserID");
        Event e = event(r, me);
        List<Account> l = new ArrayList<>();
        for (String id : e == null ? Set.<String>of() : e.going) {
            Account a = r.store().account(id);
            if (!a.deleted) {
                l.add(a);
            }
        }
        Rows rows = new Rows();
        for (Account a : slice(r, l)) {
            rows.row("CreatedByName", name(a), "ImageID", a.p.get("ImageID"), "UserID", a.id);
        }
        return rows.rows.isEmpty() ? null : rows;
    }

    /** Tells each named friend of the event with a RecommendEvents notification (its ID is the event's). */
    Object recommend(Req r) {
        Account me = r.me("UserID");
        Store s = r.store();
        Event e = event(r, me);
        if (e == null) {
            return "false|1";
        }
        Map<String, Object> row = row(s, e, me, LocalDate.now());
        for (String id : r.p("RecommendUserIDs").split(",")) {
            if (s.account(id) != null && s.areFriends(me.id, id.trim())) {
                List<Object> pairs = new ArrayList<>(List.of("ID", e.id, "NotificationType", "RecommendEvents"));
                for (String k : "EventImageID Name Location StartMMDD EndMMDD EventDateTime EventEnd TotalAttending Interests".split(" ")) {
                    pairs.add(k);
                    pairs.add(row.get(k));
                }
                s.notify(id.trim(), pairs.toArray());
            }
        }
        return "true|1380";
    }

    /** A click on a featured event's ad (the ua header names the control) or, without a control, a view of it. */
    Object log(Req r) {
        Account me = r.me("UserID");
        Event e = event(r, me);
        if (e == null || !e.featured) {
            return "false|1";
        }
        JsonElement c = JsonParser.parseString(r.ua).getAsJsonObject().get("ControlID");
        logs.add(new String[] {e.id, me.id, c == null || c.getAsString().isEmpty() ? "View" : "Click", r.p("Latitude"), r.p("Longitude")});
        return "true|0";
    }

    Object delete(Req r) {
        Account me = r.me("UserID");
        Event e = mine(r.p("EventID"), me);
        if (e == null) {
            return "false|1";
        }
        events.remove(e);
        return "true|0";
    }

    /** The comments as `<cm>` elements, oldest first; "" when none. */
    Object comments(Req r) {
        Account me = r.me("UserID");
        Event e = event(r, me);
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Comment c : e == null ? List.<Comment>of() : e.comments) {
            Account a = r.store().account(c.userId);
            sb.append("<cm><id>").append(++n).append("</id><uid>").append(a.id).append("</uid><c>")
                    .append(ChaxterServer.esc(c.text)).append("</c><dt>").append(c.at).append("</dt><img>")
                    .append(a.p.get("ImageID")).append("</img><nm>").append(ChaxterServer.esc(name(a))).append("</nm></cm>");
        }
        return sb.length() == 0 ? "" : "<cms>" + sb + "</cms>";
    }

    Object comment(Req r) {
        Account me = r.me("UserID");
        Event e = event(r, me);
        if (e == null || r.p("Comments").trim().isEmpty()) {
            return "false|1";
        }
        e.comments.add(new Comment(me.id, r.p("Comments").trim()));
        return "true|1377";
    }

    /** FileUpload.asmx/UploadEventPhoto: creates (ID "") or updates my event; one without coordinates answers 1503. */
    Object upload(Req r) throws IOException {
        Account me = r.me("UserID");
        Event e = null;
        if (!r.p("ID").trim().isEmpty()) {
            e = mine(r.p("ID"), me);
            if (e == null) {
                return "false|1";
            }
        }
        List<String> interests = new ArrayList<>();
        for (String id : AccountOps.ids(r.p("InterestsXML"))) {
            if (r.store().interest(id) != null) {
                interests.add(id);
            }
        }
        LocalDateTime start, end;
        try {
            start = LocalDateTime.of(LocalDate.parse(r.p("EventDate").trim(), DAY), LocalTime.parse(r.p("EventTime").trim(), TIME));
            end = r.p("EventEndTime").trim().isEmpty() ? start.plusHours(24)
                    : LocalDateTime.of(LocalDate.parse(r.p("EventEndDate").trim(), DAY), LocalTime.parse(r.p("EventEndTime").trim(), TIME));
        } catch (DateTimeParseException x) {
            return "false|1";
        }
        if (r.p("Name").trim().isEmpty() || r.p("Description").trim().isEmpty() || r.p("Location").trim().isEmpty() || interests.isEmpty()) {
            return "false|1";
        }
        double lat = num(r.p("Latitude"), Double.NaN), lng = num(r.p("Longitude"), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return "false|1503";
        }
        boolean created = e == null;
        if (created) {
            e = new Event(String.valueOf(++nextId), me.id);
            e.going.add(me.id);
            events.add(e);
        }
        e.name = r.p("Name").trim();
        e.description = r.p("Description").trim();
        e.location = r.p("Location").trim();
        e.start = start;
        e.end = end;
        e.noEnd = r.p("EventEndTime").trim().isEmpty();
        e.lat = lat;
        e.lng = lng;
        e.interests.clear();
        e.interests.addAll(interests);
        e.type = r.p("EventType").trim().equals("Private") ? "2" : "1";
        e.gender = r.p("AllowedGender").trim().isEmpty() ? "2" : r.p("AllowedGender").trim();
        e.ageFrom = r.p("AgeFrom").trim();
        e.ageUpto = r.p("AgeUpto").trim();
        e.imageId = created ? e.id : e.id + "_" + r.store().seq();
        byte[] image = r.file("Image");
        r.server.save("events/" + e.imageId + ".png", image != null ? image : ChaxterServer.png(Integer.parseInt(e.id)));
        return "true|" + e.id + "|" + (created ? "1376" : "1419") + "|" + e.id + "|" + e.imageId;
    }

    /** The user's own events that the viewer may see, as activity rows (ID is the event's). */
    List<Map<String, Object>> activity(Store s, Account viewer, Account u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Event e : events) {
            if (e.createdBy.equals(u.id) && visible(s, viewer, e)) {
                Map<String, Object> row = row(s, e, viewer, LocalDate.now());
                row.put("ID", e.id);
                row.put("ActivityFeedType", "event");
                row.put("CreatedBy", e.createdBy);
                row.put("CreatedDateTime", e.created);
                l.add(row);
            }
        }
        return l;
    }

    /** The events I go to that run today, until I look at the events tab today (MainTab sends that look in the server's local time). */
    int attendToday(Account me, Req r) {
        LocalDate today = LocalDate.now();
        String seen = r.p("LastCheckDateEvent").trim();
        if (!seen.isEmpty() && !LocalDateTime.parse(seen).toLocalDate().isBefore(today)) {
            return 0;
        }
        return upcoming(today, e -> e.going.contains(me.id) && !e.start.toLocalDate().isAfter(today)).size();
    }

    /** Search rows: the events not over that I may see, whose name, description or place holds the text. */
    List<Map<String, Object>> searchRows(Req r, String text) {
        Account me = r.me();
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> l = new ArrayList<>();
        for (Event e : upcoming(today, e -> visible(r.store(), me, e))) {
            String words = URLDecoder.decode(e.name + " " + e.description, StandardCharsets.UTF_8) + " " + e.location;
            if (words.toLowerCase().contains(text.toLowerCase())) {
                Map<String, Object> row = row(r.store(), e, me, today);
                row.put("SearchType", "Event");
                row.put("CreatedBy", e.createdBy);
                l.add(row);
            }
        }
        return l;
    }

    /** My own event by id. */
    Event mine(String id, Account me) {
        for (Event e : events) {
            if (e.id.equals(id.trim()) && e.createdBy.equals(me.id)) {
                return e;
            }
        }
        return null;
    }
}
