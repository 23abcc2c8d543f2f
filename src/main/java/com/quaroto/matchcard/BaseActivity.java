/*
 * Keeps one class-wide list of activities, created once when the class loads; onCreate adds
 * nothing beyond Activity's own.
 */
package com.quaroto.matchcard;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class BaseActivity extends Activity{
	
	public static ArrayList<Activity> actList;

	static{
		actList = new ArrayList<Activity>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
