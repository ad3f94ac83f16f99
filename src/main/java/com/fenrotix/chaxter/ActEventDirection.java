package com.fenrotix.chaxter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands the route from "FromLatLong" to "ToLatLong" (each "lat,lng") to the device's maps app,
 * then closes.
 */
public class ActEventDirection extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String from = getIntent().getStringExtra("FromLatLong");
		String to = getIntent().getStringExtra("ToLatLong");

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://maps.google.com/maps?saddr=" + from
				+ "&daddr=" + to));
		startActivity(i);
		finish();
	}
}
