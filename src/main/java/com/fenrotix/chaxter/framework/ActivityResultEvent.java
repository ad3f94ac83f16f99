/*
 * Holds one activity result's request code, result code and returned Intent together, so the whole
 * result can travel as a single object; nothing changes them after construction.
 */
package com.fenrotix.chaxter.framework;

import android.content.Intent;

public class ActivityResultEvent {
	private int requestCode;
	private int resultCode;
	private Intent data;

	public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
