package com.fenrotix.chaxter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.WebHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Helpers for the profile tests: acting as another signed-in user, making friends, a picture file. */
final class Profiles {
    /** The application of the running test (each test has its own). */
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private Profiles() {
    }


    /** Makes the app act as the user {id, token}, in memory and in its saved session. */
    static void as(String[] u) {
        User.USERID = u[0];
        User.TOKENID = u[1];
        ctx().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("USERID", u[0])
                .putString("TOKENID", u[1]).commit();
    }

    /** Opens my profile tab, which loads my profile into User as the app keeps it. */
    static MainTab myProfile() {
        MainTab tab = Robolectric.buildActivity(MainTab.class, new Intent().putExtra("currenttab", 0)).setup().get();
        TestServer.waitFor(() -> ((TextView) tab.findViewById(R.id.lblName)).getText().length() > 0);
        return tab;
    }

    /** a asks b and b asks a back, which makes them friends. */
    static void befriend(String[] a, String[] b) {
        as(a);
        WebHelper.SendFriendRequest(ctx(), b[0], "Friend", "Test|befriend");
        as(b);
        WebHelper.SendFriendRequest(ctx(), a[0], "Friend", "Test|befriend");
    }

    /** Writes a small red PNG picture at the path. */
    static File png(String path) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.RED);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
