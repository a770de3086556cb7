/*
 * Turns bytes into lowercase hex, two characters each; {0x0a, (byte) 0xff} gives "0aff".
 */
package com.callalin.core.util;

public class NXByteUtil {

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
