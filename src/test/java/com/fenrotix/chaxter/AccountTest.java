/*
 * Robolectric tests that drive the account screens from sign-up to first invites and check both
 * what the screens show and what TestServer has stored. Each test clicks real views, passes a
 * condition to TestServer.waitFor where a reply arrives later, and then reads the result from the
 * screen, the shadow activity's started-intent queue, toasts, dialogs or AccountState. Shared
 * state spans the steps: User.USERID and User.TOKENID hold whoever signed in last, and several
 * tests set them by hand to act as another user. Facebook profiles come from chaxter.fb.* system
 * properties, and those properties and Contacts.broken are cleared in finally blocks so no other
 * test sees them.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.chaxter.adapter.InviteFriendAdapter;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Calendar;

import javax.imageio.ImageIO;

import server.AccountState;

/**
 * The Robolectric runner runs the Android activities, dialogs and toasts on the JVM through
 * shadows, which these tests query for started intents, activity results and the latest toast or
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before each test. It resets TestServer and grants three permissions: storage for the
     * photo written in choosePhoto, contacts for the Contacts provider, and SMS for the invite
     * test.
     */
    @Before
    public void setUp() {
        TestServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call sees the next one or
     * null. The waits in the tests use peekNextStartedActivity, which leaves the intent in place
     * for this helper.
     */
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Throws ClassCastException if the id names a view that is not an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns what the screen passed to setError, or null when the field has no error.
     */
    static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /** Takes a 200x100 photo with the camera and crops it in ActCrop, as ActSigup starts it. */
    static void choosePhoto(ActSigup a) throws Exception {
        // The choose-picture button opens a dialog, and its camera row starts the camera intent
        // that is captured next.
        a.findViewById(R.id.btnChoosePic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loCamera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        // A 200x100 PNG is written to the cropper path as the camera's photo. The result goes back
        // with null data, so the image reaches ActSigup only through this file.
        File f = new File(SAHelper.IMAGE_PATH_CROPPER);
        // Creates the folder first, because ImageIO.write fails when the parent directory does not
        // exist.
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", f);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivity();
        // ActSigup answers the camera result by starting ActCrop, and that crop intent is then
        // used to build the crop activity.
        assertEquals(ActCrop.class.getName(), crop.getComponent().getClassName());
        ActCrop c = Robolectric.buildActivity(ActCrop.class, crop).setup().get();
        // Runs the crop screen's posted main-looper work before the crop button is pressed.
        ShadowLooper.idleMainLooper();
        c.findViewById(R.id.btnCrop).performClick();
        assertTrue(c.isFinishing());
        // Passes ActCrop's result code and intent back to ActSigup as the result of the crop
        // request. Per the sign-up test, the 200x100 frame comes back 100x100.
        shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** Picks a birth date the given years back (on 1 January) in ActSigup's date picker. */
    static void pickBirthDate(ActSigup a, int years) {
        // The date icon opens a DatePickerDialog. Idling the looper lets it show before
        // getLatestDialog reads it.
        a.findViewById(R.id.ivDatePicker).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so this sets 1 January. In year Y with years 20 it picks 1
        // January of Y-20, which the sign-up test expects to see as "01-01-(Y-20)".
        d.updateDate(Calendar.getInstance().get(Calendar.YEAR) - years, 0, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the positive button's listener has written the date before the caller
        // reads it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fills every field a valid sign-up needs. Both password fields get the same text, the date is
     * always 20 years back, and the terms box is ticked by a click.
     */
    static void fillSignUp(ActSigup a, String name, String email, String password) {
        type(a, R.id.txtName, name);
        type(a, R.id.txtEmail, email);
        type(a, R.id.txtPassword, password);
        type(a, R.id.txtConfirmPassword, password);
        a.findViewById(R.id.radioFemale).performClick();
        pickBirthDate(a, 20);
        a.findViewById(R.id.chkCondition).performClick();
    }

    @Test
    public void signUpWithAPhotoGoesToInterests() throws Exception {
        ActSigup a = Robolectric.buildActivity(ActSigup.class).setup().get();
        fillSignUp(a, "Ann", "ann@signup.test", "secret1");
        // The date field shows day-month-year, as traced in pickBirthDate.
        assertEquals("01-01-" + (Calendar.getInstance().get(Calendar.YEAR) - 20),
                ((TextView) a.findViewById(R.id.txtDate)).getText().toString());
        choosePhoto(a);
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ivUser)).getDrawable()).getBitmap();
        // The shown picture is square at 100 pixels, the cropped size of the 200x100 frame.
        assertEquals(100, shown.getWidth());
        assertEquals(100, shown.getHeight());

        a.findViewById(R.id.btnStart).performClick();
        // Sign-up replies come later, so the test waits until an activity start is queued, then
        // reads it with next.
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ActSignUpInterest.class.getName(), next(a));
        assertFalse(User.TOKENID.isEmpty());
        // The server serves the stored picture at UserImageURL plus the new user id plus ".png".
        // It must also be 100x100.
        BufferedImage stored = ImageIO.read(new URL(WebHelper.UserImageURL + User.USERID + ".png"));
        assertEquals(100, stored.getWidth());
        assertEquals(100, stored.getHeight());
    }

    @Test
    public void signUpWithoutAPhotoMakesTheAccount() throws Exception {
        ActSigup a = Robolectric.buildActivity(ActSigup.class).setup().get();
        fillSignUp(a, "Amy", "amy@signup.test", "secret1");
        a.findViewById(R.id.btnStart).performClick();
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ActSignUpInterest.class.getName(), next(a));
        // With no photo the account still exists: signing in with the stored user returns "true|",
        // then the user id, then "|".
        assertTrue(WebHelper.SignIn(a, "T|t").startsWith("true|" + User.USERID + "|"));
    }

    /** Waits for a toast with the text. */
    static void toast(String text) {
        // Waits until the latest toast has exactly this text, so an earlier toast with other text
        // does not match.
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpChecksTheFormAndATakenEmail() throws Exception {
        TestServer.signedIn("Bo", "bo@taken.test");
        TestServer.reset();
        ActSigup a = Robolectric.buildActivity(ActSigup.class).setup().get();
        // An empty form reports every field error at once, plus a gender toast and a terms dialog.
        a.findViewById(R.id.btnStart).performClick();
        assertEquals(a.getString(R.string.error_enter_name), error(a, R.id.txtName));
        assertEquals(a.getString(R.string.error_enter_email), error(a, R.id.txtEmail));
        assertEquals(a.getString(R.string.error_enter_badate), error(a, R.id.txtDate));
        assertEquals(a.getString(R.string.error_enter_password), error(a, R.id.txtPassword));
        assertEquals(a.getString(R.string.error_enter_conf_password), error(a, R.id.txtConfirmPassword));
        assertEquals("Please select Gender", ShadowToast.getTextOfLatestToast());
        assertEquals("Please accept the Terms and Conditions.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblMessage)).getText().toString());

        pickBirthDate(a, 10);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 10);
        // A birth date only 10 years back is not accepted, so the date field does not end with
        // that year. fillSignUp then picks a date 20 years back.
        assertFalse(((TextView) a.findViewById(R.id.txtDate)).getText().toString().endsWith(year));
        // "bo@" is not a valid email and "abc" is shorter than the minimum, so both get errors
        // once the other fields are valid.
        fillSignUp(a, "Bo", "bo@", "abc");
        a.findViewById(R.id.btnStart).performClick();
        assertEquals(a.getString(R.string.error_enter_valid_email), error(a, R.id.txtEmail));
        assertEquals(a.getString(R.string.error_plz_minimum_password_length), error(a, R.id.txtPassword));
        type(a, R.id.txtEmail, "bo@taken.test");
        type(a, R.id.txtPassword, "secret1");
        type(a, R.id.txtConfirmPassword, "secret2");
        a.findViewById(R.id.btnStart).performClick();
        // Mismatched confirmation text is reported on the confirm field.
        assertEquals(a.getString(R.string.error_password_not_matched), error(a, R.id.txtConfirmPassword));

        type(a, R.id.txtConfirmPassword, "secret1");
        choosePhoto(a);
        a.findViewById(R.id.btnStart).performClick();
        // With the form valid and a photo chosen, the server refuses the taken email: a toast
        // appears and next returns null, so no screen was started.
        toast(a.getString(R.string.error_email_already_register));
        assertEquals(null, next(a));
    }

    @Test
    public void signInTellsErrorsRemembersAndFollowsTheReply() {
        // signedIn returns the user id at index 0 and the token at index 1, as the invite tests
        // use them.
        String[] u = TestServer.signedIn("Cy", "cy@login.test");
        TestServer.reset();
        ActLogin a = Robolectric.buildActivity(ActLogin.class).setup().get();
        a.findViewById(R.id.btnSignIn).performClick();
        assertEquals(a.getString(R.string.error_enter_username), error(a, R.id.txtUsername));
        assertEquals(a.getString(R.string.error_enter_password), error(a, R.id.txtPassword));
        // An unknown username and a wrong password give different toasts, checked in turn.
        type(a, R.id.txtUsername, "nobody@login.test");
        type(a, R.id.txtPassword, "secret1");
        a.findViewById(R.id.btnSignIn).performClick();
        toast("Your username does not exist, please check your username");
        type(a, R.id.txtUsername, "cy@login.test");
        type(a, R.id.txtPassword, "wrong1");
        a.findViewById(R.id.btnSignIn).performClick();
        toast(a.getString(R.string.error_authentication_fail));

        type(a, R.id.txtPassword, "secret1");
        // Ticks "remember" before the successful sign-in, so a new login screen later comes up
        // with the username filled in.
        a.findViewById(R.id.chkRemember).performClick();
        a.findViewById(R.id.btnSignIn).performClick();
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // A user with no saved interests is sent to the interest screen after sign-in.
        assertEquals(ActSignUpInterest.class.getName(), next(a));
        assertEquals(u[0], User.USERID);

        // After three interests are saved, signing in from the remembered screen goes to MainTab
        // instead.
        WebHelper.UpdateUserInterests(a, "<ist><id>1</id><id>2</id><id>3</id></ist>", "T|t");
        ActLogin b = Robolectric.buildActivity(ActLogin.class).setup().get();
        assertEquals("cy@login.test", ((TextView) b.findViewById(R.id.txtUsername)).getText().toString());
        b.findViewById(R.id.btnSignIn).performClick();
        TestServer.waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
        assertEquals(MainTab.class.getName(), next(b));
    }

    @Test
    public void forgotPasswordChecksTheEmailAndTellsTheReply() {
        TestServer.signedIn("Di", "di@forgot.test");
        TestServer.reset();
        ActLogin a = Robolectric.buildActivity(ActLogin.class).setup().get();
        // The forgot-password dialog checks for an empty email and then a malformed one before it
        // calls the server.
        a.findViewById(R.id.btnForgotPassword).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText email = d.findViewById(R.id.txtEmail);
        d.findViewById(R.id.btnResetPassword).performClick();
        assertEquals(a.getString(R.string.error_enter_email), email.getError());
        email.setText("di@forgot");
        d.findViewById(R.id.btnResetPassword).performClick();
        assertEquals(a.getString(R.string.error_enter_valid_email), email.getError());
        email.setText("nobody@forgot.test");
        d.findViewById(R.id.btnResetPassword).performClick();
        toast("Email address not found");
        // An unknown email keeps the dialog open; a known one closes it after the success toast.
        assertTrue(d.isShowing());
        email.setText("di@forgot.test");
        d.findViewById(R.id.btnResetPassword).performClick();
        toast("Please check your e-mail to get credentials");
        assertFalse(d.isShowing());
    }

    @Test
    public void facebookSignInSignsUpAnUnknownIdThenSignsItIn() throws Exception {
        // The Facebook sign-in reads its profile from these system properties. They are set before
        // Default is built.
        System.setProperty("chaxter.fb.id", "fb-4242");
        System.setProperty("chaxter.fb.name", "Dee");
        System.setProperty("chaxter.fb.email", "dee@fb.test");
        System.setProperty("chaxter.fb.gender", "female");
        try {
            Default d = Robolectric.buildActivity(Default.class).setup().get();
            d.findViewById(R.id.btnFacebookLogin).performClick();
            TestServer.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
            Intent i = shadowOf(d).getNextStartedActivity();
            // An unknown Facebook id leads to sign-up, with isfromfacebook set on the intent.
            assertTrue(i.getBooleanExtra("isfromfacebook", false));
            // Building ActSigup with that intent fills the name and email from the profile.
            ActSigup a = Robolectric.buildActivity(ActSigup.class, i).setup().get();
            assertEquals("Dee", ((TextView) a.findViewById(R.id.txtName)).getText().toString());
            assertEquals("dee@fb.test", ((TextView) a.findViewById(R.id.txtEmail)).getText().toString());
            fillSignUp(a, "Dee", "dee@fb.test", "secret1");
            choosePhoto(a);
            a.findViewById(R.id.btnStart).performClick();
            TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(ActSignUpInterest.class.getName(), next(a));
            String id = User.USERID;

            TestServer.reset();
            // Clears the UserInfo preferences so the second Facebook sign-in cannot rely on
            // anything stored by the first.
            RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().clear().commit();
            System.clearProperty("chaxter.fb.gender"); // a profile that hides its gender signs in too
            Default e = Robolectric.buildActivity(Default.class).setup().get();
            e.findViewById(R.id.btnFacebookLogin).performClick();
            TestServer.waitFor(() -> shadowOf(e).peekNextStartedActivity() != null);
            assertEquals(ActSignUpInterest.class.getName(), next(e));
            // The same Facebook id now signs straight in as the account made above.
            assertEquals(id, User.USERID);
        } finally {
            // Clears all four properties, including ones the test already cleared.
            for (String k : new String[] { "id", "name", "email", "gender" }) {
                System.clearProperty("chaxter.fb." + k);
            }
        }
    }

    /** Taps the view with the id in the adapter view's row at the position. */
    static void tap(AdapterView<?> list, int position, int id) {
        // getView with a null convertView builds a new row for that position rather than returning
        // the one on screen. Clicks reach the adapter's listeners, and any state read back must
        // come from the adapter's data.
        list.getAdapter().getView(position, null, list).findViewById(id).performClick();
    }

    @Test
    public void chooseAtLeastThreeInterestsThenInvite() {
        String[] u = TestServer.signedIn("Eve", "eve@interest.test");
        ActivityController<ActSignUpInterest> c = Robolectric.buildActivity(ActSignUpInterest.class).setup();
        ActSignUpInterest a = c.get();
        GridView grid = a.findViewById(R.id.gridInterest);
        TestServer.waitFor(() -> grid.getAdapter() != null);
        // Positions 0 and 4 are tapped first, which is only two picks, so Start shows the
        // three-interest toast.
        tap(grid, 0, R.id.loInterestItem);
        tap(grid, 4, R.id.loInterestItem);
        a.findViewById(R.id.btnStart1).performClick();
        assertEquals(a.getString(R.string.error_plz_atlest_select3interest), ShadowToast.getTextOfLatestToast());
        tap(grid, 5, R.id.loInterestItem);
        // the picks outlast leaving the screen and coming back
        c.pause().stop().restart().resume();
        ChatTest.settle();
        a.findViewById(R.id.btnStart1).performClick();
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ActSignUpInvite.class.getName(), i.getComponent().getClassName());
        // Positions 0, 4 and 5 are stored on the server as interest ids 1, 5 and 6, and the next
        // screen gets them in the interests extra.
        assertEquals("[1, 5, 6]", AccountState.interests(TestServer.server, u[0]).toString());
        assertTrue(i.getStringExtra("interests").contains("<id>5</id>"));
    }

    /** Fay, who chose interest 12, then Gus, signed in on the invite screen once it lists her: u[0] is Fay, u[1] Gus. */
    static ActSignUpInvite inviteScreen(String[][] u, String domain) {
        // Fills u in place. Fay signs in and saves interest 12; Gus signs in second, so User holds
        // Gus when the screen opens.
        u[0] = TestServer.signedIn("Fay", "fay@" + domain + ".test");
        WebHelper.UpdateUserInterests(RuntimeEnvironment.getApplication(), "<ist><id>12</id></ist>", "T|t");
        u[1] = TestServer.signedIn("Gus", "gus@" + domain + ".test");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActSignUpInvite.class)
                .putExtra("interests", "<ist><id>12</id></ist>");
        ActSignUpInvite a = Robolectric.buildActivity(ActSignUpInvite.class, i).setup().get();
        ListView list = a.findViewById(R.id.lstChaxters);
        // Waits until the list has more entries than footers, meaning at least one user row has
        // loaded.
        TestServer.waitFor(() -> list.getAdapter().getCount() > list.getFooterViewsCount());
        return a;
    }

    @Test
    public void inviteScreenRequestsFriendsInvitesAndStarts() {
        String[][] u = new String[2][];
        ActSignUpInvite a = inviteScreen(u, "invite");
        String[] fay = u[0], gus = u[1];
        ListView list = a.findViewById(R.id.lstChaxters);
        // Subtracting the footers leaves one row, Fay, the other user with interest 12.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fay", ((TextView) row.findViewById(R.id.lblUserName)).getText().toString());
        row.findViewById(R.id.btnRequest).performClick();
        // Waits until the server holds a request from Gus to Fay. The button on that same row view
        // is then disabled.
        TestServer.waitFor(() -> AccountState.request(TestServer.server, gus[0], fay[0]) != null);
        assertFalse(row.findViewById(R.id.btnRequest).isEnabled());

        // Switches User to Fay so the accept call runs as her.
        User.USERID = fay[0];
        User.TOKENID = fay[1];
        assertEquals("true|1352", WebHelper.AcceptRejectFriendRequests(a,
                AccountState.request(TestServer.server, gus[0], fay[0]), "Accepted", fay[0], "T|t"));
        assertTrue(AccountState.friends(TestServer.server, gus[0], fay[0]));

        // The Facebook invite button needs a Facebook id, so one is set only around this click.
        System.setProperty("chaxter.fb.id", "fb-77");
        try {
            a.findViewById(R.id.btnInviteContact).performClick();
            assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("chaxter.fb.id");
        }
        a.findViewById(R.id.btnInvitePhoneContact).performClick();
        assertEquals(ActInviteContact.class.getName(), next(a));
        a.findViewById(R.id.btnStart12).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainTab.class.getName(), main.getComponent().getClassName());
        // MainTab is started with FLAG_ACTIVITY_CLEAR_TASK, which removes the sign-up screens from
        // the task.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aRefusedRequestOnTheInviteScreenIsToldAndCanBeSentAgain() {
        String[][] u = new String[2][];
        ActSignUpInvite a = inviteScreen(u, "refused");
        String[] fay = u[0], gus = u[1];
        ListView list = a.findViewById(R.id.lstChaxters);
        // Fay deletes her account while Gus looks at the list
        User.USERID = fay[0];
        User.TOKENID = fay[1];
        // DeleteAccount runs as Fay. User then switches back to Gus before his request is sent.
        assertEquals("true|1438", WebHelper.DeleteAccount(a, "T|t"));
        User.USERID = gus[0];
        User.TOKENID = gus[1];
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnRequest).performClick();
        // The request to the deleted account fails with the service-not-available toast.
        TestServer.waitFor(() -> a.getString(R.string.error_plz_service_not_available).equals(ShadowToast.getTextOfLatestToast()));
        // A fresh row view from the adapter shows the button enabled again, so a request can be
        // resent.
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.btnRequest).isEnabled());
    }

    /** Two phone contacts, each with one mobile number; the first also has a postal address. */
    public static class Contacts extends ContentProvider {
        /** Makes reading phone numbers fail. */
        static volatile boolean broken;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contacts path returns both people, each marked as having a phone number.
            if (uri.getPath().equals("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
                c.addRow(new Object[] { 1, "Ida", "1" });
                c.addRow(new Object[] { 2, "Jon", "1" });
                return c;
            }
            // The columns follow ContactsContract's data layout: data1 is a phone number and data2
            // its type. For postal rows, data4, data7, data8, data9 and data10 are street, city,
            // region, postcode and country.
            MatrixCursor c = new MatrixCursor("data1 data2 data4 data5 data7 data8 data9 data10".split(" "));
            if (uri.getPath().endsWith("phones")) {
                if (broken)
                    throw new IllegalStateException("no phones");
                // The number is built from the contact id in args[0], so Ida (1) gets 555-0101 and
                // +15550101. Type 2 is a mobile number.
                c.addRow(new Object[] { "555-010" + args[0], 2, "+1555010" + args[0], null, null, null, null, null });
            }
            // Only contact 1 gets a postal row; others get an empty cursor.
            if (uri.getPath().endsWith("postals") && args[0].equals("1")) {
                c.addRow(new Object[] { null, 1, "1 Elm St", null, "Springfield", "IL", "62701", "USA" });
            }
            return c;
        }

        /**
         * The remaining methods write nothing and return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void invitePhoneContactsBySms() {
        // Registers Contacts for the contacts authority before the screen reads it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        TestServer.signedIn("Hal", "hal@contacts.test");
        ActInviteContact a = Robolectric.buildActivity(ActInviteContact.class).setup().get();
        ListView list = a.findViewById(R.id.lstFriends);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        Friend ida = ((InviteFriendAdapter) list.getAdapter()).getAlFriends().get(0);
        // Ida's postal row is split into street, city, state, postcode and country fields.
        assertEquals("1 Elm St Springfield IL 62701 USA", String.join(" ", ida.getStreet(), ida.getCity(),
                ida.getState(), ida.getPostalCode(), ida.getCountry()));
        // Invite with nothing ticked only toasts and sends nothing.
        a.findViewById(R.id.btnInvite).performClick();
        assertEquals("Please select contacts to invite", ShadowToast.getTextOfLatestToast());
        tap(list, 0, R.id.chkTagFriend);
        a.findViewById(R.id.btnInvite).performClick();
        // After Ida is ticked, Invite sends an SMS to her number and the screen finishes.
        TestServer.waitFor(a::isFinishing);
        assertEquals("Invitation has been sent.", ShadowToast.getTextOfLatestToast());
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("555-0101", sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith("Hal invites you to Chaxter"));

        // contacts that can't be read are told of, and the screen goes on
        Contacts.broken = true;
        try {
            Robolectric.buildActivity(ActInviteContact.class).setup();
            TestServer.waitFor(() -> "ReadPhoneContacts - Exception - no phones".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Contacts.broken = false;
        }
    }

    @Test
    public void deletedAccountIsReactivatedWithANewPassword() throws Exception {
        String[] u = TestServer.signedIn("Kim", "kim@reactivate.test");
        // Deletes Kim's account, then tries signing up again with the same email.
        assertEquals("true|1438", WebHelper.DeleteAccount(RuntimeEnvironment.getApplication(), "T|t"));
        TestServer.reset();
        ActSigup s = Robolectric.buildActivity(ActSigup.class).setup().get();
        fillSignUp(s, "Kim", "kim@reactivate.test", "secret1");
        choosePhoto(s);
        s.findViewById(R.id.btnStart).performClick();
        // The server's reply opens a dialog; clicking its delete button leads to
        // ActActivateAccount.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        assertEquals(ActActivateAccount.class.getName(), next(s));

        ActActivateAccount a = Robolectric.buildActivity(ActActivateAccount.class).setup().get();
        // A newly built reactivation screen already shows the email from the sign-up attempt.
        assertEquals("kim@reactivate.test", ((TextView) a.findViewById(R.id.lblEmail)).getText().toString());
        a.findViewById(R.id.btnReActivate).performClick();
        assertEquals("Please enter Password", error(a, R.id.txtPassword));
        assertEquals("Please Enter Confirm Password", error(a, R.id.txtConfirmPassword));
        type(a, R.id.txtPassword, "abc");
        type(a, R.id.txtConfirmPassword, "abc");
        a.findViewById(R.id.btnReActivate).performClick();
        assertEquals(a.getString(R.string.error_password_length), error(a, R.id.txtPassword));
        type(a, R.id.txtPassword, "newpass1");
        type(a, R.id.txtConfirmPassword, "newpass2");
        a.findViewById(R.id.btnReActivate).performClick();
        assertEquals(a.getString(R.string.error_password_not_matched), error(a, R.id.txtConfirmPassword));
        // A mismatch also empties the password field, so both fields are typed again.
        assertEquals("", ((TextView) a.findViewById(R.id.txtPassword)).getText().toString());
        type(a, R.id.txtPassword, "newpass1");
        type(a, R.id.txtConfirmPassword, "newpass1");
        a.findViewById(R.id.btnReActivate).performClick();
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(Default.class.getName(), next(a));
        assertEquals("Your account has been reactivated, please sign in", ShadowToast.getTextOfLatestToast());
        User.getInstance().setPassword("newpass1");
        // The new password signs in as the old user id, so the account was reactivated rather than
        // recreated.
        assertTrue(WebHelper.SignIn(a, "T|t").startsWith("true|" + u[0] + "|"));
    }

    @Test
    public void friendRequestRules() {
        // Ned signs in last, so User is Ned for the first requests, all aimed at Mo.
        String[] c = TestServer.signedIn("Lu", "lu@rules.test");
        String[] b = TestServer.signedIn("Mo", "mo@rules.test");
        String[] a = TestServer.signedIn("Ned", "ned@rules.test");
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("true|1344", WebHelper.SendFriendRequest(ctx, b[0], "Friend", "T|t"));
        // Each reply code comes from the server. A second Friend request gets a false reply, and
        // so does a second Disconnected after the first.
        assertEquals("false|1349", WebHelper.SendFriendRequest(ctx, b[0], "Friend", "T|t"));
        assertEquals("true|1523", WebHelper.SendFriendRequest(ctx, b[0], "Disconnected", "T|t"));
        assertEquals("false|1350", WebHelper.SendFriendRequest(ctx, b[0], "Disconnected", "T|t"));
        assertEquals("true|1344", WebHelper.SendFriendRequest(ctx, b[0], "Friend", "T|t"));
        String id = AccountState.request(TestServer.server, a[0], b[0]);
        User.USERID = c[0];
        User.TOKENID = c[1];
        // Lu, who is neither side of the request, cannot accept it.
        assertEquals("false|1350", WebHelper.AcceptRejectFriendRequests(ctx, id, "Accepted", c[0], "T|t"));
        User.USERID = b[0];
        User.TOKENID = b[1];
        // Mo rejects it, and the two are not friends.
        assertEquals("true|1353", WebHelper.AcceptRejectFriendRequests(ctx, id, "Rejected", b[0], "T|t"));
        assertFalse(AccountState.friends(TestServer.server, a[0], b[0]));
        assertEquals("true|1344", WebHelper.SendFriendRequest(ctx, a[0], "Friend", "T|t"));
        User.USERID = a[0];
        User.TOKENID = a[1];
        // Mo has a request pending to Ned, so Ned's request to Mo gets the same reply as an accept
        // at the invite screen and they become friends.
        assertEquals("true|1352", WebHelper.SendFriendRequest(ctx, b[0], "Friend", "T|t"));
        assertTrue(AccountState.friends(TestServer.server, a[0], b[0]));
        // A wrong token makes the server refuse the next request.
        User.TOKENID = "stale";
        assertEquals("false|1395", WebHelper.SendFriendRequest(ctx, c[0], "Friend", "T|t"));
    }
}
