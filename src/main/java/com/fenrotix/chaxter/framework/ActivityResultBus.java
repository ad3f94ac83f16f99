package com.fenrotix.chaxter.framework;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Bus that carries activity results from the activity to its fragments.
 */
public class ActivityResultBus extends Bus {

	private static ActivityResultBus instance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized ActivityResultBus getInstance() {
		if (instance == null) {
			instance = new ActivityResultBus();
		}
		return instance;
	}

	/**
	 * Posts the event on the main thread, after the current message.
	 */
	public void postQueue(final Object event) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				post(event);
			}
		});
	}
}
