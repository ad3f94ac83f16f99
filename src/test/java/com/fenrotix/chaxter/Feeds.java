package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.fenrotix.chaxter.framework.LoadMoreListView;

import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.WebHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/** Helpers for the news feed tests. */
final class Feeds {
    /** The application of the running test (each test has its own). */
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private Feeds() {
    }


    /** The app's task runs on top, as the device reports it to the feed tab. */
    static void onTop() {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = new ComponentName(ctx(), MainTab.class);
        shadowOf((ActivityManager) ctx().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(t));
    }

    /** Makes the app act as the user {id, token}, in memory and in its saved session. */
    static void as(String[] u) {
        User.USERID = u[0];
        User.TOKENID = u[1];
        ctx().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("USERID", u[0])
                .putString("TOKENID", u[1]).commit();
    }

    private static int users;

    /** A new user signed up and in; answers {id, token}. */
    static String[] user(String name) {
        return TestServer.signedIn(name, name.toLowerCase() + ++users + "." + System.nanoTime() + "@feed.x");
    }

    /** Scrolls a load-more list to its end as a user's finger would. */
    static void scrollToEnd(LoadMoreListView l) throws Exception {
        Field f = LoadMoreListView.class.getDeclaredField("mScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener s = (AbsListView.OnScrollListener) f.get(l);
        s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        int n = l.getAdapter().getCount();
        s.onScroll(l, n - 3, 3, n);
    }

    /** A pull-to-refresh. */
    static void pull(SwipeRefreshLayout s) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }

    /** The rows a list shows through its (possibly wrapped) adapter. */
    static <T> T adapter(ListView l) {
        ListAdapter a = l.getAdapter();
        return (T) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** Writes a small picture at the path (the camera's or the gallery's file). */
    static File png(String path) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Builds the screen that the activity started last for a result, with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Hands the screen the result of the activity it started last. */
    static void answer(Activity a, int code, Intent data) {
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, code, data);
    }

    /** Once the screen finishes, its result goes back to the screen that started it. */
    static void back(Activity from, Activity to) {
        TestServer.waitFor(to::isFinishing);
        answer(from, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** Opens a post row's option menu and picks the item. */
    static void option(View row, int item) {
        row.findViewById(R.id.ivOption).performClick();
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
    }

    /** A public text post by the user through the app's own call; answers its id. */
    static String post(String[] u, String text) {
        as(u);
        return WebHelper.AddEditBulletinPost(ctx(), "", u[0], text, "", "", true, "", "", false, false, "Test|post").split("\\|")[1];
    }
}
