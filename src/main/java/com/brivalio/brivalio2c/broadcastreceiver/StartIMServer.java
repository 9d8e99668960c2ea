/*
 * Starts the WebSocket and watch services on any broadcast it receives when a user id is stored in
 * "userinfo", and stops them otherwise.
 */
package com.brivalio.brivalio2c.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivalio.brivalio2c.service.WatchService;
import com.brivalio.brivalio2c.service.WebSocketService;

public class StartIMServer extends BroadcastReceiver{
  @Override
  public void onReceive(Context context, Intent intent) {
	  String ss=context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("id", null);
     
	  // Prints the same line ten times to standard output with the triggering action.
	  for(int i=0;i<10;i++)System.out.println("————————————————启动service————————"+intent.getAction()+"————————");
	  Intent intentE= new Intent(context, WebSocketService.class);
	  Intent intentT= new Intent(context, WatchService.class);
	  intentE.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  intentT.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  
	  // Login is judged by the raw "id" key, the same test UserBean.getUserInfo uses; stopping
	  // services that are not running has no effect.
	  if (ss!=null) {//已登录调用长连接服务
		  context.startService(intentE);
		  context.startService(intentT);
	}else {
		 context.stopService(intentE);
		  context.stopService(intentT);
	}
	  
  }
}
