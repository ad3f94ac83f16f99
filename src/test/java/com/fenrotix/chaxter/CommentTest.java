/*
 * Robolectric tests that drive ActFeedComment, the screen for one news-feed post and its comments,
 * against the test server. Before each test, setUp creates Bob and Ann and a post by Bob. The open
 * helper shows that post to Ann and waits until its details and menu are in place. The comment
 * helper posts through WebHelper as another user and then hands control back to Ann. Assertions
 * read the list adapter's own comment list, rows it builds on demand, toasts, dialogs, and notices
 * that FeedProbe reports per user id.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrotix.chaxter.adapter.FeedCommentAdapter;
import com.fenrotix.chaxter.framework.LoadMoreListView;
import com.fenrotix.chaxter.framework.NewsFeedComment;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.FeedProbe;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /**
     * User arrays from Feeds.user; element 0 is the id passed to WebHelper calls and to
     * FeedProbe.notices.
     */
    private String[] ann, bob;
    /**
     * Id of Bob's post, sent to the screen as the "newsfeedid" extra and to every comment or
     * applaud call.
     */
    private String post;

    /**
     * Builds fresh users and a fresh post for each test, so comment counts and notice lists start
     * from this post alone.
     */
    @Before
    public void setUp() {
        bob = Feeds.user("Bob");
        ann = Feeds.user("Ann");
        post = Feeds.post(bob, "bob says");
    }

    /**
     * Adds the post id to the caller's intent, so a test can pass further extras such as
     * isFromGcm. It returns only once lblMessage has text and the looper has run 100 ms more.
     */
    private ActFeedComment open(Intent extras) {
        Feeds.as(ann);
        ActFeedComment a = Robolectric.buildActivity(ActFeedComment.class, extras.putExtra("newsfeedid", post)).setup().get();
        // no frame before the post's details arrive; the frame after them builds the menu
        TestServer.waitFor(() -> ((TextView) a.findViewById(R.id.lblMessage)).getText().length() > 0);
        // Tests that read item_follow or item_Unfollow, or call onOptionsItemSelected, depend on
        // this idle having built the menu.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return a;
    }

    private static LoadMoreListView list(ActFeedComment a) {
        return (LoadMoreListView) a.findViewById(R.id.lstComments);
    }

    /**
     * Reads the adapter's backing list rather than rendered rows, so waits on its size succeed as
     * soon as the adapter holds the loaded comments.
     */
    private static List<NewsFeedComment> comments(ActFeedComment a) {
        return Feeds.<FeedCommentAdapter>adapter(list(a)).getAlNewsFeedComments();
    }

    /**
     * Builds a new row with a null convertView on every call, so clicks reach the listeners that
     * getView binds even though the list is never laid out. A second call reflects the item's
     * updated state.
     */
    private static View row(ActFeedComment a, int i) {
        return Feeds.<FeedCommentAdapter>adapter(list(a)).getView(i, null, list(a));
    }

    /**
     * Calls Feeds.as with the commenter before the post and with Ann after it, so the steps that
     * follow in a test run under Ann again.
     */
    private void comment(String[] u, String text) {
        Feeds.as(u);
        WebHelper.PostCommentsOnBulletinPost(Feeds.ctx(), post, u[0], text, "", "", false, "Test|comment");
        Feeds.as(ann);
    }

    /**
     * Eleven comments by Bob exercise paging. The first page holds 10, newest first. A scroll to
     * the end brings the 11th, and a second scroll only toasts that nothing is left. Back from a
     * screen opened with isFromGcm starts MainTab on tab 1.
     */
    @Test
    public void postAndItsCommentsTenAtATimeAndBackFromAPushGoesToTheFeed() throws Exception {
        for (int i = 1; i <= 11; i++)
            comment(bob, "c" + i);
        ActFeedComment a = open(new Intent().putExtra("isFromGcm", true));
        assertEquals("Bob", ((TextView) a.findViewById(R.id.lblUsername)).getText().toString());
        // Comments load asynchronously, so the test waits for the size instead of asserting it
        // directly.
        TestServer.waitFor(() -> comments(a).size() == 10);
        // Newest first: c11 was posted last, so it sits at index 0.
        assertEquals("c11", comments(a).get(0).getComment());
        Feeds.scrollToEnd(list(a));
        TestServer.waitFor(() -> comments(a).size() == 11);
        // Here all 11 are loaded, so this scroll gets an empty page and the toast.
        Feeds.scrollToEnd(list(a));
        TestServer.waitFor(() -> "No more newsfeed comments available".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.ivBack).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainTab.class.getName(), main.getComponent().getClassName());
        // The default of 0 makes sure a passing check comes from an extra that was really set to
        // 1.
        assertEquals(1, main.getIntExtra("currenttab", 0));
    }

    /**
     * Starts on a post with no comments. An empty Post is refused with a toast. A real comment
     * appears in the list, sets RESULT_OK, and swaps Follow for Unfollow. Bob, the post's author,
     * gets a notice with the new total. A later reply by Bob then sends a notice to Ann.
     */
    @Test
    public void commentWithTextAndThePostsFollowersAreTold() {
        ActFeedComment a = open(new Intent());
        TestServer.waitFor(() -> "No comments have been added. Be the first!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.item_follow.isVisible());
        a.findViewById(R.id.btnPost).performClick();
        // Checked right after the tap without a wait: the empty-text toast comes before any server
        // call.
        assertEquals("Please enter comment", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.txtComment)).setText("nice one");
        a.findViewById(R.id.btnPost).performClick();
        TestServer.waitFor(() -> comments(a).size() == 1);
        assertEquals("nice one", comments(a).get(0).getComment());
        // The activity's result is RESULT_OK once a comment has been posted.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Commenting alone makes Ann a follower; she never taps Follow.
        assertTrue(a.item_Unfollow.isVisible());
        Map<String, String> n = FeedProbe.notices(bob[0]).get(0);
        assertEquals("CommentBulletIn", n.get("NotificationType"));
        assertEquals(post, n.get("ID"));
        // One comment so far, so the notice carries a total of "1".
        assertEquals("1", n.get("TotalComments"));
        comment(bob, "thanks");
        // Ann now follows the post, so Bob's reply produces a CommentBulletIn notice for her.
        assertEquals("CommentBulletIn", FeedProbe.notices(ann[0]).get(0).get("NotificationType"));
    }

    /**
     * Taps the camera icon and the camera option, then writes a PNG at the cropper path. It
     * answers the pending request with RESULT_OK and no data data and confirms in ActMeme. The
     * comment is expected to be of type "3", and its file must be downloadable.
     */
    @Test
    public void commentWithAPhotoFromTheCamera() throws Exception {
        ActFeedComment a = open(new Intent());
        a.findViewById(R.id.ivCamera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loCamera).performClick();
        Feeds.png(SAHelper.IMAGE_PATH_CROPPER);
        Feeds.answer(a, Activity.RESULT_OK, null);
        ActMeme meme = Feeds.next(a, ActMeme.class);
        meme.findViewById(R.id.btnadd).performClick();
        Feeds.back(a, meme);
        TestServer.waitFor(() -> comments(a).size() == 1);
        NewsFeedComment c = comments(a).get(0);
        assertEquals("3", c.getType());
        // The stored filename is relative to NewsFeedWebURL; a non-empty download shows the server
        // kept the uploaded bytes.
        try (InputStream in = new URL(WebHelper.NewsFeedWebURL + c.getFilename()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    /**
     * Opens the sticker gallery and waits for all 7 cells. It picks the cell at position 1 (the
     * second) and confirms in ActMeme. The comment should be of type "4" and point to
     * Uploads/stickers/2.png.
     */
    @Test
    public void commentWithASticker() {
        ActFeedComment a = open(new Intent());
        a.findViewById(R.id.ivOnlineGallery).performClick();
        ActSticker s = Feeds.next(a, ActSticker.class);
        GridView grid = (GridView) s.findViewById(R.id.gridSticker);
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 7);
        grid.performItemClick(null, 1, 1);
        Feeds.back(a, s);
        ActMeme meme = Feeds.next(a, ActMeme.class);
        // ActMeme opens in photo mode when the image came from a sticker.
        assertTrue(((RadioButton) meme.findViewById(R.id.radioPhoto)).isChecked());
        meme.findViewById(R.id.btnadd).performClick();
        Feeds.back(a, meme);
        TestServer.waitFor(() -> comments(a).size() == 1);
        assertEquals("4", comments(a).get(0).getType());
        assertEquals("Uploads/stickers/2.png", comments(a).get(0).getFilename());
    }

    /**
     * The likers dialog is checked with no likes, then with Bob and Cy's applauds. A second
     * request after closing must show the same dialog object again with the same count.
     */
    @Test
    public void seeWhoApplaudedThePost() {
        ActFeedComment none = open(new Intent());
        none.onOptionsItemSelected(new RoboMenuItem(R.id.item_viewLike));
        TestServer.waitFor(() -> "No likes yet. Be the first!".equals(ShadowToast.getTextOfLatestToast()));
        String[] cy = Feeds.user("Cy");
        for (String[] u : new String[][] { bob, cy }) {
            Feeds.as(u);
            WebHelper.ApplaudBulletin(Feeds.ctx(), post, u[0], "Test|applaud");
        }
        ActFeedComment a = open(new Intent());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item_viewLike));
        // The loading ProgressDialog is also the latest Dialog for a while, so the wait skips it
        // until the likers dialog replaces it.
        TestServer.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Liked this post", ((TextView) d.findViewById(R.id.title)).getText().toString());
        // The adapter reports one entry more than there are likers, hence the minus one: Bob and
        // Cy make 2.
        assertEquals(2, ((ListView) d.findViewById(R.id.lstlikeUsers)).getAdapter().getCount() - 1);
        d.findViewById(R.id.btnClose).performClick();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item_viewLike));
        // Waits on the earlier dialog object d itself, so the second request is expected to show
        // that instance again rather than build a new one.
        TestServer.waitFor(d::isShowing);
        assertEquals(2, ((ListView) d.findViewById(R.id.lstlikeUsers)).getAdapter().getCount() - 1);
    }

    /**
     * Follow and Unfollow swap the two menu items. A newly opened screen shows the same state, so
     * it comes from the server. While Ann follows, Bob's comment gives her exactly one notice.
     * After she unfollows, a further comment adds none.
     */
    @Test
    public void followAndUnfollowThePost() {
        ActFeedComment a = open(new Intent());
        a.onOptionsItemSelected(a.item_follow);
        TestServer.waitFor(() -> "You are following this post.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.item_Unfollow.isVisible());
        assertFalse(a.item_follow.isVisible());
        // A second, separate activity for the same post; its menu state can only come from what
        // the server stored.
        ActFeedComment again = open(new Intent());
        assertTrue(again.item_Unfollow.isVisible());
        assertFalse(again.item_follow.isVisible());
        comment(bob, "for my followers");
        assertEquals(1, FeedProbe.notices(ann[0]).size());
        a.onOptionsItemSelected(a.item_Unfollow);
        TestServer.waitFor(() -> "You have un-followed this post.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.item_follow.isVisible());
        comment(bob, "again");
        // Still one: the count left by the first comment, with nothing added after unfollowing.
        assertEquals(1, FeedProbe.notices(ann[0]).size());
    }

    /**
     * Applauding a comment toggles: the first tap makes the total "1" with isApplaudsByMe set and
     * sends Bob an ApplaudCommentBulletIn. The second tap brings the total back to "0". Unlike
     * commenting, applauding leaves Follow showing.
     */
    @Test
    public void applaudAComment() {
        comment(bob, "clap for me");
        ActFeedComment a = open(new Intent());
        TestServer.waitFor(() -> comments(a).size() == 1);
        row(a, 0).findViewById(R.id.ivLike).performClick();
        TestServer.waitFor(() -> comments(a).get(0).getTotalApplauds().equals("1"));
        assertTrue(comments(a).get(0).isApplaudsByMe());
        assertTrue(a.item_follow.isVisible());
        assertEquals("ApplaudCommentBulletIn", FeedProbe.notices(bob[0]).get(0).get("NotificationType"));
        // row is rebuilt from the updated item, so this tap acts on the applauded state and undoes
        // it.
        row(a, 0).findViewById(R.id.ivLike).performClick();
        TestServer.waitFor(() -> comments(a).get(0).getTotalApplauds().equals("0"));
    }

    /**
     * With no applauds, tapping a comment's name area toasts at once. After Ann applauds through
     * WebHelper, a newly opened screen lists one liker in the dialog.
     */
    @Test
    public void seeWhoApplaudedAComment() {
        comment(bob, "anyone?");
        ActFeedComment a = open(new Intent());
        TestServer.waitFor(() -> comments(a).size() == 1);
        row(a, 0).findViewById(R.id.loName).performClick();
        // Asserted without waiting, so this toast follows the tap directly.
        assertEquals("No chaxters like comments,Be First!", ShadowToast.getTextOfLatestToast());
        WebHelper.ApplaudBulletinComment(Feeds.ctx(), comments(a).get(0).getId(), ann[0], "Test|applaud");
        ActFeedComment b = open(new Intent());
        TestServer.waitFor(() -> comments(b).size() == 1);
        row(b, 0).findViewById(R.id.loName).performClick();
        TestServer.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Liked this comment", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals(1, ((ListView) d.findViewById(R.id.lstlikeUsers)).getAdapter().getCount() - 1);
    }

    /**
     * Three comments, newest first: Ann's at 0, Cy's at 1, Bob's at 2. Ann, who wrote neither of
     * the others and not the post, can long-press only her own. Then direct calls show the server
     * refusing Ann's delete of Cy's comment and accepting Bob's, as author of the post.
     */
    @Test
    public void deleteACommentOnlyByItsAuthorOrThePostsAuthor() {
        String[] cy = Feeds.user("Cy");
        comment(bob, "bob's");
        comment(cy, "cy's");
        comment(ann, "mine");
        ActFeedComment a = open(new Intent());
        TestServer.waitFor(() -> comments(a).size() == 3);
        // false means no long-click listener consumed the press, so no delete dialog is offered
        // for another user's comment.
        assertFalse(row(a, 1).findViewById(R.id.loName).performLongClick());
        assertFalse(row(a, 2).findViewById(R.id.loName).performLongClick());
        row(a, 0).findViewById(R.id.loName).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete comment?", ((TextView) d.findViewById(R.id.lblMessage)).getText().toString());
        d.findViewById(R.id.btnDelete).performClick();
        TestServer.waitFor(() -> comments(a).size() == 2);
        // With Ann's comment gone, Cy's is the newest and now at index 0.
        String cys = comments(a).get(0).getId();
        // The result string's first field is "false" for Ann and "true" for Bob below.
        assertEquals("false|1526", WebHelper.DeleteBulletinPostComment(Feeds.ctx(), cys, ann[0], "Test|delete"));
        Feeds.as(bob);
        assertEquals("true|1525", WebHelper.DeleteBulletinPostComment(Feeds.ctx(), cys, bob[0], "Test|delete"));
    }
}
