package com.brivalio.brivalio2c.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered by the login, register and password screens for SMS_RECEIVED: reads the incoming
 * SMS and fills the verification code it holds into the screen's code field.
 */
public class SmsReciver extends BroadcastReceiver {

	/** A verification code: 4 to 6 digits standing alone. */
	private static final Pattern CODE = Pattern.compile("(?<![0-9])[0-9]{4,6}(?![0-9])");

	private EditText codeEdit;

	public SmsReciver(EditText codeEdit) {
		this.codeEdit = codeEdit;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			return;
		}
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		// A long SMS arrives in parts: join them before looking for the code
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null && message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		String code = getCode(body.toString());
		if (code != null && codeEdit != null) {
			codeEdit.setText(code);
			codeEdit.setSelection(code.length());
		}
	}

	/**
	 * The first verification code in the text, or null.
	 */
	private static String getCode(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = CODE.matcher(text);
		return m.find() ? m.group() : null;
	}
}
