/*
 * Reads "userid" from the "userinfo" preferences and discards it; receiving a broadcast has no
 * other effect.
 */
package com.brivalio.brivalio2c.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class startserver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
	  context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userid", null);
  }
}
