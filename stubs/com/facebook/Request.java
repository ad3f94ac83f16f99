// Stand-in for the Facebook Android SDK 3.x Request: "me" answers the chaxter.fb.* profile, other paths empty data.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final Callback callback;
    private GraphUserCallback userCallback;

    /**
     * graphPath, parameters and httpMethod are ignored here, so a plain request answers empty data
     * whatever it asks for, unlike the SDK, which sends them to the Graph API.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        Request request = new Request(session, "me", null, HttpMethod.GET, null);
        request.userCallback = callback;
        return request;
    }

    /** Calls back on the main thread. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean open = session.isOpened();
            GraphUser user = open && userCallback != null ? new GraphUser(profile()) : null;
            Response response = new Response(!open ? null : user != null ? user.getInnerJSONObject().toString()
                    : "{\"data\":[]}", open ? null : "Session is not open");
            if (userCallback != null) {
                userCallback.onCompleted(user, response);
            } else {
                callback.onCompleted(response);
            }
        });
    }

    private static JSONObject profile() {
        Map<String, String> values = new HashMap<>();
        for (String key : new String[] { "id", "name", "email", "gender" }) {
            String value = System.getProperty("chaxter.fb." + key);
            if (value != null) {
                values.put(key, value);
            }
        }
        return new JSONObject(values);
    }
}
