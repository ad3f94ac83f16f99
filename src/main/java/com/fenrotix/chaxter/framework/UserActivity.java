/*
 * Plain holder that pairs a screen name with a control ID; both strings stay null until their
 * setters run.
 */
package com.fenrotix.chaxter.framework;

public class UserActivity {
	private String Screen;
	private String ControlID;

	public String getScreen() {
		return Screen;
	}

	public void setScreen(String screen) {
		Screen = screen;
	}

	public String getControlID() {
		return ControlID;
	}

	public void setControlID(String controlID) {
		ControlID = controlID;
	}

}
