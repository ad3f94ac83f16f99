/*
 * Shows a static instruction screen. Tapping anywhere on the main layout or on the back icon
 * closes it.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ActGainLevelInstruction extends Activity {

	private WebView mWebView;
	private RelativeLayout loMain;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gainlevelinstruction);

		loMain = (RelativeLayout) findViewById(R.id.loMain);
		loMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Only the main layout's close path replaces the default exit animation with these
				// two animations.
				overridePendingTransition(R.anim.animation1, R.anim.animation2);
			}
		});

		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
