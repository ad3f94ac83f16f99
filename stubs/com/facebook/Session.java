// Stand-in for the Facebook Android SDK 3.x Session: login opens at once from the chaxter.fb.* system properties.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session active = new Session();
    private SessionState state = SessionState.CREATED;

    /**
     * Never null here, unlike the SDK, which gives null before any session is opened.
     */
    public static Session getActiveSession() {
        return active;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, null, callback);
    }

    /** Opens when chaxter.fb.id is set; otherwise the login fails and the session stays closed. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        active = new Session();
        Exception error = null;
        if (System.getProperty("chaxter.fb.id") != null) {
            active.state = SessionState.OPENED;
        } else {
            active.state = SessionState.CLOSED_LOGIN_FAILED;
            error = new FacebookException("Login failed: chaxter.fb.id is not set");
        }
        callback.call(active, active.state, error);
        return active;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED_LOGIN_FAILED;
    }

    /**
     * Always false here; the SDK hands the login activity's result to the session.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
