/*
 * A DatePicker that adds nothing of its own, only passing context and layout attributes up.
 */
package com.fenrotix.chaxter.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

public class SADatePicker extends DatePicker {

	public SADatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
