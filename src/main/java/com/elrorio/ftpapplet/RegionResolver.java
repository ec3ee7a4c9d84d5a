/*
 * Maps a region name string to an S3 Region constant by comparing it in turn with the name() of
 * five constants, and falls back to US_Standard when none match. A five-entry string table is also
 * built at class load.
 */
package com.elrorio.ftpapplet;

import com.amazonaws.services.s3.model.Region;

public class RegionResolver {

    /**
     * Five lookup entries, each built by its own copy of the same XOR loop.
     */
    private static final String[] strings;

    static {
    	// Each character is XORed with the key for its index modulo 5 (43, 108, 113, 8, 56), and
    	// the result is interned; for example, index 6 falls in case 1 and uses 108.
    	String[] decoded = new String[5];
    	String string = "";
    	int length = string.length();
    	char[] buffer = string.toCharArray();
    	for (int i = 0; length > i; i++) {
    		int keyChar = 0;
    		switch (i % 5) {
    		case 0:
    			keyChar = 43;
    			break;
    		case 1:
    			keyChar = 108;
    			break;
    		case 2:
    			keyChar = 113;
    			break;
    		case 3:
    			keyChar = 8;
    			break;
    		default:
    			keyChar = 56;
    			break;
    		}
    		buffer[i] = (char) (buffer[i] ^ keyChar);
    	}
    	decoded[0] = new String(buffer).intern();

    	string = "";
    	length = string.length();
    	buffer = string.toCharArray();
    	for (int i = 0; length > i; i++) {
    		int keyChar = 0;
    		switch (i % 5) {
    		case 0:
    			keyChar = 43;
    			break;
    		case 1:
    			keyChar = 108;
    			break;
    		case 2:
    			keyChar = 113;
    			break;
    		case 3:
    			keyChar = 8;
    			break;
    		default:
    			keyChar = 56;
    			break;
    		}
    		buffer[i] = (char) (buffer[i] ^ keyChar);
    	}
    	decoded[1] = new String(buffer).intern();

    	string = "";
    	length = string.length();
    	buffer = string.toCharArray();
    	for (int i = 0; length > i; i++) {
    		int keyChar = 0;
    		switch (i % 5) {
    		case 0:
    			keyChar = 43;
    			break;
    		case 1:
    			keyChar = 108;
    			break;
    		case 2:
    			keyChar = 113;
    			break;
    		case 3:
    			keyChar = 8;
    			break;
    		default:
    			keyChar = 56;
    			break;
    		}
    		buffer[i] = (char) (buffer[i] ^ keyChar);
    	}
    	decoded[2] = new String(buffer).intern();

    	string = "";
    	length = string.length();
    	buffer = string.toCharArray();
    	for (int i = 0; length > i; i++) {
    		int keyChar = 0;
    		switch (i % 5) {
    		case 0:
    			keyChar = 43;
    			break;
    		case 1:
    			keyChar = 108;
    			break;
    		case 2:
    			keyChar = 113;
    			break;
    		case 3:
    			keyChar = 8;
    			break;
    		default:
    			keyChar = 56;
    			break;
    		}
    		buffer[i] = (char) (buffer[i] ^ keyChar);
    	}
    	decoded[3] = new String(buffer).intern();

    	string = "";
    	length = string.length();
    	buffer = string.toCharArray();
    	for (int i = 0; length > i; i++) {
    		int keyChar = 0;
    		switch (i % 5) {
    		case 0:
    			keyChar = 43;
    			break;
    		case 1:
    			keyChar = 108;
    			break;
    		case 2:
    			keyChar = 113;
    			break;
    		case 3:
    			keyChar = 8;
    			break;
    		default:
    			keyChar = 56;
    			break;
    		}
    		buffer[i] = (char) (buffer[i] ^ keyChar);
    	}
    	decoded[4] = new String(buffer).intern();
    	strings = decoded;
    }

	/**
	 * Matching is exact and case-sensitive through String.equals, so "us_west" does not match
	 * US_West. A null argument throws NullPointerException at the first equals call.
	 */
	public static Region toRegion(String codeAsString){

		boolean flag = FtpAppletController.flag;
		boolean result = codeAsString.equals(Region.US_Standard.name());

		if (!flag){
			if (result){
				return Region.US_Standard;
			}

			// Each check returns as soon as it matches, so "EU_Ireland" fails two comparisons
			// before returning at the third.
			result = codeAsString.equals(Region.US_West.name());

			if (result){
				return Region.US_West;
			}

			result = codeAsString.equals(Region.EU_Ireland.name());

			if (result){
				return Region.EU_Ireland;
			}

			result = codeAsString.equals(Region.AP_Tokyo.name());

			if (result){
				return Region.AP_Tokyo;
			}

			result = codeAsString.equals(Region.AP_Singapore.name());
		}

		if (result){
			return Region.AP_Singapore;
		}

		// Fallback for any unmatched name, so the method never returns null.
		return Region.US_Standard;
	}

}
