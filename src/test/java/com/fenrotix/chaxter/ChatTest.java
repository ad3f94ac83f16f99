/*
 * Robolectric tests act out two or three users of the chat app against a test server, and check
 * the chat screen, the chat list tab, the chat options and the push-notification service. Helpers
 * make signed-in users and switch the app's current user by writing both User's statics and the
 * "UserInfo" preferences. They also start chats and send messages through WebHelper, build
 * activities, and read back what the list rows show. The app's server calls run as AsyncTasks on
 * the serial executor, so each step that starts a load is followed by settle() before asserting.
 * The server keeps its data between tests, so every test makes new users.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrotix.chaxter.adapter.ChatMessageAdapter;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;
import com.fenrotix.chaxter.receiver.GcmIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The runner gives every test a simulated Android environment; setUp stores the application
 * context that all the static helpers use.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Static so the static helpers can reach it; it is reassigned before each test.
     */
    static Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
    }

    /** The app keeps its one progress dialog in a static field; it must not outlive the test's screens. */
    static String[] user(String name) {
        // The nanoTime suffix gives every call a distinct email, so names that repeat across tests
        // never clash on the server; the answer holds the user id at index 0 and the token at
        // index 1, as as() reads it.
        return TestServer.signedIn(name, name + System.nanoTime() + "@chat.test");
    }

    /** Switches the app's signed-in user, as the other phone would be. */
    static void as(String[] u) {
        // Writes both the in-memory statics and the stored preferences, so code that reads either
        // one sees the same user; commit() writes synchronously, so the preference is in place
        // before the next server call.
        User.USERID = u[0];
        User.TOKENID = u[1];
        ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("USERID", u[0])
                .putString("TOKENID", u[1]).commit();
    }

    /** A one-to-one chat that a started with b, as a profile's chat button does; answers its id. */
    static String chat(String[] a, String[] b) {
        as(a);
        // Signs in as the starter first; the id is the second '|'-separated field of the reply, so
        // a reply of the form X|42 yields "42".
        return WebHelper.CreateChatSession(ctx, a[0], b[0], "ActChat").split("\\|")[1];
    }

    /**
     * Sends as u, switching the signed-in user first; the text is URI-encoded before it goes to
     * WebHelper.
     */
    static void say(String[] u, String id, String text) {
        as(u);
        WebHelper.SendChatMessageGCM(ctx, id, u[0], Uri.encode(text), "false", false, "ActChat|btnPost");
    }

    /**
     * Extras come as key, value pairs, so an odd count throws at extras[k + 1]; setup() drives the
     * activity through create, start and resume to visible.
     */
    static ActChat open(String... extras) {
        Intent i = new Intent(ctx, ActChat.class);
        for (int k = 0; k < extras.length; k += 2)
            i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(ActChat.class, i).setup().get();
    }

    /** What each row of the chat shows: its text, or its attachment kind. */
    static List<String> shown(ActChat a) {
        // For each position a fresh row is built through the adapter; a visible lblMessage gives
        // the row's text, otherwise the message's attachment kind (such as "Image" or "Video")
        // stands in for it.
        ListView l = a.findViewById(R.id.lstChatMessages);
        ChatMessageAdapter ad = (ChatMessageAdapter) l.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            TextView t = ad.getView(i, null, l).findViewById(R.id.lblMessage);
            out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : ad.getChatMessage(i).getAttach());
        }
        return out;
    }

    /**
     * Depth-first search that answers v itself or the first matching descendant, or null; the
     * instanceof check in the loop condition keeps leaf views from being cast.
     */
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v))
            return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null)
                return t;
        }
        return null;
    }

    /** Waits until the AsyncTasks queued so far, and those their results start, have run (one after another) and shown their results. */
    static void settle() {
        // Each round queues a marker on the serial executor and waits for it to run, which happens
        // only after everything queued before it; three rounds give tasks queued by earlier
        // results, and tasks queued by those, their turn.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            TestServer.waitFor(() -> done.getCount() == 0);
        }
    }

    /** The chat tab, with my online state known as the events tab's profile load leaves it. */
    static MainTab chatList() {
        // Set before the tab is built so the state is in place while it loads; currenttab 4
        // selects the chat tab, whose lstChatSession the tests then read.
        User.getInstance().setOnlineStatus("3");
        MainTab tab = Robolectric.buildActivity(MainTab.class, new Intent(ctx, MainTab.class).putExtra("currenttab", 4)).setup().get();
        settle();
        return tab;
    }

    /**
     * Opens the options screen for chat id and waits for its loads before the caller reads its
     * switches and buttons.
     */
    static ActChatOption options(String id) {
        ActChatOption o = Robolectric.buildActivity(ActChatOption.class,
                new Intent(ctx, ActChatOption.class).putExtra("CurrentChatID", id)).setup().get();
        settle();
        return o;
    }

    /**
     * Builds a detached row from the adapter, good for reading text and clicking children; long
     * clicks need the laid-out row from child().
     */
    static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    /** The row as the list lays it out on the screen. */
    static View child(ListView l, int i) {
        // Measuring and laying the list out at 480 by 800 makes it create its on-screen children;
        // getChildAt counts from the first visible position, so adapter position i is child i
        // minus that position.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 800);
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The most recent dialog shown by any screen; dialogText reads its lblMessage.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return text(dialog().getWindow().getDecorView(), R.id.lblMessage);
    }

    static Class<?> started(Activity a) {
        return classOf(shadowOf(a).getNextStartedActivity());
    }

    static Class<?> classOf(Intent i) {
        // An unknown class name fails the test through AssertionError rather than a checked
        // exception.
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void textWithEmojiReachesTheOtherParticipant() {
        // Bea is made first and Al second; Al then starts the chat and posts in it.
        String[] b = user("Bea"), a = user("Al");
        SAHelper.storeUserInfo(ctx); // as signing in stores the user, with the password
        String id = chat(a, b);
        ActChat chat = open("LastChatSessionID", id);
        // Posting with an empty box only shows a toast and sends nothing.
        chat.findViewById(R.id.btnPost).performClick();
        assertEquals("Please enter a message or upload an attachment", ShadowToast.getTextOfLatestToast());

        TextView txt = chat.findViewById(R.id.txtMessage);
        txt.setText("Hello ");
        ((EditText) txt).setSelection(6);
        chat.findViewById(R.id.ivEmojiButton).performClick();
        // the soft keyboard opens over the lower half of the window; the emoji popup shows on it
        View decor = chat.getWindow().getDecorView();
        // The window is measured at twice its height and the global-layout listeners are fired, so
        // the app's listener sees the size change it waits for before showing the popup.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight() * 2, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight() * 2);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        GridView grid = null;
        // The popup is its own window, so its views are searched through the window manager's
        // shadow; the first GridView found is kept.
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(chat.getWindowManager())).getViews())
            grid = grid != null ? grid : find(w, GridView.class);
        // Picking grid item 0 inserts that emoji at the caret; the next post sends the combined
        // text.
        grid.performItemClick(null, 0, 0);
        chat.findViewById(R.id.btnPost).performClick();
        settle();
        assertEquals(Arrays.asList("Hello \uD83D\uDE00"), shown(chat));
        // A successful post empties the input box.
        assertEquals("", txt.getText().toString());

        // The other participant opening the same chat id sees the same text, which shows that the
        // server stored it.
        as(b);
        ActChat other = open("LastChatSessionID", id);
        settle();
        assertEquals(Arrays.asList("Hello \uD83D\uDE00"), shown(other));
        // opening a chat logs nothing of the signed-in user's password
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("secret1")));
    }

    @Test
    public void chatListShowsMyChatsAndOpensOne() {
        String[] b = user("Cy"), a = user("Di");
        String id = chat(a, b);
        say(a, id, "hi Cy");
        as(b);
        MainTab tab = chatList();
        ListView list = (ListView) tab.findViewById(R.id.lstChatSession);
        View row = row(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Di", text(row, R.id.lblUserName));
        assertEquals("hi Cy", text(row, R.id.lblLastChatMessage));
        assertEquals(R.drawable.online, shadowOf(((ImageView) row.findViewById(R.id.ivStatus)).getDrawable()).getCreatedFromResId());
        // Clicking the row starts ActChat with that chat's id.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(ActChat.class, classOf(next));
        assertEquals(id, next.getStringExtra("LastChatSessionID"));
    }

    static void swipe(ListView list) {
        // Touches are placed halfway down row 0, so that row is the one swiped.
        float y = child(list, 0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up, from x 20 to 420 across the 480-wide list, each event 50 ms
        // after the one before.
        for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 120 },
                { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 420 } })
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, (int) e[0], e[1], y, 0));
        // Advancing the main looper by a second lets delayed posts and animations finish; settle()
        // then runs the server calls they queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    @Test
    public void swipingChatsAwayClosesMineAndLeavesTheOthers() {
        // Gus is in two chats: one he started with Flo, and one Ed started with him; Ed's row is
        // on top.
        String[] c = user("Ed"), b = user("Flo"), a = user("Gus");
        String mine = chat(a, b);
        say(a, mine, "one");
        String theirs = chat(c, a);
        say(c, theirs, "two");
        as(a);
        ListView list = (ListView) chatList().findViewById(R.id.lstChatSession);
        // The first swipe removes Ed's chat and leaves Flo's row on top; the second swipe empties
        // the list.
        assertEquals("Ed", text(row(list, 0), R.id.lblUserName));
        swipe(list);
        assertEquals("Flo", text(row(list, 0), R.id.lblUserName));
        swipe(list);
        assertEquals(0, list.getAdapter().getCount());

        // Reopening the tab shows the "No more chat" toast for Gus, and also for Flo, whose only
        // chat Gus had started.
        chatList();
        assertEquals("No more chat", ShadowToast.getTextOfLatestToast());
        as(b);
        chatList();
        assertEquals("No more chat", ShadowToast.getTextOfLatestToast());
        // Ed's chat stays in his list, with Gus's leaving as its last message.
        as(c);
        list = (ListView) chatList().findViewById(R.id.lstChatSession);
        assertEquals("Gus left the chat", text(row(list, 0), R.id.lblLastChatMessage));
    }

    @Test
    public void onlineMenuSetsMyStatusAndShowsItWhenReopened() {
        String[] b = user("Hal"), a = user("Ivy");
        chat(a, b);
        as(a);
        MainTab tab = chatList();
        // The chat fragment is found by its tag; its online and offline fields are menu items
        // whose checked state shows my status.
        FrChatSessionList fr = (FrChatSessionList) tab.getSupportFragmentManager().findFragmentByTag("chat");
        assertTrue(fr.online.isChecked());
        // Clicking offline sends the change, and the menu is rebuilt after the server call so the
        // checks reflect the stored state.
        shadowOf(tab).clickMenuItem(R.id.offline);
        settle();
        tab.invalidateOptionsMenu();
        settle();
        assertTrue(fr.offline.isChecked());

        // Hal's list then shows Ivy with the offline icon.
        as(b);
        ListView list = (ListView) chatList().findViewById(R.id.lstChatSession);
        assertEquals(R.drawable.offline, shadowOf(((ImageView) row(list, 0).findViewById(R.id.ivStatus)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chatStartsFromAProfileThenShowsTitleHistoryNewerAndOlder() throws Exception {
        String[] b = user("Bo"), a = user("Ann");
        // A chat opened from a profile gets the other user's id and a session id of "0"; no toast
        // appears, and the title shows the other user's name.
        ActChat chat = open("participentid", b[0], "LastChatSessionID", "0");
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Bo", text(chat.getWindow().getDecorView(), R.id.lblTitle));
        // The settings icon starts the options screen with CurrentChatID, which is how the test
        // learns the id of the chat the screen created.
        chat.findViewById(R.id.ivSetting).performClick();
        String id = shadowOf(chat).getNextStartedActivity().getStringExtra("CurrentChatID");
        for (int i = 1; i <= 25; i++)
            say(b, id, "m" + i);

        as(a);
        ActivityController<ActChat> c = Robolectric.buildActivity(ActChat.class,
                new Intent(ctx, ActChat.class).putExtra("LastChatSessionID", id)).setup();
        settle();
        // The first load shows the newest 20 of 25 messages, so 5 are left out and row 0 is "m6".
        assertEquals(20, shown(c.get()).size());
        assertEquals("m6", shown(c.get()).get(0));
        say(b, id, "m26");
        as(a);
        // A full pause-to-resume cycle reloads newer messages, so "m26" is added after the 20 rows
        // at index 20.
        c.pause().stop().restart().start().resume();
        settle();
        assertEquals("m26", shown(c.get()).get(20));

        // pulling the list down past the spinner's travel refreshes as the layout's listener is told
        SwipeRefreshLayout pull = c.get().findViewById(R.id.swipe_refresh_layout);
        // The listener is private, so reflection fetches it and onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        settle();
        // The refresh loads the 5 older messages, giving all 26 with "m1" first.
        assertEquals(26, shown(c.get()).size());
        assertEquals("m1", shown(c.get()).get(0));
    }

    static byte[] served(String path) throws Exception {
        // A message path may carry a caption after '^'; only the part before it is fetched, so
        // "Uploads/chat/5.png^so true" fetches "Uploads/chat/5.png".
        try (InputStream in = new URL(WebHelper.WebURL + "/" + path.split("\\^")[0]).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Takes a picture or a video with the camera from the chat's attachment popup. */
    static void camera(ActChat chat, int choice, String path, byte[] shot) throws Exception {
        // Writes the shot where the app reads it after the camera returns, creating the folders
        // first; the chosen dialog item starts the camera, and RESULT_OK comes back with no data.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), shot);
        chat.findViewById(R.id.ivCamera).performClick();
        dialog().findViewById(choice).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    @Test
    public void photoMemeAndVideoAreUploadedAndShownToTheOther() throws Exception {
        String[] b = user("Quin"), a = user("Rae");
        String id = chat(a, b);
        as(a);
        // Storage permission is granted before the chat opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ActChat chat = open("LastChatSessionID", id);
        settle();
        // A blank 40 by 30 PNG serves as the camera picture.
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);

        camera(chat, R.id.loCamera, SAHelper.IMAGE_PATH_CROPPER, png.toByteArray());
        // After a photo the chat starts ActMeme for a result; the meme screen is built from a copy
        // of that intent, and its result intent is fed back to the chat.
        Intent toMeme = shadowOf(chat).getNextStartedActivityForResult().intent;
        ActMeme meme = Robolectric.buildActivity(ActMeme.class, new Intent(toMeme)).setup().get();
        meme.findViewById(R.id.radioMeme).performClick();
        ((TextView) meme.findViewById(R.id.txtMeme)).setText("so true");
        meme.findViewById(R.id.btnadd).performClick();
        shadowOf(chat).receiveResult(toMeme, Activity.RESULT_OK, shadowOf(meme).getResultIntent());
        settle();
        // The bytes left at the cropper path after the meme step are the ones compared with the
        // server's files below.
        byte[] sentPhoto = Files.readAllBytes(new File(SAHelper.IMAGE_PATH_CROPPER).toPath());
        byte[] video = "a short clip".getBytes();
        camera(chat, R.id.loCameraVideo, SAHelper.VIDEO_PATH, video);
        settle();

        as(b);
        ActChat other = open("LastChatSessionID", id);
        settle();
        // Quin sees two rows, shown by their attachment kinds.
        assertEquals(Arrays.asList("Meme", "Video"), shown(other));
        ChatMessageAdapter ad = (ChatMessageAdapter) ((ListView) other.findViewById(R.id.lstChatMessages)).getAdapter();
        // The stored text is the image path followed by '^' and the caption.
        assertTrue(ad.getChatMessage(0).getChatMessage().endsWith(".png^so true"));
        // the server draws the caption on the picture
        assertTrue(!Arrays.equals(sentPhoto, served(ad.getChatMessage(0).getChatMessage())));
        View row = row((ListView) other.findViewById(R.id.lstChatMessages), 1);
        row.findViewById(R.id.ivPlay).performClick();
        Intent play = shadowOf(other).getNextStartedActivity();
        // The play button starts a viewer with type video/mp4 and a URL under WebURL; cutting the
        // base and its '/' leaves the server path.
        assertEquals("video/mp4", play.getType());
        assertArrayEquals(video, served(play.getData().toString().substring(WebHelper.WebURL.length() + 1)));
        // The server keeps a .png beside the .mp4, which holds the same bytes as the photo file
        // read earlier.
        assertArrayEquals(sentPhoto, served(ad.getChatMessage(1).getChatMessage().replace(".mp4", ".png")));
    }

    @Test
    public void stickerAndStickerMemeReachTheOther() {
        String[] b = user("Sal"), a = user("Tom");
        String id = chat(a, b);
        ActChat chat = open("LastChatSessionID", id);
        settle();
        // An empty caption sends a plain sticker, and a caption makes the second one a meme.
        for (String caption : new String[] { "", "so cute" }) {
            chat.findViewById(R.id.ivSticker).performClick();
            ActSticker s = Feeds.next(chat, ActSticker.class);
            GridView grid = (GridView) s.findViewById(R.id.gridSticker);
            // Waits until the sticker grid holds its 7 items; position 1 is then picked, which the
            // server stores as stickers/2.png.
            TestServer.waitFor(() -> grid.getAdapter().getCount() == 7);
            grid.performItemClick(null, 1, 1);
            Feeds.back(chat, s);
            ActMeme meme = Feeds.next(chat, ActMeme.class);
            if (!caption.isEmpty()) {
                meme.findViewById(R.id.radioMeme).performClick();
                ((TextView) meme.findViewById(R.id.txtMeme)).setText(caption);
            }
            meme.findViewById(R.id.btnadd).performClick();
            Feeds.back(chat, meme);
            settle();
        }

        as(b);
        ActChat other = open("LastChatSessionID", id);
        settle();
        assertEquals(Arrays.asList("Sticker", "Meme"), shown(other));
        ChatMessageAdapter ad = (ChatMessageAdapter) ((ListView) other.findViewById(R.id.lstChatMessages)).getAdapter();
        assertEquals("Uploads/stickers/2.png", ad.getChatMessage(0).getChatMessage());
        assertTrue(ad.getChatMessage(1).getChatMessage().matches("Uploads/chat/\\d+\\.png\\^so cute"));
    }

    @Test
    public void longPressDeletesMyMessageALikeStaysTheAvatarOpensTheProfileAndAPictureZooms() throws Exception {
        String[] b = user("Ola"), a = user("Pat");
        String id = chat(a, b);
        say(b, id, "from Ola");
        // An empty temp file is uploaded as Ola's Image attachment, so the chat holds her text,
        // her image and Pat's "oops".
        File pic = File.createTempFile("pic", ".png");
        WebHelper.UploadChatAttachments1GCM(ctx, id, b[0], "Image", pic, null, false, "ActChat|btnAdd", pic);
        say(a, id, "oops");
        ActChat chat = open("LastChatSessionID", id);
        settle();
        ListView l = chat.findViewById(R.id.lstChatMessages);
        assertEquals(Arrays.asList("from Ola", "Image", "oops"), shown(chat));

        // Long-pressing someone else's message deletes nothing and shows no delete prompt; all 3
        // rows stay.
        child(l, 0).performLongClick();
        assertEquals(3, l.getAdapter().getCount());
        // Liking row 0 is stored on the server, as a freshly opened copy of the chat shows.
        row(l, 0).findViewById(R.id.ivLike).performClick();
        settle();
        ActChat liked = open("LastChatSessionID", id);
        settle();
        assertTrue(((ChatMessageAdapter) ((ListView) liked.findViewById(R.id.lstChatMessages)).getAdapter())
                .getChatMessage(0).isIsLiked());
        // Long-pressing my own message asks before deleting, and after the delete both users see 2
        // rows.
        child(l, 2).performLongClick();
        assertEquals("Do you want to delete message?", dialogText());
        dialog().findViewById(R.id.btnDelete).performClick();
        settle();
        assertEquals(Arrays.asList("from Ola", "Image"), shown(chat));
        as(b);
        ActChat other = open("LastChatSessionID", id);
        settle();
        assertEquals(Arrays.asList("from Ola", "Image"), shown(other));
        as(a);

        // Tapping the image opens the zoom screen with its full URL.
        row(l, 1).findViewById(R.id.ivImage).performClick();
        Intent zoom = shadowOf(chat).getNextStartedActivity();
        assertEquals(ActZoomImage.class, classOf(zoom));
        assertTrue(zoom.getStringExtra("url").matches(".*/Uploads/chat/\\d+\\.png"));
        // Tapping the avatar opens the sender's profile for a result; a result with isBlock true
        // finishes the chat.
        row(l, 0).findViewById(R.id.ivUser).performClick();
        ShadowActivity.IntentForResult profile = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ActUserProfile.class, classOf(profile.intent));
        assertEquals(b[0], profile.intent.getStringExtra("userid"));
        shadowOf(chat).receiveResult(profile.intent, Activity.RESULT_OK, new Intent().putExtra("isBlock", true));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aSecondDeleteWhileTheFirstIsUnderWayRemovesTheMessageChosen() {
        String[] b = user("Uli"), a = user("Vic");
        String id = chat(a, b);
        for (String m : new String[] { "one", "two", "three", "four" })
            say(a, id, m);
        ActChat chat = open("LastChatSessionID", id);
        settle();
        ListView l = chat.findViewById(R.id.lstChatMessages);
        // The first delete ("two") is confirmed without waiting, so its request is still queued
        // when "three" is long-pressed at its old position.
        child(l, 1).performLongClick();
        dialog().findViewById(R.id.btnDelete).performClick();
        child(l, 2).performLongClick();
        settle();
        dialog().findViewById(R.id.btnDelete).performClick();
        settle();
        // Both "two" and "three" are gone, so the second delete hits the message that was chosen,
        // not whatever row moved into its place.
        assertEquals(Arrays.asList("one", "four"), shown(chat));
        ActChat again = open("LastChatSessionID", id);
        settle();
        assertEquals(Arrays.asList("one", "four"), shown(again));
    }

    @Test
    public void optionsStoreLockAndPushAndTheLockHidesAddFromTheOthers() {
        String[] b = user("Jo"), a = user("Kit");
        String id = chat(a, b);
        as(a);
        ActChatOption opt = options(id);
        // The chat's starter sees the lock option, which starts unchecked.
        assertEquals(View.VISIBLE, opt.findViewById(R.id.loLockConverstion).getVisibility());
        Switch lock = opt.findViewById(R.id.switchConversation);
        assertFalse(lock.isChecked());
        // Turning the lock on and push off is stored, so a reopened screen shows push unchecked.
        lock.performClick();
        opt.findViewById(R.id.switchGCM).performClick();
        settle();

        Switch push = options(id).findViewById(R.id.switchGCM);
        settle();
        assertFalse(push.isChecked());
        as(b);
        // For the other participant of a locked chat, both the lock option and the add button are
        // hidden.
        opt = options(id);
        assertEquals(View.GONE, opt.findViewById(R.id.loLockConverstion).getVisibility());
        assertEquals(View.GONE, opt.findViewById(R.id.btnAddTochat).getVisibility());
    }

    @Test
    public void optionsAddAFriendThenOthersLeaveAndTheStarterCloses() {
        String[] c = user("Lu"), b = user("Mo"), a = user("Ned");
        String id = chat(a, b);
        as(a);
        // Each user sends the other a friend request, which makes Lu the one friend on Ned's
        // invite list.
        WebHelper.SendFriendRequest(ctx, c[0], "Friend", "ActUserProfile|btnAdd");
        as(c);
        WebHelper.SendFriendRequest(ctx, a[0], "Friend", "ActUserProfile|btnAdd");
        as(a);
        ActChatOption opt = options(id);
        // The add button finishes the options screen and starts the invite screen.
        opt.findViewById(R.id.btnAddTochat).performClick();
        Intent next = shadowOf(opt).getNextStartedActivity();
        assertTrue(opt.isFinishing());
        ActFriendChatInvite invite = Robolectric.buildActivity(ActFriendChatInvite.class, next).setup().get();
        settle();
        ListView friends = (ListView) invite.findViewById(R.id.lstFriends);
        assertEquals(1, friends.getAdapter().getCount());
        friends.performItemClick(null, 0, 0);
        // Picking the friend asks for confirmation; Yes adds Lu and closes the invite screen.
        assertEquals("Are you sure want to add Lu to the chat?", dialogText());
        dialog().findViewById(R.id.btnYes).performClick();
        settle();
        assertTrue(invite.isFinishing());

        as(b);
        opt = options(id);
        // Mo leaves; opening the chat afterwards shows a dialog saying so.
        opt.findViewById(R.id.btnLeave).performClick();
        settle();
        assertEquals("You have left the chat", ShadowToast.getTextOfLatestToast());
        open("LastChatSessionID", id);
        settle();
        assertEquals("You left from the chat already.", dialogText());

        as(a);
        opt = options(id);
        // When the starter leaves, the options screen goes back to the chat tab (currenttab 4).
        opt.findViewById(R.id.btnLeave).performClick();
        settle();
        assertEquals("You have left the chat", ShadowToast.getTextOfLatestToast());
        assertEquals(4, shadowOf(opt).getNextStartedActivity().getIntExtra("currenttab", 0));

        as(c);
        ActChat chat = open("LastChatSessionID", id);
        settle();
        // Lu sees the add and the leave as messages; posting now shows the closed-chat dialog,
        // whose Yes opens MainTab.
        assertEquals(Arrays.asList("Ned added Lu to the chat", "Mo left the chat"), shown(chat));
        ((TextView) chat.findViewById(R.id.txtMessage)).setText("anyone?");
        chat.findViewById(R.id.btnPost).performClick();
        settle();
        assertEquals("This chat has been closed.", dialogText());
        dialog().findViewById(R.id.btnYes).performClick();
        assertEquals(MainTab.class, started(chat));
    }

    /** GCM delivers a message to the app's receiver, which starts the service that handles it. */
    static void push(String type, String data) {
        // The broadcast carries the receive action and the app's package as category; idling the
        // main looper delivers it, and the receiver's started service is then run until it stops
        // itself, followed by settle() for any tasks it queued.
        ctx.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(ctx.getPackageName())
                .putExtra("Type", type).putExtra("Data", data));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf((Application) ctx).getNextStartedService();
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, start).create().startCommand(0, 1).get();
        TestServer.waitFor(() -> shadowOf(service).isStoppedBySelf());
        settle();
    }

    static String chatPush(String id, String[] from, String msg, String pushOn, String closed) {
        // Values go into the JSON unescaped, so msg must not hold a quote or a backslash.
        return "{\"cid\":\"" + id + "\",\"u\":\"" + from[0] + "\",\"msg\":\"" + msg + "\",\"IsPushNotification\":\"" + pushOn
                + "\",\"ischatclosed\":\"" + closed + "\"}";
    }

    static Intent opens(Notification n) {
        // The intent saved in the notification's PendingIntent, which is what tapping it would
        // start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushedChatMessageShowsInTheOpenChatOrAsANotificationThatOpensIt() {
        String[] b = user("Sam"), a = user("Tia");
        // Sam starts the chat, and Tia opens it and keeps it resumed.
        String id = chat(b, a);
        as(a);
        ActivityController<ActChat> c = Robolectric.buildActivity(ActChat.class,
                new Intent(ctx, ActChat.class).putExtra("LastChatSessionID", id)).setup();
        settle();
        say(b, id, "ping");
        as(a);
        // While the chat is on screen, a pushed message is added to its list.
        push("ChatGCM", chatPush(id, b, "ping", "1", "0"));
        assertEquals(Arrays.asList("ping"), shown(c.get()));

        c.pause().stop();
        say(b, id, "pong");
        as(a);
        ShadowNotificationManager nm = shadowOf(ctx.getSystemService(NotificationManager.class));
        // Once the chat is stopped, a push with IsPushNotification "0" posts nothing, and with "1"
        // it posts notification 1, titled and texted from the push, which opens the chat.
        push("ChatGCM", chatPush(id, b, "pong", "0", "0"));
        assertEquals(0, nm.size());
        push("ChatGCM", chatPush(id, b, "pong", "1", "0"));
        Notification n = nm.getNotification(1);
        assertEquals("Chaxter - Chat", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("pong", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ActChat.class, classOf(opens(n)));
        assertEquals(id, opens(n).getStringExtra("LastChatSessionID"));
        // A push marked closed replaces notification 1 with one that opens the chat tab.
        push("ChatGCM", chatPush(id, b, "bye", "1", "1"));
        assertEquals(MainTab.class, classOf(opens(nm.getNotification(1))));
        assertEquals(4, opens(nm.getNotification(1)).getIntExtra("currenttab", 0));

        // The earlier notification's intent still opens the chat with both messages, and back from
        // it goes to the chat tab.
        ActChat fromPush = Robolectric.buildActivity(ActChat.class, opens(n)).setup().get();
        settle();
        assertEquals(Arrays.asList("ping", "pong"), shown(fromPush));
        fromPush.findViewById(R.id.ivBack).performClick();
        assertEquals(4, shadowOf(fromPush).getNextStartedActivity().getIntExtra("currenttab", 0));
    }

    @Test
    public void otherPushesPostANotificationThatOpensTheirScreen() {
        user("Uma");
        NotificationManager manager = ctx.getSystemService(NotificationManager.class);
        // Each case lists the push type, the data key for the id, the title suffix, the screen
        // opened and the expected extras as space-separated key=value pairs.
        Object[][] cases = {
                { "StatusUpdate", "userid", "Headline", MainTab.class, "userid=7 currenttab=1" },
                { "BULLETIN", "bulletinid", "Newsfeed", ActFeedComment.class, "newsfeedid=7 isFromGcm=true" },
                { "ApplaudBulletin", "bulletinid", "Applaud Newsfeed", ActFeedComment.class, "newsfeedid=7" },
                { "BulletinComment", "bulletinid", "Newsfeed Comment", ActFeedComment.class, "newsfeedid=7" },
                { "ApplaudBulletinComment", "bulletinid", "Applaud Newsfeed Comment", ActFeedComment.class, "newsfeedid=7" },
                { "EventRecommend", "eid", "Event Recommend", ActEventDetail.class, "eventid=7 isFromGcm=true" },
                { "FriendRequest", "x", "Friend Request", ActNotifications.class, "isFromGcm=true" },
                { "sentGCMMessages", "x", "Chaxter", ActNotifications.class, "" },
                { "GainLevelNotification", "x", "Game Level", MainTab.class, "currenttab=0" } };
        for (Object[] k : cases) {
            // Cleared first, so the first notification listed is this case's.
            manager.cancelAll();
            // The message is URL-encoded in the push and expected decoded in the notification
            // text.
            push((String) k[0], "{\"msg\":\"Well%20done\",\"" + k[1] + "\":\"7\"}");
            Notification n = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("Chaxter - " + k[2], n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Well done", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(k[3], classOf(opens(n)));
            // Each expected extra is compared as "key=value" against the value's string form, so 7
            // stored as a number or as text both match; the empty list yields one empty item,
            // which is skipped.
            for (String extra : ((String) k[4]).split(" "))
                if (!extra.isEmpty())
                    assertEquals(extra, extra.split("=")[0] + "=" + opens(n).getExtras().get(extra.split("=")[0]));
        }
    }
}
