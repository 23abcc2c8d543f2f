package com.quaroto.matchcard;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the open activities in BaseActivity's shared list, so that all of them can be finished at
 * once.
 */
public class ActManager {
	private static ActManager uniqInstance = null;
	
	public static synchronized ActManager getInstance() {
		if(uniqInstance == null) {
			uniqInstance = new ActManager();
		}
		return uniqInstance;
	}
	
	public void addActivity(Activity activity) {
		BaseActivity.actList.add(activity);
	}
	
	public void removeActivity(Activity activity) {
		BaseActivity.actList.remove(activity);
	}
	
	public void finishAllActivity() {
		for(Activity activity : new ArrayList<Activity>(BaseActivity.actList)) {
			activity.finish();
		}
		BaseActivity.actList.clear();
	}
}
