package com.quaroto.matchcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens MainMenu with "noti" set to true, clearing activities above an existing MainMenu, and
 * closes itself.
 */
public class NotificationActivity extends Activity{
	private Intent intent;
	private Contact contact;
	private TCPClient tcpconnect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The singletons are fetched before super.onCreate.
		tcpconnect = TCPClient.getInstance();
		contact = Contact.getInstance(this);
		
		super.onCreate(savedInstanceState);
		intent = new Intent(this, MainMenu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("noti", true);
		startActivity(intent);
		finish();
	}

}
