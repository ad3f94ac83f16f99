/*
 * Drives the post editor (ActAddNewsFeedPost) and the screens it opens under Robolectric against
 * the test server, then reads the stored post back through the same web call the feed uses. Each
 * test builds a screen, clicks its views, and passes results from child screens back to the parent
 * with Feeds.next, Feeds.back or Feeds.answer. Background work is awaited with TestServer.waitFor
 * before anything is asserted. Results are checked on the newest row that newest() returns, or on
 * the bytes that served() fetches from the site. setUp makes Ann and Bob anew for every test; any
 * test that changes the static WebHelper.SearchURL puts it back in a finally block.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrotix.chaxter.adapter.NewsFeedAdapter;
import com.fenrotix.chaxter.framework.NewsFeed;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import server.FeedProbe;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    /**
     * Element 0 of each array is what the code passes wherever a user id is expected; both are
     * replaced in setUp before every test.
     */
    private String[] ann, bob;

    @Before
    public void setUp() {
        bob = Feeds.user("Bob");
        ann = Feeds.user("Ann");
        FeedProbe.together(ann[0], bob[0]);
        // The grant is made on the application's shadow, so it already holds for every activity
        // built later in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The newest post Ann's feed shows, as the server answers it. */
    private SoapObject newest() {
        // Switches to Ann first, because several tests sign in as someone else before they call
        // this.
        Feeds.as(ann);
        SoapObject r = WebHelper.GetAllBulletinPost3(ann[0], 1, 1, "", "", false, false, false, true, "", "", "", "Test");
        // The rows sit three levels down: property 0, then its property 1, then that one's
        // property 0. Row 0 of that list is taken as the newest, so an empty answer fails here
        // rather than returning null.
        SoapObject rows = (SoapObject) ((SoapObject) ((SoapObject) r.getProperty(0)).getProperty(1)).getProperty(0);
        return (SoapObject) rows.getProperty(0);
    }

    /** The file the server serves at a path relative to the site. */
    private static byte[] served(String file) throws Exception {
        // The site URL and the path are joined with no separator, so the path must be relative as
        // the server stores it, e.g. "Uploads/stickers/7.png".
        try (InputStream in = new URL(WebHelper.NewsFeedWebURL + file).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void postTextFromTheFeedMenuAndTheFeedShowsIt() {
        Feeds.onTop();
        Feeds.as(ann);
        // Tab 1 is the one holding the fragment tagged "newsfeed" that the next line looks up.
        MainTab m = Robolectric.buildActivity(MainTab.class, new Intent().putExtra("currenttab", 1)).setup().get();
        // The menu item is handed straight to the fragment's onOptionsItemSelected rather than
        // going through the activity's menu.
        m.getSupportFragmentManager().findFragmentByTag("newsfeed").onOptionsItemSelected(new RoboMenuItem(R.id.add_newsfeed_post));
        // The editor must be started for a result with request code 201; this is checked with a
        // peek, before Feeds.next builds the editor from that start.
        assertEquals(201, shadowOf(m).peekNextStartedActivityForResult().requestCode);
        ActAddNewsFeedPost a = Feeds.next(m, ActAddNewsFeedPost.class);
        // A first click with no message and no attachment must only show the toast and not send
        // anything.
        a.findViewById(R.id.btnPost).performClick();
        assertEquals("Please enter a message or upload an attachment.", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.txtMessage)).setText("  just me  ");
        ((RadioButton) a.findViewById(R.id.radioPrivate)).setChecked(true);
        // The message has spaces around it and Private is chosen; the feed row must come back
        // trimmed to "just me" and not public.
        a.findViewById(R.id.btnPost).performClick();
        Feeds.back(m, a);
        ListView l = (ListView) m.findViewById(R.id.lstNewsFeed);
        // The feed reloads in the background after the editor returns; a count of exactly 1 means
        // this post is the only one shown.
        TestServer.waitFor(() -> Feeds.<NewsFeedAdapter>adapter(l).getCount() == 1);
        NewsFeed f = Feeds.<NewsFeedAdapter>adapter(l).getAlNewsFeeds().get(0);
        assertEquals("just me", f.getMessage());
        assertTrue(!f.isPublic());
    }

    @Test
    public void postWithAPageAddressGoesWithoutAPictureAndWithAPictureAddressWithThatPicture() {
        // The two links differ only in their ending. The .html page gives an empty Filename, while
        // the .jpg link is stored as the Filename itself (see the assertion below).
        for (String link : new String[] { "http://example.org/about.html", "http://example.org/cat.jpg" }) {
            // A new editor is built for each link because the editor finishes once it has sent a
            // post.
            ActAddNewsFeedPost a = Robolectric.buildActivity(ActAddNewsFeedPost.class).setup().get();
            ((EditText) a.findViewById(R.id.txtMessage)).setText("see " + link);
            a.findViewById(R.id.btnPost).performClick();
            // The editor finishing is taken as the sign that the send is done.
            TestServer.waitFor(a::isFinishing);
            SoapObject row = newest();
            assertEquals("see " + link, row.getPropertySafelyAsString("Message", ""));
            assertEquals(link.endsWith(".jpg") ? link : "", row.getPropertySafelyAsString("Filename", ""));
        }
        // a picture lookup that fails still sends the post, without a picture
        String search = WebHelper.SearchURL;
        // Points the picture lookup at a path on the test server that the test expects to fail.
        // The post must still be stored, only with an empty Filename.
        WebHelper.SearchURL = "http://localhost:" + TestServer.server.getPort() + "/nosuch";
        try {
            ActAddNewsFeedPost a = Robolectric.buildActivity(ActAddNewsFeedPost.class).setup().get();
            ((EditText) a.findViewById(R.id.txtMessage)).setText("see http://example.org/dog.jpg");
            a.findViewById(R.id.btnPost).performClick();
            TestServer.waitFor(a::isFinishing);
            // Each call to newest() makes a fresh request to the server.
            assertEquals("see http://example.org/dog.jpg", newest().getPropertySafelyAsString("Message", ""));
            assertEquals("", newest().getPropertySafelyAsString("Filename", ""));
        } finally {
            // SearchURL is static, so it is restored even when an assertion above fails; otherwise
            // later tests would inherit the failing address.
            WebHelper.SearchURL = search;
        }
    }

    @Test
    public void editorLoadsAPostByItsId() {
        // The editor gets the post's id as "newsfeedid" and loads the message in the background,
        // hence the wait on the text field.
        String id = Feeds.post(ann, "from the profile");
        ActAddNewsFeedPost a = Robolectric.buildActivity(ActAddNewsFeedPost.class,
                new Intent().putExtra("newsfeedid", id)).setup().get();
        TestServer.waitFor(() -> ((TextView) a.findViewById(R.id.txtMessage)).getText().toString().equals("from the profile"));
        // The post made by Feeds.post loads as public.
        assertTrue(((RadioButton) a.findViewById(R.id.radioPublic)).isChecked());
    }

    @Test
    public void tagFriendsThenAnInterestOnAPost() {
        String[] cy = Feeds.user("Cy");
        // Requests go both ways between Ann and each of Bob and Cy, each sent while signed in as
        // its sender. After this the tag screen lists exactly two friends.
        for (String[] f : new String[][] { bob, cy }) {
            Feeds.as(f);
            WebHelper.SendFriendRequest(Feeds.ctx(), ann[0], "Friend", "Test|befriend");
            Feeds.as(ann);
            WebHelper.SendFriendRequest(Feeds.ctx(), f[0], "Friend", "Test|befriend");
        }
        ActAddNewsFeedPost a = Robolectric.buildActivity(ActAddNewsFeedPost.class).setup().get();
        a.findViewById(R.id.ivFriend).performClick();
        assertEquals(SAHelper.FROM_TAG_FRIEND, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        ActTag t = Feeds.next(a, ActTag.class);
        ListView friends = (ListView) t.findViewById(R.id.lstFriends);
        TestServer.waitFor(() -> friends.getAdapter().getCount() == 2);
        // Row 1 is picked; the result XML then holds only cy[0], so row 1 is Cy.
        friends.getAdapter().getView(1, null, friends).performClick();
        t.findViewById(R.id.btnTag).performClick();
        // Tagged friends come back as XML: an <fr> element holding one <f><i>id</i></f> per
        // friend.
        assertEquals("<fr><f><i>" + cy[0] + "</i></f></fr>", shadowOf(t).getResultIntent().getStringExtra("xml"));
        Feeds.back(a, t);
        // Back in the editor, the tag label shows "@" followed by the friend's name.
        assertEquals("@Cy", ((TextView) a.findViewById(R.id.lblTag)).getText().toString());

        a.findViewById(R.id.ivFriend).performClick();
        ActTag again = Feeds.next(a, ActTag.class);
        ListView ticked = (ListView) again.findViewById(R.id.lstFriends);
        TestServer.waitFor(() -> ticked.getAdapter().getCount() == 2);
        // Opening the tag screen again shows the earlier choice as already ticked.
        assertTrue(((android.widget.CheckBox) ticked.getAdapter().getView(1, null, ticked).findViewById(R.id.chkTagFriend)).isChecked());
        // Removes the pending start of the second tag screen from the shadow's queue without
        // answering it, so it does not answer the interest click below.
        shadowOf(a).getNextStartedActivityForResult();

        a.findViewById(R.id.ivInterest).performClick();
        ActTag i = Feeds.next(a, ActTag.class);
        GridView grid = (GridView) i.findViewById(R.id.gridInterest);
        // More than two interests must be listed so that items 0 and 1 both exist.
        TestServer.waitFor(() -> grid.getAdapter().getCount() > 2);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.loInterestItem).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.loInterestItem).performClick();
        // Only one interest may be picked, so the second click is refused with this toast.
        assertEquals("you can select maximum 1 interests.", ShadowToast.getTextOfLatestToast());
        i.findViewById(R.id.btnTag).performClick();
        // Only the first pick is kept; item 0 carries interest id 1.
        assertEquals("<ist><id>1</id></ist>", shadowOf(i).getResultIntent().getStringExtra("xml"));
        Feeds.back(a, i);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivdisplayInterest).getVisibility());

        ((EditText) a.findViewById(R.id.txtMessage)).setText("tagged");
        a.findViewById(R.id.btnPost).performClick();
        TestServer.waitFor(a::isFinishing);
        SoapObject row = newest();
        // The server stores the tag label text and the interest XML exactly as the editor produced
        // them.
        assertEquals("@Cy", row.getPropertySafelyAsString("FriendNames", ""));
        assertEquals("<ist><id>1</id></ist>", row.getPropertySafelyAsString("Interests", ""));
    }

    @Test
    public void postPhotoMemeFromTheCameraAndTheServerDrawsTheCaptionAtTheTop() throws Exception {
        ActAddNewsFeedPost a = Robolectric.buildActivity(ActAddNewsFeedPost.class).setup().get();
        a.findViewById(R.id.ivCamera).performClick();
        // Picks the camera option from the dialog that the camera icon opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.loCamera).performClick();
        // A picture is written at the cropper path before the camera result is delivered as OK
        // with no data intent; an OK result then leads on to the meme screen.
        Feeds.png(SAHelper.IMAGE_PATH_CROPPER);
        Feeds.answer(a, Activity.RESULT_OK, null);
        ActMeme meme = Feeds.next(a, ActMeme.class);
        ((RadioButton) meme.findViewById(R.id.radioMeme)).setChecked(true);
        ((RadioButton) meme.findViewById(R.id.radioTop)).setChecked(true);
        ((EditText) meme.findViewById(R.id.txtMeme)).setText("so true");
        meme.findViewById(R.id.btnadd).performClick();
        Feeds.back(a, meme);
        ((EditText) a.findViewById(R.id.txtMessage)).setText("look");
        a.findViewById(R.id.btnPost).performClick();
        TestServer.waitFor(a::isFinishing);

        SoapObject row = newest();
        // Upload type "5" is what a meme post carries. Its message holds both the caption and the
        // typed text.
        assertEquals("5", row.getPropertySafelyAsString("Uploadtype", ""));
        assertTrue(row.getPropertySafelyAsString("Message", "").contains("so true"));
        assertTrue(row.getPropertySafelyAsString("Message", "").contains("look"));
        byte[] served = served(row.getPropertySafelyAsString("Filename", ""));
        // The served file must differ from the picture on disk, which shows the server drew on it.
        assertTrue(!Arrays.equals(Files.readAllBytes(Paths.get(SAHelper.IMAGE_PATH_CROPPER)), served));
        // the sent picture is black: the caption's white letters are in the top half only
        Bitmap b = BitmapFactory.decodeByteArray(served, 0, served.length);
        // Index 0 counts light pixels in the top half and index 1 in the bottom half; a pixel
        // counts when its red part is above 128. For a height of 100, rows 0 to 49 go into index 0
        // and rows 50 to 99 into index 1.
        int[] light = new int[2];
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                light[y < b.getHeight() / 2 ? 0 : 1] += Color.red(b.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        assertTrue(light[0] > 0);
        assertEquals(0, light[1]);
    }

    @Test
    public void postVideoFromTheCamera() throws Exception {
        ActAddNewsFeedPost a = Robolectric.buildActivity(ActAddNewsFeedPost.class).setup().get();
        a.findViewById(R.id.ivCamera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loCameraVideo).performClick();
        // The video option starts the capture for a result with request code FROM_CAMERA_VIDEO.
        assertEquals(SAHelper.FROM_CAMERA_VIDEO, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        Feeds.png(SAHelper.IMAGE_PATH_CROPPER);
        // Eight bytes are written as the recorded video; the server must store exactly these eight
        // (see below).
        try (FileOutputStream out = new FileOutputStream(SAHelper.VIDEO_PATH)) {
            out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        }
        Feeds.answer(a, Activity.RESULT_OK, null);
        a.findViewById(R.id.btnPost).performClick();
        TestServer.waitFor(a::isFinishing);

        SoapObject row = newest();
        // Upload type "2" marks a video post, and its stored name ends in .mp4.
        assertEquals("2", row.getPropertySafelyAsString("Uploadtype", ""));
        String file = row.getPropertySafelyAsString("Filename", "");
        assertTrue(file.endsWith(".mp4"));
        try (InputStream in = new URL(WebHelper.NewsFeedWebURL + file).openStream()) {
            assertEquals(8, in.readAllBytes().length);
        }
        // A .png file with the same base name must also be served and must not be empty.
        try (InputStream in = new URL(WebHelper.NewsFeedWebURL + file.replace(".mp4", ".png")).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void memeScreenAsksForACaptionAndReturnsThePicture() throws Exception {
        Feeds.png(SAHelper.IMAGE_PATH_CROPPER);
        ActivityController<ActMeme> c = Robolectric.buildActivity(ActMeme.class,
                new Intent().putExtra("path", SAHelper.IMAGE_PATH_CROPPER).putExtra("isEdit", true)).setup();
        ActMeme m = c.get();
        assertEquals("Replace Photo", ((TextView) m.findViewById(R.id.btnadd)).getText().toString());
        ((RadioButton) m.findViewById(R.id.radioMeme)).setChecked(true);
        // Meme is chosen but the caption is empty, so the click only shows the toast.
        m.findViewById(R.id.btnadd).performClick();
        assertEquals("Please enter meme text", ShadowToast.getTextOfLatestToast());
        // the caption stays shown, at the top, when the screen comes back
        ((RadioButton) m.findViewById(R.id.radioTop)).setChecked(true);
        EditText caption = (EditText) m.findViewById(R.id.txtMeme);
        caption.setText("top text");
        // A full pause, stop, restart and resume cycle; the caption must stay visible and stay
        // aligned to the top.
        c.pause().stop().restart().resume();
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) caption.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
        ((RadioButton) m.findViewById(R.id.radioPhoto)).setChecked(true);
        m.findViewById(R.id.btnadd).performClick();
        // With Photo chosen, the screen returns upload type 2 and the path of a non-empty picture
        // as "result".
        assertEquals(2, shadowOf(m).getResultIntent().getIntExtra(SAHelper.KEY_UploadType, 0));
        assertTrue(Files.size(Paths.get(shadowOf(m).getResultIntent().getStringExtra("result"))) > 0);
    }

    @Test
    public void postStickerMemeFromTheOnlineGalleryInAFileOfItsOwn() throws Exception {
        // The sticker's bytes are read first so that they can be compared after the post is made.
        byte[] sticker = served("Uploads/stickers/7.png");
        ActAddNewsFeedPost a = Robolectric.buildActivity(ActAddNewsFeedPost.class).setup().get();
        a.findViewById(R.id.ivOnlineGallery).performClick();
        ActSticker s = Feeds.next(a, ActSticker.class);
        GridView grid = (GridView) s.findViewById(R.id.gridSticker);
        // The gallery lists seven stickers; position 6 is the last one, and it returns the id "7".
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 7);
        grid.performItemClick(null, 6, 6);
        assertEquals("7", shadowOf(s).getResultIntent().getStringExtra(SAHelper.KEY_StickerID));
        Feeds.back(a, s);
        // Once a sticker is chosen, the editor opens the meme screen next.
        ActMeme meme = Feeds.next(a, ActMeme.class);
        ((RadioButton) meme.findViewById(R.id.radioMeme)).setChecked(true);
        ((EditText) meme.findViewById(R.id.txtMeme)).setText("yum");
        meme.findViewById(R.id.btnadd).performClick();
        assertEquals(5, shadowOf(meme).getResultIntent().getIntExtra(SAHelper.KEY_UploadType, 0));
        Feeds.back(a, meme);
        a.findViewById(R.id.btnPost).performClick();
        TestServer.waitFor(a::isFinishing);

        SoapObject row = newest();
        assertEquals("5", row.getPropertySafelyAsString("Uploadtype", ""));
        assertTrue(row.getPropertySafelyAsString("Message", "").contains("yum"));
        // The posted file differs from the sticker, while the sticker itself is still served
        // unchanged: the caption was drawn on a separate copy.
        assertTrue(!Arrays.equals(sticker, served(row.getPropertySafelyAsString("Filename", ""))));
        assertArrayEquals(sticker, served("Uploads/stickers/7.png"));
    }
}
