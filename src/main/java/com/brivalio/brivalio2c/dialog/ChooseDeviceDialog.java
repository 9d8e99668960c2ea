/*
 * Full-screen dialog that shows blood glucose, blood oxygen and blood pressure images plus a close
 * button. It attaches no listeners itself, so the caller wires clicks through the public view
 * fields.
 */
package com.brivalio.brivalio2c.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brivalio.brivalio2c.R;

public class ChooseDeviceDialog extends Dialog {
	public ImageView blood_glucose_ima,blood_oxygen_ima,blood_pressure_ima;
	public ImageButton close_ima;

	public ChooseDeviceDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        setContentView(R.layout.connect_dialog);
        blood_glucose_ima = (ImageView) this.findViewById(R.id.blood_glucose_ima);
        blood_oxygen_ima = (ImageView) this.findViewById(R.id.blood_oxygen_ima);
        blood_pressure_ima = (ImageView) this.findViewById(R.id.blood_pressure_ima);
        close_ima = (ImageButton) this.findViewById(R.id.close_ima);
        // Touches outside the dialog are ignored, so it closes only from code, such as a handler
        // on close_ima, or from the back key.
        setCanceledOnTouchOutside(false);
    }
	

	/**
	 * These overrides only delegate to Dialog.
	 */
	@Override
	public void cancel() {
		super.cancel();
	}


	@Override
	public void dismiss() {
		super.dismiss();
	}


	@Override
	public void show() {
		super.show();
	}



}
