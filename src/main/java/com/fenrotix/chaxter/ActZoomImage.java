/*
 * Shows one image that can be zoomed. The URL from the "url" extra is loaded into a TouchImageView
 * through ImageLoader, and pressing back closes the screen. With no extras, the view stays empty.
 */
package com.fenrotix.chaxter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrotix.chaxter.touchimage.TouchImageView;

public class ActZoomImage extends Activity { 
	private TouchImageView touchImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_touch_image);
		touchImage=(TouchImageView) findViewById(R.id.touchImage);
		
		if (getIntent().getExtras()!=null) {
			// The URL is logged before it is read again into Url and passed to the image loader.
			Log.i("URL", getIntent().getExtras().getString("url"));
			String Url=getIntent().getExtras().getString("url");
			ImageLoader.getInstance().displayImage(Url, touchImage);
			
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
}
