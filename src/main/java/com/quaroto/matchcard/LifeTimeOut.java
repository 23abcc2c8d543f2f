/*
 * Stops MyService and ends the app's process when started with the LifeTimeOver action, which
 * LifeTimeOutRE sends. Under any other action it only shows the lifetimeout layout with the window
 * behind it blurred. MyService counts as running only if the system's running-service list holds
 * its class name, and it is stopped only then.
 */
package com.quaroto.matchcard;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

public class LifeTimeOut extends Activity{
	Intent LifeTimeOutIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		setContentView(R.layout.lifetimeout);
		
		LifeTimeOutIntent = getIntent();
				
		if(LifeTimeOutIntent.getAction().toString().equals("com.quaroto.matchcardnetwork.LifeTimeOver"))
		{	
			Log.d("TEST","LifeTimeOut >> stopService");
			// Calls the private no-argument helper below, not Context.stopService(Intent).
			stopService();
			finish();
			// The service is stopped and the activity finished before the process is ended, so the
			// stop request is sent first.
			System.exit(0);
			Process.killProcess(Process.myPid());
		}
	}
	
	private void stopService() {

		// Service stops operation.
		String runningBingoService = "com.quaroto.matchcard.MyService";
		Log.d("TEST","LifeTimeOut >> In stopService");

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		// The entire list of services that are running on the system queries
		List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(50);
		
		// Stopping service
		Intent serviceEndIntent = new Intent(LifeTimeOut.this, MyService.class); // service to stop

		Boolean isServiceRunning = false;

		int size = rs.size();
		// Look for the running service.
		for (int i =0; i<size; i++) {
			ActivityManager.RunningServiceInfo rsi = rs.get(i);
			Log.d("TEST","RunningServiceInfo >> " + rsi.service.getClassName());
			// Matches on the fully qualified class name as a literal string, so renaming or moving
			// MyService means changing runningBingoService too.
			if(runningBingoService.equals(rsi.service.getClassName()))
			{
				Log.d("TEST","equals RunningServiceInfo >> " + rsi.service.getClassName());
				isServiceRunning = true;
			}
		}
		// If you find the service you are searching.
		if(isServiceRunning)
		{
			// Stop service.
			stopService(serviceEndIntent);
		}
	}
	
}
