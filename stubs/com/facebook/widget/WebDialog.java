// Stand-in for the Facebook Android SDK 3.x WebDialog: show() completes at once as a sent request, with its id in "request".
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Bundle params;
    private final OnCompleteListener listener;
    private static int requests;

    WebDialog(Bundle params, OnCompleteListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void show() {
        Bundle values = new Bundle(params);
        values.putString("request", String.valueOf(++requests));
        listener.onComplete(values, null);
    }

    public static class RequestsDialogBuilder {

        private final Bundle params;
        private OnCompleteListener listener;

        /**
         * Context and session are ignored here, while the SDK's builder throws when the session is
         * not open.
         */
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            params = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(params, listener);
        }
    }
}
