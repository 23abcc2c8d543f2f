/*
 * Scans the running app processes on each broadcast it receives. On the first process named
 * exactly com.quaroto.matchcardnetwork, it starts an activity for the LifeTimeOver action, which
 * is the action LifeTimeOut checks for.
 */
package com.quaroto.matchcard;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class LifeTimeOutRE extends BroadcastReceiver{
		

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String runningBingoReceiver = "com.quaroto.matchcardnetwork";
		
		ActivityManager am = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
		
		
		for(int i=0; i < appList.size() ; i++ ){
			
			ActivityManager.RunningAppProcessInfo rapi = appList.get(i);
					
			// Find the same process of the case.
			if(runningBingoReceiver.equals(rapi.processName)){
				
		    	Log.d("TEST","equals Process >> " + rapi.processName);
				
				// The intent names no class, so the system picks the activity by its action alone.
				Intent reStartIntent = new Intent();
				reStartIntent.setAction("com.quaroto.matchcardnetwork.LifeTimeOver");
				// Start the activity handling the life-time-over action
				reStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// The context here is not an activity, so FLAG_ACTIVITY_NEW_TASK is set above for
				// this call.
				context.startActivity(reStartIntent);
				
				// Ensures only one activity is started even if several processes share the name.
				break;
			}
		}

	}

}
