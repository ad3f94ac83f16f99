/*
 * Drives the profile screens against the test server: your own profile as tab 0 of MainTab, and
 * other users through ActUserProfile or MainTab with a userid extra. Users are made with
 * TestServer.signedIn, and posts, photos, interests, chats and friendships are seeded through
 * WebHelper and the Feeds and Profiles helpers before a screen is built. rows() gives the count of
 * real rows that the waits poll, scroll() drags a list to trigger its next page, block() confirms
 * the block dialog, and option() drives a row's popup menu. Native graphics mode makes the bitmaps
 * decode to real pixels, which the level-icon check compares.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fenrotix.chaxter.adapter.ActivityFeedAdapter;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import server.ProfileProbe;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Returns 0 until an adapter is set, so waits can poll it before loading is done. Header and
     * footer views are left out: an adapter count of 12 with one header and one footer gives 10.
     */
    static int rows(ListView l) {
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** Drags the list up as a finger would, until its end shows. */
    static void scroll(ListView v) {
        // The root is measured and laid out at exactly 480 by 800 first; without a size the list
        // has no visible rows for the drag to move.
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // At most 20 drags are made, and dragging stops once the last adapter position, headers
        // and footers included, is visible.
        for (int i = 0; i < 20 && v.getLastVisiblePosition() < v.getCount() - 1; i++) {
            long t = SystemClock.uptimeMillis();
            // Each drag goes down at y 500, moves from y 480 to y 20 in steps of 20 (24 moves, at
            // times t+20 to t+480), then lifts at y 0 at t+600.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 500, 0));
            for (int y = 480; y > 0; y -= 20)
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 - y, MotionEvent.ACTION_MOVE, 200, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 200, 0, 0));
        }
    }

    @Test
    public void myProfileShowsInterestsLevelAndActivityPageByPage() throws Exception {
        String[] ann = TestServer.signedIn("Ann", "ann.prof@x.com");
        Feeds.post(ann, "first post");
        WebHelper.UpdateUserInterests(Profiles.ctx(), "<ist><id>1</id><id>4</id><id>9</id></ist>", "Test|interests");
        File pic = Profiles.png(SAHelper.IMAGE_PATH_CROPPER);
        // The 12 photo uploads and the single post make 13 activity rows: the first page shows 10
        // and one scroll adds the other 3.
        for (int i = 0; i < 12; i++)
            WebHelper.uploadUserPhoto(pic, User.USERID, true, "Test|photo", false, false);

        MainTab act = Robolectric.buildActivity(MainTab.class, new Intent().putExtra("currenttab", 0)).setup().get();
        ListView feed = (ListView) act.findViewById(R.id.lstActivityFeed);
        TestServer.waitFor(() -> rows(feed) == 10);
        assertEquals("Ann", ((TextView) act.findViewById(R.id.lblName)).getText().toString());
        // one post reaches the second level: its icon shows and opens the instructions, which close on a tap
        ImageView game = (ImageView) act.findViewById(R.id.ivGame);
        // The icon counts as loaded once its drawable is a BitmapDrawable.
        TestServer.waitFor(() -> game.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, game.getVisibility());
        Bitmap level2 = BitmapFactory.decodeStream(new URL(WebHelper.GamelevelWebURL + "level2.png").openStream());
        // the loader keeps pictures as RGB_565
        assertEquals(level2.copy(Bitmap.Config.RGB_565, false).getPixel(0, 0), ((BitmapDrawable) game.getDrawable()).getBitmap().getPixel(0, 0));
        game.performClick();
        Intent level = shadowOf(act).getNextStartedActivity();
        assertEquals(ActGainLevelInstruction.class.getName(), level.getComponent().getClassName());
        // The instruction screen is built twice from the same intent to check both ways of closing
        // it: a tap on its main layout and a tap on the back icon.
        ActGainLevelInstruction g = Robolectric.buildActivity(ActGainLevelInstruction.class, level).setup().get();
        g.findViewById(R.id.loMain).performClick();
        assertTrue(g.isFinishing());
        g = Robolectric.buildActivity(ActGainLevelInstruction.class, level).setup().get();
        g.findViewById(R.id.ivBack).performClick();
        assertTrue(g.isFinishing());
        AdapterView<?> interests = (AdapterView<?>) act.findViewById(R.id.lstUserInterest);
        // Three ids were saved, so three interests are listed.
        assertEquals(3, interests.getAdapter().getCount());
        scroll(feed);
        TestServer.waitFor(() -> rows(feed) == 13);
        scroll(feed);
        // A second scroll past the end only gives this toast.
        TestServer.waitFor(() -> "No more posts.".equals(ShadowToast.getTextOfLatestToast()));

        // a tap on an interest's icon opens the events tab filtered to it
        interests.getAdapter().getView(1, null, interests).findViewById(R.id.ivInterest).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("currenttab", 0));
        assertTrue(next.getBooleanExtra("islistview", false));
        assertEquals("<ist><id>4</id></ist>", next.getStringExtra("interest"));
        // The profile tab finishes itself after starting the filtered events tab.
        assertTrue(act.isFinishing());
    }

    @Test
    public void friendsProfileShowsTheirActivityAndTakesAReport() throws Exception {
        String[] bob = TestServer.signedIn("Bob", "bob.fprof@x.com");
        // Bob's single photo upload, made while he is signed in, is the one row his profile shows.
        WebHelper.uploadUserPhoto(Profiles.png(SAHelper.IMAGE_PATH_CROPPER), bob[0], true, "Test|photo", false, false);
        String[] ann = TestServer.signedIn("Ann", "ann.fprof@x.com");
        Profiles.befriend(ann, bob);
        Profiles.as(ann);

        ActUserProfile prof = Robolectric.buildActivity(ActUserProfile.class,
                new Intent().putExtra("userid", bob[0])).setup().get();
        ListView feed = (ListView) prof.findViewById(R.id.lstActivityFeed);
        TestServer.waitFor(() -> rows(feed) == 1);
        // For a friend, the add-friend button is gone.
        assertEquals(View.GONE, prof.findViewById(R.id.btnAddFriend).getVisibility());

        // With a userid and usertype 1, tab 0 shows Bob's profile, which has a Report button.
        MainTab act = Robolectric.buildActivity(MainTab.class, new Intent().putExtra("currenttab", 0)
                .putExtra("userid", bob[0]).putExtra("usertype", 1)).setup().get();
        ListView tabFeed = (ListView) act.findViewById(R.id.lstActivityFeed);
        TestServer.waitFor(() -> rows(tabFeed) == 1);
        assertEquals("Bob", ((TextView) act.findViewById(R.id.lblName)).getText().toString());
        act.findViewById(R.id.btnReport).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtComment)).setText("Fake pictures");
        d.findViewById(R.id.btnReport).performClick();
        TestServer.waitFor(() -> !d.isShowing());
        // The probe returns the comment stored for a "Profile" report on Bob's id made by Ann's
        // id.
        assertEquals("Fake pictures", ProfileProbe.report(TestServer.server, "Profile", bob[0], ann[0]));
    }

    @Test
    public void friendsPrivateEventIsInTheirActivityAndOpensItsDetail() {
        String[] bob = TestServer.signedIn("Bob", "bob.event@x.com");
        String id = Ev.event("Kite Day", 2, 45.0, 10.0);
        String[] ann = TestServer.signedIn("Ann", "ann.event@x.com");
        Profiles.befriend(ann, bob);
        Profiles.as(ann);
        ActivityController<ActUserProfile> c = Robolectric.buildActivity(ActUserProfile.class, new Intent().putExtra("userid", bob[0])).setup();
        ActUserProfile prof = c.get();
        ListView feed = (ListView) prof.findViewById(R.id.lstActivityFeed);
        TestServer.waitFor(() -> rows(feed) == 1);
        // The row is fetched at the first position after the headers.
        View row = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        assertEquals("Kite Day", ((TextView) row.findViewById(R.id.lblUsername)).getText().toString());
        // The venue is shown as "Place of " followed by the event name.
        assertEquals("Place of Kite Day", ((TextView) row.findViewById(R.id.lblVanue)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(prof).getNextStartedActivity();
        // Class name and event id are compared as one string, so a failure shows both.
        assertEquals(ActEventDetail.class.getName() + " " + id, detail.getComponent().getClassName() + " " + detail.getStringExtra("eventid"));
        // Bob adds an event; the profile, shown again, loads its feed afresh
        Profiles.as(bob);
        Ev.event("Sail Day", 3, 45.0, 10.0);
        Profiles.as(ann);
        // Showing the profile again must load the feed afresh, so Bob's new event makes two rows.
        c.pause().stop().restart().resume();
        TestServer.waitFor(() -> rows(feed) == 2);
    }

    @Test
    public void strangersProfileSendsAndCancelsAFriendRequest() {
        String[] bob = TestServer.signedIn("Bob", "bob.req@x.com");
        TestServer.signedIn("Ann", "ann.req@x.com");
        ActUserProfile act = Robolectric.buildActivity(ActUserProfile.class,
                new Intent().putExtra("userid", bob[0])).setup().get();
        TextView head = (TextView) act.findViewById(R.id.lblHeadLine);
        TestServer.waitFor(() -> head.getVisibility() == View.VISIBLE);
        // A user with no headline shows this placeholder, quotes included.
        assertEquals("\"No headline available\"", head.getText().toString());
        Button add = (Button) act.findViewById(R.id.btnAddFriend);
        add.performClick();
        // The same button toggles: once the request is sent it reads "Cancel Request", and a
        // second click turns it back to "Add Friend".
        TestServer.waitFor(() -> "Cancel Request".equals(add.getText().toString()));
        assertEquals("Friend request sent successfully", ShadowToast.getTextOfLatestToast());
        add.performClick();
        TestServer.waitFor(() -> "Add Friend".equals(add.getText().toString()));
        assertEquals("Request cancelled successfully", ShadowToast.getTextOfLatestToast());
    }

    /** Picks the profile menu's block item and confirms the dialog, whose text is answered. */
    static String block(ActUserProfile act) {
        shadowOf(act).clickMenuItem(R.id.block_user);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog text is read before confirming, because the click closes the dialog.
        String text = ((TextView) d.findViewById(R.id.lblMessage)).getText().toString();
        d.findViewById(R.id.btnDelete).performClick();
        return text;
    }

    @Test
    public void strangerIsBlockedAndUnblockedFromTheMenuAndTheirChatOpensOnce() {
        String[] bob = TestServer.signedIn("Bob", "bob.block@x.com");
        String[] ann = TestServer.signedIn("Ann", "ann.block@x.com");
        // The session call answers with fields joined by "|"; field 1 is the session id (the same
        // split is used when adding a post further down).
        String id = WebHelper.CreateChatSession(Profiles.ctx(), ann[0], bob[0], "ActChat").split("\\|")[1];
        WebHelper.SendChatMessageGCM(Profiles.ctx(), id, ann[0], "hi", "false", false, "ActChat|btnPost");
        Profiles.as(bob);
        WebHelper.SendChatMessageGCM(Profiles.ctx(), id, bob[0], "hello", "false", false, "ActChat|btnPost");
        Profiles.as(ann);
        Intent open = new Intent().putExtra("userid", bob[0]);
        ActUserProfile act = Robolectric.buildActivity(ActUserProfile.class, open).setup().get();
        // The activity's menu field is set only once its options menu is built, so it is awaited
        // and then read by reflection.
        TestServer.waitFor(() -> ReflectionHelpers.getField(act, "menu") != null);
        Menu menu = ReflectionHelpers.getField(act, "menu");
        shadowOf(act).clickMenuItem(R.id.block_user);
        // A first try is cancelled, so the block() call that follows is the one that actually
        // blocks.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals("Are you sure want to block Bob ?", block(act));
        TestServer.waitFor(() -> "Unblock User".equals(menu.findItem(R.id.block_user).getTitle().toString()));
        // While Bob is blocked, the chat item is hidden.
        assertFalse(menu.findItem(R.id.send_chat_msg).isVisible());
        act.onBackPressed();
        // Going back returns isBlock set to true to the caller.
        assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("isBlock", false));

        // the server keeps the block: the profile opened again offers to unblock
        ActUserProfile again = Robolectric.buildActivity(ActUserProfile.class, open).setup().get();
        TestServer.waitFor(() -> ReflectionHelpers.getField(again, "menu") != null);
        Menu menu2 = ReflectionHelpers.getField(again, "menu");
        // The unblock question has no trailing " ?", unlike the block question.
        assertEquals("Are you sure want to unblock Bob", block(again));
        TestServer.waitFor(() -> menu2.findItem(R.id.send_chat_msg).isVisible());
        assertEquals("Block User", menu2.findItem(R.id.block_user).getTitle().toString());

        shadowOf(again).clickMenuItem(R.id.send_chat_msg);
        Intent chat = shadowOf(again).getNextStartedActivity();
        assertEquals(ActChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob[0], chat.getStringExtra("participentid"));
        // The chat screen gets Bob as the participant and the session made above as the last
        // session.
        assertEquals(id, chat.getStringExtra("LastChatSessionID"));
        ActChat talk = Robolectric.buildActivity(ActChat.class, chat).setup().get();
        ChatTest.settle();
        // Both messages show in the order they were sent, once ChatTest.settle has run.
        assertEquals(Arrays.asList("hi", "hello"), ChatTest.shown(talk));
    }

    /** Opens the activity row's option menu and picks the item. */
    static void option(ListView l, int row, int item) {
        Feeds.<ActivityFeedAdapter>adapter(l).getView(row, null, l).findViewById(R.id.ivOption).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the item looked up from its menu, in place
        // of a tap on the item.
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
    }

    @Test
    public void postRowsOnProfilesApplaudCommentTagEditDeleteReportHideAndBlock() {
        String[] bob = TestServer.signedIn("Bob", "bob.rows@x.com");
        String[] ann = TestServer.signedIn("Ann", "ann.rows@x.com");
        // Ann's post tags Bob through the friend XML; its id is field 1 of the "|"-joined answer.
        String mine = WebHelper.AddEditBulletinPost(Profiles.ctx(), "", ann[0], "mine", "", "", true, "",
                "<fr><f><i>" + bob[0] + "</i></f></fr>", false, false, "Test|post").split("\\|")[1];
        String one = Feeds.post(bob, "bob one");
        String two = Feeds.post(bob, "bob two");
        Profiles.befriend(ann, bob);
        Profiles.as(ann);

        MainTab tab = Profiles.myProfile();
        ListView feed = (ListView) tab.findViewById(R.id.lstActivityFeed);
        // Only Ann's own post shows on her profile, as row 0.
        TestServer.waitFor(() -> rows(feed) == 1);
        ActivityFeedAdapter ad = Feeds.adapter(feed);
        View row = ad.getView(0, null, feed);
        row.findViewById(R.id.btnLikeCount).performClick();
        // Applauding sets the row's applaud flag, and the total then reads "1".
        TestServer.waitFor(() -> ad.getAlActivityFeeds().get(0).isApplaud());
        assertEquals("1", ad.getAlActivityFeeds().get(0).getTotalApplauds());
        row.findViewById(R.id.btnComment).performClick();
        assertEquals(mine, shadowOf(tab).getNextStartedActivity().getStringExtra("newsfeedid"));
        TextView tag = (TextView) row.findViewById(R.id.lblTag);
        assertEquals("@Bob", tag.getText().toString());
        tag.performClick();
        // The tap first shows a progress dialog; the wait lasts until a different dialog is the
        // latest one, and that dialog lists the tagged users.
        TestServer.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Tagged Users", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        option(feed, 0, R.id.edit);
        ActAddNewsFeedPost edit = Robolectric.buildActivity(ActAddNewsFeedPost.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        // Edit opens the editor with this post's id, and the editor loads the text "mine".
        TestServer.waitFor(() -> "mine".equals(((TextView) edit.findViewById(R.id.txtMessage)).getText().toString()));
        option(feed, 0, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestServer.waitFor(() -> rows(feed) == 0);

        ActUserProfile prof = Robolectric.buildActivity(ActUserProfile.class, new Intent().putExtra("userid", bob[0])).setup().get();
        ListView bobs = (ListView) prof.findViewById(R.id.lstActivityFeed);
        // Row 0 of Bob's two posts is "bob two": the report below is stored against that id, and
        // hiding the row leaves "bob one".
        TestServer.waitFor(() -> rows(bobs) == 2);
        option(bobs, 0, R.id.report);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtComment)).setText("Spam");
        d.findViewById(R.id.btnReport).performClick();
        TestServer.waitFor(() -> !d.isShowing());
        assertEquals("Spam", ProfileProbe.report(TestServer.server, "Bulletin", two, ann[0]));
        option(bobs, 0, R.id.hide);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestServer.waitFor(() -> rows(bobs) == 1);
        assertEquals(one, Feeds.<ActivityFeedAdapter>adapter(bobs).getAlActivityFeeds().get(0).getID());
        option(bobs, 0, R.id.block_this_chaxter_from_post);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Blocking Bob from his post removes his last row from the list.
        TestServer.waitFor(() -> rows(bobs) == 0);
    }
}
