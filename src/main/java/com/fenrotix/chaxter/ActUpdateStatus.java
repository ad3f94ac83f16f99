/*
 * Shows the update_status layout and does nothing else.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.os.Bundle;

public class ActUpdateStatus extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_status);
	}
}
