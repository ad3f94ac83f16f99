package com.fenrotix.chaxter.framework;

import android.os.Build;

public class Devices {

	/**
	 * Manufacturer and model, or the model alone when it already starts with the manufacturer.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
			return model;
		}
		return manufacturer + " " + model;
	}
}
