/*
 * Robolectric tests drive the photo screen and the profile editor against a test server and then
 * read the stored results back through ProfileProbe. The helpers replay what a user does. A
 * picture popup starts the camera or the gallery, the image goes through ActCrop, and the crop
 * result is handed back to the screen that asked for it. The first test adds two photos, makes the
 * second one the profile picture, removes one, and then checks another user's read-only view. The
 * second test covers validation, location suggestions, the age rule and a gallery picture. Both
 * tests share the User singleton and TestServer.server.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.chaxter.adapter.PhotoPagerAdapter;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

import server.ProfileProbe;

@RunWith(RobolectricTestRunner.class)
// LEGACY: a NATIVE BitmapFactory.decodeFile needs java.io opened to it on Java 17
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PhotoTest {

    /** Runs the ActCrop the screen started, as the user crops, and hands its result back. */
    static void crop(Activity act) {
        // The screen must already have started the crop, because otherwise there is no pending
        // intent to read.
        ShadowActivity.IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ActCrop.class.getName(), crop.intent.getComponent().getClassName());
        ActCrop c = Robolectric.buildActivity(ActCrop.class, crop.intent).setup().get();
        View root = c.getWindow().getDecorView();
        // The window gets a real 480 by 800 size here, since a view that was never measured and
        // laid out has zero width and height when the crop button is clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        c.findViewById(R.id.btnCrop).performClick();
        // The original request intent is passed back so the request code matches, together with
        // whatever result code and data ActCrop set.
        shadowOf(act).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** Picks "camera" in the picture popup; the camera writes its picture where it was asked to. */
    static void takePhoto(Activity act, int button) throws Exception {
        act.findViewById(button).performClick();
        // The popup is the most recent dialog, and its loCamera row starts the capture.
        ShadowDialog.getLatestDialog().findViewById(R.id.loCamera).performClick();
        ShadowActivity.IntentForResult cam = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // No camera runs. Profiles.png writes an image at the path the capture is expected to
        // fill, and RESULT_OK with null data then looks like a camera that saved to that path.
        Profiles.png(SAHelper.IMAGE_PATH_CROPPER);
        shadowOf(act).receiveResult(cam.intent, Activity.RESULT_OK, null);
        crop(act);
    }

    /**
     * In both dialogs used here, btnDelete acts as the confirm button once the message text has
     * been checked.
     */
    static void confirm(Dialog d, String text) {
        assertEquals(text, ((TextView) d.findViewById(R.id.lblMessage)).getText().toString());
        d.findViewById(R.id.btnDelete).performClick();
    }

    @Test
    public void photosAreAddedMadeTheProfilePictureAndRemoved() throws Exception {
        // ann[0] later serves as the key for ProfileProbe.col and as the expected ImageID.
        String[] ann = TestServer.signedIn("Ann", "ann.photo@x.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An empty userid with usertype 0 opens the signed-in user's own photos, and the fresh
        // account has none, so the screen shows the toast "No photo available".
        ActPhoto act = Robolectric.buildActivity(ActPhoto.class,
                new Intent().putExtra("userid", "").putExtra("usertype", 0)).setup().get();
        TestServer.waitFor(() -> "No photo available".equals(ShadowToast.getTextOfLatestToast()));
        ViewPager pager = (ViewPager) act.findViewById(R.id.photoPager);
        // The loop waits for each photo to show in the pager before it adds the next. n copies i
        // because the lambda needs an effectively final value.
        for (int i = 1; i <= 2; i++) {
            takePhoto(act, R.id.btnAddPhotos);
            int n = i;
            TestServer.waitFor(() -> pager.getAdapter().getCount() == n);
        }
        // This second entry is expected to become both the in-app user image and the server's
        // ImageID.
        String second = ((PhotoPagerAdapter) pager.getAdapter()).getAlPhotos().get(1);

        act.findViewById(R.id.btnMakeProfilePic).performClick();
        confirm(ShadowDialog.getLatestDialog(), "Are you sure want to set profile photo?");
        TestServer.waitFor(() -> second.equals(User.getInstance().getUserImage()));
        assertEquals(second, ProfileProbe.col(TestServer.server, ann[0], "ImageID"));

        act.findViewById(R.id.btnRemove).performClick();
        confirm(ShadowDialog.getLatestDialog(), "Do you want to remove this photo?");
        TestServer.waitFor(() -> "Photo removed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, pager.getAdapter().getCount());
        // Going back should start MainTab on tab 0, and the default of -1 makes a missing extra
        // fail the check.
        act.onBackPressed();
        Intent back = shadowOf(act).getNextStartedActivity();
        assertEquals(MainTab.class.getName(), back.getComponent().getClassName());
        assertEquals(0, back.getIntExtra("currenttab", -1));

        // someone else browses what is left, without the owner's buttons
        TestServer.signedIn("Bob", "bob.photo@x.com");
        // Bob opens Ann's id with usertype 1 and should see her one remaining photo without the
        // add and remove buttons.
        ActPhoto other = Robolectric.buildActivity(ActPhoto.class,
                new Intent().putExtra("userid", ann[0]).putExtra("usertype", 1)).setup().get();
        ViewPager pager2 = (ViewPager) other.findViewById(R.id.photoPager);
        TestServer.waitFor(() -> pager2.getAdapter().getCount() == 1);
        assertEquals(View.GONE, other.findViewById(R.id.btnAddPhotos).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.btnRemove).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editProfileChecksThenSavesWithANewPictureFromTheGallery() throws Exception {
        // Each test signs up with its own address, so each one gets a fresh account.
        String[] ann = TestServer.signedIn("Ann", "ann.edit@x.com");
        Profiles.myProfile();
        ActEditProfile act = Robolectric.buildActivity(ActEditProfile.class).setup().get();
        EditText name = (EditText) act.findViewById(R.id.txtName), date = (EditText) act.findViewById(R.id.txtDate);
        AutoCompleteTextView country = (AutoCompleteTextView) act.findViewById(R.id.txtCountry),
                state = (AutoCompleteTextView) act.findViewById(R.id.txtState),
                city = (AutoCompleteTextView) act.findViewById(R.id.txtCity);
        assertEquals("Ann", name.getText().toString());
        assertEquals("01-15-1990", date.getText().toString());

        // The location fields are still empty, so a single click raises four field errors and
        // nothing is saved, which leaves FirstName as "Ann" on the server.
        name.setText("");
        act.findViewById(R.id.btnUpdate).performClick();
        assertEquals(act.getString(R.string.error_enter_name), name.getError().toString());
        assertEquals(act.getString(R.string.error_enter_country), country.getError().toString());
        assertEquals(act.getString(R.string.error_enter_state), state.getError().toString());
        assertEquals(act.getString(R.string.error_enter_city), city.getError().toString());
        assertEquals("Ann", ProfileProbe.col(TestServer.server, ann[0], "FirstName"));

        // country, then state and city, suggested from the assets as each field is left
        name.setText("Annie");
        assertTrue(((ArrayAdapter<Object>) country.getAdapter()).getPosition("United States") >= 0);
        country.setText("United States");
        // Calling the focus listener with hasFocus false stands in for leaving the field, and that
        // loads the state suggestions for the chosen country. State does the same for city below.
        country.getOnFocusChangeListener().onFocusChange(country, false);
        assertTrue(((ArrayAdapter<Object>) state.getAdapter()).getPosition("California") >= 0);
        state.setText("California");
        state.getOnFocusChangeListener().onFocusChange(state, false);
        assertTrue(((ArrayAdapter<Object>) city.getAdapter()).getPosition("San Diego") >= 0);
        city.setText("San Diego");
        ((CheckBox) act.findViewById(R.id.chkHideAge)).setChecked(true);
        act.findViewById(R.id.radioFemale).performClick();
        act.findViewById(R.id.ivDatePicker).performClick();
        // Idling the main looper lets the fragment transaction commit so the date dialog is
        // showing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ActEditProfile.DatePickerFragment picker = (ActEditProfile.DatePickerFragment)
                act.getSupportFragmentManager().findFragmentByTag("datePicker");
        assertTrue(picker.getDialog().isShowing());
        // Months are zero-based here. 2015, 0, 1 is January 1, 2015, which is under 18 and is
        // rejected with a toast. 1985, 5, 20 is June 20, 1985, shown as 06-20-1985 and later
        // stored as 1985-06-20T00:00:00.
        picker.onDateSet(null, 2015, 0, 1);
        assertEquals("You must be at least 18 years old.", ShadowToast.getTextOfLatestToast());
        picker.onDateSet(null, 1985, 5, 20);
        assertEquals("06-20-1985", date.getText().toString());

        // a new picture picked in the gallery, whose provider tells the file's path
        File pic = Profiles.png(new File(act.getCacheDir(), "gallery.png").getPath());
        // Any query under the "media" authority gets one row whose value is the cached file's
        // path, so resolving the picked content URI leads to that file.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(p);
                c.addRow(new Object[] { pic.getPath() });
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        act.findViewById(R.id.btnChoosePhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The URI's authority is media, so the screen's lookup reaches the provider registered
        // above.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        crop(act);

        act.findViewById(R.id.btnUpdate).performClick();
        // A successful save finishes the activity, so the test waits on isFinishing before it
        // reads the server.
        TestServer.waitFor(act::isFinishing);
        // The checked hide-age box is expected to store IsAgeVisible as false, and the female
        // radio button to store Gender as false. The picture is stored under the user's own id.
        String[][] want = { { "FirstName", "Annie" }, { "Country", "United States" }, { "State", "California" },
                { "City", "San Diego" }, { "IsAgeVisible", "false" }, { "Gender", "false" },
                { "Birthdate", "1985-06-20T00:00:00" }, { "ImageID", ann[0] },
                { "IsBirthDateVisible", "true" }, { "AllowMessagesFromFriendsOnly", "false" } };
        for (String[] w : want)
            assertEquals(w[0], w[1], ProfileProbe.col(TestServer.server, ann[0], w[0]));
        assertEquals(ann[0], User.getInstance().getUserImage());
        // openStream throws if nothing is served, so this proves the upload is reachable at
        // /Uploads/users/<id>.png.
        new URL(TestServer.server.getBaseUrl() + "/Uploads/users/" + ann[0] + ".png").openStream().close();
    }
}
