/*
 * Robolectric tests of the network tab (MainTab opened at tab 3), its filter screen, search, and
 * notifications, all run against the test server that setUp resets. Helpers sign people up through
 * the app's own WebHelper calls, read person rows out of ChaxterAdapter while skipping event
 * cards, fire the list's scroll listener to load the next page, and fake a GPS fix. Each test
 * seeds data through WebHelper, TestState or the probes, builds the screens with Robolectric, and
 * waits for the asynchronous loads. It then checks rows, started intents, toasts, server state and
 * saved settings. Activity results are handed back by hand with receiveResult.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenrotix.chaxter.adapter.ChaxterAdapter;
import com.fenrotix.chaxter.framework.Friend;
import com.fenrotix.chaxter.framework.Interest;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;
import com.fenrotix.chaxter.rangebar.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.FeedProbe;
import server.ProfileProbe;
import server.EventsProbe;
import server.TestState;

/** The network tab (FRMatchUp, ActFilter), search and notifications. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private static int count;
    private Context ctx;

    @Before
    public void setUp() {
        TestServer.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** Signs a person up and in through the app's calls, with interests and a "lat,lng" position when given. */
    private String person(String name, boolean male, String birth, String interests, String latLng) {
        TestServer.reset();
        User u = User.getInstance();
        u.setFirstname(name);
        u.setEmailAddress(name + ++count + "@net.test");
        u.setPassword("secret1");
        u.setConfirmPassword("secret1");
        u.setGender(male);
        u.setBirthdate(birth);
        WebHelper.SignUp(ctx, "T|s");
        // The sign-in answer is |-separated, with the id in field 1 and the token in field 2. For
        // example, "ok|7|abc" gives r[1] = "7" and r[2] = "abc".
        String[] r = WebHelper.SignIn(ctx, "T|s").split("\\|");
        User.USERID = r[1];
        User.TOKENID = r[2];
        if (interests != null)
            WebHelper.UpdateUserInterests(ctx, interests, "T|s");
        // "-45.1,170.0" splits into latitude "-45.1" and longitude "170.0", and both are sent as
        // strings.
        if (latLng != null)
            WebHelper.UpdateMyGPSLocation(ctx, r[1], latLng.split(",")[0], latLng.split(",")[1], "T");
        return r[1];
    }

    /** Makes the app act as the user {id, token} again. */
    private void as(String[] u) {
        User.USERID = u[0];
        User.TOKENID = u[1];
        ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("USERID", u[0]).putString("TOKENID", u[1]).commit();
    }

    /**
     * Every list passed here must be wrapped in a HeaderViewListAdapter, otherwise the cast throws
     * ClassCastException.
     */
    private static BaseAdapter adapter(ListView list) {
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * getNextStartedActivity pops the intent, so successive calls see successive starts. The
     * result is the short class name plus the user id, taken from "userid" when present and
     * "participentid" otherwise, for example ".ActChat 42".
     */
    private static String started(Activity act) {
        Intent i = shadowOf(act).getNextStartedActivity();
        return i.getComponent().getShortClassName() + " " + i.getExtras().get(i.hasExtra("userid") ? "userid" : "participentid");
    }

    private static List<String> ids(ListView list) {
        List<String> l = new ArrayList<>();
        for (Friend f : people(list))
            l.add(f.getID());
        return l;
    }

    /**
     * Event cards are dropped, so indices here count people only and can differ from adapter
     * positions when a card is mixed in; the test at 419 maps between the two.
     */
    private static List<Friend> people(ListView list) {
        List<Friend> l = new ArrayList<>();
        for (Friend f : ((ChaxterAdapter) adapter(list)).getAlChaxter())
            if (!f.isEvent())
                l.add(f);
        return l;
    }

    /**
     * Calls the listener the list registered as if a finger scrolled, with 8 rows visible from row
     * 5 of 13. The last visible row, 12, is total minus one, so the list counts as scrolled to its
     * end whatever its real size.
     */
    private static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        l.onScroll(list, 5, 8, 13);
    }

    /** The GPS setting on, location allowed and a fix there. */
    private void locate(double lat, double lng) {
        User.getInstance().setGPSEnable(true);
        SAHelper.storeUserInfo(ctx);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private MainTab matchUp() {
        return Robolectric.buildActivity(MainTab.class, new Intent(ctx, MainTab.class).putExtra("currenttab", 3)).setup().get();
    }

    /**
     * Near0..Near10 sit at latitudes -45.10..-45.00 from my fix at -44.99, so Near10 is nearest.
     * Inserting each id at index 0 reverses the list, making near.get(0) Near10 and near.get(10)
     * Near0, which is nearest-first order. The first page holds 10 people, and scrolling loads up
     * to 20, so the 11th is Near0. Nowhere has no position and must never appear.
     */
    @Test
    public void withLocationPeopleComeByDistanceNearestFirstAndPaged() {
        List<String> near = new ArrayList<>();
        for (int i = 0; i < 11; i++)
            near.add(0, person("Near" + i, true, "01-15-1990", null, (-45.1 + i / 100.0) + ",170.0"));
        String nowhere = person("Nowhere", true, "01-15-1990", null, null);
        String me = TestServer.signedIn("Locator", "locator@net.test")[0];
        locate(-44.99, 170.0);
        MainTab act = matchUp();
        ListView list = (ListView) act.findViewById(R.id.lstMatchupChaxter);
        TestServer.waitFor(() -> people(list).size() == 10);
        // The app reported my fix to the server exactly, which is why the delta is 0.
        assertArrayEquals(new double[] { -44.99, 170.0 }, TestState.location(me), 0);
        for (int i = 0; i < 10; i++)
            assertEquals(near.get(i), people(list).get(i).getID());
        int total = Integer.parseInt(((TextView) act.findViewById(R.id.lblChaxterCount)).getText().toString());
        assertTrue(total >= 11);
        scrollToEnd(list);
        TestServer.waitFor(() -> people(list).size() == Math.min(total, 20));
        assertEquals(near.get(10), people(list).get(10).getID());
        assertFalse(ids(list).contains(nowhere));
    }

    /**
     * Allmatch shares all three of my interests, Onematch shares one and Nomatch shares none. With
     * no location on either side, the list comes from shared interests.
     */
    @Test
    public void withoutLocationPeopleShareMyInterests_rowOpensProfileAndChat_headerOpensHeadline() {
        String all = person("Allmatch", true, "01-15-1990", "<ist><id>10</id><id>11</id><id>12</id></ist>", null);
        String one = person("Onematch", true, "01-15-1990", "<ist><id>12</id></ist>", null);
        String none = person("Nomatch", true, "01-15-1990", "<ist><id>1</id></ist>", null);
        String me = TestServer.signedIn("Sharer", "sharer@net.test")[0];
        WebHelper.UpdateUserInterests(ctx, "<ist><id>10</id><id>11</id><id>12</id></ist>", "T|s");

        MainTab act = matchUp();
        ListView list = (ListView) act.findViewById(R.id.lstMatchupChaxter);
        TestServer.waitFor(() -> ids(list).contains(all));
        assertNull(TestState.location(me));
        assertFalse(ids(list).contains(none));
        // Onematch may be left out, but if it is listed it must rank below Allmatch.
        assertTrue(!ids(list).contains(one) || ids(list).indexOf(all) < ids(list).indexOf(one));

        // The adapter position is found through the full getAlChaxter list, because indices from
        // people() skip event cards.
        View row = adapter(list).getView(((ChaxterAdapter) adapter(list)).getAlChaxter().indexOf(people(list).get(ids(list).indexOf(all))),
                null, list);
        assertTrue(((TextView) row.findViewById(R.id.lblGenderandAge)).getText().toString().startsWith("Male, "));
        row.performClick();
        assertEquals(".ActUserProfile " + all, started(act));
        row.findViewById(R.id.btnChat).performClick();
        assertEquals(".ActChat " + all, started(act));
        TextView headline = (TextView) act.findViewById(R.id.lblHeadLine);
        // Shown because this user has no headline yet; clicking it opens the headline editor.
        assertEquals("\"Update Headline – Click Here\"", headline.getText().toString());
        headline.performClick();
        assertEquals(ActUpdateHeadLine.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Each Zelda other than zelda fails exactly one criterion: Zeldam is male, Zeldaold is too
     * old, Zeldanone lacks the interest, and Zeldafar is 0.7° of latitude away against 0.02°. So
     * the filter (name, female, ages 20–40, radius 0–10, Photography) must leave only zelda.
     */
    @Test
    public void filterIsSavedInSettingsAndAppliedByTheServer_resetClearsIt() {
        String zelda = person("Zelda", false, "01-15-1995", "<ist><id>10</id></ist>", "60.02,-150.0");
        person("Zeldam", true, "01-15-1995", "<ist><id>10</id></ist>", "60.02,-150.0");
        person("Zeldaold", false, "01-15-1950", "<ist><id>10</id></ist>", "60.02,-150.0");
        person("Zeldanone", false, "01-15-1995", "<ist><id>9</id></ist>", "60.02,-150.0");
        String far = person("Zeldafar", false, "01-15-1995", "<ist><id>10</id></ist>", "60.7,-150.0");
        TestServer.signedIn("Filterer", "filterer@net.test");
        locate(60.0, -150.0);
        MainTab act = matchUp();
        ListView list = (ListView) act.findViewById(R.id.lstMatchupChaxter);
        // Zeldafar showing up means the unfiltered list has loaded.
        TestServer.waitFor(() -> ids(list).contains(far));

        ShadowActivity.IntentForResult open = filter(act);
        ActFilter f = Robolectric.buildActivity(ActFilter.class, open.intent).setup().get();
        ((EditText) f.findViewById(R.id.txtName)).setText("zelda");
        ((RadioButton) f.findViewById(R.id.radioFemale)).setChecked(true);
        RangeSeekBar<Integer> age = (RangeSeekBar<Integer>) f.findViewById(R.id.age_range);
        age.setSelectedMinValue(20);
        age.setSelectedMaxValue(40);
        ((RangeSeekBar<Integer>) f.findViewById(R.id.within_radious)).setSelectedMaxValue(10);
        f.findViewById(R.id.btnSelectInterest).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(f).getNextStartedActivityForResult();
        assertTrue(pick.intent.getBooleanExtra("isFromMatchup", false));
        ActUpdateInterest ui = Robolectric.buildActivity(ActUpdateInterest.class, pick.intent).setup().get();
        GridView grid = (GridView) ui.findViewById(R.id.gridInterest);
        TestServer.waitFor(() -> grid.getAdapter() != null);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((Interest) grid.getAdapter().getItem(i)).getName().equals("Photography"))
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.loInterestItem).performClick();
        ui.findViewById(R.id.btnSelect).performClick();
        shadowOf(f).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(ui).getResultIntent());
        f.findViewById(R.id.btnFilter).performClick();
        SharedPreferences setting = ctx.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // The gender is stored as the int 1 for female, and the radius range starts at "0" because
        // only its maximum was set.
        assertEquals("zelda 1 20 40 0 10", setting.getString(SAHelper.KEY_Name, "") + " " + setting.getInt(SAHelper.KEY_Gender, 2)
                + " " + setting.getString(SAHelper.KEY_FromAge, "") + " " + setting.getString(SAHelper.KEY_UptoAge, "") + " "
                + setting.getString(SAHelper.KEY_FromRadious, "") + " " + setting.getString(SAHelper.KEY_UptoRadious, ""));
        assertTrue(setting.getString(SAHelper.KEY_Interest, "").contains("Photography"));

        // The filter's result reaches MainTab only when delivered here, and that delivery is what
        // triggers the filtered reload.
        shadowOf(act).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        TestServer.waitFor(() -> ids(list).equals(List.of(zelda)));
        assertEquals("1", ((TextView) act.findViewById(R.id.lblChaxterCount)).getText().toString());

        open = filter(act);
        f = Robolectric.buildActivity(ActFilter.class, open.intent).setup().get();
        assertEquals("zelda", ((EditText) f.findViewById(R.id.txtName)).getText().toString());
        assertTrue(((RadioButton) f.findViewById(R.id.radioFemale)).isChecked());
        f.findViewById(R.id.btnFilterReset).performClick();
        // Every string key is read with a default of "x", so the result "2" shows that reset
        // stored empty strings, not removed keys, and set the gender to 2.
        assertEquals("2", setting.getString(SAHelper.KEY_Name, "x") + setting.getInt(SAHelper.KEY_Gender, 0)
                + setting.getString(SAHelper.KEY_FromAge, "x") + setting.getString(SAHelper.KEY_UptoRadious, "x")
                + setting.getString(SAHelper.KEY_Interest, "x"));
        shadowOf(act).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        TestServer.waitFor(() -> ids(list).contains(far));
    }

    /**
     * Opens the filter through the options menu and returns the pending request, so the caller can
     * later deliver ActFilter's result against the same intent.
     */
    private static ShadowActivity.IntentForResult filter(MainTab act) {
        shadowOf(act).clickMenuItem(R.id.filter_option);
        ShadowActivity.IntentForResult open = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ActFilter.class.getName(), open.intent.getComponent().getClassName());
        return open;
    }

    /**
     * Cardmate shares interest 10, so the list loads. An event card appears as an extra non-person
     * row, which makes the adapter count exceed the people count, and the card is the last row.
     */
    @Test
    public void featuredEventCardAmongThePeopleJoinsAndUnjoins() {
        person("Cardmate", true, "01-15-1990", "<ist><id>10</id></ist>", null);
        TestServer.signedIn("Carder", "carder@net.test");
        WebHelper.UpdateUserInterests(ctx, "<ist><id>10</id></ist>", "T|s");
        ListView list = (ListView) matchUp().findViewById(R.id.lstMatchupChaxter);
        TestServer.waitFor(() -> people(list).size() < adapter(list).getCount());
        int at = adapter(list).getCount() - 1;
        Friend card = ((ChaxterAdapter) adapter(list)).getAlChaxter().get(at);
        View row = adapter(list).getView(at, null, list);
        assertEquals("City Night Market", ((TextView) row.findViewById(R.id.lblUserName)).getText().toString());
        ToggleButton join = (ToggleButton) row.findViewById(R.id.btnJoin);
        assertFalse(join.isChecked());
        join.performClick();
        // Joining flips isShowOnDashboard on the card's own Friend object, and event 1's attendee
        // count goes to 1 and then back to 0.
        TestServer.waitFor(card::isShowOnDashboard);
        assertEquals("1", EventDetailTest.text(EventDetailTest.open("1"), R.id.lblAttandeeCount));
        join.performClick();
        TestServer.waitFor(() -> !card.isShowOnDashboard());
        assertEquals("0", EventDetailTest.text(EventDetailTest.open("1"), R.id.lblAttandeeCount));
    }

    /**
     * Finder is not yet Hoster's friend, so "market" matches only City Night Market. After
     * befriending, the same search also finds Moonlit Market as the second row.
     */
    @Test
    public void searchFindsTheEventsIMaySeeAndOpensOne() {
        String[] host = TestServer.signedIn("Hoster", "hoster@net.test");
        Ev.event("Moonlit Market", 1, 45.0, 10.0);
        String[] me = TestServer.signedIn("Finder", "finder@net.test");
        ActSearch act = Robolectric.buildActivity(ActSearch.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lstSearch);
        // The search list fills before any query is typed, and the search waits for that first
        // load.
        TestServer.waitFor(() -> adapter(list).getCount() > 0);
        ((TextView) act.findViewById(R.id.txtSearch)).setText("market");
        act.findViewById(R.id.btnSearch).performClick();
        TestServer.waitFor(() -> adapter(list).getCount() == 1);
        View row = adapter(list).getView(0, null, list);
        assertEquals("City Night Market", ((TextView) row.findViewById(R.id.lblEventName)).getText().toString());
        row.performClick();
        ActEventDetail detail = Robolectric.buildActivity(ActEventDetail.class, shadowOf(act).getNextStartedActivity()).setup().get();
        assertEquals("City Night Market", EventDetailTest.text(detail, R.id.lblName));

        EventsProbe.befriend(TestServer.server, host[0], me[0]);
        act.findViewById(R.id.btnSearch).performClick();
        TestServer.waitFor(() -> adapter(list).getCount() == 2);
        assertEquals("Moonlit Market", ((TextView) adapter(list).getView(1, null, list).findViewById(R.id.lblEventName)).getText().toString());
    }

    /**
     * Eleven people match "searchy": a first page of 10, a second with the 11th, and then the
     * no-more toast. Hashy's headline puts "#zumbanet", lowercased, among the suggestions, and
     * searching it finds only Hashy.
     */
    @Test
    public void searchSuggestsHashtagsFindsPeoplePagedAndOpensThem() {
        for (int i = 0; i < 11; i++)
            person("Searchy" + i, true, "01-15-1990", null, null);
        String hashy = person("Hashy", true, "01-15-1990", null, null);
        TestState.headline(hashy, "Out for #ZumbaNet tonight");
        TestServer.signedIn("Seeker", "seeker@net.test");
        ActSearch act = Robolectric.buildActivity(ActSearch.class).setup().get();
        AutoCompleteTextView text = (AutoCompleteTextView) act.findViewById(R.id.txtSearch);
        ListView list = (ListView) act.findViewById(R.id.lstSearch);
        TestServer.waitFor(() -> adapter(list).getCount() > 0);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < text.getAdapter().getCount(); i++)
            tags.add((String) text.getAdapter().getItem(i));
        assertTrue(tags.contains("#zumbanet"));

        text.setText("searchy");
        act.findViewById(R.id.btnSearch).performClick();
        TestServer.waitFor(() -> adapter(list).getCount() == 10);
        scrollToEnd(list);
        TestServer.waitFor(() -> adapter(list).getCount() == 11);
        scrollToEnd(list);
        TestServer.waitFor(() -> "No More Data Available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, adapter(list).getCount());

        text.setText("#zumbanet");
        act.findViewById(R.id.btnSearch).performClick();
        TestServer.waitFor(() -> adapter(list).getCount() == 1);
        View row = adapter(list).getView(0, null, list);
        assertEquals("Hashy", ((TextView) row.findViewById(R.id.lblUserName)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.lblGenderandAge)).getText().toString().startsWith("Male, "));
        row.performClick();
        assertEquals(".ActUserProfile " + hashy, started(act));
        row.findViewById(R.id.btnChat).performClick();
        assertEquals(".ActChat " + hashy, started(act));
    }

    /** Clicks the tagged names of a post row: the dialog lists the tagged users. */
    private static void tagged(View row, int count) {
        row.findViewById(R.id.lblTag).performClick();
        TestServer.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Tagged Users", ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals(count, ((ListView) d.findViewById(R.id.lstlikeUsers)).getAdapter().getCount() - 1);
    }

    /** The play button of a video row shows once its frame loads and plays the .mp4. */
    private static void plays(Activity act, View row) {
        TestServer.waitFor(() -> row.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        row.findViewById(R.id.play).performClick();
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals("video/mp4", play.getType());
        assertTrue(play.getData().toString().endsWith(".mp4"));
    }

    /** A video post (its upload answers XML: ...>true|id</string>) and a sticker post tagging a user; answers their ids. */
    private String[] videoAndSticker(String[] author, String tag) throws Exception {
        Feeds.as(author);
        String clip = WebHelper.UploadBulletinAttachments(ctx, "", author[0], "clip #PostTag", "x", "Video", true, "", "",
                Feeds.png("target/net/clip.3gp"), false, "T|post", Feeds.png("target/net/frame.png")).split("[|<]")[3];
        return new String[] { clip, WebHelper.AddEditBulletinPost(ctx, "", author[0], "sticker #posttag", "Uploads/stickers/2.png",
                "Sticker", true, "", "<fr><f><i>" + tag + "</i></f></fr>", false, false, "T|post").split("\\|")[1] };
    }

    /**
     * Ann acts from Feeds.post on, and the mixed-case "#PostTag" finds three rows in this order:
     * Ann's post, Bob's sticker, Bob's clip. Delete removes Ann's row and hide then removes the
     * sticker. The report lands on the clip under Ann's id. Blocking Bob empties the list, and a
     * fresh search still finds nothing.
     */
    @Test
    public void searchFindsPostsThatApplaudOpenCommentsTagsZoomAndVideo_optionsEditDeleteHideReportBlock() throws Exception {
        String[] bob = Feeds.user("Bob"), ann = Feeds.user("Ann");
        String[] posts = videoAndSticker(bob, ann[0]);
        String mine = Feeds.post(ann, "mine #posttag");
        ActSearch act = Robolectric.buildActivity(ActSearch.class).setup().get();
        AutoCompleteTextView text = (AutoCompleteTextView) act.findViewById(R.id.txtSearch);
        ListView list = (ListView) act.findViewById(R.id.lstSearch);
        TestServer.waitFor(() -> adapter(list).getCount() >= 4);
        assertTrue(((ArrayAdapter<String>) text.getAdapter()).getPosition("#posttag") >= 0);
        text.setText("#PostTag");
        act.findViewById(R.id.btnSearch).performClick();
        TestServer.waitFor(() -> adapter(list).getCount() == 3);
        View sticker = adapter(list).getView(1, null, list);
        assertEquals("Bob", ((TextView) sticker.findViewById(R.id.lblUsername)).getText().toString());
        sticker.findViewById(R.id.btnLikeCount).performClick();
        TestServer.waitFor(() -> ((TextView) adapter(list).getView(1, null, list).findViewById(R.id.lblLikeCount)).getText()
                .toString().equals("1"));
        // Applauding Bob's sticker puts it first among Bob's notices.
        assertEquals(posts[1], FeedProbe.notices(bob[0]).get(0).get("ID"));
        sticker.findViewById(R.id.btnComment).performClick();
        assertEquals(posts[1], shadowOf(act).getNextStartedActivity().getStringExtra("newsfeedid"));
        sticker.findViewById(R.id.ivPhoto).performClick();
        assertEquals(WebHelper.NewsFeedWebURL + "Uploads/stickers/2.png",
                shadowOf(act).getNextStartedActivity().getStringExtra("url"));
        tagged(sticker, 1);
        plays(act, adapter(list).getView(2, null, list));

        Feeds.option(adapter(list).getView(0, null, list), R.id.edit);
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(ActAddNewsFeedPost.class.getName() + " " + mine,
                edit.getComponent().getClassName() + " " + edit.getStringExtra("newsfeedid"));
        for (int item : new int[] { R.id.delete, R.id.hide }) {
            int n = adapter(list).getCount();
            Feeds.option(adapter(list).getView(0, null, list), item);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
            TestServer.waitFor(() -> adapter(list).getCount() == n - 1);
        }
        Feeds.option(adapter(list).getView(0, null, list), R.id.report);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.txtComment)).setText("spam");
        report.findViewById(R.id.btnReport).performClick();
        TestServer.waitFor(() -> !report.isShowing());
        assertEquals("spam", ProfileProbe.report(TestServer.server, "Bulletin", posts[0], ann[0]));
        Feeds.option(adapter(list).getView(0, null, list), R.id.block_this_chaxter_from_post);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TestServer.waitFor(() -> adapter(list).getCount() == 0);
        act.findViewById(R.id.btnSearch).performClick();
        TestServer.waitFor(() -> "No More Data Available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, adapter(list).getCount());
    }

    /**
     * Bob applauds the sticker, comments on the clip and sends Cy a request. Cy then sees four
     * rows, with Dan's headline at 3, the sticker at 2 and the clip at 1. Cy's own applaud makes
     * the total 2, and Cy's second notice records it with IsApplaud 1. The badge count is read
     * only once the profile check date is saved.
     */
    @Test
    public void postNotificationsApplaudOpenCommentsTagsZoomAndVideo_headlinesShow_thenTheBadgesLoad() throws Exception {
        String[] cy = Feeds.user("Cy"), bob = Feeds.user("Bob"), dan = Feeds.user("Dan");
        Profiles.befriend(cy, dan);
        WebHelper.UpdateStatusLine(ctx, dan[0], "Off to sea", "T|s");
        String[] posts = videoAndSticker(cy, bob[0]);
        Feeds.as(bob);
        WebHelper.ApplaudBulletin(ctx, posts[1], bob[0], "T|s");
        WebHelper.PostCommentsOnBulletinPost(ctx, posts[0], bob[0], "nice", "", "", false, "T|s");
        WebHelper.SendFriendRequest(ctx, cy[0], "Friend", "T|s");
        Feeds.as(cy);
        ActNotifications act = Robolectric.buildActivity(ActNotifications.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lstNotification);
        SharedPreferences bubble = act.getSharedPreferences("BubbleSetting", 0);
        TestServer.waitFor(() -> !bubble.getString("LastCheckDateProfile", "").isEmpty());
        assertEquals("1", MainTab.profileCount);
        assertEquals(4, adapter(list).getCount());
        View headline = adapter(list).getView(3, null, list);
        assertEquals("Dan", ((TextView) headline.findViewById(R.id.lblUsername)).getText().toString());
        assertTrue(((TextView) headline.findViewById(R.id.lblMessage)).getText().toString().endsWith("Off to sea"));

        View sticker = adapter(list).getView(2, null, list);
        assertEquals("Bob sticker #posttag", ((TextView) sticker.findViewById(R.id.lblUsername)).getText() + " "
                + ((TextView) sticker.findViewById(R.id.lblMessage)).getText());
        sticker.findViewById(R.id.btnLikeCount).performClick();
        TestServer.waitFor(() -> ((TextView) adapter(list).getView(2, null, list).findViewById(R.id.lblLikeCount)).getText()
                .toString().equals("2"));
        Map<String, String> applaud = FeedProbe.notices(cy[0]).get(1);
        assertEquals("ApplaudBulletIn 2 1",
                applaud.get("NotificationType") + " " + applaud.get("TotalApplauds") + " " + applaud.get("IsApplaud"));
        sticker.findViewById(R.id.ivPhoto).performClick();
        assertEquals(WebHelper.NewsFeedWebURL + "Uploads/stickers/2.png",
                shadowOf(act).getNextStartedActivity().getStringExtra("url"));
        tagged(sticker, 1);

        View clip = adapter(list).getView(1, null, list);
        assertEquals("1 Comments", ((TextView) clip.findViewById(R.id.btnComment)).getText().toString());
        clip.findViewById(R.id.btnComment).performClick();
        Intent comments = shadowOf(act).getNextStartedActivity();
        assertEquals(ActFeedComment.class.getName() + " " + posts[0],
                comments.getComponent().getClassName() + " " + comments.getStringExtra("newsfeedid"));
        plays(act, clip);
    }

    @Test
    public void notificationsListFriendRequestsNewestFirstPaged() {
        String[] me = TestServer.signedIn("Popular", "popular@net.test");
        for (int i = 0; i < 11; i++) {
            person("Asker" + i, true, "01-15-1990", null, null);
            WebHelper.SendFriendRequest(ctx, me[0], "Friend", "T|s");
        }
        as(me);
        ActNotifications act = Robolectric.buildActivity(ActNotifications.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lstNotification);
        TestServer.waitFor(() -> adapter(list).getCount() == 10);
        View row = adapter(list).getView(0, null, list);
        // Newest first, so the last asker, Asker10, heads the list.
        assertEquals("Asker10", ((TextView) row.findViewById(R.id.lblUsername)).getText().toString());
        assertEquals("Hey There!, I would like to add you as my friend.", ((TextView) row.findViewById(R.id.lblMessage)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.loRequest).getVisibility());
        scrollToEnd(list);
        TestServer.waitFor(() -> adapter(list).getCount() == 11);
        scrollToEnd(list);
        TestServer.waitFor(() -> "No More Notification Available".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The event is recommended to my id as the comma-ended list "id,", and only after the host
     * befriends me.
     */
    @Test
    public void recommendedEventIsListedAndOpensItsDetail() {
        String[] me = TestServer.signedIn("Invitee", "invitee@net.test");
        String[] host = TestServer.signedIn("Inviter", "inviter@net.test");
        String id = Ev.event("Salsa Evening", 1, 45.0, 10.0);
        EventsProbe.befriend(TestServer.server, host[0], me[0]);
        WebHelper.RecommendEvent(ctx, id, "", me[0] + ",", "", host[0], "T|s");
        as(me);
        ActNotifications act = Robolectric.buildActivity(ActNotifications.class).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lstNotification);
        TestServer.waitFor(() -> adapter(list).getCount() == 1);
        View row = adapter(list).getView(0, null, list);
        assertEquals("Salsa Evening", ((TextView) row.findViewById(R.id.lblUsername)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.lblMessage)).getText().toString().startsWith("Place of Salsa Evening\nTime:"));
        row.performClick();
        ActEventDetail detail = Robolectric.buildActivity(ActEventDetail.class, shadowOf(act).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> EventDetailTest.text(detail, R.id.lblName).length() > 0);
        assertEquals("Salsa Evening", EventDetailTest.text(detail, R.id.lblName));
    }

    @Test
    public void acceptOrDeclineAFriendRequestRemovesItsRow_inviteOpensContacts() {
        String[] me = TestServer.signedIn("Chosen", "chosen@net.test");
        String ann = person("Annasks", true, "01-15-1990", null, null);
        WebHelper.SendFriendRequest(ctx, me[0], "Friend", "T|s");
        String bob = person("Bobasks", true, "01-15-1990", null, null);
        WebHelper.SendFriendRequest(ctx, me[0], "Friend", "T|s");
        as(me);
        ActivityController<ActNotifications> c = Robolectric.buildActivity(ActNotifications.class).setup();
        ListView list = (ListView) c.get().findViewById(R.id.lstNotification);
        TestServer.waitFor(() -> adapter(list).getCount() == 2);
        View row = adapter(list).getView(1, null, list);
        row.findViewById(R.id.ivUser).performClick();
        assertEquals(".ActUserProfile " + ann, started(c.get()));
        row.findViewById(R.id.btnAccept).performClick();
        TestServer.waitFor(() -> adapter(list).getCount() == 1);
        assertEquals("Friend request accepted successfully", ShadowToast.getTextOfLatestToast());
        adapter(list).getView(0, null, list).findViewById(R.id.btnDecline).performClick();
        TestServer.waitFor(() -> adapter(list).getCount() == 0);
        assertEquals("Friend request rejected successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(TestState.friends(me[0], ann));
        assertFalse(TestState.friends(me[0], bob));

        // Stopping and restarting reloads the list, which is now empty and shows the no-more
        // toast.
        c.stop().start();
        TestServer.waitFor(() -> "No More Notification Available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, adapter(list).getCount());
        c.get().findViewById(R.id.btnInvite).performClick();
        assertEquals(ActInviteContact.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
