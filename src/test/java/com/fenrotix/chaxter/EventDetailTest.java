/*
 * Robolectric tests of ActEventDetail and the screens it leads to. These are event lists,
 * attendees, comments, invitations, directions, reports, featured ads and the creator's menu. Each
 * test places users with Ev.user, signs in as needed with Ev.as, and posts events with Ev.event.
 * It checks views, toasts and dialogs, and server state through the probe classes. open and menu
 * are static so CreateEventTest can reuse them. Location permissions are granted before each test
 * so directions can use a simulated fix.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrotix.chaxter.helper.WebHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.EventsProbe;
import server.FeedProbe;
import server.ProfileProbe;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

    @Before
    public void setUp() {
        TestServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Opens the event by id as a push does and waits for its details or for the toast that it is gone. */
    static ActEventDetail open(String eventId) {
        ActEventDetail act = Robolectric.buildActivity(ActEventDetail.class, new Intent().putExtra("eventid", eventId))
                .setup().get();
        // a toast of another task, even of a screen left by an earlier test, does not mean the details came
        TestServer.waitFor(() -> text(act, R.id.lblName).length() > 0 || ShadowToast.showedToast("No event available."));
        return act;
    }

    static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Waits for the task behind the progress dialog. */
    static void settle() {
        // Expects the latest dialog to be the progress dialog of the task just started, so it may
        // only follow an action that shows a dialog; with none, getLatestDialog is null.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A friend of the host sees an attendee count of 1 and Not going. Going raises the count to 2,
     * and reopening shows the stored state. Not going brings it back to 1. A user who is no friend
     * gets "No event available.". After the host deletes the event, Going on a stale screen leaves
     * the count at 1 and Not going checked.
     */
    @Test
    public void detailByIdShowsTheEventAndGoingMovesTheCount() {
        String[] host = Ev.user("Ivy", 45.0, 10.0);
        String id = Ev.event("Tea Party", 2, 45.01, 10.0);
        String[] guest = Ev.user("Jon", 45.0, 10.0);
        EventsProbe.befriend(TestServer.server, host[0], guest[0]);
        ActEventDetail act = open(id);
        assertEquals("Tea Party", text(act, R.id.lblName));
        assertEquals("About Tea Party", text(act, R.id.lblDescription));
        assertEquals("1", text(act, R.id.lblAttandeeCount));
        assertTrue(((RadioButton) act.findViewById(R.id.radioNotGoing)).isChecked());
        act.findViewById(R.id.radioGoing).performClick();
        // Asserted before settle, so the count changes on the tap itself, ahead of the server
        // reply.
        assertEquals("2", text(act, R.id.lblAttandeeCount));
        settle();

        act = open(id);
        assertEquals("2", text(act, R.id.lblAttandeeCount));
        assertTrue(((RadioButton) act.findViewById(R.id.radioGoing)).isChecked());
        act.findViewById(R.id.radioNotGoing).performClick();
        assertEquals("1", text(act, R.id.lblAttandeeCount));
        settle();
        ActEventDetail gone = open(id);
        assertEquals("1", text(gone, R.id.lblAttandeeCount));

        // Kit is never befriended with the host, so the open below ends in the toast.
        Ev.user("Kit", 45.0, 10.0);
        open(id);
        assertEquals("No event available.", ShadowToast.getTextOfLatestToast());

        Ev.as(host);
        WebHelper.DeleteEvent(id, host[0], "Test|delete");
        Ev.as(guest);
        // The screen still shows the event the host just deleted through WebHelper.
        gone.findViewById(R.id.radioGoing).performClick();
        settle();
        assertEquals("1", text(gone, R.id.lblAttandeeCount));
        assertTrue(((RadioButton) gone.findViewById(R.id.radioNotGoing)).isChecked());
    }

    /** Which of edit, delete and flag the menu shows, once a frame has drawn it. */
    static List<Boolean> menu(ActEventDetail act) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Menu m = ReflectionHelpers.getField(act, "menu");
        return List.of(m.findItem(R.id.edit_event).isVisible(), m.findItem(R.id.delete_event).isVisible(),
                m.findItem(R.id.flag_event_as_inappropriate).isVisible());
    }

    /**
     * The creator alone is listed as an attendee of a new event. Event "2" is expected to have no
     * goers, so tapping its count only toasts.
     */
    @Test
    public void attendeesListTheGoersOrSayNoOneGoes() {
        Ev.user("Lou", 45.0, 10.0);
        ActEventDetail act = open(Ev.event("Book Swap", 1, 45.02, 10.0));
        act.findViewById(R.id.lblAttandeeCount).performClick();
        // Waits until the latest dialog holds the attendee list, past any dialog shown while
        // loading.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lstlikeUsers) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Attendees", ((TextView) d.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) d.findViewById(R.id.lstlikeUsers);
        assertEquals(List.of("Lou"), texts(list, R.id.lblUserName));

        open("2").findViewById(R.id.lblAttandeeCount).performClick();
        TestServer.waitFor(() -> "No one going yet. Be the first!".equals(ShadowToast.getTextOfLatestToast()));
    }

    static List<String> texts(ListView list, int id) {
        List<String> l = new ArrayList<>();
        // getCount includes footer rows, so they are subtracted to read only real entries.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return l;
    }

    /**
     * Max's event is one day out and Nia's two. My Events lists Nia's under the heading "Later".
     * Friends Events lists Max's under "Tomorrow". Row 1 of a list opens that event's detail, and
     * Back sets RESULT_OK.
     */
    @Test
    public void myAndFriendsEventsListTheirOwnAndOpenTheDetail() {
        String[] friend = Ev.user("Max", 45.0, 10.0);
        Ev.event("Poetry Slam", 1, 45.04, 10.0);
        String[] me = Ev.user("Nia", 45.0, 10.0);
        Ev.event("Pottery Class", 2, 45.05, 10.0);
        EventsProbe.befriend(TestServer.server, friend[0], me[0]);
        ActEventList mine = Robolectric.buildActivity(ActEventList.class, new Intent().putExtra("EventType", "MYEVENTS")).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.lstEvents);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 1);
        assertEquals("My Events", text(mine, R.id.lblTitle));
        assertEquals(List.of("Later", "Pottery Class"), EventListTest.rows(list));

        ActEventList theirs = Robolectric.buildActivity(ActEventList.class, new Intent().putExtra("EventType", "FRIENDEVENTS")).setup().get();
        ListView list2 = (ListView) theirs.findViewById(R.id.lstEvents);
        TestServer.waitFor(() -> list2.getAdapter().getCount() > 1);
        assertEquals("Friends Events", text(theirs, R.id.lblTitle));
        assertEquals(List.of("Tomorrow", "Poetry Slam"), EventListTest.rows(list2));
        list2.getAdapter().getView(1, null, list2).performClick();
        // Builds the detail from the intent the list row started, so the row's extras must be
        // enough to show the event.
        ActEventDetail detail = Robolectric.buildActivity(ActEventDetail.class, shadowOf(theirs).getNextStartedActivity()).setup().get();
        assertEquals("Poetry Slam", text(detail, R.id.lblName));
        theirs.findViewById(R.id.ivBack).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(theirs).getResultCode());
    }

    /**
     * Comments receive the event as JSON with its ID. Invite passes the event id, and with no
     * friends ActTag toasts and refuses an empty selection. Directions first toast for lack of a
     * fix. Once a location is simulated, they pass the event's "lat,lng" to ActEventDirection,
     * which opens a Google Maps URL from the user's position to the event's and finishes.
     */
    @Test
    public void detailOpensCommentsInviteesAndDirections() {
        Ev.user("Pam", 45.0, 10.0);
        String id = Ev.event("Star Gazing", 1, 45.01, 10.0);
        ActEventDetail act = open(id);
        act.findViewById(R.id.btnComments).performClick();
        Intent comments = shadowOf(act).getNextStartedActivity();
        assertEquals(ActEventComment.class.getName(), comments.getComponent().getClassName());
        assertTrue(comments.getStringExtra("event").contains("\"ID\":\"" + id + "\""));
        act.findViewById(R.id.btnInvite).performClick();
        Intent invite = shadowOf(act).getNextStartedActivity();
        assertEquals(id, invite.getStringExtra("eventid"));
        ActTag tag = Robolectric.buildActivity(ActTag.class, invite).setup().get();
        TestServer.waitFor(() -> ShadowToast.showedToast("No Friends Found"));
        tag.findViewById(R.id.btnTag).performClick();
        assertEquals("Please select invitees.", ShadowToast.getTextOfLatestToast());

        act.findViewById(R.id.lblLocation).performClick();
        assertEquals("Your location was not found.", ShadowToast.getTextOfLatestToast());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.0);
        here.setLongitude(10.0);
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Delivers the simulated location to the detail screen's listener before the next tap.
        ShadowLooper.idleMainLooper();
        act.findViewById(R.id.lblLocation).performClick();
        Intent way = shadowOf(act).getNextStartedActivity();
        assertEquals("45.01,10.0", way.getStringExtra("ToLatLong"));
        ActEventDirection dir = Robolectric.buildActivity(ActEventDirection.class, way).setup().get();
        Intent maps = shadowOf(dir).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?saddr=45.0,10.0&daddr=45.01,10.0", maps.getDataString());
        assertTrue(dir.isFinishing());
    }

    /**
     * The host ticks the one friend listed in ActTag and sends the invitation, and the friend gets
     * a RecommendEvents notice. Signed in as that friend, a report with the text "Spam" is stored
     * for this event and reporter.
     */
    @Test
    public void recommendedToTheTickedFriendAndReportedByThem() {
        String[] host = Ev.user("Rex", 45.0, 10.0);
        String id = Ev.event("Jazz Night", 1, 45.01, 10.0);
        String[] friend = Ev.user("Sue", 45.0, 10.0);
        EventsProbe.befriend(TestServer.server, host[0], friend[0]);
        Ev.as(host);
        ActEventDetail act = open(id);
        act.findViewById(R.id.btnInvite).performClick();
        ActTag tag = Robolectric.buildActivity(ActTag.class, shadowOf(act).getNextStartedActivity()).setup().get();
        ListView list = (ListView) tag.findViewById(R.id.lstFriends);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        // Tapping the only row ticks that friend; without it Tag would refuse to send.
        list.getAdapter().getView(0, null, list).performClick();
        tag.findViewById(R.id.btnTag).performClick();
        TestServer.waitFor(tag::isFinishing);
        Map<String, String> n = FeedProbe.notices(friend[0]).get(0);
        // Joins type, id and name with spaces to check all three at once; the name keeps the URL
        // encoding Ev.event gave it.
        assertEquals("RecommendEvents " + id + " Jazz%20Night", n.get("NotificationType") + " " + n.get("ID") + " " + n.get("Name"));

        Ev.as(friend);
        act = open(id);
        shadowOf(act).clickMenuItem(R.id.flag_event_as_inappropriate);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.txtComment)).setText("Spam");
        d.findViewById(R.id.btnReport).performClick();
        TestServer.waitFor(() -> !d.isShowing());
        // ProfileProbe.report answers the text stored for the EVENT report on this id by this
        // user.
        assertEquals("Spam", ProfileProbe.report(TestServer.server, "EVENT", id, friend[0]));
    }

    /**
     * The featured event "1" offers only Flag in its menu and shows btnShowMore. Tapping its ad
     * image opens the ad's web address. Opening "1" and "2" must log a Click and a View for this
     * user.
     */
    @Test
    public void featuredAdsAreLoggedWhenClickedOrViewedAndMayOnlyBeFlagged() {
        String[] me = Ev.user("Quinn", 37.7749, -122.4194);
        ActEventDetail market = open("1");
        // Edit and delete are hidden and flag is shown.
        assertEquals(List.of(false, false, true), menu(market));
        assertEquals(View.VISIBLE, market.findViewById(R.id.btnShowMore).getVisibility());
        market.findViewById(R.id.ivAdImage).performClick();
        Intent ad = shadowOf(market).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("http://example.com/night-market", ad.getDataString());
        open("2");
        // Logging is asynchronous, so the test waits; containsAll lets other entries and their
        // order vary.
        TestServer.waitFor(() -> EventsProbe.logs(TestServer.server).containsAll(List.of("1 " + me[0] + " Click", "2 " + me[0] + " View")));
    }

    /**
     * Val, signed in last, is only offered Flag on the host's event. The host gets Edit and Delete
     * but not Flag. Confirming Delete finishes the screen, and a new open only toasts that the
     * event is gone.
     */
    @Test
    public void creatorDeletesTheEventOthersMayOnlyFlagIt() {
        String[] host = Ev.user("Una", 45.0, 10.0);
        String id = Ev.event("Yoga Morning", 1, 45.03, 10.0);
        String[] friend = Ev.user("Val", 45.0, 10.0);
        EventsProbe.befriend(TestServer.server, host[0], friend[0]);
        assertEquals(List.of(false, false, true), menu(open(id)));
        Ev.as(host);
        ActEventDetail act = open(id);
        assertEquals(List.of(true, true, false), menu(act));
        shadowOf(act).clickMenuItem(R.id.delete_event);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to remove this event?", ((TextView) confirm.findViewById(R.id.lblMessage)).getText().toString());
        confirm.findViewById(R.id.btnYes).performClick();
        TestServer.waitFor(act::isFinishing);
        open(id);
        assertEquals("No event available.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * From the detail's comments screen: with no comments the empty label shows, and an empty Post
     * toasts. A comment with < > and & appears with its text unchanged under the poster's name,
     * and the input is cleared. Tapping the avatar starts ActUserProfile for that user.
     */
    @Test
    public void commentsAreReadPostedAndOpenTheCommentersProfile() {
        String[] me = Ev.user("Ada", 45.0, 10.0);
        ActEventDetail detail = open(Ev.event("Film Club", 1, 45.07, 10.0));
        detail.findViewById(R.id.btnComments).performClick();
        ActEventComment act = Robolectric.buildActivity(ActEventComment.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> act.findViewById(R.id.lblNoComment).getVisibility() == View.VISIBLE);
        act.findViewById(R.id.btnPost).performClick();
        assertEquals("Please enter your comment.", ShadowToast.getTextOfLatestToast());
        ((TextView) act.findViewById(R.id.txtComment)).setText("Bring <snacks> & drinks");
        act.findViewById(R.id.btnPost).performClick();
        ListView list = (ListView) act.findViewById(R.id.lstEventComment);
        // The list has no adapter until the first load, so null is checked before the count.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(List.of("Ada"), texts(list, R.id.lblUserName));
        assertEquals(List.of("Bring <snacks> & drinks"), texts(list, R.id.lblComment));
        assertEquals("", text(act, R.id.txtComment));
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivUser).performClick();
        Intent profile = shadowOf(act).getNextStartedActivity();
        assertEquals(ActUserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(me[0], profile.getStringExtra("userid"));
    }
}
