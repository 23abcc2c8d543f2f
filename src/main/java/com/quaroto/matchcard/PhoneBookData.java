package com.quaroto.matchcard;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.Hashtable;

/**
 * The phone's contacts, read once from its ContactsContract: number (in Contact's form) to name.
 */
public final class PhoneBookData {
	private static PhoneBookData uniqInstance = null;
	
	private Hashtable<String, String> contactsList = new Hashtable<String, String>();
	
	private PhoneBookData(Context con) {
		Cursor cursor = con.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
				null, null, null);
		if(cursor == null)
			return;
		String[] contryNumber = new ContryCode().getContryNumber();
		while(cursor.moveToNext()) {
			String number = cursor.getString(0);
			if(number != null && number.length() != 0) {
				contactsList.put(Contact.numberFormat(number, contryNumber), cursor.getString(1));
			}
		}
		cursor.close();
	}
	
	public static synchronized PhoneBookData getInstance(Context con) {
		if(uniqInstance == null) {
			uniqInstance = new PhoneBookData(con);
		}
		return uniqInstance;
	}
	
	/**
	 * The next getInstance reads the phone book again.
	 */
	public static synchronized void init() {
		uniqInstance = null;
	}
	
	public Hashtable<String, String> getContactsList() {
		return contactsList;
	}
	
	/**
	 * The line that asks the server which of these numbers are online.
	 */
	public String getSendPhoneNumber() {
		StringBuilder line = new StringBuilder("+P/");
		for(String number : contactsList.keySet()) {
			if(line.length() > 3)
				line.append(':');
			line.append(number);
		}
		return line.toString();
	}
}
