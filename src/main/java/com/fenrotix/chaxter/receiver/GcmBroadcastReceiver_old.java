/*
 * Logs the "data" extra of each broadcast it receives under the tag "Message GCM", using "" when
 * that key is absent, and ignores intents without extras.
 */
package com.fenrotix.chaxter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GcmBroadcastReceiver_old extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getExtras() != null) {
			String dataReceived = intent.getExtras().getString("data","");
			Log.i("Message GCM",dataReceived);
		}
	}
	
}
