/*
 * Robolectric tests of ActCreateEvent, the screen that creates or edits an event. They cover field
 * validation, date and time pickers, a pending time picker surviving recreation, and the full
 * create flow through interests, camera, crop and map to the server. They also cover editing an
 * existing event from its detail screen. The pick helper opens a picker by its icon, fills the
 * dialog found by fragment tag, and presses OK. The nextMonth helper gives a date the picker will
 * accept. Results of started activities are fed back by hand with receiveResult.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.rangebar.RangeSeekBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// LEGACY: a NATIVE BitmapFactory.decodeFile (ActCrop) needs java.io opened to it on Java 17
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CreateEventTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /**
     * Also used by other test classes in this package, hence package-private and static.
     */
    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing error into "null", so asserts compare strings without a null
     * check.
     */
    static String error(Activity act, int id) {
        return String.valueOf(((EditText) act.findViewById(id)).getError());
    }

    /** Taps the picker's icon, sets the dialog it opens and presses OK. */
    static void pick(FragmentActivity act, int icon, String tag, int a, int b) {
        act.findViewById(icon).performClick();
        // Lets the fragment transaction run, so findFragmentByTag can see the dialog fragment.
        ShadowLooper.idleMainLooper();
        Dialog d = ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // For a time picker a and b are hour and minute. For a date picker they are year and
        // zero-based month, with day 1 fixed.
        if (d instanceof TimePickerDialog)
            ((TimePickerDialog) d).updateTime(a, b);
        else
            ((DatePickerDialog) d).getDatePicker().updateDate(a, b, 1);
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks posted by OK before the caller asserts on the fields.
        ShadowLooper.idleMainLooper();
    }

    /** Next month's first day: the date picker allows today to six months ahead. */
    static int[] nextMonth() {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls the year over: from month 11 (December) it gives month 0 of the next
        // year. The month stays zero-based, as DatePicker.updateDate expects.
        c.add(Calendar.MONTH, 1);
        return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) };
    }

    /**
     * One Post on an empty form must set an error on each text field and toast about interests. A
     * start-time tap before any date is refused. After a date and a 10:00 start, any end earlier
     * than the start is refused and its field cleared, until 17:30 is accepted.
     */
    @Test
    public void postChecksEachFieldAndThatTheEndFollowsTheStart() {
        ActCreateEvent act = Robolectric.buildActivity(ActCreateEvent.class).setup().get();
        act.findViewById(R.id.btnPost).performClick();
        assertEquals("Please enter name.", error(act, R.id.txtEventName));
        assertEquals("Please enter description.", error(act, R.id.txtEventDesc));
        assertEquals("Please enter address.", error(act, R.id.txtEventAddress));
        assertEquals("Please select date.", error(act, R.id.txtDate));
        assertEquals("Please select time.", error(act, R.id.txtFromTime));
        assertEquals("Please tag at least one interest.", ShadowToast.getTextOfLatestToast());
        act.findViewById(R.id.ivFromTime).performClick();
        assertEquals("Please select Date.", ShadowToast.getTextOfLatestToast());

        int[] m = nextMonth();
        pick(act, R.id.ivDatePicker, "datePicker", m[0], m[1]);
        pick(act, R.id.ivFromTime, "timePicker", 10, 0);
        assertEquals("10:00 AM", text(act, R.id.txtFromTime));
        // Each row is start hour, start minute, end hour, end minute. Both ends fall before their
        // starts: 10:00 to 9:00 and 15:00 to 13:00.
        for (int[] times : new int[][] { { 10, 0, 9, 0 }, { 15, 0, 13, 0 } }) {
            pick(act, R.id.ivFromTime, "timePicker", times[0], times[1]);
            pick(act, R.id.ivUptoTime, "timePicker", times[2], times[3]);
            assertEquals("Start time should be greater than end time", ShadowToast.getTextOfLatestToast());
            // The rejected end time leaves the end field empty rather than keeping the bad value.
            assertEquals("", text(act, R.id.txtUptoTime));
        }
        pick(act, R.id.ivUptoTime, "timePicker", 17, 30);
        // The picker's 24-hour 17:30 is shown as 05:30 PM.
        assertEquals("05:30 PM", text(act, R.id.txtUptoTime));
    }

    /**
     * The end-time picker is left open while the activity is recreated. OK on the restored dialog
     * must still fill txtUptoTime in the new activity. A date is picked first because the time
     * icons refuse to open without one.
     */
    @Test
    public void anEndTimePickerOpenWhenTheScreenTurnsStillSetsTheEndTime() {
        ActivityController<ActCreateEvent> c = Robolectric.buildActivity(ActCreateEvent.class).setup();
        int[] m = nextMonth();
        pick(c.get(), R.id.ivDatePicker, "datePicker", m[0], m[1]);
        c.get().findViewById(R.id.ivUptoTime).performClick();
        ShadowLooper.idleMainLooper();
        // recreate replaces the activity, so every later lookup must go through c.get() to reach
        // the new instance.
        c.recreate();
        ShadowLooper.idleMainLooper();
        Dialog d = ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        ((TimePickerDialog) d).updateTime(17, 30);
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("05:30 PM", text(c.get(), R.id.txtUptoTime));
    }

    /**
     * Creates an event end to end. It fills the form, returns interests as JSON, takes and crops a
     * photo, and places the event on the map when Post asks for a location. It then confirms the
     * success dialog with "do not show" ticked. Reading the event back from My Events checks the
     * URL-encoded fields, coordinates, choices, age range and uploaded image.
     */
    @Test
    public void postWithAPhotoAfterPlacingTheEventOnTheMap() throws Exception {
        String[] me = Ev.user("Zoe", 41.0, -100.0);
        // Storage permission is granted up front so the camera option writes and reads the picture
        // file without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActCreateEvent act = Robolectric.buildActivity(ActCreateEvent.class).setup().get();
        ((EditText) act.findViewById(R.id.txtEventName)).setText("Folk Night");
        ((EditText) act.findViewById(R.id.txtEventDesc)).setText("Songs & stories");
        ((EditText) act.findViewById(R.id.txtEventAddress)).setText("Old Barn");
        int[] m = nextMonth();
        pick(act, R.id.ivDatePicker, "datePicker", m[0], m[1]);
        pick(act, R.id.ivFromTime, "timePicker", 19, 0);
        act.findViewById(R.id.radioMale).performClick();
        act.findViewById(R.id.radioPrivate).performClick();
        ((RangeSeekBar<Integer>) act.findViewById(R.id.age_range)).setSelectedMinValue(21);
        act.findViewById(R.id.btnSelectInterest).performClick();
        Intent interests = shadowOf(act).getNextStartedActivity();
        assertTrue(interests.getBooleanExtra("isFromEvent", false));
        // Answers the interest screen as it would answer, with a JSON array of one interest.
        shadowOf(act).receiveResult(interests, Activity.RESULT_OK,
                new Intent().putExtra("interest", "[{\"ID\":\"1\",\"Name\":\"Music\"}]"));

        act.findViewById(R.id.ivEventPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loCamera).performClick();
        Intent camera = shadowOf(act).getNextStartedActivity();
        File shot = new File(SAHelper.IMAGE_PATH_CROPPER);
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A small real PNG at the cropper path stands in for the camera's picture.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(act).getNextStartedActivity();
        ActCrop cropper = Robolectric.buildActivity(ActCrop.class, crop).setup().get();
        cropper.findViewById(R.id.btnCrop).performClick();
        // Hands the cropper's own result back to the create screen.
        shadowOf(act).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertTrue(((ImageView) act.findViewById(R.id.ivEventPic)).getDrawable() != null);
        // Read after cropping, so the bytes are those of the file as ActCrop left it.
        byte[] photo = Files.readAllBytes(shot.toPath());

        act.findViewById(R.id.btnPost).performClick();
        // The first Post runs asynchronously and, with no location chosen yet, starts
        // ActChooseLocation.
        TestServer.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent where = shadowOf(act).getNextStartedActivity();
        assertEquals(ActChooseLocation.class.getName(), where.getComponent().getClassName());
        ActChooseLocation chooser = Robolectric.buildActivity(ActChooseLocation.class, where).setup().get();
        GoogleMap map = ((SupportMapFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Moves the map's only marker; its new position is what the event should store.
        map.dragMarker(map.getMarkers().get(0), new LatLng(41.2, -100.3));
        chooser.findViewById(R.id.btnChoose).performClick();
        shadowOf(act).receiveResult(where, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        act.findViewById(R.id.btnPost).performClick();
        TestServer.waitFor(() -> "Event created successfully".equals(ShadowToast.getTextOfLatestToast()));
        Dialog info = ShadowDialog.getLatestDialog();
        // The success message must mention the user's lowercased name.
        assertTrue(((TextView) info.findViewById(R.id.lblMessage)).getText().toString().contains("zoe"));
        ((CheckBox) info.findViewById(R.id.chkDoNotShow)).setChecked(true);
        info.findViewById(R.id.btnYes).performClick();
        assertTrue(act.isFinishing());
        // Ticking the box and pressing Yes stores donotshow in the "Event" preferences.
        assertTrue(act.getSharedPreferences("Event", 0).getBoolean("donotshow", false));

        ActEventList mine = Robolectric.buildActivity(ActEventList.class, new Intent().putExtra("EventType", "MYEVENTS")).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.lstEvents);
        // Row 0 of the list is a heading, so the event itself is at index 1.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 1);
        list.getAdapter().getView(1, null, list).performClick();
        Event e = new Gson().fromJson(shadowOf(mine).getNextStartedActivity().getStringExtra("event"), Event.class);
        // Name and description come back URL-encoded, with space as %20 and & as %26. The
        // coordinates are those of the dragged marker. The gender and type values follow the male
        // and private choices, and the age range is 21 up to the untouched 100.
        assertEquals(List.of("Folk%20Night", "Songs%20%26%20stories", "41.2", "-100.3", "1", "2", "21", "100"), List.of(e.getName(),
                e.getDescription(), e.getLatitude(), e.getLongitude(), e.getAllowedGender(), e.getEventType(), e.getAgeFrom(), e.getAgeUpto()));
        try (InputStream in = new URL(TestServer.server.getBaseUrl() + "/Uploads/events/" + e.getEventImageID() + ".png").openStream()) {
            // The served image must match the cropped file byte for byte.
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    /**
     * The creator opens the edit screen from the detail menu. It must show "Update Event" and the
     * stored name, date and 07:00 PM start, with no end time. After a rename and Post, the detail
     * screen shows the new name both from the returned result and when opened again from the
     * server.
     */
    @Test
    public void creatorEditsTheEventAndTheDetailShowsTheChange() {
        Ev.user("Wes", 45.0, 10.0);
        String id = Ev.event("Jam Session", 1, 45.06, 10.0);
        ActEventDetail detail = EventDetailTest.open(id);
        // Called for its looper idle, which builds the menu before clickMenuItem; the returned
        // visibilities are not needed here.
        EventDetailTest.menu(detail);
        shadowOf(detail).clickMenuItem(R.id.edit_event);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        ActCreateEvent act = Robolectric.buildActivity(ActCreateEvent.class, edit).setup().get();
        assertEquals(List.of("Update Event", "Jam Session", Ev.date(1), "07:00 PM", ""), List.of(text(act, R.id.lblTitle),
                text(act, R.id.txtEventName), text(act, R.id.txtDate), text(act, R.id.txtFromTime), text(act, R.id.txtUptoTime)));
        ((EditText) act.findViewById(R.id.txtEventName)).setText("Late Jam Session");
        act.findViewById(R.id.btnPost).performClick();
        TestServer.waitFor(() -> "Event updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(act.isFinishing());
        // Delivers the edit screen's result to the detail screen, as the platform would when the
        // edit screen finishes.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(act).getResultIntent());
        assertEquals("Late Jam Session", text(detail, R.id.lblName));
        // A newly opened detail shows the name the server now stores.
        assertEquals("Late Jam Session", text(EventDetailTest.open(id), R.id.lblName));
    }
}
