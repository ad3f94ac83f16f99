package com.fenrotix.chaxter.framework;

import android.app.Application;

import com.fenrotix.chaxter.helper.SAHelper;

import java.util.Observable;

/**
 * The application. It holds one shared observable badge count that the tabs watch.
 */
public class BaseApp extends Application {

	private final ValueObservable mObserver = new ValueObservable();

	@Override
	public void onCreate() {
		super.onCreate();
		SAHelper.initImageLoader(this);
	}

	public ValueObservable getObserver() {
		return mObserver;
	}

	/**
	 * A String value; every setValue notifies the observers. The value may be null.
	 */
	public static class ValueObservable extends Observable {
		private String value;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
			setChanged();
			notifyObservers();
		}
	}
}
