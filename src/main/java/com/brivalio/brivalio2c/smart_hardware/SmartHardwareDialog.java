/*
 * An AlertDialog subclass that adds no behaviour of its own; each of its three constructors passes
 * its arguments unchanged to the matching AlertDialog constructor.
 */
package com.brivalio.brivalio2c.smart_hardware;

import android.app.AlertDialog;
import android.content.Context;

public class SmartHardwareDialog extends AlertDialog {

	public SmartHardwareDialog(Context context) {
		super(context);
	}

	public SmartHardwareDialog(Context context, int theme) {
		super(context, theme);
	}

	public SmartHardwareDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	
}
