/*
 * Robolectric tests of the event lists: the events tab, the My Events screen and the list filter.
 * TestServer.reset() runs before every test, and each test then seeds a user and events through
 * Ev, opens a screen and waits for its rows. The rows helper turns the adapter into the text each
 * row shows, either a section title or an event name, so a test can compare whole lists in order;
 * message reads the banner beside the list. Besides the seeded events, the expected lists hold
 * City Night Market, Bay Run 10K and Open Air Cinema, which no test here seeds and which
 * EventMapTest checks as the featured list. scroll drives paging by laying the window out and
 * flinging the list until more rows arrive.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.chaxter.framework.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    /**
     * Resets the test server before every test, because each test's expected rows count on only
     * the events it seeds plus the featured ones.
     */
    @Before
    public void setUp() {
        TestServer.reset();
    }

    /** What the rows show: a section title or an event name. */
    static List<String> rows(ListView list) {
        ListAdapter a = list.getAdapter();
        List<String> l = new ArrayList<>();
        // Stops before the footers, which follow the data rows in the adapter's count; getView
        // with no view to reuse inflates each row fresh, so the text read is what the adapter
        // binds now.
        for (int i = 0; i < a.getCount() - list.getFooterViewsCount(); i++) {
            View v = a.getView(i, null, list);
            // A section row carries lblSection and an event row carries lblEventName; a row with
            // neither gives null here, and the helper then throws, failing the test.
            TextView t = v.findViewById(R.id.lblSection) != null ? v.findViewById(R.id.lblSection) : v.findViewById(R.id.lblEventName);
            l.add(t.getText().toString());
        }
        return l;
    }

    /** The list's banner (rows have a lblMessage of their own). */
    static TextView message(ListView list) {
        // Relies on the banner being the second child of the list's parent; a layout that moves it
        // breaks every message check.
        return (TextView) ((ViewGroup) list.getParent()).getChildAt(1);
    }

    @Test
    public void eventsTabListsNearEventsByDayThenDistance() {
        String[] me = Ev.user("Lena", 37.7749, -122.4194);
        // The expected rows put the day-0 event under Today and the day-5 event under Later; LAN
        // Party lies hundreds of kilometres from the user's position and is absent from them.
        Ev.event("Board Games", 0, 37.7790, -122.4190);
        Ev.event("LAN Party", 0, 34.05, -118.24);
        Ev.event("Retro Arcade", 5, 37.80, -122.27);
        MainTab act = Robolectric.buildActivity(MainTab.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lstEvent);
        // Rows arrive after setup, so the test waits until the adapter holds more than a single
        // row before reading.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 1);
        // Each day header is followed by that day's events; here the Tomorrow group holds only a
        // featured event, and the Later group holds a featured event and Retro Arcade.
        assertEquals(List.of("Today", "Board Games", "City Night Market", "Tomorrow", "Bay Run 10K", "Later",
                "Open Air Cinema", "Retro Arcade"), rows(list));
        assertEquals(View.GONE, message(list).getVisibility());
        // Opening the tab is also expected to fill the shared User instance with the seeded user's
        // first name.
        assertEquals("Lena", User.getInstance().getFirstname());
    }

    /**
     * Lays the screen out, flings the list to its end and waits for the next page, then for the featured
     * lookup that it starts, whose progress dialog keeps a user from scrolling meanwhile.
     */
    static void scroll(Activity act, ListView list) {
        // Counted before the fling, so the wait below ends only when a new page has been appended.
        int before = rows(list).size();
        View root = act.getWindow().getDecorView();
        // A list with no size does not fling, so the window is measured and laid out first at a
        // fixed 480 by 800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        list.fling(20000);
        TestServer.waitFor(() -> rows(list).size() > before);
        // Each new page starts the featured lookup with its progress dialog; settling and idling
        // the main looper lets it finish before the next fling or assertion.
        ChatTest.settle();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void moreRowsLoadOnScrollWithEachFeaturedEventPlacedOnce() {
        Ev.user("Mia", 37.7749, -122.4194);
        // Each meetup lies 0.001 degrees further north than the last, about 111 metres, so Meetup
        // 1 is nearest and Meetup 20 farthest.
        for (int i = 1; i <= 20; i++)
            Ev.event("Meetup " + i, 0, 37.7749 + i * 0.001, -122.4194);
        MainTab act = Robolectric.buildActivity(MainTab.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lstEvent);
        // The first page gives 12 rows, the Today header and events by distance, with the featured
        // City Night Market at index 6 among the meetups.
        TestServer.waitFor(() -> rows(list).size() == 12);
        assertEquals("City Night Market", rows(list).get(6));
        // Pages until the Later group appears, one fling and wait per page.
        while (!rows(list).contains("Open Air Cinema"))
            scroll(act, list);
        List<String> l = rows(list);
        // Indices 0 to 22 are 23 slots, which is exactly the Today header, the twenty meetups and
        // the two featured events placed so far. Bay Run 10K is therefore expected inside that
        // run, and only once, rather than under a Tomorrow header of its own.
        assertEquals("Bay Run 10K", l.get(15));
        assertEquals(1, Collections.frequency(l, "Bay Run 10K"));
        assertEquals(List.of("Meetup 20", "Later", "Open Air Cinema"), l.subList(22, 25));
    }

    @Test
    public void myEventsKeepOneHeaderForADayGroupAcrossPages() {
        Ev.user("Ola", 37.7749, -122.4194);
        // All twelve hikes share the same day, five ahead, so they form one Later group that spans
        // two pages.
        for (int i = 1; i <= 12; i++)
            Ev.event("Hike " + i, 5, 37.7749, -122.4194);
        ActEventList act = Robolectric.buildActivity(ActEventList.class, new Intent().putExtra("EventType", "MYEVENTS")).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lstEvents);
        // The 11 rows are the Later header and the first ten hikes; the scroll brings the last
        // two, which must join the existing group without a second header.
        TestServer.waitFor(() -> rows(list).size() == 11);
        scroll(act, list);
        assertEquals(1, Collections.frequency(rows(list), "Later"));
    }

    @Test
    public void filterKeepsToDateAndInterestsAndSaysWhyNothingShows() {
        // Signs in without a seeded position, which is why the banner below speaks of the unknown
        // location.
        TestServer.signedIn("Noa", "noa@events.test");
        Ev.event("Board Games", 0, 37.7790, -122.4190);
        Ev.event("Retro Arcade", 5, 37.80, -122.27);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Event", 0);
        // The filter is read from the Event preferences: a start date three days ahead drops Board
        // Games, and with the Gaming interest only Retro Arcade is expected to remain.
        prefs.edit().putString("fromdate", Ev.date(3)).putString("interest", "[{\"ID\":\"7\",\"Name\":\"Gaming\"}]").commit();
        // The activity is built after the preferences are written, so the list loads with the
        // filter already applied.
        ListView list = (ListView) Robolectric.buildActivity(MainTab.class).setup().get().findViewById(R.id.lstEvent);
        TestServer.waitFor(() -> message(list).getVisibility() == View.VISIBLE);
        assertEquals(List.of("Later", "Retro Arcade"), rows(list));
        assertEquals("Your location is not known yet, so events are not filtered by distance.", message(list).getText().toString());

        // A fresh activity reads the changed interest; with nothing matching, the banner explains
        // the empty list and no rows show, not even section headers.
        prefs.edit().putString("interest", "[{\"ID\":\"12\",\"Name\":\"Dancing\"}]").commit();
        ListView none = (ListView) Robolectric.buildActivity(MainTab.class).setup().get().findViewById(R.id.lstEvent);
        TestServer.waitFor(() -> message(none).getVisibility() == View.VISIBLE);
        assertEquals("No events match your filter.", message(none).getText().toString());
        assertEquals(List.of(), rows(none));
    }
}
