/*
 * Provides request crypto helpers. encrypt returns its input untouched.
 * encodeHmacSha256ToHexString signs the UTF-8 bytes of text with the UTF-8 bytes of key under
 * HMAC-SHA256 and returns 64 lowercase hex characters.
 */
package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.NXByteUtil;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NXCrypto {

	private final static String HMAC_SHA256 = "HmacSHA256";

	// NONE, the only type, leaves the bytes as they are
	public byte[] encrypt(byte[] data, NXToyCryptoType type, long key) {
		return data;
	}

	public static String encodeHmacSha256ToHexString(String key, String text) throws Exception {
		Mac mac = Mac.getInstance(HMAC_SHA256);
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), HMAC_SHA256));
		return NXByteUtil.bytesToHexString(mac.doFinal(text.getBytes("UTF-8")));
	}
}
