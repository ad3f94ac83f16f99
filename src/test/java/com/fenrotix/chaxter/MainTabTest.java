/*
 * Robolectric tests of MainTab, the five-tab home screen. Each test seeds the test server through
 * the app's own WebHelper calls or Ev events, opens MainTab, and polls with TestServer.waitFor
 * until the badges or the tab host reach the asserted state. The unread badges are static fields
 * of MainTab, so the tests read them without going through the activity instance. Tab switching
 * and Feeds.onTop decide whether the badges hide. hi sets up a chat that one user has written into
 * for another.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenrotix.chaxter.framework.BadgeView;
import com.fenrotix.chaxter.helper.WebHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabTest {

    /** a starts a chat with b and says hi in it. */
    static void hi(String[] a, String[] b) {
        Profiles.as(a);
        // CreateChatSession answers a |-separated string whose second field is the new session's
        // id; the message is then sent into that session.
        String id = WebHelper.CreateChatSession(Profiles.ctx(), a[0], b[0], "Test").split("\\|")[1];
        WebHelper.SendChatMessageGCM(Profiles.ctx(), id, a[0], "hi", "false", false, "Test|chat");
    }

    @Test
    public void fiveTabsWithUnreadBadges() {
        String[] bob = TestServer.signedIn("Bob", "bob.tab@x.com");
        String[] cy = TestServer.signedIn("Cy", "cy.tab@x.com");
        String[] ann = TestServer.signedIn("Ann", "ann.tab@x.com");
        Profiles.as(bob);
        WebHelper.SendFriendRequest(Profiles.ctx(), ann[0], "Friend", "Test|request");
        Profiles.befriend(ann, cy);
        WebHelper.UpdateStatusLine(Profiles.ctx(), cy[0], "Off to the hills", "Test|headline");
        // the news tab counts my friends' new posts, the chat tab my chats with new messages from others
        Feeds.post(cy, "one");
        Feeds.post(cy, "two");
        Feeds.post(bob, "stranger's");
        Feeds.post(ann, "mine");
        hi(ann, bob);
        // For Ann this is the only chat holding a message from someone else, because in the chat
        // with Bob she wrote the only message.
        hi(cy, ann);
        Profiles.as(ann);

        MainTab act = Robolectric.buildActivity(MainTab.class, new Intent().putExtra("currenttab", 0)).setup().get();
        // Only badge1 is waited on, and the other badges are read right after, so they must have
        // settled by the time badge1 shows.
        TestServer.waitFor(() -> MainTab.badge1.getVisibility() == View.VISIBLE);
        assertEquals(5, act.mTabHost.getTabWidget().getTabCount());
        assertEquals(0, act.mTabHost.getCurrentTab());
        assertEquals("1", MainTab.badge1.getText().toString());
        assertEquals("2", MainTab.badge2.getText().toString());
        assertEquals(View.GONE, MainTab.badge3.getVisibility());
        assertEquals("1", MainTab.badge4.getText().toString());
        // the profile tab's bell hears the unread notification count (the request, the headline) through BaseApp's observer
        BadgeView bell = (BadgeView) act.findViewById(R.id.badge1);
        assertEquals(View.VISIBLE, bell.getVisibility());
        assertEquals("2", bell.getText().toString());
        // the next look counts only what came after the first one
        Feeds.onTop();
        act.mTabHost.setCurrentTab(1);
        TestServer.waitFor(() -> MainTab.badge2.getVisibility() == View.GONE && MainTab.badge4.getVisibility() == View.GONE);

        // A MainTab built without a currenttab extra opens on tab 2, as this fresh instance
        // asserts.
        assertEquals(2, Robolectric.buildActivity(MainTab.class).setup().get().mTabHost.getCurrentTab());
    }

    @Test
    public void eventsTabBadgeCountsMyEventsTodayUntilTheTabIsSeen() {
        TestServer.signedIn("Eve", "eve.tab@x.com");
        // Only one of these two events shows in badge3, which by the test name is the one held
        // today.
        Ev.event("Lunch Run", 0, 45.0, 10.0);
        Ev.event("Later Run", 1, 45.0, 10.0);
        MainTab act = Robolectric.buildActivity(MainTab.class, new Intent().putExtra("currenttab", 0)).setup().get();
        TestServer.waitFor(() -> MainTab.badge3.getVisibility() == View.VISIBLE);
        assertEquals("1", MainTab.badge3.getText().toString());
        act.mTabHost.setCurrentTab(2);
        TestServer.waitFor(() -> MainTab.badge3.getVisibility() == View.GONE);
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsFromTheLaunchersEventsTab() {
        TestServer.signedIn("Dee", "dee.tab@x.com");
        Default launcher = Robolectric.buildActivity(Default.class).setup().get();
        // Default, the launcher screen, starts MainTab for the signed-in user, and its intent is
        // replayed here so the screen lands on tab 2.
        MainTab act = Robolectric.buildActivity(MainTab.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertEquals(2, act.mTabHost.getCurrentTab());
        act.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms lets the two-second window from the first press lapse. The next press
        // therefore only shows the toast again, and the third, coming right after it, finishes the
        // screen.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        act.onBackPressed();
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }
}
