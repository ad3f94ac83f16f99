/*
 * Robolectric tests of the events tab in MainTab and of its filter screen, ActEventFilter, run
 * against a test server that is reset before each test. The first test switches between the map
 * and list fragments and checks which activity each menu item and the notification icon start. The
 * second carries a filter from ActEventFilter back to MainTab and checks the narrowed list, the
 * saved choices, the date picker and the reset. Started intents are read from the activity's
 * shadow, and results are delivered by hand with receiveResult, so each screen runs on its own.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.rangebar.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventTabTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void eventsTabSwitchesViewsAndOpensItsScreens() {
        Ev.user("Ola", 37.7749, -122.4194);
        // Tab index 2 starts on the map view.
        MainTab act = Robolectric.buildActivity(MainTab.class, new Intent().putExtra("currenttab", 2)).setup().get();
        FragmentManager fm = act.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.Container) instanceof FrEventMap);
        act.findViewById(R.id.togalList).performClick();
        // The fragment swap commits only when the main looper runs, so each toggle is followed by
        // idling before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.Container) instanceof FrEventList);
        act.findViewById(R.id.togalMap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.Container) instanceof FrEventMap);

        ShadowActivity sa = shadowOf(act);
        // Map.of has no fixed order, but each click's intent is taken off the started-activity
        // queue at once, so the checks do not depend on it.
        Map<Integer, Class<?>> screens = Map.of(R.id.search, ActSearch.class, R.id.find_events, ActEventFilter.class,
                R.id.featured_events, ActFeatureEvent.class, R.id.create_event, ActCreateEvent.class);
        for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
            sa.clickMenuItem(e.getKey());
            assertEquals(e.getValue().getName(), sa.getNextStartedActivity().getComponent().getClassName());
        }
        // My events and friends' events open the same list screen, told apart only by the
        // EventType extra.
        sa.clickMenuItem(R.id.my_events);
        assertEquals("MYEVENTS", sa.getNextStartedActivity().getStringExtra("EventType"));
        sa.clickMenuItem(R.id.friends_events);
        assertEquals("FRIENDEVENTS", sa.getNextStartedActivity().getStringExtra("EventType"));
        act.findViewById(R.id.ivNotification).performClick();
        assertEquals(ActNotifications.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
        // Waits for the seeded user's first name to reach the User instance, which the tab fills
        // after it starts.
        TestServer.waitFor(() -> "Ola".equals(User.getInstance().getFirstname()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void filterSavesChoicesNarrowsTheListAndResets() {
        Ev.user("Pia", 37.7749, -122.4194);
        // Chess Club sits 0.01 degrees of longitude from the user; the expected result after
        // filtering keeps only this event.
        Ev.event("Chess Club", 0, 37.7749, -122.4294);
        MainTab act = Robolectric.buildActivity(MainTab.class).setup().get();
        // Waits for the first load, marked by a featured event, before the filter is opened.
        TestServer.waitFor(() -> EventListTest.rows((ListView) act.findViewById(R.id.lstEvent)).contains("City Night Market"));
        shadowOf(act).clickMenuItem(R.id.find_events);
        // The intent MainTab started is used to build the filter screen and is later passed back
        // with the result, which is what ties the two screens together here.
        Intent asked = shadowOf(act).getNextStartedActivity();
        ActEventFilter f = Robolectric.buildActivity(ActEventFilter.class, asked).setup().get();
        f.findViewById(R.id.btnSelectInterest).performClick();
        Intent pick = shadowOf(f).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("isFromEventFilter", false));
        // The interest picker's result carries the interests as JSON objects with ID and Name.
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("interest", "[{\"ID\":\"7\",\"Name\":\"Gaming\"}]"));
        ((RangeSeekBar<Integer>) f.findViewById(R.id.ranceDistance)).setSelectedMaxValue(1);
        f.findViewById(R.id.btnFilter).performClick();
        Intent result = shadowOf(f).getResultIntent();
        // The filter returns the interests as XML ids, so the JSON pick with ID 7 comes back as
        // one id element; the distance comes back as text.
        assertEquals("<ist><id>7</id></ist>", result.getStringExtra("interest"));
        assertEquals("1", result.getStringExtra("maxDistance"));
        shadowOf(act).receiveResult(asked, Activity.RESULT_OK, result);
        // Idling runs the work the result triggers; the list is then looked up through the
        // fragment now in the container.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) act.getSupportFragmentManager().findFragmentById(R.id.Container).getView().findViewById(R.id.lstEvent);
        TestServer.waitFor(() -> EventListTest.rows(list).size() > 0);
        // Only Chess Club passes the saved distance and interest, and the featured events are
        // gone.
        assertEquals(List.of("Today", "Chess Club"), EventListTest.rows(list));

        // A filter screen built without an intent shows the choices saved by the last apply.
        f = Robolectric.buildActivity(ActEventFilter.class).setup().get();
        assertEquals(1, (int) ((RangeSeekBar<Integer>) f.findViewById(R.id.ranceDistance)).getSelectedMaxValue());
        assertEquals(View.VISIBLE, f.findViewById(R.id.lstUserInterest).getVisibility());
        f.findViewById(R.id.ivDatePicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog d = (DatePickerDialog) ((DialogFragment) f.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // Months count from zero, so month 0 is shown as 01, with the month first, then the day,
        // then the year.
        d.getDatePicker().updateDate(2030, 0, 7);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01-07-2030", ((TextView) f.findViewById(R.id.txtDate)).getText().toString());
        f.findViewById(R.id.ivClear).performClick();
        assertEquals("", ((TextView) f.findViewById(R.id.txtDate)).getText().toString());
        // Reset writes the defaults to the Event preferences, 150 for distance and an empty
        // interest, and returns the same distance as its result.
        f.findViewById(R.id.btnFilterReset).performClick();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Event", 0);
        assertEquals("150", prefs.getString("maxDistance", null));
        assertEquals("", prefs.getString("interest", null));
        assertEquals("150", shadowOf(f).getResultIntent().getStringExtra("maxDistance"));
    }
}
