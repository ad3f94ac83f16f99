/*
 * Robolectric tests of the news feed in MainTab's tab 1, of its filter screen and post editor, and
 * of the server's feed query. Each test starts with Bob and Ann created and passed to
 * FeedProbe.together. It then seeds posts, friendships, applauds and comments through Feeds and
 * WebHelper while acting as one user or another; feed() switches back to Ann before opening the
 * screen. The helpers read the adapter rather than drawn views: shown gives the post messages in
 * list order, and row inflates one row to click or read. Row options, confirm dialogs and started
 * intents are driven by hand, and results are passed back with receiveResult.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrotix.chaxter.adapter.NewsFeedAdapter;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.NewsFeed;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.FeedProbe;
import server.ProfileProbe;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Each holds a user as created by Feeds.user; element 0 is passed wherever a user id is
     * wanted.
     */
    private String[] ann, bob;

    @Before
    public void setUp() {
        bob = Feeds.user("Bob");
        ann = Feeds.user("Ann");
        // Tests that add users call FeedProbe.together again with the full set.
        FeedProbe.together(ann[0], bob[0]);
        Feeds.onTop();
    }

    private MainTab feed() {
        // Every test reads the feed as Ann; seeding calls act as other users, so she is set here
        // just before the screen opens.
        Feeds.as(ann);
        return Robolectric.buildActivity(MainTab.class, new Intent().putExtra("currenttab", 1)).setup().get();
    }

    private static LoadMoreListView list(MainTab m) {
        return (LoadMoreListView) m.findViewById(R.id.lstNewsFeed);
    }

    private static List<String> shown(MainTab m) {
        List<String> l = new ArrayList<>();
        // Reads the adapter's own list, so rows that are not drawn still count, in feed order.
        for (NewsFeed f : Feeds.<NewsFeedAdapter>adapter(list(m)).getAlNewsFeeds())
            l.add(f.getMessage());
        return l;
    }

    private static View row(MainTab m, int i) {
        // Inflates a new row on each call; a test that expects a label to change calls this again
        // to read it.
        return Feeds.<NewsFeedAdapter>adapter(list(m)).getView(i, null, list(m));
    }

    /** Opens the row's option menu and picks the item. */
    private static void option(MainTab m, int row, int item) {
        Feeds.option(row(m, row), item);
    }

    @Test
    public void feedShowsTenPostsAPageThenNoMorePostsAndRefreshes() throws Exception {
        // Eleven posts against a page of ten leave one for the second page, with the newest first.
        for (int i = 1; i <= 11; i++)
            Feeds.post(bob, "post " + i);
        MainTab m = feed();
        TestServer.waitFor(() -> shown(m).size() == 10);
        assertEquals("post 11", shown(m).get(0));
        // Scrolling to the end asks for page two, which holds only the oldest post.
        Feeds.scrollToEnd(list(m));
        TestServer.waitFor(() -> shown(m).size() == 11);
        assertEquals("post 1", shown(m).get(10));
        // A further scroll finds nothing and shows the toast instead of adding rows.
        Feeds.scrollToEnd(list(m));
        TestServer.waitFor(() -> "No more posts.".equals(ShadowToast.getTextOfLatestToast()));

        Feeds.post(bob, "see https://example.com/x");
        // The acting user is set back to Ann before the refresh.
        Feeds.as(ann);
        Feeds.pull((SwipeRefreshLayout) m.findViewById(R.id.swipe_refresh_layout));
        // A pull reloads from page one, so the list returns to ten rows with the new post on top.
        TestServer.waitFor(() -> shown(m).size() == 10 && shown(m).get(0).equals("see https://example.com/x"));
        // The link in the message is expected to become exactly one clickable URL.
        assertEquals(1, ((TextView) row(m, 0).findViewById(R.id.lblMessage)).getUrls().length);
    }

    @Test
    public void feedLeavesOutBlockedPeopleAndPrivatePostsOfStrangers() {
        String[] cy = Feeds.user("Cy"), dee = Feeds.user("Dee");
        FeedProbe.together(ann[0], bob[0], cy[0], dee[0]);
        Feeds.as(cy);
        // Ann and Cy each send the other a request, while Bob and Dee send none.
        WebHelper.SendFriendRequest(Feeds.ctx(), ann[0], "Friend", "Test|befriend");
        Feeds.as(ann);
        WebHelper.SendFriendRequest(Feeds.ctx(), cy[0], "Friend", "Test|befriend");
        Feeds.post(bob, "bob public");
        Feeds.as(bob);
        // Posted with the false flag: the expected feed shows Cy's such post to Ann, a friend, but
        // not Bob's.
        WebHelper.AddEditBulletinPost(Feeds.ctx(), "", bob[0], "bob private", "", "", false, "", "", false, false, "Test|post");
        Feeds.as(cy);
        WebHelper.AddEditBulletinPost(Feeds.ctx(), "", cy[0], "cy private", "", "", false, "", "", false, false, "Test|post");
        Feeds.post(dee, "dee public");
        // Dee blocks Ann, so Dee's public post is left out too.
        FeedProbe.block(dee[0], ann[0]);
        MainTab m = feed();
        TestServer.waitFor(() -> shown(m).size() == 2);
        // What remains is in newest-first order.
        assertEquals(Arrays.asList("cy private", "bob public"), shown(m));
    }

    private List<String> ids(boolean friends, boolean liked, boolean commented, boolean near, String interests) {
        Feeds.as(ann);
        // Queries the server directly for page 1 of size 10 as Ann, with the four filter flags in
        // the order friends, liked, commented, near.
        SoapObject r = WebHelper.GetAllBulletinPost3(ann[0], 1, 10, "", interests, friends, liked, commented, near, "", "", "", "Test");
        List<String> l = new ArrayList<>();
        // A null first property means no result and an empty list; otherwise the rows sit under
        // property 1 of it, then property 0.
        if (r.getProperty(0) != null) {
            SoapObject rows = (SoapObject) ((SoapObject) ((SoapObject) r.getProperty(0)).getProperty(1)).getProperty(0);
            for (int i = 0; i < rows.getPropertyCount(); i++)
                l.add(((SoapObject) rows.getProperty(i)).getPropertySafelyAsString("ID", ""));
        }
        return l;
    }

    @Test
    public void serverAppliesTheFeedFilters() {
        String[] cy = Feeds.user("Cy"), dee = Feeds.user("Dee");
        FeedProbe.together(ann[0], bob[0], cy[0], dee[0]);
        // Cy is marked away; the near filter is expected to drop Cy's post c1, while the
        // unfiltered query keeps it.
        FeedProbe.away(cy[0]);
        Feeds.as(ann);
        // Ann and Bob befriend each other, and Cy and Dee stay strangers to Ann.
        WebHelper.SendFriendRequest(Feeds.ctx(), bob[0], "Friend", "Test|befriend");
        Feeds.as(bob);
        WebHelper.SendFriendRequest(Feeds.ctx(), ann[0], "Friend", "Test|befriend");
        // The save response is split on the bar and its second part taken as the new post's id;
        // this post carries interest 1.
        String b1 = WebHelper.AddEditBulletinPost(Feeds.ctx(), "", bob[0], "music", "", "", true, "<ist><id>1</id></ist>", "", false, false, "Test|post").split("\\|")[1];
        String b2 = Feeds.post(bob, "b2"), c1 = Feeds.post(cy, "far"), d1 = Feeds.post(dee, "d1");
        // d1 gets two applauds, from Bob and Cy; b2 gets one below, and b1 none.
        for (String[] u : new String[][] { bob, cy }) {
            Feeds.as(u);
            WebHelper.ApplaudBulletin(Feeds.ctx(), d1, u[0], "Test|applaud");
        }
        Feeds.as(cy);
        WebHelper.ApplaudBulletin(Feeds.ctx(), b2, cy[0], "Test|applaud");
        // b2 gets two comments and d1 one.
        WebHelper.PostCommentsOnBulletinPost(Feeds.ctx(), b2, cy[0], "one", "", "", false, "Test|comment");
        WebHelper.PostCommentsOnBulletinPost(Feeds.ctx(), b2, cy[0], "two", "", "", false, "Test|comment");
        WebHelper.PostCommentsOnBulletinPost(Feeds.ctx(), d1, cy[0], "three", "", "", false, "Test|comment");

        // Newest first: d1, b2, b1, with c1 dropped by the near filter.
        assertEquals(Arrays.asList(d1, b2, b1), ids(false, false, false, true, ""));
        assertTrue(ids(false, false, false, false, "").contains(c1));
        // Friends only keeps Bob's two posts.
        assertEquals(Arrays.asList(b2, b1), ids(true, false, false, false, ""));
        assertEquals(Arrays.asList(b1), ids(false, false, false, true, "<ist><id>1</id></ist>"));
        // Liked drops b1, which has no applauds, leaving d1 with two and b2 with one.
        assertEquals(Arrays.asList(d1, b2), ids(false, true, false, true, ""));
        // Commented puts b2, with two comments, before d1, with one, although d1 is newer, so this
        // filter orders by comment count.
        assertEquals(Arrays.asList(b2, d1), ids(false, false, true, true, ""));
    }

    @Test
    public void filterScreenSavesTheChoicesAndTheFeedReloadsWithThem() {
        Feeds.as(bob);
        WebHelper.AddEditBulletinPost(Feeds.ctx(), "", bob[0], "music", "", "", true, "<ist><id>1</id></ist>", "", false, false, "Test|post");
        Feeds.post(bob, "plain");
        MainTab m = feed();
        TestServer.waitFor(() -> shown(m).size() == 2);
        // Fires the filter item on the fragment tagged newsfeed, which starts the filter screen
        // for a result.
        m.getSupportFragmentManager().findFragmentByTag("newsfeed").onOptionsItemSelected(new RoboMenuItem(R.id.newsfeed_oprions));
        ShadowActivity.IntentForResult open = shadowOf(m).getNextStartedActivityForResult();
        ActFeedFilter f = Robolectric.buildActivity(ActFeedFilter.class, open.intent).setup().get();
        // With nothing saved, near me starts switched on.
        assertTrue(((Switch) f.findViewById(R.id.switchNearMe)).isChecked());
        f.findViewById(R.id.btnSelectInterest).performClick();
        Intent pick = shadowOf(f).getNextStartedActivity();
        assertEquals(ActUpdateInterest.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("isFromNewsFeed", false));
        // Interest ID 1 matches the interest on the music post.
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(SAHelper.KEY_Interest, "[{\"ID\":\"1\",\"Name\":\"Music\"}]"));
        f.findViewById(R.id.btnFilter).performClick();
        assertTrue(f.isFinishing());
        assertTrue(f.getSharedPreferences("NewsFeedSetting", Context.MODE_PRIVATE).getString(SAHelper.KEY_Interest, "").contains("Music"));
        // Passing the filter's result back to MainTab makes the feed reload with the saved
        // choices.
        shadowOf(m).receiveResult(open.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        TestServer.waitFor(() -> shown(m).size() == 1);
        assertEquals("music", shown(m).get(0));
    }

    @Test
    public void filterResetSavesAndReturnsTheDefaults() {
        // Settings are saved as strings, not booleans, and the screen reads them when it opens.
        Feeds.ctx().getSharedPreferences("NewsFeedSetting", Context.MODE_PRIVATE).edit().putString("ShowFriendPostOnly", "true")
                .putString("ShowNearPeoplePostOnly", "false").putString(SAHelper.KEY_Interest, "[{\"ID\":\"2\",\"Name\":\"Movies\"}]").commit();
        ActFeedFilter f = Robolectric.buildActivity(ActFeedFilter.class).setup().get();
        assertTrue(((Switch) f.findViewById(R.id.switchFriends)).isChecked());
        assertFalse(((Switch) f.findViewById(R.id.switchNearMe)).isChecked());
        assertEquals(View.VISIBLE, f.findViewById(R.id.lstUserInterest).getVisibility());
        // Reset answers at once with RESULT_OK and near me back to true, and overwrites the saved
        // interest and friends-only settings.
        f.findViewById(R.id.btnFilterReset).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        assertEquals("true", shadowOf(f).getResultIntent().getStringExtra("ShowNearPeoplePostOnly"));
        assertEquals("", f.getSharedPreferences("NewsFeedSetting", Context.MODE_PRIVATE).getString(SAHelper.KEY_Interest, null));
        assertEquals("false", f.getSharedPreferences("NewsFeedSetting", Context.MODE_PRIVATE).getString("ShowFriendPostOnly", null));
    }

    @Test
    public void applaudTogglesThePostAndTellsItsAuthor() {
        String id = Feeds.post(bob, "clap");
        MainTab m = feed();
        TestServer.waitFor(() -> shown(m).size() == 1);
        // One click applauds; the count is read from a freshly inflated row.
        row(m, 0).findViewById(R.id.btnLikeCount).performClick();
        TestServer.waitFor(() -> ((TextView) row(m, 0).findViewById(R.id.lblLikeCount)).getText().toString().equals("1"));
        // Bob's first notice names the post, the type, Ann as the one who applauded and the post
        // text.
        Map<String, String> n = FeedProbe.notices(bob[0]).get(0);
        assertEquals(id, n.get("ID"));
        assertEquals("ApplaudBulletIn", n.get("NotificationType"));
        assertEquals("Ann", n.get("Fullname"));
        assertEquals("clap", n.get("Message"));
        // A second click takes the applaud back: the count returns to 0, the flag clears and Bob
        // gets no second notice.
        row(m, 0).findViewById(R.id.btnLikeCount).performClick();
        TestServer.waitFor(() -> ((TextView) row(m, 0).findViewById(R.id.lblLikeCount)).getText().toString().equals("0"));
        assertFalse(Feeds.<NewsFeedAdapter>adapter(list(m)).getAlNewsFeeds().get(0).isApplaudsByMe());
        assertEquals(1, FeedProbe.notices(bob[0]).size());
    }

    @Test
    public void taggedUsersAreListed() {
        String[] cy = Feeds.user("Cy");
        Feeds.as(bob);
        // Tagged friends go in as XML, with one f element holding each id.
        WebHelper.AddEditBulletinPost(Feeds.ctx(), "", bob[0], "with friends", "", "", true, "",
                "<fr><f><i>" + ann[0] + "</i></f><f><i>" + cy[0] + "</i></f></fr>", false, false, "Test|post");
        MainTab m = feed();
        TestServer.waitFor(() -> shown(m).size() == 1);
        TextView tag = (TextView) row(m, 0).findViewById(R.id.lblTag);
        // Tags show as @ and the first name, joined by a comma with no space.
        assertEquals("@Ann,@Cy", tag.getText().toString());
        tag.performClick();
        // Tapping the tags loads the users behind a progress dialog; the wait ends when a
        // different dialog is the latest.
        TestServer.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Tagged Users", ((TextView) d.findViewById(R.id.title)).getText().toString());
        // The list's count is one more than the two tagged users.
        assertEquals(2, ((ListView) d.findViewById(R.id.lstlikeUsers)).getAdapter().getCount() - 1);
    }

    @Test
    public void rowOpensCommentsProfilePictureAndVideo() throws Exception {
        Feeds.as(bob);
        // The upload sends the clip and a frame image; a response containing true and a bar is
        // expected on success.
        String video = WebHelper.UploadBulletinAttachments(Feeds.ctx(), "", bob[0], "clip", "x", "Video", true, "", "",
                Feeds.png("target/feed/clip.3gp"), false, "Test|post", Feeds.png("target/feed/frame.png"));
        assertTrue(video.contains("true|"));
        // The sticker post refers to an image path on the server; posted second, it is the newest
        // and lands in row 0.
        WebHelper.AddEditBulletinPost(Feeds.ctx(), "", bob[0], "sticker", "Uploads/stickers/2.png", "Sticker", true, "", "", false, false, "Test|post");
        MainTab m = feed();
        TestServer.waitFor(() -> shown(m).size() == 2);
        View sticker = row(m, 0);
        sticker.findViewById(R.id.btnComment).performClick();
        Intent comments = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(ActFeedComment.class.getName(), comments.getComponent().getClassName());
        // The comment screen gets the post's id from the adapter's item.
        assertEquals(Feeds.<NewsFeedAdapter>adapter(list(m)).getAlNewsFeeds().get(0).getID(), comments.getStringExtra("newsfeedid"));
        sticker.findViewById(R.id.ivUser).performClick();
        Intent profile = shadowOf(m).getNextStartedActivity();
        assertEquals(ActUserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob[0], profile.getStringExtra(SAHelper.KEYUSERID));
        sticker.findViewById(R.id.ivPhoto).performClick();
        // The photo viewer receives the feed's web base URL joined to the stored path.
        assertEquals(WebHelper.NewsFeedWebURL + "Uploads/stickers/2.png", shadowOf(m).getNextStartedActivity().getStringExtra("url"));

        View clip = row(m, 1);
        // The play button is not visible at first, so the test waits for it before clicking.
        TestServer.waitFor(() -> clip.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        clip.findViewById(R.id.play).performClick();
        Intent play = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Playback is handed on as a view intent for an mp4 file.
        assertEquals("video/mp4", play.getType());
        assertTrue(play.getData().toString().endsWith(".mp4"));
    }

    @Test
    public void editMyPostThroughTheEditorAndTheFeedReloads() {
        Feeds.as(ann);
        // The post carries interest 2 and tags Bob, and the editor is expected to show both.
        WebHelper.AddEditBulletinPost(Feeds.ctx(), "", ann[0], "first words", "", "", true, "<ist><id>2</id></ist>",
                "<fr><f><i>" + bob[0] + "</i></f></fr>", false, false, "Test|post");
        MainTab m = feed();
        TestServer.waitFor(() -> shown(m).size() == 1);
        option(m, 0, R.id.edit);
        ShadowActivity.IntentForResult edit = shadowOf(m).getNextStartedActivityForResult();
        // Edit starts the editor for a result with request code 201.
        assertEquals(201, edit.requestCode);
        ActAddNewsFeedPost a = Robolectric.buildActivity(ActAddNewsFeedPost.class, edit.intent).setup().get();
        TextView text = (TextView) a.findViewById(R.id.txtMessage);
        assertEquals("first words", text.getText().toString());
        assertEquals("@Bob", ((TextView) a.findViewById(R.id.lblTag)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivdisplayInterest).getVisibility());
        text.setText("second words");
        a.findViewById(R.id.btnPost).performClick();
        // Saving ends with the editor finishing, which is waited for.
        TestServer.waitFor(a::isFinishing);
        // Handing the editor's result to MainTab reloads the feed.
        shadowOf(m).receiveResult(edit.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        TestServer.waitFor(() -> shown(m).equals(Arrays.asList("second words")));
        // the tags were not touched, and stay on the server and on the row
        assertEquals("<fr><f><i>" + bob[0] + "</i></f></fr>", Feeds.<NewsFeedAdapter>adapter(list(m)).getAlNewsFeeds().get(0).getFriendXml());
        assertEquals("@Bob", ((TextView) row(m, 0).findViewById(R.id.lblTag)).getText().toString());
    }

    @Test
    public void deleteMyPostAfterConfirming() throws Exception {
        Feeds.post(ann, "gone soon");
        MainTab m = feed();
        TestServer.waitFor(() -> shown(m).size() == 1);
        // Delete asks for confirmation first, and nothing changes until Yes is pressed.
        option(m, 0, R.id.delete);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this post?", ((TextView) d.findViewById(R.id.lblMessage)).getText().toString());
        d.findViewById(R.id.btnYes).performClick();
        TestServer.waitFor(() -> shown(m).isEmpty());
        // After a refresh the server has nothing for Ann either, so the end-of-feed toast appears.
        Feeds.pull((SwipeRefreshLayout) m.findViewById(R.id.swipe_refresh_layout));
        TestServer.waitFor(() -> "No more posts.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(m).isEmpty());
    }

    @Test
    public void hideSomeonesPost() throws Exception {
        Feeds.post(bob, "keep");
        // Newest first, so hide me is row 0.
        Feeds.post(bob, "hide me");
        MainTab m = feed();
        TestServer.waitFor(() -> shown(m).size() == 2);
        option(m, 0, R.id.hide);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestServer.waitFor(() -> shown(m).equals(Arrays.asList("keep")));
        // The pull empties the list at once and then reloads; keep returns and hide me does not,
        // so the hide holds on the server.
        Feeds.pull((SwipeRefreshLayout) m.findViewById(R.id.swipe_refresh_layout));
        assertTrue(shown(m).isEmpty());
        TestServer.waitFor(() -> shown(m).equals(Arrays.asList("keep")));
    }

    @Test
    public void blockSomeonesPosts() throws Exception {
        String[] cy = Feeds.user("Cy");
        FeedProbe.together(ann[0], bob[0], cy[0]);
        Feeds.post(bob, "bob one");
        Feeds.post(cy, "cy");
        Feeds.post(bob, "bob two");
        MainTab m = feed();
        TestServer.waitFor(() -> shown(m).size() == 3);
        // Blocking removes every post by Bob, both bob two and bob one, leaving only Cy's.
        option(m, 0, R.id.block_this_chaxter_from_post);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestServer.waitFor(() -> shown(m).equals(Arrays.asList("cy")));
        Feeds.pull((SwipeRefreshLayout) m.findViewById(R.id.swipe_refresh_layout));
        assertTrue(shown(m).isEmpty());
        TestServer.waitFor(() -> shown(m).equals(Arrays.asList("cy")));
    }

    @Test
    public void reportSomeonesPost() {
        String id = Feeds.post(bob, "rude");
        MainTab m = feed();
        TestServer.waitFor(() -> shown(m).size() == 1);
        option(m, 0, R.id.report);
        // The report dialog takes a reason that is sent with the report.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtComment)).setText("Rude words");
        d.findViewById(R.id.btnReport).performClick();
        TestServer.waitFor(() -> !d.isShowing());
        // The server keeps the reason under the kind Bulletin, the post id and Ann as reporter.
        assertEquals("Rude words", ProfileProbe.report(TestServer.server, "Bulletin", id, ann[0]));
    }
}
