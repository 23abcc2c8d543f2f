/*
 * Holds international dialing prefixes as private string constants and hands them out together as
 * one array. Contact.numberFormat walks that array in order and replaces the first prefix that
 * starts the number with "0".
 */
package com.quaroto.matchcard;

/**
 * @content Managing Country code Variable 
 * 			If you want to add other country code
 *         	do we simply add (modify) 
 */
public class ContryCode {

	private final String AR = "+54";
	private final String AT = "+43";
	private final String AU = "+61";
	private final String BE = "+32";
	private final String BR = "+55";
	/**
	 * CA and US share "+1", so "+1" appears twice in the array; the second entry is never reached
	 * in numberFormat because the first already matches.
	 */
	private final String CA = "+1";
	private final String CH = "+41";
	private final String CZ = "+420";
	private final String DE = "+49";
	private final String DK = "+45";
	private final String ES = "+34";
	private final String FI = "+358";
	private final String FR = "+33";
	private final String GB = "+44";
	private final String HK = "+852";
	private final String IE = "+353";
	private final String IL = "+972";
	private final String IN = "+91";
	private final String IT = "+39";
	private final String JP = "+81";
	private final String KR = "+82";
	private final String NL = "+31";
	private final String NO = "+47";
	private final String NZ = "+64";
	private final String PL = "+48";
	private final String PT = "+351";
	private final String RU = "+7";
	private final String SE = "+46";
	private final String SG = "+65";
	private final String TH = "+66";
	private final String US = "+1";

	/**
	 * Order matters to numberFormat, which stops at the first match: for "+821012345678" it stops
	 * at KR ("+82") and returns "01012345678".
	 */
	private String[] contryNumber = { AR, AT, AU, BE, BR, CA, CH, CZ, DE, DK,
			ES, FI, FR, GB, HK, IE, IL, IN, IT, JP, KR, NL, NO, NZ, PL, PT, RU,
			SE, SG, TH, US };
	
	/**
	 * Getter of contryNumber
	 * @return contryNumber
	 */
	public String[] getContryNumber() {
		// Returns the field itself, so changes a caller makes to its entries show up in this
		// instance.
		return contryNumber;
	}

} // ContryCode
