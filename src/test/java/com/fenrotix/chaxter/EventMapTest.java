/*
 * Robolectric tests of the event map and of the featured-events screen, run against a reset test
 * server with location permissions granted. map() idles the main looper so fragment transactions
 * commit, then finds the SupportMapFragment inside the fragment in Container; markers() turns the
 * map's titled markers into a map of decoded title to icon text. The tests seed events, wait for a
 * marker count and then compare colours, clicks and camera state. They also check that markers are
 * replaced, not duplicated, when the screen comes back.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.fenrotix.chaxter.framework.Event;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class EventMapTest {

    @Before
    public void setUp() {
        TestServer.reset();
        // Granted to the application so that the screens' location checks pass in every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static GoogleMap map(FragmentActivity act) {
        // Pending fragment transactions run only when the main looper is idled; without this the
        // lookup below can find no fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = act.getSupportFragmentManager().findFragmentById(R.id.Container);
        // The map fragment is a child of the fragment shown in Container, so it is found through
        // that fragment's child manager.
        return ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Marker name (decoded) to its colour. */
    static Map<String, String> markers(GoogleMap g) {
        // Titles are stored URL-encoded and decoded here; markers with no title, such as the
        // position marker in the featured test, are skipped.
        Map<String, String> m = new TreeMap<>();
        for (Marker k : g.getMarkers())
            if (k.getTitle() != null)
                m.put(Uri.decode(k.getTitle()), k.getIcon().toString());
        return m;
    }

    @Test
    public void mapColoursEventsByDayAndOpensTheDetailFromAnInfoWindow() {
        // Events are seeded on day offsets 0, 1 and 3; Corner Cafe shares Museum Tour's day
        // although it is much nearer the user.
        Ev.user("Rae", 37.7749, -122.4194);
        Ev.event("Chess Club", 0, 37.80, -122.4194);
        Ev.event("Quiz Night", 1, 37.81, -122.4194);
        Ev.event("Museum Tour", 3, 37.82, -122.4194);
        Ev.event("Corner Cafe", 3, 37.7769, -122.4194);
        // Tab index 2 opens the events tab on its map view.
        ActivityController<MainTab> c = Robolectric.buildActivity(MainTab.class, new Intent().putExtra("currenttab", 2)).setup();
        MainTab act = c.get();
        GoogleMap g = map(act);
        // Seven markers are the four seeded events plus the three featured ones.
        TestServer.waitFor(() -> g.getMarkers().size() == 7);
        // Colour follows the day, not distance: day 0 is hue 0, day 1 hue 120, and day 3 hue 270
        // for both the far Museum Tour and the near Corner Cafe, while the featured events are hue
        // 240.
        assertEquals(Map.of("Chess Club", "hue 0.0", "Quiz Night", "hue 120.0", "Museum Tour", "hue 270.0", "Corner Cafe", "hue 270.0",
                "City Night Market", "hue 240.0", "Bay Run 10K", "hue 240.0", "Open Air Cinema", "hue 240.0"), markers(g));
        // Titles stay encoded on the marker, so the space is matched as %20.
        Marker quiz = g.getMarkers().stream().filter(m -> m.getTitle().equals("Quiz%20Night")).findFirst().get();
        g.clickMarker(quiz);
        assertTrue(quiz.isInfoWindowShown());
        // A marker click opens its info window and is expected to leave the camera at zoom 12.
        assertEquals(12, g.getCameraPosition().zoom, 0);
        g.clickInfoWindow(quiz);
        // The info-window click starts ActEventDetail with the event as Gson JSON, whose name
        // keeps the encoded form.
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(ActEventDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("Quiz%20Night", new Gson().fromJson(detail.getStringExtra("event"), Event.class).getName());
        // Kept so the wait below can tell when the markers have been redrawn after the screen
        // returns.
        Marker last = g.getMarkers().get(6);
        // Pausing, stopping, restarting and resuming the activity is expected to reload the
        // markers; the count staying at 7 shows the old ones are not kept beside the new.
        c.pause().stop().restart().resume();
        TestServer.waitFor(() -> !g.getMarkers().isEmpty() && g.getMarkers().get(g.getMarkers().size() - 1) != last);
        assertEquals(7, g.getMarkers().size());
    }

    @Test
    public void featuredEventsComeFromTheServersOwnListInListAndMap() {
        // Signed in without a seeded user position, so the list holds only the server's featured
        // events.
        TestServer.signedIn("Sol", "sol@events.test");
        ActFeatureEvent act = Robolectric.buildActivity(ActFeatureEvent.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lstEvent);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 1);
        // The three featured events fall one per day group.
        assertEquals(List.of("Today", "City Night Market", "Tomorrow", "Bay Run 10K", "Later", "Open Air Cinema"),
                EventListTest.rows(list));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        // A last known GPS fix is set before switching to the map, which centres on it and draws a
        // position marker.
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        act.findViewById(R.id.togalMap).performClick();
        GoogleMap g = map(act);
        // Three titled markers plus the untitled position marker make four; the position marker
        // comes first and uses the pos drawable.
        TestServer.waitFor(() -> markers(g).size() == 3);
        assertEquals(4, g.getMarkers().size());
        assertEquals("resource " + R.drawable.pos, g.getMarkers().get(0).getIcon().toString());
        assertEquals(-122.4194, g.getCameraPosition().target.longitude, 1e-9);
        assertEquals(Map.of("City Night Market", "hue 240.0", "Bay Run 10K", "hue 240.0", "Open Air Cinema", "hue 240.0"),
                markers(g));
        // Back on this screen is expected to finish the activity.
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }
}
