/*
 * Robolectric tests of the Default start screen. On start it sets WebHelper's base URLs from the
 * server. With a saved session it goes straight to interest sign-up or to MainTab. Without one it
 * shows sign-in, sign-up and Facebook buttons, and the first two start their screens.
 */
package com.fenrotix.chaxter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;

import com.fenrotix.chaxter.framework.BaseApp;

import android.app.Application;
import android.content.Context;

import com.fenrotix.chaxter.helper.WebHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics make root.draw render real pixels into the bitmap written by the layout test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefaultTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void startAsksTheServerForItsBaseAddress() {
        Robolectric.buildActivity(Default.class).setup();
        String expected = TestServer.server.getBaseUrl() + "/Uploads/users/";
        // UserImageURL is filled only once the server answers, so the test waits for it and then
        // checks CDNURL.
        TestServer.waitFor(() -> expected.equals(WebHelper.UserImageURL));
        assertEquals(TestServer.server.getBaseUrl(), WebHelper.CDNURL);
    }

    @Test
    public void savedSessionGoesToMainTabOrToInterests() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the saved session is in place before the activity reads
        // it in setup.
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("USERID", "7").putString("TOKENID", "t").commit();
        Default act = Robolectric.buildActivity(Default.class).setup().get();
        // Without isUpdateInterest the saved user is sent to interest sign-up, and the start
        // screen finishes.
        assertEquals(ActSignUpInterest.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());

        // With isUpdateInterest true as well, the same session goes to MainTab.
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("isUpdateInterest", true).commit();
        act = Robolectric.buildActivity(Default.class).setup().get();
        assertEquals(MainTab.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startShowsSignInSignUpAndFacebook() throws Exception {
        Default act = Robolectric.buildActivity(Default.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApp);
        for (int id : new int[] { R.id.btnSignIn, R.id.btnSignUp, R.id.btnFacebookLogin })
            assertEquals(View.VISIBLE, act.findViewById(id).getVisibility());

        // A window in this environment has no size of its own, so the decor view is measured and
        // laid out at 480 by 800 before drawing. The PNG goes under target for viewing; no pixels
        // are asserted.
        View root = act.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bmp));
        // Creates the directory so FileOutputStream does not fail on a missing parent.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/default.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void signInAndSignUpOpenTheirScreens() {
        Default act = Robolectric.buildActivity(Default.class).setup().get();
        act.findViewById(R.id.btnSignIn).performClick();
        assertEquals(ActLogin.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        act.findViewById(R.id.btnSignUp).performClick();
        assertEquals(ActSigup.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
