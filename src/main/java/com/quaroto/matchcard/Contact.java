package com.quaroto.matchcard;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @content Class Of Current PhoneNumber
 */
public final class Contact {
	/*uniqInstance variable using singleton object*/
	private static volatile Contact uniqInstance = null;
	
	/*phoneManager is used to read the Current Phone Number*/
	private TelephonyManager phoneManager;
	
	/*Store of Current Phone Number*/
	private String phoneNumber = "";
	
	/* 
	 * Constructor of initializing variable
	 * Input parameter is Context Variable
	 */
	public Contact(Context con) {
		// Keeps only the TelephonyManager; no number is read until setPhoneNumber() is called.
		phoneManager = (TelephonyManager) con.getSystemService(
				Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * @param con
	 * @return this class instance
	 */
	public static Contact getInstance(Context con) {
		// Double-checked creation: only the first caller's Context is used, and later calls ignore
		// their argument.
		if(uniqInstance == null) {
			//Multi Thread Safe
			synchronized(Contact.class) {
				if(uniqInstance == null) {
					uniqInstance = new Contact(con);
				}
			}
		}
		return uniqInstance;
	}
	
	/**
	 * @content Get a PhoneNumber of self 
	 */
	public void setPhoneNumber() {
		/*
		 * Store to current phone number
		 * No input parameter
		 */
		setPhoneNumber(phoneManager.getLine1Number());
	}
	
	/**
	 * @param phoneNumber number to store, with the country code replaced by 0
	 */
	public void setPhoneNumber(String phoneNumber) {
		String My_Phone_number = phoneNumber;
		// Null or empty input is stored unchanged and skips formatting.
		if ((My_Phone_number != null)&&(My_Phone_number.length() != 0)) {
			My_Phone_number = numberFormat(My_Phone_number,
					new ContryCode().getContryNumber());
		}
		/*Store to Instance variable phoneNumber*/
		this.phoneNumber = My_Phone_number;
	}
	
	/**
	 * @param number phone number
	 * @param contryNumberList country codes to look for at the start
	 * @return the number without dashes and with a leading country code replaced by 0
	 */
	static String numberFormat(String number, String[] contryNumberList) {
		// Example: "+82-10-1234-5678" becomes "+821012345678", and the "+82" prefix turns it into
		// "01012345678".
		String My_Phone_number = number.replaceAll("-", "");
		// Strings of four characters or fewer only lose their dashes; no prefix is replaced.
		if (My_Phone_number.length() > 4) {

			for (String contryNumber : contryNumberList) {
				// The backslash makes the leading '+' literal and '^' anchors it at the start. The
				// first code in list order that matches wins.
				Pattern strPattern = Pattern.compile("^\\" + contryNumber);
				Matcher matcher = strPattern.matcher(My_Phone_number);
				if (matcher.find()) {
					return My_Phone_number.replace(contryNumber, "0");
				}
			}
		} 
		return My_Phone_number;
	}
	
	/**
	 * @return the Mobile phone number
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

}
