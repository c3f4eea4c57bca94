/*
 * Returns the lowercase hex MD5 of a string's default-charset bytes, or null if MD5 is
 * unavailable.
 */
package com.miridor.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	
	public static String md5 (String text) {
		StringBuffer hexString = null;
		try {
			MessageDigest md = MessageDigest.getInstance ("MD5");
			byte[] digest = md.digest(text.getBytes());
			hexString = new StringBuffer ();
			for (int i = 0; i < digest.length; i++) {
				// OR-ing 0x100 forces three hex digits so substring(1,3) gives two zero-padded
				// ones: byte 0x05 gives "105" → "05", byte -1 gives "1ff" → "ff".
				hexString.append(Integer.toHexString(0xFF & digest[i] | 0x100).substring(1,3));
			}
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		return hexString.toString ();
	}
}
