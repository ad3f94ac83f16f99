/*
 * Robolectric tests that drive the profile and settings screens against the in-process server and
 * check both what the screens show and what the server then holds. Each test begins with
 * TestServer.signedIn, which clears the app's static user and, on a test's first call, starts an
 * empty server, so later signedIn calls within one test add users to the same server. Web calls
 * run on AsyncTasks, so results are awaited with TestServer.waitFor, which pumps the main looper.
 * Server-side effects are read through ProfileProbe, and the small static helpers wrap the
 * interest grid, the password dialog and started intents.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

import server.ProfileProbe;

/**
 * Native graphics give bitmaps real pixels, which zoomShowsThePicture needs when it reads the
 * decoded picture's first pixel back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * u is {id, token} as signedIn answers, so only u[0] is used; columns come back as strings,
     * e.g. "true" or "false" for a switch.
     */
    static String col(String[] u, String col) {
        return ProfileProbe.col(TestServer.server, u[0], col);
    }

    /**
     * getNextStartedActivity consumes the intent, so calls see successive starts in order, and
     * with no start left i is null and this throws; the package prefix is cut, so ActChat started
     * with participentid 7 gives "ActChat 7".
     */
    static String next(Activity act, String extra) {
        Intent i = shadowOf(act).getNextStartedActivity();
        return i.getComponent().getClassName().replace("com.fenrotix.chaxter.", "") + " " + i.getExtras().get(extra);
    }

    /**
     * An empty headline is refused by toast, a valid one is saved and closes the screen, and
     * another user then sees it on Ann's profile.
     */
    @Test
    public void headlineIsRequiredThenShownOnTheProfile() {
        String[] ann = TestServer.signedIn("Ann", "ann.head@x.com");
        ActUpdateHeadLine act = Robolectric.buildActivity(ActUpdateHeadLine.class).setup().get();
        act.findViewById(R.id.btnPost).performClick();
        assertEquals("Please enter a headline", ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.txtHeadLine)).setText("Hiking this weekend");
        // "Hiking this weekend" is 19 characters, and 50 - 19 = 31, so the counter counts down
        // from 50.
        assertEquals("Characters Left: 31", ((TextView) act.findViewById(R.id.lblTextCounter)).getText().toString());
        act.findViewById(R.id.btnPost).performClick();
        // The post finishes the activity only after the server has answered, so this wait also
        // orders the User check after it.
        TestServer.waitFor(act::isFinishing);
        assertEquals("Hiking this weekend", User.getInstance().getStatusLineText());

        // Same application, so reset keeps the server and Ann's account with her headline; only
        // the app's static user changes to Bob.
        TestServer.signedIn("Bob", "bob.head@x.com");
        ActUserProfile prof = Robolectric.buildActivity(ActUserProfile.class, new Intent().putExtra("userid", ann[0])).setup().get();
        TextView head = (TextView) prof.findViewById(R.id.lblHeadLine);
        // The profile wraps the headline in double quotes.
        TestServer.waitFor(() -> "\"Hiking this weekend\"".equals(head.getText().toString()));
    }

    /**
     * Interests arrive from the server asynchronously, so this waits for the exact tile count; a
     * list that never reaches it fails the wait after 30 seconds.
     */
    static AdapterView<?> loaded(Activity act, int tiles) {
        AdapterView<?> grid = (AdapterView<?>) act.findViewById(R.id.gridInterest);
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == tiles);
        return grid;
    }

    /** Taps the tiles of the named interests. */
    static void tap(AdapterView<?> grid, String... names) {
        // Each tile's view is built anew with getView and its loInterestItem clicked, so taps
        // follow the adapter's order, not the order of names, and unknown names are skipped.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (Arrays.asList(names).contains(((Interest) grid.getAdapter().getItem(i)).getName()))
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.loInterestItem).performClick();
    }

    /**
     * A set makes the check ignore the order and duplicates of the interests in the JSON answer.
     */
    static HashSet<String> ids(String json) {
        HashSet<String> s = new HashSet<>();
        for (Interest i : new Gson().fromJson(json, Interest[].class))
            s.add(i.getID());
        return s;
    }

    @Test
    public void myInterestsAreEditedKeepingAtLeastThree() {
        String[] ann = TestServer.signedIn("Ann", "ann.int@x.com");
        // Ann's interests are set to ids 1, 4 and 9 before the screen opens, so it starts with
        // three chips.
        WebHelper.UpdateUserInterests(Profiles.ctx(), "<ist><id>1</id><id>4</id><id>9</id></ist>", "Test|interests");
        ActivityController<ActUpdateInterest> c = Robolectric.buildActivity(ActUpdateInterest.class).setup();
        ActUpdateInterest act = c.get();
        AdapterView<?> grid = loaded(act, 9);
        // coming back to the screen keeps the lists as they are
        c.pause().stop().restart().resume();
        ChatTest.settle();
        AdapterView<?> chips = (AdapterView<?>) act.findViewById(R.id.lstUserInterest);
        assertEquals(3, chips.getAdapter().getCount());
        assertEquals(9, grid.getAdapter().getCount());
        // Clicking chip 0 drops interest 1, leaving {4, 9}; two are fewer than three, so Update is
        // refused; adding Cooking and Gaming gives {4, 9, 5, 7}, four, which saves and closes.
        chips.performItemClick(null, 0, 0);
        act.findViewById(R.id.btnUpdate).performClick();
        assertEquals(act.getString(R.string.error_plz_atlest_select3interest), ShadowToast.getTextOfLatestToast());
        tap(grid, "Cooking", "Gaming");
        act.findViewById(R.id.btnUpdate).performClick();
        TestServer.waitFor(act::isFinishing);
        // Compared as sets, since the server's list order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("4", "9", "5", "7")), new HashSet<>(ProfileProbe.interests(TestServer.server, ann[0])));
    }

    @Test
    public void interestsArePickedForAFilterAndAtMostFiveForAnEvent() {
        TestServer.signedIn("Ann", "ann.pick@x.com");
        // The saved news-feed filter already has Music (ID 1) selected, so the screen opens with
        // it picked.
        Profiles.ctx().getSharedPreferences("NewsFeedSetting", Context.MODE_PRIVATE).edit()
                .putString("interest", "[{\"ID\":\"1\",\"Name\":\"Music\",\"selected\":true}]").commit();
        ActUpdateInterest feed = Robolectric.buildActivity(ActUpdateInterest.class,
                new Intent().putExtra("isFromNewsFeed", true)).setup().get();
        // Tapping Art adds ID 9 to the kept Music, giving {1, 9}; in this mode the choice goes
        // back in the result's "interest" extra.
        tap(loaded(feed, 11), "Art");
        feed.findViewById(R.id.btnSelect).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(feed).getResultCode());
        assertEquals(new HashSet<>(Arrays.asList("1", "9")), ids(shadowOf(feed).getResultIntent().getStringExtra("interest")));

        ActUpdateInterest event = Robolectric.buildActivity(ActUpdateInterest.class,
                new Intent().putExtra("isFromEvent", true)).setup().get();
        // Six taps in event mode: the one that comes sixth in the grid's order is refused with the
        // toast, so five stay selected.
        tap(loaded(event, 12), "Music", "Movies", "Sports", "Travel", "Cooking", "Reading");
        assertEquals("you can select maximum 5 interests.", ShadowToast.getTextOfLatestToast());
        event.findViewById(R.id.btnSelect).performClick();
        assertEquals(5, ids(shadowOf(event).getResultIntent().getStringExtra("interest")).size());
    }

    @Test
    public void accountSwitchesSaveGpsLocationAndSound() {
        String[] ann = TestServer.signedIn("Ann", "ann.acct@x.com");
        Profiles.myProfile();
        LocationManager lm = (LocationManager) Profiles.ctx().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, turning the switch on opens the system location settings for
        // a result instead of saving at once.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActAccountSettings act = Robolectric.buildActivity(ActAccountSettings.class).setup().get();
        Switch gps = (Switch) act.findViewById(R.id.switchGps);
        gps.setChecked(true);
        ShadowActivity.IntentForResult settings = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The provider is switched on before a cancelled result is delivered, so the saved "true"
        // can only come from the provider's state, not from the result code.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(act).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        TestServer.waitFor(() -> "true".equals(col(ann, "IsGPSEnable")));

        ((Switch) act.findViewById(R.id.switchLocation)).setChecked(false);
        TestServer.waitFor(() -> "false".equals(col(ann, "IsShowLocation")));
        ((Switch) act.findViewById(R.id.switchNotification)).setChecked(true);
        // The notification switch is kept only in the "Chat" preferences, so it is checked at once
        // with no server wait.
        assertTrue(Profiles.ctx().getSharedPreferences("Chat", 0).getBoolean("isAudible", false));
    }

    /** Fills the change-password dialog and presses its button; answers the dialog. */
    static Dialog changePassword(Activity act, String current, String neu, String confirm) {
        // The dialog taken is whichever was shown last, so each call fills the dialog this click
        // opened.
        act.findViewById(R.id.loChangePassword).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtCurrentPassword)).setText(current);
        ((EditText) d.findViewById(R.id.txtNewPassword)).setText(neu);
        ((EditText) d.findViewById(R.id.txtConfirmPassword)).setText(confirm);
        // Validation happens in the dialog and shows errors on its fields, so the dialog is
        // returned for error to read them.
        d.findViewById(R.id.btnChangePassword).performClick();
        return d;
    }

    /**
     * Answers null when the field has no error set.
     */
    static String error(Dialog d, int field) {
        CharSequence e = ((EditText) d.findViewById(field)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void passwordIsCheckedThenChanged() {
        TestServer.signedIn("Ann", "ann.pwd@x.com");
        Profiles.myProfile();
        ActAccountSettings act = Robolectric.buildActivity(ActAccountSettings.class).setup().get();
        // With all fields empty, the current and new password fields both get errors.
        Dialog d = changePassword(act, "", "", "");
        assertEquals(act.getString(R.string.error_enter_current_password), error(d, R.id.txtCurrentPassword));
        assertEquals(act.getString(R.string.error_enter_new_password), error(d, R.id.txtNewPassword));
        // The 3-character "abc" is refused for length, while the 7-character "secret2" passes
        // later.
        d = changePassword(act, "secret1", "abc", "abc");
        assertEquals(act.getString(R.string.error_password_length), error(d, R.id.txtNewPassword));
        d = changePassword(act, "secret1", "secret2", "secret3");
        assertEquals(act.getString(R.string.error_password_not_matched), error(d, R.id.txtConfirmPassword));
        // A mismatch also clears the new password field.
        assertEquals("", ((EditText) d.findViewById(R.id.txtNewPassword)).getText().toString());

        // A wrong current password passes the dialog's checks and is refused only by the server's
        // answer.
        changePassword(act, "wrong12", "secret2", "secret2");
        TestServer.waitFor(() -> "Old password not matched".equals(ShadowToast.getTextOfLatestToast()));
        changePassword(act, "secret1", "secret2", "secret2");
        TestServer.waitFor(() -> "Your password has been changed successfully".equals(ShadowToast.getTextOfLatestToast()));
        // SignIn sends User's email and password, so User gets the new password; a "true|" answer
        // shows the server now takes it.
        User.getInstance().setPassword("secret2");
        assertTrue(WebHelper.SignIn(Profiles.ctx(), "Test|signIn").startsWith("true|"));
    }

    @Test
    public void logOutEndsTheSession() {
        String[] ann = TestServer.signedIn("Ann", "ann.out@x.com");
        ActAccountSettings act = Robolectric.buildActivity(ActAccountSettings.class).setup().get();
        act.findViewById(R.id.btnLogout).performClick();
        TestServer.waitFor(act::isFinishing);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(Default.class.getName(), next.getComponent().getClassName());
        // The clear-task flag drops the settings screens, so Back cannot return to them.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(Profiles.ctx().getSharedPreferences("UserInfo", 0).getString("USERID", null));
        // The old session is no longer accepted: the photo call answers "false" with code 1395
        // instead of the photo list.
        assertEquals("false|1395", WebHelper.GetAllUserPhotos(ann[0], "Test"));
    }

    @Test
    public void deletedAccountCannotSignInAgain() {
        TestServer.signedIn("Ann", "ann.del@x.com");
        Profiles.myProfile();
        ActAccountSettings act = Robolectric.buildActivity(ActAccountSettings.class).setup().get();
        act.findViewById(R.id.btnDeleteAccount).performClick();
        // The delete only happens after the confirmation dialog's button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        TestServer.waitFor(act::isFinishing);
        assertEquals("Account deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Default.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertNull(Profiles.ctx().getSharedPreferences("UserInfo", 0).getString("USERID", null));
        // Email and password are set on User again, since SignIn reads them from there.
        User.getInstance().setEmailAddress("ann.del@x.com");
        User.getInstance().setPassword("secret1");
        assertEquals("false|1439", WebHelper.SignIn(Profiles.ctx(), "Test|signIn"));
    }

    @Test
    public void friendsAlertsAreSetAndTheFriendRemoved() {
        String[] bob = TestServer.signedIn("Bob", "bob.fset@x.com");
        String[] ann = TestServer.signedIn("Ann", "ann.fset@x.com");
        Profiles.befriend(ann, bob);
        // befriend leaves Bob as the current user, so Ann is made current again.
        Profiles.as(ann);
        Intent open = new Intent().putExtra("userid", bob[0]).putExtra(SAHelper.KEYFFirstName, "Bob").putExtra("usertype", 1);
        ActSettings act = Robolectric.buildActivity(ActSettings.class, open).setup().get();
        ToggleButton event = (ToggleButton) act.findViewById(R.id.togalEvent);
        // Event alerts start on; one click turns them off, which Update saves.
        assertTrue(event.isChecked());
        event.performClick();
        act.findViewById(R.id.btnUpdate).performClick();
        TestServer.waitFor(act::isFinishing);
        Intent back = shadowOf(act).getNextStartedActivity();
        assertEquals(MainTab.class.getName() + " 0 " + bob[0], back.getComponent().getClassName() + " "
                + back.getIntExtra("currenttab", -1) + " " + back.getStringExtra("userid"));

        // the friend's profile hands the alerts now kept by the server to its settings screen
        ActUserProfile prof = Robolectric.buildActivity(ActUserProfile.class, new Intent().putExtra("userid", bob[0])).setup().get();
        // The options menu is not there until the activity sets its private menu field, so the
        // click waits for it.
        TestServer.waitFor(() -> ReflectionHelpers.getField(prof, "menu") != null);
        shadowOf(prof).clickMenuItem(R.id.settings);
        Intent s = shadowOf(prof).getNextStartedActivity();
        // Default false for the event flag and true for news-feed updates means each assertion
        // fails if its extra is missing.
        assertTrue(s.getBooleanExtra(SAHelper.KEY_EventMuted, false));
        assertFalse(s.getBooleanExtra(SAHelper.KEY_NewsFeedUpdateMuted, true));

        // The first settings screen has finished, so a new one is built for the remaining actions.
        act = Robolectric.buildActivity(ActSettings.class, open).setup().get();
        act.findViewById(R.id.loFriend).performClick();
        assertEquals("ActFriends " + bob[0], next(act, "userid"));
        act.findViewById(R.id.btnChat).performClick();
        assertEquals("ActChat " + bob[0], next(act, "participentid"));
        act.findViewById(R.id.btnRemoveFriend).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.want_to_remove_friend), ((TextView) d.findViewById(R.id.lblMessage)).getText().toString());
        d.findViewById(R.id.btnDelete).performClick();
        TestServer.waitFor(act::isFinishing);
        // Removing the friend returns to tab 0 of MainTab.
        assertEquals("MainTab 0", next(act, "currenttab"));
        Robolectric.buildActivity(ActFriends.class).setup();
        // Ann's friends list is now empty, which the screen reports by toast.
        TestServer.waitFor(() -> "No Friends Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void friendsAreListedFilteredOpenedAndInvitedFrom() {
        String[] bob = TestServer.signedIn("Bob", "bob.list@x.com");
        String[] cy = TestServer.signedIn("Cy", "cy.list@x.com");
        String[] ann = TestServer.signedIn("Ann", "ann.list@x.com");
        Profiles.befriend(ann, bob);
        Profiles.befriend(ann, cy);
        Profiles.as(ann);
        ActFriends act = Robolectric.buildActivity(ActFriends.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lstFriends);
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals("Total Friends: 2", ((TextView) act.findViewById(R.id.lblCount)).getText().toString());
        ((EditText) act.findViewById(R.id.txtSearch)).setText("c");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("ActUserProfile " + cy[0], next(act, "userid"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnChat).performClick();
        assertEquals("ActChat " + cy[0], next(act, "participentid"));
        act.findViewById(R.id.ivAddUser).performClick();
        // Without the contacts permission the add button only shows this toast; once it is
        // granted, the invite screen opens.
        assertEquals("This feature will be available on your handset pretty soon.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        act.findViewById(R.id.ivAddUser).performClick();
        assertEquals(ActInviteContact.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // Bob's friends, as his settings screen opens them
        ActivityController<ActFriends> c = Robolectric.buildActivity(ActFriends.class, new Intent().putExtra("userid", bob[0])).setup();
        ActFriends his = c.get();
        TestServer.waitFor(() -> "Total Friends: 1".equals(((TextView) his.findViewById(R.id.lblCount)).getText().toString()));
        // Ann removes Bob; his list, shown again, is empty
        WebHelper.RemoveFriend(Profiles.ctx(), bob[0], "Test|unfriend");
        // Ann is still the current user when she unfriends Bob; coming back to his screen must
        // reload it, so the count drops from 1 to 0.
        c.pause().stop().restart().resume();
        ChatTest.settle();
        assertEquals("Total Friends: 0", ((TextView) his.findViewById(R.id.lblCount)).getText().toString());
        assertEquals(0, ((ListView) his.findViewById(R.id.lstFriends)).getAdapter().getCount());
    }

    @Test
    public void zoomShowsThePicture() throws Exception {
        String[] ann = TestServer.signedIn("Ann", "ann.zoom@x.com");
        // Ann's photo is uploaded from the cropper path as a red PNG, so a red first pixel proves
        // the zoom screen loaded that picture from the server URL.
        WebHelper.uploadUserPhoto(Profiles.png(SAHelper.IMAGE_PATH_CROPPER), ann[0], false, "Test|photo", false, false);
        ActZoomImage z = Robolectric.buildActivity(ActZoomImage.class,
                new Intent().putExtra("url", WebHelper.UserImageURL + ann[0] + ".png")).setup().get();
        ImageView iv = (ImageView) z.findViewById(R.id.touchImage);
        TestServer.waitFor(() -> iv.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
    }
}
