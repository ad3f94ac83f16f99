package com.fenrotix.chaxter;

import android.content.Context;
import android.net.Uri;

import com.fenrotix.chaxter.framework.Event;
import com.fenrotix.chaxter.framework.User;
import com.fenrotix.chaxter.helper.SAHelper;
import com.fenrotix.chaxter.helper.WebHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Event tests' helpers: users placed on the server's map, events posted through the app's own call. */
final class Ev {
    private static int n;

    private Ev() {
    }


    /** A new signed-in user at the position (sent as the network tab sends it), the profile kept as the events tab keeps it. */
    static String[] user(String name, double lat, double lng) {
        String[] u = TestServer.signedIn(name, name.toLowerCase() + ++n + "@events.test");
        SAHelper.storeUserInfo(RuntimeEnvironment.getApplication());
        WebHelper.UpdateMyGPSLocation(RuntimeEnvironment.getApplication(), u[0], "" + lat, "" + lng, "Test");
        return u;
    }

    /** Makes the user the signed-in one, as a sign-in would. */
    static void as(String[] u) {
        User.USERID = u[0];
        User.TOKENID = u[1];
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("USERID", u[0]).putString("TOKENID", u[1]).commit();
    }

    static String date(int days) {
        return new SimpleDateFormat("MM-dd-yyyy").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** Posts a private event of the signed-in user as ActCreateEvent does (interest 7, Gaming) days from today; answers its id. */
    static String event(String name, int days, double lat, double lng) {
        Event e = new Event();
        e.setName(Uri.encode(name));
        e.setDescription(Uri.encode("About " + name));
        e.setLocation("Place of " + name);
        e.setEventDate(date(days));
        e.setEventEndDate(date(days));
        e.setEventTime("07:00 PM");
        e.setLatitude("" + lat);
        e.setLongitude("" + lng);
        e.setInterestsXML("<ist><id>7</id></ist>");
        e.setAgeFrom("18");
        e.setAgeUpto("100");
        e.setAllowedGender("");
        e.setPublic(false);
        try {
            File f = File.createTempFile("event", ".png");
            new FileOutputStream(f).close();
            return WebHelper.UploadEventPhoto(RuntimeEnvironment.getApplication(), e, f, "Test|post").split("\\|")[1];
        } catch (IOException x) {
            throw new AssertionError(x);
        }
    }
}
